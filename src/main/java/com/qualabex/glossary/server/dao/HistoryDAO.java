/*
 * Reads a term's version history and restores an earlier version through two glossary services,
 * each called once with a single input row. query maps every returned row to a HistoryItem.
 * restore sends the chosen item's versionId as the source version, together with the requesting
 * account and a label, and builds its QueryResult from the first result row.
 */
package com.qualabex.glossary.server.dao;

import com.qualabex.common.server.dao.AbstractDAO;
import com.qualabex.common.server.util.ArrayUtil;
import com.qualabex.common.server.util.WebStudioConfig;
import com.qualabex.glossary.server.util.GlossaryDataServices;
import com.qualabex.services.businessdata.spi.model.HistoryItem;
import com.qualabex.services.businessdata.spi.model.QueryResult;
import com.qualabex.services.common.exception.RemotableException;
import com.qualabex.services.session.spi.model.User;
import com.qualabex.xsd.archserver.DataRow;
import com.qualabex.xsd.archserver.FieldDefinition;
import com.qualabex.xsd.archserver.FieldType;
import com.qualabex.xsd.archserver.GetArchitectServiceResponseType;

import java.util.Map;

public class HistoryDAO extends AbstractDAO {

    /*
    * Constructor
    *
    */
    private HistoryDAO() {
    }


    /*
    * This abstract method is implemented to return the correct server URL
    *
    */
    protected String getDMSAddress() {
        return WebStudioConfig.getGlossaryDmsAddress();
    }

    /*
    ** This method returns the version history of a term
    **
    */
    public HistoryItem[] query(User user, int termId)
            throws RemotableException {

        // The term id is the only input, sent as a string in a single row.
        FieldDefinition[] fields = new FieldDefinition[]{
                new FieldDefinition("TERM_ID", FieldType.STRING, 0)
        };

        DataRow[] rows = new DataRow[1];
        rows[0] = new DataRow(new String[]{Integer.toString(termId)},0);

        // Execute the service
        GetArchitectServiceResponseType respData = runService(user,
                GlossaryDataServices.GET_TERM_HISTORY.getPath(), fields, rows);

        // get the list of term versions
        DataRow[] rs = respData.getDataRows();
        // No history rows gives null, so callers must handle null rather than an empty array.
        if (ArrayUtil.isEmpty(rs)) {
            return null;
        }
        // loop through the result set and create the list
        Map<String, Integer> columns = getFieldMap(respData.getFieldDefinitions());

        // Create the result items and return it
        HistoryItem[] items = new HistoryItem[rs.length];
        // One HistoryItem per row, in the order the service returns them.
        for (int i = 0; i < items.length; i++) {
            items[i] = new HistoryItem();
            // VERSION_ID is what restore later sends as SRC_TERM_VERSION_ID; VERSION is stored
            // beside it as a separate value.
            items[i].versionId = getIntegerValue(rs[i], columns.get("VERSION_ID"));
            items[i].version = getIntegerValue(rs[i], columns.get("VERSION"));
            items[i].label = rs[i].getValue(columns.get("LABEL"));
            // ENABLED is kept as the raw column string, not converted with getBooleanValue as
            // AccountDAO does.
            items[i].enabled = rs[i].getValue(columns.get("ENABLED"));
            items[i].termVersionCreateDate = getDateValue(rs[i], columns.get("CREATE_DATE"));
            items[i].acctId = getIntegerValue(rs[i], columns.get("ACCOUNT_ID"));
            items[i].acctName = rs[i].getValue(columns.get("ACCOUNT_NAME"));
        }
        return items;
    }


    /*
    ** This method restores a given Term version
    **
    */
    public QueryResult restore(
            User user, int termId, HistoryItem item, int requestAccountId,
            String historicVersionLabel)
            throws RemotableException {

        // Four inputs in this order: requester, term, source version id, label; the row values
        // below must follow the same order.
        FieldDefinition[] fields = new FieldDefinition[]{
                new FieldDefinition("ACCOUNT_ID", FieldType.STRING, 0),
                new FieldDefinition("TERM_ID", FieldType.STRING, 0),
                new FieldDefinition("SRC_TERM_VERSION_ID", FieldType.STRING, 0),
                 new FieldDefinition("VERSION_LABEL", FieldType.STRING, 0),
        };

        DataRow[] rows = new DataRow[1];
        // Only versionId is read from the passed item, and none of its other fields are sent.
        rows[0] = new DataRow(new String[]{
                Integer.toString(requestAccountId),
                Integer.toString(termId),
                Integer.toString(item.versionId),
                historicVersionLabel,
        });

        // Execute the service
        GetArchitectServiceResponseType respData = runService(user,
                GlossaryDataServices.RESTORE_TERM_VERSION.getPath(), fields, rows);


        // Create a query result from the first row
        Map<String, Integer> columns = getFieldMap(respData.getFieldDefinitions());
        DataRow[] rs = respData.getDataRows();
        QueryResult qr = new QueryResult();
        // Only the first result row is read; code and message come from it, and data is left
        // unset.
        qr.code = getIntegerValue(rs[0], columns.get("RESULT_CODE"));
        qr.message = rs[0].getValue(columns.get("RESULT_MESSAGE"));
        return qr;
    }


}
