package distance;

import utils.Core;

/**
 * Keeps the distance covered by the vehicle, in miles, from two sources: the engine module's
 * odometer (the sum of the odometer increases read since the link came up) and the GPS fixes (the
 * sum of the distances between consecutive fixes).
 */
public class DistanceDataManager {

    private static DistanceDataManager instance;

    private double lastOdometer = 0;
    private double distanceByECM = 0;
    private double distanceByGPS = 0;
    private DistanceDoubleValue lastDistanceByECM;
    private DistanceDoubleValue lastDistanceGPS;

    public static synchronized DistanceDataManager getInstance() {
        if (instance == null) {
            instance = new DistanceDataManager();
        }
        return instance;
    }

    /**
     * A new odometer reading from the engine module. The first reading only sets the base; a
     * reading lower than the previous one (another vehicle or a reset) starts again from it.
     */
    public synchronized void addOdometer(double odometer) {
        if (lastOdometer > 0 && odometer >= lastOdometer) {
            distanceByECM += odometer - lastOdometer;
        }
        lastOdometer = odometer;
        lastDistanceByECM = new DistanceDoubleValue(distanceByECM, Core.DistanceProvider.ECM.ordinal());
    }

    /**
     * The distance in miles between the last two GPS fixes.
     */
    public synchronized void addGPSDistance(double miles) {
        distanceByGPS += miles;
        lastDistanceGPS = new DistanceDoubleValue(distanceByGPS, Core.DistanceProvider.GPS.ordinal());
    }

    public synchronized DistanceDoubleValue getLastDistanceByECM() {
        return lastDistanceByECM;
    }

    public synchronized DistanceDoubleValue getLastDistanceGPS() {
        return lastDistanceGPS;
    }
}
