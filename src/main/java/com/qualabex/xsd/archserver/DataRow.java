package com.qualabex.xsd.archserver;

import java.io.Serializable;

/**
 * One row of string values, in the order of the field definitions sent with it.
 */
public class DataRow implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String[] _values;

    public DataRow(String[] values) {
        _values = values;
    }

    /**
     * The second argument is the row's state flag; every caller passes 0, a plain row.
     */
    public DataRow(String[] values, int state) {
        this(values);
    }

    public String getValue(int index) {
        return _values[index];
    }
}
