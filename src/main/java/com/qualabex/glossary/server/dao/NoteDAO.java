/*
 * Reads and writes the notes attached to a glossary term by sending rows of string values to named
 * data services and reading rows back. Every method pairs an array of FieldDefinition column names
 * with DataRow values in the same column order, passes both to runService with a path from
 * GlossaryDataServices, and reads the response through the name-to-index map from getFieldMap. The
 * write methods share one result pattern: they scan the response rows for the first nonzero
 * RESULT_CODE and return a QueryResult with that code and message, or a fresh QueryResult when no
 * row reports a failure. No state is kept between calls.
 */
package com.qualabex.glossary.server.dao;

import com.qualabex.common.server.dao.AbstractDAO;
import com.qualabex.common.server.util.ArrayUtil;
import com.qualabex.common.server.util.WebStudioConfig;
import com.qualabex.glossary.server.util.GlossaryDataServices;
import com.qualabex.services.businessdata.spi.model.Note;
import com.qualabex.services.businessdata.spi.model.QueryResult;
import com.qualabex.services.businessdata.spi.model.Term;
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

public class NoteDAO extends AbstractDAO {
    /**
     * The private constructor stops code outside this class from creating instances with new.
     */
    private NoteDAO() { }

    /**
     * Supplies the glossary address from WebStudioConfig as the DMS address for this DAO.
     */
    protected String getDMSAddress() {
        return WebStudioConfig.getGlossaryDmsAddress();
    }

    /**
     * Fetches the notes of one term: the term id is the only value of the only input row, and each
     * response row becomes one Note, kept in response order.
     */
    public Note[] query(User user, int termId) throws RemotableException {
        // The service takes the term id as a STRING field, so the int goes through
        // Integer.toString, e.g. 42 becomes "42".
        FieldDefinition[] in = { new FieldDefinition("TERM_ID_TO_GET", FieldType.STRING, 0) };
        DataRow[] inRows = { new DataRow(new String[] { Integer.toString(termId) }, 0) };
        GetArchitectServiceResponseType out = runService(user, GlossaryDataServices.GET_NOTES_FOR_TERM.getPath(), in, inRows);
        
        // A response with no rows yields a zero-length array rather than null, so callers can loop
        // over the result without a null check.
        if (ArrayUtil.isEmpty(out.getDataRows()))
            return new Note[0];
        
        DataRow[] dr = out.getDataRows();
        // Columns are looked up by name through this map, so the code does not depend on the order
        // in which the service returns its fields.
        Map<String, Integer> fieldMap = getFieldMap(out.getFieldDefinitions());
        Note[] notes = new Note[dr.length];

        for (int i = 0; i < notes.length; i++) {
            notes[i] = new Note();
            // Numeric and date columns go through the base-class helpers getIntegerValue and
            // getDateValue, while text columns are read as they come with getValue.
            notes[i].id = getIntegerValue(dr[i], fieldMap.get("NOTE_ID"));
            notes[i].text = dr[i].getValue(fieldMap.get("TEXT"));
            notes[i].languageId = dr[i].getValue(fieldMap.get("LANGUAGE_ID"));
            notes[i].accountId = getIntegerValue(dr[i], fieldMap.get("ACCOUNT_ID"));
            notes[i].accountName = dr[i].getValue(fieldMap.get("ACCOUNT_NAME"));
            notes[i].createDate = getDateValue(dr[i], fieldMap.get("CREATE_DATE"));
        }
        
        return notes;
    }
    
