package apollo.hos.jurisdiction;

import utils.Core;

/**
 * Holds the last Canada jurisdiction (south or north of 60°N) detected for the driver. The screens
 * set null to forget it after the driver has chosen a jurisdiction; no code here detects a crossing
 * or reads the value.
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
