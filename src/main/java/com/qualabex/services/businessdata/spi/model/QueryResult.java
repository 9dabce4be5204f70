package com.qualabex.services.businessdata.spi.model;

/**
 * The outcome of a change: code 0 when done, else the DMS's result code and message. data holds
 * what the call returns, or what it failed on.
 */
public class QueryResult {
    public int code;
    public String message;
    public Object data;
}
