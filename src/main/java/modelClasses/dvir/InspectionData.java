package modelClasses.dvir;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The inspection list of one asset of a DVIR (the tractor or a trailer): its elements, filled from one of the
 * form templates, and the asset they belong to.
 */
public abstract class InspectionData implements Serializable {

    private int assetId;
    private String assetNumber;
    private List<InspectionElement> elements = new ArrayList<>();

    public InspectionData() {
    }

    /**
     * Core.AssetType code of the asset (0 tractor, 1 trailer), kept as the category of each point.
     */
    protected abstract int getCategoryId();

    /**
     * Adds one element. Its defect id is hosDefectId; its points get hosDefectId + 1, + 2, ... (minor points
     * first), used as both their local and their server id.
     */
    protected void addElement(int hosDefectId, int resourceId, int[] minorResourceIds, int[] majorResourceIds) {
        InspectionElement element = new InspectionElement(hosDefectId, resourceId);
        int next = hosDefectId + 1;
        for (int minor : minorResourceIds) {
            element.getMinorDefects().add(new InspectionPoint(next, next, hosDefectId, minor, resourceId, getCategoryId()));
            next++;
        }
        for (int major : majorResourceIds) {
            element.getMajorDefects().add(new InspectionPoint(next, next, hosDefectId, major, resourceId, getCategoryId()));
            next++;
        }
        elements.add(element);
    }

    /**
     * Copies the selected flag of a point to the point with the same id in this list.
     */
    public void updateInspectionPoint(InspectionPoint item) {
        for (InspectionElement element : elements) {
            if (element.updatePoint(item.getId(), item.isSelected()))
                return;
        }
    }

    /**
     * Loads a defect of a stored report into the matching point: the point is marked, gets the remark and the
     * review values, and is flagged as loaded (load) for the next review stage. While no mechanic has certified
     * the report (certified false), the mechanic and other reviews start from the driver's value.
     */
    public void updateInspectionPointByHosDefectId(DefectItem defectItem, boolean reviewReport, boolean certified, int lastInspector) {
        for (InspectionElement element : elements) {
            InspectionPoint point = element.findPointByHosDefectId(defectItem.getDefectId());
            if (point == null)
                continue;
            point.setSelected(true);
            point.setRemark(defectItem.getRemark() != null ? defectItem.getRemark() : "");
            point.setDriverReviewSelected(defectItem.getDriverReviewSelected());
            point.setMechanicReviewSelected(certified ? defectItem.getMechanicReviewSelected() : defectItem.getDriverReviewSelected());
            point.setOtherReviewSelected(certified ? defectItem.getOtherReviewSelected() : defectItem.getDriverReviewSelected());
            point.setInspector(lastInspector);
            point.setReviewReport(reviewReport);
            point.setLoad(true);
            return;
        }
    }

    public int getAssetId() {
        return assetId;
    }

    public void setAssetId(int assetId) {
        this.assetId = assetId;
    }

    public String getAssetNumber() {
        return assetNumber;
    }

    public void setAssetNumber(String assetNumber) {
        this.assetNumber = assetNumber;
    }

    public List<InspectionElement> getElements() {
        return elements;
    }

    public void setElements(List<InspectionElement> elements) {
        this.elements = elements;
    }
}
