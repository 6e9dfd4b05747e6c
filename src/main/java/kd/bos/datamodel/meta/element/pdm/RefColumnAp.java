/*
 * A reference from a key or index to a column of its table, by the column's id.
 */
package kd.bos.datamodel.meta.element.pdm;

import kd.bos.datamodel.meta.element.BaseControl;

public class RefColumnAp extends BaseControl {

    private String refId;

    public String getRefId() {
        return refId;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }
}
