/*
 * Part of the DMS stand-in (see DmsServer): the CSV of term export and import. A value holding a
 * comma, a quote or a line break is quoted, its quotes doubled.
 */
package com.qualabex.stubs.dms;

import java.util.ArrayList;
import java.util.List;

class Csv {
    private Csv() {
    }

    static String line(String... values) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            String value = values[i] == null ? "" : values[i];
            if (i > 0) {
                line.append(',');
            }
            line.append(value.matches("(?s).*[,\"\r\n].*") ? '"' + value.replace("\"", "\"\"") + '"' : value);
        }
        return line.toString();
    }

    /** The records of a CSV text; blank lines are passed over. */
    static List<List<String>> parse(String text) {
        List<List<String>> records = new ArrayList<List<String>>();
        List<String> record = new ArrayList<String>();
        StringBuilder value = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (quoted) {
                if (c == '"' && i + 1 < text.length() && text.charAt(i + 1) == '"') {
                    value.append('"');
                    i++;
                } else if (c == '"') {
                    quoted = false;
                } else {
                    value.append(c);
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == ',') {
                record.add(value.toString());
                value.setLength(0);
            } else if (c == '\n' || c == '\r') {
                endRecord(records, record, value);
                record = new ArrayList<String>();
            } else {
                value.append(c);
            }
        }
        endRecord(records, record, value);
        return records;
    }

    private static void endRecord(List<List<String>> records, List<String> record, StringBuilder value) {
        record.add(value.toString());
        value.setLength(0);
        if (record.size() > 1 || !record.get(0).isEmpty()) {
            records.add(record);
        }
    }
}
