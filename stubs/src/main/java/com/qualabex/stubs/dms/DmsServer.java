/*
 * Stand-in for the DMS, the data-service server that the DAOs call and that can't be had here. It
 * answers the glossary's and the lineage's services from an in-memory H2 database made from
 * dms-schema.sql and dms-seed.sql. The wire is the DAOs' own: one HTTP POST a call, whose body is
 * the call's arguments written with ObjectOutputStream, answered by a serialized
 * GetArchitectServiceResponseType or RemotableException.
 */
package com.qualabex.stubs.dms;

import com.qualabex.common.server.util.WebStudioConfig;
import com.qualabex.services.common.exception.RemotableException;
import com.qualabex.services.session.spi.model.User;
import com.qualabex.xsd.archserver.DataRow;
import com.qualabex.xsd.archserver.FieldDefinition;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class DmsServer {
    /** One service of the DMS, named by its file name. */
    interface Service {
        Object run(Request request) throws SQLException;
    }

    private final HttpServer _server;
    private final String _databaseUrl;
    private final Connection _db;
    private final String _user;
    private final String _password;
    private final Map<String, Service> _services = new HashMap<String, Service>();

    private DmsServer(int port, String user, String password) throws IOException, SQLException {
        _user = user;
        _password = password;
        _server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        _databaseUrl = "jdbc:h2:mem:dms" + _server.getAddress().getPort() + ";DB_CLOSE_DELAY=-1";
        _db = DriverManager.getConnection(_databaseUrl);
        try (Statement statement = _db.createStatement()) {
            statement.execute("RUNSCRIPT FROM 'classpath:/dms-schema.sql'");
            statement.execute("RUNSCRIPT FROM 'classpath:/dms-seed.sql'");
        }
        new ReferenceServices(_db).register(_services);
        new TagServices(_db).register(_services);
        new TermServices(_db).register(_services);
        new EditServices(_db).register(_services);
        new NoteContactServices(_db).register(_services);
        new ProcessServices(_db).register(_services);
        new LineageServices(_db).register(_services);
        _server.createContext("/", this::handle);
    }

    /**
     * Starts the stand-in on the given port (0 for a free one), accepting only the given user.
     */
    public static DmsServer start(int port, String user, String password) throws IOException, SQLException {
        DmsServer dms = new DmsServer(port, user, password);
        dms._server.start();
        return dms;
    }

    public int getPort() {
        return _server.getAddress().getPort();
    }

    /** The in-memory database, for a look at what the stand-in holds. */
    public String getDatabaseUrl() {
        return _databaseUrl;
    }

    public void stop() throws SQLException {
        _server.stop(0);
        try (Statement statement = _db.createStatement()) {
            statement.execute("SHUTDOWN");
        }
    }

    /**
     * Arguments: port (default 21036), user and password (default those of webstudio.properties).
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 21036;
        String user = args.length > 1 ? args[1] : WebStudioConfig.getSetting("dms.user");
        String password = args.length > 2 ? args[2] : WebStudioConfig.getSetting("dms.password");
        DmsServer dms = start(port, user, password);
        System.out.println("DMS stand-in listening on http://localhost:" + dms.getPort() + " for user " + user);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Object answer;
        try (ObjectInputStream in = new ObjectInputStream(exchange.getRequestBody())) {
            answer = answer((User) in.readObject(), (String) in.readObject(), in);
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            answer = new RemotableException("Bad request: " + e, "DMS.BadRequest");
        }
        exchange.sendResponseHeaders(200, 0);
        try (ObjectOutputStream out = new ObjectOutputStream(exchange.getResponseBody())) {
            out.writeObject(answer);
        }
    }

    /** Calls run one at a time, as they share one connection. */
    private synchronized Object answer(User user, String path, ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        if (user == null || !_user.equals(user.name) || !_password.equals(user.password)) {
            return new RemotableException("Login refused: wrong user name or password for "
                    + (user == null ? null : user.name), "DMS.LoginRefused");
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        Service service = _services.get(name);
        if (service == null) {
            return new RemotableException("No such service: " + path, "DMS.NoSuchService");
        }
        Request request = name.endsWith(".djf")
                ? new Request((Map<String, String>) in.readObject())
                : new Request((FieldDefinition[]) in.readObject(), (DataRow[]) in.readObject(),
                        (Map<String, String>) in.readObject());
        try {
            return service.run(request);
        } catch (SQLException | RuntimeException e) {
            return e instanceof RemotableException ? e : new RemotableException(name + " failed: " + e, "DMS.Failed");
        }
    }
}
