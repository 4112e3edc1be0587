/*
 * Runs the app off-device. main starts an HosServer on a free loopback port, runs the Host class
 * through JUnit so Robolectric can host Android, and exits with 0 or 1 according to the result.
 * Host.open first points the app at that server through the SERVER_HOST key, sets a device id,
 * installs EldDeviceStandIn and gives GPS a location. It then finds the launcher activity the
 * manifest declares, takes it through its lifecycle and lets the main looper run. Finally it
 * prints the text and field hints of that window and of any dialog in front.
 */
package apollo.hos.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubdevice.EldDeviceStandIn;
import stubserver.HosServer;
import utils.Utils;

/**
 * Starts the app: the HOS server stand-in on loopback, the ELD device stand-in, a GPS fix, and
 * then the launcher activity of the manifest (with the application class it names) in the
 * Robolectric host, as Android would. Prints what the screen shows.
 */
public class StartApp {
    public static void main(String[] args) throws Exception {
        // Has Robolectric instrument the Android classes itself instead of using its
        // preinstrumented jars.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // Port 0 lets the system pick a free port; server.port() reports the one taken.
        HosServer server = HosServer.start(0);
        // Robolectric loads the host class again in its own class loader: the port goes by property.
        System.setProperty("hos.server.port", String.valueOf(server.port()));
        try {
            Result result = JUnitCore.runClasses(Host.class);
            result.getFailures().forEach(f -> System.out.println(f.getTrace()));
            // System.exit does not return, so the finally block below runs only when running the
            // tests throws.
            System.exit(result.wasSuccessful() ? 0 : 1);
        } finally {
            server.stop();
        }
    }

    /** The Android host: Robolectric runs the app inside this class's single method. */
    @RunWith(RobolectricTestRunner.class)
    public static class Host {
        @Test
        public void open() {
            Application app = RuntimeEnvironment.getApplication();
            // The key is saved before any activity starts, so the app's first requests go to the
            // local server.
            Utils.SaveKey("SERVER_HOST", "127.0.0.1:" + System.getProperty("hos.server.port"));
            // A device always has an id; this one is the ELD the server stand-in's data was recorded on.
            android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "4f1c2a9e7b3d5c80");
            // Installs the ELD device under a name and a Bluetooth-style address before the app
            // looks for it.
            EldDeviceStandIn.install("GEOMETRIS ELD", "00:11:22:33:44:55");
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(41.8781);
            location.setLongitude(-87.6298);
            location.setTime(System.currentTimeMillis());
            LocationManager locationManager = (LocationManager) app.getSystemService(LocationManager.class);
            // GPS is enabled and then given one location stamped with the current time, so the app
            // sees a recent position.
            shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            shadowOf(locationManager).simulateLocation(location);

            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
            // The first match is used; with no launcher activity, get(0) throws.
            String name = found.get(0).activityInfo.name;
            try {
                Class<? extends Activity> launcherClass = Class.forName(name).asSubclass(Activity.class);
                // setup() drives the activity through create, start, resume and visible; idle then
                // runs the work posted to the main thread during startup.
                Activity activity = Robolectric.buildActivity(launcherClass, launcher).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                System.out.println("HOS server stand-in on 127.0.0.1:" + System.getProperty("hos.server.port"));
                System.out.println("Screen " + activity.getClass().getName() + " (" + activity.getTitle() + "):");
                print(activity.getWindow().getDecorView(), "  ");
                // Only the most recent dialog is looked at, and it is printed only while it is
                // still showing.
                android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    System.out.println("Dialog in front:");
                    print(dialog.getWindow().getDecorView(), "  ");
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        private static void print(View view, String indent) {
            // Hidden views are skipped together with everything under them.
            if (view.getVisibility() != View.VISIBLE)
                return;
            // A TextInputLayout prints as its hint marked "[field]" and is not descended into, so
            // its inner EditText is not printed again. Other TextViews print only when not empty,
            // and the indent never grows, so the output is flat.
            if (view instanceof TextInputLayout && ((TextInputLayout) view).getHint() != null)
                System.out.println(indent + "[field] " + ((TextInputLayout) view).getHint());
            else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
                System.out.println(indent + ((TextView) view).getText());
            if (view instanceof ViewGroup && !(view instanceof TextInputLayout))
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                    print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
