/*
 * Exposes glossary operations (tags, terms, contacts, accounts, roles, notes, history and lookup
 * values) to remote clients. Nearly every public method fetches the current session user through
 * getUser and passes it as the first argument to one method of an autowired DAO. Errors follow one
 * pattern: a RemotableException from a DAO becomes a MessageException that keeps its message,
 * cause and code, and any other exception is logged and rethrown inside a plain Exception. isAlive
 * differs because it decodes base64 credentials and needs no session user. restoreTerm and
 * getAdditionalTermReportInfo call this class's own public methods in sequence rather than going
 * straight to DAOs, so they receive exceptions that are already translated.
 */
package com.qualabex.glossary.server;

import com.qualabex.common.server.AbstractRemotingService;
import com.qualabex.glossary.server.dao.AccountDAO;
import com.qualabex.glossary.server.dao.ContactDAO;
import com.qualabex.glossary.server.dao.HistoryDAO;
import com.qualabex.glossary.server.dao.MiscDAO;
import com.qualabex.glossary.server.dao.NoteDAO;
import com.qualabex.glossary.server.dao.RoleDAO;
import com.qualabex.glossary.server.dao.TagDAO;
import com.qualabex.glossary.server.dao.TermDAO;
import com.qualabex.services.businessdata.spi.IBusinessDataService;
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
import com.qualabex.services.businessdata.spi.model.TermLockStatus;
import com.qualabex.services.businessdata.spi.model.TermUpdate;
import com.qualabex.services.common.exception.RemotableException;
import com.qualabex.services.session.spi.ISessionService;
import com.qualabex.services.session.spi.model.IsAliveResult;
import com.qualabex.services.session.spi.model.User;

import flex.messaging.MessageException;
import flex.messaging.util.Base64;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Holds no per-request state of its own; the session user is looked up again on every call, and
 * the only fields are the injected service and DAOs.
 */
public class BusinessDataService extends AbstractRemotingService implements IBusinessDataService
{
    /**
     * Checks credentials without a session user, so it can run before a session is established.
     * Both arguments must be base64 text.
     */
    public IsAliveResult isAlive(String encodedUser, String encodedPassword) throws Exception
    {
        try {
            // One decoder serves both values: each value gets its own decode followed by drain,
            // and the drained bytes become that value's string.
            Base64.Decoder decoder = new Base64.Decoder();

            decoder.decode(encodedUser);
            // new String(byte[]) uses the platform default charset, so non-ASCII credentials
            // decode according to the server's locale.
            String user = new String(decoder.drain());

            decoder.decode(encodedPassword);
            String password = new String(decoder.drain());

            // The decoded plain-text user and password go straight to the account DAO, and its
            // IsAliveResult is returned unchanged.
            return _accountDAO.isAlive(user, password);
        } catch (Exception e) {
            logException(e);
            throw e;
        }
    }

    /**
     * Shows the pattern used by the delegating methods below: call the DAO with the session user,
     * translate RemotableException, and log and wrap everything else.
     */
    public Tag[] getTagList() throws Exception
    {
        try {
            return _tagDAO.getAllTags(getUser());
        } catch (RemotableException e) {
            // translateRemotable only builds and returns the MessageException; throwing it here is
            // what sends the code to the remote caller.
            throw translateRemotable(e);
        } catch (Exception e) {
            logException(e);
            // Wrapping with new Exception(e) keeps the original as the cause, and the message
            // becomes the cause's toString(). The logging happens here because
            // translateRemotable's logger covers only the other branch.
            throw new Exception(e);
        }
    }

    /**
     * Returns the tags of one term. getAdditionalTermReportInfo uses it to fill the report's tag
     * list.
     */
    public Tag[] getTagsForTerm(int termID) throws Exception
    {
        try {
            return _tagDAO.getTagsForTerm(getUser(), termID);
        } catch (RemotableException e) {
            throw translateRemotable(e);
        } catch (Exception e) {
            logException(e);
            throw new Exception(e);
        }
    }

    /**
     * Sends the whole ID array to the DAO in a single call rather than looping over
     * getTagsForTerm.
     */
    public Tag[] getTagsForTerms(int[] termIDs) throws Exception
    {
        try {
            return _tagDAO.getTagsForTerms(getUser(), termIDs);
        } catch (RemotableException e) {
            throw translateRemotable(e);
        } catch (Exception e) {
            logException(e);
            throw new Exception(e);
        }
    }

