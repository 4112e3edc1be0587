package modelClasses.dvir;

import java.io.Serializable;
import utils.Core;

/**
 * One item of a DVIR inspection list: resourceId is its string resource, parentResourceId the one of its
 * element; hosDefectId / hosParentDefectId are the server defect ids. selected = marked as defective.
 * Each reviewer (driver, mechanic, other) keeps a Core.DVIR_ITEM_POINT_STATUS ordinal. load: the values come
 * from a stored report and the current review stage has not set its own yet; reviewReport: the point belongs
 * to a report under review; inspector: the Core.DVIReviewer code of the last reviewer of that report.
 */
public class InspectionPoint implements Serializable {

    private int id;
    private int hosDefectId;
    private int hosParentDefectId;
    private int resourceId;
    private int parentResourceId;
    private int reportId;
    private int categoryId;
    private boolean selected;
    private String remark = "";
    private int driverReviewSelected;
    private int mechanicReviewSelected;
    private int otherReviewSelected;
    private int inspector;
    private boolean load;
    private boolean reviewReport;

    public InspectionPoint() {
    }

    public InspectionPoint(int id, int hosDefectId, int hosParentDefectId, int resourceId, int parentResourceId, int categoryId) {
        this.id = id;
        this.hosDefectId = hosDefectId;
        this.hosParentDefectId = hosParentDefectId;
        this.resourceId = resourceId;
        this.parentResourceId = parentResourceId;
        this.categoryId = categoryId;
    }

    /**
     * The review value of the given report stage (Core.DVIRStatus code): the mechanic's at the
     * mechanic stage, the other reviewer's at the other stage, else the driver's.
     */
    public int getReviewSelected(int reportProgress) {
        if (reportProgress == Core.DVIRStatus.CERTIFIED_BY_MECHANIC.getCode())
            return mechanicReviewSelected;
        if (reportProgress == Core.DVIRStatus.CERTIFIED_BY_OTHER.getCode())
            return otherReviewSelected;
        return driverReviewSelected;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getHosDefectId() {
        return hosDefectId;
    }

    public void setHosDefectId(int hosDefectId) {
        this.hosDefectId = hosDefectId;
    }

    public int getHosParentDefectId() {
        return hosParentDefectId;
    }

    public void setHosParentDefectId(int hosParentDefectId) {
        this.hosParentDefectId = hosParentDefectId;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getParentResourceId() {
        return parentResourceId;
    }

    public void setParentResourceId(int parentResourceId) {
        this.parentResourceId = parentResourceId;
    }

    public int getReportId() {
        return reportId;
    }

    public void setReportId(int reportId) {
        this.reportId = reportId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getDriverReviewSelected() {
        return driverReviewSelected;
    }

    public void setDriverReviewSelected(int driverReviewSelected) {
        this.driverReviewSelected = driverReviewSelected;
    }

    public int getMechanicReviewSelected() {
        return mechanicReviewSelected;
    }

    public void setMechanicReviewSelected(int mechanicReviewSelected) {
        this.mechanicReviewSelected = mechanicReviewSelected;
    }

    public int getOtherReviewSelected() {
        return otherReviewSelected;
    }

    public void setOtherReviewSelected(int otherReviewSelected) {
        this.otherReviewSelected = otherReviewSelected;
    }

    public int getInspector() {
        return inspector;
    }

    public void setInspector(int inspector) {
        this.inspector = inspector;
    }

    public boolean isLoad() {
        return load;
    }

    public void setLoad(boolean load) {
        this.load = load;
    }

    public boolean isReviewReport() {
        return reviewReport;
    }

    public void setReviewReport(boolean reviewReport) {
        this.reviewReport = reviewReport;
    }

}
