package com.qualabex.services.businessdata.spi.model;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A glossary term. A summary term carries no items; a populated one holds its version's items in
 * itemMap, keyed by item id.
 */
public class Term extends BasicTerm {
    public String description;
    public int version;
    public int versionID;
    public int importance;
    public int status;
    public boolean populated;
    public Map<Integer, TermItem> itemMap = new HashMap<Integer, TermItem>();
    public int createdByID;
    public String createdByName;
    public Date createdDate;
    public int modifiedByID;
    public String modifiedByName;
    public Date modifiedDate;
    public boolean isLocked;
    public int lockedByID;
    public String lockedByName;
    public Date lockedDate;
}
