/*
 * Callback that receives a list of Shipment objects to refresh with.
 */
package vs.hos.interfaces;

import java.util.List;

import modelClasses.Shipment;

public interface UIRefreshShipments {
    void refreshShipments(List<Shipment> shipments);
}
