/*
 * Runs a vehicle diagnostic screen check. On a background thread it makes up to ten attempts, and
 * each attempt posts a UI-thread pass that reads the latest engine values from BluetoothService,
 * checks phone battery, storage, GPS, firmware, VIN and the Bluetooth link, and paints each row as
 * passed or failed. Each check sets a shared boolean flag, and updateOtherFeatures combines those
 * flags into diagOk, which the background loop reads to stop early. onPreExecute shows a blocking
 * loading dialog and clears the row texts; onPostExecute closes it, enables the continue button
 * and subscribes to live engine values so the rows keep updating. The context must be an Activity
 * that is also a LifecycleOwner, because the code casts it to both without checking.
 */
package vs.hos.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.LifecycleOwner;

import apollo.hos.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ecm.connection.BluetoothConnectionManager;
import ecm.connection.ConnectionManager;
import ecm.data.ECMDoubleValue;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Objects;

import modelClasses.Driver;
import modelClasses.GPSLocation;

import services.BluetoothService;
import services.GPSService;

import utils.Core;
import utils.MySingleton;
import utils.Utils;

/**
 * Silences deprecation warnings for AsyncTask itself and for the single-argument
 * Resources.getColor calls used on every row.
 */
@SuppressWarnings("deprecation")
public class DoDiagnosticAsyncTask extends AsyncTask<Integer, Integer, Integer> {

    /**
     * The context supplies views, strings, colors and drawables, and serves as the lifecycle owner
     * for the observers, so it must outlive the task.
     */
    private final Context context;
    /**
     * Formats reading times on a 12-hour clock with an AM/PM marker and a short zone name, such as
     * "02:05:09 PM (PST)". The instance is shared, and it is used only from UI-thread code (the
     * posted runnable and the LiveData callbacks), because SimpleDateFormat is not thread-safe.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm:ss a (z)", Locale.US);

    /**
     * Created in onPreExecute and null before that, which is why each dismiss is guarded by a null
     * check.
     */
    private AlertDialog loadingDialog;

    /**
     * Per-check pass flags. Each update method only ever sets its own flag to true, and nothing in
     * this class sets one back to false, so a check that passed in any attempt stays passed for
     * the rest of the task. diagOk is the exception: it is cleared at the start of each attempt
     * and recomputed by updateOtherFeatures.
     */
    private boolean diagOk, btConnectionOk, locationOk, engineDataOk, engHoursOk, rpmOk, odometerOk, speedOk, storageOk, batteryOk;

    /**
     * Status icons, one per row. They are looked up in doDiagnostic on every attempt, so they are
     * null until the first attempt runs.
     */
    private AppCompatImageView acivBtConnection, acivLocation, acivEngineData, acivRPM, acivOdometer, acivSpeed, acivEngineHours,
            acivStorage, acivBatteryLevel, acivVin, acivFirmware;
    /**
     * Status texts, one per row. cleanUI looks them up first, and doDiagnostic looks them up again
     * on each attempt.
     */
    private MaterialTextView mtvBtConnection, mtvLocation, mtvEngineData, mtvRPM, mtvOdometer, mtvSpeed, mtvEngineHours,
            mtvStorage, mtvBatteryLevel, mtvVin, mtvFirmware;
    /**
     * The last odometer reading that passed the freshness check. If later readings are stale, it
     * keeps the earlier fresh value.
     */
    private ECMDoubleValue odo = null;
    /**
     * The Bluetooth device, refreshed only when Bluetooth is configured. A null device lets diagOk
     * pass without engine data.
     */
    private BluetoothDevice device = null;

    public DoDiagnosticAsyncTask(Context context){
        this.context = context;
    }

