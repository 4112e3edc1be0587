package bussinessLogic;

import utils.MySingleton;

/**
 * The automatic movement detection state (MySingleton.MovementProcess).
 */
public class MovementSnapshotBL {

    /**
     * Ends the running detection: the next movement starts a new one.
     */
    public static void resetProcess(MySingleton.MovementProcess movementProcess) {
        movementProcess.setStarted(false);
        movementProcess.setStartTimestamp(0);
        movementProcess.setStartOdometer(0);
    }

    /**
     * A new ECM device was connected: its odometer is not comparable with the reading taken at the
     * start, so that reading is dropped (the next reading becomes the start).
     */
    public static void resetECMProcess(MySingleton.MovementProcess movementProcess) {
        movementProcess.setStartOdometer(0);
    }
}
