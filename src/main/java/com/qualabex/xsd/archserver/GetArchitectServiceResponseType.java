/*
 * Holds either rows or outputs for one DMS answer, and each constructor fills the other side with
 * empties. The getters return the stored array or list itself, not a copy.
 */
package com.qualabex.xsd.archserver;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The DMS's answer to one service call: columns and rows for a data service, named outputs for a
 * process service.
 */
public class GetArchitectServiceResponseType implements Serializable {
    private static final long serialVersionUID = 1L;

    private final FieldDefinition[] _fieldDefinitions;
    private final DataRow[] _dataRows;
    private final List<ArchitectVarValueType> _outputs;

    /**
     * Data answer; outputs start as a fresh empty list.
     */
    public GetArchitectServiceResponseType(FieldDefinition[] fieldDefinitions, DataRow[] dataRows) {
        _fieldDefinitions = fieldDefinitions;
        _dataRows = dataRows;
        _outputs = new ArrayList<ArchitectVarValueType>();
    }

    /**
     * Process answer; the empty arrays let callers loop over rows without a null check.
     */
    public GetArchitectServiceResponseType(List<ArchitectVarValueType> outputs) {
        _fieldDefinitions = new FieldDefinition[0];
        _dataRows = new DataRow[0];
        _outputs = outputs;
    }

    public FieldDefinition[] getFieldDefinitions() {
        return _fieldDefinitions;
    }

    public DataRow[] getDataRows() {
        return _dataRows;
    }

    public List<ArchitectVarValueType> getOutputs() {
        return _outputs;
    }
}
