/*
 * Part of the DMS stand-in (see DmsServer): the process services, which take and give named
 * variables: notifying contacts, exporting and importing terms.
 */
package com.qualabex.stubs.dms;

import com.qualabex.services.common.exception.RemotableException;
import com.qualabex.xsd.archserver.ArchitectVarValueType;
import com.qualabex.xsd.archserver.DataRow;
import com.qualabex.xsd.archserver.GetArchitectServiceResponseType;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class ProcessServices extends GlossaryServices {
    static final String CSV_HEADER = "TERM_NAME,TERM_DESC,PARENT_TERM_NAME";

    ProcessServices(Connection db) {
        super(db);
    }

    void register(Map<String, DmsServer.Service> services) {
        services.put("BDG_NotifyContacts.djf", this::notifyContacts);
        services.put("BDG_ExportTermsWrapper.djf", this::exportTerms);
        services.put("BDG_ImportTermsWrapper.djf", this::importTerms);
    }

    /**
     * Mails the term's contacts whose notify flag is set, or all of them. There is no mail server:
     * each message goes to the outbox table and to standard output.
     */
    private Object notifyContacts(Request r) throws SQLException {
        int termId = Integer.parseInt(r.values.get("TERM_ID_VAR"));
        if (!termExists(termId)) {
            throw new RemotableException("No term " + termId, "DMS.NotFound");
        }
        boolean all = "Y".equals(r.values.get("NOTIFY_ALL_VAR"));
        Answer recipients = select("SELECT DISTINCT a.email FROM contacts c JOIN accounts a ON a.account_id = c.account_id"
                + " WHERE c.term_id = ? AND (? OR a.notify = 'Y') ORDER BY a.email", termId, all);
        for (DataRow row : recipients.response().getDataRows()) {
            update("INSERT INTO outbox (recipient, subject, message) VALUES (?, ?, ?)",
                    row.getValue(0), r.values.get("SUBJECT_VAR"), r.values.get("MESSAGE_VAR"));
            System.out.printf("Mail to %s%nSubject: %s%n%s%n%n", row.getValue(0), r.values.get("SUBJECT_VAR"),
                    r.values.get("MESSAGE_VAR"));
        }
        return new GetArchitectServiceResponseType(new ArrayList<ArchitectVarValueType>());
    }

    /**
     * Writes the listed terms, or every enabled term when TERM_ID_VAR lists no id, as CSV: one line
     * a term, parents before their children.
     */
    private Object exportTerms(Request r) throws SQLException {
        List<Integer> ids = new ArrayList<Integer>();
        for (String id : String.valueOf(r.values.get("TERM_ID_VAR")).split(",")) {
            if (id.trim().matches("\\d+")) {
                ids.add(Integer.valueOf(id.trim()));
            }
        }
        if (ids.isEmpty()) {
            ids = numbers("SELECT term_id FROM terms WHERE enabled = 'Y'");
        }
        List<String[]> lines = new ArrayList<String[]>();
        for (int id : ids) {
            Answer term = select("SELECT t.term_name, t.term_desc, p.term_name FROM terms t"
                    + " LEFT JOIN terms p ON p.term_id = t.parent_id AND p.enabled = 'Y'"
                    + " WHERE t.term_id = ? AND t.enabled = 'Y'", id);
            for (DataRow row : term.response().getDataRows()) {
                lines.add(new String[] {String.valueOf(ancestors(id).size()), row.getValue(0), row.getValue(1), row.getValue(2)});
            }
        }
        // Shallower terms first, by depth as a number, so that a parent always precedes its children.
        lines.sort(Comparator.comparingInt((String[] line) -> Integer.parseInt(line[0])).thenComparing(line -> line[1]));
        StringBuilder csv = new StringBuilder(CSV_HEADER).append("\r\n");
        for (String[] line : lines) {
            csv.append(Csv.line(line[1], line[2], line[3])).append("\r\n");
        }
        return new GetArchitectServiceResponseType(Collections.singletonList(
                new ArchitectVarValueType("FILE_CONTENTS_VAR", csv.toString())));
    }

    /**
     * Creates one term a line of an exported file, its parent found by name. A line without a
     * name, or one the DMS refuses, fails the whole import.
     */
    private Object importTerms(Request r) throws SQLException {
        List<List<String>> records = Csv.parse(String.valueOf(r.values.get("FILE_CONTENTS_VAR")));
        if (!records.isEmpty() && CSV_HEADER.equals(String.join(",", records.get(0)))) {
            records.remove(0);
        }
        int accountId = Integer.parseInt(r.values.get("ACCOUNT_ID_VAR"));
        _db.setAutoCommit(false);
        try {
            for (int i = 0; i < records.size(); i++) {
                List<String> record = records.get(i);
                String parentName = record.size() > 2 ? record.get(2) : "";
                Object parentId = parentName.isEmpty() ? Integer.valueOf(0)
                        : value("SELECT term_id FROM terms WHERE term_name = ? AND enabled = 'Y'", parentName);
                Object[] result = parentId == null ? new Object[] {NOT_FOUND, "No parent term " + parentName}
                        : createTerm(accountId, record.get(0), record.size() > 1 ? record.get(1) : "",
                                (Integer) parentId, r.values.get("VERSION_LABEL_VAR"), 0);
                if ((Integer) result[0] != DONE) {
                    throw new RemotableException("Import failed at term " + (i + 1) + ": " + result[1], "DMS.ImportFailed");
                }
            }
            _db.commit();
        } catch (SQLException | RuntimeException e) {
            _db.rollback();
            throw e;
        } finally {
            _db.setAutoCommit(true);
        }
        return new GetArchitectServiceResponseType(new ArrayList<ArchitectVarValueType>());
    }
}
