/*
 * Reads and changes glossary terms by calling named data services through AbstractDAO's runService
 * and runProcessService. Each public method builds its request as an array of STRING field
 * definitions plus data rows of string values, one value per field in the same order, with numbers
 * turned into text by Integer.toString. It then reads the reply rows by column name through the
 * lookup that getFieldMap builds. Term lists are shaped by three private mappers: populateTerms
 * groups one row per attribute into full terms, populateTermsInfo makes one summary term per row,
 * and populateBasicTermsInfo reads ancestor columns. Change methods return a QueryResult holding
 * RESULT_CODE and RESULT_MESSAGE from the reply, and several then make a second call (getTerm,
 * getLockStatus or getTermInfo) to fill its data. update chains createVersion, updateAttributes
 * and enableVersion, which share state through the TermUpdate they modify, and calls deleteVersion
 * when a step after the first fails.
 */
package com.qualabex.glossary.server.dao;

import com.qualabex.common.server.dao.AbstractDAO;
import com.qualabex.common.server.util.ArrayUtil;
import com.qualabex.common.server.util.WebStudioConfig;
import com.qualabex.glossary.server.util.GlossaryDataServices;
import com.qualabex.services.businessdata.spi.model.BasicTerm;
import com.qualabex.services.businessdata.spi.model.QueryResult;
import com.qualabex.services.businessdata.spi.model.Term;
import com.qualabex.services.businessdata.spi.model.TermItem;
import com.qualabex.services.businessdata.spi.model.TermItemAttribute;
import com.qualabex.services.businessdata.spi.model.TermLockStatus;
import com.qualabex.services.businessdata.spi.model.TermUpdate;
import com.qualabex.services.common.exception.RemotableException;
import com.qualabex.services.session.spi.model.User;
import com.qualabex.xsd.archserver.ArchitectVarValueType;
import com.qualabex.xsd.archserver.DataRow;
import com.qualabex.xsd.archserver.FieldDefinition;
import com.qualabex.xsd.archserver.FieldType;
import com.qualabex.xsd.archserver.GetArchitectServiceResponseType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Declares no fields of its own, so each method works only from its arguments and the service
 * reply, except where one method calls another.
 */
public class TermDAO extends AbstractDAO {
    /**
     * Private, so only code inside this class can create an instance.
     */
    private TermDAO() {
    }

    protected String getDMSAddress() {
        return WebStudioConfig.getGlossaryDmsAddress();
    }

    /**
     * Sends an empty request, with no fields and no rows, and groups the reply rows into full
     * terms with their items and attributes through populateTerms.
     */
    public Term[] getAllTerms(User user) throws RemotableException {
        FieldDefinition[] inputFields = new FieldDefinition[0];
        DataRow[] inputRows = new DataRow[0];
        // The clock is read only when debug logging is on, so startTime stays 0 and no timing work
        // is done otherwise; the same pattern recurs in the other timed reads.
        boolean debugEnabled = _logger.isDebugEnabled();
        long startTime = 0;
        if (debugEnabled) {
            startTime = System.currentTimeMillis();
        }
        // The GlossaryDataServices constant picks the service, which is how each read reaches a
        // different service while reusing the same mapper.
        GetArchitectServiceResponseType response = runService(user, GlossaryDataServices.GET_ALL_TERMS_LIST.getPath(),
                inputFields, inputRows);
        if (debugEnabled) {
            long execTime = System.currentTimeMillis() - startTime;
            _logger.debug("Total job time: " + execTime + "ms");
        }
        return populateTerms(response);
    }

    /**
     * Sends the tag ID as text under TAG_ID_TO_GET; for example, tagID 42 becomes the single value
     * "42" in one input row. The reply is grouped into full terms by populateTerms.
     */
    public Term[] getTermsForTag(User user, int tagID) throws RemotableException {
        FieldDefinition[] inputFields = new FieldDefinition[1];
        inputFields[0] = new FieldDefinition("TAG_ID_TO_GET", FieldType.STRING, 0);
        DataRow[] inputRows = new DataRow[1];
        inputRows[0] = new DataRow(new String[]{Integer.toString(tagID)}, 0);
        long startTime = 0;
        boolean debugEnabled = _logger.isDebugEnabled();
        if (debugEnabled) {
            startTime = System.currentTimeMillis();
        }
        GetArchitectServiceResponseType response = runService(user, GlossaryDataServices.GET_TERMS_FOR_TAG.getPath(),
                inputFields, inputRows);
        if (debugEnabled) {
            long execTime = System.currentTimeMillis() - startTime;
            _logger.debug("Total job time: " + execTime + "ms");
        }
        return populateTerms(response);
    }

    /**
     * The search string goes into the request exactly as given, with no trimming or escaping here,
     * and the matches come back as full terms.
     */
    public Term[] getTermsForSearch(User user, String search) throws RemotableException {
        FieldDefinition[] inputFields = new FieldDefinition[1];
        inputFields[0] = new FieldDefinition("SEARCH_KEY", FieldType.STRING, 0);
        DataRow[] inputRows = new DataRow[1];
        inputRows[0] = new DataRow(new String[]{search}, 0);
        long startTime = 0;
        boolean debugEnabled = _logger.isDebugEnabled();
        if (debugEnabled) {
            startTime = System.currentTimeMillis();
        }
        GetArchitectServiceResponseType response = runService(user, GlossaryDataServices.SEARCH_TERMS.getPath(),
                inputFields, inputRows);
        if (debugEnabled) {
            long execTime = System.currentTimeMillis() - startTime;
            _logger.debug("Total job time: " + execTime + "ms");
        }
        return populateTerms(response);
    }

    /**
     * Unlike the other reads, this one sends no field definitions or rows and passes its three
     * inputs as a name-to-value params map to a runService overload; no timing is logged.
     */
    public Term[] getTermsForMonitorTrigger(User user, String taskName, String ruleName, String repositoryGUID)
            throws RemotableException {
        FieldDefinition[] inputFields = new FieldDefinition[0];
        DataRow[] inputRows = new DataRow[0];
        Map<String, String> params = new HashMap<String, String>();
        params.put("TaskName", taskName);
        params.put("RuleName", ruleName);
        params.put("RepositoryGUID", repositoryGUID);
        GetArchitectServiceResponseType response = runService(user, GlossaryDataServices.GET_TERMS_FOR_TRIGGER.getPath(),
                inputFields, inputRows, params);
        return populateTerms(response);
    }

    /**
     * Fetches summary terms, with no items or attributes, through populateTermsInfo, one per reply
     * row.
     */
    public Term[] getAllTermsInfo(User user) throws RemotableException {
        FieldDefinition[] inputFields = new FieldDefinition[0];
        DataRow[] inputRows = new DataRow[0];
        long startTime = 0;
        boolean debugEnabled = _logger.isDebugEnabled();
        if (debugEnabled) {
            startTime = System.currentTimeMillis();
        }
        GetArchitectServiceResponseType response = runService(user, GlossaryDataServices.GET_ALL_TERMS_INFO.getPath(),
                inputFields, inputRows);
        // The rows are read here only for the debug row count, and a null array is logged as 0
        // instead of being dereferenced.
        DataRow[] rows = response.getDataRows();
        if (debugEnabled) {
            long execTime = System.currentTimeMillis() - startTime;
            _logger.debug("Total job time: " + execTime + "ms");
            _logger.debug("Row count: " + ((rows != null) ? rows.length : 0));
        }
        return populateTermsInfo(response);
    }

