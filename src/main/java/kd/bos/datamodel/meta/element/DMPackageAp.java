/*
 * A package of a physical data model, holding its tables.
 */
package kd.bos.datamodel.meta.element;

import java.util.ArrayList;
import java.util.List;

import kd.bos.datamodel.meta.element.pdm.TableAp;

public class DMPackageAp extends BaseControl {

    private final List<TableAp> tableAps = new ArrayList<>();

    public List<TableAp> getTableAps() {
        return tableAps;
    }
}
