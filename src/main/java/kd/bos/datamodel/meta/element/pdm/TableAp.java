/*
 * A table of a physical data model: its name, version, description, columns, primary key and
 * indexes.
 */
package kd.bos.datamodel.meta.element.pdm;

import java.util.ArrayList;
import java.util.List;

import kd.bos.datamodel.meta.element.BaseControl;

public class TableAp extends BaseControl {

    /**
     * The test expects the name to be upper-cased in the dictionary, so t_sale is stored as
     * T_SALE.
     */
    private String tableName;
    /**
     * Decides whether genDictionary rewrites this table's rows, as the test shows. Generating
     * version 1 twice leaves the first run's column rows untouched. Version 2 replaces the table's
     * column and index rows.
     */
    private Long version;
    private String description;
    private final List<ColumnAp> columns = new ArrayList<>();
    /**
     * Each index becomes one dictionary row with FTYPE 0. An index name repeated within a table,
     * such as a second idx_sale_note, makes genDictionary throw and write no table row.
     */
    private final List<IndexAp> indexs = new ArrayList<>();
    /**
     * Stays null until it is set. The test expects it to be written as an index row with FTYPE 1,
     * listed before the indexes.
     */
    private PrimaryKeyAp primaryKey;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<ColumnAp> getColumns() {
        return columns;
    }

    public List<IndexAp> getIndexs() {
        return indexs;
    }

    public PrimaryKeyAp getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(PrimaryKeyAp primaryKey) {
        this.primaryKey = primaryKey;
    }
}
