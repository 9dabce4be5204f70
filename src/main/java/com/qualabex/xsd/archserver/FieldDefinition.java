package com.qualabex.xsd.archserver;

import java.io.Serializable;

/**
 * Names one column of the rows sent to or returned by a data service.
 */
public class FieldDefinition implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String _name;
    private final FieldType _type;
    private final int _length;

    public FieldDefinition(String name, FieldType type, int length) {
        _name = name;
        _type = type;
        _length = length;
    }

    public String getName() {
        return _name;
    }
}
