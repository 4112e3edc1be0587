/*
 * Drives the app in Robolectric against the stub HOS server to check its background work: the
 * upload queue in TransferService, broadcasts from another app that log drivers in or out or ask
 * who is logged in, co-driver login, the home-screen widget, a system-alert notification and the
 * floating overlay. Helpers log a driver in, pick a tractor and start TransferService from the
 * intent the main screen fired. The helpers then advance the service handler's looper in 10-second
 * steps, so each test decides when upload rounds run. The service controller kept in queue is
 * shared by those helpers and destroyed after every test.
 */
package apollo.hos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import apollo.hos.widget.AppWidget;
import bussinessLogic.DriverBL;
import bussinessLogic.TransferBL;
import dataAccess.WebServiceControl;
import modelClasses.Transfer;
import modelClasses.requests.AppLoginRequest;
import services.AlarmService;
import services.TransferService;
import stubserver.HosServer;
import utils.Core;
import utils.MySingleton;
import utils.Utils;
import vs.hos.ui.activity.VsChangeStatusActivity;
import vs.hos.ui.activity.VsMainActivity;
import vs.hos.ui.activity.VsManageVehiclesActivity;
import vs.hos.ui.activity.VsVehicleProfileActivity;

/** The upload queue, the entry points for other apps (receivers), co-driver login, the widget, the notifications. */
public class BackgroundTest extends AppTestBase {
    /**
     * Controller of the TransferService built by mainWithQueue; it stays null in tests that never
     * start the queue, which stopQueue checks.
     */
    private ServiceController<TransferService> queue;

