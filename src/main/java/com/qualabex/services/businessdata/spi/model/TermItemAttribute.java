/*
 * A named value of a term item, with its value id and required flag.
 */
package com.qualabex.services.businessdata.spi.model;

public class TermItemAttribute {
    public int id;
    public String name;
    public String value;
    public int valueID;
    public boolean isRequired;
}
