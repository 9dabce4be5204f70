/*
 * Reads and changes glossary tags and their links to terms by calling named remote services
 * through the inherited runService. Each public method builds a FieldDefinition array naming the
 * request columns and packs its arguments as decimal strings into DataRow values in that same
 * column order. It then runs the service path taken from GlossaryDataServices and finds reply
 * columns by name through getFieldMap. Read methods turn reply rows into Tag arrays via
 * populateTags, while write methods build a QueryResult whose code is zero on success. Batch link
 * updates send removals, then additions, then one closing DONE row, all in a single call.
 */
package com.qualabex.glossary.server.dao;

import com.qualabex.common.server.dao.AbstractDAO;
import com.qualabex.common.server.util.ArrayUtil;
import com.qualabex.common.server.util.WebStudioConfig;
import com.qualabex.glossary.server.util.Actions;
import com.qualabex.glossary.server.util.Fields;
import com.qualabex.glossary.server.util.GlossaryDataServices;
import com.qualabex.services.businessdata.spi.model.QueryResult;
import com.qualabex.services.businessdata.spi.model.Tag;
import com.qualabex.services.common.exception.RemotableException;
import com.qualabex.services.session.spi.model.User;
import com.qualabex.xsd.archserver.DataRow;
import com.qualabex.xsd.archserver.FieldDefinition;
import com.qualabex.xsd.archserver.FieldType;
import com.qualabex.xsd.archserver.GetArchitectServiceResponseType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class TagDAO extends AbstractDAO {
    private TagDAO() {
    }

    /**
     * Overrides the base-class hook so this DAO uses the glossary DMS address held in
     * WebStudioConfig.
     */
    protected String getDMSAddress() {
        return WebStudioConfig.getGlossaryDmsAddress();
    }

    /**
     * Sends no columns and no rows, so the only inputs the service gets are its name and the user.
     * An empty reply is answered with an empty array before populateTags is reached, because
     * populateTags needs at least one row.
     */
    public Tag[] getAllTags(User user) throws RemotableException {
        FieldDefinition[] fieldDefs = new FieldDefinition[0];
        DataRow[] dataRows = new DataRow[0];
        String serviceName = GlossaryDataServices.GET_TAG_LIST.getPath();
        GetArchitectServiceResponseType response = runService(user, serviceName, fieldDefs, dataRows);

        if (ArrayUtil.isEmpty(response.getDataRows())) {
            // there are no tags for this account
            return new Tag[0];
        }

        return populateTags(response);
    }

    /**
     * Wraps the id in a one-element array so it takes the batch path; for termId 42 the request
     * holds one row with the value "42".
     */
    public Tag[] getTagsForTerm(User user, int termId) throws RemotableException {
        int[] termIds = new int[]{termId};
        return getTagsForTerms(user, termIds);
    }

    /**
     * Builds one request row per term id, each holding only the TERM_ID_TO_GET column, so terms
     * {7, 12} become rows "7" and "12" sent in one call. An empty array sends no rows, and a reply
     * without rows still yields an empty array.
     */
    public Tag[] getTagsForTerms(User user, int[] termIds) throws RemotableException {
        FieldDefinition[] fieldDefs = new FieldDefinition[]{
                new FieldDefinition(Fields.FIELD_TERM_ID_TO_GET, FieldType.STRING, 0)
        };
        DataRow[] dataRows = new DataRow[termIds.length];
        for (int i = 0; i < termIds.length; i++) {
            dataRows[i] = new DataRow(new String[]{Integer.toString(termIds[i])}, 0);
        }

        String serviceName = GlossaryDataServices.GET_TAGS_FOR_TERM.getPath();
        GetArchitectServiceResponseType response = runService(user, serviceName, fieldDefs, dataRows);

        if (ArrayUtil.isEmpty(response.getDataRows())) {
            // there are no tags for the account that these terms belong to
            return new Tag[0];
        }

        return populateTags(response);
    }

    /**
     * Sends one row of account id and tag name. Only the first reply row is read, so this relies
     * on the reply having at least one row.
     */
    public QueryResult create(User user, String tagName, int accountId) throws RemotableException {
        FieldDefinition[] fieldDefs = new FieldDefinition[]{
                new FieldDefinition(Fields.FIELD_ACCOUNT_ID, FieldType.STRING, 0),
                new FieldDefinition(Fields.FIELD_TAG_NAME, FieldType.STRING, 50)
        };
        DataRow[] dataRows = new DataRow[]{
                new DataRow(new String[]{Integer.toString(accountId), tagName}, 0)
        };
        String serviceName = GlossaryDataServices.CREATE_TAG.getPath();
        GetArchitectServiceResponseType response = runService(user, serviceName, fieldDefs, dataRows);

        Map<String, Integer> fieldIndex = getFieldMap(response.getFieldDefinitions());
        DataRow row = response.getDataRows()[0];
        QueryResult queryResult = new QueryResult();
        queryResult.code = getIntegerValue(row, fieldIndex.get(Fields.FIELD_RESULT_CODE));
        queryResult.message = getStringValue(row, fieldIndex.get(Fields.FIELD_RESULT_MESSAGE));
        // A zero code means the tag was made, and the Tag is filled from the id and name the reply
        // returns rather than from the tagName argument. Any other code leaves data as the new
        // QueryResult had it and is only logged when debug is on.
        if (queryResult.code == 0) {
            Tag tag = new Tag();
            tag.id = getIntegerValue(row, fieldIndex.get(Fields.FIELD_TAG_ID));
            tag.name = getStringValue(row, fieldIndex.get(Fields.FIELD_TAG_NAME));
            queryResult.data = tag;
        } else {
            if (_logger.isDebugEnabled()) {
                _logger.debug(String.format("%s.create failed with result: %d", this.getClass(), queryResult.code));
            }
        }
        return queryResult;
    }

    /**
     * The new name goes in the NEW_TAG_NAME column, but the reply reports it under TAG_NAME. As in
     * create, only the first reply row is read.
     */
    public QueryResult rename(User user, int tagId, String newName, int accountId) throws RemotableException {
        FieldDefinition[] fieldDefs = new FieldDefinition[]{
                new FieldDefinition(Fields.FIELD_ACCOUNT_ID, FieldType.STRING, 0),
                new FieldDefinition(Fields.FIELD_TAG_ID, FieldType.STRING, 0),
                new FieldDefinition(Fields.FIELD_NEW_TAG_NAME, FieldType.STRING, 50)
        };
        DataRow[] dataRows = new DataRow[]{
                new DataRow(new String[]{Integer.toString(accountId), Integer.toString(tagId), newName}, 0)
        };
        String serviceName = GlossaryDataServices.RENAME_TAG.getPath();
        GetArchitectServiceResponseType response = runService(user, serviceName, fieldDefs, dataRows);

        Map<String, Integer> fieldIndex = getFieldMap(response.getFieldDefinitions());
        DataRow row = response.getDataRows()[0];
        QueryResult queryResult = new QueryResult();
        queryResult.code = getIntegerValue(row, fieldIndex.get(Fields.FIELD_RESULT_CODE));
        queryResult.message = getStringValue(row, fieldIndex.get(Fields.FIELD_RESULT_MESSAGE));
        // Set from the reply whatever the code is, so callers should check code before relying on
        // data.
        queryResult.data = getStringValue(row, fieldIndex.get(Fields.FIELD_TAG_NAME));
        return queryResult;
    }

    /**
     * Sends the account and tag ids and returns only the code and message of the first reply row,
     * with no data attached.
     */
    public QueryResult delete(User user, int tagId, int accountId) throws RemotableException {
        FieldDefinition[] fieldDefs = new FieldDefinition[]{
                new FieldDefinition(Fields.FIELD_ACCOUNT_ID, FieldType.STRING, 0),
                new FieldDefinition(Fields.FIELD_TAG_ID, FieldType.STRING, 0)
        };
        DataRow[] dataRows = new DataRow[]{
                new DataRow(new String[]{Integer.toString(accountId), Integer.toString(tagId)}, 0)
        };
        String serviceName = GlossaryDataServices.DELETE_TAG.getPath();
        GetArchitectServiceResponseType response = runService(user, serviceName, fieldDefs, dataRows);

        Map<String, Integer> fieldIndex = getFieldMap(response.getFieldDefinitions());
        DataRow row = response.getDataRows()[0];
        QueryResult queryResult = new QueryResult();
        queryResult.code = getIntegerValue(row, fieldIndex.get(Fields.FIELD_RESULT_CODE));
        queryResult.message = getStringValue(row, fieldIndex.get(Fields.FIELD_RESULT_MESSAGE));
        return queryResult;
    }

    /**
     * Sends every link change for one term in one batch. For termId 5, account 9, remove {1} and
     * add {2, 3}, the rows are 9/DELETE/5/1, 9/INSERT/5/2, 9/INSERT/5/3 and a closing 9/DONE/5
     * with no tag id. TAG_NAME is null in every row.
     */
    public QueryResult updateTagsForTerm(User user, int termId, int[] tagIdsToRemove, int[] tagIdsToAdd, int accountId)
            throws RemotableException {
        if (_logger.isDebugEnabled()) {
            _logger.debug(String.format("%s.updateTagsForTerm started for termID: %d%n", this.getClass(), termId));
            _logger.debug(String.format("tagIDsToRemove: %s", Arrays.toString(tagIdsToRemove)));
            _logger.debug(String.format("tagIDsToAdd: %s", Arrays.toString(tagIdsToAdd)));
        }

        FieldDefinition[] fieldDefs = new FieldDefinition[]{
                new FieldDefinition(Fields.FIELD_ACCOUNT_ID, FieldType.STRING, 0),
                new FieldDefinition(Fields.FIELD_ACTION, FieldType.STRING, 0),
                new FieldDefinition(Fields.FIELD_TERM_ID, FieldType.STRING, 0),
                new FieldDefinition(Fields.FIELD_TAG_ID, FieldType.STRING, 0),
                new FieldDefinition(Fields.FIELD_TAG_NAME, FieldType.STRING, 0),
        };

        List<DataRow> rows = new ArrayList<DataRow>();
        // Null and empty arrays add no rows. Deletions are listed before insertions, so an id in
        // both arrays is deleted and then inserted.
        if (tagIdsToRemove != null && tagIdsToRemove.length > 0) {
            for (int id : tagIdsToRemove) {
                rows.add(new DataRow(new String[]{Integer.toString(accountId), Actions.ACTION_DELETE, Integer.toString(termId), Integer
                        .toString(id), null}));
            }
        }
        if (tagIdsToAdd != null && tagIdsToAdd.length > 0) {
            for (int id : tagIdsToAdd) {
                rows.add(new DataRow(new String[]{Integer.toString(accountId), Actions.ACTION_INSERT, Integer.toString(termId), Integer
                        .toString(id), null}));
            }
        }
        // Appended in every case as the last row with a null tag id, so a call with nothing to
        // change still sends this one row.
        rows.add(new DataRow(new String[]{Integer.toString(accountId), Actions.ACTION_DONE, Integer.toString(termId), null, null}));
        DataRow[] dataRows = rows.toArray(new DataRow[rows.size()]);

        String serviceName = GlossaryDataServices.UPDATE_TAGS_FOR_TERM.getPath();
        GetArchitectServiceResponseType response = runService(user, serviceName, fieldDefs, dataRows);

        Map<String, Integer> fieldIndex = getFieldMap(response.getFieldDefinitions());
        DataRow[] resultRows = response.getDataRows();
        QueryResult queryResult = new QueryResult();
        // A reply with no rows returns the new QueryResult without reading any codes.
        if (ArrayUtil.isEmpty(resultRows)) {
            return queryResult;
        }
        // Stops at the first row with a nonzero code and returns that code and message; later rows
        // are not examined. If every code is zero, the new QueryResult is returned unchanged.
        for (DataRow dr : resultRows) {
            int resultCode = getIntegerValue(dr, fieldIndex.get(Fields.FIELD_RESULT_CODE));
            if (resultCode != 0) {
                queryResult.code = resultCode;
                queryResult.message = getStringValue(dr, fieldIndex.get(Fields.FIELD_RESULT_MESSAGE));
                if (_logger.isDebugEnabled()) {
                    int tagID = getIntegerValue(dr, fieldIndex.get(Fields.FIELD_TAG_ID));
                    _logger.debug(String.format("%s.updateTagsForTerm failed for tagID: %d with result %s(%d)", this.getClass(), tagID, queryResult.message, queryResult.code));
                }
                return queryResult;
            }
        }
        _logger.debug(String.format("%s.updateTagsForTerm complete for termID:%d", this.getClass(), termId));
        return queryResult;
    }

    /**
     * Mirrors updateTagsForTerm with the tag id fixed and the term id varying per row. For tagId
     * 4, account 9 and add {8}, the rows are 9/INSERT/8/4 and then 9/DONE with a null term id and
     * tag 4.
     */
    public QueryResult updateTermsForTag(User user, int tagId, int[] termIdsToRemove, int[] termIdsToAdd, int accountId)
            throws RemotableException {
        if (_logger.isDebugEnabled()) {
            _logger.debug(String.format("%s.updateTermsForTag started for tagID: %d%n", this.getClass(), tagId));
            _logger.debug(String.format("termIDsToRemove: %s", Arrays.toString(termIdsToRemove)));
            _logger.debug(String.format("termIDsToAdd: %s", Arrays.toString(termIdsToAdd)));
        }

        FieldDefinition[] fieldDefs = new FieldDefinition[]{
                new FieldDefinition(Fields.FIELD_ACCOUNT_ID, FieldType.STRING, 0),
                new FieldDefinition(Fields.FIELD_ACTION, FieldType.STRING, 0),
                new FieldDefinition(Fields.FIELD_TERM_ID, FieldType.STRING, 0),
                new FieldDefinition(Fields.FIELD_TAG_ID, FieldType.STRING, 0),
                new FieldDefinition(Fields.FIELD_TAG_NAME, FieldType.STRING, 0),
        };

        List<DataRow> rows = new ArrayList<DataRow>();
        if (termIdsToRemove != null && termIdsToRemove.length > 0) {
            for (int id : termIdsToRemove) {
                rows.add(new DataRow(new String[]{Integer.toString(accountId), Actions.ACTION_DELETE, Integer.toString(id), Integer
                        .toString(tagId), null}));
            }
        }
        if (termIdsToAdd != null && termIdsToAdd.length > 0) {
            for (int id : termIdsToAdd) {
                rows.add(new DataRow(new String[]{Integer.toString(accountId), Actions.ACTION_INSERT, Integer.toString(id), Integer
                        .toString(tagId), null}));
            }
        }
        rows.add(new DataRow(new String[]{Integer.toString(accountId), Actions.ACTION_DONE, null, Integer.toString(tagId), null}));
        DataRow[] dataRows = rows.toArray(new DataRow[rows.size()]);

        //use same service but just send in a TAG_ID instead of the TERM_ID in the appropriate place
        String serviceName = GlossaryDataServices.UPDATE_TAGS_FOR_TERM.getPath();
        GetArchitectServiceResponseType response = runService(user, serviceName, fieldDefs, dataRows);

        Map<String, Integer> fieldIndex = getFieldMap(response.getFieldDefinitions());
        DataRow[] resultRows = response.getDataRows();
        QueryResult queryResult = new QueryResult();
        if (ArrayUtil.isEmpty(resultRows)) {
            return queryResult;
        }
        // Uses the same first-failure rule as updateTagsForTerm, except that the debug log reports
        // the failing row's TERM_ID.
        for (DataRow dr : resultRows) {
            int resultCode = getIntegerValue(dr, fieldIndex.get(Fields.FIELD_RESULT_CODE));
            if (resultCode != 0) {
                queryResult.code = resultCode;
                queryResult.message = getStringValue(dr, fieldIndex.get(Fields.FIELD_RESULT_MESSAGE));
                if (_logger.isDebugEnabled()) {
                    int termID = getIntegerValue(dr, fieldIndex.get(Fields.FIELD_TERM_ID));
                    _logger.debug(String.format("%s.updateTagsForTerm failed for termID: %d with result %s(%d)", this.getClass(), termID, queryResult.message, queryResult.code));
                }
                return queryResult;
            }
        }
        return queryResult;
    }

    /**
     * Expects at least one row, which both callers check first. Only the first row is tested for
     * an empty TAG_ID, which is taken to mean there are no tags. Otherwise every row becomes a Tag
     * in reply order, so three rows give a three-element array.
     */
    private Tag[] populateTags(GetArchitectServiceResponseType response) {
        DataRow[] rows = response.getDataRows();
        Map<String, Integer> fieldIndex = getFieldMap(response.getFieldDefinitions());

        // set empty tag term list if data is empty
        if (rows[0].getValue(fieldIndex.get(Fields.FIELD_TAG_ID)).isEmpty()) {
            return new Tag[0];
        }

        Tag[] tags = new Tag[rows.length];
        for (int i = 0; i < tags.length; i++) {
            tags[i] = new Tag();
            tags[i].id = getIntegerValue(rows[i], fieldIndex.get(Fields.FIELD_TAG_ID));
            tags[i].name = getStringValue(rows[i], fieldIndex.get(Fields.FIELD_TAG_NAME));

        }
        return tags;
    }

}
