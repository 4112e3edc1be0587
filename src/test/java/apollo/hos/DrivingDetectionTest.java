/*
 * Checks that a linked ELD reporting movement makes the app post a driving prompt, and that the
 * app then records automatic driving. drivingNotification logs driver1 in, starts GPSService as
 * Android would, sets the simulated device to 40 mph, connects it, and waits for notification 8.
 * The first test dismisses the prompt and expects a "D" event marked automatic, with no prompt
 * left, the movement process stopped and a transfer queued for that event. The second test taps
 * the prompt while stopped and expects the status kept, then moves again and back-dates the
 * process until driving is recorded.
 */
package apollo.hos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import bussinessLogic.EventBL;
import bussinessLogic.TransferBL;
import ecm.connection.BluetoothConnectionManager;
import modelClasses.Driver;
import modelClasses.Event;
import modelClasses.Transfer;
import services.BluetoothService;
import services.GPSService;
import utils.MySingleton;

/** The ELD records driving by itself when the vehicle moves. */
public class DrivingDetectionTest extends AppTestBase {

    private NotificationManager notifications() {
        return app.getSystemService(NotificationManager.class);
    }

    /** driver1 logged in (GPS started as Android would), the ELD linked and moving at 40 mph; returns the driving notification. */
    private Notification drivingNotification() {
        loginAs("driver1", "Driver1#pass");
        // Robolectric only records service starts, so each queued start is taken here and the
        // GPSService ones are created and run by hand; starts of other services are dropped,
        // because reading the queue removes them.
        for (Intent asked; (asked = shadowOf(app).getNextStartedService()) != null; )
            if (asked.getComponent().getClassName().equals(GPSService.class.getName()))
                Robolectric.buildService(GPSService.class, asked).create().startCommand(0, 1);
        device.setSpeed(40);
        // The speed is set before connecting, so the first reading the app gets is already 40 mph.
        BluetoothConnectionManager.getInstance().connectDevice(device.getDevice());
        // Id 8 is where the app posts the driving prompt; both tests read it and expect it cleared
        // under that id.
        waitFor("driving notification", () -> shadowOf(notifications()).getNotification(8) != null);
        return shadowOf(notifications()).getNotification(8);
    }

    private static String status(Driver driver) {
        // Reduces the driver's last active duty-status event to its status code, "D" being driving
        // in these checks.
        return EventBL.GetNewDutyStatus(EventBL.GetLastActiveDutyStatus(driver, true));
    }

    @Test
    public void dismissedDrivingNotificationRecordsAndQueuesAutomaticDriving() throws Exception {
        Notification moving = drivingNotification();
        Driver driver = MySingleton.getInstance().getActiveDriver();

        // Sending the delete intent acts as the driver swiping the prompt away.
        moving.deleteIntent.send();
        waitFor("driving recorded", () -> "D".equals(status(driver)));
        Event driving = EventBL.GetLastActiveDutyStatus(driver, true);
        assertTrue(EventBL.isEventDrivingAutomatic(driving));
        assertNull(shadowOf(notifications()).getNotification(8));
        assertFalse(MySingleton.getInstance().getMovementProcess().isStarted());
        boolean queued = false;
        for (Transfer transfer : TransferBL.GetTransfers())
            queued |= transfer.getData().contains("\"eventSequenceId\":" + driving.getEventSequenceId() + ",")
                    && transfer.getData().contains("\"newDriverStatus\":\"D\"");
        assertTrue(queued);
    }

    @Test
    public void tappedNotificationKeepsTheStatusButMovingPastItsTimeoutRecordsDriving() throws Exception {
        Notification moving = drivingNotification();
        Driver driver = MySingleton.getInstance().getActiveDriver();
        String before = status(driver);

        device.setSpeed(0);
        // Waits until BluetoothService has taken the zero reading, so the tap below is handled
        // while the vehicle is stopped.
        waitFor("stopped", () -> BluetoothService.getLastSpeed().getValue() == 0);
        moving.contentIntent.send();
        waitFor("notification removed", () -> shadowOf(notifications()).getNotification(8) == null);
        assertFalse(MySingleton.getInstance().getMovementProcess().isStarted());
        assertEquals(before, status(driver));
        // The vehicle moves again: the next reading asks again.
        device.setSpeed(40);
        waitFor("asked again", () -> shadowOf(notifications()).getNotification(8) != null
                && MySingleton.getInstance().getMovementProcess().isStarted());
        MySingleton.MovementProcess process = MySingleton.getInstance().getMovementProcess();
        // Moves the recorded start 61 earlier, so the next check finds the process past its
        // timeout without the test waiting in real time.
        process.setStartTimestamp(process.getStartTimestamp() - 61);
        waitFor("driving recorded", () -> "D".equals(status(driver)));
        assertTrue(EventBL.isEventDrivingAutomatic(EventBL.GetLastActiveDutyStatus(driver, true)));
        assertNull(shadowOf(notifications()).getNotification(8));
    }
}
