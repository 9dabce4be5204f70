/*
 * Tests term changes that write versions or take locks: updateTerm, history and restore, locking,
 * duplicating, renaming, deleting with children, related terms, moving to a new parent and the
 * monitor trigger lookup. edit() bases each change on the versionID of the Term it is given, so a
 * second edit built from the same Term object is refused as stale. Account 1 acts in most calls;
 * lockByAnother takes the lock as account 2, so refusals with code 10 and a TermLockStatus naming
 * account 2 can be checked. Tests read state back through getHistoryListForTerm, getTermLockStatus
 * and getTerm to show that refused or failed calls left nothing changed.
 */
package com.qualabex.glossary.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualabex.ServiceTestBase;
import com.qualabex.services.businessdata.spi.model.HistoryItem;
import com.qualabex.services.businessdata.spi.model.QueryResult;
import com.qualabex.services.businessdata.spi.model.Term;
import com.qualabex.services.businessdata.spi.model.TermItem;
import com.qualabex.services.businessdata.spi.model.TermItemAttribute;
import com.qualabex.services.businessdata.spi.model.TermLockStatus;
import com.qualabex.services.businessdata.spi.model.TermUpdate;

import flex.messaging.MessageException;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

class TermEditTest extends ServiceTestBase {
    /** An edit of a term's current version: one item of a context type, with name and value pairs. */
    private static TermUpdate edit(Term term, String contextType, int itemId, String... namesAndValues) {
        // The item id picks the value within the context type, such as 11 under IMPORTANCE or 21
        // under STATUS.
        TermItem item = new TermItem();
        item.id = itemId;
        // Arguments come in name, value pairs, so i steps by 2 and the count must be even.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            TermItemAttribute attribute = new TermItemAttribute();
            attribute.name = namesAndValues[i];
            attribute.value = namesAndValues[i + 1];
            item.addAttribute(attribute);
        }
        TermUpdate update = new TermUpdate();
        update.id = term.id;
        // The version the edit is based on; once a newer version exists, the service refuses the
        // edit.
        update.versionID = term.versionID;
        update.versionLabel = "edited";
        // updateItems maps a context type to its items; each edit here holds one item.
        update.updateItems = Collections.singletonMap(contextType, new Object[] {item});
        return update;
    }

    private static TermItemAttribute attribute(Term term, String contextType) {
        // Takes the first item of the context type in the term's itemMap and returns its first
        // attribute; throws if the term has no such item.
        return term.itemMap.values().stream().filter(i -> contextType.equals(i.contextType)).findFirst()
                .orElseThrow().getAttributes().get(0);
    }

    private static int[] ids(Term[] terms) {
        return Arrays.stream(terms).mapToInt(t -> t.id).sorted().toArray();
    }

    private static void lockByAnother(Term term) throws Exception {
        // Account 2 takes the lock, and the calling test fails at once if that is refused.
        assertEquals(0, glossary.lockTerm(term.id, 2).code);
    }

    @Test
    void updateTermWritesANewEnabledVersion() throws Exception {
        Term term = createTerm("Churn", 0);
        // Sets IMPORTANCE to item 11 with label "High". The result is version 2, and getTermInfo
        // then reports importance as the item id, 11.
        QueryResult result = glossary.updateTerm(edit(term, "IMPORTANCE", 11, "Label", "High"), 1);
        assertEquals(0, result.code, result.message);
        Term updated = (Term) result.data;
        assertEquals(2, updated.version);
        assertEquals("High", attribute(updated, "IMPORTANCE").value);
        assertEquals(11, glossary.getTermInfo(new int[] {term.id}, 1)[0].importance);
    }

    @Test
    void updateTermWhoseAttributeStepFailsLeavesNoVersion() throws Exception {
        Term term = createTerm("Tenure", 0);
        // An empty attribute name makes the update fail with code 1. The history stays at one
        // version and the current version id is unchanged, so no partial version is left.
        QueryResult result = glossary.updateTerm(edit(term, "STATUS", 21, "", "Draft"), 1);
        assertEquals(1, result.code);
        assertEquals(1, glossary.getHistoryListForTerm(term.id).length);
        assertEquals(term.versionID, glossary.getCurrentTermVersionID(term.id).data);
    }

    @Test
    void updateTermOnAStaleVersionIsRefused() throws Exception {
        Term term = createTerm("Basket", 0);
        assertEquals(0, glossary.updateTerm(edit(term, "STATUS", 21, "Label", "Draft"), 1).code);
        // term still holds version 1's versionID after the first update, so this second edit is
        // stale, is refused, and the history stays at two versions.
        assertNotEquals(0, glossary.updateTerm(edit(term, "STATUS", 22, "Label", "Approved"), 1).code);
        assertEquals(2, glossary.getHistoryListForTerm(term.id).length);
    }

    @Test
    void historyListsVersionsNewestFirst() throws Exception {
        Term term = createTerm("Lifetime Value", 0);
        glossary.updateTerm(edit(term, "STATUS", 21, "Label", "Draft"), 1);
        HistoryItem[] history = glossary.getHistoryListForTerm(term.id);
        // Newest first, and only the newest version is enabled: version 2 is "Y", version 1 is
        // "N".
        assertEquals(Arrays.asList(2, 1), Arrays.stream(history).map(h -> h.version).toList());
        assertEquals(Arrays.asList("Y", "N"), Arrays.stream(history).map(h -> h.enabled).toList());
        assertEquals("edited", history[0].label);
        assertEquals("Ann Admin", history[0].acctName);
        // history[1] is the oldest version here, and loading it by its versionId gives version 1.
        assertEquals(1, glossary.getTermFromVersion(term.id, history[1].versionId).version);
    }

    @Test
    void restoreTermMakesACurrentCopyOfAnOldVersionAndUnlocks() throws Exception {
        Term term = createTerm("Segment", 0);
        glossary.updateTerm(edit(term, "STATUS", 21, "Label", "Draft"), 1);
        HistoryItem first = glossary.getHistoryListForTerm(term.id)[1];

        // Restoring version 1, which had no STATUS item, writes version 3 with that content,
        // labels it with the change reason, and leaves the term unlocked.
        QueryResult result = glossary.restoreTerm(term.id, first, 1, "restored");
        assertEquals(0, result.code, result.message);
        Term restored = (Term) result.data;
        assertEquals(3, restored.version);
        assertFalse(restored.isLocked);
        assertTrue(restored.itemMap.values().stream().noneMatch(i -> "STATUS".equals(i.contextType)));
        assertEquals("restored", glossary.getHistoryListForTerm(term.id)[0].label);
    }

    @Test
    void restoreTermWhileAnotherHoldsTheLockRestoresNothing() throws Exception {
        Term term = createTerm("Region", 0);
        glossary.updateTerm(edit(term, "STATUS", 21, "Label", "Draft"), 1);
        HistoryItem first = glossary.getHistoryListForTerm(term.id)[1];
        lockByAnother(term);

        // Account 2 holds the lock, so the restore answers 10 with account 2's lock status and
        // writes no version.
        QueryResult result = glossary.restoreTerm(term.id, first, 1, "restored");
        assertEquals(10, result.code);
        assertEquals(2, ((TermLockStatus) result.data).lockedByID);
        assertEquals(2, glossary.getHistoryListForTerm(term.id).length);
    }

    @Test
    void restoreTermThatFailsAtTheDmsStillUnlocks() throws Exception {
        Term term = createTerm("Cohort", 0);
        HistoryItem first = glossary.getHistoryListForTerm(term.id)[0];

        // the change reason is longer than the DMS keeps for a version label
        assertThrows(MessageException.class, () -> glossary.restoreTerm(term.id, first, 1, "r".repeat(401)));
        // Even though restoreTerm threw, the term is not left locked.
        assertFalse(((TermLockStatus) glossary.getTermLockStatus(term.id).data).isLocked);
    }

    @Test
    void restoreOfADeletedTermAnswersNotFound() throws Exception {
        Term term = createTerm("Share of Wallet", 0);
        HistoryItem first = glossary.getHistoryListForTerm(term.id)[0];
        // After the term is deleted, a restore of its first version answers code 5.
        glossary.deleteTerms(new int[] {term.id}, 1);

        assertEquals(5, glossary.restoreTerm(term.id, first, 1, "restored").code);
    }

    @Test
    void locksAreHeldByOneAccount() throws Exception {
        Term term = createTerm("Channel", 0);
        // Once account 1 holds the lock, account 2 can neither lock nor unlock the term (code 10).
        // Only the holder can unlock it, and an unknown id answers 5.
        QueryResult locked = glossary.lockTerm(term.id, 1);
        TermLockStatus status = (TermLockStatus) locked.data;
        assertTrue(status.isLocked);
        assertEquals("Ann Admin", status.lockedByName);
        assertEquals(10, glossary.lockTerm(term.id, 2).code);
        assertEquals(10, glossary.unlockTerm(term.id, 2).code);

        assertEquals(0, glossary.unlockTerm(term.id, 1).code);
        assertFalse(((TermLockStatus) glossary.getTermLockStatus(term.id).data).isLocked);
        assertEquals(5, glossary.lockTerm(9999, 1).code);
    }

    @Test
    void duplicateTermCopiesTheCurrentAttributes() throws Exception {
        Term term = createTerm("Invoice", 0);
        glossary.updateTerm(edit(term, "IMPORTANCE", 12, "Label", "Medium"), 1);
        // The copy is a new term that starts again at version 1 and carries the "Medium"
        // importance of the source's current version.
        QueryResult result = glossary.duplicateTerm(term.id, "Invoice Copy", "first", 0, 1);
        assertEquals(0, result.code, result.message);
        Term copy = (Term) result.data;
        assertEquals("Invoice Copy", copy.name);
        assertEquals(1, copy.version);
        assertEquals("Medium", attribute(copy, "IMPORTANCE").value);
    }

    @Test
    void renameTermAndItsRefusals() throws Exception {
        Term term = createTerm("Revenew", 0);
        assertEquals(0, glossary.renameTerm(term.id, "Revenue", 1).code);
        assertEquals("Revenue", glossary.getTerm(term.id).name);
        // An empty name is refused with code 1, and the name set just before stays.
        assertEquals(1, glossary.renameTerm(term.id, "", 1).code);

        lockByAnother(term);
        // While account 2 holds the lock, a rename by account 1 answers 10 and the name stays.
        assertEquals(10, glossary.renameTerm(term.id, "Income", 1).code);
        assertEquals("Revenue", glossary.getTerm(term.id).name);
    }

    @Test
    void deleteTermsTakesTheChildrenWithIt() throws Exception {
        Term parent = createTerm("Product", 0);
        Term child = createTerm("Product Line", parent.id);
        // Deleting the parent also deletes its child. There is one result per deleted term, with
        // the Term in data; the order is not asserted, so the ids are sorted before they are
        // compared.
        QueryResult[] results = glossary.deleteTerms(new int[] {parent.id}, 1);
        assertEquals(2, results.length);
        assertTrue(Arrays.stream(results).allMatch(r -> r.code == 0));
        assertArrayEquals(new int[] {parent.id, child.id},
                Arrays.stream(results).mapToInt(r -> ((Term) r.data).id).sorted().toArray());
        int[] left = ids(glossary.getAllTermsInfo());
        assertTrue(Arrays.stream(left).noneMatch(id -> id == parent.id || id == child.id));
    }

    @Test
    void deleteOfATermLockedByAnotherGivesTheLockStatus() throws Exception {
        Term parent = createTerm("Supplier", 0);
        Term child = createTerm("Supplier Site", parent.id);
        lockByAnother(child);
        // The child is locked by account 2, so the call returns a single result with code 10 and
        // account 2's lock status, and the parent is not deleted.
        QueryResult[] results = glossary.deleteTerms(new int[] {parent.id}, 1);
        assertEquals(1, results.length);
        assertEquals(10, results[0].code);
        assertEquals(2, ((TermLockStatus) results[0].data).lockedByID);
        assertEquals("Supplier", glossary.getTerm(parent.id).name);
    }

    @Test
    void relatedTermsAreAddedAndRemoved() throws Exception {
        Term term = createTerm("Order", 0);
        Term line = createTerm("Order Line", 0);
        Term item = createTerm("Order Item", 0);
        assertEquals(0, glossary.updateRelatedTermsForTerm(term.id, new int[] {line.id, item.id}, null, 1).code);
        assertEquals(0, glossary.updateRelatedTermsForTerm(term.id, null, new int[] {item.id}, 1).code);

        // Of the two related terms added, only the one not removed is left.
        assertArrayEquals(new int[] {line.id}, glossary.getRelatedTermIDsForTerm(term.id));
        assertEquals("Order Line", glossary.getRelatedTermsForTerm(term.id, 1)[0].name);
        assertEquals(5, glossary.updateRelatedTermsForTerm(term.id, new int[] {9999}, null, 1).code);
    }

    @Test
    void updateParentForTermsMovesTermsButNotUnderThemselves() throws Exception {
        Term a = createTerm("Asset", 0);
        Term b = createTerm("Fixed Asset", 0);
        // Moves b under a; the result data holds the moved terms with their new parentID.
        QueryResult moved = glossary.updateParentForTerms(new int[] {b.id}, a.id, 1);
        assertEquals(0, moved.code);
        assertEquals(a.id, ((Term[]) moved.data)[0].parentID);

        // b is now a's child, so moving a under b would form a loop, and moving a under itself is
        // refused the same way; both answer 23 and a stays at the root (parentID 0).
        assertEquals(23, glossary.updateParentForTerms(new int[] {a.id}, b.id, 1).code);
        assertEquals(23, glossary.updateParentForTerms(new int[] {a.id}, a.id, 1).code);
        assertEquals(0, glossary.getTerm(a.id).parentID);
    }

    @Test
    void termsForMonitorTriggerHoldTheTaskRuleAndRepository() throws Exception {
        Term watched = createTerm("Watched", 0);
        Term other = createTerm("Unwatched", 0);
        // Both terms get a MONITOR item with the same task and repository but different rules, so
        // looking up all three values must find only the watched term.
        glossary.updateTerm(edit(watched, "MONITOR", 0, "TaskName", "nightly", "RuleName", "not null",
                "RepositoryGUID", "repo-1"), 1);
        glossary.updateTerm(edit(other, "MONITOR", 0, "TaskName", "nightly", "RuleName", "unique",
                "RepositoryGUID", "repo-1"), 1);
        assertArrayEquals(new int[] {watched.id},
                ids(glossary.getTermsForMonitorTrigger("nightly", "not null", "repo-1")));
    }
}
