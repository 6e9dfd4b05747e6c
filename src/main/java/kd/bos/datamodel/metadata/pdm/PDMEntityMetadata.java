/*
 * The metadata of a physical data model: its number, biz app and packages of tables.
 */
package kd.bos.datamodel.metadata.pdm;

import java.util.ArrayList;
import java.util.List;

import kd.bos.datamodel.meta.element.DMPackageAp;
import kd.bos.datamodel.metadata.AbstractDataModelMetadata;

public class PDMEntityMetadata extends AbstractDataModelMetadata {

    private String number;
    /**
     * genDictionary looks this id up in T_APP_INFO to get the app number, so app1 gives "fi". An
     * id with no row there, such as app9, writes no dictionary rows, as the test shows.
     */
    private String bizappId;
    /**
     * These are the model's top-level controls. setRootChildParentId fills a null or blank
     * parentId with the model id, and clearRootChildParentId turns those entries back to "".
     * resetParentId rewrites only entries whose parentId equals the master id.
     */
    private final List<DMPackageAp> packageAps = new ArrayList<>();

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getBizappId() {
        return bizappId;
    }

    public void setBizappId(String bizappId) {
        this.bizappId = bizappId;
    }

    public List<DMPackageAp> getPackageAps() {
        return packageAps;
    }
}
