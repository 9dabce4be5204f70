package com.qualabex.services.businessdata.spi.model;

/**
 * An account in a role on a term.
 */
public class Contact {
    public Account account;
    public Role role;
}
