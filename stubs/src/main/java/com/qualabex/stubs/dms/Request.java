/*
 * Part of the DMS stand-in (see DmsServer): the input of one service call.
 */
package com.qualabex.stubs.dms;

import com.qualabex.xsd.archserver.DataRow;
import com.qualabex.xsd.archserver.FieldDefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Request {
    /** One input row; a column that the call did not send reads as null. */
    static class Row {
        private final Map<String, String> _values = new HashMap<String, String>();

        String text(String column) {
            return _values.get(column);
        }

        int number(String column) {
            String value = _values.get(column);
            return (value == null || value.trim().isEmpty()) ? 0 : Integer.parseInt(value.trim());
        }
    }

    final List<Row> rows = new ArrayList<Row>();
    /** A data service's macros, or a process service's variables. */
    final Map<String, String> values;

    Request(FieldDefinition[] fields, DataRow[] dataRows, Map<String, String> macros) {
        for (DataRow dataRow : dataRows) {
            Row row = new Row();
            for (int i = 0; i < fields.length; i++) {
                row._values.put(fields[i].getName(), dataRow.getValue(i));
            }
            rows.add(row);
        }
        values = macros == null ? Collections.<String, String>emptyMap() : macros;
    }

    Request(Map<String, String> variables) {
        values = variables;
    }

    /** The first row: the whole input of a one-row service. */
    Row row() {
        return rows.get(0);
    }
}
