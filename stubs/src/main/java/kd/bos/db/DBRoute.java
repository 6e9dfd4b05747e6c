/*
 * Stand-in for the host platform's DBRoute: names a database by its route key. The route's JDBC URL
 * is the system property "dbroute.<key>"; unset, an in-memory H2 database of the key's name that
 * lives as long as the JVM.
 */
package kd.bos.db;

public class DBRoute {

    public static final DBRoute meta = of("meta");

    private final String routeKey;

    private DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }

    public static DBRoute of(String routeKey) {
        return new DBRoute(routeKey);
    }

    public String getRouteKey() {
        return routeKey;
    }

    String getUrl() {
        return System.getProperty("dbroute." + routeKey, "jdbc:h2:mem:" + routeKey + ";DB_CLOSE_DELAY=-1");
    }
}