    /**
     * Tag-filtered form of getAllTermsInfo; its field is named TAG_ID, while getTermsForTag sends
     * TAG_ID_TO_GET, so each name belongs to its own service.
     */
    public Term[] getTermsInfoForTag(User user, int tagID) throws RemotableException {
        FieldDefinition[] inputFields = new FieldDefinition[1];
        inputFields[0] = new FieldDefinition("TAG_ID", FieldType.STRING, 0);
        DataRow[] inputRows = new DataRow[1];
        inputRows[0] = new DataRow(new String[]{Integer.toString(tagID)}, 0);
        long startTime = 0;
        boolean debugEnabled = _logger.isDebugEnabled();
        if (debugEnabled) {
            startTime = System.currentTimeMillis();
        }
        GetArchitectServiceResponseType response = runService(user,
                GlossaryDataServices.GET_ALL_TERMS_INFO_FOR_TAG.getPath(), inputFields, inputRows);
        DataRow[] rows = response.getDataRows();
        if (debugEnabled) {
            long execTime = System.currentTimeMillis() - startTime;
            _logger.debug("Total job time: " + execTime + "ms");
            _logger.debug("Row count: " + ((rows != null) ? rows.length : 0));
        }
        return populateTermsInfo(response);
    }

    /**
     * Summary-term counterpart of getTermsForSearch, sent to SEARCH_TERMS_INFO with the same
     * SEARCH_KEY field.
     */
    public Term[] getTermsInfoForSearch(User user, String search) throws RemotableException {
        FieldDefinition[] inputFields = new FieldDefinition[1];
        inputFields[0] = new FieldDefinition("SEARCH_KEY", FieldType.STRING, 0);
        DataRow[] inputRows = new DataRow[1];
        inputRows[0] = new DataRow(new String[]{search}, 0);
        long startTime = 0;
        boolean debugEnabled = _logger.isDebugEnabled();
        if (debugEnabled) {
            startTime = System.currentTimeMillis();
        }
        GetArchitectServiceResponseType response = runService(user, GlossaryDataServices.SEARCH_TERMS_INFO.getPath(),
                inputFields, inputRows);
        DataRow[] rows = response.getDataRows();
        if (debugEnabled) {
            long execTime = System.currentTimeMillis() - startTime;
            _logger.debug("Total job time: " + execTime + "ms");
            _logger.debug("Row count: " + ((rows != null) ? rows.length : 0));
        }
        return populateTermsInfo(response);
    }

    /**
     * Fetches summary terms for the children of termID in one call.
     */
    public Term[] getTermChildrenInfo(User user, int termID, int accountID) throws RemotableException {
        FieldDefinition[] inputFields = new FieldDefinition[2];
        inputFields[0] = new FieldDefinition("ACCOUNT_ID", FieldType.STRING, 0);
        inputFields[1] = new FieldDefinition("TERM_ID", FieldType.STRING, 0);
        DataRow[] inputRows = new DataRow[1];
        // The row carries accountID then termID, matching the field order ACCOUNT_ID, TERM_ID.
        inputRows[0] = new DataRow(new String[]{Integer.toString(accountID), Integer.toString(termID)}, 0);
        GetArchitectServiceResponseType response = runService(user, GlossaryDataServices.GET_TERM_CHILD_INFO.getPath(),
                inputFields, inputRows);
        return populateTermsInfo(response);
    }

    /**
     * Takes two round trips: only the ancestor IDs are read from the ancestors service, and they
     * are then passed to getTermInfo to load summary terms.
     */
    public Term[] getTermAncestorInfo(User user, int termID, int accountID) throws RemotableException {
        FieldDefinition[] inputFields = new FieldDefinition[2];
        inputFields[0] = new FieldDefinition("ACCOUNT_ID", FieldType.STRING, 0);
        inputFields[1] = new FieldDefinition("TERM_ID", FieldType.STRING, 0);
        DataRow[] inputRows = new DataRow[1];
        inputRows[0] = new DataRow(new String[]{Integer.toString(accountID), Integer.toString(termID)}, 0);
        GetArchitectServiceResponseType response = runService(user, GlossaryDataServices.GET_TERM_ANCESTORS.getPath(),
                inputFields, inputRows);
        DataRow[] rows = response.getDataRows();
        // An empty ancestor list returns at once, so getTermInfo is not called with zero IDs.
        if (ArrayUtil.isEmpty(rows)) {
            return new Term[0];
        }
        Map<String, Integer> fields = getFieldMap(response.getFieldDefinitions());
        int[] termIDs = new int[rows.length];
        for (int i = 0; i < rows.length; i++) {
            // Example: reply rows with ANCESTOR_TERM_ID 7 and 3 give termIDs {7, 3}, and
            // getTermInfo then sends one input row per ID.
            termIDs[i] = getIntegerValue(rows[i], fields.get("ANCESTOR_TERM_ID"));
        }
        return getTermInfo(user, termIDs, accountID);
    }

    /**
     * Returns lightweight ancestors from the same service as getTermAncestorInfo, read directly
     * from the ancestor columns without a second lookup; when includeSelf is set, the term itself
     * is loaded and placed ahead of its ancestors.
     */
    public BasicTerm[] getBasicTermAncestorInfo(User user, int termID, int accountID, boolean includeSelf)
            throws RemotableException {
        FieldDefinition[] inputFields = new FieldDefinition[2];
        inputFields[0] = new FieldDefinition("ACCOUNT_ID", FieldType.STRING, 0);
        inputFields[1] = new FieldDefinition("TERM_ID", FieldType.STRING, 0);
        DataRow[] inputRows = new DataRow[1];
        inputRows[0] = new DataRow(new String[]{Integer.toString(accountID), Integer.toString(termID)}, 0);
        GetArchitectServiceResponseType response = runService(user, GlossaryDataServices.GET_TERM_ANCESTORS.getPath(),
                inputFields, inputRows);
        // The ancestor rows are mapped before the self lookup, so a failed lookup of the term
        // itself does not lose them.
        BasicTerm[] arr = populateBasicTermsInfo(response);
        List<BasicTerm> bt = new ArrayList<BasicTerm>();
        if (includeSelf) {
            // Term is a subtype of BasicTerm, since copying the Term list into an ArrayList of
            // BasicTerm compiles. Any exception from this lookup is logged at debug level and
            // dropped, leaving the list empty so the method still returns the ancestors.
            try {
                Term[] terms = getTermInfo(user, new int[]{termID}, accountID);
                bt = new ArrayList<BasicTerm>(Arrays.asList(terms));
            } catch (Exception ex) {
                _logger.debug("exception returned from getTermInfo with termID: " + termID, ex);
            }
        }
        // Example: with includeSelf true, term 12 with ancestors 7 and 3 gives [12, 7, 3] if the
        // self lookup succeeds, else [7, 3]; the ancestors keep the order of the reply rows.
        if (arr.length > 0) {
            bt.addAll(Arrays.asList(arr));
        }
        // toArray with a zero-length array allocates a BasicTerm array of the right size.
        arr = bt.toArray(new BasicTerm[0]);
        return arr;
    }

    /**
     * Batch lookup of summary terms: one input row per ID, each paired with the same accountID, so
     * an empty termIDs array sends zero rows.
     */
    public Term[] getTermInfo(User user, int[] termIDs, int accountID) throws RemotableException {
        FieldDefinition[] inputFields = new FieldDefinition[2];
        inputFields[0] = new FieldDefinition("TERM_ID", FieldType.STRING, 0);
        inputFields[1] = new FieldDefinition("ACCOUNT_ID", FieldType.STRING, 0);
        DataRow[] inputRows = new DataRow[termIDs.length];
        for (int i = 0; i < termIDs.length; i++) {
            inputRows[i] = new DataRow(new String[]{Integer.toString(termIDs[i]), Integer.toString(accountID)}, 0);
        }
        GetArchitectServiceResponseType response = runService(user, GlossaryDataServices.GET_TERM_INFO.getPath(),
                inputFields, inputRows);
        // The result keeps the reply's row order, because populateTermsInfo maps rows one to one.
        return populateTermsInfo(response);
    }

    /**
     * Loads the full term by delegating to getTermFromVersion with version 0.
     */
    public Term getTerm(User user, int termID) throws RemotableException {
        return getTermFromVersion(user, termID, 0);
    }

