/*
 * Tests the glossary service's note operations on terms made fresh in each test: creating notes,
 * refusing blank text, editing text, adding and deleting in one call, and overwriting a term's
 * whole note set. Each test reads the outcome back through getNoteListForTerm, so it checks what
 * was stored and not just the result code. Code 0 is asserted as success, and refusals are
 * compared with the code the service returns.
 */
package com.qualabex.glossary.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.qualabex.ServiceTestBase;
import com.qualabex.services.businessdata.spi.model.Note;
import com.qualabex.services.businessdata.spi.model.QueryResult;
import com.qualabex.services.businessdata.spi.model.Term;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class NoteJobsTest extends ServiceTestBase {
    /**
     * Sets only the text, so the id, author, language and dates a test reads back come from the
     * service.
     */
    private static Note note(String text) {
        Note note = new Note();
        note.text = text;
        return note;
    }

    /**
     * Keeps array order, so comparing these lists also checks the order in which the service lists
     * notes.
     */
    private static String[] texts(Note[] notes) {
        return Arrays.stream(notes).map(n -> n.text).toArray(String[]::new);
    }

    @Test
    void createdNotesAreListedWithTheirAuthor() throws Exception {
        Term term = createTerm("Noted", 0);
        // The last argument is the acting account, here 2; the author name and language id
        // asserted below are filled in by the service, since the test's notes carry only text.
        assertEquals(0, glossary.createTermNotes(term, new Note[] {note("first"), note("second")}, 2).code);
        Note[] notes = glossary.getNoteListForTerm(term.id);
        assertEquals(Arrays.asList("first", "second"), Arrays.asList(texts(notes)));
        assertEquals("Bob Steward", notes[0].accountName);
        assertEquals("1", notes[0].languageId);
    }

    @Test
    void aNoteWithEmptyTextIsRefusedAndGivenBack() throws Exception {
        Term term = createTerm("Blank note", 0);
        // A note whose text is one space is expected to be refused like empty text.
        Note empty = note(" ");
        QueryResult result = glossary.createTermNotes(term, new Note[] {empty}, 1);
        assertNotEquals(0, result.code);
        // The refused note comes back as the same object in result.data, so a caller can tell
        // which note failed.
        assertSame(empty, result.data);
        assertEquals(0, glossary.getNoteListForTerm(term.id).length);
    }

    @Test
    void updateNotesChangesTheirText() throws Exception {
        Term term = createTerm("Edited note", 0);
        glossary.createTermNotes(term, new Note[] {note("draft")}, 1);
        Note written = glossary.getNoteListForTerm(term.id)[0];
        written.text = "final";
        assertEquals(0, glossary.updateNotes(new Note[] {written}, 1).code);
        assertEquals("final", glossary.getNoteListForTerm(term.id)[0].text);
        // An id that matches no stored note makes updateNotes answer code 5.
        written.id = 9999;
        assertEquals(5, glossary.updateNotes(new Note[] {written}, 1).code);
    }

    @Test
    void insertDeleteTermNotesDoesBothInOneCall() throws Exception {
        Term term = createTerm("Swapped notes", 0);
        glossary.createTermNotes(term, new Note[] {note("keep"), note("drop")}, 1);
        // Index 1 is "drop", because notes are listed in creation order, as the first test shows.
        Note drop = glossary.getNoteListForTerm(term.id)[1];
        assertEquals(0, glossary.insertDeleteTermNotes(term, new Note[] {note("added")}, new Note[] {drop}, 1).code);
        assertEquals(Arrays.asList("keep", "added"), Arrays.asList(texts(glossary.getNoteListForTerm(term.id))));
    }

    @Test
    void overwriteRestoresKeptNotesAsTheyWereAndInsertsNewOnes() throws Exception {
        Term term = createTerm("Overwritten notes", 0);
        glossary.createTermNotes(term, new Note[] {note("by Bob"), note("forgotten")}, 2);
        Note kept = glossary.getNoteListForTerm(term.id)[0];

        // Account 1 passes back the note account 2 wrote, plus a new one. The kept note must keep
        // its id, author and create date, the new one gets account 1, and "forgotten", which is
        // not passed, must be gone.
        assertEquals(0, glossary.overwriteTermNotes(term, new Note[] {kept, note("by Ann")}, 1).code);
        Note[] notes = glossary.getNoteListForTerm(term.id);
        assertEquals(Arrays.asList("by Bob", "by Ann"), Arrays.asList(texts(notes)));
        assertEquals(kept.id, notes[0].id);
        assertEquals(2, notes[0].accountId);
        assertEquals(kept.createDate, notes[0].createDate);
        assertEquals(1, notes[1].accountId);
    }
}
