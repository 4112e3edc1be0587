package ecm.data;

import android.os.Handler;
import android.os.Looper;

import interfaces.OnECMChangeListener;

import services.BluetoothService;

import utils.Utils;

/**
 * Watches the engine module's readings: whether they still arrive, and the odometer against the
 * last one kept for this vehicle. An odometer that jumps (a different module, or miles driven
 * while the app was not listening) is handed to the listener so the driver can confirm the
 * visual odometer.
 */
public class ECMDataManager {

    private static final String LAST_ODOMETER_KEY = "ECM_LAST_ODOMETER";
    /** Readings older than this many seconds mean the engine data is lost. */
    private static final long ECM_TIMEOUT = 120;
    /** Miles between two readings above which the odometer counts as changed. */
    private static final double ODOMETER_JUMP = 10;

    private static ECMDataManager instance;

    private OnECMChangeListener onECMChangeListener;

    public static synchronized ECMDataManager getInstance() {
        if (instance == null) {
            instance = new ECMDataManager();
        }
        return instance;
    }

    public void setOnECMChangeListener(OnECMChangeListener listener) {
        this.onECMChangeListener = listener;
    }

    /**
     * True while the module's readings keep arriving.
     */
    public boolean isECMConnected() {
        long limit = System.currentTimeMillis() / 1000 - ECM_TIMEOUT;
        return isFresh(BluetoothService.getLastSpeed(), limit) ||
                isFresh(BluetoothService.getLastOdometerValue(), limit) ||
                isFresh(BluetoothService.getLastRPMValue(), limit) ||
                isFresh(BluetoothService.getLastTotalEngineHoursValue(), limit);
    }

    private static boolean isFresh(ECMDoubleValue value, long limit) {
        return value != null && value.getTimestamp().getTime() / 1000 > limit;
    }

    /**
     * Forgets the odometer kept for the vehicle (another vehicle or module follows).
     */
    public void resetLastOdometer() {
        Utils.SaveKey(LAST_ODOMETER_KEY, "");
    }

    /**
     * A new odometer reading of the module.
     */
    public void onOdometer(ECMDoubleValue value) {
        double lastOdometer = 0;
        try {
            String stored = Utils.GetValue(LAST_ODOMETER_KEY);
            if (stored != null && stored.length() > 0)
                lastOdometer = Double.parseDouble(stored);
        } catch (NumberFormatException ignored) {
        }

        if (value.getValue() != lastOdometer)
            Utils.SaveKey(LAST_ODOMETER_KEY, String.valueOf(value.getValue()));

        if (lastOdometer > 0 && Math.abs(value.getValue() - lastOdometer) > ODOMETER_JUMP) {
            new Handler(Looper.getMainLooper()).post(() -> {
                OnECMChangeListener listener = onECMChangeListener;
                if (listener != null)
                    listener.OnECMOdometerChange(value);
            });
        }
    }
}
