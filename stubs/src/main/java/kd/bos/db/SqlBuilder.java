/*
 * Stand-in for the host platform's SqlBuilder: gathers SQL text and the values of its "?" in order.
 */
package kd.bos.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SqlBuilder {

    private final StringBuilder sql = new StringBuilder();
    private final List<Object> params = new ArrayList<>();

    public SqlBuilder append(String sql, Object... params) {
        this.sql.append(sql);
        this.params.addAll(Arrays.asList(params));
        return this;
    }

    /**
     * Appends "column in (?,...)" with the values bound in order; with no values, a condition that
     * matches no row.
     */
    public SqlBuilder appendIn(String column, Object[] values) {
        if (values.length == 0) {
            return append("1 = 0");
        }
        return append(column + " in (" + String.join(",", Collections.nCopies(values.length, "?")) + ")", values);
    }

    public String getSql() {
        return sql.toString();
    }

    public Object[] getParams() {
        return params.toArray();
    }
}
