/*
 * Holds the column names shared by the relationship lookup. ACCOUNT_ID, SUBJECT_GUID and
 * SUBJECT_TYPE make up each request row. The RELATED_* names, RELATIONSHIP_TYPE and HAS_RELATED
 * are looked up in the response to fill each related item.
 */
package com.qualabex.diagram.server.util;

public class DiagramFields
{
    public static final String FIELD_RELATED_ID = "RELATED_ID";

    public static final String FIELD_SUBJECT_GUID = "SUBJECT_GUID";

    public static final String FIELD_SUBJECT_TYPE = "SUBJECT_TYPE";

    public static final String FIELD_RELATED_OBJECT = "RELATED_OBJECT";

    public static final String FIELD_RELATED_NAME = "RELATED_OBJECT_NAME";

    public static final String FIELD_RELATED_TYPE = "RELATED_OBJECT_TYPE";

    public static final String FIELD_RELATED_INFO = "RELATED_OBJECT_ADDITIONAL_INFO";

    public static final String FIELD_RELATED_TOOLTIP = "RELATED_OBJECT_TOOLTIP_DATA";

    public static final String FIELD_RELATED_RELATIONSHIP_TYPE = "RELATIONSHIP_TYPE";

    /**
     * Read as a boolean into the related item's isRelated flag.
     */
    public static final String FIELD_RELATED_HAS_CHILDREN = "HAS_RELATED";

    public static final String FIELD_ACCOUNT_ID = "ACCOUNT_ID";
}
