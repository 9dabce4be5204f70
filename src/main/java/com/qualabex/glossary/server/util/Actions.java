/*
 * ACTION column codes that mark each row of a tag–term update batch.
 */
package com.qualabex.glossary.server.util;

public class Actions {
    public static final String ACTION_DELETE = "DELETE";
    public static final String ACTION_DONE = "DONE";
    public static final String ACTION_INSERT = "INSERT";
}
