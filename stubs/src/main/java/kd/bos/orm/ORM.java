/*
 * Stand-in for the host platform's ORM: counts the rows of a registered entity type's table, on
 * its route, where every filter holds.
 */
package kd.bos.orm;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.DataEntityType;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.bos.orm.query.QFilter;

public class ORM {

    private final Map<String, IDataEntityType> types = new HashMap<>();

    public static ORM create() {
        return new ORM();
    }

    public void setDataEntityType(String name, IDataEntityType type) {
        types.put(name, type);
    }

    public int count(String algoKey, String entityName, QFilter... filters) {
        DataEntityType type = (DataEntityType) types.get(entityName);
        SqlBuilder sql = new SqlBuilder();
        sql.append("select count(*) from " + type.getAlias());
        for (int i = 0; i < filters.length; i++) {
            QFilter filter = filters[i];
            sql.append((i == 0 ? " where " : " and ") + DataEntityType.columnOf(filter.getProperty()) + " "
                    + filter.getCompare() + " ?", filter.getValue());
        }
        return DB.query(type.getRoute(), sql, rs -> rs.next() ? rs.getInt(1) : 0);
    }
}