    /**
     * Inserts every note in newNotes under term t in one service call and reports the first
     * failure the service returns. Only each note's text is taken from the notes; term id and
     * account id come from the arguments, so a note's own languageId, accountId and createDate are
     * not sent.
     */
    public QueryResult create(User user, Term t, Note[] newNotes, int accountId) throws RemotableException {
        // field definitions for service
        FieldDefinition[] in = { 
            new FieldDefinition("ACTION", FieldType.STRING, 0), 
            new FieldDefinition("TERM_ID", FieldType.STRING, 0),
            new FieldDefinition("TEXT", FieldType.STRING, 0), 
            new FieldDefinition("LANGUAGE_ID", FieldType.STRING, 0), 
            new FieldDefinition("ACCOUNT_ID", FieldType.STRING, 0) };

        // set the field values
        DataRow[] inRows = new DataRow[newNotes.length];
        
        // One INSERT row per note, in array order; LANGUAGE_ID is always the fixed string "1" and
        // ACCOUNT_ID is the accountId argument. Three notes give three rows.
        for (int i = 0; i < newNotes.length; i++) {
            inRows[i] = new DataRow(new String[] { 
                "INSERT", 
                Integer.toString(t.id),
                newNotes[i].text, 
                "1",
                Integer.toString(accountId)
            });
        }
        
        // call DMS server
        GetArchitectServiceResponseType out = runService(user, GlossaryDataServices.UPDATE_TERM_NOTES.getPath(), in, inRows);
        Map<String, Integer> fieldMap = getFieldMap(out.getFieldDefinitions());
        QueryResult result = new QueryResult();
        DataRow[] dr = out.getDataRows();
        
        // With no response rows there is nothing to check, so the default QueryResult is returned
        // as it is.
        if (ArrayUtil.isEmpty(dr))
            return result;
        
        // Rows are checked in order and the method returns at the first nonzero RESULT_CODE, so
        // later failures are not reported; if every code is 0 the loop ends and the default result
        // is returned.
        for (DataRow row : dr) {
            int resultCode = getIntegerValue(row, fieldMap.get("RESULT_CODE"));
            
            if (resultCode != 0) {
                // create failed
                result.code = resultCode;
                result.message = getStringValue(row, fieldMap.get("RESULT_MESSAGE"));
                
                // The failing row's NOTE_ID is used below to find the matching input note for
                // result.data.
                int id = getIntegerValue(row, fieldMap.get("NOTE_ID"));                
                
                // The term id is read only when debug logging is on, because it serves only the
                // log line.
                if (_logger.isDebugEnabled()) {
                    int termId = getIntegerValue(row, fieldMap.get("TERM_ID"));
                    
                    _logger.debug(String.format("%s.create failed for termID:%d; noteID:%d with result: %s (%d)%n", 
                        this.getClass(), termId, id, result.message, result.code));
                }
                
                // The loop does not stop at a match, so if several input notes share the failing
                // id the last one ends up in result.data; if none match, data keeps its default.
                for (int i = 0; i < newNotes.length; i++) {
                    if (newNotes[i].id == id) {
                        result.data = newNotes[i];
                    }
                }
                
                return result;
            }
        }
        
        return result;
    }
    
    /**
     * Changes the text of existing notes, matched by id, in one call to UPDATE_TERM_NOTE, a
     * different service from the UPDATE_TERM_NOTES path the other write methods use.
     */
    public QueryResult update(User user, Note[] notesToUpd, int accountId) throws RemotableException {
        // field definitions for service
        FieldDefinition[] in = { 
            new FieldDefinition("NOTE_ID", FieldType.STRING, 0),
            new FieldDefinition("TEXT", FieldType.STRING, 0), 
            new FieldDefinition("ACCOUNT_ID", FieldType.STRING, 0) };

        // set the field values
        DataRow[] inRows = new DataRow[notesToUpd.length];
        
        // Values follow the column order NOTE_ID, TEXT, ACCOUNT_ID; a note with id 7 and text
        // "abc" and accountId 5 gives {"7", "abc", "5"}.
        for (int i = 0; i < notesToUpd.length; i++) {
            inRows[i] = new DataRow(new String[] { 
                Integer.toString(notesToUpd[i].id),
                notesToUpd[i].text, 
                Integer.toString(accountId)
            });
        }
        
        // call DMS server
        GetArchitectServiceResponseType out = runService(user, GlossaryDataServices.UPDATE_TERM_NOTE.getPath(), in, inRows);
        Map<String, Integer> fieldMap = getFieldMap(out.getFieldDefinitions());
        QueryResult result = new QueryResult();
        DataRow[] dr = out.getDataRows();
        
        if (ArrayUtil.isEmpty(dr))
            return result;
        
        // Same scan as in create: the first nonzero RESULT_CODE sets code and message, its NOTE_ID
        // picks the matching input note for result.data, and the method returns at once.
        for (DataRow row : dr) {
            int resultCode = getIntegerValue(row, fieldMap.get("RESULT_CODE"));
            
            if (resultCode != 0) {
                // update failed
                result.code = resultCode;
                result.message = getStringValue(row, fieldMap.get("RESULT_MESSAGE"));
                
                int id = getIntegerValue(row, fieldMap.get("NOTE_ID"));
                
                if (_logger.isDebugEnabled()) {
                    _logger.debug(String.format("%s.update failed for noteID:%d with result: %s (%d)%n", 
                        this.getClass(), id, result.message, result.code));
                }
                
                for (int i = 0; i < notesToUpd.length; i++) {
                    if (notesToUpd[i].id == id) {
                        result.data = notesToUpd[i];
                    }
                }
                
                return result;
            }
        }
        
        return result;
    }
    
