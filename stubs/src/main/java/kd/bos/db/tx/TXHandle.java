/*
 * Stand-in for the host platform's TXHandle: one open transaction, with a connection per route
 * opened on first use. close() commits, or rolls back when a statement in it failed, and makes the
 * transaction it was opened beside current again.
 */
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class TXHandle implements AutoCloseable {

    private final Map<String, Connection> connections = new HashMap<>();
    private boolean failed;

    TXHandle() {
    }

    public Connection getConnection(String routeKey, String url) throws SQLException {
        Connection connection = connections.get(routeKey);
        if (connection == null) {
            connection = DriverManager.getConnection(url);
            connection.setAutoCommit(false);
            connections.put(routeKey, connection);
        }
        return connection;
    }

    public void markFailed() {
        failed = true;
    }

    @Override
    public void close() {
        TX.pop(this);
        for (Connection connection : connections.values()) {
            try (Connection c = connection) {
                if (failed) {
                    c.rollback();
                } else {
                    c.commit();
                }
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