    /**
     * Runs every task already due on the main looper without moving the clock, so posted UI work
     * and dialog callbacks finish before the next step reads the screen.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Casts the latest dialog to the androidx AlertDialog, so it throws if the dialog on top is of
     * another kind; idling afterwards lets the button's listener finish its work.
     */
    private static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps a status tile on the change-status screen, confirms, fills what is missing and saves. */
    private static void change(VsMainActivity main, int tile, boolean remark) {
        main.findViewById(R.id.llCurrentStatus).performClick();
        // The current-status tap is expected to start the change-status screen; open hands back
        // that started screen so its views can be tapped.
        VsChangeStatusActivity screen = open(main, VsChangeStatusActivity.class);
        screen.findViewById(tile).performClick();
        idle();
        // The first press confirms the chosen status; the optional second one accepts the remark
        // dialog that some changes bring up.
        ok();
        if (remark)
            ok();
        // Location and odometer are filled only when shown, so one helper serves statuses that
        // need them and those that don't; the odometer confirmation must repeat the same value.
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

    /** Picks the first tractor on the vehicle profile screen and saves it with its odometer. */
    private static void pickTractor(VsVehicleProfileActivity profile) {
        profile.findViewById(R.id.llSelectVehicle).performClick();
        // Peeking leaves the for-result intent in place so its extras can build the vehicles
        // screen; the get on the next line then drains it so later checks of started activities
        // skip it.
        Intent request = shadowOf(profile).peekNextStartedActivityForResult().intent;
        ActivityController<VsManageVehiclesActivity> controller = Robolectric.buildActivity(VsManageVehiclesActivity.class, request).setup();
        shadowOf(profile).getNextStartedActivityForResult();
        RecyclerView list = controller.get().findViewById(R.id.rvVehicles);
        // A RecyclerView binds no view holders until it is measured and laid out; an exact
        // 1080x1920 pass ensures position 0 exists instead of null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        controller.get().findViewById(R.id.mbSave).performClick();
        // Hands the vehicles screen's result code and intent back to the profile screen, as
        // Android does when a picked-for-result screen finishes.
        shadowOf(profile).receiveResult(request, shadowOf(controller.get()).getResultCode(), shadowOf(controller.get()).getResultIntent());
        idle();
        ((EditText) profile.findViewById(R.id.tietOdometer)).setText("152400");
        ((EditText) profile.findViewById(R.id.tietOdometerConfirmation)).setText("152400");
        profile.findViewById(R.id.mbSave).performClick();
        idle();
        assertNotNull(MySingleton.getInstance().getVehicleProfile());
    }

    /** The main screen after a login and the vehicle profile, with the upload queue it asked for running as Android would run it. */
    private VsMainActivity mainWithQueue(String user, String password) {
        pickTractor(open(loginAs(user, password), VsVehicleProfileActivity.class));
        VsMainActivity main = Robolectric.buildActivity(VsMainActivity.class).setup().get();
        idle();
        // Drains started services until the TransferService intent turns up; services started by
        // other parts of the main screen are skipped, and running out leaves null for the assert.
        Intent service = shadowOf(app).getNextStartedService();
        while (service != null && !TransferService.class.getName().equals(service.getComponent().getClassName()))
            service = shadowOf(app).getNextStartedService();
        assertNotNull("the main screen starts the upload queue", service);
        // startCommand with flags 0 and start id 1 delivers the intent to onStartCommand;
        // rounds(1) then runs the first round without moving the clock.
        queue = Robolectric.buildService(TransferService.class, service).create().startCommand(0, 1);
        rounds(1);
        return main;
    }

    /** Lets the upload queue run its rounds (10 s apart) as the time passes. */
    private void rounds(int count) {
        try {
            // Reads the private handler declared in services.RoundService from the TransferService
            // instance, so TransferService has to inherit it; rounds are posted on that handler's
            // looper, which is the one advanced here.
            Field handler = services.RoundService.class.getDeclaredField("handler");
            handler.setAccessible(true);
            Looper looper = ((Handler) handler.get(queue.get())).getLooper();
            shadowOf(looper).idle();
            // The first round runs on the plain idle, the rest each need 10 s more: rounds(7)
            // idles once and then moves the clock six times, 60 s in all.
            for (int i = 1; i < count; i++)
                shadowOf(looper).idleFor(Duration.ofSeconds(10));
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field surfaces as a test failure instead of a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    /** Screens started so far are behind the user now. */
    private void forgetStartedActivities() {
        // Consumes every start recorded so far, so the next getNextStartedActivity returns only
        // what later steps start.
        while (shadowOf(app).getNextStartedActivity() != null)
            ;
    }

    /**
     * Destroying the service stops its handler from carrying queued rounds into the next test.
     */
    @After
    public void stopQueue() {
        if (queue != null)
            queue.destroy();
    }

    /**
     * Keeps only the ADD_EVENT transfers the server accepted with code 1, parses each payload as
     * JSON and collects newDriverStatus of the duty-status events, in the order received.
     */
    private List<String> statusesReceived() {
        List<String> statuses = new ArrayList<>();
        for (HosServer.ReceivedTransfer transfer : server.transfers())
            if (transfer.motive == Core.TransferMotive.ADD_EVENT.ordinal() && transfer.code == 1) {
                JsonObject event = JsonParser.parseString(transfer.data).getAsJsonObject();
                if (event.get("eventType").getAsInt() == Core.EventType.DUTY_STATUS.getCode())
                    statuses.add(event.get("newDriverStatus").getAsString());
            }
        return statuses;
    }

    @Test
    public void statusChangesQueuedWhileTheServerIsDownArriveInOrderOnceItIsBack() throws Exception {
        VsMainActivity main = mainWithQueue("driver1", "Driver1#pass");
        assertTrue(TransferBL.GetTransfers().isEmpty());
        // The port is kept so the server restarted later listens where the app already sends.
        int port = server.port();
        server.stop();

        // Each change is followed by seven rounds, 60 s of clock, while the server is down, so the
        // rows must survive failed attempts.
        change(main, R.id.llOnDuty, true);
        rounds(7);
        change(main, R.id.llSleeper, true);
        rounds(7);
        List<String> queued = new ArrayList<>();
        // Reads the local queue directly: the two ADD_EVENT rows must be ON then SB, the order the
        // changes were made.
        for (Transfer transfer : TransferBL.GetTransfers())
            if (transfer.getMotive() == Core.TransferMotive.ADD_EVENT.ordinal())
                queued.add(JsonParser.parseString(transfer.getData()).getAsJsonObject().get("newDriverStatus").getAsString());
        assertEquals(List.of("ON", "SB"), queued);

        // Back on the same port, the next seven rounds must deliver both rows in the same order
        // and leave the queue empty.
        server = HosServer.start(port);
        rounds(7);
        assertEquals(List.of("ON", "SB"), statusesReceived());
        assertTrue(TransferBL.GetTransfers().isEmpty());
    }

    @Test
    public void driversInEldRequestIsAnsweredWithTheLoggedDriver() {
        loginAs("driver1", "Driver1#pass");
        // setPackage makes the broadcast explicit for the app's own receiver; the packageName
        // extra names the app the answer goes to, checked through answer.getPackage.
        app.sendBroadcast(new Intent("ACTION_DRIVERS_IN_ELD_REQUEST").setPackage(app.getPackageName())
                .putExtra("packageName", "com.example.dispatch"));
        idle();
        Intent answer = null;
        // If several responses were sent, the last one is checked.
        for (Intent sent : shadowOf(app).getBroadcastIntents())
            if ("ACTION_DRIVERS_IN_ELD_RESPONSE".equals(sent.getAction()))
                answer = sent;
        assertNotNull(answer);
        assertEquals("com.example.dispatch", answer.getPackage());
        assertEquals(List.of("driver1"), answer.getStringArrayListExtra("drivers"));
    }

    @Test
    public void widgetShowsTheDriverAndTheStatus() {
        VsMainActivity main = mainWithQueue("driver1", "Driver1#pass");
        change(main, R.id.llOnDuty, true);
        // createWidget runs the widget provider for a new id and getViewFor inflates its
        // RemoteViews, so the driver and status text can be read as shown.
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(AppWidget.class, R.layout.app_widget);
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
        assertEquals("driver1", ((TextView) widget.findViewById(R.id.tvWidgetDriver)).getText().toString());
        assertEquals("ON", ((TextView) widget.findViewById(R.id.tvWidgetStatus)).getText().toString());
    }

    @Test
    public void codeThreeLogsTheDriverOutAndKeepsTheRowsUntilTheDriverIsBackHere() {
        VsMainActivity main = mainWithQueue("driver1", "Driver1#pass");
        // driver1 logs in on another ELD, which takes the session there.
        AppLoginRequest otherEld = new AppLoginRequest();
        otherEld.setHOSUserName("driver1");
        otherEld.setPassword("Driver1#pass");
        otherEld.setMobileId("another-eld-0001");
        // Code 1 means the server accepted this second login from another mobile id, moving the
        // driver's session away from this device.
        assertEquals(1, WebServiceControl.LogInCanada(otherEld).getCode().intValue());

        change(main, R.id.llOnDuty, true);
        // Four rounds after the ON change: the server answers the upload with code 3, and the app
        // drops the session, the stored drivers and the active driver.
        rounds(4);
        assertNull(MySingleton.getInstance().getActiveDriver());
        assertTrue(DriverBL.GetDrivers().isEmpty());
        Intent start = shadowOf(app).getNextStartedActivity();
        // Skips other started screens until LoginActivity, which must carry origin "transfer" to
        // say the queue sent the driver there.
        while (start != null && !LoginActivity.class.getName().equals(start.getComponent().getClassName()))
            start = shadowOf(app).getNextStartedActivity();
        assertNotNull(start);
        assertEquals("transfer", start.getStringExtra("origin"));
        // refused counts everything received so far; the last transfer is the refused one, and
        // rows for driver 501 stay queued.
        int refused = server.transfers().size();
        assertEquals(3, server.transfers().get(refused - 1).code);
        assertFalse(TransferBL.GetTransfersFromTransfer(501).isEmpty());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, start).setup().get();
        idle();
        DialogFragment alert = (DialogFragment) login.getFragmentManager().findFragmentByTag("AlertDialogFragment");
        assertNotNull(alert);
        // While the login screen waits, three rounds must send nothing: the received count stays
        // at refused.
        rounds(3);
        assertEquals(refused, server.transfers().size());

        login(login, "driver1", "Driver1#pass");
        waitFor("login", () -> MySingleton.getInstance().getActiveDriver() != null);
        rounds(3);
        assertTrue(TransferBL.GetTransfers().isEmpty());
        // After the driver logs in again, the same payload that got code 3 must arrive once more
        // with code 1, and the queue must empty.
        String refusedRow = server.transfers().get(refused - 1).data;
        assertTrue(server.transfers().stream().anyMatch(t -> t.code == 1 && t.data.equals(refusedRow)));
    }

    /** A second driver logs in by intent from another app while driver1 is logged in. */
    private void coDriverByIntent() {
        // Old starts are drained first so the next started activity is the one the broadcast
        // caused.
        forgetStartedActivities();
        app.sendBroadcast(new Intent("ACTION_LOGIN_DRIVER").setPackage(app.getPackageName())
                .putExtra("packageName", "com.example.dispatch").putExtra("user", "driver2").putExtra("password", "Driver2#pass")
                .putExtra("coDriver", 1));
        idle();
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(CoDriverActivity.class.getName(), start.getComponent().getClassName());
        CoDriverActivity coDriver = Robolectric.buildActivity(CoDriverActivity.class, start).setup().get();
        // Waits until the co-driver screen, after its login, moves on to the main screen.
        waitFor("co-driver login", () -> shadowOf(coDriver).peekNextStartedActivity() != null);
        assertEquals(VsMainActivity.class.getName(), shadowOf(coDriver).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void coDriverLoginByIntentKeepsTheDriverActive() {
        loginAs("driver1", "Driver1#pass");
        coDriverByIntent();
        // driver1 stays active as 501, driver2 becomes the co-driver as 502, and both are stored.
        assertEquals(501, MySingleton.getInstance().getActiveDriver().getHosDriverId());
        assertEquals(502, MySingleton.getInstance().getCoDriver().getHosDriverId());
        assertEquals(2, DriverBL.GetDrivers().size());
    }

    @Test
    public void drivingAlertActionRemovesItsNotificationAndLocksTheDriver() throws Exception {
        loginAs("driver1", "Driver1#pass");
        coDriverByIntent();
        // Clears the recorded foreground activity before the alert is raised; the test then
        // expects it posted as notification 2, with one action per driver.
        MySingleton.getInstance().setCurrentForegroundActivity(null);
        Utils.ShowSystemAlert(app.getString(R.string.warning), app.getString(R.string.select_driver_driving), 60,
                Core.SystemAlertMotive.EXEMPTION_DRIVER.ordinal(), MySingleton.getInstance().getActiveDriver(), MySingleton.getInstance().getCoDriver());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Notification alert = shadowOf(notifications).getNotification(2);
        assertNotNull(alert);
        assertEquals("driver1", alert.actions[0].title.toString());

        // Sending the first action's PendingIntent acts like tapping the driver1 button; after
        // idling the notification must be gone and AlarmService.lockedDriver must hold driver 501.
        alert.actions[0].actionIntent.send();
        idle();
        assertNull(shadowOf(notifications).getNotification(2));
        assertEquals(501, AlarmService.lockedDriver.getHosDriverId());
    }

    @Test
    public void loginByIntentFromAnotherAppConfiguresTheEldAndLogsTheDriverIn() {
        // No driver is logged in beforehand; the broadcast alone carries the credentials.
        app.sendBroadcast(new Intent("ACTION_LOGIN_DRIVER").setPackage(app.getPackageName())
                .putExtra("packageName", "com.example.dispatch").putExtra("user", "driver1").putExtra("password", "Driver1#pass"));
        idle();
        // Builds LoginActivity from the intent the receiver started, then waits for it to move on
        // to the vehicle profile screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        waitFor("login", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(VsVehicleProfileActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(501, MySingleton.getInstance().getActiveDriver().getHosDriverId());
    }

    @Test
    public void logoutByIntentFromAnotherAppLogsTheDriverOut() {
        // driver2 is logged in with the upload queue running before the logout broadcast arrives.
        mainWithQueue("driver2", "Driver2#pass");
        forgetStartedActivities();
        app.sendBroadcast(new Intent("ACTION_LOGOUT_DRIVER").setPackage(app.getPackageName())
                .putExtra("packageName", "com.example.dispatch").putExtra("user", "driver2"));
        idle();
        // The receiver brings up the main screen, which does the logout; the test waits until the
        // stored drivers are gone and LoginActivity is started.
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(VsMainActivity.class.getName(), start.getComponent().getClassName());
        VsMainActivity main = Robolectric.buildActivity(VsMainActivity.class, start).setup().get();
        waitFor("logout", () -> DriverBL.GetDrivers().isEmpty() && shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The server must hold no session for driver 502 afterwards.
        assertNull(server.session(502));
    }

    @Test
    public void leavingTheAppShowsTheOverlayThatBringsTheDriverBack() {
        // The controller is built before login but set up after pickTractor, so the main screen is
        // created with the stored vehicle profile.
        org.robolectric.android.controller.ActivityController<VsMainActivity> main = Robolectric.buildActivity(VsMainActivity.class);
        pickTractor(open(loginAs("driver1", "Driver1#pass"), VsVehicleProfileActivity.class));
        main.setup();
        while (shadowOf(app).getNextStartedService() != null) ;
        // Pausing and then sending userLeaving acts like pressing Home, which must start
        // FloatingSmallViewService after earlier starts were drained.
        main.pause().userLeaving();
        Intent overlay = shadowOf(app).getNextStartedService();
        assertEquals(services.FloatingSmallViewService.class.getName(), overlay.getComponent().getClassName());
        services.FloatingSmallViewService service = Robolectric.buildService(services.FloatingSmallViewService.class, overlay).create().get();
        // The shadow WindowManager records views added by the service; the overlay is the one with
        // window type TYPE_APPLICATION_OVERLAY.
        java.util.List<android.view.View> views = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow
                .extract(service.getSystemService(android.view.WindowManager.class))).getViews();
        android.view.View overlayView = views.stream().filter(v -> ((android.view.WindowManager.LayoutParams) v.getLayoutParams()).type
                == android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY).findFirst().get();
        // Tapping the overlay starts LoginActivity; resuming the main screen must then stop the
        // overlay service.
        overlayView.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        main.resume();
        assertEquals(services.FloatingSmallViewService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
