/*
 * Tests tags: creating, renaming and deleting them, and linking tags and terms from either side
 * with updateTagsForTerm and updateTermsForTag. Duplicate names are refused, so each test uses
 * names of its own. Add and remove lists go together in one call, and the result is read back with
 * getTagsForTerm or getTagsForTerms. Ids that match no tag answer code 5.
 */
package com.qualabex.glossary.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.qualabex.ServiceTestBase;
import com.qualabex.services.businessdata.spi.model.QueryResult;
import com.qualabex.services.businessdata.spi.model.Tag;
import com.qualabex.services.businessdata.spi.model.Term;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class TagJobsTest extends ServiceTestBase {
    /**
     * Fails the calling test with the service's message unless creation answers 0, so later steps
     * never run with a missing tag.
     */
    private static Tag createTag(String name) throws Exception {
        QueryResult result = glossary.createTag(name, 1);
        assertEquals(0, result.code, result.message);
        return (Tag) result.data;
    }

    private static String[] names(Tag[] tags) {
        return Arrays.stream(tags).map(t -> t.name).toArray(String[]::new);
    }

    @Test
    void createdTagsAreListed() throws Exception {
        Tag tag = createTag("Finance");
        assertEquals("Finance", tag.name);
        assertEquals(tag.id, Arrays.stream(glossary.getTagList()).filter(t -> "Finance".equals(t.name))
                .findFirst().orElseThrow().id);
    }

    @Test
    void aDuplicateOrEmptyTagNameIsRefusedWithoutData() throws Exception {
        createTag("Sales");
        // A name that is already taken and an empty name are both refused with a non-zero code and
        // no data.
        for (String name : new String[] {"Sales", ""}) {
            QueryResult result = glossary.createTag(name, 1);
            assertNotEquals(0, result.code);
            assertNull(result.data);
        }
    }

    @Test
    void renameTagGivesTheNewName() throws Exception {
        Tag tag = createTag("Old name");
        QueryResult result = glossary.renameTag(tag.id, "New name", 1);
        assertEquals(0, result.code);
        // On success renameTag returns the new name as a string in result.data, not a Tag.
        assertEquals("New name", result.data);
        assertEquals(5, glossary.renameTag(9999, "Any", 1).code);
    }

    @Test
    void deleteTagDropsItAndItsLinks() throws Exception {
        Tag tag = createTag("Doomed");
        Term term = createTerm("Tagged for deletion", 0);
        // An empty array for removals; null is also passed in other calls in these tests.
        glossary.updateTagsForTerm(term.id, new int[] {tag.id}, new int[0], 1);
        assertEquals(0, glossary.deleteTag(tag.id, 1).code);
        // Deleting the tag also removes its links, so the term has no tags left.
        assertEquals(0, glossary.getTagsForTerm(term.id).length);
        // A second delete of the same id finds nothing and answers 5.
        assertEquals(5, glossary.deleteTag(tag.id, 1).code);
    }

    @Test
    void updateTagsForTermAddsAndRemovesInOneCall() throws Exception {
        Tag keep = createTag("Keep");
        Tag drop = createTag("Drop");
        Tag add = createTag("Add");
        Term term = createTerm("Revenue", 0);
        assertEquals(0, glossary.updateTagsForTerm(term.id, new int[] {keep.id, drop.id}, null, 1).code);

        // Adds "Add" and removes "Drop" in one call. The expected list is in name order, not
        // creation or id order, since "Keep" was created before "Add".
        assertEquals(0, glossary.updateTagsForTerm(term.id, new int[] {add.id}, new int[] {drop.id}, 1).code);
        assertArrayEquals(new String[] {"Add", "Keep"}, names(glossary.getTagsForTerm(term.id)));

        // One unknown tag id in the add list makes the call answer 5.
        assertEquals(5, glossary.updateTagsForTerm(term.id, new int[] {9999}, null, 1).code);
    }

    @Test
    void updateTermsForTagLinksTermsThatGetTagsForTermsFinds() throws Exception {
        Tag tag = createTag("Shared");
        Term one = createTerm("Margin", 0);
        Term two = createTerm("Cost", 0);
        assertEquals(0, glossary.updateTermsForTag(tag.id, new int[] {one.id, two.id}, null, 1).code);
        assertEquals(0, glossary.updateTermsForTag(tag.id, null, new int[] {two.id}, 1).code);

        // After the removal only the first term still carries the tag, so the lookup over both
        // terms yields "Shared" once.
        assertArrayEquals(new String[] {"Shared"}, names(glossary.getTagsForTerms(new int[] {one.id, two.id})));
        assertEquals(0, glossary.getTagsForTerm(two.id).length);
    }
}
