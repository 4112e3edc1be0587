/*
 * Checks the change-status flow end to end in Robolectric: tapping a status tile, the confirm and
 * remark dialogs, location and odometer fields, then what the app stores, queues and computes.
 * Instead of waiting, tests move the last stored duty status into the past with backDate, so rule
 * checks see long on-duty or driving spans at once. Violations and scheduled warnings are then
 * read through the business-logic classes, and the coming violation from the home screen's text.
 * The home screen is paused while change-status is open and resumed after, so each return
 * refreshes it. Other tests cover the Alberta rule set, the personal-use limit, field validation,
 * certifying past days, adding a past status in the log editor and a border crossing that switches
 * rule set.
 */
package apollo.hos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
import bussinessLogic.ScheduleBL;
import bussinessLogic.TransferBL;
import bussinessLogic.VehicleProfileBL;
import bussinessLogic.ViolationBL;
import bussinessLogic.rulesets.EventManagerUtil;
import ecm.connection.ConnectionManager;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Event;
import modelClasses.Schedule;
import modelClasses.Transfer;
import modelClasses.VehicleProfile;
import modelClasses.Violation;
import receivers.NotificationReceiver;
import services.AlarmService;
import services.TransferService;
import stubserver.HosServer;
import utils.Core;
import utils.MySingleton;
import vs.hos.ui.activity.VsChangeStatusActivity;
import vs.hos.ui.activity.VsMainActivity;

/** Change the duty status, the rules and their violations, notifications, certification. */
public class ChangeStatusTest extends AppTestBase {

    /**
     * Runs the tasks already due on the main looper without moving the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Needs an androidx AlertDialog on top; idling lets the button's listener finish.
     */
    private static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Logs the driver in, stores the profile the vehicle profile screen saves, opens the main screen. */
    private static ActivityController<VsMainActivity> home(String user, String password) {
        loginAs(user, password);
        // Stores the profile directly instead of going through the vehicle profile screen; the
        // client id is copied from the logged-in driver so the tractor belongs to the same client.
        VehicleProfile profile = new VehicleProfile();
        profile.setHosAssetId(1001);
        profile.setHosClientId(MySingleton.getInstance().getActiveDriver().getHosClientId());
        profile.setTractorNumber("T-101");
        profile.setTractorVin("1XKAD49X5DJ100101");
        VehicleProfileBL.AddVehicleProfile(profile);
        // The main screen is built only after the profile exists, so it starts with a vehicle.
        ActivityController<VsMainActivity> main = Robolectric.buildActivity(VsMainActivity.class).setup();
        idle();
        return main;
    }

    /** Opens the change-status screen from the home screen's current-status tile. */
    private static VsChangeStatusActivity openChangeStatus(ActivityController<VsMainActivity> main) {
        main.get().findViewById(R.id.llCurrentStatus).performClick();
        VsChangeStatusActivity screen = open(main.get(), VsChangeStatusActivity.class);
        // Pausing the home screen while change-status is open lets backHome's resume run onResume
        // again and refresh the status shown.
        main.pause();
        return screen;
    }

    /** The change-status screen closed: the home screen is shown again. */
    private static void backHome(ActivityController<VsMainActivity> main) {
        main.resume();
        idle();
    }

    /** Taps a status tile, confirms it, takes the remark dialogs (of the status closed and the new one), fills the missing location and odometer. */
    private static void change(VsChangeStatusActivity screen, int tile, int remarks) {
        // remarks is how many remark dialogs follow the confirmation: the tests pass 1 when going
        // ON or D and 0 when going OFF.
        screen.findViewById(tile).performClick();
        idle();
        ok();
        for (int i = 0; i < remarks; i++)
            ok();
        TextInputLayout location = screen.findViewById(R.id.tilLocation);
        if (location.getVisibility() == View.VISIBLE)
            type(location, "Des Moines yard");
        TextInputLayout odometer = screen.findViewById(R.id.tilOdometer);
        if (odometer.getVisibility() == View.VISIBLE) {
            type(odometer, "152400");
            type(screen.findViewById(R.id.tilOdometerConfirmation), "152400");
        }
        screen.findViewById(R.id.mbSave).performClick();
        idle();
    }

