/*
 * One call attaches lineage edges to the items passed, for the given account.
 */
package com.qualabex.services.relationship.spi;

import com.qualabex.services.relationship.spi.model.RelationshipItem;

/**
 * The lineage diagram's remoting service.
 */
public interface IRelationshipService {
    RelationshipItem[] getRelationshipItems(RelationshipItem[] items, int accountId) throws Exception;
}