    /**
     * Loads one full term, with its items and attributes, for the given version ID; returns only
     * the first mapped term, or null when the reply has no rows.
     */
    public Term getTermFromVersion(User user, int termID, int versionID) throws RemotableException {
        FieldDefinition[] inputFields = new FieldDefinition[2];
        inputFields[0] = new FieldDefinition("VERSION_ID_TO_GET", FieldType.STRING, 0);
        inputFields[1] = new FieldDefinition("TERM_ID_TO_GET", FieldType.STRING, 0);
        DataRow[] inputRows = new DataRow[1];
        inputRows[0] = new DataRow(new String[]{Integer.toString(versionID), Integer.toString(termID)});
        GetArchitectServiceResponseType response = runService(user, GlossaryDataServices.GET_TERM_VERSION_LIST.getPath(),
                inputFields, inputRows);
        // populateTerms returns terms in HashMap order, so arr[0] is predictable only when the
        // reply holds rows for a single term.
        Term[] arr = populateTerms(response);
        return ((arr.length > 0) ? arr[0] : null);
    }

    /**
     * Loads several full terms in one request, each row pairing version "0", the value getTerm
     * also passes, with one term ID. The result follows populateTerms' HashMap order, not the
     * order of termIDs, so callers must match terms by their id.
     */
    public Term[] getTerms(User user, int[] termIDs) throws RemotableException {
        FieldDefinition[] inputFields = new FieldDefinition[2];
        inputFields[0] = new FieldDefinition("VERSION_ID_TO_GET", FieldType.STRING, 0);
        inputFields[1] = new FieldDefinition("TERM_ID_TO_GET", FieldType.STRING, 0);
        DataRow[] inputRows = new DataRow[termIDs.length];
        for (int i = 0; i < termIDs.length; i++) {
            inputRows[i] = new DataRow(new String[]{"0", Integer.toString(termIDs[i])});
        }
        GetArchitectServiceResponseType response = runService(user, GlossaryDataServices.GET_TERM_VERSION_LIST.getPath(),
                inputFields, inputRows);
        return populateTerms(response);
    }

    /**
     * Reads the current version ID of a term and returns it boxed as an Integer in data, alongside
     * the reply's code and message.
     */
    public QueryResult getCurrentTermVersionID(User user, int termID) throws RemotableException {
        FieldDefinition[] inputFields = new FieldDefinition[1];
        inputFields[0] = new FieldDefinition("TERM_ID", FieldType.STRING, 0);
        DataRow[] inputRows = new DataRow[1];
        inputRows[0] = new DataRow(new String[]{Integer.toString(termID)});
        GetArchitectServiceResponseType response = runService(user,
                GlossaryDataServices.GET_CURRENT_TERM_VERSION_ID.getPath(), inputFields, inputRows);
        Map<String, Integer> fields = getFieldMap(response.getFieldDefinitions());
        // Precondition: the reply has at least one row, and only the first row is read.
        DataRow row = response.getDataRows()[0];
        QueryResult result = new QueryResult();
        result.code = getIntegerValue(row, fields.get("RESULT_CODE"));
        result.message = getStringValue(row, fields.get("RESULT_MESSAGE"));
        // The version ID is read and boxed whatever RESULT_CODE holds.
        result.data = Integer.valueOf(getIntegerValue(row, fields.get("TERM_VERSION_ID")));
        return result;
    }

    /**
     * Creates a term and, when RESULT_CODE is 0, reloads it with getTerm so that data holds the
     * full new Term; on any other code data is not set and only code and message carry the
     * outcome.
     */
    public QueryResult create(User user, String termName, String termDef, int versionTagID, int accountID)
            throws RemotableException {
        FieldDefinition[] inputFields = new FieldDefinition[6];
        inputFields[0] = new FieldDefinition("ACCOUNT_ID", FieldType.STRING, 0);
        inputFields[1] = new FieldDefinition("TERM_NAME", FieldType.STRING, 0);
        inputFields[2] = new FieldDefinition("TERM_DESC", FieldType.STRING, 0);
        inputFields[3] = new FieldDefinition("TERM_LANG_ID", FieldType.STRING, 0);
        inputFields[4] = new FieldDefinition("VERSION_LABEL", FieldType.STRING, 0);
        inputFields[5] = new FieldDefinition("TERM_PARENT_ID", FieldType.STRING, 0);
        DataRow[] inputRows = new DataRow[1];
        // Six values for the six fields in order; the TERM_DESC slot is sent as an empty string
        // and the TERM_LANG_ID slot as "1".
        inputRows[0] = new DataRow(new String[]{Integer.toString(accountID), termName, "", "1", termDef,
                Integer.toString(versionTagID)}, 0);
        GetArchitectServiceResponseType response = runService(user, GlossaryDataServices.CREATE_TERM.getPath(),
                inputFields, inputRows);
        Map<String, Integer> fields = getFieldMap(response.getFieldDefinitions());
        DataRow row = response.getDataRows()[0];
        QueryResult result = new QueryResult();
        result.code = getIntegerValue(row, fields.get("RESULT_CODE"));
        result.message = getStringValue(row, fields.get("RESULT_MESSAGE"));
        // The new ID comes from the TERM_ID column of the reply row; the follow-up getTerm is a
        // second service call and can throw on its own after the term already exists.
        if (result.code == 0) {
            result.data = getTerm(user, getIntegerValue(row, fields.get("TERM_ID")));
        }
        return result;
    }

    /**
     * Copies srcTermID into a new term through CREATE_TERM_FROM; on code 0 the copy, identified by
     * TARGET_TERM_ID, is loaded with getTerm into data.
     */
    public QueryResult duplicate(User user, int srcTermID, String newTermName, String newTermDef, int newVersionTagID,
                                 int accountID) throws RemotableException {
        FieldDefinition[] inputFields = new FieldDefinition[7];
        inputFields[0] = new FieldDefinition("ACCOUNT_ID", FieldType.STRING, 0);
        inputFields[1] = new FieldDefinition("SRC_TERM_ID", FieldType.STRING, 0);
        inputFields[2] = new FieldDefinition("TARGET_TERM_NAME", FieldType.STRING, 0);
        inputFields[3] = new FieldDefinition("TARGET_TERM_DESC", FieldType.STRING, 0);
        inputFields[4] = new FieldDefinition("TARGET_TERM_DEF_LANG_ID", FieldType.STRING, 0);
        inputFields[5] = new FieldDefinition("TARGET_TERM_VERSION_LABEL", FieldType.STRING, 0);
        inputFields[6] = new FieldDefinition("TARGET_TERM_PARENT_ID", FieldType.STRING, 0);
        DataRow[] inputRows = new DataRow[1];
        // Seven values for the seven fields in order; as in create, the description slot is "" and
        // the language slot "1".
        inputRows[0] = new DataRow(new String[]{Integer.toString(accountID), Integer.toString(srcTermID), newTermName,
                "", "1", newTermDef, Integer.toString(newVersionTagID)}, 0);
        GetArchitectServiceResponseType response = runService(user, GlossaryDataServices.CREATE_TERM_FROM.getPath(),
                inputFields, inputRows);
        Map<String, Integer> fields = getFieldMap(response.getFieldDefinitions());
        DataRow row = response.getDataRows()[0];
        QueryResult result = new QueryResult();
        result.code = getIntegerValue(row, fields.get("RESULT_CODE"));
        result.message = getStringValue(row, fields.get("RESULT_MESSAGE"));
        if (result.code == 0) {
            result.data = getTerm(user, getIntegerValue(row, fields.get("TARGET_TERM_ID")));
        }
        return result;
    }

