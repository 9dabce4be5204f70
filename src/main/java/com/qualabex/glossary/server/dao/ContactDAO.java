/*
 * Reads and writes the links between glossary terms and their contacts, where each contact pairs
 * an account with a role, by sending field definitions and data rows to named glossary services
 * through the inherited runService and reading the returned rows by column name via getFieldMap.
 * The two query overloads turn term ids into Contact objects, and getTermsForContact goes the
 * other way, from an account id to term ids. create and updateAll both post to the same update
 * service as a batch of rows with an ACTION column, closed by a DONE row. notifyTermContacts
 * instead passes named parameters to runProcessService and reads nothing back.
 */
package com.qualabex.glossary.server.dao;

import com.qualabex.common.server.dao.AbstractDAO;
import com.qualabex.common.server.util.ArrayUtil;
import com.qualabex.common.server.util.WebStudioConfig;
import com.qualabex.glossary.server.util.GlossaryDataServices;
import com.qualabex.services.businessdata.spi.model.Account;
import com.qualabex.services.businessdata.spi.model.Contact;
import com.qualabex.services.businessdata.spi.model.QueryResult;
import com.qualabex.services.businessdata.spi.model.Role;
import com.qualabex.services.common.exception.RemotableException;
import com.qualabex.services.session.spi.model.User;
import com.qualabex.xsd.archserver.DataRow;
import com.qualabex.xsd.archserver.FieldDefinition;
import com.qualabex.xsd.archserver.FieldType;
import com.qualabex.xsd.archserver.GetArchitectServiceResponseType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactDAO extends AbstractDAO {


    /*
     * Constructor
     *
     */
    private ContactDAO() {
    }


    /*
    ** This abstract method is implemented to return the correct server URL
    */
    protected String getDMSAddress() {
        // Supplies the address that AbstractDAO asks for; HistoryDAO and MiscDAO return the same
        // glossary address.
        return WebStudioConfig.getGlossaryDmsAddress();
    }


    /*
    ** This method returns the contacts (role and account) associated with
    ** the passed term id.
    *
    */
    public Contact[] query(User user, int termId)
            throws RemotableException {
        // Wraps the single id in a one-element array so both overloads share one service call and
        // one row mapping, which also means an empty result is null here too.
        int[] ids = new int[1];
        ids[0] = termId;
        return query(user, ids);
    }


    /*
    ** This method returns the contact relationships (role/account) for
    ** each of the passed term ids
    */
    public Contact[] query(User user, int[] termIds)
            throws RemotableException {

        // One input column and one row per term id; for example ids {4, 9} become two rows, "4"
        // and "9", sent in a single service call.
        FieldDefinition[] fields = new FieldDefinition[]{
                new FieldDefinition("TERM_ID_TO_GET", FieldType.STRING, 0),
        };
        DataRow[] rows = new DataRow[termIds.length];
        for (int i = 0; i < termIds.length; i++) {
            rows[i] = new DataRow(new String[]{
                    Integer.toString(termIds[i]),
            },0);
        }

        // Execute the service
        GetArchitectServiceResponseType respData = runService(user,
                GlossaryDataServices.GET_CONTACTS_FOR_TERM.getPath(), fields, rows);

        // get the list of account items
        if (ArrayUtil.isEmpty(respData.getDataRows())) {
            // No rows gives null rather than an empty array, so callers must check for null before
            // iterating.
            return null;
        }
        DataRow[] rs = respData.getDataRows();

        // loop through the result set and create the list
        Map<String, Integer> columns = getFieldMap(respData.getFieldDefinitions());

        // Each result row becomes one Contact with only role and account filled, so when several
        // term ids were sent the returned contacts do not say which term each one came from.
        Contact[] rel = new Contact[rs.length];
        for (int i = 0; i < rel.length; i++) {
            rel[i] = new Contact();
            Role role = new Role();
            Account acct = new Account();
            // Role and account values come from the same flat row; NAME is the account's name,
            // while the role's name is read from ROLE_NAME.
            role.id = getIntegerValue(rs[i], columns.get("ROLE_ID"));
            role.name = rs[i].getValue(columns.get("ROLE_NAME"));
            role.desc = rs[i].getValue(columns.get("ROLE_DESCRIPTION"));
            acct.id = getIntegerValue(rs[i], columns.get("ACCOUNT_ID"));
            acct.name = rs[i].getValue(columns.get("NAME"));
            acct.type = rs[i].getValue(columns.get("TYPE"));
            acct.authId = rs[i].getValue(columns.get("AUTHSRVR_ID"));
            acct.email = rs[i].getValue(columns.get("EMAIL"));
            acct.phone = rs[i].getValue(columns.get("PHONE"));
            acct.address = rs[i].getValue(columns.get("ADDRESS"));
            acct.notify = getBooleanValue(rs[i], columns.get("NOTIFY"));
            acct.createDate = getDateValue(rs[i], columns.get("CREATE_DATE"));
            // We ignore the default role ID for contact relationships
            rel[i].role = role;
            rel[i].account = acct;
        }
        return rel;
    }


    /* Returns the Terms for which a given contact might be a term Contact
     *
     */

    public int[] getTermsForContact(
            User user, int contactAccountId)
            throws RemotableException {

        // The account id is sent as a string, like every other numeric input in this class.
        FieldDefinition[] fields = new FieldDefinition[]{
                new FieldDefinition("ACCOUNT_ID_TO_GET", FieldType.STRING, 0)};

        DataRow[] rows = new DataRow[1];
        rows[0] = new DataRow(new String[]{Integer.toString(contactAccountId)}, 0);
        GetArchitectServiceResponseType respData = runService(user,
                GlossaryDataServices.GET_TERMS_FOR_CONTACT.getPath(), fields, rows);

        // get the list of terms
        DataRow[] rs = respData.getDataRows();
        // Unlike query, an empty result here gives a zero-length array rather than null.
        if (ArrayUtil.isEmpty(rs)) return new int[0];

        // loop through the result set and create the list
        Map<String, Integer> columns = getFieldMap(respData.getFieldDefinitions());
        int[] termIds = new int[rs.length];
        for (int i = 0; i < rs.length; i++) {
            // The ids keep the order of the service's rows, and repeated ids are kept as they
            // arrive.
            termIds[i] = getIntegerValue(rs[i], columns.get("TERM_ID"));
        }
        return termIds;
    }


    /*
    ** This method creates the term contact relationship
    */
    public QueryResult create(
            User user, int termId, Contact[] aContacts, int requestAccountId)
            throws RemotableException {

        // Column order must match the value order in every row built below: requester, action,
        // term, account, role.
        FieldDefinition[] fields = new FieldDefinition[]{
                new FieldDefinition("REQUEST_ACCOUNT_ID", FieldType.STRING, 0),
                new FieldDefinition("ACTION", FieldType.STRING, 0),
                new FieldDefinition("TERM_ID", FieldType.STRING, 0),
                new FieldDefinition("ACCOUNT_ID", FieldType.STRING, 0),
                new FieldDefinition("ROLE_ID", FieldType.STRING, 0)
        };

        // Builds one INSERT row per contact and then the closing DONE row, so two contacts give
        // three rows; each contact must have its account and role set, because their ids are read
        // here.
        List<DataRow> crList = new ArrayList<DataRow>();
        for (Contact aContact : aContacts) {
            crList.add(new DataRow(new String[]{
                    Integer.toString(requestAccountId),
                    "INSERT",
                    Integer.toString(termId),
                    Integer.toString(aContact.account.id),
                    Integer.toString(aContact.role.id)}));
        }

        // One final DONE row closes the request
        crList.add(new DataRow(new String[]{
                Integer.toString(requestAccountId),
                "DONE",
                Integer.toString(termId),
                null,
                null
        }));
        // Unlike updateAll, no DELETE row comes first, so this batch holds only INSERT rows and
        // the DONE row.
        DataRow[] rows = crList.toArray(new DataRow[crList.size()]);

        GetArchitectServiceResponseType respData = runService(user,
                GlossaryDataServices.UPDATE_TERM_CONTACT.getPath(), fields, rows);

        // Create the result columns mapping
        Map<String, Integer> columns = getFieldMap(respData.getFieldDefinitions());

        // Create a query result and populate it
        DataRow[] rs = respData.getDataRows();
        QueryResult qr = new QueryResult();
        // With no result rows, the newly constructed QueryResult is returned without code, message
        // or data being set.
        if (ArrayUtil.isEmpty(rs)) return qr;

        // Scans for the first row whose RESULT_CODE is nonzero; rows reporting zero are passed
        // over, and if every row does, the QueryResult is returned with nothing set.
        for (DataRow r : rs) {
            int rc = getIntegerValue(r, columns.get("RESULT_CODE"));
            if (rc != 0) {
                qr.code = rc;
                qr.message = getStringValue(r, columns.get("RESULT_MESSAGE"));
                // The failing row's account and role ids are read back so the matching contact
                // from the request can be found.
                int aId = getIntegerValue(r, columns.get("ACCOUNT_ID"));
                int rId = getIntegerValue(r, columns.get("ROLE_ID"));
                if (_logger.isDebugEnabled()) {
                    _logger.debug(String.format(
                            "%s.create failed for  acctID:%d on termID:%d with result: %s(%d)",
                            getClass(), aId, termId, qr.message, qr.code));
                }
                // Matches on both ids; a failure row for account 12 and role 3 selects the contact
                // with exactly that pair. If no contact matches, data stays unset, and if several
                // match, the last one wins.
                for (int j = 0; j < aContacts.length; j++) {
                    if ((aContacts[j].account.id == aId) && (aContacts[j].role.id == rId))
                        qr.data = aContacts[j];
                }
                // Returns at the first failure, so later failing rows are not reported.
                return qr;
            }
        }

        return qr;
    }

    /*
  ** This method saves all the contact relations for a given term.  It first deletes all
  ** relations for the passed term then inserts each of the relation objects
  */
    public QueryResult updateAll(
            User user, int termId, Contact[] aContacts, int requestAccountId)
            throws RemotableException {

        // Same columns and same update service as create; the batch differs only by its leading
        // DELETE row.
        FieldDefinition[] fields = new FieldDefinition[]{
                new FieldDefinition("REQUEST_ACCOUNT_ID", FieldType.STRING, 0),
                new FieldDefinition("ACTION", FieldType.STRING, 0),
                new FieldDefinition("TERM_ID", FieldType.STRING, 0),
                new FieldDefinition("ACCOUNT_ID", FieldType.STRING, 0),
                new FieldDefinition("ROLE_ID", FieldType.STRING, 0)
        };

        // Rows go out in the order DELETE, one INSERT per contact, then DONE; an empty aContacts
        // gives just the DELETE and DONE rows.
        List<DataRow> crList = new ArrayList<DataRow>();

        // First delete the old contact list
        crList.add(new DataRow(new String[]{
                Integer.toString(requestAccountId),
                "DELETE",
                Integer.toString(termId),
                null,
                null}));

        // Now add all the Contacts
        for (Contact aContact : aContacts) {
            // As in create, each contact needs its account and role set, because their ids are
            // read here.
            crList.add(new DataRow(new String[]{
            		 Integer.toString(requestAccountId),
            		"INSERT",
                    Integer.toString(termId),
                    Integer.toString(aContact.account.id),
                    Integer.toString(aContact.role.id)}));
        }
        // One final DONE row closes the request
        crList.add(new DataRow(new String[]{
        		 Integer.toString(requestAccountId),
        		"DONE",
                Integer.toString(termId),
                null,
                null}));
        DataRow[] rows = crList.toArray(new DataRow[crList.size()]);

        // Execute the service
        GetArchitectServiceResponseType respData = runService(user,
                GlossaryDataServices.UPDATE_TERM_CONTACT.getPath(), fields, rows);

        // Create the result columns mapping
        Map<String, Integer> columns = getFieldMap(respData.getFieldDefinitions());

        // Create a query result and populate it
        DataRow[] rs = respData.getDataRows();
        QueryResult qr = new QueryResult();
        if (ArrayUtil.isEmpty(rs)) return qr;
        // Same scan as in create: the first nonzero RESULT_CODE sets code and message, and its
        // account and role pair selects the matching contact for data.
        for (DataRow r : rs) {
            int rc = getIntegerValue(r, columns.get("RESULT_CODE"));
            if (rc != 0) {
                qr.code = rc;
                qr.message = getStringValue(r, columns.get("RESULT_MESSAGE"));
                int aId = getIntegerValue(r, columns.get("ACCOUNT_ID"));
                int rId = getIntegerValue(r, columns.get("ROLE_ID"));
                if (_logger.isDebugEnabled()) {
                    _logger.debug(String.format("%s.updateAll failed for acctID:%d on termID:%d,  with result: %s(%d)",
                            getClass(), aId, termId, qr.message, qr.code));
                }
                for (int j = 0; j < aContacts.length; j++) {
                    if ((aContacts[j].account.id == aId) && (aContacts[j].role.id == rId))
                        qr.data = aContacts[j];
                }
                return qr;

            }
        }
        return qr;
    }


    /*
    ** This method notifies a term's contacts, if they have the correct
    ** notify flags set, that the term has changed.
    */
    public void notifyTermContacts(User user, int termId, String subject,
                                   String msg, int changedBy, boolean useBcc) {

        // Values go out as named parameters, not rows; useBcc is sent as NOTIFY_ALL_VAR "Y" or
        // "N", and changedBy is sent as ACCOUNT_ID_VAR.
        Map<String, String> params = new HashMap<String, String>();
        params.put("SUBJECT_VAR", subject);
        params.put("MESSAGE_VAR", msg);
        params.put("TERM_ID_VAR", Integer.toString(termId));
        params.put("ACCOUNT_ID_VAR", Integer.toString(changedBy));
        params.put("NOTIFY_ALL_VAR", useBcc ? "Y" : "N");

        // No result is read back and the method returns nothing to its caller.
        runProcessService(user, GlossaryDataServices.NOTIFY_CONTACTS.getPath(), params);

    }


}