    /** Moves the driver's last duty status back by the hours given, as if it had begun then. */
    private static Event backDate(double hours) {
        Event last = EventBL.GetLastActiveDutyStatus(MySingleton.getInstance().getActiveDriver(), true);
        // Timestamps are in seconds: 13 hours moves the start back 46800 s, and 13.5 h less 10 s
        // gives 48590 s; the long cast drops any fractional second.
        last.setTimestamp(last.getTimestamp() - (long) (hours * 3600));
        EventBL.UpdateEvent(last);
        return last;
    }

    @Test
    public void drivingPastTheLimitGivesTheViolationAndItsNotification() {
        ActivityController<VsMainActivity> main = home("driver1", "Driver1#pass");
        Driver driver = MySingleton.getInstance().getActiveDriver();

        change(openChangeStatus(main), R.id.llOnDuty, 1);
        backHome(main);
        assertEquals("ON", EventBL.GetNewDutyStatus(EventBL.GetLastActiveDutyStatus(driver, true)));
        // ON now began 13 h ago, so the 14-hour window has about one hour left.
        Event on = backDate(13);

        VsChangeStatusActivity screen = openChangeStatus(main);
        change(screen, R.id.llDriving, 1);
        // Saving finishes the screen and returns the new status in the STATUS extra.
        assertTrue(screen.isFinishing());
        assertEquals("D", shadowOf(screen).getResultIntent().getStringExtra("STATUS"));
        backHome(main);
        assertEquals("D", EventBL.GetNewDutyStatus(EventBL.GetLastActiveDutyStatus(driver, true)));
        // The 14-hour window of USA 70/8 ends 14 h after going ON: its notification follows it.
        long windowEnd = on.getTimestamp() + 14 * 3600;
        boolean scheduled = false;
        // A 5-second tolerance allows for the seconds that pass between backDate and the
        // scheduling; the message prefix picks the 14-hour notification among the violation
        // schedules.
        for (Schedule schedule : ScheduleBL.GetSchedulesByType(Core.ScheduleType.VIOLATION.ordinal()))
            scheduled |= Math.abs(schedule.getScheduleTimestamp() - windowEnd) <= 5 && schedule.getMessage().startsWith("14 hours on duty");
        assertTrue("notification for the 14-hour window", scheduled);
        TextView possible = main.get().findViewById(R.id.mtvPossibleViolation);
        waitFor("home shows the coming violation", () -> possible.getText().toString().contains(main.get().getString(R.string.possible_violation_in)));
        // About an hour remains, so the text may read 59m or 1h depending on how many seconds have
        // passed.
        assertTrue(possible.getText().toString().contains("59m") || possible.getText().toString().contains("1h"));

        // 12 hours of driving (the D began 12 h ago) against the 11 allowed.
        backDate(12);
        // Going OFF closes the 12-hour D, and the violation check must then store code 1 with the
        // 11-hour driving message.
        change(openChangeStatus(main), R.id.llOffDuty, 0);
        backHome(main);
        List<Violation> violations = ViolationBL.GetViolations(driver.getHosDriverId());
        boolean driving = false;
        for (Violation violation : violations)
            driving |= violation.getViolationCode() == 1 && violation.getViolation().startsWith("11 Hours Shift Driving");
        assertTrue("11-hour driving violation", driving);
    }

    /** The driver's last duty status copied as another status at another time, stored as the server's history would be. */
    private static void storeStatus(String status, int eventCode, long timestamp) {
        // Cloning the last duty status copies its driver and vehicle fields; only status, type,
        // code and time are replaced, and verified time is reset to 0.
        Event event = (Event) EventBL.GetLastActiveDutyStatus(MySingleton.getInstance().getActiveDriver(), true).clone();
        event.setNewDriverStatus(status);
        event.setEventType(Core.EventType.DUTY_STATUS.ordinal());
        event.setEventCode(eventCode);
        event.setTimestamp(timestamp);
        event.setVerifiedTime(0);
        EventBL.AddEvent(event);
    }

