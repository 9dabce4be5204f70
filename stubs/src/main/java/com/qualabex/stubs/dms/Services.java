/*
 * Part of the DMS stand-in (see DmsServer): the database helpers that its service groups share.
 */
package com.qualabex.stubs.dms;

import com.qualabex.xsd.archserver.GetArchitectServiceResponseType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

abstract class Services {
    protected final Connection _db;

    Services(Connection db) {
        _db = db;
    }

    abstract void register(Map<String, DmsServer.Service> services);

    /** Runs a query and answers its rows, under the column labels that the SQL gives. */
    protected Answer select(String sql, Object... params) throws SQLException {
        return selectInto(null, sql, params);
    }

    /** Adds a query's rows to an answer, or makes one named by the query's labels when it is null. */
    protected Answer selectInto(Answer answer, String sql, Object... params) throws SQLException {
        try (PreparedStatement statement = prepare(sql, params); ResultSet rs = statement.executeQuery()) {
            ResultSetMetaData meta = rs.getMetaData();
            Object[] values = new Object[meta.getColumnCount()];
            if (answer == null) {
                String[] labels = new String[values.length];
                for (int i = 0; i < labels.length; i++) {
                    labels[i] = meta.getColumnLabel(i + 1).toUpperCase();
                }
                answer = new Answer(labels);
            }
            while (rs.next()) {
                for (int i = 0; i < values.length; i++) {
                    values[i] = rs.getObject(i + 1);
                }
                answer.row(values.clone());
            }
        }
        return answer;
    }

    protected GetArchitectServiceResponseType respond(String sql, Object... params) throws SQLException {
        return select(sql, params).response();
    }

    protected int update(String sql, Object... params) throws SQLException {
        try (PreparedStatement statement = prepare(sql, params)) {
            return statement.executeUpdate();
        }
    }

    /** Runs an insert and answers the key it generated. */
    protected int insert(String sql, Object... params) throws SQLException {
        try (PreparedStatement statement = prepare(sql, params)) {
            statement.executeUpdate();
            try (ResultSet keys = statement.getGeneratedKeys()) {
                keys.next();
                return keys.getInt(1);
            }
        }
    }

    /** The first column of the first row, or null when there is no row. */
    protected Object value(String sql, Object... params) throws SQLException {
        try (PreparedStatement statement = prepare(sql, params); ResultSet rs = statement.executeQuery()) {
            return rs.next() ? rs.getObject(1) : null;
        }
    }

    /** The first column of every row, as numbers. */
    protected List<Integer> numbers(String sql, Object... params) throws SQLException {
        List<Integer> numbers = new ArrayList<Integer>();
        try (PreparedStatement statement = prepare(sql, params); ResultSet rs = statement.executeQuery()) {
            while (rs.next()) {
                numbers.add(rs.getInt(1));
            }
        }
        return numbers;
    }

    protected boolean exists(String sql, Object... params) throws SQLException {
        return value(sql, params) != null;
    }

    private PreparedStatement prepare(String sql, Object... params) throws SQLException {
        PreparedStatement statement = _db.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
        for (int i = 0; i < params.length; i++) {
            statement.setObject(i + 1, params[i]);
        }
        return statement;
    }
}