    /**
     * The new tag's details come back in the QueryResult built by the DAO. Nothing is checked
     * here, including an empty name.
     */
    public QueryResult createTag(String name, int typeID) throws Exception
    {
        try {
            return _tagDAO.create(getUser(), name, typeID);
        } catch (RemotableException e) {
            throw translateRemotable(e);
        } catch (Exception e) {
            logException(e);
            throw new Exception(e);
        }
    }

    /**
     * userID is passed to the DAO separately from the session user taken from getUser.
     */
    public QueryResult renameTag(int tagID, String name, int userID) throws Exception
    {
        try {
            return _tagDAO.rename(getUser(), tagID, name, userID);
        } catch (RemotableException e) {
            throw translateRemotable(e);
        } catch (Exception e) {
            logException(e);
            throw new Exception(e);
        }
    }

    public QueryResult deleteTag(int tagID, int userID) throws Exception
    {
        try {
            return _tagDAO.delete(getUser(), tagID, userID);
        } catch (RemotableException e) {
            throw translateRemotable(e);
        } catch (Exception e) {
            logException(e);
            throw new Exception(e);
        }
    }

    /**
     * The DAO takes the remove list before the add list, so the two arrays are handed over in the
     * opposite order to this method's parameters. Keep that swap if either signature changes.
     */
    public QueryResult updateTagsForTerm(int termID, int[] tagIDsToAdd, int[] tagIDsToRemove, int userID) throws Exception
    {
        try {
            return _tagDAO.updateTagsForTerm(getUser(), termID, tagIDsToRemove, tagIDsToAdd, userID);
        } catch (RemotableException e) {
            throw translateRemotable(e);
        } catch (Exception e) {
            logException(e);
            throw new Exception(e);
        }
    }

    /**
     * Same swap as updateTagsForTerm: termIDsToRemove goes before termIDsToAdd in the DAO call.
     */
    public QueryResult updateTermsForTag(int tagID, int[] termIDsToAdd, int[] termIDsToRemove, int userID) throws Exception
    {
        try {
            return _tagDAO.updateTermsForTag(getUser(), tagID, termIDsToRemove, termIDsToAdd, userID);
        } catch (RemotableException e) {
            throw translateRemotable(e);
        } catch (Exception e) {
            logException(e);
            throw new Exception(e);
        }
    }

    /**
     * parentID places the new term in the hierarchy. Its value goes to the DAO without any check
     * here.
     */
    public QueryResult createTerm(String name, String description, int parentID, int userID) throws Exception
    {
        try {
            return _termDAO.create(getUser(), name, description, parentID, userID);
        } catch (RemotableException e) {
            throw translateRemotable(e);
        } catch (Exception e) {
            logException(e);
            throw new Exception(e);
        }
    }

    /**
     * termID names the term being copied. The name, description and parent given here are handed
     * to the DAO alongside it.
     */
    public QueryResult duplicateTerm(int termID, String name, String description, int parentID, int userID) throws Exception
    {
        try {
            return _termDAO.duplicate(getUser(), termID, name, description, parentID, userID);
        } catch (RemotableException e) {
            throw translateRemotable(e);
        } catch (Exception e) {
            logException(e);
            throw new Exception(e);
        }
    }

    public QueryResult renameTerm(int termID, String name, int userID) throws Exception
    {
        try {
            return _termDAO.rename(getUser(), termID, name, userID);
        } catch (RemotableException e) {
            throw translateRemotable(e);
        } catch (Exception e) {
            logException(e);
            throw new Exception(e);
        }
    }

    /**
     * The whole ID list goes to the DAO's cascadingDelete in one call, and the DAO's array of
     * results is returned as built.
     */
    public QueryResult[] deleteTerms(int[] termIDs, int userID) throws Exception
    {
        try {
            return _termDAO.cascadingDelete(getUser(), termIDs, userID);
        } catch (RemotableException e) {
            throw translateRemotable(e);
        } catch (Exception e) {
            logException(e);
            throw new Exception(e);
        }
    }

    public Term[] getAllTerms() throws Exception
    {
        try {
            return _termDAO.getAllTerms(getUser());
        } catch (RemotableException e) {
            throw translateRemotable(e);
        } catch (Exception e) {
            logException(e);
            throw new Exception(e);
        }
    }

