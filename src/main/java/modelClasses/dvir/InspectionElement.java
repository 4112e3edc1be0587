package modelClasses.dvir;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import utils.Core;

/**
 * A group of a DVIR inspection list (e.g. brakes) with its minor and major defect points; resourceId is the
 * string resource of its name (-1: none).
 */
public class InspectionElement implements Serializable {

    private int hosDefectId;
    private int resourceId;
    private List<InspectionPoint> minorDefects = new ArrayList<>();
    private List<InspectionPoint> majorDefects = new ArrayList<>();

    public InspectionElement() {
    }

    public InspectionElement(int hosDefectId, int resourceId) {
        this.hosDefectId = hosDefectId;
        this.resourceId = resourceId;
    }

    /**
     * Marks every point as defective (true) or clears them all (false), as a tap on a point does.
     */
    public void selectAll(boolean selected) {
        List<InspectionPoint> points = new ArrayList<>(minorDefects);
        points.addAll(majorDefects);
        for (InspectionPoint point : points) {
            point.setSelected(selected);
            point.setDriverReviewSelected(selected ? Core.DVIR_ITEM_POINT_STATUS.REPAIR_NEED.ordinal() : Core.DVIR_ITEM_POINT_STATUS.UNKNOWN.ordinal());
            if (!selected)
                point.setRemark("");
        }
    }

    /**
     * Sets the selected flag of the point with this id; false when the element has no such point.
     */
    public boolean updatePoint(int id, boolean selected) {
        InspectionPoint point = findPoint(id);
        if (point == null)
            return false;
        point.setSelected(selected);
        return true;
    }

    /**
     * The point (minor or major) with this server defect id, or null.
     */
    InspectionPoint findPointByHosDefectId(int hosDefectId) {
        for (InspectionPoint point : minorDefects) {
            if (point.getHosDefectId() == hosDefectId)
                return point;
        }
        for (InspectionPoint point : majorDefects) {
            if (point.getHosDefectId() == hosDefectId)
                return point;
        }
        return null;
    }

    private InspectionPoint findPoint(int id) {
        for (InspectionPoint point : minorDefects) {
            if (point.getId() == id)
                return point;
        }
        for (InspectionPoint point : majorDefects) {
            if (point.getId() == id)
                return point;
        }
        return null;
    }

    public int getHosDefectId() {
        return hosDefectId;
    }

    public void setHosDefectId(int hosDefectId) {
        this.hosDefectId = hosDefectId;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public List<InspectionPoint> getMinorDefects() {
        return minorDefects;
    }

    public void setMinorDefects(List<InspectionPoint> minorDefects) {
        this.minorDefects = minorDefects;
    }

    public List<InspectionPoint> getMajorDefects() {
        return majorDefects;
    }

    public void setMajorDefects(List<InspectionPoint> majorDefects) {
        this.majorDefects = majorDefects;
    }

}
