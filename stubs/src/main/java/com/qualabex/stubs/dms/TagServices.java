/*
 * Part of the DMS stand-in (see DmsServer): tags and their links to terms.
 */
package com.qualabex.stubs.dms;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

class TagServices extends GlossaryServices {
    TagServices(Connection db) {
        super(db);
    }

    void register(Map<String, DmsServer.Service> services) {
        services.put("BDG_CreateTag.ddf", r -> {
            String name = r.row().text("TAG_NAME");
            String refusal = badTagName(name, 0);
            if (refusal != null) {
                return Answer.result("TAG_ID", "TAG_NAME").row(REFUSED, refusal, null, name).response();
            }
            int tagId = insert("INSERT INTO tags (tag_name, created_by) VALUES (?, ?)", name, r.row().number("ACCOUNT_ID"));
            return Answer.result("TAG_ID", "TAG_NAME").row(DONE, "Done", tagId, name).response();
        });
        services.put("BDG_RenameTag.ddf", r -> {
            int tagId = r.row().number("TAG_ID");
            String name = r.row().text("NEW_TAG_NAME");
            Object oldName = value("SELECT tag_name FROM tags WHERE tag_id = ?", tagId);
            String refusal = oldName == null ? "No tag " + tagId : badTagName(name, tagId);
            if (refusal != null) {
                return Answer.result("TAG_NAME").row(oldName == null ? NOT_FOUND : REFUSED, refusal, oldName).response();
            }
            update("UPDATE tags SET tag_name = ? WHERE tag_id = ?", name, tagId);
            return Answer.result("TAG_NAME").row(DONE, "Done", name).response();
        });
        services.put("BDG_DeleteTag.ddf", r -> {
            int tagId = r.row().number("TAG_ID");
            update("DELETE FROM term_tags WHERE tag_id = ?", tagId);
            return update("DELETE FROM tags WHERE tag_id = ?", tagId) == 0
                    ? Answer.result().row(NOT_FOUND, "No tag " + tagId).response()
                    : Answer.result().row(DONE, "Done").response();
        });
        services.put("BDG_GetTagsList.ddf", r -> respond("SELECT tag_id, tag_name FROM tags ORDER BY tag_name"));
        services.put("BDG_GetTagsForTerm.ddf", r -> {
            Integer[] termIds = r.rows.stream().map(row -> row.number("TERM_ID_TO_GET")).toArray(Integer[]::new);
            return respond("SELECT DISTINCT g.tag_id, g.tag_name FROM tags g JOIN term_tags x ON x.tag_id = g.tag_id"
                    + " WHERE x.term_id = ANY(?) ORDER BY g.tag_name", (Object) termIds);
        });
        // Rows DELETE and INSERT a link of a term and a tag; DONE closes the batch.
        services.put("BDG_UpdateTagsForTerm.ddf", r -> {
            Answer answer = Answer.result("TERM_ID", "TAG_ID");
            for (Request.Row row : r.rows) {
                int termId = row.number("TERM_ID");
                int tagId = row.number("TAG_ID");
                String action = row.text("ACTION");
                if ("DONE".equals(action)) {
                    answer.row(DONE, "Done", row.text("TERM_ID"), row.text("TAG_ID"));
                } else if (!termExists(termId) || !exists("SELECT 1 FROM tags WHERE tag_id = ?", tagId)) {
                    answer.row(NOT_FOUND, "No term " + termId + " or no tag " + tagId, termId, tagId);
                } else {
                    update("DELETE".equals(action) ? "DELETE FROM term_tags WHERE term_id = ? AND tag_id = ?"
                            : "MERGE INTO term_tags KEY (term_id, tag_id) VALUES (?, ?)", termId, tagId);
                    answer.row(DONE, "Done", termId, tagId);
                }
            }
            return answer.response();
        });
    }

    private String badTagName(String name, int tagId) throws SQLException {
        if (name == null || name.trim().isEmpty()) {
            return "A tag needs a name";
        }
        if (exists("SELECT 1 FROM tags WHERE tag_name = ? AND tag_id <> ?", name, tagId)) {
            return "A tag named " + name + " exists";
        }
        return null;
    }
}
