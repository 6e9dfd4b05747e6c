/*
 * Stand-in for the host platform's AppMetadataCache: reads the apps from T_APP_INFO (app-schema.sql)
 * on the meta route.
 */
package kd.bos.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class AppMetadataCache {

    /** All apps, keyed by number. */
    public static Map<String, AppInfo> getAllAppInfo() {
        return DB.query(DBRoute.meta, "select FID, FNUMBER from T_APP_INFO", new Object[0], rs -> {
            Map<String, AppInfo> apps = new HashMap<>();
            while (rs.next()) {
                apps.put(rs.getString(2), new AppInfo(rs.getString(1), rs.getString(2)));
            }
            return apps;
        });
    }
}
