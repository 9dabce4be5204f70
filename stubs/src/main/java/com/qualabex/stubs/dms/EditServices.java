/*
 * Part of the DMS stand-in (see DmsServer): editing terms, their versions, locks, history,
 * hierarchy and related terms.
 */
package com.qualabex.stubs.dms;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class EditServices extends GlossaryServices {
    EditServices(Connection db) {
        super(db);
    }

    void register(Map<String, DmsServer.Service> services) {
        services.put("BDG_RenameTerm.ddf", r -> {
            int termId = r.row().number("TERM_ID");
            int accountId = r.row().number("ACCOUNT_ID");
            String name = r.row().text("NEW_TERM_NAME");
            Object[] refusal = refusal(termId, accountId);
            String badName = refusal == null ? badTermName(name, termId) : null;
            if (refusal != null || badName != null) {
                return Answer.result().row(refusal != null ? refusal : new Object[] {REFUSED, badName}).response();
            }
            update("UPDATE terms SET term_name = ?, modified_by = ?, modified_date = ? WHERE term_id = ?",
                    name, accountId, now(), termId);
            return Answer.result().row(DONE, "Done").response();
        });
        services.put("BDG_CascadeDisableTerm.ddf", this::cascadeDisable);

        services.put("BDG_LockTerm.ddf", r -> lock(r, r.row().number("ACCOUNT_ID")));
        services.put("BDG_UnlockTerm.ddf", r -> lock(r, 0));
        services.put("BDG_GetTermLockStatus.ddf", r -> {
            int termId = r.row().number("TERM_ID");
            if (!termExists(termId)) {
                return Answer.result("IS_LOCKED", "TERM_ID").row(NOT_FOUND, "No term " + termId, "N", termId).response();
            }
            return respond("SELECT 0 AS result_code, 'Done' AS result_message,"
                    + " CASE WHEN t.locked_by <> 0 THEN 'Y' ELSE 'N' END AS is_locked,"
                    + " a.authsrvr_id AS locked_by_auth_srv_id, t.locked_by AS locked_by_id, a.name AS locked_by_name,"
                    + " t.locked_date, t.term_id, t.current_version_id AS term_version_id"
                    + " FROM terms t LEFT JOIN accounts a ON a.account_id = t.locked_by WHERE t.term_id = ?", termId);
        });

        services.put("BDG_CreateTermVersion.ddf", r -> {
            Request.Row row = r.row();
            int termId = row.number("TERM_ID");
            int accountId = row.number("ACCOUNT_ID");
            Object[] refusal = refusal(termId, accountId);
            Answer answer = Answer.result("NEW_VERSION", "NEW_TERM_VERSION_ID");
            if (refusal != null) {
                return answer.row(refusal[0], refusal[1], null, null).response();
            }
            int currentId = currentVersion(termId);
            if (row.number("CURRENT_TERM_VERSION_ID") != currentId) {
                return answer.row(REFUSED, "Version " + row.text("CURRENT_TERM_VERSION_ID")
                        + " is no longer the current version of term " + termId, null, null).response();
            }
            int versionId = newVersion(termId, accountId, row.text("VERSION_LABEL"), currentId);
            return answer.row(DONE, "Done", value("SELECT version FROM term_versions WHERE version_id = ?", versionId),
                    versionId).response();
        });
        services.put("BDG_UpdateTermAttribute.ddf", this::updateAttributes);
        services.put("BDG_EnableTermVersion.ddf", r -> {
            int termId = r.row().number("TERM_ID");
            int accountId = r.row().number("ACCOUNT_ID");
            int versionId = r.row().number("TERM_VERSION_ID");
            if (!exists("SELECT 1 FROM term_versions WHERE version_id = ? AND term_id = ?", versionId, termId)) {
                return Answer.result().row(NOT_FOUND, "No version " + versionId + " of term " + termId).response();
            }
            makeCurrent(termId, versionId, accountId);
            return Answer.result().row(DONE, "Done").response();
        });
        services.put("BDG_DeleteTermVersion.ddf", r -> {
            int versionId = r.row().number("TERM_VERSION_ID");
            Object termId = value("SELECT term_id FROM term_versions WHERE version_id = ?", versionId);
            Answer answer = Answer.result("CURRENT_TERM_VERSION", "CURRENT_TERM_VERSION_ID");
            if (termId == null) {
                return answer.row(NOT_FOUND, "No version " + versionId, null, null).response();
            }
            int currentId = currentVersion((Integer) termId);
            boolean current = currentId == versionId;
            if (!current) {
                update("DELETE FROM term_attributes WHERE version_id = ?", versionId);
                update("DELETE FROM term_versions WHERE version_id = ?", versionId);
            }
            return answer.row(current ? REFUSED : DONE, current ? "The current version stays" : "Done",
                    value("SELECT version FROM term_versions WHERE version_id = ?", currentId), currentId).response();
        });

        services.put("BDG_GetTermHistory.ddf", r -> respond("SELECT v.version_id, v.version, v.label,"
                + " CASE WHEN v.version_id = t.current_version_id THEN 'Y' ELSE 'N' END AS enabled, v.create_date,"
                + " v.created_by AS account_id, a.name AS account_name FROM term_versions v"
                + " JOIN terms t ON t.term_id = v.term_id LEFT JOIN accounts a ON a.account_id = v.created_by"
                + " WHERE v.term_id = ? ORDER BY v.version DESC", r.row().number("TERM_ID")));
        services.put("BDG_RestoreTermVersion.ddf", r -> {
            Request.Row row = r.row();
            int termId = row.number("TERM_ID");
            int accountId = row.number("ACCOUNT_ID");
            int sourceId = row.number("SRC_TERM_VERSION_ID");
            Object[] refusal = refusal(termId, accountId);
            if (refusal == null && !exists("SELECT 1 FROM term_versions WHERE version_id = ? AND term_id = ?",
                    sourceId, termId)) {
                refusal = new Object[] {NOT_FOUND, "No version " + sourceId + " of term " + termId};
            }
            if (refusal != null) {
                return Answer.result().row(refusal).response();
            }
            int versionId = newVersion(termId, accountId, row.text("VERSION_LABEL"), sourceId);
            makeCurrent(termId, versionId, accountId);
            return Answer.result().row(DONE, "Done").response();
        });

        services.put("BDG_UpdateTermParent.ddf", r -> {
            Answer answer = Answer.result("TERM_ID");
            for (Request.Row row : r.rows) {
                int termId = row.number("TERM_ID");
                int parentId = row.number("TERM_PARENT_ID");
                int accountId = row.number("ACCOUNT_ID");
                Object[] result = refusal(termId, accountId);
                if (result == null && parentId != 0 && !termExists(parentId)) {
                    result = new Object[] {NOT_FOUND, "No parent term " + parentId};
                }
                if (result == null && isUnder(parentId, termId)) {
                    result = new Object[] {CIRCULAR_PARENT, "Term " + parentId + " is term " + termId + " or under it"};
                }
                if (result == null) {
                    update("UPDATE terms SET parent_id = ?, modified_by = ?, modified_date = ? WHERE term_id = ?",
                            parentId, accountId, now(), termId);
                    result = new Object[] {DONE, "Done"};
                }
                answer.row(result[0], result[1], termId);
            }
            return answer.response();
        });
        services.put("BDG_GetRelatedTermsForTerm.ddf", r -> respond("SELECT t.term_id AS related_term_id,"
                + " t.term_name AS related_term_name FROM related_terms x JOIN terms t ON t.term_id = x.related_term_id"
                + " WHERE x.term_id = ? AND t.enabled = 'Y' ORDER BY t.term_name", r.row().number("TERM_ID")));
        services.put("BDG_UpdateRelatedTermsForTerm.ddf", r -> {
            Answer answer = Answer.result("RELATED_TERM_ID");
            for (Request.Row row : r.rows) {
                int termId = row.number("TERM_ID");
                int relatedId = row.number("RELATED_TERM_ID");
                String action = row.text("ACTION");
                if ("DONE".equals(action)) {
                    answer.row(DONE, "Done", null);
                } else if (!termExists(termId) || !termExists(relatedId)) {
                    answer.row(NOT_FOUND, "No term " + termId + " or no term " + relatedId, relatedId);
                } else {
                    update("DELETE".equals(action) ? "DELETE FROM related_terms WHERE term_id = ? AND related_term_id = ?"
                            : "MERGE INTO related_terms KEY (term_id, related_term_id) VALUES (?, ?)", termId, relatedId);
                    answer.row(DONE, "Done", relatedId);
                }
            }
            return answer.response();
        });
    }

    /** Makes a version the term's current one, recording the account that modified the term. */
    private void makeCurrent(int termId, int versionId, int accountId) throws SQLException {
        update("UPDATE terms SET current_version_id = ?, modified_by = ?, modified_date = ? WHERE term_id = ?",
                versionId, accountId, now(), termId);
    }

    /** Locks a term for an account, or unlocks it when the account is 0. */
    private Object lock(Request r, int lockHolder) throws SQLException {
        int termId = r.row().number("TERM_ID");
        Object[] refusal = refusal(termId, r.row().number("ACCOUNT_ID"));
        if (refusal != null) {
            return Answer.result().row(refusal).response();
        }
        update("UPDATE terms SET locked_by = ?, locked_date = ? WHERE term_id = ?",
                lockHolder, lockHolder == 0 ? null : now(), termId);
        return Answer.result().row(DONE, "Done").response();
    }

    /** Whether a term is the given one or lies under it. */
    private boolean isUnder(int termId, int ancestorId) throws SQLException {
        return termId == ancestorId || ancestors(termId).contains(ancestorId);
    }

    /**
     * Disables each term and its descendants, one row per term. A subtree in which a term is locked
     * by another stays as it is, and answers 10 for each such term.
     */
    private Object cascadeDisable(Request r) throws SQLException {
        Answer answer = Answer.result("TERM_ID", "TERM_NAME");
        for (Request.Row row : r.rows) {
            int termId = row.number("TERM_ID");
            int accountId = row.number("ACCOUNT_ID");
            if (!termExists(termId)) {
                answer.row(NOT_FOUND, "No term " + termId, termId, null);
                continue;
            }
            List<Integer> subtree = new ArrayList<Integer>();
            subtree.add(termId);
            for (int i = 0; i < subtree.size(); i++) {
                subtree.addAll(numbers("SELECT term_id FROM terms WHERE parent_id = ? AND enabled = 'Y'", subtree.get(i)));
            }
            List<Integer> locked = new ArrayList<Integer>();
            for (int id : subtree) {
                if (lockedByAnother(id, accountId)) {
                    locked.add(id);
                }
            }
            for (int id : locked.isEmpty() ? subtree : locked) {
                Object name = value("SELECT term_name FROM terms WHERE term_id = ?", id);
                if (locked.isEmpty()) {
                    update("UPDATE terms SET enabled = 'N', modified_by = ?, modified_date = ? WHERE term_id = ?",
                            accountId, now(), id);
                    answer.row(DONE, "Done", id, name);
                } else {
                    answer.row(LOCKED, "Term " + id + " is locked by another account", id, name);
                }
            }
        }
        return answer.response();
    }

    /**
     * Per context type: DELETE drops the version's attributes of that type, INSERT adds one; DONE
     * closes the batch.
     */
    private Object updateAttributes(Request r) throws SQLException {
        Answer answer = Answer.result("REQUEST_ROW_ID");
        for (Request.Row row : r.rows) {
            int versionId = row.number("TERM_VERSION_ID");
            String action = row.text("ACTION");
            String name = row.text("ATTRIBUTE_NAME");
            if (!exists("SELECT 1 FROM term_versions WHERE version_id = ?", versionId)) {
                answer.row(NOT_FOUND, "No version " + versionId, row.text("REQUEST_ROW_ID"));
            } else if ("DELETE".equals(action)) {
                update("DELETE FROM term_attributes WHERE version_id = ? AND context_type = ?", versionId,
                        row.text("CONTEXT_TYPE"));
                answer.row(DONE, "Done", row.text("REQUEST_ROW_ID"));
            } else if ("INSERT".equals(action) && (name == null || name.trim().isEmpty())) {
                answer.row(REFUSED, "An attribute needs a name", row.text("REQUEST_ROW_ID"));
            } else if ("INSERT".equals(action)) {
                update("INSERT INTO term_attributes (version_id, context_type, item_id, attribute_name, attr_value,"
                        + " value_id) VALUES (?, ?, ?, ?, ?, ?)", versionId, row.text("CONTEXT_TYPE"),
                        row.number("ITEM_ID"), name, row.text("ITEM_ATTRIBUTE_VALUE"), row.number("ITEM_ATTRIBUTE_VALUE_ID"));
                answer.row(DONE, "Done", row.text("REQUEST_ROW_ID"));
            } else {
                answer.row(DONE, "Done", row.text("REQUEST_ROW_ID"));
            }
        }
        return answer.response();
    }
}
