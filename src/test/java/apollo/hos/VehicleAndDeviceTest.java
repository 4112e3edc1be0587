/*
 * Drives the start-of-shift flow under Robolectric: login, a vehicle profile from the picked
 * tractor and trailers with matching odometer entries, an ELD scan and connection, the diagnostic,
 * unidentified driving and carrier edits. Private helpers chain these steps, each building on the
 * screen the previous one reached, so a test can begin at any point in the flow. Results are
 * checked on screen and in stored state: the profile held by MySingleton, the link in
 * BluetoothConnectionManager, and events read back through EventBL. Services the app asks Android
 * to start are started by hand, because Robolectric only records such requests.
 */
package apollo.hos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import bussinessLogic.EventBL;
import ecm.connection.BluetoothConnectionManager;
import modelClasses.Event;
import modelClasses.VehicleProfile;
import services.BluetoothService;
import services.GPSService;
import utils.Core;
import utils.MySingleton;
import vs.hos.ui.activity.VsCarrierEditListActivity;
import vs.hos.ui.activity.VsDevicesListActivity;
import vs.hos.ui.activity.VsDiagnosticActivity;
import vs.hos.ui.activity.VsMainActivity;
import vs.hos.ui.activity.VsManageTrailersActivity;
import vs.hos.ui.activity.VsManageVehiclesActivity;
import vs.hos.ui.activity.VsUnidentifiedListActivity;
import vs.hos.ui.activity.VsVehicleProfileActivity;

/** Vehicle profile, the Bluetooth ELD, diagnostics, unidentified events and carrier edits. */
public class VehicleAndDeviceTest extends AppTestBase {

