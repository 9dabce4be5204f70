package com.qualabex.services.relationship.spi.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An object of the lineage diagram. isRelated says that it has relationships of its own to load.
 */
public class RelationshipItem {
    public String id;
    public String name;
    public String type;
    public String additionalInfo;
    public String tooltip;
    public boolean isRelated;
    public List<Relationship> relationships = new ArrayList<Relationship>();

    public void addRelated(Relationship relationship) {
        relationships.add(relationship);
    }
}
