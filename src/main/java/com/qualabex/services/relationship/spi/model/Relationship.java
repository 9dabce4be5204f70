package com.qualabex.services.relationship.spi.model;

/**
 * An edge of the lineage diagram, pointing at the related item.
 */
public class Relationship {
    public String id;
    public RelationshipItem item;
    public String typeOfRelationship;
}
