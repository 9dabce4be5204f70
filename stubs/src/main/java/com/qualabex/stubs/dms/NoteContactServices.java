/*
 * Part of the DMS stand-in (see DmsServer): the notes and the contacts of terms.
 */
package com.qualabex.stubs.dms;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

class NoteContactServices extends GlossaryServices {
    NoteContactServices(Connection db) {
        super(db);
    }

    void register(Map<String, DmsServer.Service> services) {
        services.put("BDG_GetNotesForTerm.ddf", r -> respond("SELECT n.note_id, n.note_text AS text, n.language_id,"
                + " n.account_id, a.name AS account_name, n.create_date FROM notes n"
                + " LEFT JOIN accounts a ON a.account_id = n.account_id WHERE n.term_id = ?"
                + " ORDER BY n.create_date, n.note_id", r.row().number("TERM_ID_TO_GET")));
        services.put("BDG_UpdateNotesForTerm.ddf", r -> {
            Answer answer = Answer.result("NOTE_ID", "TERM_ID");
            for (Request.Row row : r.rows) {
                Object[] result = updateNotesForTerm(row);
                answer.row(result[0], result[1], result[2], row.text("TERM_ID"));
            }
            return answer.response();
        });
        services.put("BDG_UpdateNote.ddf", r -> {
            Answer answer = Answer.result("NOTE_ID");
            for (Request.Row row : r.rows) {
                String text = row.text("TEXT");
                if (text == null || text.trim().isEmpty()) {
                    answer.row(REFUSED, "A note needs a text", row.text("NOTE_ID"));
                } else if (update("UPDATE notes SET note_text = ? WHERE note_id = ?", text, row.number("NOTE_ID")) == 0) {
                    answer.row(NOT_FOUND, "No note " + row.text("NOTE_ID"), row.text("NOTE_ID"));
                } else {
                    answer.row(DONE, "Done", row.text("NOTE_ID"));
                }
            }
            return answer.response();
        });

        services.put("BDG_GetContactsForTerm.ddf", r -> {
            Answer answer = null;
            for (Request.Row row : r.rows) {
                answer = selectInto(answer, "SELECT r.role_id, r.role_name, r.role_description, a.account_id, a.name,"
                        + " a.type, a.authsrvr_id, a.email, a.phone, a.address, a.notify, a.create_date FROM contacts c"
                        + " JOIN roles r ON r.role_id = c.role_id JOIN accounts a ON a.account_id = c.account_id"
                        + " WHERE c.term_id = ? ORDER BY a.account_id, r.role_id", row.number("TERM_ID_TO_GET"));
            }
            return answer == null ? new Answer().response() : answer.response();
        });
        services.put("BDG_GetTermIDsForContact.ddf", r -> respond("SELECT DISTINCT c.term_id FROM contacts c"
                + " JOIN terms t ON t.term_id = c.term_id WHERE c.account_id = ? AND t.enabled = 'Y' ORDER BY c.term_id",
                r.row().number("ACCOUNT_ID_TO_GET")));
        // DELETE drops all contacts of the term, INSERT adds an account in a role; DONE closes the batch.
        services.put("BDG_UpdateContactsForTerm.ddf", r -> {
            Answer answer = Answer.result("ACCOUNT_ID", "ROLE_ID");
            for (Request.Row row : r.rows) {
                int termId = row.number("TERM_ID");
                int accountId = row.number("ACCOUNT_ID");
                int roleId = row.number("ROLE_ID");
                String action = row.text("ACTION");
                if (!"DONE".equals(action) && !termExists(termId)) {
                    answer.row(NOT_FOUND, "No term " + termId, row.text("ACCOUNT_ID"), row.text("ROLE_ID"));
                } else if ("DELETE".equals(action)) {
                    update("DELETE FROM contacts WHERE term_id = ?", termId);
                    answer.row(DONE, "Done", null, null);
                } else if ("INSERT".equals(action) && (!exists("SELECT 1 FROM accounts WHERE account_id = ?", accountId)
                        || !exists("SELECT 1 FROM roles WHERE role_id = ?", roleId))) {
                    answer.row(NOT_FOUND, "No account " + accountId + " or no role " + roleId, accountId, roleId);
                } else if ("INSERT".equals(action)) {
                    update("MERGE INTO contacts KEY (term_id, account_id, role_id) VALUES (?, ?, ?)",
                            termId, accountId, roleId);
                    answer.row(DONE, "Done", accountId, roleId);
                } else {
                    answer.row(DONE, "Done", null, null);
                }
            }
            return answer.response();
        });
    }

    /**
     * INSERT adds a note; DELETE drops one note, or all of the term's when NOTE_ID is empty;
     * RESTORE puts a note back with its id, language, author and create date. Answers code,
     * message and note id.
     */
    private Object[] updateNotesForTerm(Request.Row row) throws SQLException {
        int termId = row.number("TERM_ID");
        String action = row.text("ACTION");
        String noteId = row.text("NOTE_ID");
        String text = row.text("TEXT");
        if (!termExists(termId)) {
            return new Object[] {NOT_FOUND, "No term " + termId, noteId};
        }
        if ("DELETE".equals(action)) {
            boolean all = noteId == null || noteId.isEmpty();
            int deleted = all ? update("DELETE FROM notes WHERE term_id = ?", termId)
                    : update("DELETE FROM notes WHERE term_id = ? AND note_id = ?", termId, row.number("NOTE_ID"));
            return (deleted == 0 && !all) ? new Object[] {NOT_FOUND, "No note " + noteId, noteId}
                    : new Object[] {DONE, "Done", noteId};
        }
        if (text == null || text.trim().isEmpty()) {
            return new Object[] {REFUSED, "A note needs a text", noteId};
        }
        if ("RESTORE".equals(action)) {
            update("INSERT INTO notes (note_id, term_id, note_text, language_id, account_id, create_date)"
                    + " VALUES (?, ?, ?, ?, ?, ?)", row.number("NOTE_ID"), termId, text, row.text("LANGUAGE_ID"),
                    row.number("NOTE_ACCOUNT_ID"), parseDateText(row.text("NOTE_CREATE_DATE")));
            return new Object[] {DONE, "Done", noteId};
        }
        int newId = insert("INSERT INTO notes (term_id, note_text, language_id, account_id, create_date)"
                + " VALUES (?, ?, ?, ?, ?)", termId, text, row.text("LANGUAGE_ID"), row.number("ACCOUNT_ID"), now());
        return new Object[] {DONE, "Done", newId};
    }

    /** Reads a date as Date.toString() writes it. */
    private static Timestamp parseDateText(String text) {
        try {
            return new Timestamp(new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(text).getTime());
        } catch (ParseException e) {
            throw new IllegalArgumentException("Bad note create date: " + text, e);
        }
    }
}