    /**
     * Renames a term through RENAME_TERM and returns the reply's code and message.
     */
    public QueryResult rename(User user, int termID, String newName, int accountID) throws RemotableException {
        FieldDefinition[] inputFields = new FieldDefinition[3];
        inputFields[0] = new FieldDefinition("TERM_ID", FieldType.STRING, 0);
        inputFields[1] = new FieldDefinition("NEW_TERM_NAME", FieldType.STRING, 0);
        inputFields[2] = new FieldDefinition("ACCOUNT_ID", FieldType.STRING, 0);
        DataRow[] inputRows = new DataRow[1];
        inputRows[0] = new DataRow(new String[]{Integer.toString(termID), newName, Integer.toString(accountID)}, 0);
        GetArchitectServiceResponseType response = runService(user, GlossaryDataServices.RENAME_TERM.getPath(),
                inputFields, inputRows);
        Map<String, Integer> fields = getFieldMap(response.getFieldDefinitions());
        DataRow row = response.getDataRows()[0];
        QueryResult result = new QueryResult();
        result.code = getIntegerValue(row, fields.get("RESULT_CODE"));
        result.message = getStringValue(row, fields.get("RESULT_MESSAGE"));
        // data is set to the requested newName whatever RESULT_CODE says, so callers must check
        // code before relying on it.
        result.data = newName;
        return result;
    }

    /**
     * Disables several terms in one request and returns one QueryResult per reply row, in reply
     * order.
     */
    public QueryResult[] delete(User user, int[] termIDs, int accountID) throws RemotableException {
        FieldDefinition[] inputFields = new FieldDefinition[2];
        inputFields[0] = new FieldDefinition("ACCOUNT_ID", FieldType.STRING, 0);
        inputFields[1] = new FieldDefinition("TERM_ID", FieldType.STRING, 0);
        DataRow[] inputRows = new DataRow[termIDs.length];
        for (int i = 0; i < termIDs.length; i++) {
            inputRows[i] = new DataRow(new String[]{Integer.toString(accountID), Integer.toString(termIDs[i])});
        }
        GetArchitectServiceResponseType response = runService(user, GlossaryDataServices.DISABLE_TERM.getPath(),
                inputFields, inputRows);
        Map<String, Integer> fields = getFieldMap(response.getFieldDefinitions());
        DataRow[] rows = response.getDataRows();
        // Sized by the reply rows, not by termIDs.
        QueryResult[] results = new QueryResult[rows.length];
        for (int i = 0; i < rows.length; i++) {
            QueryResult result = new QueryResult();
            result.code = getIntegerValue(rows[i], fields.get("RESULT_CODE"));
            result.message = getStringValue(rows[i], fields.get("RESULT_MESSAGE"));
            int termId = getIntegerValue(rows[i], fields.get("TERM_ID"));
            // Code 10 is logged as a lock held by another user; data then takes the lock status
            // from a separate getLockStatus call, which stays unset if that call's own code is not
            // 0.
            if (result.code == 10) {
                _logger.debug(String.format("%s.delete - Term %d - failed. Term is locked by another user.", getClass(),
                        termId));
                result.data = getLockStatus(user, termId).data;
            } else {
                _logger.debug(String.format("%s.delete - Term %d - success.", getClass(),
                        termId));
                // Every other code, zero or not, puts the boxed term ID in data.
                result.data = Integer.valueOf(termId);
            }
            results[i] = result;
        }
        return results;
    }

    /**
     * Works like delete but through CASCADE_DISABLE_TERM, and each result that isn't code 10
     * carries a small Term with only id and name taken from the reply row.
     */
    public QueryResult[] cascadingDelete(User user, int[] termIDs, int accountID) throws RemotableException {
        _logger.info("CascadingDelete started for " + Arrays.toString(termIDs));
        FieldDefinition[] inputFields = new FieldDefinition[2];
        inputFields[0] = new FieldDefinition("ACCOUNT_ID", FieldType.STRING, 0);
        inputFields[1] = new FieldDefinition("TERM_ID", FieldType.STRING, 0);
        DataRow[] inputRows = new DataRow[termIDs.length];
        for (int i = 0; i < termIDs.length; i++) {
            inputRows[i] = new DataRow(new String[]{Integer.toString(accountID), Integer.toString(termIDs[i])});
        }
        GetArchitectServiceResponseType response = runService(user, GlossaryDataServices.CASCADE_DISABLE_TERM.getPath(),
                inputFields, inputRows);
        Map<String, Integer> fields = getFieldMap(response.getFieldDefinitions());
        DataRow[] rows = response.getDataRows();
        QueryResult[] results = new QueryResult[rows.length];
        for (int i = 0; i < rows.length; i++) {
            QueryResult result = new QueryResult();
            result.code = getIntegerValue(rows[i], fields.get("RESULT_CODE"));
            result.message = getStringValue(rows[i], fields.get("RESULT_MESSAGE"));
            // The stub Term is built for every row, even when code 10 later replaces data with the
            // lock status.
            Term t = new Term();
            t.id = getIntegerValue(rows[i], fields.get("TERM_ID"));
            t.name = getStringValue(rows[i], fields.get("TERM_NAME"));
            if (result.code == 10) {
                QueryResult tempResult = getLockStatus(user, t.id);
                if (_logger.isDebugEnabled()) {
                    _logger.debug(String.format("%s.cascadingDelete - Term %d - failed. Term is locked by another user.",
                            getClass(), t.id));
                }
                result.data = tempResult.data;
            } else {
                // Codes 23 and 5 and the remaining path all end with data set to t; the branches
                // differ only in what they log.
                if (result.code == 23) {
                    if (_logger.isDebugEnabled()) {
                        _logger.debug(String.format("%s.cascadingDelete - Term %d - failed. Invalid circular parent.",
                                getClass(), t.id));
                    }
                    result.data = t;
                } else {
                    if (result.code == 5) {
                        result.data = t;
                        if (_logger.isDebugEnabled()) {
                            _logger.debug(String.format("%s.cascadingDelete - Term %d - failed. Object not found.",
                                    getClass(), t.id));
                        }
                    } else {
                        result.data = t;
                        if (_logger.isDebugEnabled()) {
                            _logger.debug(String.format("%s.cascadingDelete - Term %d - success.",
                                    getClass(), t.id));
                        }
                    }
                }
            }
            results[i] = result;
        }
        return results;
    }

    /**
     * Locks a term and, on any code except 5, fetches the lock status so data shows who holds the
     * lock; code 5, logged as object not found, returns with data unset.
     */
    public QueryResult lock(User user, int termID, int accountID) throws RemotableException {
        FieldDefinition[] inputFields = new FieldDefinition[2];
        inputFields[0] = new FieldDefinition("ACCOUNT_ID", FieldType.STRING, 0);
        inputFields[1] = new FieldDefinition("TERM_ID", FieldType.STRING, 0);
        DataRow[] inputRows = new DataRow[1];
        inputRows[0] = new DataRow(new String[]{Integer.toString(accountID), Integer.toString(termID)}, 0);
        GetArchitectServiceResponseType response = runService(user, GlossaryDataServices.LOCK_TERM.getPath(),
                inputFields, inputRows);
        Map<String, Integer> fields = getFieldMap(response.getFieldDefinitions());
        DataRow row = response.getDataRows()[0];
        QueryResult result = new QueryResult();
        result.code = getIntegerValue(row, fields.get("RESULT_CODE"));
        result.message = getStringValue(row, fields.get("RESULT_MESSAGE"));
        if (result.code == 5) {
            if (_logger.isDebugEnabled()) {
                _logger.debug(
                        String.format("%s.lock - Term %d - failed. Object not found.", getClass(), termID));
            }
            return result;
        }
        // Runs even when the lock call returned a non-zero code, so a refused lock still reports
        // the existing holder; code and message stay those of the lock call, and only data comes
        // from getLockStatus.
        result.data = getLockStatus(user, termID).data;
        if (_logger.isDebugEnabled()) {
            _logger.debug(String.format("%s.locl - Term %d - success.", getClass(), termID));
        }
        return result;
    }

