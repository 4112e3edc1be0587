/*
 * Drives the DVIR screens end to end under Robolectric, with native graphics and a fixed 360x760dp
 * screen. Helpers log driver2 in, store a T-101/TR-501 profile and walk the inspection pager: they
 * mark points, type the odometer and location, add a remark, play the camera app to write a JPEG
 * into the album, and draw a signature. finishDvir chains these into one finished report that is
 * read back from ReportBL, and upload runs the ReportTransferService the app asked for until that
 * report's status is 1. The tests then check the PDF text, what the stub server received, the
 * validation errors, the list after a second login and a mechanic review.
 */
package apollo.hos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.github.gcacace.signaturepad.views.SignaturePad;
import org.robolectric.android.controller.ActivityController;
import services.GPSService;
import services.TransferService;
import vs.hos.ui.activity.VsDevicesListActivity;
import vs.hos.ui.activity.VsDiagnosticActivity;
import vs.hos.ui.activity.VsMainActivity;
import vs.hos.ui.activity.VsManageTrailersActivity;
import vs.hos.ui.activity.VsManageVehiclesActivity;
import vs.hos.ui.activity.VsUnidentifiedListActivity;
import vs.hos.ui.activity.VsVehicleProfileActivity;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import bussinessLogic.ReportBL;
import bussinessLogic.TransferBL;
import bussinessLogic.VehicleProfileBL;
import modelClasses.ReportService;
import modelClasses.Transfer;
import modelClasses.VehicleProfile;
import services.ReportTransferService;
import stubserver.HosServer;
import utils.Core;
import utils.Utils;
import vs.hos.ui.activity.VsDVIRInspectionActivity;
import vs.hos.ui.activity.VsDVIRReportsActivity;
import vs.hos.ui.activity.VsPhotosActivity;
import vs.hos.ui.activity.VsSignatureActivity;

