/*
 * Part of the DMS stand-in (see DmsServer): what the glossary's service groups share about terms.
 * A disabled term counts as deleted: no service finds it.
 */
package com.qualabex.stubs.dms;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

abstract class GlossaryServices extends Services {
    static final int DONE = 0;
    static final int REFUSED = 1;
    static final int NOT_FOUND = 5;
    static final int LOCKED = 10;
    static final int CIRCULAR_PARENT = 23;

    /**
     * The full rows of terms: one per attribute of a version, or one for a version with none. The
     * first two parameters pick the version: 0 for the term's current one, else its id.
     */
    static final String FULL_ROWS = "SELECT t.term_id, t.term_name, t.parent_id AS term_parent_id,"
            + " t.created_by AS created_by_account_id, c.name AS created_by_name, t.create_date,"
            + " CASE WHEN t.locked_by <> 0 THEN 'Y' ELSE 'N' END AS islocked, t.locked_by AS locked_by_id,"
            + " l.name AS locked_by_name, t.locked_date, t.modified_by AS last_modified_account_id,"
            + " m.name AS last_modified_name, t.modified_date AS last_modified_date, v.version,"
            + " v.version_id AS term_version_id, a.item_id, ci.item_id AS item_context_id, a.context_type,"
            + " a.attribute_id, 'N' AS isrequired, a.attribute_name, a.attr_value AS item_attribute_value,"
            + " a.value_id AS item_attribute_values_id"
            + " FROM terms t JOIN term_versions v ON v.term_id = t.term_id"
            + " AND v.version_id = CASE WHEN ? = 0 THEN t.current_version_id ELSE ? END"
            + " LEFT JOIN term_attributes a ON a.version_id = v.version_id"
            + " LEFT JOIN catalog_items ci ON ci.parent_id = 0 AND ci.item_key = a.context_type"
            + " LEFT JOIN accounts c ON c.account_id = t.created_by"
            + " LEFT JOIN accounts m ON m.account_id = t.modified_by"
            + " LEFT JOIN accounts l ON l.account_id = t.locked_by"
            + " WHERE t.enabled = 'Y'";

    /** One summary row a term, with the item ids of its current IMPORTANCE and STATUS. */
    static final String SUMMARY_ROWS = "SELECT t.term_id, t.term_name, t.term_desc,"
            + " t.parent_id AS term_parent_id, t.locked_by AS locked_by_id, t.modified_date AS last_modified_date,"
            + " COALESCE((SELECT MIN(a.item_id) FROM term_attributes a WHERE a.version_id = t.current_version_id"
            + " AND a.context_type = 'IMPORTANCE'), 0) AS importance_item_id,"
            + " COALESCE((SELECT MIN(a.item_id) FROM term_attributes a WHERE a.version_id = t.current_version_id"
            + " AND a.context_type = 'STATUS'), 0) AS status_item_id"
            + " FROM terms t WHERE t.enabled = 'Y'";

    GlossaryServices(Connection db) {
        super(db);
    }

    static Timestamp now() {
        return new Timestamp(System.currentTimeMillis());
    }

    protected boolean termExists(int termId) throws SQLException {
        return exists("SELECT 1 FROM terms WHERE term_id = ? AND enabled = 'Y'", termId);
    }

    /** A term is locked by another when its lock holder is neither 0 nor the requesting account. */
    protected boolean lockedByAnother(int termId, int accountId) throws SQLException {
        return exists("SELECT 1 FROM terms WHERE term_id = ? AND locked_by NOT IN (0, ?)", termId, accountId);
    }

    /**
     * Why a term may not be changed by an account: not found, locked by another, or null when it
     * may.
     */
    protected Object[] refusal(int termId, int accountId) throws SQLException {
        if (!termExists(termId)) {
            return new Object[] {NOT_FOUND, "No term " + termId};
        }
        if (lockedByAnother(termId, accountId)) {
            return new Object[] {LOCKED, "Term " + termId + " is locked by another account"};
        }
        return null;
    }

    /** The refusal of a name: empty, or the name of another enabled term; null when it is free. */
    protected String badTermName(String name, int termId) throws SQLException {
        if (name == null || name.trim().isEmpty()) {
            return "A term needs a name";
        }
        if (exists("SELECT 1 FROM terms WHERE term_name = ? AND enabled = 'Y' AND term_id <> ?", name, termId)) {
            return "A term named " + name + " exists";
        }
        return null;
    }

    /**
     * Creates an enabled term with version 1, copying the attributes of a source version when it
     * is not 0. Answers code, message and the new term's id.
     */
    protected Object[] createTerm(int accountId, String name, String description, int parentId, String label,
                                  int sourceVersionId) throws SQLException {
        String badName = badTermName(name, 0);
        if (badName != null) {
            return new Object[] {REFUSED, badName, null};
        }
        if (parentId != 0 && !termExists(parentId)) {
            return new Object[] {NOT_FOUND, "No parent term " + parentId, null};
        }
        int termId = insert("INSERT INTO terms (term_name, term_desc, parent_id, created_by, create_date,"
                + " modified_by, modified_date) VALUES (?, ?, ?, ?, ?, ?, ?)",
                name, description, parentId, accountId, now(), accountId, now());
        int versionId = newVersion(termId, accountId, label, sourceVersionId);
        update("UPDATE terms SET current_version_id = ? WHERE term_id = ?", versionId, termId);
        return new Object[] {DONE, "Done", termId};
    }

    /** Adds the next version of a term, with a copy of the source version's attributes. */
    protected int newVersion(int termId, int accountId, String label, int sourceVersionId) throws SQLException {
        int versionId = insert("INSERT INTO term_versions (term_id, version, label, created_by, create_date)"
                + " SELECT ?, COALESCE(MAX(version), 0) + 1, ?, ?, ? FROM term_versions WHERE term_id = ?",
                termId, label, accountId, now(), termId);
        update("INSERT INTO term_attributes (version_id, context_type, item_id, attribute_name, attr_value, value_id)"
                + " SELECT ?, context_type, item_id, attribute_name, attr_value, value_id FROM term_attributes"
                + " WHERE version_id = ? ORDER BY attribute_id", versionId, sourceVersionId);
        return versionId;
    }

    /** The ids of a term's parent, grandparent and so on up to a root. */
    protected List<Integer> ancestors(int termId) throws SQLException {
        List<Integer> ancestors = new ArrayList<Integer>();
        for (Object id = value("SELECT parent_id FROM terms WHERE term_id = ?", termId); id != null && (Integer) id != 0;
                id = value("SELECT parent_id FROM terms WHERE term_id = ?", id)) {
            ancestors.add((Integer) id);
        }
        return ancestors;
    }

    protected int currentVersion(int termId) throws SQLException {
        Object versionId = value("SELECT current_version_id FROM terms WHERE term_id = ?", termId);
        return versionId == null ? 0 : (Integer) versionId;
    }
}
