/*
 * Declares the glossary calls the Flex client makes: tags, terms and their tree, versions and
 * locks, related terms, notes, contacts and notifications, and import and export. Changes take the
 * acting account id last and answer a QueryResult whose code is 0 on success; reads answer arrays
 * of model objects. The tests show searches answering empty arrays when nothing matches, while the
 * contact list for a term answers null.
 */
package com.qualabex.services.businessdata.spi;

import com.qualabex.services.businessdata.spi.model.Account;
import com.qualabex.services.businessdata.spi.model.BasicTerm;
import com.qualabex.services.businessdata.spi.model.Contact;
import com.qualabex.services.businessdata.spi.model.HistoryItem;
import com.qualabex.services.businessdata.spi.model.Note;
import com.qualabex.services.businessdata.spi.model.QueryResult;
import com.qualabex.services.businessdata.spi.model.ReportTerm;
import com.qualabex.services.businessdata.spi.model.Role;
import com.qualabex.services.businessdata.spi.model.Tag;
import com.qualabex.services.businessdata.spi.model.Term;
import com.qualabex.services.businessdata.spi.model.TermItem;
import com.qualabex.services.businessdata.spi.model.TermItemAttribute;
import com.qualabex.services.businessdata.spi.model.TermUpdate;
import com.qualabex.services.session.spi.model.IsAliveResult;

/**
 * The business glossary's remoting service.
 */
public interface IBusinessDataService
{
    IsAliveResult isAlive(String encodedUser, String encodedPassword) throws Exception;
    Tag[] getTagList() throws Exception;
    Tag[] getTagsForTerm(int termID) throws Exception;
    Tag[] getTagsForTerms(int[] termIDs) throws Exception;
    QueryResult createTag(String name, int typeID) throws Exception;
    QueryResult renameTag(int tagID, String name, int userID) throws Exception;
    QueryResult deleteTag(int tagID, int userID) throws Exception;
    QueryResult updateTagsForTerm(int termID, int[] tagIDsToAdd, int[] tagIDsToRemove, int userID) throws Exception;
    QueryResult updateTermsForTag(int tagID, int[] termIDsToAdd, int[] termIDsToRemove, int userID) throws Exception;
    /**
     * On code 0, data holds the new Term.
     */
    QueryResult createTerm(String name, String description, int parentID, int userID) throws Exception;
    QueryResult duplicateTerm(int termID, String name, String description, int parentID, int userID) throws Exception;
    QueryResult renameTerm(int termID, String name, int userID) throws Exception;
    /**
     * Deleting a term also removes the terms under it, as the import test shows.
     */
    QueryResult[] deleteTerms(int[] termIDs, int userID) throws Exception;
    Term[] getAllTerms() throws Exception;
    Term[] getTermsForTag(int tagID) throws Exception;
    Term[] getTermsForSearch(String searchText) throws Exception;
    Term[] getTermsForMonitorTrigger(String name, String type, String value) throws Exception;
    Term[] getAllTermsInfo() throws Exception;
    Term[] getTermsInfoForTag(int tagID) throws Exception;
    /**
     * No match answers an empty array, not null.
     */
    Term[] getTermsInfoForSearch(String searchText) throws Exception;
    Term[] getTermChildrenInfo(int termID, int depth) throws Exception;
    Term[] getTermAncestorInfo(int termID, int depth) throws Exception;
    BasicTerm[] getBasicTermAncestorInfo(int termID, int depth, boolean includeSelf) throws Exception;
    Term[] getTermInfo(int[] termIDs, int depth) throws Exception;
    Term getTermFromVersion(int termID, int termVersionID) throws Exception;
    Term getTerm(int termID) throws Exception;
    Term[] getTerms(int[] termIDs) throws Exception;
    QueryResult getCurrentTermVersionID(int termID) throws Exception;
    QueryResult lockTerm(int termID, int userID) throws Exception;
    QueryResult unlockTerm(int termID, int userID) throws Exception;
    QueryResult getTermLockStatus(int termID) throws Exception;
    QueryResult updateTerm(TermUpdate update, int userID) throws Exception;
    int[] getRelatedTermIDsForTerm(int termID) throws Exception;
    Term[] getRelatedTermsForTerm(int termID, int depth) throws Exception;
    QueryResult updateRelatedTermsForTerm(int termID, int[] relatedIDsToAdd, int[] relatedIDsToRemove, int userID) throws Exception;
    QueryResult updateParentForTerms(int[] termIDs, int parentID, int userID) throws Exception;
    /**
     * The first argument becomes the label of the versions the import makes. A line without a term
     * name fails the whole import, and none of its terms are kept.
     */
    void importTerms(String extension, String data, int userID) throws Exception;
    /**
     * For csv, the text starts with the header line TERM_NAME,TERM_DESC,PARENT_TERM_NAME and
     * imports back into the same names and parents.
     */
    String exportTerms(String format, int userID) throws Exception;
    /**
     * Mails only the contacts whose accounts want notifications.
     */
    void notifyTermContacts(int termID, String fromID, String message, int userID) throws Exception;
    /**
     * Mails every contact's account, once each, even when an account holds several roles on the
     * term.
     */
    void notifyAllTermContacts(int termID, String fromID, String message, int userID) throws Exception;
    /**
     * Answers contacts with account and role names filled in, or null when the term has none.
     */
    Contact[] getContactListForTerm(int termID) throws Exception;
    /**
     * One entry per contact across all the given terms.
     */
    Contact[] getContactListForTerms(int[] termIDs) throws Exception;
    /**
     * Takes an account id and answers the ids of the terms it is a contact on.
     */
    int[] getTermsForContact(int userID) throws Exception;
    Account[] getAllAccountsList() throws Exception;
    QueryResult updateNotifyFlag(Account account) throws Exception;
    Role[] getAllRolesList() throws Exception;
    Note[] getNoteListForTerm(int termID) throws Exception;
    QueryResult overwriteTermNotes(Term term, Note[] notes, int userID) throws Exception;
    QueryResult insertDeleteTermNotes(Term term, Note[] notesToInsert, Note[] notesToDelete, int userID) throws Exception;
    QueryResult createTermNotes(Term term, Note[] notesToInsert, int userID) throws Exception;
    QueryResult updateNotes(Note[] notes, int userID) throws Exception;
    /**
     * A contact whose role id is unknown gives code 5, with that very contact in data.
     */
    QueryResult createTermContacts(int termID, Contact[] contactsToInsert, int userID) throws Exception;
    /**
     * Replaces all of the term's contacts with the given ones; an empty array removes them all.
     */
    QueryResult updateTermContacts(int termID, Contact[] contactsToUpdate, int userID) throws Exception;
    HistoryItem[] getHistoryListForTerm(int termID) throws Exception;
    QueryResult restoreTerm(int termID, HistoryItem restoreItem, int userID, String changeReason) throws Exception;
    TermItem[] getStartupAttributeValues() throws Exception;
    TermItemAttribute[] getLanguages() throws Exception;
    ReportTerm getAdditionalTermReportInfo(Term term, int depth) throws Exception;
}
