/*
 * Tests drive driver1's logbook screens under Robolectric and compare what the lists, totals and
 * chart show with what EventBL stores. openRecap logs in, stores a vehicle profile and opens the
 * recap from the home tile. openDay clicks a day row and builds the details screen from the
 * started intent. The expected values are derived from history() and the Chicago day that holds a
 * timestamp, rather than fixed, so they follow whatever events were stored at login. The main
 * looper is idled after clicks so that posted work runs before an assertion. Tests that add, edit
 * or delete also check that the stored count stays at 4, or drops to 3 after a delete.
 */
package apollo.hos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import bussinessLogic.EventBL;
import bussinessLogic.VehicleProfileBL;
import modelClasses.Event;
import modelClasses.VehicleProfile;
import stubserver.HosServer;
import vs.hos.task.LoadEventsByTimestampsAsyncTask;
import vs.hos.ui.activity.VsAddEditStatusActivity;
import vs.hos.ui.activity.VsLogBookRecapActivity;
import vs.hos.ui.activity.VsLogDetailsActivity;
import vs.hos.ui.activity.VsMainActivity;

/** The logbook recap, a day of the log with its chart, add / edit / delete a status, e-mail the logs. */
public class LogbookTest extends AppTestBase {

    /**
     * Day bounds are taken in this zone and not the phone's default zone, so the expected days
     * stay the same when a test changes TimeZone.setDefault.
     */
    private static final TimeZone CHICAGO = TimeZone.getTimeZone("America/Chicago");

    /** driver1's duty statuses downloaded at login (ON, D, ON, OFF on one day, about 2.5 days ago). */
    private static List<Event> history() {
        // Driver 501 with both bounds 0. Callers index the result in time order: 0 is the first
        // on-duty status and 1 is driving, and after an insert the new event takes its place among
        // them.
        return EventBL.GetEventsByTimestamps(501, 0, 0);
    }

    /** Logs driver1 in, stores tractor T-101 as the vehicle profile's Save does, and taps the home tile "view logs". */
    private VsLogBookRecapActivity openRecap() {
        loginAs("driver1", "Driver1#pass");
        VehicleProfile profile = new VehicleProfile();
        profile.setHosClientId(100);
        profile.setTractorNumber("T-101");
        profile.setTractorVin("1XKAD49X5DJ100101");
        // Stored before the home screen opens so the day screen can show tractor T-101, which
        // dayShowsItsEventsAndChart asserts.
        VehicleProfileBL.AddVehicleProfile(profile);
        VsMainActivity main = Robolectric.buildActivity(VsMainActivity.class).setup().get();
        // Lets the home screen finish its posted work before the tile is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.llViewLogs).performClick();
        return open(main, VsLogBookRecapActivity.class);
    }

