package com.qualabex.services.businessdata.spi.model;

/**
 * A term as the hierarchy needs it: id, name and parent.
 */
public class BasicTerm {
    public int id;
    public String name;
    public int parentID;
}