    public Term[] getTermsForTag(int tagID) throws Exception
    {
        try {
            return _termDAO.getTermsForTag(getUser(), tagID);
        } catch (RemotableException e) {
            throw translateRemotable(e);
        } catch (Exception e) {
            logException(e);
            throw new Exception(e);
        }
    }

    /**
     * searchText is passed through unchanged; no trimming or empty-string handling happens here.
     */
    public Term[] getTermsForSearch(String searchText) throws Exception
    {
        try {
            return _termDAO.getTermsForSearch(getUser(), searchText);
        } catch (RemotableException e) {
            throw translateRemotable(e);
        } catch (Exception e) {
            logException(e);
            throw new Exception(e);
        }
    }

    /**
     * The three strings go to the DAO in the order name, type, value.
     */
    public Term[] getTermsForMonitorTrigger(String name, String type, String value) throws Exception
    {
        try {
            return _termDAO.getTermsForMonitorTrigger(getUser(), name, type, value);
        } catch (RemotableException e) {
            throw translateRemotable(e);
        } catch (Exception e) {
            logException(e);
            throw new Exception(e);
        }
    }

    public Term[] getAllTermsInfo() throws Exception
    {
        try {
            return _termDAO.getAllTermsInfo(getUser());
        } catch (RemotableException e) {
            throw translateRemotable(e);
        } catch (Exception e) {
            logException(e);
            throw new Exception(e);
        }
    }

    public Term[] getTermsInfoForTag(int tagID) throws Exception
    {
        try {
            return _termDAO.getTermsInfoForTag(getUser(), tagID);
        } catch (RemotableException e) {
            throw translateRemotable(e);
        } catch (Exception e) {
            logException(e);
            throw new Exception(e);
        }
    }

    public Term[] getTermsInfoForSearch(String searchText) throws Exception
    {
        try {
            return _termDAO.getTermsInfoForSearch(getUser(), searchText);
        } catch (RemotableException e) {
            throw translateRemotable(e);
        } catch (Exception e) {
            logException(e);
            throw new Exception(e);
        }
    }

    /**
     * depth is passed through unchanged with no range check. getAdditionalTermReportInfo calls
     * this twice, once for the term and once for its parent.
     */
    public Term[] getTermChildrenInfo(int termID, int depth) throws Exception
    {
        try {
            return _termDAO.getTermChildrenInfo(getUser(), termID, depth);
        } catch (RemotableException e) {
            throw translateRemotable(e);
        } catch (Exception e) {
            logException(e);
            throw new Exception(e);
        }
    }

    public Term[] getTermAncestorInfo(int termID, int depth) throws Exception
    {
        try {
            return _termDAO.getTermAncestorInfo(getUser(), termID, depth);
        } catch (RemotableException e) {
            throw translateRemotable(e);
        } catch (Exception e) {
            logException(e);
            throw new Exception(e);
        }
    }

    /**
     * includeSelf is forwarded as given; this layer adds nothing to the ancestor list.
     */
    public BasicTerm[] getBasicTermAncestorInfo(int termID, int depth, boolean includeSelf) throws Exception
    {
        try {
            return _termDAO.getBasicTermAncestorInfo(getUser(), termID, depth, includeSelf);
        } catch (RemotableException e) {
            throw translateRemotable(e);
        } catch (Exception e) {
            logException(e);
            throw new Exception(e);
        }
    }

    /**
     * Every ID in the array shares the same depth argument.
     */
    public Term[] getTermInfo(int[] termIDs, int depth) throws Exception
    {
        try {
            return _termDAO.getTermInfo(getUser(), termIDs, depth);
        } catch (RemotableException e) {
            throw translateRemotable(e);
        } catch (Exception e) {
            logException(e);
            throw new Exception(e);
        }
    }
    
    /**
     * Takes both the term ID and a specific version ID, unlike getTerm, which takes only the ID.
     */
    public Term getTermFromVersion(int termID, int termVersionID) throws Exception
    {
        try {
            return _termDAO.getTermFromVersion(getUser(), termID, termVersionID);
        } catch (RemotableException e) {
            throw translateRemotable(e);
        } catch (Exception e) {
            logException(e);
            throw new Exception(e);
        }
    }

