package com.qualabex.services.businessdata.spi.model;

import java.util.Map;

/**
 * An edit of a term: the items to write, keyed by context type, each an Object[] of TermItem, and
 * the label of the version the edit makes.
 */
public class TermUpdate extends Term {
    public String versionLabel;
    public Map<String, Object[]> updateItems;
}
