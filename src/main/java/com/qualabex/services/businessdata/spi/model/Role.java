/*
 * A contact role, known by id, name and description.
 */
package com.qualabex.services.businessdata.spi.model;

public class Role {
    public int id;
    public String name;
    public String desc;
}
