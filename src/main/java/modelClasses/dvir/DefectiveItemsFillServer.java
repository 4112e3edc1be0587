/*
 * Wraps the list of defect entries sent to the catalogue service as one object.
 */
package modelClasses.dvir;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The defect list sent to the defect catalogue service.
 */
public class DefectiveItemsFillServer implements Serializable {

    /**
     * Starts as an empty list, and the getter returns this same list for callers to fill.
     */
    private List<DefectItemFillServer> defectiveItems = new ArrayList<>();

    public DefectiveItemsFillServer() {
    }

    public List<DefectItemFillServer> getDefectiveItems() {
        return defectiveItems;
    }

    public void setDefectiveItems(List<DefectItemFillServer> defectiveItems) {
        this.defectiveItems = defectiveItems;
    }

}