@Config(qualifiers = "w360dp-h760dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
/** DVIR reports — inspect, sign, photo, PDF, upload, list and download, mechanic review. */
public class DvirTest extends AppTestBase {

    /** A new user on this device: no signature or file stored before. */
    @org.junit.Before
    public void emptyAlbum() {
        // The album directory is emptied before each test so that a signature or PDF from an
        // earlier test cannot be picked up; listFiles returns null when the directory does not
        // exist, hence the guard.
        File[] files = Utils.getAlbumStorageDirHOS().listFiles();
        if (files != null)
            for (File file : files)
                file.delete();
    }

    /** Logs driver2 (who may take DVIR photos) in and stores the profile that the vehicle profile screen's Save stores. */
    private void loginWithTractorAndTrailer() {
        loginAs("driver2", "Driver2#pass");
        storeProfile();
    }

    private static void storeProfile() {
        VehicleProfile profile = new VehicleProfile();
        profile.setHosAssetId(1001);
        profile.setHosClientId(100);
        profile.setTractorNumber("T-101");
        profile.setTractorVin("1XKAD49X5DJ100101");
        profile.setTractorLicensePlate("IA 4821T");
        profile.setTractorRegistration("IA");
        profile.setTrailerNumber("TR-501");
        profile.setTrailerVin("1JJV532D3KL100501");
        profile.setTrailerLicensePlate("IA 77215");
        profile.setTrailerRegistration("IA");
        // The profile is written through VehicleProfileBL directly, so tests that use it skip the
        // profile, devices and diagnostics screens.
        VehicleProfileBL.AddVehicleProfile(profile);
    }

    /** New DVIR on the reports screen with the dialog's first choices (driver, pre-trip, US form). */
    private VsDVIRInspectionActivity newDvir(VsDVIRReportsActivity reports) {
        reports.findViewById(R.id.mbNewDVIR).performClick();
        // New DVIR opens a dialog for the inspector and form; accepting it without changes keeps
        // its preselected choices.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.mbAccept).performClick();
        return open(reports, VsDVIRInspectionActivity.class);
    }

    private static List<View> views(View root, int id) {
        List<View> found = new ArrayList<>();
        // An invisible or gone view ends the search for its whole subtree, so a child that is
        // itself VISIBLE under a hidden parent is not returned; a hidden root gives an empty list.
        if (root.getVisibility() != View.VISIBLE)
            return found;
        if (root.getId() == id)
            found.add(root);
        // Matches are collected depth first, parent before children, which is the order that
        // callers such as mark try them in.
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(views(((ViewGroup) root).getChildAt(i), id));
        return found;
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, so that a click's effects (page changes,
        // dialogs, results) are in place before the next step reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void next(VsDVIRInspectionActivity inspection) {
        inspection.findViewById(R.id.mbNext).performClick();
        idle();
    }

    /** The page of the pager now shown. */
    private static View page(VsDVIRInspectionActivity inspection) {
        androidx.viewpager.widget.ViewPager pager = inspection.findViewById(R.id.view_pager);
        // Asks the adapter for the item at the current position and takes its view; the cast holds
        // only while the pager's items are fragments.
        return ((androidx.fragment.app.Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    private static void remark(Activity activity, View finishPage, String text) {
        finishPage.findViewById(R.id.llAddNotes).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The remark is typed into the dialog's field and saved; idle then lets the dialog's save
        // reach the finish page.
        type(dialog.findViewById(R.id.tilRemark), text);
        dialog.findViewById(R.id.mbSave).performClick();
        idle();
    }

    /** The album file that a FileProvider address of the app names. */
    private static File fileOf(Uri uri) {
        // Assumes the provider address ends with the file's name and that the file lives straight
        // in the album directory.
        return new File(Utils.getAlbumStorageDirHOS(), uri.getLastPathSegment());
    }

    /** Takes one photo with the camera (the test plays the camera app). */
    private void takePhoto(VsDVIRInspectionActivity inspection, View finishPage) throws Exception {
        // The camera feature is declared so that the photos screen offers its camera button.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        assertEquals(View.VISIBLE, finishPage.findViewById(R.id.llPhotos).getVisibility());
        finishPage.findViewById(R.id.llPhotos).performClick();
        VsPhotosActivity photos = open(inspection, VsPhotosActivity.class);
        photos.findViewById(R.id.mbCamera).performClick();
        Intent capture = shadowOf(photos).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The app names the file it wants in EXTRA_OUTPUT; the test writes the picture there as a
        // camera app would.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A plain 320x240 bitmap filled with one colour, saved as JPEG at quality 90, is enough
        // for a photo the app can list and embed.
        Bitmap picture = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(200, 60, 40));
        try (OutputStream out = new java.io.FileOutputStream(fileOf(output))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result data is null because the picture already sits at the output address, and only
        // RESULT_OK tells the app to take it up.
        shadowOf(photos).receiveResult(capture, Activity.RESULT_OK, null);
        idle();
        photos.finish();
    }

    /** Signs on the pad as the driver and saves it. */
    private static void sign(VsDVIRInspectionActivity inspection, View finishPage) {
        finishPage.findViewById(R.id.llSignDVIR).performClick();
        // The intent is only peeked, not removed, so open can still find the signature screen and
        // the same intent can be given back with the result below.
        Intent intent = shadowOf(inspection).peekNextStartedActivity();
        VsSignatureActivity signature = open(inspection, VsSignatureActivity.class);
        SignaturePad pad = signature.findViewById(R.id.signature_pad);
        long t = SystemClock.uptimeMillis();
        // One stroke: down at (20,40), then 20 moves every 15 ms with x rising by 10 to 220 and y
        // cycling 40, 48, 56, 64, 72 through i % 5, then up at (220,60) 400 ms after the start, so
        // the pad holds a drawn signature.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 40, 0));
        for (int i = 1; i <= 20; i++)
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 15, MotionEvent.ACTION_MOVE, 20 + i * 10, 40 + (i % 5) * 8, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 220, 60, 0));
        signature.findViewById(R.id.mbFinish).performClick();
        // The signature screen must have set RESULT_OK on Finish; its result is then handed to the
        // inspection by hand, since Robolectric does not deliver it.
        assertEquals(Activity.RESULT_OK, shadowOf(signature).getResultCode());
        shadowOf(inspection).receiveResult(intent, Activity.RESULT_OK, null);
        idle();
    }

    /**
     * Holds every service start taken from the shadow so far, newest first, because reading the
     * shadow's queue removes each start.
     */
    private final List<Intent> askedServices = new ArrayList<>();

    /** The service the app asked for (the newest such request). */
    private Intent startedService(Class<?> service) {
        // New starts are put at the front, so the first match below is the newest request;
        // requests read by an earlier call stay findable.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; )
            askedServices.add(0, started);
        for (Intent started : askedServices)
            if (service.getName().equals(started.getComponent().getClassName()))
                return started;
        throw new AssertionError(service.getSimpleName() + " was not started");
    }

    private static void clickDialogButton(int which) {
        // Takes the newest dialog as an AlertDialog; the cast fails if the newest dialog is of
        // another kind.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(which).performClick();
        idle();
    }

    /** Marks the inspection point with this label (minor or major) on the page shown. */
    private static void mark(VsDVIRInspectionActivity inspection, String label) {
        // Minor labels are tried before major ones, only on the page shown and ignoring case; the
        // first match wins.
        for (int id : new int[]{R.id.tv_minor, R.id.tv_major})
            for (View text : views(page(inspection), id))
                if (((android.widget.TextView) text).getText().toString().equalsIgnoreCase(label)) {
                    ((View) text.getParent()).performClick();
                    idle();
                    return;
                }
        throw new AssertionError("no point " + label);
    }

    private static View lastPage(VsDVIRInspectionActivity inspection) {
        androidx.viewpager.widget.ViewPager pager = inspection.findViewById(R.id.view_pager);
        // Presses Next until the current index is the adapter's last one, for example from page 0
        // to page 2 when there are 3 pages.
        while (pager.getCurrentItem() < pager.getAdapter().getCount() - 1)
            next(inspection);
        return page(inspection);
    }

    private static void waitForButtonDialog(String what) {
        // The newest dialog counts only once it is a showing AlertDialog with a visible positive
        // button, so a dialog without that button does not end the wait.
        waitFor(what, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == View.VISIBLE);
    }

    private static String dialogMessage() {
        return String.valueOf(((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText());
    }

    private ReportService finishDvir() throws Exception {
        loginWithTractorAndTrailer();
        return finishDvir(Robolectric.buildActivity(VsDVIRReportsActivity.class).setup().get());
    }

    /** Driver2's pre-trip DVIR on T-101 + TR-501: two defects, a remark, a photo, signed, finished. */
    private ReportService finishDvir(VsDVIRReportsActivity reports) throws Exception {
        VsDVIRInspectionActivity inspection = newDvir(reports);
        mark(inspection, "Parking brake");
        mark(inspection, "Headlights");
        View finish = lastPage(inspection);
        type(finish.findViewById(R.id.tilOdometer), "152440");
        type(finish.findViewById(R.id.tilLocation), "Des Moines, IA");
        // Turns on the switch that says the marked defects need correcting.
        finish.findViewById(R.id.smDefectsNeedCorrected).performClick();
        remark(inspection, finish, "Left mirror cracked");
        takePhoto(inspection, finish);
        sign(inspection, finish);
        inspection.findViewById(R.id.mbFinish).performClick();
        waitForButtonDialog("PDF made");
        assertEquals(inspection.getString(R.string.upload_file_content), dialogMessage());
        // The positive button of the upload dialog opens the PDF in a viewer and finishes the
        // inspection screen, which the next two checks confirm.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_VIEW, shadowOf(inspection).getNextStartedActivity().getAction());
        assertTrue(inspection.isFinishing());
        // Takes the first report that ReportBL holds for T-101.
        return ReportBL.getItems("T-101").get(0);
    }

    private static String pdfText(File pdf) throws Exception {
        com.lowagie.text.pdf.PdfReader reader = new com.lowagie.text.pdf.PdfReader(pdf.getPath());
        StringBuilder text = new StringBuilder();
        // PdfReader numbers its pages from 1, so the loop runs up to and including
        // getNumberOfPages; each page's text ends with a newline.
        for (int page = 1; page <= reader.getNumberOfPages(); page++)
            text.append(new com.lowagie.text.pdf.parser.PdfTextExtractor(reader).getTextFromPage(page)).append('\n');
        reader.close();
        return text.toString();
    }

    /** The upload service the app asked for, started as Android would until it sent the report. */
    private void upload() {
        org.robolectric.android.controller.ServiceController<ReportTransferService> service =
                Robolectric.buildService(ReportTransferService.class, startedService(ReportTransferService.class)).create().startCommand(0, 1);
        // Status 1 is what the tests take as sent; the service is destroyed once the report
        // reaches it.
        waitFor("uploaded", () -> ReportBL.getItems("T-101").get(0).getStatus() == 1);
        service.destroy();
    }

    @Test
    public void finishedDvirMakesThePdfWithItsItemsAndIsUploaded() throws Exception {
        ReportService report = finishDvir();
        File pdf = new File(Utils.getAlbumStorageDirHOS(), report.getFileName());
        File pdfFull = new File(Utils.getAlbumStorageDirHOS(), report.getFileNameFull());
        // Both PDFs are copied under target/ so they remain after the run.
        Files.copy(pdf.toPath(), new File("target/dvir-report.pdf").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        Files.copy(pdfFull.toPath(), new File("target/dvir-report-full.pdf").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        String text = pdfText(pdf);
        for (String shown : new String[]{"PRE-TRIP", "T-101", "TR-501", "PARKING BRAKE", "HEADLIGHTS", "Left mirror cracked", "Jordan Lee"})
            assertTrue(shown, text.contains(shown));
        // Only the full PDF is expected to carry the pictures section.
        assertTrue(pdfText(pdfFull).contains("PICTURES"));
        assertEquals(Core.DVIRStatus.CERTIFIED_BY_DRIVER.getCode(), (int) report.getReportProgress());
        assertEquals("Left mirror cracked", report.getRemark());
        // Exactly the two points marked earlier must be stored as needing repair in the driver's
        // review.
        assertEquals(2, report.getListAssetDVIRDefect().getAssetList().get(0).getDefectiveItems().stream()
                .filter(d -> d.getDriverReviewSelected() == Core.DVIR_ITEM_POINT_STATUS.REPAIR_NEED.ordinal()).count());

        upload();
        HosServer.DvirReport sent = server.dvirReports().get(0);
        assertEquals("T-101", sent.report.get("tractorNumber").getAsString());
        assertEquals("TR-501", sent.report.get("trailerNumber").getAsString());
        // The server must hold byte for byte the same short and full PDFs as the device.
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), server.file(sent.pdfFileName));
        assertArrayEquals(Files.readAllBytes(pdfFull.toPath()), server.file(sent.pdfFileNameFull));
    }

    /** The profile just saved: on through the devices list without an ELD, diagnostics and unidentified events to the main screen. */
    private static VsMainActivity savedProfileToMain(VsVehicleProfileActivity profile) {
        VsDevicesListActivity devices = open(profile, VsDevicesListActivity.class);
        devices.findViewById(R.id.mbContinue).performClick();
        // Continuing without an ELD asks for a confirmation, which is accepted.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        VsDiagnosticActivity diagnostic = open(devices, VsDiagnosticActivity.class);
        View next = diagnostic.findViewById(R.id.mbContinue);
        // Continue is enabled only once the diagnostics finish, so the test waits for it before
        // clicking.
        waitFor("diagnostic done", next::isEnabled);
        next.performClick();
        VsUnidentifiedListActivity unidentified = open(diagnostic, VsUnidentifiedListActivity.class);
        // The unidentified logs prompt is declined only when it is showing with that message;
        // otherwise the list goes straight on to the main screen.
        if (ShadowDialog.getLatestDialog().isShowing() && unidentified.getString(R.string.there_are_unidentified_logs).equals(dialogMessage()))
            clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        return open(unidentified, VsMainActivity.class);
    }

    /** The DVIR tile of the main screen's home page. */
    private static VsDVIRReportsActivity dvirFromHome(VsMainActivity main) {
        // Removes the activities the main screen has already started, so that the one taken next
        // is the one the DVIR tile starts.
        while (shadowOf(main).getNextStartedActivity() != null)
            ;
        main.findViewById(R.id.llDVIR).performClick();
        return open(main, VsDVIRReportsActivity.class);
    }

    @Test
    public void afterLogoutAndASecondLoginTheListShowsTheReportOnceAndItsDownloadOpensTheSamePdf() throws Exception {
        LoginActivity first = loginAs("driver2", "Driver2#pass");
        // GPSService is run by hand from the start that login asked for, as Android would start
        // it.
        Robolectric.buildService(GPSService.class, startedService(GPSService.class)).create().startCommand(0, 1);
        ActivityController<VsVehicleProfileActivity> profile = start(first, VsVehicleProfileActivity.class);
        profile.get().findViewById(R.id.llSelectVehicle).performClick();
        // The first listed vehicle and then the first listed trailer are picked and saved back
        // onto the profile screen.
        pickFor(profile, VsManageVehiclesActivity.class, vehicles -> {
            clickRow(vehicles.findViewById(R.id.rvVehicles), 0);
            vehicles.findViewById(R.id.mbSave).performClick();
        });
        profile.get().findViewById(R.id.llSelectTrailers).performClick();
        pickFor(profile, VsManageTrailersActivity.class, trailers -> {
            clickRow(trailers.findViewById(R.id.rvTrailers), 0);
            trailers.findViewById(R.id.mbSave).performClick();
        });
        typeOdometers(profile.get(), "152500", "152500");
        VsMainActivity main = savedProfileToMain(profile.get());
        ReportService report = finishDvir(dvirFromHome(main));
        upload();
        // Keeps both PDFs' bytes by file name so that the download after the second login can be
        // compared with them.
        java.util.Map<String, byte[]> made = new java.util.HashMap<>();
        for (String name : new String[]{report.getFileName(), report.getFileNameFull()})
            made.put(name, Files.readAllBytes(new File(Utils.getAlbumStorageDirHOS(), name).toPath()));

        // Logout from the drawer, once the upload queue has sent what the session queued.
        while (shadowOf(main).getNextStartedActivity() != null)
            ;
        // The TransferService start that the session asked for goes with the logout, so the queued
        // transfers can be sent before the logout completes.
        logoutFromDrawer(main, startedService(TransferService.class));
        LoginActivity login = open(main, LoginActivity.class);
        login(login, "driver2", "Driver2#pass");
        waitFor("login", () -> shadowOf(login).peekNextStartedActivity() != null);
        VsVehicleProfileActivity again = open(login, VsVehicleProfileActivity.class);
        typeOdometers(again, "152600", "152600");
        // The carrier's tractor and trailer the screen offers again are not sent as new assets.
        for (Transfer transfer : TransferBL.GetTransfers())
            assertNotEquals(Core.TransferMotive.ADD_ASSET.ordinal(), transfer.getMotive());
        VsDVIRReportsActivity reports = dvirFromHome(savedProfileToMain(again));

        RecyclerView list = reports.findViewById(R.id.rvReportServices);
        idle();
        // Exactly one row must be listed, so the uploaded report is neither lost nor shown twice.
        assertEquals(1, list.getAdapter().getItemCount());
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.acivDownloadReport).performClick();
        // A confirmation may come before the download; it is accepted only when one is showing.
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing())
            clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent[] view = new Intent[1];
        // Each check removes one started activity until a VIEW intent is found; the one-element
        // array carries it out of the lambda.
        waitFor("PDF opened", () -> (view[0] = shadowOf(app).getNextStartedActivity()) != null && Intent.ACTION_VIEW.equals(view[0].getAction()));
        assertEquals("application/pdf", view[0].getType());
        File opened = fileOf(view[0].getData());
        // The opened file must be one of the two PDFs made before the logout and must match its
        // bytes exactly.
        assertTrue(opened.getName(), made.containsKey(opened.getName()));
        assertArrayEquals(made.get(opened.getName()), Files.readAllBytes(opened.toPath()));
    }

    @Test
    public void finishingWithoutOdometerOrSignatureShowsItsError() {
        loginWithTractorAndTrailer();
        VsDVIRReportsActivity reports = Robolectric.buildActivity(VsDVIRReportsActivity.class).setup().get();
        VsDVIRInspectionActivity inspection = newDvir(reports);
        View finish = lastPage(inspection);
        TextInputLayout odometer = finish.findViewById(R.id.tilOdometer);
        // With the odometer empty, Finish must put the odometer error on the field itself.
        type(odometer, "");
        type(finish.findViewById(R.id.tilLocation), "Des Moines, IA");
        inspection.findViewById(R.id.mbFinish).performClick();
        assertEquals(inspection.getString(R.string.odometer_empty), String.valueOf(odometer.getEditText().getError()));

        type(odometer, "152440");
        inspection.findViewById(R.id.mbFinish).performClick();
        // With the odometer filled but no signature, Finish must show a dialog asking for the
        // driver's signature.
        waitForButtonDialog("signature error");
        assertEquals(inspection.getString(R.string.error_driver_signature_empty_message), dialogMessage());
        // No report may be stored for T-101 when finishing failed.
        assertTrue(ReportBL.getItems("T-101").isEmpty());
    }

    @Test
    public void mechanicReviewCertifiesTheRepair() throws Exception {
        ReportService driverReport = finishDvir();
        upload();
        // The driver's PDF is read now because the review is stored under the same file name, as
        // the checks at the end show.
        byte[] driverPdf = Files.readAllBytes(new File(Utils.getAlbumStorageDirHOS(), driverReport.getFileName()).toPath());
        VsDVIRReportsActivity reports = Robolectric.buildActivity(VsDVIRReportsActivity.class).setup().get();
        reports.findViewById(R.id.mbNewDVIR).performClick();
        Dialog review = ShadowDialog.getLatestDialog();
        android.widget.AutoCompleteTextView inspectorType = review.findViewById(R.id.actvInspectorType);
        // Picks "Mechanic" in the drop-down (driver, mechanic, other).
        android.widget.ListView dropDown = new android.widget.ListView(reports);
        dropDown.setAdapter(inspectorType.getAdapter());
        assertEquals(Core.DVIReviewer.MECHANIC.getValue(), dropDown.getItemAtPosition(1).toString());
        inspectorType.getOnItemClickListener().onItemClick(dropDown, null, 1, 1);
        type(review.findViewById(R.id.tilInspectorName), "Sam Fixer");
        review.findViewById(R.id.mbAccept).performClick();
        VsDVIRInspectionActivity inspection = open(reports, VsDVIRInspectionActivity.class);

        // Brakes (parking brake) and lights (headlights): the mechanic marks each repair made.
        RecyclerView elements = page(inspection).findViewById(R.id.rvInspectionItems);
        // The first two inspection elements are the brakes and lights rows that carry the driver's
        // two defects; each row must show exactly one repair-made control, minor or major.
        for (int element = 0; element < 2; element++) {
            elements.scrollToPosition(element);
            idle();
            View row = elements.getLayoutManager().findViewByPosition(element);
            List<View> repairs = views(row, R.id.tvMinorRepairMade);
            repairs.addAll(views(row, R.id.tvMajorRepairMade));
            assertEquals(1, repairs.size());
            repairs.get(0).performClick();
            idle();
        }
        View finish = lastPage(inspection);
        TextInputLayout odometer = finish.findViewById(R.id.tilOdometer);
        TextInputLayout location = finish.findViewById(R.id.tilLocation);
        // The odometer and location are typed only when the review screen left them empty.
        if (odometer.getEditText().length() == 0)
            type(odometer, "152440");
        if (location.getEditText().length() == 0)
            type(location, "Des Moines, IA");
        sign(inspection, finish);
        inspection.findViewById(R.id.mbFinish).performClick();
        waitForButtonDialog("PDF made");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        ReportService reviewed = ReportBL.getItems("T-101").get(0);
        // The stored report must now be certified by the mechanic, carry the mechanic's name and
        // show both defects as repaired.
        assertEquals(Core.DVIRStatus.CERTIFIED_BY_MECHANIC.getCode(), (int) reviewed.getReportProgress());
        assertEquals("Sam Fixer", reviewed.getMechanicData().getName());
        assertEquals(2, reviewed.getListAssetDVIRDefect().getAssetList().get(0).getDefectiveItems().stream()
                .filter(d -> d.getMechanicReviewSelected() == Core.DVIR_ITEM_POINT_STATUS.REPAIR_MADE.ordinal()).count());
        Files.copy(new File(Utils.getAlbumStorageDirHOS(), reviewed.getFileName()).toPath(), new File("target/dvir-mechanic.pdf").toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        upload();
        // The review went up as a report of its own under the same file name: each report keeps its own PDF.
        List<HosServer.DvirReport> sent = server.dvirReports();
        // The server must hold two reports with the same PDF name, each with its own bytes: the
        // first the driver's PDF, the second the review's.
        assertEquals(2, sent.size());
        assertEquals(sent.get(0).pdfFileName, sent.get(1).pdfFileName);
        assertArrayEquals(driverPdf, sent.get(0).files.get(sent.get(0).pdfFileName));
        assertArrayEquals(Files.readAllBytes(new File(Utils.getAlbumStorageDirHOS(), reviewed.getFileName()).toPath()), sent.get(1).files.get(sent.get(1).pdfFileName));
    }
}
