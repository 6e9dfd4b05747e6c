/*
 * Stand-in for the host platform's entity types: built from an entity class that declares its
 * table and optional route key with @DataEntityType.Table. Each bean property is stored in column
 * "F" + its name upper-cased.
 */
package kd.bos.dataentity.metadata;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DBRoute;

public class DataEntityType implements IDataEntityType {

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface Table {
        String value();

        String dbRouteKey() default "";
    }

    private final Class<?> entityClass;
    private final Table table;

    public DataEntityType(Class<?> entityClass) {
        this.entityClass = entityClass;
        this.table = entityClass.getAnnotation(Table.class);
    }

    public static String columnOf(String property) {
        return "F" + property.toUpperCase();
    }

    public Class<?> getEntityClass() {
        return entityClass;
    }

    public DBRoute getRoute() {
        return StringUtils.isBlank(getDBRouteKey()) ? DBRoute.meta : DBRoute.of(getDBRouteKey());
    }

    @Override
    public String getName() {
        return entityClass.getSimpleName();
    }

    @Override
    public String getAlias() {
        return table.value();
    }

    @Override
    public String getDBRouteKey() {
        return table.dbRouteKey();
    }
}
