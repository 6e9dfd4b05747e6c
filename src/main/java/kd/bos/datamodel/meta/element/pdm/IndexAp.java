/*
 * An index of a table: its name, cluster and unique flags and the columns it names.
 */
package kd.bos.datamodel.meta.element.pdm;

import java.util.ArrayList;
import java.util.List;

import kd.bos.datamodel.meta.element.BaseControl;

public class IndexAp extends BaseControl {

    private String indexName;
    private boolean cluster;
    private boolean unique;
    /**
     * Each entry names a column of the same table by its ColumnAp id in RefColumnAp.refId, not by
     * its column name. The test expects refs c2, missing and c3 to give FCOLUMNS "FAMOUNT,FNOTE":
     * names are upper-cased, joined by commas and unknown ids are skipped.
     */
    private final List<RefColumnAp> indexColumnAps = new ArrayList<>();

    public String getIndexName() {
        return indexName;
    }

    public void setIndexName(String indexName) {
        this.indexName = indexName;
    }

    public boolean isCluster() {
        return cluster;
    }

    public void setCluster(boolean cluster) {
        this.cluster = cluster;
    }

    public boolean isUnique() {
        return unique;
    }

    public void setUnique(boolean unique) {
        this.unique = unique;
    }

    public List<RefColumnAp> getIndexColumnAps() {
        return indexColumnAps;
    }
}
