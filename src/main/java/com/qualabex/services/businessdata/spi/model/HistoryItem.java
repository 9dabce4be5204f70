package com.qualabex.services.businessdata.spi.model;

import java.util.Date;

/**
 * One version of a term. enabled is the DMS's flag as sent, Y for the current version.
 */
public class HistoryItem {
    public int versionId;
    public int version;
    public String label;
    public String enabled;
    public Date termVersionCreateDate;
    public int acctId;
    public String acctName;
}
