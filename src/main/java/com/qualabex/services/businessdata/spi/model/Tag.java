/*
 * A tag, known by id and name, that groups terms.
 */
package com.qualabex.services.businessdata.spi.model;

public class Tag {
    public int id;
    public String name;
}
