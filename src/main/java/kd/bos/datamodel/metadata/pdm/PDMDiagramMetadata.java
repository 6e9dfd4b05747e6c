/*
 * The metadata of a physical data model's diagrams.
 */
package kd.bos.datamodel.metadata.pdm;

import java.util.ArrayList;
import java.util.List;

import kd.bos.datamodel.meta.element.pdm.PhysicalDiagram;
import kd.bos.datamodel.metadata.AbstractDataModelMetadata;

public class PDMDiagramMetadata extends AbstractDataModelMetadata {

    /**
     * The test expects resetParentId to give the new id to each diagram whose parentId equals
     * getMasterId(), and to leave other diagrams unchanged.
     */
    private final List<PhysicalDiagram> physicalDiagramAps = new ArrayList<>();

    public List<PhysicalDiagram> getPhysicalDiagramAps() {
        return physicalDiagramAps;
    }
}
