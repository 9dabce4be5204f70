/*
 * A term note in one language, with its author account and creation time.
 */
package com.qualabex.services.businessdata.spi.model;

import java.util.Date;

public class Note {
    public int id;
    public String text;
    public String languageId;
    public int accountId;
    public String accountName;
    public Date createDate;
}
