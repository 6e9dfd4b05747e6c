/*
 * The primary key of a table: its name, cluster flag and the columns it names.
 */
package kd.bos.datamodel.meta.element.pdm;

import java.util.ArrayList;
import java.util.List;

import kd.bos.datamodel.meta.element.BaseControl;

public class PrimaryKeyAp extends BaseControl {

    private String pk;
    private boolean cluster;
    private final List<RefColumnAp> pkColumnList = new ArrayList<>();

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public boolean isCluster() {
        return cluster;
    }

    public void setCluster(boolean cluster) {
        this.cluster = cluster;
    }

    public List<RefColumnAp> getPkColumnList() {
        return pkColumnList;
    }
}
