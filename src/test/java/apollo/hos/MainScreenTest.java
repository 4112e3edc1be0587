/*
 * Robolectric tests of the main screen. openMain logs a driver in, stores a vehicle profile built
 * from the stored assets, and builds VsMainActivity; it keeps the activity's controller in
 * mainController so later tests can cycle its lifecycle. The small helpers read TextViews, fire
 * drawer entries, find the page that the navigation host shows, and find an open alert dialog by
 * its message. The tests check the dashboard, the drawer pages while the ELD is connected, a
 * firmware upgrade, a rule-set change in the driver profile, the time-remaining screen, logout,
 * the hour totals of CurrentStatusManager, and the Alberta deferral.
 */
package apollo.hos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.Navigation;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import bussinessLogic.AssetBL;
import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.TransferBL;
import bussinessLogic.VehicleProfileBL;
import bussinessLogic.currentStatus.CurrentStatusManager;
import ecm.connection.ConnectionManager;
import modelClasses.Asset;
import modelClasses.DriverAcum;
import modelClasses.Event;
import modelClasses.Transfer;
import modelClasses.VehicleProfile;
import services.TransferService;
import stubserver.HosServer;
import utils.Core;
import utils.MySingleton;
import vs.hos.ui.activity.VsCarrierEditListActivity;
import vs.hos.ui.activity.VsChangeStatusActivity;
import vs.hos.ui.activity.VsDriverProfileActivity;
import vs.hos.ui.activity.VsMainActivity;
import vs.hos.ui.activity.VsTimeRemainingActivity;

/** The main screen, its dashboard, the drawer pages, driver profile, time remaining, logout. */
public class MainScreenTest extends AppTestBase {
    /**
     * Null until openMain runs. Tests that change stored data take it through pause, stop,
     * restart, start and resume so that the main screen reads that data again.
     */
    private ActivityController<VsMainActivity> mainController;

    /** Logs in and stores tractor T-101 with trailer TR-501 as the vehicle profile's Save does, then opens the main screen. */
    private VsMainActivity openMain(String user, String password) {
        LoginActivity login = loginAs(user, password);
        // The loop body is empty: it only drains the activities the login started, so none of them
        // is mistaken for an activity started later.
        while (shadowOf(login).getNextStartedActivity() != null)
            ;
        VehicleProfile profile = new VehicleProfile();
        // Only two asset numbers are used and any other asset is skipped. The tractor gives its
        // number, VIN and both HOS ids; the trailer gives only its number and VIN. If either is
        // absent, its fields stay unset in the stored profile.
        for (Asset asset : AssetBL.GetAssets(100)) {
            if ("T-101".equals(asset.getNumber())) {
                profile.setTractorNumber(asset.getNumber());
                profile.setTractorVin(asset.getVin());
                profile.setHosAssetId(asset.getAssetId());
                profile.setHosClientId(asset.getHosClientId());
            } else if ("TR-501".equals(asset.getNumber())) {
                profile.setTrailerNumber(asset.getNumber());
                profile.setTrailerVin(asset.getVin());
            }
        }
        // The profile must be stored before the activity is built, because the dashboard's tractor
        // and trailer fields are checked right after setup.
        VehicleProfileBL.AddVehicleProfile(profile);
        // setup() takes the activity through create, start and resume. The idle that follows runs
        // the work that was posted while it did so.
        mainController = Robolectric.buildActivity(VsMainActivity.class).setup();
        idle();
        return mainController.get();
    }

    /** Connects the ELD as a tap on its row in the device list does. */
    private void connectEld() {
        ConnectionManager.getInstance().connectDevice(device.getDevice());
        // isDeviceUpgradeable turning true is what marks the connection as finished; the wait
        // polls until then.
        waitFor("ELD connected", () -> ConnectionManager.getInstance().isDeviceUpgradeable());
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, so clicks and posted UI updates take effect
        // before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        // The id must name a TextView. An id that is not found gives null, and getText on it then
        // throws NullPointerException.
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static void drawer(VsMainActivity main, int item) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Runs the item's action as a tap on the drawer entry would, without opening the drawer
        // first.
        nav.getMenu().performIdentifierAction(item, 0);
        idle();
    }

