/*
 * Robolectric tests of shipments and the roadside inspection, driven through the screens.
 * tileOnHome logs driver1 in, taps a home tile and returns the intent it started; screen checks
 * that intent and builds the target activity from it. create, fill and pick drive the new-shipment
 * dialog. sendQueue runs TransferService until the local transfer queue is empty, and
 * shipmentTransfers then reads what the stub server received. The roadside tests tick the day of
 * the recorded driving, open the review dialog, send it by FMCSA or e-mail, and check what the
 * server got.
 */
package apollo.hos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import bussinessLogic.ShipmentBL;
import bussinessLogic.TransferBL;
import modelClasses.Shipment;
import services.TransferService;
import stubserver.HosServer;
import utils.Core;
import vs.hos.adapters.VsDatesOfLogBookToSendAdapter;
import vs.hos.ui.activity.VsMainActivity;
import vs.hos.ui.activity.VsRoadSideInspectionActivity;
import vs.hos.ui.activity.VsShipmentDetailsActivity;
import vs.hos.ui.activity.VsShipmentsActivity;

/** Shipments (list, create, edit, delete) and the roadside inspection, through the screens. */
public class ShipmentAndRoadsideTest extends AppTestBase {

    /** Logs driver1 in and clicks the home tile with this id on the main screen: the screen it starts. */
    private static Intent tileOnHome(int tile) {
        // The login comes first, so the main screen is built for driver1.
        loginAs("driver1", "Driver1#pass");
        VsMainActivity main = Robolectric.buildActivity(VsMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(tile).performClick();
        // Null if the tile started nothing; screen() then fails on it.
        return shadowOf(main).getNextStartedActivity();
    }

    private static View row(Activity activity, int list, int position) {
        RecyclerView recyclerView = activity.findViewById(list);
        // A manual measure and layout in a 1000 x 4000 area makes the list bind its rows.
        // findViewHolderForAdapterPosition gives null for a row that was not laid out, and the
        // lookup then throws.
        recyclerView.measure(0, 0);
        recyclerView.layout(0, 0, 1000, 4000);
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Picks a date and time in the pickers a date field opens. */
    private static void pick(View dateField, int daysFromNow, int hour) {
        dateField.performClick();
        // Uses the default time zone. The picked date is daysFromNow days after today, and the
        // time is hour:00.
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DAY_OF_MONTH, daysFromNow);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months start at 0, which is also what DatePickerDialog.updateDate expects.
        date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The time picker opens only after the date is confirmed, so the looper must run before
        // getLatestDialog can return it.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void fill(View form, String shipper, String number, String commodity) {
        type(form.findViewById(R.id.tilShipper), shipper);
        type(form.findViewById(R.id.tilDocNumber), number);
        type(form.findViewById(R.id.tilCommodity), commodity);
        // Comments are cleared on every call, so each save sees an empty comment.
        type(form.findViewById(R.id.tilComments), "");
    }

    private static AlertDialog newShipmentDialog(VsShipmentsActivity shipments) {
        shipments.findViewById(R.id.mbNewShipment).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void create(VsShipmentsActivity shipments, String shipper, String number, String commodity) {
        AlertDialog dialog = newShipmentDialog(shipments);
        // The end date is set to tomorrow at 15:00, which satisfies the later-end check.
        pick(((TextInputLayout) dialog.findViewById(R.id.tilEndDate)).getEditText(), 1, 15);
        fill(dialog.getWindow().getDecorView(), shipper, number, commodity);
        dialog.findViewById(R.id.mbSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app asked for the upload queue's service: started as Android would, it empties the queue. */
    private void sendQueue() {
        Intent started;
        boolean asked = false;
        // Drains every started service and records whether any of them was TransferService.
        while ((started = shadowOf(app).getNextStartedService()) != null)
            asked |= TransferService.class.getName().equals(started.getComponent().getClassName());
        assertTrue("the app starts TransferService", asked);
        // Starts the service as Android would: create, then startCommand with flags 0 and start id
        // 1.
        ServiceController<TransferService> service = Robolectric.buildService(TransferService.class, new Intent(app, TransferService.class));
        service.create().startCommand(0, 1);
        try {
            // Polls until the local queue is empty. The finally block destroys the service even
            // when the wait fails, so it does not outlive the test.
            waitFor("queue sent", () -> TransferBL.GetTransfers().isEmpty());
        } finally {
            service.destroy();
        }
    }

    private List<JsonObject> shipmentTransfers() {
        List<JsonObject> result = new ArrayList<>();
        for (HosServer.ReceivedTransfer transfer : server.transfers())
            if (transfer.motive == Core.TransferMotive.ADD_SHIPMENT.ordinal())
                result.add(JsonParser.parseString(transfer.data).getAsJsonObject());
        return result;
    }

    private static <T extends Activity> ActivityController<T> screen(Intent started, Class<T> expected) {
        // The intent must name the expected class. Building the activity from that same intent
        // gives it the extras the tile put in.
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(expected, started).setup();
    }

    @Test
    public void shipmentsCreatedEditedAndDeletedReachTheServerQueue() {
        ActivityController<VsShipmentsActivity> controller = screen(tileOnHome(R.id.llShipment), VsShipmentsActivity.class);
        VsShipmentsActivity shipments = controller.get();
        // Counts the shipments already stored for driver 501, so the checks below look only at the
        // change.
        int before = ShipmentBL.GetShipments(501, "DESC").size();
        create(shipments, "Acme Mills", "BOL-1", "Flour");
        create(shipments, "Prairie Feed", "BOL-2", "Oats");
        RecyclerView list = shipments.findViewById(R.id.rvShipments);
        assertEquals(before + 2, list.getAdapter().getItemCount());

        // Newest first: BOL-2, then BOL-1. BOL-1 is edited in the details screen.
        int id = ShipmentBL.GetShipments(501, "DESC").get(1).getHosHeaderId();
        // Row 1 is BOL-1, the same shipment as get(1) of the newest-first list.
        row(shipments, R.id.rvShipments, 1).findViewById(R.id.acivEdit).performClick();
        // The list is paused while the details screen is in front and resumed after it finishes,
        // as a real screen switch would do.
        controller.pause();
        VsShipmentDetailsActivity details = open(shipments, VsShipmentDetailsActivity.class);
        assertEquals("BOL-1", ((TextInputLayout) details.findViewById(R.id.tilDocNumber)).getEditText().getText().toString());
        type(details.findViewById(R.id.tilCommodity), "Whole wheat flour");
        details.findViewById(R.id.mbSave).performClick();
        assertTrue(details.isFinishing());
        controller.resume();

        // Row 0 is BOL-2; its delete is confirmed with the dialog's positive button.
        row(shipments, R.id.rvShipments, 0).findViewById(R.id.acivDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shipments.getString(R.string.shipment_deleted), ShadowToast.getTextOfLatestToast());

        List<Shipment> stored = ShipmentBL.GetShipments(501, "DESC");
        assertEquals(before + 1, stored.size());
        // BOL-1 is now the only new shipment and comes first. It keeps its header id, so the edit
        // replaced the row instead of adding one.
        assertEquals(id, stored.get(0).getHosHeaderId());
        assertEquals("Whole wheat flour", stored.get(0).getCommodity());

        sendQueue();
        List<JsonObject> sent = shipmentTransfers();
        // There are four transfers: the two creates, the BOL-1 edit at index 2, and the BOL-2
        // delete at index 3, which carries the DELETE action.
        assertEquals(4, sent.size());
        assertEquals("BOL-1", sent.get(2).get("shipmentNumber").getAsString());
        assertEquals("Whole wheat flour", sent.get(2).get("commodity").getAsString());
        assertEquals("BOL-2", sent.get(3).get("shipmentNumber").getAsString());
        assertEquals(Core.ShipmentAction.DELETE.ordinal(), sent.get(3).get("action").getAsInt());
    }

    @Test
    public void shipmentNeedsALaterEndAndADocumentNumberOrShipperAndCommodity() {
        VsShipmentsActivity shipments = screen(tileOnHome(R.id.llShipment), VsShipmentsActivity.class).get();
        int before = ShipmentBL.GetShipments(501, "DESC").size();
        AlertDialog dialog = newShipmentDialog(shipments);
        TextInputLayout end = dialog.findViewById(R.id.tilEndDate);
        fill(dialog.getWindow().getDecorView(), "", "BOL-9", "");
        dialog.findViewById(R.id.mbSave).performClick();
        // Saving without an end date puts the date error on the end field.
        assertEquals(shipments.getString(R.string.validate_date_shipment), String.valueOf(end.getError()));

        pick(end.getEditText(), 1, 15);
        // A pick of 15:00 is shown as 03:00 PM.
        assertTrue("shown as picked, in the driver's zone", end.getEditText().getText().toString().endsWith("03:00 PM"));
        // A start picker opened and cancelled leaves the start as it was.
        ((TextInputLayout) dialog.findViewById(R.id.tilStartDate)).getEditText().performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        fill(dialog.getWindow().getDecorView(), "", "", "");
        // With every field empty, the document-number error is the one shown.
        dialog.findViewById(R.id.mbSave).performClick();
        assertEquals(shipments.getString(R.string.please_provide_shipment_number),
                String.valueOf(((TextInputLayout) dialog.findViewById(R.id.tilDocNumber)).getError()));
        fill(dialog.getWindow().getDecorView(), "Acme Mills", "", "");
        // A shipper without a commodity asks for the commodity.
        dialog.findViewById(R.id.mbSave).performClick();
        assertEquals(shipments.getString(R.string.please_provide_commodity),
                String.valueOf(((TextInputLayout) dialog.findViewById(R.id.tilCommodity)).getError()));
        // None of the failed saves stored a shipment.
        assertEquals(before, ShipmentBL.GetShipments(501, "DESC").size());

        fill(dialog.getWindow().getDecorView(), "Acme Mills", "", "Flour");
        dialog.findViewById(R.id.mbSave).performClick();
        // A shipper with a commodity is enough without a document number.
        assertEquals(before + 1, ShipmentBL.GetShipments(501, "DESC").size());
    }

    @Test
    public void editedShipmentIsStoredInPlace() {
        loginAs("driver1", "Driver1#pass");
        Shipment shipment = new Shipment();
        shipment.setHosDriverId(501);
        shipment.setShipmentNumber("BOL-7");
        // The timestamp is in seconds.
        shipment.setTimestamp(System.currentTimeMillis() / 1000);
        ShipmentBL.AddShipment(shipment);
        int id = shipment.getHosHeaderId();
        int count = ShipmentBL.GetShipments(501, "DESC").size();

        Shipment edited = ShipmentBL.GetShipments(501, "DESC").get(0);
        edited.setShipmentNumber("BOL-8");
        // AddShipment on a shipment that already has a header id updates that row. The id stays
        // the same and the count does not grow.
        ShipmentBL.AddShipment(edited);
        assertEquals(id, edited.getHosHeaderId());
        assertEquals(count, ShipmentBL.GetShipments(501, "DESC").size());
        assertEquals("BOL-8", ShipmentBL.GetShipments(501, "DESC").get(0).getShipmentNumber());
    }

    /** The review dialog of the roadside screen with the day of driver1's recorded driving ticked. */
    private AlertDialog startReview(VsRoadSideInspectionActivity roadside, long day) {
        RecyclerView list = roadside.findViewById(R.id.rvDates);
        VsDatesOfLogBookToSendAdapter adapter = (VsDatesOfLogBookToSendAdapter) list.getAdapter();
        int position = 0;
        // Walks the adapter until it reaches the row whose date equals the day, in seconds at
        // midnight, so that day must be listed.
        while (adapter.getItem(position).getDate() != day)
            position++;
        ((CompoundButton) row(roadside, R.id.rvDates, position).findViewById(R.id.mcbSelected)).setChecked(true);
        // Runs the looper so the tick takes effect before Start review is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        roadside.findViewById(R.id.mbStartReview).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Start of the day (driver1's time zone) of the recorded driving, 3450 minutes before the server started. */
    private static long drivingDay(SimpleDateFormat format) {
        // 3450 minutes is 57.5 hours. From 10:00 today, stepping back lands at 00:30 two days
        // earlier, and the lines below cut that to midnight in Chicago.
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("America/Chicago"));
        day.add(Calendar.MINUTE, -3450);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // Puts the format in the same zone, so the dates it prints match the day computed here.
        format.setTimeZone(day.getTimeZone());
        return day.getTimeInMillis() / 1000;
    }

    /** The message of the dialog shown last, "" when it has none. */
    private static String message() {
        TextView text = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // A dialog without a message has no message view, so null becomes "".
        return text == null ? "" : text.getText().toString();
    }

    @Test
    public void roadsideReviewSendsTheEldFileOfTheChosenDayToFmcsa() {
        VsRoadSideInspectionActivity roadside = screen(tileOnHome(R.id.llRoadInspection), VsRoadSideInspectionActivity.class).get();
        SimpleDateFormat mmddyy = new SimpleDateFormat("MMddyy", Locale.US);
        long day = drivingDay(mmddyy);
        AlertDialog dialog = startReview(roadside, day);
        dialog.findViewById(R.id.llSendFMCSA).performClick();
        type(dialog.findViewById(R.id.tilFileComment), "Officer 4411");
        dialog.findViewById(R.id.mbSend).performClick();
        // Waits first for the submission to arrive, then for a dialog that shows a message.
        waitFor("FMCSA submission", () -> !server.fmcsaSubmissions().isEmpty());
        waitFor("answer shown", () -> message().length() > 0);

        HosServer.FmcsaSubmission submission = server.fmcsaSubmissions().get(0);
        String body = submission.outputFileBody;
        assertTrue(body, body.contains("Morgan,Alex,driver1,IA,M12345678901"));
        assertEquals("Officer 4411", submission.outputFileComment);
        // The file name must start with the prefix the test expects.
        assertTrue(submission.outputFilename, submission.outputFilename.startsWith("Morga8901"));
        String events = body.substring(body.indexOf("ELD Event List:"), body.indexOf("ELD Event Annotations"));
        String[] lines = events.split("\\r?\\n");
        assertTrue(events, lines.length > 1);
        String expected = mmddyy.format(new java.util.Date(day * 1000));
        for (int i = 1; i < lines.length; i++)
            assertEquals(lines[i], expected, lines[i].split(",")[5]);
        assertEquals(roadside.getString(R.string.roadside_fmcsa_sent), message());
    }

    @Test
    public void reviewByEmailNeedsAnAddressAndSendsTheFileAndThePdf() {
        VsRoadSideInspectionActivity roadside = screen(tileOnHome(R.id.llRoadInspection), VsRoadSideInspectionActivity.class).get();
        AlertDialog dialog = startReview(roadside, drivingDay(new SimpleDateFormat("MMddyy", Locale.US)));
        TextInputLayout email = dialog.findViewById(R.id.tilEmail);
        // The Canada option stays hidden for this driver.
        assertEquals(View.GONE, dialog.findViewById(R.id.llSendCanada).getVisibility());
        dialog.findViewById(R.id.llSendEmail).performClick();
        type(dialog.findViewById(R.id.tilFileComment), "Officer 4411");
        dialog.findViewById(R.id.mbSend).performClick();
        // Sending without an address marks the e-mail field as required, and nothing is sent.
        assertEquals(roadside.getString(R.string.field_required), String.valueOf(email.getError()));

        type(email, "officer@example.org");
        dialog.findViewById(R.id.mbSend).performClick();
        // Two e-mails must arrive. Each goes to the typed address for driver 501; the first
        // carries a .csv file and the second a .pdf.
        waitFor("two e-mails", () -> server.emails().size() == 2);
        for (HosServer.Email sent : server.emails()) {
            assertEquals(501, sent.hosDriverId);
            assertEquals("officer@example.org", sent.destinations);
        }
        assertTrue(server.emails().get(0).attachments.keySet().iterator().next().endsWith(".csv"));
        assertTrue(server.emails().get(1).attachments.keySet().iterator().next().endsWith(".pdf"));
    }
}