    /**
     * getAdditionalTermReportInfo uses this to reload an unpopulated term. restoreTerm uses it to
     * put the restored term into its result.
     */
    public Term getTerm(int termID) throws Exception
    {
        try {
            return _termDAO.getTerm(getUser(), termID);
        } catch (RemotableException e) {
            throw translateRemotable(e);
        } catch (Exception e) {
            logException(e);
            throw new Exception(e);
        }
    }

    public Term[] getTerms(int[] termIDs) throws Exception
    {
        try {
            return _termDAO.getTerms(getUser(), termIDs);
        } catch (RemotableException e) {
            throw translateRemotable(e);
        } catch (Exception e) {
            logException(e);
            throw new Exception(e);
        }
    }

    /**
     * Returns the DAO's QueryResult rather than a bare int, so the caller reads the ID from the
     * result.
     */
    public QueryResult getCurrentTermVersionID(int termID) throws Exception
    {
        try {
            return _termDAO.getCurrentTermVersionID(getUser(), termID);
        } catch (RemotableException e) {
            throw translateRemotable(e);
        } catch (Exception e) {
            logException(e);
            throw new Exception(e);
        }
    }

    /**
     * restoreTerm calls this wrapper and casts the returned result's data to TermLockStatus. Any
     * change to what the lock result carries must keep that cast working.
     */
    public QueryResult lockTerm(int termID, int userID) throws Exception
    {
        try {
            return _termDAO.lock(getUser(), termID, userID);
        } catch (RemotableException e) {
            throw translateRemotable(e);
        } catch (Exception e) {
            logException(e);
            throw new Exception(e);
        }
    }

    /**
     * restoreTerm calls this from a finally block, so an unlock also happens after a failed
     * restore.
     */
    public QueryResult unlockTerm(int termID, int userID) throws Exception
    {
        try {
            return _termDAO.unlock(getUser(), termID, userID);
        } catch (RemotableException e) {
            throw translateRemotable(e);
        } catch (Exception e) {
            logException(e);
            throw new Exception(e);
        }
    }

    /**
     * Returns the DAO's QueryResult as is; any lock details are inside the result, not in the
     * return type.
     */
    public QueryResult getTermLockStatus(int termID) throws Exception
    {
        try {
            return _termDAO.getLockStatus(getUser(), termID);
        } catch (RemotableException e) {
            throw translateRemotable(e);
        } catch (Exception e) {
            logException(e);
            throw new Exception(e);
        }
    }

    /**
     * The whole TermUpdate object is forwarded. Any locking or versioning checks live in the DAO,
     * not here.
     */
    public QueryResult updateTerm(TermUpdate update, int userID) throws Exception
    {
        try {
            return _termDAO.update(getUser(), update, userID);
        } catch (RemotableException e) {
            throw translateRemotable(e);
        } catch (Exception e) {
            logException(e);
            throw new Exception(e);
        }
    }

    public int[] getRelatedTermIDsForTerm(int termID) throws Exception
    {
        try {
            return _termDAO.getRelatedTermIDs(getUser(), termID);
        } catch (RemotableException e) {
            throw translateRemotable(e);
        } catch (Exception e) {
            logException(e);
            throw new Exception(e);
        }
    }

    /**
     * depth is forwarded unchanged. getAdditionalTermReportInfo passes its own depth argument
     * here.
     */
    public Term[] getRelatedTermsForTerm(int termID, int depth) throws Exception
    {
        try {
            return _termDAO.getRelatedTerms(getUser(), termID, depth);
        } catch (RemotableException e) {
            throw translateRemotable(e);
        } catch (Exception e) {
            logException(e);
            throw new Exception(e);
        }
    }

    /**
     * As with the tag methods, the DAO receives relatedIDsToRemove before relatedIDsToAdd.
     */
    public QueryResult updateRelatedTermsForTerm(int termID, int[] relatedIDsToAdd, int[] relatedIDsToRemove, int userID) throws Exception
    {
        try {
            return _termDAO.updateRelatedTermsForTerm(getUser(), termID, relatedIDsToRemove, relatedIDsToAdd, userID);
        } catch (RemotableException e) {
            throw translateRemotable(e);
        } catch (Exception e) {
            logException(e);
            throw new Exception(e);
        }
    }

