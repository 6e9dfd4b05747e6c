/*
 * The metadata of a data model: its own id and the id of its master model.
 */
package kd.bos.datamodel.metadata;

public abstract class AbstractDataModelMetadata {

    private String id;
    private String masterId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMasterId() {
        return masterId;
    }

    public void setMasterId(String masterId) {
        this.masterId = masterId;
    }
}
