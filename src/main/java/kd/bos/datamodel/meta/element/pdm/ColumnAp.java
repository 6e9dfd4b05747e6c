/*
 * A column of a table: its name, type code (see DataType), length, precision, default and whether
 * it may not be null.
 */
package kd.bos.datamodel.meta.element.pdm;

import kd.bos.datamodel.meta.element.BaseControl;

/**
 * Describes one column of a TableAp. In the test's dictionary, column fields map to table columns
 * as follows: columnName upper-cased goes to FCOLUMNNAME, getName().getLocaleValue() goes to
 * FCOMMENT, and notNull is written inverted as FALLOWNULL.
 */
public class ColumnAp extends BaseControl {

    private String columnName;
    /**
     * Holds a DataType code. For example, 2 is VARCHAR, 4 is NVARCHAR and 14 is DECIMAL.
     * DataType.valueOf(int) throws IllegalArgumentException for a code it does not list.
     */
    private int colunmType;
    /**
     * The test expects the following for a type-14 column with length 18 and precision 2: it is
     * written as length 0, precision 18 and scale 2. So for DECIMAL, columnLength acts as the
     * precision and columnPrecision as the scale.
     */
    private int columnLength;
    private int columnPrecision;
    /**
     * The test expects a null default to be written as " " and a text default such as "' '" to be
     * kept as it is. A 300-character default makes genDictionary throw.
     */
    private Object columnDef;
    private boolean notNull;

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public int getColunmType() {
        return colunmType;
    }

    public void setColunmType(int colunmType) {
        this.colunmType = colunmType;
    }

    public int getColumnLength() {
        return columnLength;
    }

    public void setColumnLength(int columnLength) {
        this.columnLength = columnLength;
    }

    public int getColumnPrecision() {
        return columnPrecision;
    }

    public void setColumnPrecision(int columnPrecision) {
        this.columnPrecision = columnPrecision;
    }

    public Object getColumnDef() {
        return columnDef;
    }

    public void setColumnDef(Object columnDef) {
        this.columnDef = columnDef;
    }

    public boolean isNotNull() {
        return notNull;
    }

    public void setNotNull(boolean notNull) {
        this.notNull = notNull;
    }
}
