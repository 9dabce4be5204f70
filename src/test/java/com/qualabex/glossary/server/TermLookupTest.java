/*
 * Looks up terms by id, version, tag, search text and place in the hierarchy, using terms and a
 * tag that createHierarchy makes once for the whole class. @BeforeAll runs before any test and the
 * fields are static, so every test reads the same three terms and tag. Lookups come in two kinds,
 * full terms (getAllTerms, getTermsForSearch, getTermsForTag) and summaries (the ...Info methods),
 * and the tests check that both kinds find the same ids. Ids are compared sorted, so the service's
 * order matters only where a test asserts it.
 */
package com.qualabex.glossary.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualabex.ServiceTestBase;
import com.qualabex.services.businessdata.spi.model.BasicTerm;
import com.qualabex.services.businessdata.spi.model.QueryResult;
import com.qualabex.services.businessdata.spi.model.Tag;
import com.qualabex.services.businessdata.spi.model.Term;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Looks up a small hierarchy: Customer, under it Customer Account, under that Account Balance;
 * Customer Account carries the tag Retail.
 */
class TermLookupTest extends ServiceTestBase {
    private static Term customer;
    private static Term account;
    private static Term balance;
    private static Tag retail;

    @BeforeAll
    static void createHierarchy() throws Exception {
        // Parent id 0 puts the term at the root.
        customer = createTerm("Customer", 0);
        account = createTerm("Customer Account", customer.id);
        balance = createTerm("Account Balance", account.id);
        retail = (Tag) glossary.createTag("Retail", 1).data;
        glossary.updateTagsForTerm(account.id, new int[] {retail.id}, null, 1);
    }

    /**
     * Sorting the ids means the order the service returns does not affect the comparison.
     */
    private static int[] ids(BasicTerm[] terms) {
        return Arrays.stream(terms).mapToInt(t -> t.id).sorted().toArray();
    }

    @Test
    void createTermMakesAPopulatedFirstVersion() throws Exception {
        assertTrue(customer.populated);
        assertEquals("Customer", customer.name);
        assertEquals(1, customer.version);
        assertEquals(customer.id, account.parentID);
        assertEquals(1, customer.createdByID);
        assertEquals("Ann Admin", customer.createdByName);
    }

    @Test
    void createTermRefusesADuplicateOrEmptyNameAndAMissingParent() throws Exception {
        // An existing name and a blank name both answer code 1; a parent id that matches no term
        // answers 5 and returns no data.
        assertEquals(1, glossary.createTerm("Customer", "first", 0, 1).code);
        assertEquals(1, glossary.createTerm(" ", "first", 0, 1).code);
        QueryResult orphan = glossary.createTerm("Orphan", "first", 9999, 1);
        assertEquals(5, orphan.code);
        assertNull(orphan.data);
    }

    @Test
    void fullTermListsFindTheTerms() throws Exception {
        // getAllTerms is expected to return exactly these three terms, so the check depends on no
        // other terms existing when it runs.
        assertArrayEquals(new int[] {customer.id, account.id, balance.id}, ids(glossary.getAllTerms()));
        assertArrayEquals(new int[] {account.id}, ids(glossary.getTermsForTag(retail.id)));
        // The upper-case text "CUSTOMER" matches "Customer" and "Customer Account" but not
        // "Account Balance", so the search ignores case.
        assertArrayEquals(new int[] {customer.id, account.id}, ids(glossary.getTermsForSearch("CUSTOMER")));
    }

    @Test
    void aSearchThatMatchesNoTermGivesAnEmptyArray() throws Exception {
        assertEquals(0, glossary.getTermsForSearch("no such words").length);
        assertEquals(0, glossary.getTermsInfoForSearch("no such words").length);
    }

    @Test
    void summaryListsFindTheTerms() throws Exception {
        assertArrayEquals(new int[] {customer.id, account.id, balance.id}, ids(glossary.getAllTermsInfo()));
        assertArrayEquals(new int[] {account.id}, ids(glossary.getTermsInfoForTag(retail.id)));
        // Lower-case "account" matches "Customer Account" and "Account Balance".
        assertArrayEquals(new int[] {account.id, balance.id}, ids(glossary.getTermsInfoForSearch("account")));
        // Results come back in the order the ids were asked for: balance first, then customer.
        Term[] info = glossary.getTermInfo(new int[] {balance.id, customer.id}, 1);
        assertEquals("Account Balance", info[0].name);
        assertEquals(account.id, info[0].parentID);
        assertEquals("Customer", info[1].name);
    }

    @Test
    void childrenOfATermOrOfTheRoot() throws Exception {
        assertArrayEquals(new int[] {account.id}, ids(glossary.getTermChildrenInfo(customer.id, 1)));
        // Id 0 stands for the root, and only Customer sits there.
        assertArrayEquals(new int[] {customer.id}, ids(glossary.getTermChildrenInfo(0, 1)));
    }

    @Test
    void ancestorsAreListedNearestFirst() throws Exception {
        // Nearest first: the parent, then the grandparent. A root term has no ancestors.
        Term[] ancestors = glossary.getTermAncestorInfo(balance.id, 1);
        assertEquals(Arrays.asList("Customer Account", "Customer"), Arrays.stream(ancestors).map(t -> t.name).toList());
        assertEquals(0, glossary.getTermAncestorInfo(customer.id, 1).length);
    }

    @Test
    void basicAncestorsPutTheTermItselfFirstWhenAsked() throws Exception {
        // Without the term itself the list is parent, then grandparent, and each entry carries its
        // own parentID.
        BasicTerm[] without = glossary.getBasicTermAncestorInfo(balance.id, 1, false);
        assertEquals(Arrays.asList(account.id, customer.id), Arrays.stream(without).map(t -> t.id).toList());
        assertEquals(customer.id, without[0].parentID);

        // With true, the term itself comes first, ahead of its ancestors.
        BasicTerm[] with = glossary.getBasicTermAncestorInfo(balance.id, 1, true);
        assertEquals(Arrays.asList(balance.id, account.id, customer.id), Arrays.stream(with).map(t -> t.id).toList());
    }

    @Test
    void singleTermsByIdAndVersion() throws Exception {
        Term term = glossary.getTerm(account.id);
        assertEquals("Customer Account", term.name);
        assertTrue(term.populated);
        assertArrayEquals(new int[] {customer.id, balance.id}, ids(glossary.getTerms(new int[] {customer.id, balance.id})));

        QueryResult current = glossary.getCurrentTermVersionID(account.id);
        assertEquals(0, current.code);
        // The current version id is the versionID of the term just fetched. An unknown id makes
        // getTerm return null and getCurrentTermVersionID answer a non-zero code.
        assertEquals(term.versionID, current.data);
        assertEquals(1, glossary.getTermFromVersion(account.id, term.versionID).version);
        assertNull(glossary.getTerm(9999));
        assertNotEquals(0, glossary.getCurrentTermVersionID(9999).code);
    }
}
