package com.qualabex.services.session.spi.model;

import java.io.Serializable;

/**
 * The credentials that each DMS call carries.
 */
public class User implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name;
    public String password;
}
