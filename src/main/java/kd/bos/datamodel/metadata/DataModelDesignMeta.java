/*
 * A stored design record of a data model: its id, number, ISV, biz app and master model.
 */
package kd.bos.datamodel.metadata;

/**
 * Each property is filled from the design table's column named "F" plus the upper-cased property
 * name, so bizappId is read from FBIZAPPID. The test expects getDataModelDesignMeta to return
 * these objects as PDMEntityDesignMeta instances.
 */
public class DataModelDesignMeta {

    private String id;
    private String number;
    /**
     * getDataModelDesignMeta(true) returns only the records whose isv equals the isv.id system
     * property, as the test shows.
     */
    private String isv;
    private String bizappId;
    /**
     * The records in the examples give a model itself as its own master, for example m1 with
     * master m1. Records of type "1" point at another model, for example m1a with master m1.
     */
    private String masterId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getIsv() {
        return isv;
    }

    public void setIsv(String isv) {
        this.isv = isv;
    }

    public String getBizappId() {
        return bizappId;
    }

    public void setBizappId(String bizappId) {
        this.bizappId = bizappId;
    }

    public String getMasterId() {
        return masterId;
    }

    public void setMasterId(String masterId) {
        this.masterId = masterId;
    }
}
