/*
 * Checks the lineage service against the server's seeded edges. Each item passed gets its own
 * edges in the seeded order, and a related item comes back with its name, type, extra info and
 * tooltip filled in. A call in which no item has any edge answers null instead of the array.
 */
package com.qualabex.diagram.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualabex.ServiceTestBase;
import com.qualabex.services.relationship.spi.model.Relationship;
import com.qualabex.services.relationship.spi.model.RelationshipItem;

import java.util.List;

import org.junit.jupiter.api.Test;

class RelationshipServiceTest extends ServiceTestBase {
    private static RelationshipItem item(String id, String type) {
        RelationshipItem item = new RelationshipItem();
        item.id = id;
        item.type = type;
        return item;
    }

    /**
     * Renders each edge as type:id, adding + when the related item has edges of its own; for
     * example, WRITES:tbl-dw-customers+.
     */
    private static List<String> related(RelationshipItem item) {
        return item.relationships.stream()
                .map(r -> r.typeOfRelationship + ":" + r.item.id + (r.item.isRelated ? "+" : "")).toList();
    }

    @Test
    void itemsOfSeveralTypesGetTheirRelationships() throws Exception {
        RelationshipItem job = item("job-load-customers", "DataJob");
        RelationshipItem refData = item("ref-countries", "LS");
        RelationshipItem table = item("tbl-dw-customers", "TABLE");
        RelationshipItem lonely = item("tbl-src-customers", "TABLE");
        RelationshipItem[] items = {job, refData, table, lonely};

        // The answer is the caller's own array, filled in place, so the later asserts read the
        // original items.
        assertSame(items, relationships.getRelationshipItems(items, 1));
        assertEquals(List.of("WRITES:tbl-dw-customers+", "READS:tbl-src-customers"), related(job));
        assertEquals(List.of("READS:tbl-country-codes", "ENRICHES:tbl-dw-customers+"), related(refData));
        assertEquals(List.of("READ_BY:job-customer-report"), related(table));
        // An item with no edges keeps an empty list when other items in the same call have edges.
        assertTrue(lonely.relationships.isEmpty());

        Relationship write = job.relationships.get(0);
        assertEquals("DW_CUSTOMERS", write.item.name);
        assertEquals("TABLE", write.item.type);
        assertEquals("warehouse", write.item.additionalInfo);
        assertEquals("Target table of the load", write.item.tooltip);
    }

    @Test
    void noEdgesForAnyItemGivesNull() throws Exception {
        // The same edgeless item sent alone makes the whole answer null.
        assertNull(relationships.getRelationshipItems(new RelationshipItem[] {item("tbl-src-customers", "TABLE")}, 1));
    }
}
