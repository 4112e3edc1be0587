package apollo.hos.jurisdiction;

import utils.Core;

/**
 * Keeps the last Canada jurisdiction (south or north of 60°N) detected for the driver, so that a
 * crossing is noticed once. Setting null forgets it, after the driver has chosen a jurisdiction.
 */
public class JurisdictionDataManager {

    private static JurisdictionDataManager instance;

    private Core.JurisdictionCoordinates lastJurisdiction;

    private JurisdictionDataManager() {
    }

    public static synchronized JurisdictionDataManager getInstance() {
        if (instance == null)
            instance = new JurisdictionDataManager();
        return instance;
    }

    public synchronized void setLastJurisdiction(Core.JurisdictionCoordinates lastJurisdiction) {
        this.lastJurisdiction = lastJurisdiction;
    }
}