    /**
     * Mirror of lock through UNLOCK_TERM: code 5 returns early, and any other code attaches the
     * fresh lock status as data.
     */
    public QueryResult unlock(User user, int termID, int accountID) throws RemotableException {
        FieldDefinition[] inputFields = new FieldDefinition[2];
        inputFields[0] = new FieldDefinition("ACCOUNT_ID", FieldType.STRING, 0);
        inputFields[1] = new FieldDefinition("TERM_ID", FieldType.STRING, 0);
        DataRow[] inputRows = new DataRow[1];
        inputRows[0] = new DataRow(new String[]{Integer.toString(accountID), Integer.toString(termID)}, 0);
        GetArchitectServiceResponseType response = runService(user, GlossaryDataServices.UNLOCK_TERM.getPath(),
                inputFields, inputRows);
        Map<String, Integer> fields = getFieldMap(response.getFieldDefinitions());
        DataRow row = response.getDataRows()[0];
        QueryResult result = new QueryResult();
        result.code = getIntegerValue(row, fields.get("RESULT_CODE"));
        result.message = getStringValue(row, fields.get("RESULT_MESSAGE"));
        if (result.code == 5) {
            if (_logger.isDebugEnabled()) {
                _logger.debug(String.format("%s.unlock - Term %d - failed. Object not found.",
                        getClass(), termID));
            }
            return result;
        }
        result.data = getLockStatus(user, termID).data;
        if (_logger.isDebugEnabled()) {
            _logger.debug(String.format("%s.lock - Term %d - success.", getClass(), termID));
        }
        return result;
    }

    /**
     * Reads the lock state of one term, and declares no checked exception, unlike most methods
     * here.
     */
    public QueryResult getLockStatus(User user, int termID) {
        FieldDefinition[] inputFields = new FieldDefinition[1];
        inputFields[0] = new FieldDefinition("TERM_ID", FieldType.STRING, 0);
        DataRow[] inputRows = new DataRow[1];
        inputRows[0] = new DataRow(new String[]{Integer.toString(termID)}, 0);
        GetArchitectServiceResponseType response = runService(user, GlossaryDataServices.GET_TERM_LOCK_STATUS.getPath(),
                inputFields, inputRows);
        Map<String, Integer> fields = getFieldMap(response.getFieldDefinitions());
        // Assumes at least one reply row.
        DataRow row = response.getDataRows()[0];
        QueryResult result = new QueryResult();
        result.code = getIntegerValue(row, fields.get("RESULT_CODE"));
        result.message = getStringValue(row, fields.get("RESULT_MESSAGE"));
        // The lock columns are read only on code 0; IS_LOCKED comes straight from the reply here,
        // whereas populateTermsInfo derives lock state from lockedByID.
        if (result.code == 0) {
            TermLockStatus status = new TermLockStatus();
            status.isLocked = getBooleanValue(row, fields.get("IS_LOCKED"));
            status.lockedByAuthSvrID = getStringValue(row, fields.get("LOCKED_BY_AUTH_SRV_ID"));
            status.lockedByID = getIntegerValue(row, fields.get("LOCKED_BY_ID"));
            status.lockedByName = getStringValue(row, fields.get("LOCKED_BY_NAME"));
            status.lockedDate = getDateValue(row, fields.get("LOCKED_DATE"));
            status.termID = getIntegerValue(row, fields.get("TERM_ID"));
            status.termVersionID = getIntegerValue(row, fields.get("TERM_VERSION_ID"));
            result.data = status;
        } else {
            // A non-zero code is only logged at debug level, and data is left unset for callers
            // such as delete and lock to pass on.
            _logger.debug(String.format("%s.getLockStatus - Term %d - returned %d", getClass(), termID,
                    result.code));
        }
        return result;
    }

    /**
     * Saves edits as a new version through three service calls whose order matters: createVersion
     * makes the version and writes its IDs into tu, updateAttributes sends the attribute changes
     * for that version, and enableVersion is then called for it. A failure after createVersion
     * triggers deleteVersion to remove the version just created. tu is changed in place, so the
     * caller's versionID can differ after the call.
     */
    public QueryResult update(User user, TermUpdate tu, int accountID) throws RemotableException {
        if (_logger.isDebugEnabled()) {
            _logger.debug(String.format("Begin %s.update to termVersionID: %d by account: %d.",
                    getClass(), tu.versionID, accountID));
        }
        // A failure here returns at once with nothing to undo, because createVersion writes into
        // tu only on code 0.
        QueryResult result = createVersion(user, tu, accountID);
        if (result.code != 0) {
            if (_logger.isDebugEnabled()) {

                _logger.debug(
                        String.format("%s.update to termVersionID: %d failed on call to createVersion with result: %d.",
                                getClass(), tu.versionID, result.code));
            }
            return result;
        }
        try {
            // From here on, tu.versionID holds the new version's ID, which is what
            // updateAttributes, enableVersion and deleteVersion all send.
            result = updateAttributes(user, tu, accountID);
            if (result.code != 0) {
                if (_logger.isDebugEnabled()) {

                    _logger.debug(String.format(
                            "%s.update to termVersionID: %d failed on call to updateAttributes with result: %d.",
                                    getClass(), tu.versionID, result.code));

                    _logger.debug(String.format("attempting to delete to termVersionID: %d", tu.versionID));
                }

                // The result of deleteVersion is ignored, and the caller receives the
                // updateAttributes failure.
                deleteVersion(user, tu, accountID);
                return result;
            }
            result = enableVersion(user, tu, accountID);
            if (result.code != 0) {
                if (_logger.isDebugEnabled()) {

                    _logger.debug(String.format("%s.update to termVersionID: %d failed on call to enableVersion with result: %d.",
                            getClass(), tu.versionID, result.code));

                    _logger
                            .debug(String.format("attempting to delete to termVersionID: %d", tu.versionID));
                }
                // As above, the enableVersion failure is returned after the new version is
                // deleted.
                deleteVersion(user, tu, accountID);
                return result;
            }
        } catch (RemotableException ex) {
            // A RemotableException from either step also deletes the new version and is then
            // rethrown unchanged; if deleteVersion itself throws here, its exception propagates
            // instead.
            if (_logger.isDebugEnabled()) {
                _logger.debug(String.format("%s.update to termVersionID: %d caused an exception with message: %s.",
                        getClass(), tu.versionID, ex.getMessage()));
                _logger.debug(String.format("attempting to delete to termVersionID: %d", tu.versionID));
            }

            deleteVersion(user, tu, accountID);
            throw ex;
        }
        // On success data holds the term reloaded by getTerm(tu.id), while code and message are
        // those of enableVersion.
        result.data = getTerm(user, tu.id);
        if (_logger.isDebugEnabled()) {
            _logger.debug(String.format("%s.update to termVersionID: %d - success", getClass(), tu.versionID));
        }
        return result;
    }

    /**
     * Asks the service for a new version based on tu.versionID, the version being edited.
     */
    private QueryResult createVersion(User user, TermUpdate tu, int accountID) throws RemotableException {
        FieldDefinition[] inputFields = new FieldDefinition[4];
        inputFields[0] = new FieldDefinition("CURRENT_TERM_VERSION_ID", FieldType.STRING, 0);
        inputFields[1] = new FieldDefinition("TERM_ID", FieldType.STRING, 0);
        inputFields[2] = new FieldDefinition("ACCOUNT_ID", FieldType.STRING, 0);
        inputFields[3] = new FieldDefinition("VERSION_LABEL", FieldType.STRING, 0);
        DataRow[] inputRows = new DataRow[1];
        inputRows[0] = new DataRow(new String[]{Integer.toString(tu.versionID), Integer.toString(tu.id),
                Integer.toString(accountID), tu.versionLabel}, 0);
        GetArchitectServiceResponseType response = runService(user, GlossaryDataServices.CREATE_TERM_VERSION.getPath(),
                inputFields, inputRows);
        Map<String, Integer> fields = getFieldMap(response.getFieldDefinitions());
        DataRow row = response.getDataRows()[0];
        QueryResult result = new QueryResult();
        result.code = getIntegerValue(row, fields.get("RESULT_CODE"));
        result.message = getStringValue(row, fields.get("RESULT_MESSAGE"));
        // Only on code 0 are tu.version and tu.versionID overwritten with NEW_VERSION and
        // NEW_TERM_VERSION_ID; for example, versionID 100 becomes whatever NEW_TERM_VERSION_ID
        // holds, say 101.
        if (result.code == 0) {
            tu.version = getIntegerValue(row, fields.get("NEW_VERSION"));
            tu.versionID = getIntegerValue(row, fields.get("NEW_TERM_VERSION_ID"));
        }
        return result;
    }

