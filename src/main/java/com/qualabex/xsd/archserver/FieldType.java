package com.qualabex.xsd.archserver;

/**
 * Type of a data service column. The glossary services send and read every column as text.
 */
public enum FieldType {
    STRING
}