    /** The root view of the page the navigation host shows. */
    private static View page(VsMainActivity main) {
        // Steps from the NavHostFragment to its primary navigation fragment, which is the
        // destination on screen. It throws NullPointerException if there is no host or no page
        // yet.
        return main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_content_main)
                .getChildFragmentManager().getPrimaryNavigationFragment().getView();
    }

    private static AlertDialog shownDialog(String message) {
        // The isShowing check leaves out dialogs that were shown earlier and have since closed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog) {
                TextView view = dialog.findViewById(android.R.id.message);
                // The message must match exactly. The first matching dialog is returned, and null
                // when none is open.
                if (view != null && message.equals(String.valueOf(view.getText())))
                    return (AlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void dashboardShowsTheHoursFromTheServersEvents() {
        VsMainActivity main = openMain("driver1", "Driver1#pass");
        assertEquals("Alex Morgan", text(main, R.id.mtvDriver));
        assertEquals("T-101", text(main, R.id.mtvTractorNumber));
        assertEquals("TR-501", text(main, R.id.mtvTrailers));
        assertEquals("USA 70 hour / 8 day", text(main, R.id.mtvRuleset));
        // The server's last status is OFF 52 h ago (after 5 h driving, 6 h on duty): shift and 34-h restart are reached.
        assertEquals(main.getString(R.string.off_duty2), text(main, R.id.mtvCurrentStatus));
        assertEquals("52:00", text(main, R.id.mtvTimeInCurrentStatus));
        // Each row reads amount, used and remaining. With the restart reached nothing is used, so
        // remaining equals the full 11, 14 and 70 hours.
        assertEquals("11:00 00:00 11:00", text(main, R.id.mtvDriveAmount) + " " + text(main, R.id.mtvDriveUsed) + " " + text(main, R.id.mtvDriveRemaining));
        assertEquals("14:00 00:00 14:00", text(main, R.id.mtvShiftAmount) + " " + text(main, R.id.mtvShiftUsed) + " " + text(main, R.id.mtvShiftRemaining));
        assertEquals("70:00 00:00 70:00", text(main, R.id.mtvCycleAmount) + " " + text(main, R.id.mtvCycleUsed) + " " + text(main, R.id.mtvCycleRemaining));
        // No limit is close, so the possible-violation row stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.llPossibleViolation).getVisibility());
    }

    @Test
    public void drawerPagesShowTheirData() throws Exception {
        VsMainActivity main = openMain("driver1", "Driver1#pass");
        // The fault code is set on the simulated ELD before it connects. The notifications page
        // must then list it split into code and name at the colon.
        device.setDtcCodes("P0300:Random misfire detected");
        connectEld();

        drawer(main, R.id.nav_about_eld);
        assertEquals("4f1c2a9e7b3d5c80", text(page(main), R.id.mtvEld));
        assertEquals("1.0.0", text(page(main), R.id.mtvFirmware));
        assertEquals("00:11:22:33:44:55", text(page(main), R.id.mtvMacAddress));

        drawer(main, R.id.nav_notifications);
        // The DTC list can fill after the page appears, so the test polls until its first row
        // exists.
        waitFor("DTC codes", () -> page(main).findViewById(R.id.tvDTCCodeId) != null);
        assertEquals("P0300", text(page(main), R.id.tvDTCCodeId));
        assertEquals("Random misfire detected", text(page(main), R.id.tvDTCCodeName));
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Today's date is formatted in America/Chicago. startsWith lets a time follow the date in
        // the field.
        day.setTimeZone(TimeZone.getTimeZone("America/Chicago"));
        assertTrue(text(page(main), R.id.tvStartDate).startsWith(day.format(new Date())));

        // Home now shows the check-engine icon, which opens the same page.
        drawer(main, R.id.nav_home);
        main.findViewById(R.id.acivCheckEngine).performClick();
        idle();
        // The check-engine icon must have moved the navigation to the notifications destination.
        assertEquals(R.id.nav_notifications, Navigation.findNavController(main, R.id.nav_host_fragment_content_main).getCurrentDestination().getId());

        drawer(main, R.id.nav_eld_certification);
        assertEquals(main.getString(R.string.text_fmcsa_information), text(page(main), R.id.mtvTitleInformation));
        assertFalse(text(page(main), R.id.mtvRegistrationId).isEmpty());

        drawer(main, R.id.nav_help_support);
        String url = shadowOf((android.webkit.WebView) page(main).findViewById(R.id.webView)).getLastLoadedUrl();
        // The help page loads the local stub server's root. Reading that URL over HTTP shows that
        // the page served there holds the help text.
        assertEquals("http://127.0.0.1:" + server.port(), url);
        assertTrue(new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8).contains("Help and support"));
    }

    @Test
    public void firmwarePageUpgradesTheEld() throws Exception {
        VsMainActivity main = openMain("driver1", "Driver1#pass");
        // The device offers 1.1.0. After the upgrade, the About page must show that version.
        device.setAvailableFirmware("1.1.0");
        connectEld();
        drawer(main, R.id.nav_firmware);
        page(main).findViewById(R.id.mbUpgrade).performClick();
        String done = main.getString(R.string.firmware_successfully_upgraded);
        waitFor("upgrade", () -> shownDialog(done) != null);
        // A null here means the download question was never shown while the upgrade ran.
        assertNull("the upgrade asks nothing on the way", shownDialog("Update available.  Do you want to download the update now?"));
        shownDialog(done).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the success dialog returns the navigation to home.
        assertEquals(R.id.nav_home, Navigation.findNavController(main, R.id.nav_host_fragment_content_main).getCurrentDestination().getId());
        drawer(main, R.id.nav_about_eld);
        assertEquals("1.1.0", text(page(main), R.id.mtvFirmware));
    }

    @Test
    public void driverProfileSavesARuleSetChange() {
        VsMainActivity main = openMain("driver1", "Driver1#pass");
        drawer(main, R.id.nav_driver_profile);
        VsDriverProfileActivity profile = open(main, VsDriverProfileActivity.class);
        assertEquals("driver1", ((TextInputLayout) profile.findViewById(R.id.tilHosId)).getEditText().getText().toString());
        AutoCompleteTextView ruleSet = profile.findViewById(R.id.actvRuleSet);
        ruleSet.setText("USA 60 hour / 7 day", false);
        // setText with filter false leaves the dropdown closed. The item listener is therefore
        // called by hand with position 0, as a pick from the list would call it.
        ruleSet.getOnItemClickListener().onItemClick(null, null, 0, 0);
        profile.findViewById(R.id.mbSave).performClick();
        idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        type(confirm.findViewById(R.id.tilLocation), "Des Moines, IA");
        confirm.findViewById(R.id.mbSave).performClick();
        idle();
        assertTrue(profile.isFinishing());
        // HOS driver 501 is driver1, as pendingCarrierEditsStopLogout also checks; its stored rule
        // set must now be 0.
        assertEquals(0, DriverBL.GetDriver(501).getRuleSet());
        boolean queued = false;
        // The |= keeps the flag true once an ADD_DRIVER transfer whose JSON holds ruleSet 0 has
        // been seen.
        for (Transfer t : TransferBL.GetTransfersFromTransfer(501))
            queued |= t.getMotive() == Core.TransferMotive.ADD_DRIVER.ordinal() && t.getData().contains("\"ruleSet\":0");
        assertTrue("driver queued for upload", queued);

        // The lifecycle cycle makes the dashboard read the changed rule set, which also sets the
        // cycle amount to 60:00.
        mainController.pause().stop().restart().start().resume();
        idle();
        assertEquals("USA 60 hour / 7 day", text(main, R.id.mtvRuleset));
        assertEquals("60:00", text(main, R.id.mtvCycleAmount));
    }

    /** On duty through the status tile, with the pre-trip remark, place and odometer. */
    private void goOnDuty(VsMainActivity main) {
        // Walks the change-status screen in this order: the on-duty row, the confirmation, the
        // remark dialog with the pre-trip box ticked, then the location and two matching odometer
        // values. Save must leave ON as the last active status.
        main.findViewById(R.id.llCurrentStatus).performClick();
        VsChangeStatusActivity status = open(main, VsChangeStatusActivity.class);
        status.findViewById(R.id.llOnDuty).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog remark = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) remark.findViewById(R.id.cbPreTi)).setChecked(true);
        remark.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        type(status.findViewById(R.id.tilLocation), "Des Moines, IA");
        type(status.findViewById(R.id.tilOdometer), "152440");
        type(status.findViewById(R.id.tilOdometerConfirmation), "152440");
        status.findViewById(R.id.mbSave).performClick();
        idle();
        assertEquals("ON", EventBL.GetLastActiveDutyStatus(MySingleton.getInstance().getActiveDriver(), true).getNewDriverStatus());
    }

    @Test
    public void timeRemainingShowsTheNextViolation() {
        VsMainActivity main = openMain("driver1", "Driver1#pass");
        goOnDuty(main);
        Event on = EventBL.GetLastActiveDutyStatus(MySingleton.getInstance().getActiveDriver(), true);
        // On duty for a quarter of an hour: 13:45 of the 14-hour shift are left.
        on.setTimestamp(on.getTimestamp() - 15 * 60);
        EventBL.UpdateEvent(on);

        mainController.pause().stop().restart().start().resume();
        // The dashboard may update after the resume, so the test polls. 00:15 used plus 13:45 left
        // make up the 14:00 shift.
        waitFor("dashboard", () -> "00:15 13:45".equals(text(main, R.id.mtvShiftUsed) + " " + text(main, R.id.mtvShiftRemaining)));
        main.findViewById(R.id.llTimes).performClick();
        VsTimeRemainingActivity remaining = open(main, VsTimeRemainingActivity.class);
        assertEquals("13:45", text(remaining, R.id.mtvShiftRemaining));
        assertEquals(main.getString(R.string.hours_onDuty, 14), text(remaining, R.id.mtvPossibleViolation));
        String left = text(remaining, R.id.mtvViolationTimeRemaining);
        // A minute can pass between the timestamp edit and the reading, so both 13h 44m and 13h
        // 45m are accepted.
        assertTrue(left, left.startsWith("13h 44m") || left.startsWith("13h 45m"));
    }

    @Test
    public void logoutSendsTheLogoutEventAndReturnsToLogin() {
        VsMainActivity main = openMain("driver2", "Driver2#pass");
        // Walks the started services until the TransferService start is found; null stays null and
        // fails the assert below.
        Intent service = shadowOf(app).getNextStartedService();
        while (service != null && !TransferService.class.getName().equals(service.getComponent().getClassName()))
            service = shadowOf(app).getNextStartedService();
        assertNotNull("upload queue started", service);

        // Logging in queued changes; the logout waits until the queue has sent them.
        assertFalse(TransferBL.GetTransfersFromTransfer(502).isEmpty());
        // The intent of the started upload service is handed to logoutFromDrawer.
        logoutFromDrawer(main, service);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        boolean logoutHeld = false;
        for (JsonObject event : server.events(502))
            logoutHeld |= "LOGOUT".equals(event.get("newDriverStatus").getAsString());
        assertTrue("server holds the logout event", logoutHeld);
        // After logout, no driver remains stored.
        assertTrue(DriverBL.GetDrivers().isEmpty());
    }

    @Test
    public void pendingCarrierEditsStopLogout() {
        VsMainActivity main = openMain("driver1", "Driver1#pass");
        drawer(main, R.id.nav_logout);
        // Logout is stopped here. The carrier edit list opens instead of the login screen, driver
        // 501 stays active, and no LOGOUT transfer reaches the server.
        waitFor("carrier edits", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(VsCarrierEditListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(501, MySingleton.getInstance().getActiveDriver().getHosDriverId());
        for (HosServer.ReceivedTransfer transfer : server.transfers())
            assertNotEquals(Core.TransferMotive.LOGOUT.ordinal(), transfer.motive);
    }

    /**
     * Builds a bare duty-status event. In the hours test, code 3 is driving and 1 is off duty, and
     * offBefore holds the hours already off before this status began.
     */
    private static Event status(int code, long timestamp, double offBefore) {
        Event event = new Event();
        event.setEventType(Core.EventType.DUTY_STATUS.ordinal());
        event.setEventCode(code);
        event.setTimestamp(timestamp);
        event.setOffAcum(offBefore);
        return event;
    }

    @Test
    public void hoursUsedCountTheRunningStatusUntilAReset() {
        // The timestamps are in seconds.
        long now = System.currentTimeMillis() / 1000;
        DriverAcum acum = new DriverAcum();
        // These are the totals before the running status: 3 h driving and 4 h on duty in the
        // shift, and 20 h in the cycle.
        acum.setDrvShiftAcum(3);
        acum.setOnShiftAcum(4);
        acum.setOnCycleAcum(20);
        // USA 70/8 (rule set 1): driving for 2 h counts in driving, shift and cycle.
        Event driving = status(3, now - 2 * 3600, 0);
        // Each result is the stored total plus the 2 running hours: 3+2=5, 4+2=6 and 20+2=22.
        assertEquals(5, CurrentStatusManager.GetDrivingShift(acum, driving, 1, null), 0.01);
        assertEquals(6, CurrentStatusManager.GetOnDutyShift(acum, driving, 1, null), 0.01);
        assertEquals(22, CurrentStatusManager.GetOnDutyCycle(acum, driving, 1), 0.01);
        // Off 9 h after 0.5 h off: no 10-h shift reset yet, nothing added.
        assertEquals(3, CurrentStatusManager.GetDrivingShift(acum, status(1, now - 9 * 3600, 0.5), 1, null), 0.01);
        // Off 9 h after 1.5 h off: the shift resets, the cycle waits for the 34-h restart.
        Event off = status(1, now - 9 * 3600, 1.5);
        // 9 h off now plus 1.5 h before make 10.5 h off, past the 10-h reset, so the shift totals
        // drop to 0. With 0.5 h before, the total is 9.5 h and driving stays at 3.
        assertEquals(0, CurrentStatusManager.GetDrivingShift(acum, off, 1, null), 0.01);
        assertEquals(0, CurrentStatusManager.GetOnDutyShift(acum, off, 1, null), 0.01);
        assertEquals(20, CurrentStatusManager.GetOnDutyCycle(acum, off, 1), 0.01);
        // 34 h off in a row reach the USA 70/8 restart, so the cycle total is 0.
        assertEquals(0, CurrentStatusManager.GetOnDutyCycle(acum, status(1, now - 34 * 3600, 0), 1), 0.01);
    }

    @Test
    public void albertaDeferralOffersTheFullFourHoursAndStoresThem() {
        VsMainActivity main = openMain("driver5", "Driver5#pass");
        goOnDuty(main);
        mainController.pause().stop().restart().start().resume();
        idle();
        // On duty, an Alberta driver may defer up to 4 hours (240 minutes) of off-duty time.
        main.findViewById(R.id.smDeferral).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The seek bar opens at 240 minutes, the full deferral.
        assertEquals(240, ((SeekBar) dialog.findViewById(R.id.seekBar)).getProgress());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The deferred minutes are read back from the accumulators of HOS driver 505.
        assertEquals(240, DriverAcumBL.GetDriverAcum(505).getOffDutyTimeDeferred());
    }
}
