/*
 * The ELD link delivers key/value readings to UpdateECMValue. Each reading is parsed, kept in a
 * static field and posted to a LiveData. Odometer readings also go to the ECM and distance
 * managers, and speed readings trigger a movement check on the main thread. The service instance
 * owns only the reconnect loop: onStartCommand arms it, keepLink reposts itself, and onDestroy
 * cancels it. All reading state is static, so it outlives the service and is cleared only by
 * ResetECMVariables.
 */
package services;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import distance.DistanceDataManager;
import distance.PUDistanceDataManager;

import ecm.connection.BluetoothConnectionManager;
import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import ecm.data.ECMStringValue;

import java.util.Date;

import apollo.hos.notification.LocalNotificationManager;
import bussinessLogic.EventBL;
import modelClasses.Driver;
import utils.Core;
import utils.MySingleton;
import utils.Utils;

/**
 * Keeps the last readings of the ELD (speed in mph, odometer in miles, RPM, engine hours, VIN)
 * and, while started, keeps the link to the chosen device up: a device that is remembered but not
 * connected is connected again every RECONNECT_INTERVAL ms.
 */
public class BluetoothService extends Service {

    /**
     * 30 seconds between reconnect checks; the first check also waits this long after a start
     * command.
     */
    private static final long RECONNECT_INTERVAL = 30000L;

    private static boolean running = false;
    /**
     * When false, readings are still stored and posted, but checkMovement returns at once, so no
     * movement process starts or ends.
     */
    public static boolean canCheckSpeed = true;

    /**
     * Each is null until its first reading arrives and again after ResetECMVariables, so callers
     * must handle null.
     */
    private static ECMDoubleValue lastSpeed;
    private static ECMDoubleValue lastOdometer;
    private static ECMDoubleValue lastRPM;
    private static ECMDoubleValue lastTotalEngineHours;
    private static ECMStringValue lastVIN;

    /**
     * Written with postValue, so any thread may update them. Observers get the latest value on the
     * main thread, and values posted in quick succession may be merged into the last one.
     */
    private static MutableLiveData<ECMDoubleValue> lastSpeedObserver = new MutableLiveData<>();
    private static MutableLiveData<ECMDoubleValue> lastOdometerObserver = new MutableLiveData<>();
    private static MutableLiveData<ECMDoubleValue> lastRPMObserver = new MutableLiveData<>();
    private static MutableLiveData<ECMDoubleValue> lastTotalEngineObserver = new MutableLiveData<>();

    /**
     * Bound to the main looper, so keepLink always runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable keepLink = new Runnable() {
        @Override
        public void run() {
            // Reconnects only when a device was chosen, it is not connected, and the adapter is
            // on. Otherwise this round does nothing.
            BluetoothConnectionManager manager = BluetoothConnectionManager.getInstance();
            BluetoothDevice device = manager.getDevice();
            if (device != null && !manager.isDeviceConnected() && manager.isAdapterEnabled()) {
                manager.connectDevice(device);
            }
            // Reposts itself on every run, whatever the outcome above, so the loop runs until
            // onDestroy removes it.
            handler.postDelayed(this, RECONNECT_INTERVAL);
        }
    };

    public static boolean isRunning() {
        return running;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set in onCreate, so isRunning is true as soon as the instance exists, before any start
        // command.
        running = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent comes when the system restarts this sticky service, so the loop is rearmed
        // after a kill. Any other action leaves the loop as it is.
        if (intent == null || "START_SERVICE".equals(intent.getAction())) {
            // Removing first means repeated start commands leave a single pending loop instead of
            // stacking several.
            handler.removeCallbacks(keepLink);
            handler.postDelayed(keepLink, RECONNECT_INTERVAL);
        }
        // Asks the system to recreate the service after it is killed; it then arrives with the
        // null intent handled above.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Cancels the pending reconnect so no keepLink runs after the service is gone.
        handler.removeCallbacks(keepLink);
        running = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * One reading of the device (VIN, SPD, ODO, RPM, EHR), stored with the time it arrived.
     */
    public static void UpdateECMValue(String key, String value) {
        // One timestamp for the reading, taken before parsing.
        Date now = new Date();
        try {
            // A key other than the five cases is ignored and changes nothing.
            switch (key) {
                case "VIN":
                    lastVIN = new ECMStringValue(value, now);
                    break;
                case "SPD":
                    // A value that is not a number throws NumberFormatException. It is caught
                    // below and logged, and the previous reading of that key is kept.
                    lastSpeed = new ECMDoubleValue(Double.parseDouble(value), now);
                    lastSpeedObserver.postValue(lastSpeed);
                    // The check is posted rather than called, so it runs on the main thread
                    // whichever thread delivered the reading.
                    new Handler(Looper.getMainLooper()).post(BluetoothService::checkMovement);
                    break;
                case "ODO":
                    // The same object is stored, posted and passed to ECMDataManager. The two
                    // distance managers get only its numeric value.
                    ECMDoubleValue odometer = new ECMDoubleValue(Double.parseDouble(value), now);
                    lastOdometer = odometer;
                    lastOdometerObserver.postValue(odometer);
                    ECMDataManager.getInstance().onOdometer(odometer);
                    DistanceDataManager.getInstance().addOdometer(odometer.getValue());
                    PUDistanceDataManager.getInstance().addOdometer(odometer.getValue());
                    break;
                case "RPM":
                    lastRPM = new ECMDoubleValue(Double.parseDouble(value), now);
                    lastRPMObserver.postValue(lastRPM);
                    break;
                case "EHR":
                    lastTotalEngineHours = new ECMDoubleValue(Double.parseDouble(value), now);
                    lastTotalEngineObserver.postValue(lastTotalEngineHours);
                    break;
            }
        } catch (NumberFormatException e) {
            Utils.CreateLogFile("BluetoothService.UpdateECMValue: " + key + "=" + value);
        }
    }

