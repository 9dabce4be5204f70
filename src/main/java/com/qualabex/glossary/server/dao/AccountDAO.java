package com.qualabex.glossary.server.dao;

import com.qualabex.common.server.dao.AbstractDAO;
import com.qualabex.common.server.util.ArrayUtil;
import com.qualabex.common.server.util.WebStudioConfig;
import com.qualabex.glossary.server.util.GlossaryDataServices;
import com.qualabex.services.businessdata.spi.model.Account;
import com.qualabex.services.businessdata.spi.model.QueryResult;
import com.qualabex.services.common.exception.RemotableException;
import com.qualabex.services.session.spi.model.IsAliveResult;
import com.qualabex.services.session.spi.model.User;
import com.qualabex.xsd.archserver.DataRow;
import com.qualabex.xsd.archserver.FieldDefinition;
import com.qualabex.xsd.archserver.FieldType;
import com.qualabex.xsd.archserver.GetArchitectServiceResponseType;

import java.util.Map;

/**
 * DAO for accounts on the glossary data services. Each call sends string rows to a named service
 * and reads the returned rows by column name.
 */
public class AccountDAO extends AbstractDAO {


    /*
 * Constructor
 *
 */
    private AccountDAO() {
    }


    /*
     * This abstract method is implemented to return the correct server URL
     */
    protected String getDMSAddress() {
        return WebStudioConfig.getGlossaryDmsAddress();
    }


    /*
    ** This method runs a query and returns a list of account objects
    *
    */
    public Account[] query(User user)
            throws RemotableException {

        // The account list service takes no input, so the field and row arrays are empty rather
        // than null.
        FieldDefinition[] fields = new FieldDefinition[0];
        DataRow[] rows = new DataRow[0];

        // Execute the service
        GetArchitectServiceResponseType respData = runService(user,
                GlossaryDataServices.GET_ALL_ACCOUNTS_LIST.getPath(), fields, rows);

        // get the list of account items
        if (ArrayUtil.isEmpty(respData.getDataRows())) {
            // When no rows come back the result is null, not an empty array, so callers must check
            // for null.
            return null;
        }
        DataRow[] rs = respData.getDataRows();

        // loop through the result set and create the list
        Map<String, Integer> columns = getFieldMap(respData.getFieldDefinitions());

        // One Account is built per returned row, in the order the service sends them.
        Account[] acct = new Account[rs.length];
        for (int i = 0; i < acct.length; i++) {
            acct[i] = new Account();
            // Values are found by column name through the field map, so the service's column order
            // does not matter.
            acct[i].id = getIntegerValue(rs[i], columns.get("ACCOUNT_ID"));
            acct[i].name = rs[i].getValue(columns.get("NAME"));
            acct[i].type = rs[i].getValue(columns.get("TYPE"));
            acct[i].authId = rs[i].getValue(columns.get("AUTHSRVR_ID"));
            acct[i].email = rs[i].getValue(columns.get("EMAIL"));
            acct[i].phone = rs[i].getValue(columns.get("PHONE"));
            acct[i].address = rs[i].getValue(columns.get("ADDRESS"));
            acct[i].defaultRoleId = getIntegerValue(rs[i], columns.get("DEFAULT_ROLE_ID"));
            acct[i].notify = getBooleanValue(rs[i], columns.get("NOTIFY"));
            acct[i].createDate = getDateValue(rs[i], columns.get("CREATE_DATE"));
            acct[i].enabled = getBooleanValue(rs[i], columns.get("ENABLED"));
        }
        return acct;
    }


    /*
    ** This method updates the global account notification setting.
    *
    */
    public QueryResult updateNotifyFlag(User user, Account acct)
            throws RemotableException {

        // Both inputs are declared as STRING. The row values below must follow this field order.
        FieldDefinition[] fields = {
                new FieldDefinition("ACCOUNT_ID", FieldType.STRING, 0),
                new FieldDefinition("NOTIFY", FieldType.STRING, 0)};

        // The notify flag is sent as "Y" or "N".
        DataRow[] rows = {new DataRow(new String[]{
                Integer.toString(acct.id),
                acct.notify ? "Y" : "N"
        })};

        // Execute the service
        GetArchitectServiceResponseType respData = runService(user,
                GlossaryDataServices.UPDATE_NOTIFY_FLAG.getPath(), fields, rows);

        // Create the result columns mapping
        Map<String, Integer> columns = getFieldMap(respData.getFieldDefinitions());

        // Create a query result and populate it
        DataRow[] rs = respData.getDataRows();
        QueryResult qr = new QueryResult();
        // Only the first result row is read. Its RESULT_CODE and RESULT_MESSAGE describe the whole
        // update.
        qr.code = getIntegerValue(rs[0], columns.get("RESULT_CODE"));
        qr.message = rs[0].getValue(columns.get("RESULT_MESSAGE"));
        // The passed account is returned as the result data.
        qr.data = acct;
        return qr;
    }


    /*
    ** This method tells whether the DMS answers for the given credentials, by running the
    ** account list service as that user.
    */
    public IsAliveResult isAlive(String userName, String password) {
        User user = new User();
        user.name = userName;
        user.password = password;

        IsAliveResult result = new IsAliveResult();
        try {
            query(user);
            result.alive = true;
        } catch (RemotableException e) {
            // A refusal of the credentials and an unreachable DMS both mean not alive.
            result.message = e.getMessage();
        }
        return result;
    }


}
