/*
 * Base class for app tests run under Robolectric. Before each test it clears the app's static
 * singletons and flags, starts a new HosServer and EldDeviceStandIn, and points the app at the
 * server. It also grants every requested permission and sets a device id, a battery level and a
 * location. After each test it disconnects Bluetooth, uninstalls the device and stops the server.
 * The static helpers drive screens as a user would: configureEld and loginAs pass the first-run
 * dialog and the login, waitFor polls the main looper within 20 s, open and start build the
 * activity the app last started, and pickFor runs a screen started for a result and returns its
 * result.
 */
package apollo.hos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import bussinessLogic.EldBL;
import services.TransferService;
import stubdevice.EldDeviceStandIn;
import stubserver.HosServer;
import utils.Utils;

/**
 * The app in its Robolectric host, as the start program sets it up: the HOS server stand-in on
 * loopback (the SERVER_HOST setting points the app at it), the ELD device stand-in, a GPS fix, a
 * device id, and the permissions a user grants on first start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Created anew in startHost for each test and released in stopHost.
     */
    protected HosServer server;
    protected EldDeviceStandIn device;
    protected Application app;

    /** The app's process-wide state of the test before, as a new process would start. */
    private static void resetStaticState() throws Exception {
        // Each entry holds a class name, a static field name and the value to store. Fields are
        // reached by reflection so private ones can be reset too; a class or field that cannot be
        // found makes the setup throw.
        Object[][] fields = {
                {"utils.MySingleton", "instance", null}, {"dataAccess.DBHelper", "instance", null},
                {"apollo.hos.eld.EldDataManager", "eldDataManager", null},
                {"apollo.hos.notification.LocalNotificationManager", "instance", null},
                {"apollo.hos.jurisdiction.JurisdictionDataManager", "instance", null},
                {"distance.DistanceDataManager", "instance", null}, {"distance.PUDistanceDataManager", "instance", null},
                {"ecm.data.ECMDataManager", "instance", null}, {"utilsGraph.DataManager", "instance", null},
                {"ecm.connection.BluetoothConnectionManager", "instance", null}, {"ecm.connection.STConnectionManager", "instance", null},
                {"ecm.connection.ConnectionManager", "device", null}, {"ecm.connection.ConnectionManager", "socket", null},
                {"ecm.connection.ConnectionManager", "connected", false}, {"ecm.connection.ConnectionManager", "firmwareVersion", ""},
                {"services.TransferService", "running", false}, {"services.TransferService", "countTransferFail", -1},
                {"services.TransferService", "transferServiceTime", 0}, {"services.ReportTransferService", "running", false},
                {"services.AlarmService", "running", false}, {"services.AlarmService", "lockedDriver", null},
                {"services.GPSService", "running", false}, {"services.GPSService", "gpsLocation", null},
                {"services.GPSService", "gpsLocationDVIR", null}, {"services.GPSService", "lastLocation", null},
                {"services.BluetoothService", "running", false}, {"services.BluetoothService", "canCheckSpeed", true},
                {"services.BluetoothService", "lastSpeed", null}, {"services.BluetoothService", "lastOdometer", null},
                {"services.BluetoothService", "lastRPM", null}, {"services.BluetoothService", "lastTotalEngineHours", null},
                {"services.BluetoothService", "lastVIN", null},
                {"services.BluetoothService", "lastSpeedObserver", new androidx.lifecycle.MutableLiveData<>()},
                {"services.BluetoothService", "lastOdometerObserver", new androidx.lifecycle.MutableLiveData<>()},
                {"services.BluetoothService", "lastRPMObserver", new androidx.lifecycle.MutableLiveData<>()},
                {"services.BluetoothService", "lastTotalEngineObserver", new androidx.lifecycle.MutableLiveData<>()},
                {"bussinessLogic.rulesets.alberta.EventManagerAlberta", "lastPSEvent", null},
                {"bussinessLogic.rulesets.alberta.EventManagerAlberta", "lastShiftStartTimestamp", 0L},
                {"bussinessLogic.controllers.PermissionController", "backgroundLocationAsked", false},
        };
        for (Object[] f : fields) {
            java.lang.reflect.Field field = Class.forName((String) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            // A SQLiteOpenHelper found in a field is closed before the field is cleared, so its
            // database connection does not stay open into the next test.
            if (field.get(null) instanceof android.database.sqlite.SQLiteOpenHelper)
                ((android.database.sqlite.SQLiteOpenHelper) field.get(null)).close();
            // The stored values put each class back as before first use, for example
            // TransferService.countTransferFail to -1 and each LiveData observer to a new empty
            // instance.
            field.set(null, f[2]);
        }
    }

    @Before
    public void startHost() throws Exception {
        // Runs first, before anything below can reach a singleton left over from the previous
        // test.
        resetStaticState();
        // A fixed US default locale keeps text and number formats the same on every host.
        Locale.setDefault(Locale.US);
        app = RuntimeEnvironment.getApplication();
        // Each test gets a new server on a free port, and SERVER_HOST is rewritten with that port.
        server = HosServer.start(0);
        Utils.SaveKey("SERVER_HOST", "127.0.0.1:" + server.port());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "4f1c2a9e7b3d5c80");
        // Grants every permission the manifest requests, as read from the package info.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        ShadowSettings.setCanDrawOverlays(true);
        ShadowEnvironment.addExternalDir("sdcard");
        // Ties the process uid to the app package, so the app-op mode set next applies to this
        // app.
        shadowOf(app.getPackageManager()).setPackagesForUid(android.os.Process.myUid(), app.getPackageName());
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // The phone's battery, which Android reports in a sticky broadcast.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // Kept in a field so stopHost can uninstall it.
        device = EldDeviceStandIn.install("GEOMETRIS ELD", "00:11:22:33:44:55");
        setLocation(41.8781, -87.6298);
    }

    @After
    public void stopHost() {
        // Disconnects first, so no connection to the device remains when it is uninstalled.
        ecm.connection.BluetoothConnectionManager.getInstance().disconnectDevice(true);
        // Null checks, because startHost may have failed before these fields were set.
        if (device != null)
            device.uninstall();
        if (server != null)
            server.stop();
    }

    /**
     * A test can call this again to move the driver; each location carries the current time.
     */
    protected void setLocation(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).simulateLocation(location);
    }

    /** First run: the login screen asks to configure the ELD; Configure downloads this ELD's events. */
    protected static LoginActivity configureEld() {
        // setup runs the lifecycle, after which the configure dialog must already be showing or
        // the assertion fails.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("configure dialog", dialog);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Configuring continues off the main thread, so the test polls until EldBL reports the ELD
        // as configured.
        waitFor("ELD configured", EldBL::isELDConfigured);
        return login;
    }

    protected static void type(TextInputLayout field, String text) {
        // Sets the text directly, with no focus change or key events.
        field.getEditText().setText(text);
    }

    protected static void login(LoginActivity login, String user, String password) {
        type(login.findViewById(R.id.tilUsername), user);
        type(login.findViewById(R.id.tilPassword), password);
        // The login result comes later; callers wait for it, as loginAs does.
        login.findViewById(R.id.mbLogin).performClick();
    }

    /** Configures the ELD and logs the driver in; returns the login screen once it moved on. */
    protected static LoginActivity loginAs(String user, String password) {
        LoginActivity login = configureEld();
        // started screens share one queue in the host: only what this login starts counts
        while (shadowOf(login).getNextStartedActivity() != null) ;
        login(login, user, password);
        // peek leaves the intent in the queue, so the caller can still open it.
        waitFor("login", () -> shadowOf(login).peekNextStartedActivity() != null);
        return login;
    }

    /** Runs the main looper (and lets background work go on) until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Each round runs the looper, checks the condition, then sleeps 20 ms so background
        // threads can progress; after 20000 ms it fails and names what it was waiting for.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /**
     * Logs out from the main screen's drawer, the upload queue the app asked for running as Android
     * would: the logout waits (retrying every 5 s) until the queue has sent what it holds.
     */
    protected static void logoutFromDrawer(Activity main, Intent uploadQueue) {
        // The upload service is created and given one start command with the intent the app asked
        // for (flags 0, start id 1), so it is running while the logout waits on it.
        ServiceController<TransferService> upload = Robolectric.buildService(TransferService.class, uploadQueue).create().startCommand(0, 1);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        try {
            waitFor("login screen", () -> {
                // idleFor moves the main looper's clock by 1 s each round, so the logout's 5 s
                // retries come due after about five rounds without real waiting.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return shadowOf(main).peekNextStartedActivity() != null;
            });
        } finally {
            // Destroyed even when the wait times out.
            upload.destroy();
        }
    }

    /** Opens the activity the app started last, as Android would. */
    protected static <T extends Activity> T open(Activity from, Class<T> expected) {
        // get removes the intent from the queue; a missing intent or a different class fails and
        // reports what did start.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName()))
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
        ActivityController<T> controller = Robolectric.buildActivity(expected, next).setup();
        // Runs the work posted during startup before returning.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Clicks the row at the position of a list as a user would (the list laid out first). */
    protected static void clickRow(RecyclerView list, int position) {
        // Lays the list out at 1080×1920 so RecyclerView binds its view holders; without a layout,
        // findViewHolderForAdapterPosition finds none.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the activity the app started last, as Android would, and keeps its controller. */
    protected static <T extends Activity> ActivityController<T> start(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Works like open but returns the controller, so a test can drive further lifecycle steps.
        assertEquals(expected.getName(), next == null ? null : next.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(expected, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** The caller started a screen for a result: the user acts on it, then its result goes back as Android would. */
    protected static <T extends Activity> void pickFor(ActivityController<? extends Activity> caller, Class<T> screen, java.util.function.Consumer<T> act) {
        Activity from = caller.get();
        // peek leaves the intent in the queue, so start below can still take it.
        Intent request = shadowOf(from).peekNextStartedActivityForResult().intent;
        // The caller pauses and stops as it would beneath the new screen, and restarts and resumes
        // only after the result, in Android's order.
        caller.pause().stop();
        T opened = start(from, screen).get();
        act.accept(opened);
        // The action must finish the screen; otherwise no result would be returned.
        assertEquals(true, opened.isFinishing());
        // Delivers the result code and data the screen set to the caller's onActivityResult for
        // the same request.
        shadowOf(from).receiveResult(request, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
        caller.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void typeOdometers(Activity profile, String odometer, String confirmation) {
        ((EditText) profile.findViewById(R.id.tietOdometer)).setText(odometer);
        ((EditText) profile.findViewById(R.id.tietOdometerConfirmation)).setText(confirmation);
        // Both fields are filled before Save, so the screen compares them; idle then runs whatever
        // Save posted.
        profile.findViewById(R.id.mbSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