    /**
     * Deletes the version whose ID is in tu.versionID, which during update is the version
     * createVersion just made.
     */
    private QueryResult deleteVersion(User user, TermUpdate tu, int accountID) throws RemotableException {
        FieldDefinition[] inputFields = new FieldDefinition[2];
        inputFields[0] = new FieldDefinition("TERM_VERSION_ID", FieldType.STRING, 0);
        inputFields[1] = new FieldDefinition("ACCOUNT_ID", FieldType.STRING, 0);
        DataRow[] inputRows = new DataRow[1];
        inputRows[0] = new DataRow(new String[]{Integer.toString(tu.versionID), Integer.toString(accountID)}, 0);
        GetArchitectServiceResponseType response = runService(user, GlossaryDataServices.DELETE_TERM_VERSION.getPath(),
                inputFields, inputRows);

        Map<String, Integer> fields = getFieldMap(response.getFieldDefinitions());
        DataRow row = response.getDataRows()[0];
        QueryResult result = new QueryResult();
        result.code = getIntegerValue(row, fields.get("RESULT_CODE"));
        result.message = getStringValue(row, fields.get("RESULT_MESSAGE"));
        // On code 0 tu points back at the version the reply reports as current; on a failed delete
        // tu keeps the new version's IDs.
        if (result.code == 0) {
            tu.version = getIntegerValue(row, fields.get("CURRENT_TERM_VERSION"));
            tu.versionID = getIntegerValue(row, fields.get("CURRENT_TERM_VERSION_ID"));
        }
        return result;
    }

    /**
     * Sends account, term and version IDs and returns only code and message, leaving tu unchanged.
     */
    private QueryResult enableVersion(User user, TermUpdate tu, int accountID) throws RemotableException {
        FieldDefinition[] inputFields = new FieldDefinition[3];
        inputFields[0] = new FieldDefinition("ACCOUNT_ID", FieldType.STRING, 0);
        inputFields[1] = new FieldDefinition("TERM_ID", FieldType.STRING, 0);
        inputFields[2] = new FieldDefinition("TERM_VERSION_ID", FieldType.STRING, 0);
        DataRow[] inputRows = new DataRow[1];
        inputRows[0] = new DataRow(
                new String[]{Integer.toString(accountID), Integer.toString(tu.id), Integer.toString(tu.versionID)}, 0);
        GetArchitectServiceResponseType response = runService(user, GlossaryDataServices.ENABLE_TERM_VERSION.getPath(),
                inputFields, inputRows);

        Map<String, Integer> fields = getFieldMap(response.getFieldDefinitions());
        DataRow row = response.getDataRows()[0];
        QueryResult result = new QueryResult();
        result.code = getIntegerValue(row, fields.get("RESULT_CODE"));
        result.message = getStringValue(row, fields.get("RESULT_MESSAGE"));
        return result;
    }

    /**
     * Sends all attribute changes in tu as one request of eleven columns: for each key of
     * tu.updateItems, one DELETE row for that key, then one INSERT row per attribute of each
     * TermItem under that key, and finally a single DONE row.
     */
    private QueryResult updateAttributes(User user, TermUpdate tu, int accountID) throws RemotableException {
        FieldDefinition[] inputFields = new FieldDefinition[11];
        inputFields[0] = new FieldDefinition("REQUEST_ROW_ID", FieldType.STRING, 0);
        inputFields[1] = new FieldDefinition("ACCOUNT_ID", FieldType.STRING, 0);
        inputFields[2] = new FieldDefinition("TERM_VERSION_ID", FieldType.STRING, 0);
        inputFields[3] = new FieldDefinition("ACTION", FieldType.STRING, 0);
        inputFields[4] = new FieldDefinition("LANGUAGE_ID", FieldType.STRING, 0);

        inputFields[5] = new FieldDefinition("CONTEXT_TYPE", FieldType.STRING, 0);
        inputFields[6] = new FieldDefinition("ITEM_KEY", FieldType.STRING, 0);
        inputFields[7] = new FieldDefinition("ITEM_ID", FieldType.STRING, 0);
        inputFields[8] = new FieldDefinition("ITEM_ATTRIBUTE_VALUE", FieldType.STRING, 0);
        inputFields[9] = new FieldDefinition("ITEM_ATTRIBUTE_VALUE_ID", FieldType.STRING, 0);
        inputFields[10] = new FieldDefinition("ATTRIBUTE_NAME", FieldType.STRING, 0);
        List<DataRow> rows = new ArrayList<DataRow>();

        // REQUEST_ROW_ID counts up from 0 across all rows. Example: one key with one item of two
        // attributes gives rows 0 DELETE, 1 INSERT, 2 INSERT, 3 DONE; an empty map gives only row
        // 0, DONE.
        int rowID = 0;
        Map<String, Object[]> terms = tu.updateItems;
        // Rows follow the map's key iteration order, and each key's DELETE row comes before its
        // INSERT rows.
        for (String key : terms.keySet()) {
            // The DELETE row puts the key in CONTEXT_TYPE, sends "1" as LANGUAGE_ID and leaves the
            // item columns null.
            rows.add(new DataRow(new String[]{Integer.toString(rowID++), Integer.toString(accountID),
                    Integer.toString(tu.versionID), "DELETE", "1", key, null, null, null, null, null}));
            Object[] items = terms.get(key);
            for (Object element : items) {
                // Each element of the Object array must be a TermItem, otherwise the cast throws
                // ClassCastException.
                TermItem item = (TermItem) element;
                for (TermItemAttribute a : item.getAttributes()) {
                    // The key fills both CONTEXT_TYPE and ITEM_KEY, and item.id, the attribute
                    // value, its valueID and its name fill the rest.
                    rows.add(new DataRow(new String[]{Integer.toString(rowID++), Integer.toString(accountID),
                            Integer.toString(tu.versionID), "INSERT", "1", key, key, Integer.toString(item.id), a.value,
                            Integer.toString(a.valueID), a.name}));
                }
            }
        }
        // The closing DONE row carries only the row ID, account and version.
        rows.add(new DataRow(new String[]{Integer.toString(rowID++), Integer.toString(accountID),
                Integer.toString(tu.versionID), "DONE", null, null, null, null, null, null, null}));
        DataRow[] inputRows = rows.toArray(new DataRow[rows.size()]);
        GetArchitectServiceResponseType response = runService(user, GlossaryDataServices.UPDATE_TERM_ATTRIBUTE.getPath(),
                inputFields, inputRows);
        Map<String, Integer> fields = getFieldMap(response.getFieldDefinitions());
        QueryResult result = new QueryResult();
        DataRow[] respRows = response.getDataRows();
        // With no reply rows, the fresh QueryResult is returned as is, so update sees its default
        // code.
        if (ArrayUtil.isEmpty(respRows)) {
            return result;
        }
        // The first row with a non-zero code decides the result and stops the scan; when every
        // code is 0 the result keeps its defaults.
        for (DataRow row : respRows) {
            int code = getIntegerValue(row, fields.get("RESULT_CODE"));

            if (code != 0) {
                result.code = code;
                result.message = getStringValue(row, fields.get("RESULT_MESSAGE"));
                return result;
            }
        }
        return result;
    }

    /**
     * Lists the IDs related to termID, one per reply row, or an empty array when there are none;
     * never returns null.
     */
    public int[] getRelatedTermIDs(User user, int termID) throws RemotableException {
        FieldDefinition[] inputFields = new FieldDefinition[1];
        inputFields[0] = new FieldDefinition("TERM_ID", FieldType.STRING, 0);
        DataRow[] inputRows = new DataRow[1];
        inputRows[0] = new DataRow(new String[]{Integer.toString(termID)}, 0);
        GetArchitectServiceResponseType response = runService(user,
                GlossaryDataServices.GET_RELATED_TERMS_FOR_TERM.getPath(), inputFields, inputRows);
        DataRow[] rows = response.getDataRows();
        if (ArrayUtil.isEmpty(rows)) {
            return new int[0];
        }
        Map<String, Integer> fields = getFieldMap(response.getFieldDefinitions());
        int[] arr = new int[rows.length];
        for (int i = 0; i < rows.length; i++) {
            arr[i] = getIntegerValue(rows[i], fields.get("RELATED_TERM_ID"));
        }
        return arr;
    }