    /**
     * Every listed term is given the same parentID in one DAO call.
     */
    public QueryResult updateParentForTerms(int[] termIDs, int parentID, int userID) throws Exception
    {
        try {
            return _termDAO.updateParentForTerms(getUser(), termIDs, parentID, userID);
        } catch (RemotableException e) {
            throw translateRemotable(e);
        } catch (Exception e) {
            logException(e);
            throw new Exception(e);
        }
    }

    /**
     * The DAO takes the data before the extension, which is the reverse of this method's parameter
     * order.
     */
    public void importTerms(String extension, String data, int userID) throws Exception
    {
        try {
            _termDAO.importTerms(getUser(), data, extension, userID);
        } catch (RemotableException e) {
            throw translateRemotable(e);
        } catch (Exception e) {
            logException(e);
            throw new Exception(e);
        }
    }

    /**
     * Returns the export as a single String built by the DAO for the requested format.
     */
    public String exportTerms(String format, int userID) throws Exception
    {
        try {
            return _termDAO.exportTerms(getUser(), format, userID);
        } catch (RemotableException e) {
            throw translateRemotable(e);
        } catch (Exception e) {
            logException(e);
            throw new Exception(e);
        }
    }

    /**
     * Calls the same DAO method as notifyAllTermContacts; the only difference is the final false
     * flag.
     */
    public void notifyTermContacts(int termID, String fromID, String message, int userID) throws Exception
    {
        try {
            _contactDAO.notifyTermContacts(getUser(), termID, fromID, message, userID, false);
        } catch (RemotableException e) {
            throw translateRemotable(e);
        } catch (Exception e) {
            logException(e);
            throw new Exception(e);
        }
    }

    /**
     * Passes true as the last argument, which is the only thing that separates it from
     * notifyTermContacts.
     */
    public void notifyAllTermContacts(int termID, String fromID, String message, int userID) throws Exception
    {
        try {
            _contactDAO.notifyTermContacts(getUser(), termID, fromID, message, userID, true);
        } catch (RemotableException e) {
            throw translateRemotable(e);
        } catch (Exception e) {
            logException(e);
            throw new Exception(e);
        }
    }

    /**
     * Uses the single-ID overload of the contact DAO's query. getContactListForTerms uses the
     * array overload.
     */
    public Contact[] getContactListForTerm(int termID) throws Exception
    {
        try {
            return _contactDAO.query(getUser(), termID);
        } catch (RemotableException e) {
            throw translateRemotable(e);
        } catch (Exception e) {
            logException(e);
            throw new Exception(e);
        }
    }

    public Contact[] getContactListForTerms(int[] termIDs) throws Exception
    {
        try {
            return _contactDAO.query(getUser(), termIDs);
        } catch (RemotableException e) {
            throw translateRemotable(e);
        } catch (Exception e) {
            logException(e);
            throw new Exception(e);
        }
    }

    /**
     * userID here is the contact being looked up, while the session user is still passed first.
     * The result is a list of term IDs, not Term objects.
     */
    public int[] getTermsForContact(int userID) throws Exception
    {
        try {
            return _contactDAO.getTermsForContact(getUser(), userID);
        } catch (RemotableException e) {
            throw translateRemotable(e);
        } catch (Exception e) {
            logException(e);
            throw new Exception(e);
        }
    }

    public Account[] getAllAccountsList() throws Exception
    {
        try {
            return _accountDAO.query(getUser());
        } catch (RemotableException e) {
            throw translateRemotable(e);
        } catch (Exception e) {
            logException(e);
            throw new Exception(e);
        }
    }

    /**
     * The Account object is passed whole, and the DAO decides which of its fields to use.
     */
    public QueryResult updateNotifyFlag(Account account) throws Exception
    {
        try {
            return _accountDAO.updateNotifyFlag(getUser(), account);
        } catch (RemotableException e) {
            throw translateRemotable(e);
        } catch (Exception e) {
            logException(e);
            throw new Exception(e);
        }
    }

    public Role[] getAllRolesList() throws Exception
    {
        try {
            return _roleDAO.query(getUser());
        } catch (RemotableException e) {
            throw translateRemotable(e);
        } catch (Exception e) {
            logException(e);
            throw new Exception(e);
        }
    }

    public Note[] getNoteListForTerm(int termID) throws Exception
    {
        try {
            return _noteDAO.query(getUser(), termID);
        } catch (RemotableException e) {
            throw translateRemotable(e);
        } catch (Exception e) {
            logException(e);
            throw new Exception(e);
        }
    }