    /**
     * Builds a non-cancelable dialog from the loading layout and keeps it in loadingDialog, so
     * that onPostExecute or onCancelled can close it later. It must run on the UI thread, which
     * onPreExecute guarantees.
     */
    private void showDialogLoading(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.CustomAlertDialog);
        dialog.setCancelable(false).setView(R.layout.dialog_vs_loading);
        loadingDialog = dialog.create();
        loadingDialog.show();
    }

    /**
     * Registers four LiveData observers bound to the activity lifecycle, so callbacks arrive on
     * the main thread and stop when the activity is destroyed. Each callback passes its arrival
     * time as the current time, so a delivered value counts as fresh when its own timestamp is
     * within 120 seconds of delivery. It is called once, from onPostExecute, after the attempt
     * loop has ended.
     */
    private void CreateObservers(){
        BluetoothService.getLastSpeedObserver().observe(((LifecycleOwner)context), ecmDoubleValue -> {
            // A null emission is ignored, and the row keeps its previous state.
            if (ecmDoubleValue == null) return;
            updateLastSpeed(ecmDoubleValue, System.currentTimeMillis()/1000);
            // Only speed updates also rerun the non-engine checks and recompute diagOk. The other
            // three observers refresh only their own row and the combined engine row.
            updateOtherFeatures();
            updateEngineState();
        });

        BluetoothService.getLastOdometerObserver().observe(((LifecycleOwner)context), ecmDoubleValue -> {
            if (ecmDoubleValue == null) return;
            updateLastOdometer(ecmDoubleValue, System.currentTimeMillis()/1000);
            updateEngineState();
        });

        BluetoothService.getLastRPMObserver().observe(((LifecycleOwner)context), ecmDoubleValue -> {
            if (ecmDoubleValue == null) return;
            updateLastRPM(ecmDoubleValue, System.currentTimeMillis()/1000);
            updateEngineState();
        });

        BluetoothService.getLastTotalEngineObserver().observe(((LifecycleOwner)context), ecmDoubleValue -> {
            if (ecmDoubleValue == null) return;
            updateLastEngineHours(ecmDoubleValue, System.currentTimeMillis()/1000);
            updateEngineState();
        });

    }

    /**
     * Performs one diagnostic attempt and is called from the background thread in doInBackground.
     * It re-fetches every view, clears diagOk, and then posts the actual checks to the UI thread,
     * so it returns before any check has run. diagOk stays false until that runnable finishes.
     */
    private void doDiagnostic(){
        acivBtConnection = ((Activity)context).findViewById(R.id.acivBtConnection);
        acivLocation = ((Activity)context).findViewById(R.id.acivLocation);
        acivEngineData = ((Activity)context).findViewById(R.id.acivEngineData);
        acivRPM = ((Activity)context).findViewById(R.id.acivRPM);
        acivOdometer = ((Activity)context).findViewById(R.id.acivOdometer);
        acivSpeed = ((Activity)context).findViewById(R.id.acivSpeed);
        acivEngineHours = ((Activity)context).findViewById(R.id.acivEngineHours);
        acivStorage = ((Activity)context).findViewById(R.id.acivStorage);
        acivBatteryLevel = ((Activity)context).findViewById(R.id.acivBatteryLevel);
        acivVin = ((Activity)context).findViewById(R.id.acivTractorVin);
        acivFirmware = ((Activity)context).findViewById(R.id.acivFirmware);
        mtvBtConnection = ((Activity)context).findViewById(R.id.mtvBtConnection);
        mtvLocation = ((Activity)context).findViewById(R.id.mtvLocation);
        mtvEngineData = ((Activity)context).findViewById(R.id.mtvEngineData);
        mtvRPM = ((Activity)context).findViewById(R.id.mtvRPM);
        mtvOdometer = ((Activity)context).findViewById(R.id.mtvOdometer);
        mtvSpeed = ((Activity)context).findViewById(R.id.mtvSpeed);
        mtvEngineHours = ((Activity)context).findViewById(R.id.mtvEngineHours);
        mtvStorage = ((Activity)context).findViewById(R.id.mtvStorage);
        mtvBatteryLevel = ((Activity)context).findViewById(R.id.mtvBatteryLevel);
        mtvFirmware = ((Activity)context).findViewById(R.id.mtvFirmware);
        mtvVin = ((Activity)context).findViewById(R.id.mtvTractorVin);

        // Clearing diagOk before posting means the loop cannot stop on a result left over from an
        // earlier attempt; only this attempt's runnable can set it true again.
        diagOk = false;

        try{
            ((Activity)context).runOnUiThread(() -> {
                // A single timestamp in seconds is shared by all four engine checks, so they judge
                // freshness against the same moment.
                long currentTime = System.currentTimeMillis()/1000;

                // updateLastOdometer runs before updateLastEngineHours, so an odometer reading
                // stored in odo during this pass is already available to the engine-hours
                // fallback.
                updateLastRPM(BluetoothService.getLastRPMValue(), currentTime);
                updateLastOdometer(BluetoothService.getLastOdometerValue(), currentTime);
                updateLastSpeed(BluetoothService.getLastSpeed(), currentTime);
                updateLastEngineHours(BluetoothService.getLastTotalEngineHoursValue(), currentTime);
                // updateEngineState runs after the four engine checks so engineDataOk reflects
                // their flags. It runs before updateOtherFeatures, which reads engineDataOk to
                // compute diagOk.
                updateEngineState();
                updateOtherFeatures();
            });
        }catch (Exception e){
            // This try covers only the posting of the runnable. Exceptions thrown later inside the
            // runnable are caught by each update method's own try.
            FirebaseCrashlytics.getInstance().log(Objects.requireNonNull(e.getMessage()));
        }
    }

    /**
     * A battery level below 15 fails and one of 15 or above passes. For example, 14 shows failure,
     * while 15 shows passed and sets batteryOk.
     */
    private void updateBatteryLevel(){
        try{
            if (Utils.BatteryLevel() < 15) {
                mtvBatteryLevel.setText(context.getString(R.string.failure));
                acivBatteryLevel.setImageDrawable(context.getDrawable(R.drawable.ic_x_check));
                mtvBatteryLevel.setTextColor(context.getResources().getColor(R.color.backgroundRed));
                acivBatteryLevel.setColorFilter(context.getResources().getColor(R.color.backgroundRed));
            }else {
                mtvBatteryLevel.setText(context.getString(R.string.passed));
                acivBatteryLevel.setImageDrawable(context.getDrawable(R.drawable.ic_check));
                mtvBatteryLevel.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                acivBatteryLevel.setColorFilter(context.getResources().getColor(R.color.colorPrimary));
                batteryOk = true;
            }
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().log(Objects.requireNonNull(e.getMessage()));
        }
    }

    /**
     * When Bluetooth is not configured, both row views are hidden and neither device nor
     * btConnectionOk is touched; diagOk then requires engine data instead.
     */
    private void updateBluetoothConnection(){
        if (!Utils.isBluetoothConfig()){
            mtvBtConnection.setVisibility(View.GONE);
            acivBtConnection.setVisibility(View.GONE);
        }else{
            device = BluetoothConnectionManager.getInstance().getDevice();

            // The assignment sits inside the condition, so short-circuiting matters. With a null
            // device, btConnectionOk is not written and keeps its earlier value; otherwise it
            // takes the result of isDeviceConnected. btConnectionOk is only displayed and does not
            // feed diagOk.
            if (device != null && (btConnectionOk = BluetoothConnectionManager.getInstance().isDeviceConnected())) {
                mtvBtConnection.setText(context.getString(R.string.passed));
                acivBtConnection.setImageDrawable(context.getDrawable(R.drawable.ic_check));
                mtvBtConnection.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                acivBtConnection.setColorFilter(context.getResources().getColor(R.color.colorPrimary));
            }else {
                mtvBtConnection.setText(context.getString(R.string.failure));
                acivBtConnection.setImageDrawable(context.getDrawable(R.drawable.ic_x_check));
                mtvBtConnection.setTextColor(context.getResources().getColor(R.color.backgroundRed));
                acivBtConnection.setColorFilter(context.getResources().getColor(R.color.backgroundRed));
            }
        }
    }

    /**
     * Combines the four engine flags into one row. Because those flags only ever turn true, the
     * row turns green once RPM, odometer, speed and engine hours have each had at least one fresh
     * reading, even if they arrived in different attempts.
     */
    private void updateEngineState(){
        try{
            engineDataOk = (rpmOk && odometerOk && speedOk && engHoursOk);
            if (engineDataOk) {
                mtvEngineData.setText(context.getString(R.string.passed));
                acivEngineData.setImageDrawable(context.getDrawable(R.drawable.ic_check));
                mtvEngineData.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                acivEngineData.setColorFilter(context.getResources().getColor(R.color.colorPrimary));
            }else {
                mtvEngineData.setText(context.getString(R.string.failure));
                acivEngineData.setImageDrawable(context.getDrawable(R.drawable.ic_x_check));
                mtvEngineData.setTextColor(context.getResources().getColor(R.color.backgroundRed));
                acivEngineData.setColorFilter(context.getResources().getColor(R.color.backgroundRed));
            }
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().log(Objects.requireNonNull(e.getMessage()));
        }
    }

    /**
     * Paints the row green first and repaints it red only for an empty version, so one of the two
     * looks always remains.
     */
    private void updateFirmware(){
        try {
            acivFirmware.setImageDrawable(context.getDrawable(R.drawable.ic_check));
            mtvFirmware.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            acivFirmware.setColorFilter(context.getResources().getColor(R.color.colorPrimary));

            String firmVersion = ConnectionManager.getInstance().getFirmwareVersion();

            // An empty version shows the not-available text instead of a blank row.
            if (firmVersion.length() == 0) {
                firmVersion = context.getString(R.string.not_available);
                acivFirmware.setImageDrawable(context.getDrawable(R.drawable.ic_x_check));
                mtvFirmware.setTextColor(context.getResources().getColor(R.color.backgroundRed));
                acivFirmware.setColorFilter(context.getResources().getColor(R.color.backgroundRed));
            }

            // The version text is set last, so it holds either the reported version or the
            // replacement text.
            mtvFirmware.setText(firmVersion);
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().log(Objects.requireNonNull(e.getMessage()));
        }
    }

    /**
     * Has three outcomes. A fresh reading shows its time and value in hours and passes. A reading
     * that exists but is 120 seconds old or more shows the missing text and fails. When there is
     * no reading (null, or a timestamp that is not positive), ATBS devices fall back to the stored
     * odo, and any other device shows missing.
     */
    private void updateLastEngineHours(ECMDoubleValue value, long currentTime){
        try{
            if (value != null && value.getTimestamp().getTime() > 0){
                // The text is written before the freshness test, and the stale branch then
                // overwrites it with the missing text.
                mtvEngineHours.setText(dateFormat.format(value.getTimestamp().getTime()) + " - " + value.getValue() + " " + context.getString(R.string.hours));

                // currentTime is in seconds, while the timestamp is divided by 1000 to convert it
                // from milliseconds. With currentTime 1000 and a timestamp of 950000 ms (950 s),
                // 880 < 950, so the reading is fresh. A timestamp of 880000 ms gives 880, which is
                // not greater than 880, so a reading exactly 120 seconds old is stale.
                if (currentTime-120 < value.getTimestamp().getTime()/1000){
                    acivEngineHours.setImageDrawable(context.getDrawable(R.drawable.ic_check));
                    mtvEngineHours.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                    acivEngineHours.setColorFilter(context.getResources().getColor(R.color.colorPrimary));
                    engHoursOk = true;
                }else {
                    mtvEngineHours.setText(context.getString(R.string.missing));
                    acivEngineHours.setImageDrawable(context.getDrawable(R.drawable.ic_x_check));
                    mtvEngineHours.setTextColor(context.getResources().getColor(R.color.backgroundRed));
                    acivEngineHours.setColorFilter(context.getResources().getColor(R.color.backgroundRed));
                }
            }else if (ConnectionManager.getInstance().getDeviceType("") == Core.BTDeviceType.ATBS && odo != null){
                // ATBS devices: estimate engine hours from the last odometer reading
                mtvEngineHours.setText(dateFormat.format(odo.getTimestamp().getTime()) + " - " + (odo.getValue()/30) + " " + context.getString(R.string.hours));
                // The fallback passes without a freshness test of its own; odo is only stored
                // after it passed the 120-second test in updateLastOdometer. An odo value of 3000
                // is shown as 100.0 hours.
                acivEngineHours.setImageDrawable(context.getDrawable(R.drawable.ic_check));
                mtvEngineHours.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                acivEngineHours.setColorFilter(context.getResources().getColor(R.color.colorPrimary));
                engHoursOk = true;
            }else {
                mtvEngineHours.setText(context.getString(R.string.missing));
                acivEngineHours.setImageDrawable(context.getDrawable(R.drawable.ic_x_check));
                mtvEngineHours.setTextColor(context.getResources().getColor(R.color.backgroundRed));
                acivEngineHours.setColorFilter(context.getResources().getColor(R.color.backgroundRed));
            }
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().log(Objects.requireNonNull(e.getMessage()));
        }
    }

    /**
     * Uses the same freshness rule as the other engine checks. The active driver's distance unit
     * code 2 switches the display to kilometers through Utils.ConvertMilesToKm; any other code, or
     * no active driver, shows miles. The int cast truncates, so 12345.9 is shown as 12345.
     */
    private void updateLastOdometer(ECMDoubleValue value, long currentTime){
        try{
            if (value != null && value.getTimestamp().getTime() > 0){
                Driver driver = MySingleton.getInstance().getActiveDriver();
                String dUnit = context.getString(R.string.miles);
                int odoVal = (int) value.getValue();
                if (driver != null && driver.getDistanceUnitCode() == 2){
                    dUnit = context.getString(R.string.kilometers);
                    odoVal = (int) Utils.ConvertMilesToKm(value.getValue());
                }
                if (currentTime-120 < value.getTimestamp().getTime()/1000){
                    String newValue = (dateFormat.format(value.getTimestamp().getTime()) + " - " + odoVal + " " + dUnit);
                    mtvOdometer.setText(newValue);
                    acivOdometer.setImageDrawable(context.getDrawable(R.drawable.ic_check));
                    mtvOdometer.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                    acivOdometer.setColorFilter(context.getResources().getColor(R.color.colorPrimary));
                    odometerOk = true;
                    // Storing only fresh readings is what makes odo usable as the ATBS
                    // engine-hours fallback.
                    odo = value;
                }else {
                    acivOdometer.setImageDrawable(context.getDrawable(R.drawable.ic_x_check));
                    mtvOdometer.setText(context.getString(R.string.missing));
                    mtvOdometer.setTextColor(context.getResources().getColor(R.color.backgroundRed));
                    acivOdometer.setColorFilter(context.getResources().getColor(R.color.backgroundRed));
                }
            }else {
                acivOdometer.setImageDrawable(context.getDrawable(R.drawable.ic_x_check));
                mtvOdometer.setText(context.getString(R.string.missing));
                mtvOdometer.setTextColor(context.getResources().getColor(R.color.backgroundRed));
                acivOdometer.setColorFilter(context.getResources().getColor(R.color.backgroundRed));
            }
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().log(Objects.requireNonNull(e.getMessage()));
        }
    }

    /**
     * RPM uses the same 120-second freshness rule, and the int cast drops any fraction, so 1500.7
     * is shown as 1500. The value text is set before the freshness test and replaced with missing
     * when the reading is stale.
     */
    private void updateLastRPM(ECMDoubleValue value, long currentTime){
        try{
            if (value != null && value.getTimestamp().getTime() > 0){
                mtvRPM.setText(dateFormat.format(value.getTimestamp().getTime()) + " - " + (int) value.getValue());
                if (currentTime-120 < value.getTimestamp().getTime()/1000){
                    rpmOk = true;
                    acivRPM.setImageDrawable(context.getDrawable(R.drawable.ic_check));
                    mtvRPM.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                    acivRPM.setColorFilter(context.getResources().getColor(R.color.colorPrimary));
                }else {
                    acivRPM.setImageDrawable(context.getDrawable(R.drawable.ic_x_check));
                    mtvRPM.setText(context.getString(R.string.missing));
                    mtvRPM.setTextColor(context.getResources().getColor(R.color.backgroundRed));
                    acivRPM.setColorFilter(context.getResources().getColor(R.color.backgroundRed));
                }
            }else {
                acivRPM.setImageDrawable(context.getDrawable(R.drawable.ic_x_check));
                mtvRPM.setText(context.getString(R.string.missing));
                mtvRPM.setTextColor(context.getResources().getColor(R.color.backgroundRed));
                acivRPM.setColorFilter(context.getResources().getColor(R.color.backgroundRed));
            }
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().log(Objects.requireNonNull(e.getMessage()));
        }
    }

    /**
     * Follows the odometer logic: the same freshness test and the same unit switch, here between
     * mph and km/h. For example, 65.8 in miles units is shown as 65.
     */
    private void updateLastSpeed(ECMDoubleValue value, long currentTime){
        try{
            if (value != null && value.getTimestamp().getTime() > 0){
                Driver driver = MySingleton.getInstance().getActiveDriver();
                String dUnit = context.getString(R.string.mph);
                int speedValue = (int) value.getValue();
                if (driver != null && driver.getDistanceUnitCode() == 2){
                    dUnit = context.getString(R.string.kmh);
                    speedValue = (int) Utils.ConvertMilesToKm(value.getValue());
                }
                if (currentTime-120 < value.getTimestamp().getTime()/1000){
                    String newValue = (dateFormat.format(value.getTimestamp().getTime()) + " - " + speedValue +" "+ dUnit);
                    mtvSpeed.setText(newValue);
                    acivSpeed.setImageDrawable(context.getDrawable(R.drawable.ic_check));
                    mtvSpeed.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                    acivSpeed.setColorFilter(context.getResources().getColor(R.color.colorPrimary));
                    speedOk = true;
                }else {
                    mtvSpeed.setText(context.getString(R.string.missing));
                    acivSpeed.setImageDrawable(context.getDrawable(R.drawable.ic_x_check));
                    mtvSpeed.setTextColor(context.getResources().getColor(R.color.backgroundRed));
                    acivSpeed.setColorFilter(context.getResources().getColor(R.color.backgroundRed));
                }
            }else {
                mtvSpeed.setText(context.getString(R.string.missing));
                acivSpeed.setImageDrawable(context.getDrawable(R.drawable.ic_x_check));
                mtvSpeed.setTextColor(context.getResources().getColor(R.color.backgroundRed));
                acivSpeed.setColorFilter(context.getResources().getColor(R.color.backgroundRed));
            }
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().log(Objects.requireNonNull(e.getMessage()));
        }
    }

    /**
     * Passes only when the GPS provider is enabled, a location exists and its longitude is
     * non-zero. A longitude of exactly 0.0 is treated as no fix, and latitude is not checked.
     */
    private void updateLocation(){
        try {
            GPSLocation value = GPSService.getGpsLocation();
            if (Utils.IsGPSProviderEnabled() && value != null && value.getLongitude() != 0.0) {
                acivLocation.setImageDrawable(context.getDrawable(R.drawable.ic_check));
                mtvLocation.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                acivLocation.setColorFilter(context.getResources().getColor(R.color.colorPrimary));
                mtvLocation.setText(context.getString(R.string.passed));
                locationOk = true;
            } else {
                mtvLocation.setText(context.getString(R.string.failure));
                acivLocation.setImageDrawable(context.getDrawable(R.drawable.ic_x_check));
                mtvLocation.setTextColor(context.getResources().getColor(R.color.backgroundRed));
                acivLocation.setColorFilter(context.getResources().getColor(R.color.backgroundRed));
            }
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().log(Objects.requireNonNull(e.getMessage()));
        }
    }

    /**
     * Runs the six non-engine checks and then recomputes diagOk. updateBluetoothConnection runs
     * last, so device is current before the formula reads it. Firmware, VIN and the connection
     * state are displayed but do not affect diagOk.
     */
    private void updateOtherFeatures(){
        updateBatteryLevel();
        updateStorageSpace();
        updateLocation();
        updateFirmware();
        updateVin();
        updateBluetoothConnection();

        // Location, storage and battery are always required. With Bluetooth configured but no
        // device, they are enough on their own. With a device present, or with Bluetooth not
        // configured, engineDataOk is also required.
        diagOk = locationOk && storageOk && batteryOk &&
                (!Utils.isBluetoothConfig() && engineDataOk ||
                Utils.isBluetoothConfig() && device == null ||
                Utils.isBluetoothConfig() && device != null && engineDataOk);
    }

    /**
     * Available storage below 1024 fails, in whatever unit Utils.StorageAvailable reports; 1024 or
     * more passes and sets storageOk.
     */
    private void updateStorageSpace(){
        try{
            if (Utils.StorageAvailable() < 1024) {
                mtvStorage.setText(context.getString(R.string.failure));
                acivStorage.setImageDrawable(context.getDrawable(R.drawable.ic_x_check));
                mtvStorage.setTextColor(context.getResources().getColor(R.color.backgroundRed));
                acivStorage.setColorFilter(context.getResources().getColor(R.color.backgroundRed));
            }else {
                acivStorage.setImageDrawable(context.getDrawable(R.drawable.ic_check));
                mtvStorage.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                acivStorage.setColorFilter(context.getResources().getColor(R.color.colorPrimary));
                mtvStorage.setText(context.getString(R.string.passed));
                storageOk = true;
            }
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().log(Objects.requireNonNull(e.getMessage()));
        }
    }

    /**
     * Starts from the failed, not-available look and switches to green only for a non-empty VIN
     * that passes Utils.validateVin. A non-empty VIN that fails validation still shows the
     * not-available text. There is no VIN flag, so this row never affects diagOk.
     */
    private void updateVin(){
        try {
            String vinId = context.getString(R.string.not_available);
            mtvVin.setText(vinId);
            acivVin.setImageDrawable(context.getDrawable(R.drawable.ic_x_check));
            mtvVin.setTextColor(context.getResources().getColor(R.color.backgroundRed));
            acivVin.setColorFilter(context.getResources().getColor(R.color.backgroundRed));

            if (BluetoothService.getLastVINValue() != null && BluetoothService.getLastVINValue().getValue() != null && BluetoothService.getLastVINValue().getValue().length() > 0){
                vinId = BluetoothService.getLastVINValue().getValue();

                if (Utils.validateVin(vinId)){
                    mtvVin.setText(vinId);
                    acivVin.setImageDrawable(context.getDrawable(R.drawable.ic_check));
                    mtvVin.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                    acivVin.setColorFilter(context.getResources().getColor(R.color.colorPrimary));
                }
            }
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().log(Objects.requireNonNull(e.getMessage()));
        }
    }

    /**
     * Looks up the text views and blanks them. Icons keep whatever drawable and tint they already
     * have. onPreExecute calls it before each run, and since it is public, the screen can also
     * call it.
     */
    public void cleanUI(){
        mtvBtConnection = ((Activity)context).findViewById(R.id.mtvBtConnection);
        mtvLocation = ((Activity)context).findViewById(R.id.mtvLocation);
        mtvEngineData = ((Activity)context).findViewById(R.id.mtvEngineData);
        mtvRPM = ((Activity)context).findViewById(R.id.mtvRPM);
        mtvOdometer = ((Activity)context).findViewById(R.id.mtvOdometer);
        mtvSpeed = ((Activity)context).findViewById(R.id.mtvSpeed);
        mtvEngineHours = ((Activity)context).findViewById(R.id.mtvEngineHours);
        mtvStorage = ((Activity)context).findViewById(R.id.mtvStorage);
        mtvBatteryLevel = ((Activity)context).findViewById(R.id.mtvBatteryLevel);
        mtvFirmware = ((Activity)context).findViewById(R.id.mtvFirmware);
        mtvVin = ((Activity)context).findViewById(R.id.mtvTractorVin);

        mtvBtConnection.setText("");
        mtvLocation.setText("");
        mtvEngineData.setText("");
        mtvRPM.setText("");
        mtvOdometer.setText("");
        mtvSpeed.setText("");
        mtvEngineHours.setText("");
        mtvStorage.setText("");
        mtvBatteryLevel.setText("");
        mtvFirmware.setText("");
        mtvVin.setText("");
    }

    /**
     * execute must be given at least one Integer, because integers[0] is read before the try. That
     * value is returned unchanged and reaches onPostExecute or onCancelled.
     */
    @Override
    protected Integer doInBackground(Integer... integers) {
        int currentAttempt = integers[0];

        try{
            // At most 10 attempts 5 seconds apart, about 50 seconds in the worst case, ending
            // early once diagOk is true or the task is cancelled. diagOk is written by the UI-thread runnable posted in
            // doDiagnostic, so this check sees whatever that runnable produced before the sleep
            // ended.
            for (int attr = 0; attr <10 && !diagOk && !isCancelled(); attr++){
                // Each pass re-fetches the views and posts a new UI-thread check, so a check that
                // fails in one attempt can pass in a later one.
                doDiagnostic();
                try {
                    // The sleep gives the posted runnable time to finish before the loop condition
                    // reads diagOk again. An interruption only ends this wait early, and the loop
                    // carries on.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }

        return currentAttempt;
    }

    @Override
    protected void onPostExecute(Integer aVoid) {
        super.onPostExecute(aVoid);
        // Live observers start only after the attempt loop, so a speed update can still recompute
        // diagOk after a failed run.
        CreateObservers();
        MaterialButton mbContinue = ((Activity)context).findViewById(R.id.mbContinue);
        mbContinue.setEnabled(true);
        mbContinue.setTextColor(context.getResources().getColor(R.color.saveTextColor));

        // The guard covers a dialog that was never created or that is already closed.
        if (loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onCancelled(Integer result) {
        super.onCancelled(result);
        // A run cancelled by the screen never reaches onPostExecute, so its loading dialog is
        // closed here.
        if (loadingDialog != null && loadingDialog.isShowing() && !((Activity) context).isDestroyed()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The loading dialog cannot be cancelled and covers the whole run; onPostExecute, or
        // onCancelled when the screen cancels the run, dismisses it.
        showDialogLoading();
        // Clearing comes after showing the dialog, so the reset rows sit behind the dialog until
        // onPostExecute.
        cleanUI();
        ((Activity)context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
