/*
 * Checks the CSV round trip: a term tree that is exported, deleted and imported again comes back
 * with the same names and parents. A file with one nameless line is refused as a whole.
 */
package com.qualabex.glossary.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualabex.ServiceTestBase;
import com.qualabex.services.businessdata.spi.model.Term;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ImportExportTest extends ServiceTestBase {
    /**
     * Renders each term as name<parent name, with nothing after < for a root. The list is sorted
     * so the new ids an import assigns don't matter.
     */
    private static String[] namesAndParents() throws Exception {
        Term[] terms = glossary.getAllTermsInfo();
        return Arrays.stream(terms).map(t -> t.name + "<" + Arrays.stream(terms).filter(p -> p.id == t.parentID)
                .map(p -> p.name).findFirst().orElse("")).sorted().toArray(String[]::new);
    }

    @Test
    void anExportedFileImportsBackIntoTheSameTerms() throws Exception {
        // The comma and quotes in these names must survive CSV quoting for the round trip to
        // match.
        Term parent = createTerm("Ledger, general", 0);
        createTerm("Journal \"entry\"", parent.id);
        String[] before = namesAndParents();

        String file = glossary.exportTerms("csv", 1);
        assertTrue(file.startsWith("TERM_NAME,TERM_DESC,PARENT_TERM_NAME"), file);
        glossary.deleteTerms(new int[] {parent.id}, 1);
        // Deleting the parent removed its child too.
        assertEquals(0, glossary.getAllTermsInfo().length);

        glossary.importTerms("imported", file, 1);
        assertArrayEquals(before, namesAndParents());
        assertEquals("imported", glossary.getHistoryListForTerm(glossary.getAllTermsInfo()[0].id)[0].label);
    }

    @Test
    void anImportLineWithoutANameFailsTheImport() throws Exception {
        String file = "TERM_NAME,TERM_DESC,PARENT_TERM_NAME\r\nNamed,,\r\n,no name,\r\n";
        assertThrows(Exception.class, () -> glossary.importTerms("imported", file, 1));
        // The valid first line left no term behind either.
        assertEquals(0, glossary.getTermsInfoForSearch("Named").length);
    }
}