    /**
     * Forwards all notes for the term in one call, unlike insertDeleteTermNotes, which sends
     * separate insert and delete lists.
     */
    public QueryResult overwriteTermNotes(Term term, Note[] notes, int userID) throws Exception
    {
        try {
            return _noteDAO.overwrite(getUser(), term, notes, userID);
        } catch (RemotableException e) {
            throw translateRemotable(e);
        } catch (Exception e) {
            logException(e);
            throw new Exception(e);
        }
    }

    /**
     * The insert and delete arrays reach the DAO in the same order as this method's parameters.
     */
    public QueryResult insertDeleteTermNotes(Term term, Note[] notesToInsert, Note[] notesToDelete, int userID) throws Exception
    {
        try {
            return _noteDAO.insertDelete(getUser(), term, notesToInsert, notesToDelete, userID);
        } catch (RemotableException e) {
            throw translateRemotable(e);
        } catch (Exception e) {
            logException(e);
            throw new Exception(e);
        }
    }

    public QueryResult createTermNotes(Term term, Note[] notesToInsert, int userID) throws Exception
    {
        try {
            return _noteDAO.create(getUser(), term, notesToInsert, userID);
        } catch (RemotableException e) {
            throw translateRemotable(e);
        } catch (Exception e) {
            logException(e);
            throw new Exception(e);
        }
    }

    public QueryResult updateNotes(Note[] notes, int userID) throws Exception
    {
        try {
            return _noteDAO.update(getUser(), notes, userID);
        } catch (RemotableException e) {
            throw translateRemotable(e);
        } catch (Exception e) {
            logException(e);
            throw new Exception(e);
        }
    }

    public QueryResult createTermContacts(int termID, Contact[] contactsToInsert, int userID) throws Exception
    {
        try {
            return _contactDAO.create(getUser(), termID, contactsToInsert, userID);
        } catch (RemotableException e) {
            throw translateRemotable(e);
        } catch (Exception e) {
            logException(e);
            throw new Exception(e);
        }
    }

    /**
     * Uses the DAO's updateAll with the term ID and the full array of contacts.
     */
    public QueryResult updateTermContacts(int termID, Contact[] contactsToUpdate, int userID) throws Exception
    {
        try {
            return _contactDAO.updateAll(getUser(), termID, contactsToUpdate, userID);
        } catch (RemotableException e) {
            throw translateRemotable(e);
        } catch (Exception e) {
            logException(e);
            throw new Exception(e);
        }
    }

    /**
     * Feeds the history section of getAdditionalTermReportInfo. restoreTerm expects one of these
     * items as its restoreItem.
     */
    public HistoryItem[] getHistoryListForTerm(int termID) throws Exception
    {
        try {
            return _historyDAO.query(getUser(), termID);
        } catch (RemotableException e) {
            throw translateRemotable(e);
        } catch (Exception e) {
            logException(e);
            throw new Exception(e);
        }
    }

    /**
     * Runs in a fixed order: lock the term for userID, restore from the history item, unlock, then
     * reload the term. If the lock is not held by userID afterwards, the lock result is returned
     * without restoring. For example, if user 7 calls while user 3 holds the lock, the lock status
     * shows lockedByID 3 and the caller gets that lock result back.
     */
    public QueryResult restoreTerm(int termID, HistoryItem restoreItem, int userID, String changeReason) throws Exception
    {
        // Starts as null so that the lock result, the restore result or the reloaded-term result
        // can each become the return value.
        QueryResult result = null;

        try {
            // Calls the public wrapper, so a DAO failure here arrives already as a
            // MessageException with its code.
            result = lockTerm(termID, userID);

            // If data is not a TermLockStatus, the cast throws ClassCastException, which the last
            // catch logs and wraps. A null lock result fails here too, with a
            // NullPointerException.
            TermLockStatus status = (TermLockStatus) result.data;

            // Only restore when this user now holds the lock on the term; a term that is not
            // found (code 5) comes back with no status
            if (status != null && status.isLocked && (status.lockedByID == userID))
            {
                // The lock is released even when the restore fails
                try {
                    // The restore's QueryResult replaces the lock result, so its code and message
                    // are what the caller sees.
                    result = _historyDAO.restore(getUser(), termID, restoreItem, userID, changeReason);
                } finally {
                    // If unlockTerm throws inside this finally, its exception replaces any
                    // exception from the restore.
                    unlockTerm(termID, userID);
                }

                // Runs after the unlock and overwrites the restore's data with a fresh copy of the
                // term, so the caller receives the restored state.
                result.data = getTerm(termID);
            }
        } catch (RemotableException e) {
            // Only the history DAO's restore is called directly in this block, so this branch
            // translates its RemotableException.
            throw translateRemotable(e);
        } catch (MessageException e) {
            // already translated by lockTerm, unlockTerm or getTerm, with its code
            throw e;
        } catch (Exception e) {
            // Covers failures that are neither DAO nor MessageException errors, such as the cast
            // or null access on the lock result.
            logException(e);
            throw new Exception(e);
        }

        // Holds the restore result with the reloaded term, or the unchanged lock result when the
        // restore was skipped.
        return result;
    }

