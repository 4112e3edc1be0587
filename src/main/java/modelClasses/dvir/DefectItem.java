/*
 * Records one marked defect as a defect id and a parent id, an optional remark, and one review
 * value for each of three reviewers.
 */
package modelClasses.dvir;

import java.io.Serializable;

/**
 * A defect marked on a DVIR (server defect id; parentDefectId 0 for an item header) with the review value
 * (Core.DVIR_ITEM_POINT_STATUS ordinal) of each reviewer.
 */
public class DefectItem implements Serializable {

    private int defectId;
    private int parentDefectId;
    /**
     * Null until set, so readers must allow for a missing remark.
     */
    private String remark;
    /**
     * The driver, mechanic and other review values are separate ints, each 0 until set. Nothing
     * here keeps them in step with each other.
     */
    private int driverReviewSelected;
    private int mechanicReviewSelected;
    private int otherReviewSelected;

    public DefectItem() {
    }

    public int getDefectId() {
        return defectId;
    }

    public void setDefectId(int defectId) {
        this.defectId = defectId;
    }

    public int getParentDefectId() {
        return parentDefectId;
    }

    public void setParentDefectId(int parentDefectId) {
        this.parentDefectId = parentDefectId;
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

}
