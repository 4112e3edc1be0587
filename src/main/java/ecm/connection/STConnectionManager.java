package ecm.connection;

/**
 * The ELD of the Suntech configuration. It uses the same serial link and protocol as the
 * Bluetooth one, its firmware update included (checkFirmwareVersion, downloadUpdate,
 * startFirmwareUpdate of ConnectionManager).
 */
public class STConnectionManager extends ConnectionManager {

    private static STConnectionManager instance;

    private STConnectionManager() {
    }

    public static synchronized STConnectionManager getInstance() {
        if (instance == null) {
            instance = new STConnectionManager();
        }
        return instance;
    }
}
