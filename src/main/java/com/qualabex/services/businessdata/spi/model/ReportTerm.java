package com.qualabex.services.businessdata.spi.model;

/**
 * A term with everything its report shows.
 */
public class ReportTerm {
    public Term term;
    public Tag[] tags;
    public Term[] relatedTerms;
    public HistoryItem[] historyItems;
    public Contact[] contacts;
    public Note[] notes;
    public Term[] children;
    public Term[] parentChildren;
}
