/*
 * Holds the string names used for columns in glossary service requests and replies, plus names
 * ending in _VAR and three mixed-case MACRO_ values. DAOs build FieldDefinition arrays from these
 * names when sending rows, and they look up reply columns by the same names in the field map. Each
 * value therefore has to match the service's column name exactly, including case. Several pairs
 * look alike but have different values and are not interchangeable. All are compile-time
 * constants, so they are copied into every class that uses them, and a changed value only reaches
 * those classes once they are recompiled.
 */
package com.qualabex.glossary.server.util;

/**
 * This class contains the constants for FieldDefinitions in various Glossary services.
 */
public class Fields {
    /**
     * Sent by TagDAO as the first column of each create, rename, delete and batch update request,
     * holding the account id as a decimal string.
     */
    public static final String FIELD_ACCOUNT_ID = "ACCOUNT_ID";
    public static final String FIELD_ACCOUNT_ID_TO_GET = "ACCOUNT_ID_TO_GET";
    public static final String FIELD_ACCOUNT_NAME = "ACCOUNT_NAME";
    /**
     * Holds one of the Actions codes in batched tag–term updates; TagDAO puts it second, after
     * ACCOUNT_ID.
     */
    public static final String FIELD_ACTION = "ACTION";
    public static final String FIELD_ADDRESS = "ADDRESS";
    public static final String FIELD_ANCESTOR_TERM_ID = "ANCESTOR_TERM_ID";
    public static final String FIELD_ANCESTOR_TERM_PARENT_ID = "ANCESTOR_TERM_PARENT_ID";
    public static final String FIELD_ANCESTOR_TERM_NAME = "ANCESTOR_TERM_NAME";
    public static final String FIELD_ATTRIBUTE_DESCRIPTION = "ATTRIBUTE_DESCRIPTION";
    public static final String FIELD_ATTRIBUTE_ID = "ATTRIBUTE_ID";
    public static final String FIELD_ATTRIBUTE_NAME = "ATTRIBUTE_NAME";
    public static final String FIELD_ATTRIBUTE_TYPE = "ATTRIBUTE_TYPE";
    public static final String FIELD_AUTHSRVR_ID = "AUTHSRVR_ID";
    public static final String FIELD_CODE = "CODE";
    public static final String FIELD_CONTEXT_TYPE = "CONTEXT_TYPE";
    public static final String FIELD_CREATED_BY_ACCOUNT_ID = "CREATED_BY_ACCOUNT_ID";
    public static final String FIELD_CREATED_BY_NAME = "CREATED_BY_NAME";
    public static final String FIELD_CREATE_DATE = "CREATE_DATE";
    public static final String FIELD_CURRENT_TERM_VERSION = "CURRENT_TERM_VERSION";
    public static final String FIELD_CURRENT_TERM_VERSION_ID = "CURRENT_TERM_VERSION_ID";
    public static final String FIELD_DEFAULT_ROLE_ID = "DEFAULT_ROLE_ID";
    public static final String FIELD_EMAIL = "EMAIL";
    public static final String FIELD_ENABLED = "ENABLED";
    public static final String FIELD_IMPORTANCE_ITEM_ID = "IMPORTANCE_ITEM_ID";
    /**
     * Differs in value from FIELD_ISLOCKED on the next line, which has no underscore; use
     * whichever matches the service column.
     */
    public static final String FIELD_IS_LOCKED = "IS_LOCKED";
    public static final String FIELD_ISLOCKED = "ISLOCKED";
    public static final String FIELD_ISREQUIRED = "ISREQUIRED";
    public static final String FIELD_ITEM_ATTRIBUTE_VALUE = "ITEM_ATTRIBUTE_VALUE";
    public static final String FIELD_ITEM_ATTRIBUTE_VALUE_ID = "ITEM_ATTRIBUTE_VALUE_ID";
    public static final String FIELD_ITEM_ATTRIBUTE_VALUES_ID = "ITEM_ATTRIBUTE_VALUES_ID";
    public static final String FIELD_ITEM_CONTEXT_ID = "ITEM_CONTEXT_ID";
    public static final String FIELD_ITEM_ID = "ITEM_ID";
    public static final String FIELD_ITEM_KEY = "ITEM_KEY";
    public static final String FIELD_ITEM_VALUE = "ITEM_VALUE";
    public static final String FIELD_LABEL = "LABEL";
    public static final String FIELD_LANG_CODE_STR = "LANG_CODE_STR";
    public static final String FIELD_LANG_ID = "LANG_ID";
    /**
     * Differs in value from FIELD_LANG_ID above, and TERM_LANG_ID likewise differs from
     * TERM_LANGUAGE_ID below.
     */
    public static final String FIELD_LANGUAGE_ID = "LANGUAGE_ID";
    public static final String FIELD_LAST_MODIFIED_ACCOUNT_ID = "LAST_MODIFIED_ACCOUNT_ID";
    public static final String FIELD_LAST_MODIFIED_NAME = "LAST_MODIFIED_NAME";
    public static final String FIELD_LAST_MODIFIED_DATE = "LAST_MODIFIED_DATE";
    public static final String FIELD_LOCKED_BY_AUTH_SRV_ID = "LOCKED_BY_AUTH_SRV_ID";
    public static final String FIELD_LOCKED_BY_ID = "LOCKED_BY_ID";
    public static final String FIELD_LOCKED_BY_NAME = "LOCKED_BY_NAME";
    public static final String FIELD_LOCKED_DATE = "LOCKED_DATE";
    public static final String FIELD_NAME = "NAME";
    /**
     * Request column for the replacement name in TagDAO.rename; the reply reports the name under
     * TAG_NAME instead.
     */
    public static final String FIELD_NEW_TAG_NAME = "NEW_TAG_NAME";
    public static final String FIELD_NEW_TERM_NAME = "NEW_TERM_NAME";
    public static final String FIELD_NEW_TERM_VERSION_ID = "NEW_TERM_VERSION_ID";
    public static final String FIELD_NEW_VERSION = "NEW_VERSION";
    public static final String FIELD_NOTE_ID = "NOTE_ID";
    public static final String FIELD_NOTE_CREATE_DATE = "NOTE_CREATE_DATE";
    public static final String FIELD_NOTE_ACCOUNT_ID = "NOTE_ACCOUNT_ID";
    public static final String FIELD_NOTIFY = "NOTIFY";
    public static final String FIELD_PARENT_ID = "PARENT_ID";
    public static final String FIELD_PARENT_ITEM_KEY = "PARENT_ITEM_KEY";
    public static final String FIELD_PHONE = "PHONE";
    public static final String FIELD_REGION = "REGION";
    public static final String FIELD_RELATED_TERM_ID = "RELATED_TERM_ID";
    public static final String FIELD_RELATED_TERM_NAME = "RELATED_TERM_NAME";
    public static final String FIELD_REQ_ACCOUNT_ID = "REQ_ACCOUNT_ID";
    public static final String FIELD_REQ_TERM_ID = "REQ_TERM_ID";
    public static final String FIELD_REQUEST_ACCOUNT_ID = "REQUEST_ACCOUNT_ID";
    public static final String FIELD_REQUEST_ROW_ID = "REQUEST_ROW_ID";
    /**
     * Read from write replies by TagDAO, where zero counts as success. In batch updates, the first
     * row with a nonzero value decides the returned code.
     */
    public static final String FIELD_RESULT_CODE = "RESULT_CODE";
    /**
     * Read with RESULT_CODE. TagDAO takes it from create, rename and delete replies whatever the
     * code, but in batch updates only from the first failing row.
     */
    public static final String FIELD_RESULT_MESSAGE = "RESULT_MESSAGE";
    public static final String FIELD_ROLE_ID = "ROLE_ID";
    public static final String FIELD_ROLE_NAME = "ROLE_NAME";
    /**
     * The constant name is shortened, but its value is the full ROLE_DESCRIPTION.
     */
    public static final String FIELD_ROLE_DESC = "ROLE_DESCRIPTION";
    public static final String FIELD_SEARCH_KEY = "SEARCH_KEY";
    public static final String FIELD_SRC_TERM_ID = "SRC_TERM_ID";
    public static final String FIELD_SRC_TERM_VERSION_ID = "SRC_TERM_VERSION_ID";
    public static final String FIELD_STATUS_ITEM_ID = "STATUS_ITEM_ID";
    /**
     * Used in both directions: sent in rename, delete and batch update requests, and read from
     * replies to fill Tag ids. In tag-list replies, an empty value in the first row means there
     * are no tags.
     */
    public static final String FIELD_TAG_ID = "TAG_ID";
    public static final String FIELD_TAG_ID_TO_GET = "TAG_ID_TO_GET";
    /**
     * Sent in create requests and as an always-null column in batch updates, and read back from
     * create, rename and tag-list replies.
     */
    public static final String FIELD_TAG_NAME = "TAG_NAME";
    public static final String FIELD_TARGET_TERM_DEF_LANG_ID = "TARGET_TERM_DEF_LANG_ID";
    public static final String FIELD_TARGET_TERM_DESC = "TARGET_TERM_DESC";
    public static final String FIELD_TARGET_TERM_ID = "TARGET_TERM_ID";
    public static final String FIELD_TARGET_TERM_NAME = "TARGET_TERM_NAME";
    public static final String FIELD_TARGET_TERM_PARENT_ID = "TARGET_TERM_PARENT_ID";
    public static final String FIELD_TARGET_TERM_VERSION_LABEL = "TARGET_TERM_VERSION_LABEL";
    public static final String FIELD_TEXT = "TEXT";
    public static final String FIELD_TERM_DESC = "TERM_DESC";
    /**
     * Term column of batch updates. It is null in the closing DONE row of updateTermsForTag and is
     * read from a failing reply row for that method's debug log.
     */
    public static final String FIELD_TERM_ID = "TERM_ID";
    /**
     * The only request column of the tags-for-terms lookup, with one row per requested term id.
     */
    public static final String FIELD_TERM_ID_TO_GET = "TERM_ID_TO_GET";
    public static final String FIELD_TERM_NAME = "TERM_NAME";
    public static final String FIELD_TERM_LANG_ID = "TERM_LANG_ID";
    public static final String FIELD_TERM_LANGUAGE_ID = "TERM_LANGUAGE_ID";
    public static final String FIELD_TERM_PARENT_ID = "TERM_PARENT_ID";
    public static final String FIELD_TERM_VERSION_ID = "TERM_VERSION_ID";
    public static final String FIELD_TYPE = "TYPE";
    public static final String FIELD_VALUE = "VALUE";
    public static final String FIELD_VERSION = "VERSION";
    public static final String FIELD_VERSION_ID = "VERSION_ID";
    public static final String FIELD_VERSION_ID_TO_GET = "VERSION_ID_TO_GET";
    public static final String FIELD_VERSION_LABEL = "VERSION_LABEL";

    /**
     * Values in this group end in _VAR, so VAR_ACCOUNT_ID differs from FIELD_ACCOUNT_ID even
     * though both names refer to the account id.
     */
    public static final String VAR_ACCOUNT_ID = "ACCOUNT_ID_VAR";
    public static final String VAR_FILE_CONTENTS = "FILE_CONTENTS_VAR";
    public static final String VAR_MESSAGE = "MESSAGE_VAR";
    public static final String VAR_SUBJECT = "SUBJECT_VAR";
    public static final String VAR_NOTIFY_ALL = "NOTIFY_ALL_VAR";
    public static final String VAR_TERM_ID = "TERM_ID_VAR";
    public static final String VAR_TERM_LANG_ID = "TERM_LANG_ID_VAR";
    public static final String VAR_VERSION_ID_TO_GET = "VERSION_ID_TO_GET_VAR";
    public static final String VAR_VERSION_LABEL = "VERSION_LABEL_VAR";

    /**
     * These values are mixed case rather than the upper-case, underscore-separated form used
     * above.
     */
    public static final String MACRO_TASK_NAME = "TaskName";
    public static final String MACRO_RULE_NAME = "RuleName";
    public static final String MACRO_REPOS_GUID = "RepositoryGUID";


}