    /**
     * Deletes and inserts notes of term t in a single UPDATE_TERM_NOTES call, using the six
     * columns ACTION, TERM_ID, NOTE_ID, TEXT, LANGUAGE_ID, ACCOUNT_ID. Both arrays are read for
     * their length, so each must be an array, possibly empty.
     */
    public QueryResult insertDelete(User user, Term t, Note[] notesToAdd, Note[] notesToDelete, 
            int accountId) throws RemotableException {
        // The id arrays are built only to be logged; they play no part in the request.
        if (_logger.isDebugEnabled()) {
            int[] notesToAddIds = new int[notesToAdd.length];
            
            for (int i = 0; i < notesToAdd.length; i++)
                notesToAddIds[i] = (notesToAdd != null) ? notesToAdd[i].id : 0;
            
            int[] notesToDelIds = new int[notesToDelete.length];
            
            for (int i = 0; i < notesToDelete.length; i++)
                notesToDelIds[i] = (notesToDelete != null) ? notesToDelete[i].id : 0;
            
            _logger.debug(String.format("%s.insertDelete called for term: %s(%d)%n", this.getClass(), t.name, t.id));
            _logger.debug(String.format("notesToAdd: %s%nnotesToDelete: %s", 
                Arrays.toString(notesToAddIds), Arrays.toString(notesToDelIds)));
        }
        
        // field definitions for service
        FieldDefinition[] in = { 
            new FieldDefinition("ACTION", FieldType.STRING, 0), 
            new FieldDefinition("TERM_ID", FieldType.STRING, 0),
            new FieldDefinition("NOTE_ID", FieldType.STRING, 0),
            new FieldDefinition("TEXT", FieldType.STRING, 0), 
            new FieldDefinition("LANGUAGE_ID", FieldType.STRING, 0), 
            new FieldDefinition("ACCOUNT_ID", FieldType.STRING, 0) 
        };
        
        // set the field values
        List<DataRow> dataRows = new ArrayList<DataRow>();
        
        // DELETE rows are added before INSERT rows, so the service receives all deletions first;
        // two notes to delete and one to add give rows DELETE, DELETE, INSERT. Delete rows carry
        // the note id and leave TEXT and LANGUAGE_ID null.
        if (notesToDelete.length > 0) {
            for (int i = 0; i < notesToDelete.length; i++) {
                dataRows.add(new DataRow(new String[] { 
                    "DELETE", 
                    Integer.toString(t.id),
                    Integer.toString(notesToDelete[i].id),
                    null,
                    null,
                    Integer.toString(accountId)
                }));
            }
        }
        
        // INSERT rows leave NOTE_ID null and send only the text, with LANGUAGE_ID fixed to "1" as
        // in create.
        if (notesToAdd.length > 0) {
            for (int i = 0; i < notesToAdd.length; i++) {
                dataRows.add(new DataRow(new String[] { 
                    "INSERT", 
                    Integer.toString(t.id),
                    null,
                    notesToAdd[i].text, 
                    "1",
                    Integer.toString(accountId)
                }));
            }
        }

        // The list becomes the array form runService takes; with both inputs empty it is a
        // zero-length array.
        DataRow[] inRows = dataRows.toArray(new DataRow[dataRows.size()]);
        
        // call DMS server
        GetArchitectServiceResponseType out = runService(user, GlossaryDataServices.UPDATE_TERM_NOTES.getPath(), in, inRows);
        Map<String, Integer> fieldMap = getFieldMap(out.getFieldDefinitions());
        QueryResult result = new QueryResult();
        DataRow[] dr = out.getDataRows();
        
        if (ArrayUtil.isEmpty(dr))
            return result;
        
        // Unlike create and update, a failure here only sets code and message; result.data is not
        // filled in.
        for (DataRow row : dr) {
            int resultCode = getIntegerValue(row, fieldMap.get("RESULT_CODE"));
            
            if (resultCode != 0) {
                // update failed
                result.code = resultCode;
                result.message = getStringValue(row, fieldMap.get("RESULT_MESSAGE"));                
                
                if (_logger.isDebugEnabled()) {
                    int noteId = getIntegerValue(row, fieldMap.get("NOTE_ID"));
                    int termId = getIntegerValue(row, fieldMap.get("TERM_ID"));
                    
                    _logger.debug(String.format("%s.insertDelete failed for termID:%d, noteID:%d with result: %s (%d)%n", 
                        this.getClass(), termId, noteId, result.message, result.code));
                }
                                
                return result;
            }
        }
        
        return result;
    }
    