    /**
     * Takes no arguments beyond the session user. It returns the attribute values loaded at client
     * startup, as built by the DAO.
     */
    public TermItem[] getStartupAttributeValues() throws Exception
    {
        try {
            return _miscDAO.getStartupAttributeValues(getUser());
        } catch (RemotableException e) {
            throw translateRemotable(e);
        } catch (Exception e) {
            logException(e);
            throw new Exception(e);
        }
    }

    public TermItemAttribute[] getLanguages() throws Exception
    {
        try {
            return _miscDAO.getLanguages(getUser());
        } catch (RemotableException e) {
            throw translateRemotable(e);
        } catch (Exception e) {
            logException(e);
            throw new Exception(e);
        }
    }

    /**
     * Builds a report from several of this class's public lookups, all keyed by the argument
     * term's id. term must not be null, because its fields are read before any call is made.
     */
    public ReportTerm getAdditionalTermReportInfo(Term term, int depth) throws Exception
    {
        // The report is returned only when every lookup succeeds; any exception discards the
        // partly filled object.
        ReportTerm result = new ReportTerm();

        result.term = term;

        try {
            // Only an unpopulated term is reloaded. A populated argument is used as given, without
            // another fetch.
            if (!term.populated)
                result.term = getTerm(term.id);

            // Reads term.id from the argument, not from the reloaded term, so the argument's id
            // must be set even when the term is unpopulated.
            result.tags = getTagsForTerm(term.id);
            result.relatedTerms = getRelatedTermsForTerm(term.id, depth);

            result.historyItems = getHistoryListForTerm(term.id);
            result.contacts = getContactListForTerm(term.id);
            result.notes = getNoteListForTerm(term.id);
            result.children = getTermChildrenInfo(term.id, depth);
            // Uses the argument's parentID, not the reloaded term's, so an unpopulated argument
            // must still carry its parent ID.
            result.parentChildren = getTermChildrenInfo(term.parentID, depth);
        } catch (RemotableException e) {
            throw translateRemotable(e);
        }

        return result;
    }

    /**
     * Asks the session service on every call instead of caching, so each request uses the user of
     * its own session.
     */
    private User getUser()
    {
        return _sessionService.getUser();
    }

    /**
     * Logs the error with this class's name and builds a MessageException that keeps the original
     * as its cause.
     */
    private MessageException translateRemotable(RemotableException e)
    {
        // %n adds a line separator to the log message before the stack trace is appended.
        _logger.error(String.format("RemotableException thrown by %s%n", this.getClass()), e);

        MessageException result = new MessageException(e.getMessage(), e);

        // A null code is not copied, so the MessageException keeps whatever code its constructor
        // gives it.
        if (e.getCode() != null)
            result.setCode(e.getCode());

        return result;
    }

    @Autowired
    private ISessionService _sessionService;

    @Autowired
    private TagDAO _tagDAO;

    @Autowired
    private TermDAO _termDAO;

    @Autowired
    private ContactDAO _contactDAO;

    @Autowired
    private NoteDAO _noteDAO;

    @Autowired
    private RoleDAO _roleDAO;

    /**
     * Used both by isAlive, which has no session user, and by the account list and notify-flag
     * methods, which pass the session user.
     */
    @Autowired
    private AccountDAO _accountDAO;

    /**
     * restoreTerm uses this DAO directly for the restore step. The history list is read through
     * getHistoryListForTerm.
     */
    @Autowired
    private HistoryDAO _historyDAO;

    @Autowired
    private MiscDAO _miscDAO;
}
