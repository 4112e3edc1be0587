package interfaces;

import modelClasses.dvir.InspectionPoint;

/**
 * Changes made on the inspection points of one element.
 */
public interface IUpdateItemInspectionPoint {
    void OnChangedItem();

    void OnChangedItemRemark(InspectionPoint point, int position);
}