    /**
     * The automatic driving record, on each speed reading while speed checks are on and a driver
     * is logged in: when the vehicle moves (Core.VELOCITY_IN_MOTION) and the driver may go to
     * driving, the movement process starts and the driving notification is posted; when it still
     * moves once that notification has timed out, the driver let it go and driving is recorded.
     */
    private static void checkMovement() {
        Driver driver = MySingleton.getInstance().getActiveDriver();
        // Returns without effect when checks are off, no driver is active, or the speed is below
        // the motion threshold.
        if (!canCheckSpeed || driver == null || Utils.GetLastSpeed() < Core.VELOCITY_IN_MOTION) {
            return;
        }
        MySingleton.MovementProcess process = MySingleton.getInstance().getMovementProcess();
        long now = System.currentTimeMillis() / 1000;
        // The first qualifying reading starts the process, recording the start time in seconds and
        // the odometer, but only if the driver may go to driving.
        if (!process.isStarted()) {
            if (Utils.canDriverGoToDriving(driver, now)) {
                process.setStarted(true);
                process.setStartTimestamp(now);
                process.setStartOdometer(Utils.GetLastReadOdometer());
                LocalNotificationManager.getInstance().drivingNotification(driver);
            }
        } else if (now - process.getStartTimestamp() >= LocalNotificationManager.DRIVING_NOTIFICATION_TIMEOUT / 1000) {
            LocalNotificationManager.getInstance().removeNotifications(8);
            EventBL.ValidateDriving(driver, MySingleton.getInstance().getCoDriver());
        }
    }

    /**
     * Forgets every reading, so nothing of a previous device is used.
     */
    public static void ResetECMVariables() {
        // Posting null as well makes observers clear their displayed values, not just the getters.
        lastSpeed = null;
        lastOdometer = null;
        lastRPM = null;
        lastTotalEngineHours = null;
        lastVIN = null;
        lastSpeedObserver.postValue(null);
        lastOdometerObserver.postValue(null);
        lastRPMObserver.postValue(null);
        lastTotalEngineObserver.postValue(null);
    }

    /**
     * May return null before the first reading or after a reset.
     */
    public static ECMDoubleValue getLastSpeed() {
        return lastSpeed;
    }

    public static ECMDoubleValue getLastOdometerValue() {
        return lastOdometer;
    }

    public static ECMDoubleValue getLastRPMValue() {
        return lastRPM;
    }

    public static ECMDoubleValue getLastTotalEngineHoursValue() {
        return lastTotalEngineHours;
    }

    public static ECMStringValue getLastVINValue() {
        return lastVIN;
    }

    public static LiveData<ECMDoubleValue> getLastSpeedObserver() {
        return lastSpeedObserver;
    }

    public static LiveData<ECMDoubleValue> getLastOdometerObserver() {
        return lastOdometerObserver;
    }

    public static LiveData<ECMDoubleValue> getLastRPMObserver() {
        return lastRPMObserver;
    }

    public static LiveData<ECMDoubleValue> getLastTotalEngineObserver() {
        return lastTotalEngineObserver;
    }
}
