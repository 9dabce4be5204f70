/*
 * One item of a term version, under a parent item and a context. Its attributes keep the order
 * they were added in, and getAttributes hands out the live list.
 */
package com.qualabex.services.businessdata.spi.model;

import java.util.ArrayList;
import java.util.List;

public class TermItem {
    public int id;
    public int parentID;
    public int contextID;
    public String contextType;
    public List<TermItemAttribute> attributes = new ArrayList<TermItemAttribute>();

    public void addAttribute(TermItemAttribute attribute) {
        attributes.add(attribute);
    }

    public List<TermItemAttribute> getAttributes() {
        return attributes;
    }
}