    @Test
    public void albertaDriverGoesThroughTheAlbertaRules() {
        ActivityController<VsMainActivity> main = home("driver5", "Driver5#pass");
        Driver driver = MySingleton.getInstance().getActiveDriver();
        // driver5 comes with rule set 20, asserted before any change.
        assertEquals(20, driver.getRuleSet());
        change(openChangeStatus(main), R.id.llOnDuty, 1);
        backHome(main);
        // ON is pushed 8 h back before driving starts.
        backDate(8);
        change(openChangeStatus(main), R.id.llDriving, 1);
        backHome(main);
        // 7 hours of driving in one go: Alberta's break after 6 hours of driving.
        backDate(7);
        change(openChangeStatus(main), R.id.llOffDuty, 0);
        backHome(main);
        boolean albertaBreak = false;
        for (Violation violation : ViolationBL.GetViolations(driver.getHosDriverId()))
            albertaBreak |= violation.getViolationCode() == EventManagerUtil.getShiftBreakViolationCode(20, 31);
        assertTrue("Alberta break after 6 hours of driving", albertaBreak);
    }

    @Test
    public void personalUseIsRefusedPastTheCanadaDailyDistance() throws Exception {
        ActivityController<VsMainActivity> main = home("driver3", "Driver3#pass");
        // The ELD link is up (the devices screen's job; set here so that no link outlives the test).
        java.lang.reflect.Field connected = ConnectionManager.class.getDeclaredField("connected");
        connected.setAccessible(true);
        connected.set(null, true);
        VsChangeStatusActivity screen = openChangeStatus(main);
        assertTrue(screen.findViewById(R.id.llPU).isEnabled());
        // The screen is finished so that the next open builds it again and reads the new
        // accumulation.
        screen.finish();
        backHome(main);

        // 75 km of personal use already driven today.
        DriverAcum acum = DriverAcumBL.GetDriverAcum(503);
        // The stored daily personal-use total is raised and saved; reopening the screen must then
        // leave the PU tile disabled.
        acum.setPuDailyAcum(47);
        DriverAcumBL.UpdateDriverAcum(acum);
        screen = openChangeStatus(main);
        assertFalse(screen.findViewById(R.id.llPU).isEnabled());
    }

    @Test
    public void emptyLocationShowsItsError() {
        ActivityController<VsMainActivity> main = home("driver1", "Driver1#pass");
        VsChangeStatusActivity screen = openChangeStatus(main);
        // The two presses confirm ON and accept the remark, so the empty location field is visible
        // when Save is pressed.
        screen.findViewById(R.id.llOnDuty).performClick();
        idle();
        ok();
        ok();
        TextInputLayout location = screen.findViewById(R.id.tilLocation);
        assertEquals(View.VISIBLE, location.getVisibility());
        type(screen.findViewById(R.id.tilOdometer), "152400");
        type(screen.findViewById(R.id.tilOdometerConfirmation), "152400");
        screen.findViewById(R.id.mbSave).performClick();
        // Save must be refused with the 5 to 60 characters error, and the last duty status stays
        // OFF.
        assertEquals(screen.getString(R.string.field_between, 5, 60), String.valueOf(location.getError()));
        assertEquals("OFF", EventBL.GetNewDutyStatus(EventBL.GetLastActiveDutyStatus(MySingleton.getInstance().getActiveDriver(), true)));
    }

    @Test
    public void twoPastDaysAreCertifiedAndQueued() {
        ActivityController<VsMainActivity> main = home("driver1", "Driver1#pass");
        Driver driver = MySingleton.getInstance().getActiveDriver();
        // Yesterday's noon in the driver's own time zone, converted to epoch seconds.
        java.util.Calendar yesterday = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone(driver.TimeZone()));
        yesterday.add(java.util.Calendar.DATE, -1);
        yesterday.set(java.util.Calendar.HOUR_OF_DAY, 12);
        long noon = yesterday.getTimeInMillis() / 1000;
        // ON at noon and OFF an hour later give yesterday a log to certify.
        storeStatus("ON", 4, noon);
        storeStatus("OFF", 1, noon + 3600);

