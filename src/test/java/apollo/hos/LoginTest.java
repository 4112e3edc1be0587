/*
 * Tests walk the login flows through the screens against the stub server: first-run permissions
 * and ELD setup, driver login, wrong input, password change and support login. Most tests start
 * from configureEld, type into the fields, click, and then wait for a started activity, a toast,
 * or a change the server reports. askedServices drains Robolectric's queue of started services, so
 * each call reports only the services started since the previous look. The checks also read
 * app-wide state: the active driver in MySingleton, stored assets for client 100, and stored
 * events for driver 501.
 */
package apollo.hos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import bussinessLogic.AssetBL;
import bussinessLogic.EldBL;
import bussinessLogic.EventBL;
import services.AlarmService;
import services.BluetoothService;
import services.GPSService;
import utils.MySingleton;
import vs.hos.ui.activity.VsVehicleProfileActivity;

/** Configure the ELD, log in, support login, change password — through the screens. */
public class LoginTest extends AppTestBase {

    /** The services the app asked Android for since the last look. */
    private java.util.Set<String> askedServices() {
        java.util.Set<String> asked = new java.util.HashSet<>();
        // Taking each intent empties the queue, so services started earlier are not counted again.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; )
            asked.add(service.getComponent().getClassName());
        return asked;
    }

    @Test
    public void firstRunAsksThePermissionsThenConfiguresTheEldAndStoresItsEvents() {
        // A fresh run starts with no configured ELD.
        assertFalse(EldBL.isELDConfigured());
        // A new phone: nothing of location or Bluetooth granted yet.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Agreeing in the first dialog leads to the permission requests.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAgree).performClick();
        // The two system prompts (location and Bluetooth, then background location), both granted.
        for (int prompt = 0; prompt < 2; prompt++) {
            // The request codes must come in order: 1 for location and Bluetooth, then 2 for
            // background location.
            ShadowActivity.PermissionsRequest request = shadowOf(login).getLastRequestedPermission();
            assertEquals(prompt + 1, request.requestCode);
            shadowOf(app).grantPermissions(request.requestedPermissions);
            // PERMISSION_GRANTED is 0, so a new zero-filled int array reports every requested
            // permission as granted.
            login.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        }
        // The GPS and Bluetooth services are started only after both prompts are granted.
        assertTrue(askedServices().containsAll(java.util.List.of(GPSService.class.getName(), BluetoothService.class.getName())));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String configured = login.getString(R.string.eld_configured);
        // Configuration has finished once a showing dialog carries the eld_configured message.
        waitFor("ELD configured", () -> ShadowDialog.getLatestDialog().isShowing() && configured.equals(String.valueOf(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText())));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the configured dialog starts AlarmService, and events for driver 501 are
        // stored.
        assertTrue(askedServices().contains(AlarmService.class.getName()));
        assertFalse(EventBL.GetEventsByTimestamps(501, 0, 0).isEmpty());
    }

    @Test
    public void loginReachesVehicleProfileAndQueuesLogIn() {
        LoginActivity login = configureEld();
        login(login, "driver1", "Driver1#pass");
        waitFor("vehicle profile", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(VsVehicleProfileActivity.class.getName(), next.getComponent().getClassName());
        // The "origin" extra tells the vehicle profile screen that it was reached from a driver
        // login.
        assertEquals("login", next.getStringExtra("origin"));
        assertEquals(501, MySingleton.getInstance().getActiveDriver().getHosDriverId());
        // Login also stores client 100's assets.
        assertTrue(AssetBL.GetAssets(100).size() > 0);
    }

    @Test
    public void emptyFieldAndWrongPasswordShowTheirErrors() {
        LoginActivity login = configureEld();
        login(login, "", "x");
        TextInputLayout user = login.findViewById(R.id.tilUsername);
        // An empty username is flagged on the username field itself, without a server call.
        assertEquals(login.getString(R.string.fill_all_fields), String.valueOf(user.getError()));

        login(login, "driver1", "wrong");
        waitFor("server message", () -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
        // A wrong password leaves no active driver and starts no screen.
        assertEquals(null, MySingleton.getInstance().getActiveDriver());
        assertEquals(null, shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void changedPasswordIsTheOnlyOneThatLogsIn() {
        LoginActivity login = configureEld();
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(change.findViewById(R.id.tilUsername), "driver1");
        type(change.findViewById(R.id.tilLicense), "M12345678901");
        type(change.findViewById(R.id.tilPassword), "New#pass1");
        type(change.findViewById(R.id.tilConfirmPassword), "New#pass1");
        change.findViewById(R.id.mbChangePassword).performClick();
        // The change is confirmed through the server's stored password before logging in again.
        waitFor("password changed", () -> "New#pass1".equals(server.password("driver1")));

        // The old password is refused and the new one logs in, proving the change reached the
        // server.
        login(login, "driver1", "Driver1#pass");
        waitFor("refused", () -> ShadowToast.getLatestToast() != null);
        assertEquals(null, shadowOf(login).peekNextStartedActivity());
        login(login, "driver1", "New#pass1");
        waitFor("vehicle profile", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(VsVehicleProfileActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void supportLoginReachesVehicleProfileWithTheClientsAssets() {
        configureEld();
        LoginSupportActivity support = Robolectric.buildActivity(LoginSupportActivity.class).setup().get();
        type(support.findViewById(R.id.tilUsername), "support1");
        type(support.findViewById(R.id.tilPassword), "Support1#pass");
        support.findViewById(R.id.mbLogin).performClick();
        waitFor("vehicle profile", () -> shadowOf(support).peekNextStartedActivity() != null);
        Intent next = shadowOf(support).getNextStartedActivity();
        assertEquals(VsVehicleProfileActivity.class.getName(), next.getComponent().getClassName());
        // The same vehicle profile screen opens with origin "support", and the singleton marks the
        // session as a support login.
        assertEquals("support", next.getStringExtra("origin"));
        assertTrue(MySingleton.getInstance().isLoginSupport());
        assertTrue(AssetBL.GetAssets(100).size() > 0);
    }
}