    /**
     * Turns the related IDs into summary terms with getTermInfo, skipping that second call when
     * there are none.
     */
    public Term[] getRelatedTerms(User user, int termID, int accountID) throws RemotableException {
        int[] relatedTermIDs = getRelatedTermIDs(user, termID);
        if ((relatedTermIDs != null) && (relatedTermIDs.length > 0)) {
            _logger.debug(String.format("%s.getRelatedTerms returned %d results",
                    getClass(), relatedTermIDs.length));
            return getTermInfo(user, relatedTermIDs, accountID);
        }
        _logger.debug(String.format("%s.getRelatedTerms returned 0 results", getClass()));
        return new Term[0];
    }

    /**
     * Replaces a term's related-term links in one request: a DELETE row for each old ID, then an
     * INSERT row for each new ID, then a DONE row. Example: old {4} and new {7, 9} give DELETE 4,
     * INSERT 7, INSERT 9, DONE.
     */
    public QueryResult updateRelatedTermsForTerm(User user, int termID, int[] oldRelatedTermIDs, int[] newRelatedTermIDs,
                                                 int accountID) throws RemotableException {
        if (_logger.isDebugEnabled()) {
            _logger.debug(
                    String.format("%s.updateRelatedTermsForTerm - termID: %d", getClass(), termID));

            _logger.debug(String.format("Adding terms: %s", Arrays.toString(newRelatedTermIDs)));
            _logger.debug(String.format("Removing terms: %s", Arrays.toString(oldRelatedTermIDs)));
        }
        FieldDefinition[] inputFields = new FieldDefinition[4];
        inputFields[0] = new FieldDefinition("ACTION", FieldType.STRING, 0);
        inputFields[1] = new FieldDefinition("ACCOUNT_ID", FieldType.STRING, 0);
        inputFields[2] = new FieldDefinition("TERM_ID", FieldType.STRING, 0);
        inputFields[3] = new FieldDefinition("RELATED_TERM_ID", FieldType.STRING, 0);
        List<DataRow> rows = new ArrayList<DataRow>();
        // A null or empty array adds no rows of its kind, and an ID present in both arrays appears
        // first as DELETE and then as INSERT.
        if ((oldRelatedTermIDs != null) && (oldRelatedTermIDs.length > 0)) {
            for (int id : oldRelatedTermIDs) {
                rows.add(new DataRow(new String[]{"DELETE", Integer.toString(accountID), Integer.toString(termID),
                        Integer.toString(id)}));
            }
        }
        if ((newRelatedTermIDs != null) && (newRelatedTermIDs.length > 0)) {
            for (int id : newRelatedTermIDs) {
                rows.add(new DataRow(new String[]{"INSERT", Integer.toString(accountID), Integer.toString(termID),
                        Integer.toString(id)}));
            }
        }
        // The DONE row is always sent and leaves RELATED_TERM_ID null.
        rows.add(new DataRow(new String[]{"DONE", Integer.toString(accountID), Integer.toString(termID), null}));
        DataRow[] inputRows = rows.toArray(new DataRow[rows.size()]);
        GetArchitectServiceResponseType response = runService(user,
                GlossaryDataServices.UPDATE_RELATED_TERMS_FOR_TERM.getPath(), inputFields, inputRows);
        Map<String, Integer> fields = getFieldMap(response.getFieldDefinitions());
        QueryResult result = new QueryResult();
        DataRow[] respRows = response.getDataRows();
        if (ArrayUtil.isEmpty(respRows)) {
            return result;
        }
        // Stops at the first failing row; RELATED_TERM_ID is read only to build the debug message.
        for (DataRow row : respRows) {
            int code = getIntegerValue(row, fields.get("RESULT_CODE"));

            if (code != 0) {
                result.code = code;
                result.message = getStringValue(row, fields.get("RESULT_MESSAGE"));
                if (_logger.isDebugEnabled()) {
                    int relatedTermID = getIntegerValue(row, fields.get("RELATED_TERM_ID"));

                    _logger.debug(String.format(
                            "%s.updateRelatedTermsForTerm failed for " + "termID: %d; relatedTermID: %d with message: %s%n",
                            getClass(), termID, relatedTermID, result.message));
                }

                return result;
            }
        }
        if (_logger.isDebugEnabled()) {
            _logger.debug(String.format("%s.updateRelatedTermsForTerm complete.", getClass()));
        }
        return result;
    }

    /**
     * Moves each listed term under newParentID, one row per term with the same parent. On the
     * first failing reply row it returns that code and message; otherwise data holds the moved
     * terms reloaded by getTermInfo.
     */
    public QueryResult updateParentForTerms(User user, int[] termIDsForUpdate, int newParentID, int accountID)
            throws RemotableException {
        FieldDefinition[] inputFields = new FieldDefinition[3];
        inputFields[0] = new FieldDefinition("ACCOUNT_ID", FieldType.STRING, 0);
        inputFields[1] = new FieldDefinition("TERM_ID", FieldType.STRING, 0);
        inputFields[2] = new FieldDefinition("TERM_PARENT_ID", FieldType.STRING, 0);
        // An empty termIDsForUpdate sends zero rows.
        DataRow[] inputRows = new DataRow[termIDsForUpdate.length];
        for (int i = 0; i < termIDsForUpdate.length; i++) {
            inputRows[i] = new DataRow(new String[]{Integer.toString(accountID), Integer.toString(termIDsForUpdate[i]),
                    Integer.toString(newParentID)});
        }
        GetArchitectServiceResponseType response = runService(user, GlossaryDataServices.UPDATE_TERM_PARENT.getPath(),
                inputFields, inputRows);
        Map<String, Integer> fields = getFieldMap(response.getFieldDefinitions());
        QueryResult result = new QueryResult();
        DataRow[] respRows = response.getDataRows();
        if (ArrayUtil.isEmpty(respRows)) {
            return result;
        }
        for (DataRow row : respRows) {
            int code = getIntegerValue(row, fields.get("RESULT_CODE"));

            if (code != 0) {
                result.code = code;
                result.message = getStringValue(row, fields.get("RESULT_MESSAGE"));
                if (_logger.isDebugEnabled()) {
                    int termID = getIntegerValue(row, fields.get("TERM_ID"));

                    _logger.debug(String.format(
                            "%s.updateParentForTerms failed for termID: %d; parentTermID: %d with message: %s%n",
                            getClass(), termID, newParentID, result.message));
                }

                return result;
            }
        }
        // The reload runs only when every reply row has code 0; an empty reply returns earlier
        // without data.
        result.data = getTermInfo(user, termIDsForUpdate, accountID);
        return result;
    }

    /**
     * Hands the file contents to the import process service as named variables and returns
     * nothing; the language variable is fixed at "1" and categoryTag goes into VERSION_LABEL_VAR.
     */
    public void importTerms(User user, String fileContents, String categoryTag, int accountID) throws RemotableException {
        Map<String, String> inputValues = new HashMap<String, String>();
        inputValues.put("ACCOUNT_ID_VAR", Integer.toString(accountID));
        inputValues.put("TERM_LANG_ID_VAR", "1");
        inputValues.put("VERSION_LABEL_VAR", categoryTag);
        inputValues.put("FILE_CONTENTS_VAR", fileContents);
        runProcessService(user, GlossaryDataServices.IMPORT_TERMS_WRAPPER.getPath(), inputValues);
    }

