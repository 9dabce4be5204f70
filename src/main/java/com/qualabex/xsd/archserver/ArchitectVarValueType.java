/*
 * An immutable pair of strings, a name and a value, kept in the output list of
 * GetArchitectServiceResponseType. It is Serializable so it can travel in the DMS answer.
 */
package com.qualabex.xsd.archserver;

import java.io.Serializable;

/**
 * A named output variable of a process service.
 */
public class ArchitectVarValueType implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String _varName;
    private final String _varValue;

    public ArchitectVarValueType(String varName, String varValue) {
        _varName = varName;
        _varValue = varValue;
    }

    public String getVarName() {
        return _varName;
    }

    public String getVarValue() {
        return _varValue;
    }
}
