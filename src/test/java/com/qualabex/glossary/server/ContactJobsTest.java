/*
 * Exercises term contacts through the glossary service: adding, listing per term and per account,
 * replacing, refusing an unknown role, and notifying. Each test creates its own terms, so results
 * don't depend on the other tests' data. Notifications are checked by reading the outbox table of
 * the server's database over JDBC. Each notification call uses its own subject, so the two kinds
 * can be told apart within one test.
 */
package com.qualabex.glossary.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.qualabex.ServiceTestBase;
import com.qualabex.services.businessdata.spi.model.Account;
import com.qualabex.services.businessdata.spi.model.Contact;
import com.qualabex.services.businessdata.spi.model.QueryResult;
import com.qualabex.services.businessdata.spi.model.Role;
import com.qualabex.services.businessdata.spi.model.Term;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Seeded accounts: 1 Ann and 3 Cara want notifications, 2 Bob and 4 Dan do not. */
class ContactJobsTest extends ServiceTestBase {
    /**
     * Only the account and role ids are set; the names that contactsOf reads come back from the
     * service's listing.
     */
    private static Contact contact(int accountId, int roleId) {
        Contact contact = new Contact();
        contact.account = new Account();
        contact.account.id = accountId;
        contact.role = new Role();
        contact.role.id = roleId;
        return contact;
    }

    /**
     * A null listing counts as empty; each contact reads as account name, a slash, then role name.
     */
    private static List<String> contactsOf(Contact[] contacts) {
        return contacts == null ? List.of() : Arrays.stream(contacts).map(c -> c.account.name + "/" + c.role.name).toList();
    }

    /**
     * Collects the recipients of mails with the given subject, sorted by address; filtering
     * happens here rather than in SQL. A repeated address would appear twice, so a single entry
     * proves a single mail.
     */
    private static List<String> outbox(String subject) throws Exception {
        List<String> recipients = new ArrayList<String>();
        try (Connection db = DriverManager.getConnection(dms.getDatabaseUrl());
             Statement statement = db.createStatement();
             ResultSet rs = statement.executeQuery("SELECT recipient, subject FROM outbox ORDER BY recipient")) {
            while (rs.next()) {
                if (subject.equals(rs.getString(2))) {
                    recipients.add(rs.getString(1));
                }
            }
        }
        return recipients;
    }

    @Test
    void createdContactsAreListedForOneOrMoreTerms() throws Exception {
        Term one = createTerm("Contacted", 0);
        Term two = createTerm("Also contacted", 0);
        assertEquals(0, glossary.createTermContacts(one.id, new Contact[] {contact(1, 1), contact(2, 2)}, 1).code);
        assertEquals(0, glossary.createTermContacts(two.id, new Contact[] {contact(3, 3)}, 1).code);

        assertEquals(List.of("Ann Admin/Owner", "Bob Steward/Steward"), contactsOf(glossary.getContactListForTerm(one.id)));
        // Two contacts on the first term and one on the second give three in the combined list.
        assertEquals(3, glossary.getContactListForTerms(new int[] {one.id, two.id}).length);
        // Account 3 is a contact on the second term only.
        assertArrayEquals(new int[] {two.id}, glossary.getTermsForContact(3));
    }

    @Test
    void updateTermContactsReplacesThemAll() throws Exception {
        Term term = createTerm("Handed over", 0);
        glossary.createTermContacts(term.id, new Contact[] {contact(1, 1), contact(2, 2)}, 1);
        // Account 4 alone remains, because the update drops accounts 1 and 2 instead of adding to
        // them.
        assertEquals(0, glossary.updateTermContacts(term.id, new Contact[] {contact(4, 1)}, 1).code);
        assertEquals(List.of("Dan Owner/Owner"), contactsOf(glossary.getContactListForTerm(term.id)));

        assertEquals(0, glossary.updateTermContacts(term.id, new Contact[0], 1).code);
        // With every contact removed, the listing is null rather than an empty array.
        assertNull(glossary.getContactListForTerm(term.id));
    }

    @Test
    void aContactWithAnUnknownRoleIsRefusedAndGivenBack() throws Exception {
        Term term = createTerm("Badly contacted", 0);
        Contact unknown = contact(2, 99);
        QueryResult result = glossary.createTermContacts(term.id, new Contact[] {contact(1, 1), unknown}, 1);
        assertEquals(5, result.code);
        // data is the very object that was sent, which identifies the refused contact.
        assertSame(unknown, result.data);
    }

    @Test
    void notifyReachesContactsWhoWantItAndNotifyAllReachesEveryContact() throws Exception {
        Term term = createTerm("Announced", 0);
        // Account 1 wants notifications; account 2, which does not, is added twice with different
        // roles.
        glossary.createTermContacts(term.id, new Contact[] {contact(1, 1), contact(2, 2), contact(2, 3)}, 1);

        glossary.notifyTermContacts(term.id, "Some", "changed", 1);
        // Only account 1's address gets the first mail.
        assertEquals(List.of("ann@example.com"), outbox("Some"));
        glossary.notifyAllTermContacts(term.id, "All", "changed", 1);
        // Account 2 appears once despite its two roles, so each account gets one mail.
        assertEquals(List.of("ann@example.com", "bob@example.com"), outbox("All"));
    }
}
