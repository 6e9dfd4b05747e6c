/*
 * Stand-in for the host platform's DB: runs SQL by route through JDBC. Parameters bind in order (a
 * SqlParameter with its SQL type); SQL errors come out unchecked. Inside an open transaction the
 * route's statements run on its connection; outside one each call commits by itself.
 */
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;

public class DB {

    private interface Work<T> {
        T run(Connection connection) throws Exception;
    }

    public static <T> T query(DBRoute route, SqlBuilder sql, ResultSetHandler<T> handler) {
        return query(route, sql.getSql(), sql.getParams(), handler);
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        return run(route, c -> {
            try (PreparedStatement ps = prepare(c, sql, params); ResultSet rs = ps.executeQuery()) {
                return handler.handle(rs);
            }
        });
    }

    public static void execute(DBRoute route, SqlBuilder sql) {
        execute(route, sql.getSql(), sql.getParams());
    }

    public static void execute(DBRoute route, String sql, Object[] params) {
        run(route, c -> {
            try (PreparedStatement ps = prepare(c, sql, params)) {
                return ps.execute();
            }
        });
    }

    public static void executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        run(route, c -> {
            try (PreparedStatement ps = c.prepareStatement(sql)) {
                for (Object[] params : paramsList) {
                    bind(ps, params);
                    ps.addBatch();
                }
                return ps.executeBatch();
            }
        });
    }

    private static PreparedStatement prepare(Connection c, String sql, Object[] params) throws SQLException {
        PreparedStatement ps = c.prepareStatement(sql);
        bind(ps, params);
        return ps;
    }

    private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        for (int i = 0; i < params.length; i++) {
            Object value = params[i];
            if (value instanceof SqlParameter) {
                SqlParameter p = (SqlParameter) value;
                ps.setObject(i + 1, p.getValue(), p.getSqlType());
            } else {
                ps.setObject(i + 1, value);
            }
        }
    }

    private static <T> T run(DBRoute route, Work<T> work) {
        TXHandle tx = TX.current();
        try {
            if (tx != null) {
                return work.run(tx.getConnection(route.getRouteKey(), route.getUrl()));
            }
            try (Connection c = DriverManager.getConnection(route.getUrl())) {
                return work.run(c);
            }
        } catch (Exception e) {
            if (tx != null) {
                tx.markFailed();
            }
            throw e instanceof RuntimeException ? (RuntimeException) e : new IllegalStateException(e);
        }
    }
}
