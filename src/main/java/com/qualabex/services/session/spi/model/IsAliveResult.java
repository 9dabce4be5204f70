package com.qualabex.services.session.spi.model;

/**
 * Whether the DMS answers for given credentials; message holds its refusal when it does not.
 */
public class IsAliveResult {
    public boolean alive;
    public String message;
}
