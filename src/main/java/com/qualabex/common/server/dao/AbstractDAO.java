/*
 * Subclasses supply the DMS address and call runService for data services or runProcessService for
 * process services. Both end in post, which opens a fresh connection for each call, so calls share
 * no connection state. A data call writes five objects (user, path, fields, rows, macros) and a
 * process call writes three (user, path, vars). getFieldMap turns the answer's columns into
 * name-to-position lookups, which the typed readers use to pull values out of string rows.
 */
package com.qualabex.common.server.dao;

import com.qualabex.services.common.exception.RemotableException;
import com.qualabex.services.session.spi.model.User;
import com.qualabex.xsd.archserver.DataRow;
import com.qualabex.xsd.archserver.FieldDefinition;
import com.qualabex.xsd.archserver.GetArchitectServiceResponseType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the DAOs. Each service call is one HTTP POST to the DMS: the body is the call's
 * arguments written in order with an ObjectOutputStream, and the answer is a serialized
 * GetArchitectServiceResponseType, or a RemotableException that is thrown here.
 */
public abstract class AbstractDAO {
    /** The one format in which the DMS writes dates. */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    protected final Log _logger = LogFactory.getLog(getClass());

    /**
     * Read twice on a failed call: once to connect and once for the error text.
     */
    protected abstract String getDMSAddress();

    protected GetArchitectServiceResponseType runService(User user, String path, FieldDefinition[] fields,
                                                         DataRow[] rows) {
        // A null macros map is still written, so the body holds five objects either way.
        return runService(user, path, fields, rows, null);
    }

    protected GetArchitectServiceResponseType runService(User user, String path, FieldDefinition[] fields,
                                                         DataRow[] rows, Map<String, String> macros) {
        return post(user, path, fields, rows, macros);
    }

    protected GetArchitectServiceResponseType runProcessService(User user, String path, Map<String, String> vars) {
        return post(user, path, vars);
    }

    private GetArchitectServiceResponseType post(Object... arguments) {
        Object answer;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(getDMSAddress()).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Closing this stream ends the request body before the answer is read.
            try (ObjectOutputStream out = new ObjectOutputStream(connection.getOutputStream())) {
                for (Object argument : arguments) {
                    out.writeObject(argument);
                }
            }
            // An HTTP error status makes getInputStream throw IOException, which is reported as
            // DMS.Unreachable.
            try (ObjectInputStream in = new ObjectInputStream(connection.getInputStream())) {
                answer = in.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new RemotableException("The DMS at " + getDMSAddress() + " cannot be reached: " + e, "DMS.Unreachable", e);
        }
        // An error the DMS sent back is rethrown with its own code. Any other answer type fails
        // the cast below with ClassCastException, and a null answer returns null.
        if (answer instanceof RemotableException) {
            throw (RemotableException) answer;
        }
        return (GetArchitectServiceResponseType) answer;
    }

    /**
     * Maps column name to position; for example, columns ID, NAME give ID=0, NAME=1. A repeated
     * name keeps its last position.
     */
    protected Map<String, Integer> getFieldMap(FieldDefinition[] fields) {
        Map<String, Integer> map = new HashMap<String, Integer>();
        for (int i = 0; i < fields.length; i++) {
            map.put(fields[i].getName(), i);
        }
        return map;
    }

    /**
     * The index comes from getFieldMap; a name missing there gives null, which throws
     * NullPointerException when unboxed.
     */
    protected String getStringValue(DataRow row, Integer index) {
        return row.getValue(index);
    }

    /**
     * Null or blank reads as 0, and " 42 " reads as 42; other text throws NumberFormatException.
     */
    protected int getIntegerValue(DataRow row, Integer index) {
        String value = row.getValue(index);
        return (value == null || value.trim().isEmpty()) ? 0 : Integer.parseInt(value.trim());
    }

    /**
     * True for Y or true in any case and for exactly 1; N, null and " Y" are false.
     */
    protected boolean getBooleanValue(DataRow row, Integer index) {
        String value = row.getValue(index);
        return "Y".equalsIgnoreCase(value) || "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    protected Date getDateValue(DataRow row, Integer index) {
        String value = row.getValue(index);
        if (value == null || value.isEmpty()) {
            return null;
        }
        try {
            // A new formatter on each call, since SimpleDateFormat is not thread-safe.
            return new SimpleDateFormat(DATE_FORMAT).parse(value);
        } catch (ParseException e) {
            throw new RemotableException("Bad date from the DMS: " + value, "DMS.BadData", e);
        }
    }
}
