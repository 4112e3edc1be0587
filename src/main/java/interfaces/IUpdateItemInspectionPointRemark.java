package interfaces;

import modelClasses.dvir.InspectionPoint;

/**
 * The remark of an inspection point is to be edited.
 */
public interface IUpdateItemInspectionPointRemark {
    void OnChangedItemRemark(InspectionPoint point, int position);
}
