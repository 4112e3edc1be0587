package distance;

import bussinessLogic.EventBL;

import modelClasses.Driver;
import modelClasses.Event;

import utils.Core;
import utils.MySingleton;

/**
 * Keeps the distance, in miles, driven by the active driver in personal use (PU): the odometer
 * increases read while the driver's last duty status is PU. Leaving PU clears it.
 */
public class PUDistanceDataManager {

    private static PUDistanceDataManager instance;

    private double lastOdometer = 0;
    private double distanceInPU = 0;
    private DistanceDoubleValue lastDistanceInPU;

    public static synchronized PUDistanceDataManager getInstance() {
        if (instance == null) {
            instance = new PUDistanceDataManager();
        }
        return instance;
    }

    /**
     * A new odometer reading from the engine module.
     */
    public synchronized void addOdometer(double odometer) {
        Driver driver = MySingleton.getInstance().getActiveDriver();
        boolean inPU = false;
        if (driver != null) {
            Event lastStatus = EventBL.GetLastActiveDutyStatusChangeWithDriver(driver.getHosDriverId());
            inPU = "PU".equals(EventBL.GetNewDutyStatus(lastStatus));
        }

        if (!inPU) {
            distanceInPU = 0;
            lastDistanceInPU = null;
        } else {
            if (lastOdometer > 0 && odometer >= lastOdometer) {
                distanceInPU += odometer - lastOdometer;
            }
            lastDistanceInPU = new DistanceDoubleValue(distanceInPU, Core.DistanceProvider.ECM.ordinal());
        }
        lastOdometer = odometer;
    }

    public synchronized DistanceDoubleValue getLastDistanceInPU() {
        return lastDistanceInPU;
    }
}
