/*
 * Part of the DMS stand-in (see DmsServer): the rows that a data service answers.
 */
package com.qualabex.stubs.dms;

import com.qualabex.common.server.dao.AbstractDAO;
import com.qualabex.xsd.archserver.DataRow;
import com.qualabex.xsd.archserver.FieldDefinition;
import com.qualabex.xsd.archserver.FieldType;
import com.qualabex.xsd.archserver.GetArchitectServiceResponseType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

class Answer {
    private final List<String> _columns;
    private final List<DataRow> _rows = new ArrayList<DataRow>();

    Answer(String... columns) {
        _columns = Arrays.asList(columns);
    }

    /** An answer whose columns are the result code and message, then the given ones. */
    static Answer result(String... columns) {
        List<String> all = new ArrayList<String>(Arrays.asList("RESULT_CODE", "RESULT_MESSAGE"));
        all.addAll(Arrays.asList(columns));
        return new Answer(all.toArray(new String[0]));
    }

    /** Adds a row; null is written as an empty value and a date in the DMS's one format. */
    Answer row(Object... values) {
        String[] texts = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            Object value = values[i];
            texts[i] = value == null ? ""
                    : value instanceof Date ? new SimpleDateFormat(AbstractDAO.DATE_FORMAT).format((Date) value)
                    : value.toString();
        }
        _rows.add(new DataRow(texts));
        return this;
    }

    boolean isEmpty() {
        return _rows.isEmpty();
    }

    GetArchitectServiceResponseType response() {
        FieldDefinition[] fields = new FieldDefinition[_columns.size()];
        for (int i = 0; i < fields.length; i++) {
            fields[i] = new FieldDefinition(_columns.get(i), FieldType.STRING, 0);
        }
        return new GetArchitectServiceResponseType(fields, _rows.toArray(new DataRow[0]));
    }
}
