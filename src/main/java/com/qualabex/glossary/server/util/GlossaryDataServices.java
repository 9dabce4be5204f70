/*
 * Each constant names one glossary data service by its bare file name, and getPath turns that name
 * into a full service path through ServiceLookupUtil. Because toString returns the same path, a
 * constant can be passed wherever a string path is expected.
 */
package com.qualabex.glossary.server.util;

import com.qualabex.common.server.util.ServiceLookupUtil;

/** Path to services which access glossary data. */
public enum GlossaryDataServices {

  // Tags
  CREATE_TAG("BDG_CreateTag.ddf"),
  DELETE_TAG("BDG_DeleteTag.ddf"),
  RENAME_TAG("BDG_RenameTag.ddf"),
  GET_TAG_LIST("BDG_GetTagsList.ddf"),
  GET_TAGS_FOR_TERM("BDG_GetTagsForTerm.ddf"),
  UPDATE_TAGS_FOR_TERM("BDG_UpdateTagsForTerm.ddf"),

  // Terms

  CREATE_TERM("BDG_CreateTerm.ddf"),
  CREATE_TERM_FROM("BDG_CreateTermFrom.ddf"),
  CREATE_TERM_VERSION("BDG_CreateTermVersion.ddf"),
  DELETE_TERM_VERSION("BDG_DeleteTermVersion.ddf"),
  DISABLE_TERM("BDG_DisableTerm.ddf"),
  CASCADE_DISABLE_TERM("BDG_CascadeDisableTerm.ddf"),
  ENABLE_TERM_VERSION("BDG_EnableTermVersion.ddf"),
  /**
   * This file name ends in .djf rather than .ddf, as do IMPORT_TERMS_WRAPPER and NOTIFY_CONTACTS.
   * The name is passed to the lookup unchanged, so the extension is part of what gets resolved.
   */
  EXPORT_TERMS_WRAPPER("BDG_ExportTermsWrapper.djf"),
  GET_ALL_TERMS_INFO("BDG_GetAllTermsInfo.ddf"),
  GET_ALL_TERMS_INFO_FOR_TAG("BDG_GetAllTermsInfoForTag.ddf"),
  GET_ALL_TERMS_LIST("BDG_GetAllTermsList.ddf"),
  GET_CURRENT_TERM_VERSION_ID("BDG_GetCurrentTermVersionId.ddf"),
  GET_RELATED_TERMS_FOR_TERM("BDG_GetRelatedTermsForTerm.ddf"),
  GET_TERM_ANCESTORS("BDG_GetTermAncestors.ddf"),
  GET_TERM_CHILD_INFO("BDG_GetTermChildInfo.ddf"),
  GET_TERM_INFO("BDG_GetTermInfo.ddf"),
  GET_TERM_LOCK_STATUS("BDG_GetTermLockStatus.ddf"),
  GET_TERM_VERSION_LIST("BDG_GetTermVersionList.ddf"),
  GET_TERMS_FOR_TAG("BDG_GetTermsForTag.ddf"),
  GET_TERMS_FOR_TRIGGER("BDG_GetTermsForTrigger.ddf"),
  IMPORT_TERMS_WRAPPER("BDG_ImportTermsWrapper.djf"),
  LOCK_TERM("BDG_LockTerm.ddf"),
  RENAME_TERM("BDG_RenameTerm.ddf"),
  SEARCH_TERMS("BDG_SearchTerms.ddf"),
  SEARCH_TERMS_INFO("BDG_SearchTermsInfo.ddf"),
  UNLOCK_TERM("BDG_UnlockTerm.ddf"),
  UPDATE_RELATED_TERMS_FOR_TERM("BDG_UpdateRelatedTermsForTerm.ddf"),
  UPDATE_TERM_ATTRIBUTE("BDG_UpdateTermAttribute.ddf"),
  UPDATE_TERM_PARENT("BDG_UpdateTermParent.ddf"),

  // Notes
  UPDATE_TERM_NOTES("BDG_UpdateNotesForTerm.ddf"),
  UPDATE_TERM_NOTE("BDG_UpdateNote.ddf"),
  GET_NOTES_FOR_TERM("BDG_GetNotesForTerm.ddf"),

  // History
  GET_TERM_HISTORY("BDG_GetTermHistory.ddf"),
  RESTORE_TERM_VERSION("BDG_RestoreTermVersion.ddf"),

  // Contacts
  GET_ALL_ROLES_LIST("BDG_GetAllRolesList.ddf"),
  UPDATE_TERM_CONTACT("BDG_UpdateContactsForTerm.ddf"),
  CREATE_ROLE("BDG_CreateRole.ddf"),
  GET_CONTACTS_FOR_TERM("BDG_GetContactsForTerm.ddf"),
  /**
   * The constant name and the file name differ here, and also for UPDATE_TERM_NOTES and
   * UPDATE_TERM_CONTACT. Callers use only the constant, so changing the file name means editing
   * just this string.
   */
  GET_TERMS_FOR_CONTACT("BDG_GetTermIDsForContact.ddf"),
  UPDATE_NOTIFY_FLAG("BDG_UpdateUserNotify.ddf"),
  GET_ALL_ACCOUNTS_LIST("BDG_GetAllAccountsList.ddf"),
  NOTIFY_CONTACTS("BDG_NotifyContacts.djf"),

  // Other
  GET_LANGUAGES("BDG_GetLanguages.ddf"),

  GET_STARTUP_ATTRIBUTE_VALUES("BDG_GetStartupAttributeValues.ddf");

  /**
   * This holds only the file name, not a resolved path.
   */
  private String _serviceName;

  private GlossaryDataServices(String serviceName) {
    _serviceName = serviceName;
  }

  public String getPath() {
    // The path is not cached, so it is resolved again on every call.
    return ServiceLookupUtil.getGlossaryServicePath(_serviceName);
  }

  @Override
  public String toString() {
    // String concatenation and String.valueOf give the full path, not the constant name. Use
    // name() to get the constant name.
    return getPath();
  }

}
