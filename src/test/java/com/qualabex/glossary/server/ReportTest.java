/*
 * Gives one term a child, a related term, a tag, a note and a contact, then checks that
 * getAdditionalTermReportInfo returns all of them in one ReportTerm. The report is requested with
 * the summary from getTermInfo, and report.term is asserted to be populated, so the report call
 * fills in the full term. The result codes of the setup calls are not checked; a failed setup step
 * shows up as a missing part of the report.
 */
package com.qualabex.glossary.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualabex.ServiceTestBase;
import com.qualabex.services.businessdata.spi.model.Account;
import com.qualabex.services.businessdata.spi.model.Contact;
import com.qualabex.services.businessdata.spi.model.Note;
import com.qualabex.services.businessdata.spi.model.ReportTerm;
import com.qualabex.services.businessdata.spi.model.Role;
import com.qualabex.services.businessdata.spi.model.Tag;
import com.qualabex.services.businessdata.spi.model.Term;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ReportTest extends ServiceTestBase {
    @Test
    void theReportGathersAllThatIsKnownOfATerm() throws Exception {
        Term parent = createTerm("Reported", 0);
        Term child = createTerm("Reported Child", parent.id);
        Term related = createTerm("Reported Relative", 0);
        // createTag returns the new Tag in result.data.
        Tag tag = (Tag) glossary.createTag("Reported Tag", 1).data;
        // A null removal list: this call only adds.
        glossary.updateTagsForTerm(parent.id, new int[] {tag.id}, null, 1);
        glossary.updateRelatedTermsForTerm(parent.id, new int[] {related.id}, null, 1);
        Note note = new Note();
        note.text = "worth a report";
        glossary.createTermNotes(parent, new Note[] {note}, 1);
        // A contact needs only an account id and a role id; the account name asserted below is
        // filled in by the report.
        Contact contact = new Contact();
        contact.account = new Account();
        contact.account.id = 1;
        contact.role = new Role();
        contact.role.id = 1;
        glossary.createTermContacts(parent.id, new Contact[] {contact}, 1);

        Term summary = glossary.getTermInfo(new int[] {parent.id}, 1)[0];
        ReportTerm report = glossary.getAdditionalTermReportInfo(summary, 1);
        assertTrue(report.term.populated);
        assertEquals("Reported Tag", report.tags[0].name);
        assertEquals(related.id, report.relatedTerms[0].id);
        // Only one history item, because the term was created and never updated.
        assertEquals(1, report.historyItems.length);
        assertEquals("Ann Admin", report.contacts[0].account.name);
        assertEquals("worth a report", report.notes[0].text);
        assertEquals(child.id, report.children[0].id);
        // The parent sits at the root, so parentChildren is expected to include the parent itself.
        assertTrue(Arrays.stream(report.parentChildren).anyMatch(t -> t.id == parent.id));
    }
}
