/*
 * Part of the DMS stand-in (see DmsServer): creating terms and looking them up.
 */
package com.qualabex.stubs.dms;

import java.sql.Connection;
import java.util.Map;

class TermServices extends GlossaryServices {
    TermServices(Connection db) {
        super(db);
    }

    void register(Map<String, DmsServer.Service> services) {
        services.put("BDG_CreateTerm.ddf", r -> {
            Request.Row row = r.row();
            Object[] result = createTerm(row.number("ACCOUNT_ID"), row.text("TERM_NAME"), row.text("TERM_DESC"),
                    row.number("TERM_PARENT_ID"), row.text("VERSION_LABEL"), 0);
            return Answer.result("TERM_ID").row(result).response();
        });
        services.put("BDG_CreateTermFrom.ddf", r -> {
            Request.Row row = r.row();
            int sourceId = row.number("SRC_TERM_ID");
            Object[] result = termExists(sourceId)
                    ? createTerm(row.number("ACCOUNT_ID"), row.text("TARGET_TERM_NAME"), row.text("TARGET_TERM_DESC"),
                            row.number("TARGET_TERM_PARENT_ID"), row.text("TARGET_TERM_VERSION_LABEL"),
                            currentVersion(sourceId))
                    : new Object[] {NOT_FOUND, "No term " + sourceId, null};
            return Answer.result("TARGET_TERM_ID").row(result).response();
        });

        // Full rows: one per attribute of the term's version.
        services.put("BDG_GetAllTermsList.ddf", r -> respond(FULL_ROWS + " ORDER BY t.term_id, a.attribute_id", 0, 0));
        services.put("BDG_GetTermsForTag.ddf", r -> respond(FULL_ROWS
                + " AND t.term_id IN (SELECT term_id FROM term_tags WHERE tag_id = ?) ORDER BY t.term_id, a.attribute_id",
                0, 0, r.row().number("TAG_ID_TO_GET")));
        services.put("BDG_SearchTerms.ddf", r -> respond(FULL_ROWS + " AND " + MATCHES_KEY
                + " ORDER BY t.term_id, a.attribute_id", 0, 0, key(r), key(r)));
        services.put("BDG_GetTermVersionList.ddf", r -> {
            Answer answer = null;
            for (Request.Row row : r.rows) {
                int versionId = row.number("VERSION_ID_TO_GET");
                answer = selectInto(answer, FULL_ROWS + " AND t.term_id = ? ORDER BY a.attribute_id",
                        versionId, versionId, row.number("TERM_ID_TO_GET"));
            }
            return answer.response();
        });
        // Terms one of whose items holds the three attributes that the macros give.
        services.put("BDG_GetTermsForTrigger.ddf", r -> respond(FULL_ROWS + " AND EXISTS (SELECT 1 FROM term_attributes x"
                + " JOIN term_attributes y ON y.version_id = x.version_id AND y.item_id = x.item_id"
                + " AND y.context_type = x.context_type"
                + " JOIN term_attributes z ON z.version_id = x.version_id AND z.item_id = x.item_id"
                + " AND z.context_type = x.context_type"
                + " WHERE x.version_id = t.current_version_id AND x.attribute_name = 'TaskName' AND x.attr_value = ?"
                + " AND y.attribute_name = 'RuleName' AND y.attr_value = ?"
                + " AND z.attribute_name = 'RepositoryGUID' AND z.attr_value = ?) ORDER BY t.term_id, a.attribute_id",
                0, 0, r.values.get("TaskName"), r.values.get("RuleName"), r.values.get("RepositoryGUID")));

        // Summary rows: one a term.
        services.put("BDG_GetAllTermsInfo.ddf", r -> respond(SUMMARY_ROWS + " ORDER BY t.term_name"));
        services.put("BDG_GetAllTermsInfoForTag.ddf", r -> respond(SUMMARY_ROWS
                + " AND t.term_id IN (SELECT term_id FROM term_tags WHERE tag_id = ?) ORDER BY t.term_name",
                r.row().number("TAG_ID")));
        services.put("BDG_SearchTermsInfo.ddf", r -> respond(SUMMARY_ROWS + " AND " + MATCHES_KEY
                + " ORDER BY t.term_name", key(r), key(r)));
        services.put("BDG_GetTermInfo.ddf", r -> {
            Answer answer = select(SUMMARY_ROWS + " AND 1 = 0");
            for (Request.Row row : r.rows) {
                selectInto(answer, SUMMARY_ROWS + " AND t.term_id = ?", row.number("TERM_ID"));
            }
            return answer.response();
        });
        services.put("BDG_GetTermChildInfo.ddf", r -> respond(SUMMARY_ROWS
                + " AND t.parent_id = ? ORDER BY t.term_name", r.row().number("TERM_ID")));

        // Parent, grandparent and so on up to a root.
        services.put("BDG_GetTermAncestors.ddf", r -> {
            Answer answer = select("SELECT term_id AS ancestor_term_id, term_name AS ancestor_term_name,"
                    + " parent_id AS ancestor_term_parent_id FROM terms WHERE 1 = 0");
            for (int ancestorId : ancestors(r.row().number("TERM_ID"))) {
                selectInto(answer, "SELECT term_id, term_name, parent_id FROM terms WHERE term_id = ?", ancestorId);
            }
            return answer.response();
        });
        services.put("BDG_GetCurrentTermVersionId.ddf", r -> {
            int termId = r.row().number("TERM_ID");
            return (termExists(termId) ? Answer.result("TERM_VERSION_ID").row(DONE, "Done", currentVersion(termId))
                    : Answer.result("TERM_VERSION_ID").row(NOT_FOUND, "No term " + termId, null)).response();
        });
    }

    /** The search key matches a term whose name or description holds it, in any case. */
    private static final String MATCHES_KEY =
            "(LOCATE(?, LOWER(t.term_name)) > 0 OR LOCATE(?, LOWER(COALESCE(t.term_desc, ''))) > 0)";

    private static String key(Request r) {
        String key = r.row().text("SEARCH_KEY");
        return key == null ? "" : key.toLowerCase();
    }
}