    /**
     * termIDs is passed on as one string, untouched, and version "0" is requested, as in getTerm.
     */
    public String exportTerms(User user, String termIDs, int accountID) throws RemotableException {
        Map<String, String> inputValues = new HashMap<String, String>();
        inputValues.put("TERM_ID_VAR", termIDs);
        inputValues.put("VERSION_ID_TO_GET_VAR", "0");
        inputValues.put("ACCOUNT_ID_VAR", Integer.toString(accountID));

        // Scans the process outputs in order and returns the first one named FILE_CONTENTS_VAR.
        for (ArchitectVarValueType value : runProcessService(user, GlossaryDataServices.EXPORT_TERMS_WRAPPER.getPath(),
                inputValues).getOutputs()) {
            if ("FILE_CONTENTS_VAR".equals(value.getVarName())) {
                return value.getVarValue();
            }
        }
        // Reached only when the process returns no FILE_CONTENTS_VAR output.
        return null;
    }

    /**
     * Builds full terms from a reply with one row per attribute: rows are grouped by TERM_ID, then
     * by ITEM_ID within each term, and each row adds one TermItemAttribute. Term fields are read
     * only from the first row of each term, and item fields only from the first row of each item.
     * Example: rows (term 5, item 1, attr a), (5, 1, b), (5, 2, c) give one Term 5 whose item 1
     * holds a and b and whose item 2 holds c.
     */
    private Term[] populateTerms(GetArchitectServiceResponseType response) {
        DataRow[] rows = response.getDataRows();
        if (ArrayUtil.isEmpty(rows)) {
            return new Term[0];
        }
        Map<String, Integer> fields = getFieldMap(response.getFieldDefinitions());
        // Keyed by term ID, so the returned array follows HashMap iteration order, not row order.
        Map<Integer, Term> terms = new HashMap<Integer, Term>();
        for (DataRow row : rows) {
            int termID = getIntegerValue(row, fields.get("TERM_ID"));

            // termID is autoboxed to an Integer key for the lookup.
            Term term = terms.get(termID);
            if (term == null) {
                term = new Term();
                term.createdByID = getIntegerValue(row, fields.get("CREATED_BY_ACCOUNT_ID"));

                term.createdByName = getStringValue(row, fields.get("CREATED_BY_NAME"));
                term.createdDate = getDateValue(row, fields.get("CREATE_DATE"));
                term.id = termID;
                term.isLocked = getBooleanValue(row, fields.get("ISLOCKED"));
                term.lockedByID = getIntegerValue(row, fields.get("LOCKED_BY_ID"));
                term.lockedByName = getStringValue(row, fields.get("LOCKED_BY_NAME"));
                term.lockedDate = getDateValue(row, fields.get("LOCKED_DATE"));
                term.modifiedByID = getIntegerValue(row, fields.get("LAST_MODIFIED_ACCOUNT_ID"));

                term.modifiedByName = getStringValue(row, fields.get("LAST_MODIFIED_NAME"));
                term.modifiedDate = getDateValue(row, fields.get("LAST_MODIFIED_DATE"));
                term.name = getStringValue(row, fields.get("TERM_NAME"));
                term.parentID = getIntegerValue(row, fields.get("TERM_PARENT_ID"));

                term.version = getIntegerValue(row, fields.get("VERSION"));
                term.versionID = getIntegerValue(row, fields.get("TERM_VERSION_ID"));
                // populated is set to true only here; populateTermsInfo doesn't set it.
                term.populated = true;
                terms.put(termID, term);
            }
            int itemID = getIntegerValue(row, fields.get("ITEM_ID"));

            // Items are looked up within their term, so the same ITEM_ID under two terms yields
            // two separate TermItem objects.
            TermItem item = term.itemMap.get(itemID);
            if (item == null) {
                item = new TermItem();
                item.id = itemID;
                item.contextID = getIntegerValue(row, fields.get("ITEM_CONTEXT_ID"));

                item.contextType = getStringValue(row, fields.get("CONTEXT_TYPE"));
                term.itemMap.put(itemID, item);
            }
            // A new attribute object is made for every row.
            TermItemAttribute attr = new TermItemAttribute();
            attr.id = getIntegerValue(row, fields.get("ATTRIBUTE_ID"));

            attr.isRequired = getBooleanValue(row, fields.get("ISREQUIRED"));

            attr.name = getStringValue(row, fields.get("ATTRIBUTE_NAME"));
            attr.value = getStringValue(row, fields.get("ITEM_ATTRIBUTE_VALUE"));
            attr.valueID = getIntegerValue(row, fields.get("ITEM_ATTRIBUTE_VALUES_ID"));

            // Because every row adds an attribute, a repeated row adds a duplicate attribute.
            item.addAttribute(attr);
        }
        return terms.values().toArray(new Term[terms.size()]);
    }

    /**
     * Maps each reply row to one summary Term, keeping row order and any duplicates; no items or
     * attributes are read, and an empty reply gives an empty array.
     */
    private Term[] populateTermsInfo(GetArchitectServiceResponseType response) {
        DataRow[] rows = response.getDataRows();
        if (ArrayUtil.isEmpty(rows)) {
            return new Term[0];
        }
        Map<String, Integer> fields = getFieldMap(response.getFieldDefinitions());
        // Sized to the row count, one slot per row.
        Term[] terms = new Term[rows.length];
        for (int i = 0; i < rows.length; i++) {
            Term t = new Term();
            t.id = getIntegerValue(rows[i], fields.get("TERM_ID"));

            t.lockedByID = getIntegerValue(rows[i], fields.get("LOCKED_BY_ID"));

            t.modifiedDate = getDateValue(rows[i], fields.get("LAST_MODIFIED_DATE"));
            t.name = getStringValue(rows[i], fields.get("TERM_NAME"));
            t.parentID = getIntegerValue(rows[i], fields.get("TERM_PARENT_ID"));

            // Lock state is derived here rather than read: lockedByID 0 gives false, and 25 gives
            // true.
            t.isLocked = (t.lockedByID > 0);
            t.description = getStringValue(rows[i], fields.get("TERM_DESC"));
            t.importance = getIntegerValue(rows[i], fields.get("IMPORTANCE_ITEM_ID"));

            t.status = getIntegerValue(rows[i], fields.get("STATUS_ITEM_ID"));

            terms[i] = t;
        }
        return terms;
    }

    /**
     * Maps each ancestor row to a BasicTerm from the ANCESTOR_ columns, in reply order; an empty
     * reply gives an empty array.
     */
    private BasicTerm[] populateBasicTermsInfo(GetArchitectServiceResponseType response) {
        DataRow[] rows = response.getDataRows();
        if (ArrayUtil.isEmpty(rows)) {
            return new BasicTerm[0];
        }
        Map<String, Integer> fields = getFieldMap(response.getFieldDefinitions());
        BasicTerm[] terms = new BasicTerm[rows.length];
        for (int i = 0; i < rows.length; i++) {
            BasicTerm t = new BasicTerm();
            t.id = getIntegerValue(rows[i], fields.get("ANCESTOR_TERM_ID"));

            t.name = getStringValue(rows[i], fields.get("ANCESTOR_TERM_NAME"));
            t.parentID = getIntegerValue(rows[i], fields.get("ANCESTOR_TERM_PARENT_ID"));

            terms[i] = t;
        }
        return terms;
    }

    private BasicTerm[] sortTermHierarchy(BasicTerm[] terms) throws Exception {
        BasicTerm[] sorted = new BasicTerm[terms.length];
        int currentTermID = 0;
        for (int i = 0; i < terms.length; i++) {
            int next = findFirstTermParentInArray(terms, currentTermID);
            if (next == -1) {
                throw new Exception("Incomplete term hierarchy.");
            }
            BasicTerm t = terms[next];
            currentTermID = t.id;
            sorted[(sorted.length - 1 - i)] = t;
        }
        return sorted;
    }

    private int findFirstTermParentInArray(BasicTerm[] terms, int targetID) {
        for (int i = 0; i < terms.length; i++) {
            if (terms[i].parentID == targetID) {
                return i;
            }
        }
        return -1;
    }
}