    /**
     * Sends one request that starts with a DELETE row for term t and then sends every note in
     * newNotes as either a new note or a restored one. It uses eight columns, adding
     * NOTE_ACCOUNT_ID and NOTE_CREATE_DATE to the insertDelete layout.
     */
    public QueryResult overwrite(User user, Term t, Note[] newNotes, int accountId) throws RemotableException {
        if (_logger.isDebugEnabled()) {
            int[] notesToAddIds = new int[newNotes.length];
            
            for (int i = 0; i < newNotes.length; i++)
                notesToAddIds[i] = (newNotes != null) ? newNotes[i].id : 0;
            
            _logger.debug(String.format("%s.overwrite called for term: %s(%d)%n", this.getClass(), t.name, t.id));
            _logger.debug(String.format("notesToAdd: %s", Arrays.toString(notesToAddIds)));
        }
        
        // field definitions for service
        FieldDefinition[] in = { 
            new FieldDefinition("ACTION", FieldType.STRING, 0), 
            new FieldDefinition("TERM_ID", FieldType.STRING, 0),
            new FieldDefinition("NOTE_ID", FieldType.STRING, 0),
            new FieldDefinition("TEXT", FieldType.STRING, 0), 
            new FieldDefinition("LANGUAGE_ID", FieldType.STRING, 0), 
            new FieldDefinition("ACCOUNT_ID", FieldType.STRING, 0),
            new FieldDefinition("NOTE_ACCOUNT_ID", FieldType.STRING, 0),
            new FieldDefinition("NOTE_CREATE_DATE", FieldType.STRING, 0)
        };
        
        // set the field values
        List<DataRow> dataRows = new ArrayList<DataRow>();
        // This first row names the term and account but no note id, text or language; it is always
        // sent, so an empty newNotes gives a request with only this row.
        dataRows.add(new DataRow(new String[] { 
            "DELETE", 
            Integer.toString(t.id),
            null,
            null,
            null,
            Integer.toString(accountId),
            null,
            null
        }));
        
        if (newNotes.length > 0) {
            for (int i = 0; i < newNotes.length; i++) {
                // A note without createDate goes as INSERT with only its text; a note with one
                // goes as RESTORE with its id, languageId, own accountId and date. Notes A (no
                // date) and B (dated) give rows DELETE, INSERT A, RESTORE B.
                if (newNotes[i].createDate == null) {
                    dataRows.add(new DataRow(new String[] { 
                        "INSERT", 
                        Integer.toString(t.id),
                        null,
                        newNotes[i].text, 
                        "1",
                        Integer.toString(accountId),
                        null,
                        null
                    }));
                } else {
                    // The create date is sent as the string its toString returns, so the service
                    // has to accept that form.
                    dataRows.add(new DataRow(new String[] { 
                        "RESTORE", 
                        Integer.toString(t.id),
                        Integer.toString(newNotes[i].id),
                        newNotes[i].text, 
                        newNotes[i].languageId,
                        Integer.toString(accountId),
                        Integer.toString(newNotes[i].accountId),
                        newNotes[i].createDate.toString()
                    }));
                }                    
            }
        }

        DataRow[] inRows = dataRows.toArray(new DataRow[dataRows.size()]);
        
        // call DMS server
        GetArchitectServiceResponseType out = runService(user, GlossaryDataServices.UPDATE_TERM_NOTES.getPath(), in, inRows);
        Map<String, Integer> fieldMap = getFieldMap(out.getFieldDefinitions());
        QueryResult result = new QueryResult();
        DataRow[] dr = out.getDataRows();
        
        if (ArrayUtil.isEmpty(dr))
            return result;
        
        // Failures are reported as in insertDelete: the first nonzero RESULT_CODE wins, data stays
        // unset, and the ids are read only for the debug log.
        for (DataRow row : dr) {
            int resultCode = getIntegerValue(row, fieldMap.get("RESULT_CODE"));
            
            if (resultCode != 0) {
                // update failed
                result.code = resultCode;
                result.message = getStringValue(row, fieldMap.get("RESULT_MESSAGE"));
                
                if (_logger.isDebugEnabled()) {
                    int noteId = getIntegerValue(row, fieldMap.get("NOTE_ID"));
                    int termId = getIntegerValue(row, fieldMap.get("TERM_ID"));
                    
                    _logger.debug(String.format("%s.overwrite failed for termID:%d, noteID:%d with result: %s (%d)%n", 
                        this.getClass(), termId, noteId, result.message, result.code));
                }
                                
                return result;
            }
        }
        
        return result;
    }
}
