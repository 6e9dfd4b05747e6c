/*
 * Stand-in for the host platform's BusinessDataReader: reads rows of an entity type's table by FID,
 * on the type's route, into new objects of its entity class with each bean property set from its
 * column.
 */
package kd.bos.data;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.DataEntityType;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;

public class BusinessDataReader {

    /** The objects in the order of ids; ids with no row are left out. */
    public static Object[] load(Object[] ids, IDataEntityType type) {
        if (ids.length == 0) {
            return new Object[0];
        }
        DataEntityType entityType = (DataEntityType) type;
        SqlBuilder sql = new SqlBuilder();
        sql.append("select * from " + type.getAlias() + " where ").appendIn("FID", ids);
        Map<Object, Object> byId = DB.query(entityType.getRoute(), sql, rs -> {
            ResultSetMetaData meta = rs.getMetaData();
            Set<String> columns = new HashSet<>();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                columns.add(meta.getColumnLabel(i).toUpperCase());
            }
            Class<?> entityClass = entityType.getEntityClass();
            PropertyDescriptor[] properties = Introspector.getBeanInfo(entityClass).getPropertyDescriptors();
            Map<Object, Object> objects = new HashMap<>();
            while (rs.next()) {
                Object entity = entityClass.getDeclaredConstructor().newInstance();
                for (PropertyDescriptor property : properties) {
                    String column = DataEntityType.columnOf(property.getName());
                    if (property.getWriteMethod() != null && columns.contains(column)) {
                        property.getWriteMethod().invoke(entity, rs.getObject(column, property.getPropertyType()));
                    }
                }
                objects.put(rs.getString("FID"), entity);
            }
            return objects;
        });
        List<Object> loaded = new ArrayList<>(ids.length);
        for (Object id : ids) {
            Object entity = byId.get(String.valueOf(id));
            if (entity != null) {
                loaded.add(entity);
            }
        }
        return loaded.toArray();
    }
}