        VsChangeStatusActivity screen = openChangeStatus(main);
        change(screen, R.id.llOnDuty, 1);
        // After the change a certify prompt is shown; btAction4 opens the list of uncertified
        // records.
        Dialog certify = ShadowDialog.getLatestDialog();
        assertTrue(certify.isShowing());
        certify.findViewById(R.id.btAction4).performClick();
        CertifyRecordListActivity list = open(screen, CertifyRecordListActivity.class);
        int days = ((android.widget.ListView) list.findViewById(R.id.lvRecords)).getAdapter().getCount();
        // At least two days are listed; the count is kept to compare with what gets queued and
        // sent.
        assertTrue("days to certify: " + days, days >= 2);
        list.findViewById(R.id.fab).performClick();
        list.findViewById(R.id.btnVerify).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        int queued = 0;
        for (Transfer transfer : TransferBL.GetTransfers())
            queued += transfer.getData() != null && transfer.getData().contains("\"CERT\"") ? 1 : 0;
        assertEquals(days, queued);

        // The app asked for the upload service: started as Android would, it sends the queue.
        boolean asked = false;
        // Drains every started service and only notes whether TransferService was among them.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; )
            asked |= TransferService.class.getName().equals(started.getComponent().getClassName());
        assertTrue("the app starts TransferService", asked);
        Robolectric.buildService(TransferService.class, new Intent(app, TransferService.class)).create().startCommand(0, 1);
        // The queue must empty, and the server must receive as many certification payloads as
        // there were days.
        waitFor("queue sent", () -> TransferBL.GetTransfers().isEmpty());
        int received = 0;
        for (HosServer.ReceivedTransfer transfer : server.transfers())
            received += transfer.data.contains("\"CERT\"") ? 1 : 0;
        assertEquals(days, received);
    }

    @Test
    public void comingViolationIsNotifiedAtItsTime() {
        ActivityController<VsMainActivity> main = home("driver1", "Driver1#pass");
        change(openChangeStatus(main), R.id.llOnDuty, 1);
        backHome(main);
        // The 14-hour window ends in 30 minutes and 10 seconds: its 30-minute warning is due in 10 seconds.
        backDate(13.5 - 10 / 3600.0);
        change(openChangeStatus(main), R.id.llDriving, 1);
        backHome(main);

        // The app opened again asks for the alarm service; it is started as Android would.
        Robolectric.buildActivity(LoginActivity.class).setup();
        boolean asked = false;
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; )
            asked |= AlarmService.class.getName().equals(started.getComponent().getClassName());
        assertTrue("the app starts AlarmService", asked);
        Robolectric.buildService(AlarmService.class, new Intent(app, AlarmService.class)).create().startCommand(0, 1);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The service looks at the schedules every 10 seconds of the device's clock.
        waitFor("the warning", () -> {
            // Each poll moves the main-looper clock 10 s, so the warning due 10 s after backDate
            // comes within a few polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            return !shadowOf(notifications).getAllNotifications().isEmpty();
        });
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.possible_violation), shadowOf(notification).getContentTitle().toString());
        assertTrue(shadowOf(notification).getContentText().toString().startsWith("14 hours on duty"));
        assertEquals(app.getString(R.string.default_notification_channel_id), notification.getChannelId());
        // Tapping the notification must send ACTION_OPEN_APP to NotificationReceiver.
        assertEquals(NotificationReceiver.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("ACTION_OPEN_APP", shadowOf(notification.contentIntent).getSavedIntent().getAction());
    }

    @Test
    public void statusAddedInThePastLogIsStoredAndQueued() {
        home("driver1", "Driver1#pass");
        Driver driver = MySingleton.getInstance().getActiveDriver();
        // Between the D that began 3450 minutes ago and the ON of 3150 minutes ago.
        long start = System.currentTimeMillis() / 1000 - 3200 * 60;
        Intent intent = new Intent(app, EditLogActivity.class).putExtra("startTimeStamp", start);
        EditLogActivity edit = Robolectric.buildActivity(EditLogActivity.class, intent).setup().get();
        java.util.Calendar when = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone(driver.TimeZone()));
        // The time picked is 600 s, 10 minutes, before start in the driver's zone; the picker
        // takes hour and minute only, so seconds are lost and the check compares minutes.
        when.setTimeInMillis((start - 600) * 1000L);
        edit.findViewById(R.id.rl_start_time).performClick();
        idle();
        android.app.TimePickerDialog time = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(when.get(java.util.Calendar.HOUR_OF_DAY), when.get(java.util.Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ((android.widget.Spinner) edit.findViewById(R.id.spStatus)).setSelection(1);
        ((android.widget.EditText) edit.findViewById(R.id.etLocation)).setText("Des Moines yard");
        ((android.widget.EditText) edit.findViewById(R.id.etReasonTextArea)).setText("");
        edit.findViewById(R.id.btConfirmChanges).performClick();
        // An empty remark is rejected with the remark_validation error before anything is saved.
        assertEquals(edit.getString(R.string.remark_validation), String.valueOf(((android.widget.EditText) edit.findViewById(R.id.etReasonTextArea)).getError()));

        ((android.widget.EditText) edit.findViewById(R.id.etReasonTextArea)).setText("Meal break");
        edit.findViewById(R.id.btConfirmChanges).performClick();
        waitFor("log recalculated", edit::isFinishing);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // Asking for the last event before the picked time plus one second finds the added status
        // even when it lands on that exact second.
        Event added = EventBL.GetBefore(driver.getHosDriverId(), when.getTimeInMillis() / 1000 + 1);
        assertEquals("OFF", EventBL.GetNewDutyStatus(added));
        assertEquals(when.getTimeInMillis() / 60000, added.getTimestamp() / 60);
        boolean queued = false;
        for (Transfer transfer : TransferBL.GetTransfers())
            queued |= transfer.getData() != null && transfer.getData().contains("Meal break");
        assertTrue(queued);
    }

    @Test
    public void crossingTheBorderChangesTheRuleSetAndReturnsTheStatus() {
        ActivityController<VsMainActivity> main = home("driver3", "Driver3#pass");
        VsChangeStatusActivity screen = openChangeStatus(main);
        screen.findViewById(R.id.llOnDuty).performClick();
        idle();
        ok();
        // The remark dialog is kept so it can be confirmed after any dialog the border fields
        // bring up.
        AlertDialog remark = (AlertDialog) ShadowDialog.getLatestDialog();
        ((android.widget.CheckBox) remark.findViewById(R.id.cbCrossingBorder)).setChecked(true);
        ((android.widget.Spinner) remark.findViewById(R.id.spCrossingBorderSpinner)).setSelection(2);
        idle();
        // ok() answers the latest dialog; the saved remark dialog is then confirmed directly.
        ok();
        remark.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        type(screen.findViewById(R.id.tilLocation), "Sweetgrass border");
        type(screen.findViewById(R.id.tilOdometer), "152400");
        type(screen.findViewById(R.id.tilOdometerConfirmation), "152400");
        screen.findViewById(R.id.mbSave).performClick();
        waitFor("logs recalculated", screen::isFinishing);
        assertEquals("ON", shadowOf(screen).getResultIntent().getStringExtra("STATUS"));
        Driver driver = MySingleton.getInstance().getActiveDriver();
        // Crossing with spinner item 2 must switch the driver to rule set 1 and USA jurisdiction,
        // keep ON as the status and add the crossing text to its remark.
        assertEquals(1, driver.getRuleSet());
        assertEquals(Core.JurisdictionCode.USA.getCode(), driver.getJurisdictionCode());
        assertEquals("ON", EventBL.GetNewDutyStatus(EventBL.GetLastActiveDutyStatus(driver, true)));
        assertTrue(EventBL.GetLastActiveDutyStatus(driver, true).getRemark().contains(screen.getString(R.string.text_crossing_border)));
    }
}
