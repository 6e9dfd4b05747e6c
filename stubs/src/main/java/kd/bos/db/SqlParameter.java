/*
 * Stand-in for the host platform's SqlParameter: a value bound with its SQL type (java.sql.Types);
 * the stand-in binds by position, so the name is not kept.
 */
package kd.bos.db;

public class SqlParameter {

    private final int sqlType;
    private final Object value;

    public SqlParameter(String name, int sqlType, Object value) {
        this.sqlType = sqlType;
        this.value = value;
    }

    public int getSqlType() {
        return sqlType;
    }

    public Object getValue() {
        return value;
    }
}
