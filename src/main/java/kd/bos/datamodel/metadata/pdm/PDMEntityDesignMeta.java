/*
 * The design record of a physical data model, stored in T_DM_PDMMODEL_D on the meta route.
 */
package kd.bos.datamodel.metadata.pdm;

import kd.bos.dataentity.metadata.DataEntityType;
import kd.bos.datamodel.metadata.DataModelDesignMeta;

@DataEntityType.Table("T_DM_PDMMODEL_D")
public class PDMEntityDesignMeta extends DataModelDesignMeta {
}