    @Test
    public void tractorAndTwoTrailersAreSavedOnceTheOdometersMatch() {
        // The controller is kept, not just the activity, because pickFor is given it together with
        // each picker class.
        ActivityController<VsVehicleProfileActivity> screen = start(loginAs("driver1", "Driver1#pass"), VsVehicleProfileActivity.class);
        VsVehicleProfileActivity profile = screen.get();
        profile.findViewById(R.id.llSelectVehicle).performClick();
        pickFor(screen, VsManageVehiclesActivity.class, vehicles -> {
            // T-102's plate is IA 4822T: the search lists it alone, and a tap picks the tractor shown.
            ((SearchView) shadowOf(vehicles).getOptionsMenu().findItem(R.id.svSearchVehicle).getActionView()).setQuery("4822", false);
            RecyclerView list = vehicles.findViewById(R.id.rvVehicles);
            assertEquals(1, list.getAdapter().getItemCount());
            clickRow(list, 0);
            assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.llForceEcmLink).getVisibility());
            vehicles.findViewById(R.id.mbSave).performClick();
        });
        assertEquals("T-102", ((TextView) profile.findViewById(R.id.mtVehicleName)).getText().toString());

        profile.findViewById(R.id.llSelectTrailers).performClick();
        pickFor(screen, VsManageTrailersActivity.class, trailers -> {
            RecyclerView list = trailers.findViewById(R.id.rvTrailers);
            clickRow(list, 0);
            // A search for the picked trailer and back redraws it twice; the second pick is still allowed.
            SearchView search = (SearchView) shadowOf(trailers).getOptionsMenu().findItem(R.id.svSearchTrailer).getActionView();
            search.setQuery("TR-501", false);
            // The count is waited for rather than read at once, because the list may update after
            // setQuery returns.
            waitFor("TR-501 alone", () -> list.getAdapter().getItemCount() == 1);
            search.setQuery("", false);
            waitFor("both trailers", () -> list.getAdapter().getItemCount() == 2);
            // Once the full list is back, position 1 is the second trailer, so the profile ends
            // with both trailers in list order, TR-501 then TR-502 as checked below.
            clickRow(list, 1);
            trailers.findViewById(R.id.mbSave).performClick();
        });
        assertEquals(2, ((RecyclerView) profile.findViewById(R.id.rvCurrentTrailers)).getAdapter().getItemCount());

        // The readings differ by one, so the confirmation field gets an error and nothing is
        // stored yet.
        typeOdometers(profile, "152500", "152501");
        assertEquals(profile.getString(R.string.error_not_valid_odometer_confirmation),
                String.valueOf(((EditText) profile.findViewById(R.id.tietOdometerConfirmation)).getError()));
        assertNull(MySingleton.getInstance().getVehicleProfile());

        // Equal readings pass the check and store the profile in MySingleton with the reading held
        // as the double 152500.0.
        typeOdometers(profile, "152500", "152500");
        VehicleProfile saved = MySingleton.getInstance().getVehicleProfile();
        assertNotNull(saved);
        assertEquals("T-102", saved.getTractorNumber());
        assertEquals("TR-501", saved.getTrailerNumber());
        assertEquals("TR-502", saved.getTrailerNumber2());
        assertEquals(152500.0, saved.getVisualVehicleMile(), 0.01);
        // Saving a valid profile is expected to go on to the devices list.
        open(profile, VsDevicesListActivity.class);
    }

    /** Starts the GPS and ELD services the app asked for, as Android would. */
    private void startAskedServices() {
        // Only the GPS service is required; the Bluetooth service is started when it was asked for
        // but its absence does not fail the helper.
        boolean gps = false;
        // getNextStartedService removes each request as it returns it, so the loop drains the
        // queue once and stops on null.
        for (Intent asked; (asked = shadowOf(app).getNextStartedService()) != null; ) {
            String name = asked.getComponent().getClassName();
            if (name.equals(GPSService.class.getName())) {
                // create() then startCommand(0, 1) runs onCreate and onStartCommand with no flags
                // and start id 1, as the system would.
                Robolectric.buildService(GPSService.class, asked).create().startCommand(0, 1);
                gps = true;
            } else if (name.equals(BluetoothService.class.getName())) {
                Robolectric.buildService(BluetoothService.class, asked).create().startCommand(0, 1);
            }
        }
        assertTrue("the app asked for the GPS service", gps);
    }

    /** Logs driver1 in and saves the profile with tractor T-101; returns the screen it went on to. */
    private ActivityController<VsVehicleProfileActivity> savedProfile() {
        LoginActivity login = loginAs("driver1", "Driver1#pass");
        // Right after login the app has already asked for the GPS service, which the helper
        // asserts, so both services are running before the later screens need them.
        startAskedServices();
        ActivityController<VsVehicleProfileActivity> screen = start(login, VsVehicleProfileActivity.class);
        screen.get().findViewById(R.id.llSelectVehicle).performClick();
        pickFor(screen, VsManageVehiclesActivity.class, vehicles -> {
            // No search is made here; the first listed tractor is picked as it stands.
            clickRow(vehicles.findViewById(R.id.rvVehicles), 0);
            vehicles.findViewById(R.id.mbSave).performClick();
        });
        // Matching readings save the profile, and the screen then goes on to the devices list that
        // scanned() and the phone-only test start from.
        typeOdometers(screen.get(), "152500", "152500");
        return screen;
    }

    /** Scans from the devices list the saved profile opens, until the stand-in ELD is listed. */
    private VsDevicesListActivity scanned() {
        VsDevicesListActivity devices = start(savedProfile().get(), VsDevicesListActivity.class).get();
        devices.findViewById(R.id.mbScan).performClick();
        RecyclerView list = devices.findViewById(R.id.rvDevices);
        // The scan completes after the click returns, so the test waits until at least one device
        // row appears.
        waitFor("the ELD in the scan", () -> list.getAdapter().getItemCount() > 0);
        return devices;
    }

    /** Taps the stand-in ELD after a scan; returns the diagnostic screen it opens. */
    private ActivityController<VsDiagnosticActivity> connectedDiagnostic() {
        VsDevicesListActivity devices = scanned();
        // Tapping the first scanned row connects to it and launches the diagnostic screen, which
        // start then builds from that launch request.
        clickRow(devices.findViewById(R.id.rvDevices), 0);
        return start(devices, VsDiagnosticActivity.class);
    }

    @Test
    public void scanListsTheEldAndTappingItConnects() {
        VsDevicesListActivity devices = scanned();
        RecyclerView list = devices.findViewById(R.id.rvDevices);
        clickRow(list, 0);
        assertEquals("GEOMETRIS ELD", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mtName)).getText().toString());
        // The link is checked on the test's device object and in BluetoothConnectionManager, and
        // waited for because the connection completes after the tap.
        waitFor("link open", () -> device.isConnected() && BluetoothConnectionManager.getInstance().isDeviceConnected());
        assertEquals("00:11:22:33:44:55", BluetoothConnectionManager.getInstance().getMacAddress());
        // The same tap that connects is also expected to launch the diagnostic screen.
        assertEquals(VsDiagnosticActivity.class.getName(), shadowOf(devices).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void diagnosticShowsTheReadingsAndContinues() {
        // The readings are set before connecting so that the diagnostic reads these values from
        // the device.
        device.setVin("1XKAD49X5DJ100101");
        device.setOdometer(152400);
        device.setFirmware("2.4.1");
        VsDiagnosticActivity diagnostic = connectedDiagnostic().get();
        MaterialButton next = diagnostic.findViewById(R.id.mbContinue);
        // The continue button's enabled state is used as the signal that the checks have finished.
        waitFor("diagnostic done", next::isEnabled);
        assertEquals(diagnostic.getString(R.string.passed), text(diagnostic, R.id.mtvBtConnection));
        assertEquals(diagnostic.getString(R.string.passed), text(diagnostic, R.id.mtvEngineData));
        assertEquals(diagnostic.getString(R.string.passed), text(diagnostic, R.id.mtvLocation));
        // Only the prefix 1524 of the 152400 set above is matched after the separator, leaving
        // room for however the screen formats the rest.
        assertTrue(text(diagnostic, R.id.mtvOdometer), text(diagnostic, R.id.mtvOdometer).contains(" - 1524"));
        // The RPM value of 650 is not set in this test.
        assertTrue(text(diagnostic, R.id.mtvRPM).endsWith(" - 650"));
        assertEquals("2.4.1", text(diagnostic, R.id.mtvFirmware));
        assertEquals("1XKAD49X5DJ100101", text(diagnostic, R.id.mtvTractorVin));
        next.performClick();
        start(diagnostic, VsUnidentifiedListActivity.class);
    }

    /** Continues from a passed diagnostic to the unidentified events screen. */
    private VsUnidentifiedListActivity unidentifiedList() {
        VsDiagnosticActivity diagnostic = connectedDiagnostic().get();
        MaterialButton next = diagnostic.findViewById(R.id.mbContinue);
        waitFor("diagnostic done", next::isEnabled);
        next.performClick();
        return start(diagnostic, VsUnidentifiedListActivity.class).get();
    }

    /**
     * Clicks the given DialogInterface button of the latest AlertDialog, then idles the main
     * looper so the work the click posts runs before the test goes on.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void acceptedUnidentifiedDrivingLandsInTheDriversLog() {
        VsUnidentifiedListActivity unidentified = unidentifiedList();
        // Accepting the dialog shown on arrival leaves exactly one unidentified record in the
        // list.
        answer(DialogInterface.BUTTON_POSITIVE);
        ListView list = unidentified.findViewById(R.id.lvUnidentifiedLogs);
        assertEquals(1, list.getAdapter().getCount());
        // The record's timestamp is kept so the same driving can be found in the driver's log
        // after it has been assumed.
        long drivingStart = ((Event) list.getAdapter().getItem(0)).getTimestamp();
        // populateItems makes the ListView create its child rows, since no layout pass runs here;
        // the nested list in the row needs the same call.
        shadowOf(list).populateItems();
        // The driving's intermediate log shows when the next event ends it and how long it lasted.
        ListView moves = list.getChildAt(0).findViewById(R.id.lvUnidentifiedLogsMov);
        shadowOf(moves).populateItems();
        assertEquals(View.VISIBLE, moves.getChildAt(0).findViewById(R.id.llElapseTime).getVisibility());
        assertEquals("0h 7m", ((TextView) moves.getChildAt(0).findViewById(R.id.tvTimeElapsed)).getText().toString());
        // Checking the row, pressing Assume and confirming the dialog assigns the driving to the
        // logged-in driver.
        list.getChildAt(0).findViewById(R.id.cbRow).performClick();
        unidentified.findViewById(R.id.btnAssume).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // peekNextStartedActivity leaves the launch request in place, so start below can still
        // read it.
        waitFor("next screen", () -> shadowOf(unidentified).peekNextStartedActivity() != null);

        Event assumed = null;
        // The loop keeps any event whose timestamp equals the driving's start; if none matches,
        // the next assertion fails.
        for (Event event : EventBL.GetEventsByTimestamps(501, 0, 0))
            if (event.getTimestamp() == drivingStart)
                assumed = event;
        assertNotNull("the driving is in driver1's log", assumed);
        assertEquals("D", assumed.getNewDriverStatus());
        // The origin is compared by ordinal because the event holds it as an int.
        assertEquals(Core.EventOrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER.ordinal(), assumed.getEventOrigin());
        assertEquals(8, assumed.getHosEventReferenceId());
        // Once the driving is assumed, no unidentified event with code 3 may remain.
        assertTrue(EventBL.GetUnidentifiedEvents(501).stream().noneMatch(e -> e.getEventCode() == 3));
        start(unidentified, VsCarrierEditListActivity.class);
    }

    @Test
    public void oneCarrierEditIsAcceptedAndAnotherRejected() {
        VsUnidentifiedListActivity unidentified = unidentifiedList();
        // A second edit from the carrier, for the pre-trip inspection (event 2).
        Event second = EventBL.GetCarrierEditEvents(501).get(0);
        Event preTrip = EventBL.GetEventsByTimestamps(501, 0, 0).stream().filter(e -> e.getHosEventId() == 2).findFirst().get();
        second.setHosEventId(11);
        second.setHosEventReferenceId(2);
        second.setTimestamp(preTrip.getTimestamp());
        second.setRemark("Carrier edit request: pre-trip was off duty");
        EventBL.AddEvent(second);
        // Declining the dialog this time leads the test straight on to the carrier edits.
        answer(DialogInterface.BUTTON_NEGATIVE);
        VsCarrierEditListActivity edits = start(unidentified, VsCarrierEditListActivity.class).get();
        RecyclerView list = edits.findViewById(R.id.rvCarrierEdits);
        // Both the stored edit and the one just added are listed.
        assertEquals(2, list.getAdapter().getItemCount());

        // From the log checks below, row 1 is edit 10 and is accepted, and the remaining row 0 is
        // the added edit 11 and is rejected; each answer removes its row until the empty message
        // shows.
        clickRowButton(list, 1, R.id.mbAccept);
        assertEquals(1, list.getAdapter().getItemCount());
        clickRowButton(list, 0, R.id.mbReject);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, edits.findViewById(R.id.mtvEmpty).getVisibility());

        List<Event> log = EventBL.GetEventsByTimestamps(501, 0, 0);
        // The log is read back to confirm that accepting replaced a record while rejecting left
        // its target untouched.
        assertTrue("the accepted edit is in the log", log.stream().anyMatch(e -> e.getHosEventId() == 10));
        assertTrue("the edited record left the log", log.stream().noneMatch(e -> e.getHosEventId() == 6));
        assertTrue("the rejected edit is not in the log", log.stream().noneMatch(e -> e.getHosEventId() == 11));
        assertTrue("the record it would edit stays", log.stream().anyMatch(e -> e.getHosEventId() == 2));
        // No carrier edit stays pending after both are answered.
        assertTrue(EventBL.GetCarrierEditEvents(501).isEmpty());
        edits.findViewById(R.id.mbContinue).performClick();
        assertEquals(VsMainActivity.class.getName(), shadowOf(edits).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void profileIsNotSavedWithoutTractorOrWithAnEmptyOrZeroOdometer() {
        ActivityController<VsVehicleProfileActivity> screen = start(loginAs("driver1", "Driver1#pass"), VsVehicleProfileActivity.class);
        VsVehicleProfileActivity profile = screen.get();
        // With no tractor picked, even matching valid readings only raise a toast.
        typeOdometers(profile, "152500", "152500");
        assertEquals(profile.getString(R.string.you_must_select_a_tractor), ShadowToast.getTextOfLatestToast());

        profile.findViewById(R.id.llSelectVehicle).performClick();
        pickFor(screen, VsManageVehiclesActivity.class, vehicles -> {
            clickRow(vehicles.findViewById(R.id.rvVehicles), 0);
            vehicles.findViewById(R.id.mbSave).performClick();
        });
        // Empty readings put field_required on the layout, while a zero reading puts its error on
        // the EditText itself, so each check reads a different view.
        typeOdometers(profile, "", "");
        assertEquals(profile.getString(R.string.field_required), String.valueOf(((TextInputLayout) profile.findViewById(R.id.tilOdometer)).getError()));
        typeOdometers(profile, "0", "0");
        assertEquals(profile.getString(R.string.error_not_valid_odometer), String.valueOf(((EditText) profile.findViewById(R.id.tietOdometer)).getError()));
        // None of the three failed attempts stores a profile or starts the next screen.
        assertNull(MySingleton.getInstance().getVehicleProfile());
        assertNull(shadowOf(profile).getNextStartedActivity());
    }

    @Test
    public void withoutAnEldTheDiagnosticPassesOnThePhoneAlone() {
        VsDevicesListActivity devices = start(savedProfile().get(), VsDevicesListActivity.class).get();
        // Continuing with no device connected asks for confirmation, and yes goes on to the
        // diagnostic without an ELD.
        devices.findViewById(R.id.mbContinue).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        VsDiagnosticActivity diagnostic = start(devices, VsDiagnosticActivity.class).get();
        MaterialButton next = diagnostic.findViewById(R.id.mbContinue);
        waitFor("diagnostic done", next::isEnabled);
        // With no link, the Bluetooth check fails and the odometer is missing, yet location passes
        // from the phone and continue still enables.
        assertEquals(diagnostic.getString(R.string.failure), text(diagnostic, R.id.mtvBtConnection));
        assertEquals(diagnostic.getString(R.string.missing), text(diagnostic, R.id.mtvOdometer));
        assertEquals(diagnostic.getString(R.string.passed), text(diagnostic, R.id.mtvLocation));
        next.performClick();
        start(diagnostic, VsUnidentifiedListActivity.class);
    }

    /**
     * RecyclerView binds rows only during layout and nothing lays it out in the test, so it is
     * measured and laid out at a fixed 1080 by 1920 first; otherwise
     * findViewHolderForAdapterPosition would return null. The looper is idled afterwards so the
     * click's posted work, such as list updates, has finished.
     */
    private static void clickRowButton(RecyclerView list, int position, int button) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Assumes the id names a TextView in the activity's layout and returns its text as a String.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