    /**
     * Takes seconds and returns milliseconds. A 15:30 Chicago time gives that date's Chicago
     * midnight in ms, the unit held by VsLogBookRecapActivity.dates. Callers that compare the
     * result with event timestamps divide it by 1000.
     */
    private static long dayStart(long timestamp) {
        Calendar day = new GregorianCalendar(CHICAGO);
        day.setTimeInMillis(timestamp * 1000L);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    /** What the day's list shows for the stored duty statuses of the day that holds the timestamp. */
    private static List<String> expectedStatuses(long timestamp) {
        List<String> result = new ArrayList<>();
        for (Event event : eventsOfDay(timestamp))
            result.add(Map.of("ON", "On duty", "D", "Driving", "OFF", "Off duty", "SB", "Sleeper berth").get(event.getNewDriverStatus()));
        return result;
    }

    /** Driver1's events of the Chicago day that holds timestamp. */
    private static List<Event> eventsOfDay(long timestamp) {
        // The window is [start, start + 86400) in seconds, so an event at exactly the next
        // midnight belongs to the next day.
        long start = dayStart(timestamp) / 1000;
        List<Event> result = new ArrayList<>();
        for (Event event : history())
            if (event.getTimestamp() >= start && event.getTimestamp() < start + 86400)
                result.add(event);
        return result;
    }

    /** The rows of a list, laid out as the screen shows them. */
    private static List<View> rows(RecyclerView list) {
        // A list that is hidden or has no adapter counts as zero rows instead of failing on a null
        // adapter.
        if (list.getAdapter() == null || list.getVisibility() != View.VISIBLE)
            return new ArrayList<>();
        // The list is measured at 1080 wide and up to 20000 high so that every item is laid out.
        // Otherwise findViewHolderForAdapterPosition returns null for rows off screen, and
        // itemView would throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            rows.add(list.findViewHolderForAdapterPosition(i).itemView);
        return rows;
    }

    /**
     * TimePickerDialog and DatePickerDialog both extend the framework AlertDialog, so the cast
     * works for the pickers. The idle delivers the picker's set callback.
     */
    private static void click(Dialog dialog, int button) {
        ((android.app.AlertDialog) dialog).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<String> statuses(Activity details) {
        List<String> result = new ArrayList<>();
        for (View row : rows(details.findViewById(R.id.rvEvents)))
            result.add(text(row, R.id.mtvStatus));
        return result;
    }

    /** Opens the day that holds the timestamp from the recap's row. */
    private static ActivityController<VsLogDetailsActivity> openDay(VsLogBookRecapActivity recap, long timestamp) {
        // dates holds day starts in milliseconds, so the boxed dayStart value is looked up
        // directly. The row's position is taken to match its index in dates.
        int position = VsLogBookRecapActivity.dates.indexOf(dayStart(timestamp));
        assertTrue("day listed", position >= 0);
        rows(recap.findViewById(R.id.rvLogs)).get(position).findViewById(R.id.llViewLog).performClick();
        return openController(recap, VsLogDetailsActivity.class);
    }

    private static <T extends Activity> ActivityController<T> openController(Activity from, Class<T> expected) {
        // Taking the intent consumes it from the shadow's queue, so the next call sees the
        // following start.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // setup runs the activity through create, start and resume with the intent the app built,
        // so it gets the extras the app sent.
        ActivityController<T> controller = Robolectric.buildActivity(expected, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Back on the day after another screen closed. */
    private static void backTo(ActivityController<VsLogDetailsActivity> details) {
        // Pausing and resuming stands in for returning from the add or edit screen, so that the
        // day screen's resume handling runs again.
        details.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recapListsTheDaysOfTheLogWithTheDaysThatHoldEvents() {
        // A phone set to a zone west of the driver's still lists the driver's days.
        TimeZone phoneZone = TimeZone.getDefault();
        // The default zone is restored in finally, even when opening fails, so later tests keep
        // the original zone.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
        VsLogBookRecapActivity recap;
        try {
            recap = openRecap();
        } finally {
            TimeZone.setDefault(phoneZone);
        }
        List<View> days = rows(recap.findViewById(R.id.rvLogs));
        // Eight rows. The last entry of dates is today's Chicago midnight, even though the phone
        // is set to Los Angeles.
        assertEquals(8, days.size());
        assertEquals(Long.valueOf(dayStart(System.currentTimeMillis() / 1000)), VsLogBookRecapActivity.dates.get(7));
        int position = VsLogBookRecapActivity.dates.indexOf(dayStart(history().get(0).getTimestamp()));
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("EEEE, MMMM dd, yyyy", java.util.Locale.US);
        format.setTimeZone(CHICAGO);
        // The expected label is the first event's date, formatted with the US locale in Chicago's
        // zone with the weekday and month spelled out.
        assertEquals(format.format(new java.util.Date(history().get(0).getTimestamp() * 1000L)), text(days.get(position), R.id.mtvLogDate));
    }

    @Test
    public void dayShowsItsEventsAndChart() {
        VsLogBookRecapActivity recap = openRecap();
        Event driving = history().get(1);
        // Driving lasts until the next stored status starts.
        long drivingEnd = history().get(2).getTimestamp();
        ActivityController<VsLogDetailsActivity> details = openDay(recap, driving.getTimestamp());
        VsLogDetailsActivity day = details.get();
        assertEquals(expectedStatuses(driving.getTimestamp()), statuses(day));
        assertTrue(statuses(day).contains("Driving"));
        assertEquals("T-101", ((TextView) day.findViewById(R.id.mtvTractorNumber)).getText().toString());
        List<Event> ofDay = eventsOfDay(driving.getTimestamp());
        assertEquals(String.valueOf(ofDay.get(0).getVehicleMiles()), ((TextView) day.findViewById(R.id.mtvStartOdometer)).getText().toString());
        assertEquals(String.valueOf(ofDay.get(ofDay.size() - 1).getVehicleMiles()), ((TextView) day.findViewById(R.id.mtvEndOdometer)).getText().toString());
        List<View> shipments = rows(day.findViewById(R.id.rvShipments));
        assertEquals(1, shipments.size()); // the open shipment, loaded before driving
        assertEquals("BOL-88213", text(shipments.get(0), R.id.mtvShipmentNumber));

        // The screen draws the chart: 24 hour columns, the driving hours of that day beside it.
        ViewGroup chartLayout = day.findViewById(R.id.chart_layout);
        // The chart is taken to be the last child of chart_layout. Drawing it into a 960 by 240
        // bitmap runs its drawing code before the driving total is read.
        View chart = chartLayout.getChildAt(chartLayout.getChildCount() - 1);
        chart.draw(new Canvas(Bitmap.createBitmap(960, 240, Bitmap.Config.ARGB_8888)));
        // Only the part of the drive inside the day counts. A drive from 22:30 to 01:15 the next
        // day is cut at midnight, giving 90 minutes and the text "01:30".
        long minutes = Math.round((Math.min(drivingEnd, dayStart(driving.getTimestamp()) / 1000 + 86400) - driving.getTimestamp()) / 60d);
        assertEquals(String.format("%02d:%02d", minutes / 60, minutes % 60), ((TextView) day.findViewById(R.id.tvTotalD)).getText().toString());

        // Next day, then back.
        long nextDay = dayStart(driving.getTimestamp()) / 1000 + 86400 + 3600;
        day.findViewById(R.id.acivEndArrow).performClick();
        assertEquals(expectedStatuses(nextDay), statuses(day));
        // The odometer follows the day shown (a day without events has no reading), and coming
        // back to the screen keeps that day.
        List<Event> ofNextDay = eventsOfDay(nextDay);
        // A day without events shows "0.0" as its starting odometer.
        assertEquals(ofNextDay.isEmpty() ? "0.0" : String.valueOf(ofNextDay.get(0).getVehicleMiles()),
                ((TextView) day.findViewById(R.id.mtvStartOdometer)).getText().toString());
        // After the resume, the screen must still show the day it moved to, not the day it was
        // opened with.
        backTo(details);
        assertEquals(expectedStatuses(nextDay), statuses(day));
        day.findViewById(R.id.acivStartArrow).performClick();
        assertEquals(expectedStatuses(driving.getTimestamp()), statuses(day));
    }

    /** On the day's screen: Add status, pick the start time, the status, the place and a remark, Save. */
    private static VsAddEditStatusActivity addStatus(ActivityController<VsLogDetailsActivity> details, Calendar at, int status, String remark) {
        details.get().findViewById(R.id.llAddStatus).performClick();
        VsAddEditStatusActivity add = openController(details.get(), VsAddEditStatusActivity.class).get();
        ((TextInputLayout) add.findViewById(R.id.tilStartTime)).getEditText().performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        click(picker, DialogInterface.BUTTON_POSITIVE);
        // status is the view id of the status tile to tap, such as R.id.llSleeper.
        add.findViewById(status).performClick();
        type(add.findViewById(R.id.tilLocation), "Des Moines, IA"); // what the GPS gives
        type(add.findViewById(R.id.tilRemark), remark);
        // addStatus does not wait. Callers wait for isFinishing or check the error that Save
        // raised.
        add.findViewById(R.id.mbSave).performClick();
        return add;
    }

    /** Ten minutes after the first status of the history (on duty, 25 minutes before driving). */
    private static Calendar afterFirstStatus() {
        Calendar at = new GregorianCalendar(CHICAGO);
        // The first status plus 600 seconds. Driving starts 25 minutes after it, so the new status
        // falls between the two.
        at.setTimeInMillis((history().get(0).getTimestamp() + 600) * 1000L);
        return at;
    }

    @Test
    public void statusAddedOnAPastDayAppearsAndTheHoursAfterItAreRecomputed() {
        VsLogBookRecapActivity recap = openRecap();
        Event driving = history().get(1);
        Calendar at = afterFirstStatus();
        ActivityController<VsLogDetailsActivity> details = openDay(recap, at.getTimeInMillis() / 1000);
        VsAddEditStatusActivity add = addStatus(details, at, R.id.llSleeper, "Rest before the trip");
        waitFor("status saved", add::isFinishing);

        backTo(details);
        // The added status is at index 1 because it lies between on duty and driving, which moves
        // driving to index 2.
        Event added = history().get(1);
        assertEquals("SB", added.getNewDriverStatus());
        assertEquals("Rest before the trip", added.getRemark());
        assertEquals(expectedStatuses(added.getTimestamp()), statuses(details.get()));
        assertTrue(statuses(details.get()).contains("Sleeper berth"));
        Event drivingNow = history().get(2);
        assertEquals(driving.getTimestamp(), drivingNow.getTimestamp());
        // A duration is in hours and runs from the previous status. With the status added at +10
        // minutes and driving at +25, the expected value is 0.25.
        assertEquals((driving.getTimestamp() - added.getTimestamp()) / 3600d, drivingNow.getDurationTime(), 1e-6);
    }

    @Test
    public void addRefusesTheStatusInForceAndAShortRemark() {
        VsLogBookRecapActivity recap = openRecap();
        Calendar at = afterFirstStatus();
        ActivityController<VsLogDetailsActivity> details = openDay(recap, at.getTimeInMillis() / 1000);

        // On duty is already the status in force at that time, so the screen refuses it with a
        // toast.
        VsAddEditStatusActivity add = addStatus(details, at, R.id.llOnDuty, "Fueling the truck");
        assertEquals(add.getString(R.string.error_not_valid_status), ShadowToast.getTextOfLatestToast());

        // A two-letter remark sets the remark field's error and keeps the screen open.
        add = addStatus(details, at, R.id.llSleeper, "ab");
        assertEquals(add.getString(R.string.remark_validation), String.valueOf(((TextInputLayout) add.findViewById(R.id.tilRemark)).getError()));
        assertFalse(add.isFinishing());
        // Neither attempt reached the store.
        assertEquals(4, history().size());
    }

    /** The row of the day's list that shows the stored event. */
    private static View rowOf(ActivityController<VsLogDetailsActivity> day, Event event) {
        // The row index is the count of the same day's events that come before this one. This
        // assumes the day list shows events in time order.
        long start = dayStart(event.getTimestamp()) / 1000;
        int index = 0;
        for (Event other : history()) {
            if (other.getTimestamp() >= start && other.getTimestamp() < event.getTimestamp())
                index++;
        }
        return rows(day.get().findViewById(R.id.rvEvents)).get(index);
    }

    private static void deleteRow(ActivityController<VsLogDetailsActivity> day, Event event) {
        rowOf(day, event).findViewById(R.id.acivDelete).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void editedRemarkShowsUpOnTheDay() {
        VsLogBookRecapActivity recap = openRecap();
        Event unloading = history().get(2);
        ActivityController<VsLogDetailsActivity> details = openDay(recap, unloading.getTimestamp());
        // The edit icon of that event's row opens the add/edit screen for it.
        rowOf(details, unloading).findViewById(R.id.acivEdit).performClick();
        VsAddEditStatusActivity edit = openController(details.get(), VsAddEditStatusActivity.class).get();
        type(edit.findViewById(R.id.tilRemark), "Unloading pallets");
        edit.findViewById(R.id.mbSave).performClick();
        waitFor("edit saved", edit::isFinishing);

        backTo(details);
        assertEquals("Unloading pallets", text(rowOf(details, unloading), R.id.mtvRemark));
        // The edit changes the event in place and adds none.
        assertEquals(4, history().size());
    }

    @Test
    public void deletedStatusLeavesTheDayButAutomaticDrivingStays() {
        VsLogBookRecapActivity recap = openRecap();
        Event driving = history().get(1);
        Event unloading = history().get(2);

        ActivityController<VsLogDetailsActivity> drivingDay = openDay(recap, driving.getTimestamp());
        // Deleting the driving event is refused with the automatic-driving toast, and the store
        // still holds 4 events.
        deleteRow(drivingDay, driving);
        assertEquals(drivingDay.get().getString(R.string.text_validate_driving_automatic), ShadowToast.getTextOfLatestToast());
        assertEquals(4, history().size());

        ActivityController<VsLogDetailsActivity> day = openDay(recap, unloading.getTimestamp());
        deleteRow(day, unloading);
        // The list may reload after the click returns, so the test waits until the row count
        // matches the stored day.
        waitFor("list reloaded", () -> statuses(day.get()).size() == expectedStatuses(unloading.getTimestamp()).size());
        assertEquals(3, history().size());
        assertEquals(expectedStatuses(unloading.getTimestamp()), statuses(day.get()));
        assertFalse(history().stream().anyMatch(e -> e.getTimestamp() == unloading.getTimestamp()));
    }

    /** Opens the e-mail dialog and fills it: from the history's day to the next day. */
    private Dialog fillEmailDialog(VsLogBookRecapActivity recap, String comment) {
        recap.findViewById(R.id.mbEmailLogs).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Calendar day = new GregorianCalendar(CHICAGO);
        // The start date is the Chicago date of the first stored event, and the end date is the
        // day after it.
        day.setTimeInMillis(history().get(0).getTimestamp() * 1000L);
        pickDate(dialog, R.id.tilStartDate, day);
        day.add(Calendar.DATE, 1);
        pickDate(dialog, R.id.tilEndDate, day);
        type(dialog.findViewById(R.id.tilFileComments), comment);
        type(dialog.findViewById(R.id.tilFileEmail), "safety@example.com");
        dialog.findViewById(R.id.mbSend).performClick();
        return dialog;
    }

    /**
     * Clicking the date field opens a DatePickerDialog. updateDate takes Calendar's zero-based
     * month as it is.
     */
    private static void pickDate(Dialog dialog, int field, Calendar day) {
        ((TextInputLayout) dialog.findViewById(field)).getEditText().performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        click(picker, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void commentOfThreeCharactersIsRefused() {
        VsLogBookRecapActivity recap = openRecap();
        Dialog dialog = fillEmailDialog(recap, "abc");
        // "abc" has 3 characters, below the 4 to 60 range named in the error.
        assertEquals(recap.getString(R.string.field_between, 4, 60),
                String.valueOf(((TextInputLayout) dialog.findViewById(R.id.tilFileComments)).getError()));
        assertTrue(dialog.isShowing());
        // A refused comment sends nothing.
        assertTrue(server.emails().isEmpty());
    }

    @Test
    public void emailOfTwoDaysReachesTheServerWithTheFileAndThePdf() {
        VsLogBookRecapActivity recap = openRecap();
        fillEmailDialog(recap, "Roadside check");
        // The send is done once the latest dialog's message reads email_sent.
        waitFor("e-mail sent shown", () -> {
            TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            return message != null && recap.getString(R.string.email_sent).equals(message.getText().toString());
        });

        String csv = null;
        byte[] pdf = null;
        // Every e-mail the server got must go to the typed address for driver 501. The csv and pdf
        // are taken from whichever attachments end that way.
        for (HosServer.Email email : server.emails()) {
            assertEquals("safety@example.com", email.destinations);
            assertEquals(501, email.hosDriverId);
            for (Map.Entry<String, byte[]> file : email.attachments.entrySet()) {
                if (file.getKey().endsWith(".csv"))
                    csv = new String(file.getValue(), StandardCharsets.UTF_8);
                if (file.getKey().endsWith(".pdf"))
                    pdf = file.getValue();
            }
        }
        assertNotNull("ELD file attached", csv);
        assertNotNull("PDF attached", pdf);
        assertTrue(csv.startsWith("ELD File Header Segment:"));
        assertTrue(csv.contains("Roadside check"));
        assertTrue("the day's annotation", csv.contains("Pre-trip inspection"));
        // ISO-8859-1 maps each byte to one character, so the first five bytes can be checked
        // against the PDF header.
        assertTrue(new String(pdf, 0, 5, StandardCharsets.ISO_8859_1).startsWith("%PDF"));
        // "/Image" anywhere in the file marks an embedded image object, which the test takes as
        // the chart.
        assertTrue("chart in the PDF", new String(pdf, StandardCharsets.ISO_8859_1).contains("/Image"));
    }

    @Test
    public void loadEventsByTimestampsHandsTheDriversEventsOfTheRangeToItsListener() {
        loginAs("driver1", "Driver1#pass");
        List<Event> history = history();
        List<List<Event>> loaded = new ArrayList<>();
        LoadEventsByTimestampsAsyncTask task = new LoadEventsByTimestampsAsyncTask(app);
        task.setListener(loaded::add);
        // The range runs from the start of driving to the start of the next status.
        task.execute(history.get(1).getTimestamp(), history.get(2).getTimestamp());
        waitFor("events loaded", () -> !loaded.isEmpty());
        // Two events come back, including the one exactly at the end timestamp, so the end of the
        // range is inclusive.
        assertEquals(2, loaded.get(0).size());
        assertEquals("D", loaded.get(0).get(0).getNewDriverStatus());
        assertEquals(history.get(2).getTimestamp(), loaded.get(0).get(1).getTimestamp());
    }
}
