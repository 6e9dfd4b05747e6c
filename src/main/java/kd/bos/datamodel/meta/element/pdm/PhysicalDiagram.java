/*
 * A diagram of a physical data model.
 */
package kd.bos.datamodel.meta.element.pdm;

import kd.bos.datamodel.meta.element.BaseControl;

public class PhysicalDiagram extends BaseControl {
}
