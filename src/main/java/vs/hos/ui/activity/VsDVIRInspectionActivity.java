/*
 * Runs a multi-page vehicle inspection form: one tractor or crane page, one page for each trailer
 * number set on the vehicle profile, and a final page, all in a ViewPager. onCreate reads intent
 * extras into the public static state (template, reviewer, document type, progress, stored
 * report). It then builds the pages and, at mechanic stage or later, copies the stored signer data
 * into the shared Report. Finish checks location and the signature the current stage needs, then
 * goes through onReadyToSave and onReadyToUpload (with a language prompt for Canadian templates)
 * to DoTaskPDF, which stamps times, picks file names and runs CreateFileTask. onCreateFileFinished
 * asks whether to upload and stores the report as certified or in progress. The back button stores
 * a draft instead.
 */
package vs.hos.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import apollo.hos.R;

import bussinessLogic.ReportBL;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import interfaces.OnCreateFileListener;
import interfaces.OnReadyToSaveListener;
import interfaces.OnReadyToUploadListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.Report;
import modelClasses.ReportService;

import utils.Core;
import utils.LocaleManager;
import utils.MySingleton;
import utils.Utils;

import vs.hos.adapters.VsInspectionPagerAdapter;
import vs.hos.task.CreateFileTask;
import vs.hos.ui.fragment.VsInspectionFinishFragment;
import vs.hos.ui.fragment.VsTractorInspectionFragment;
import vs.hos.ui.fragment.VsTrailerInspectionFragment;

/**
 * Registers itself as the CreateFileTask listener and is also the save/upload callback that the
 * Finish button calls in order.
 */
public class VsDVIRInspectionActivity extends AppCompatActivity implements OnCreateFileListener,
        OnReadyToSaveListener, OnReadyToUploadListener {

    private Toolbar toolbar;
    private ViewPager viewPager;
    private TabLayout tabs;
    /**
     * tabsTitles and fragmentList are parallel: entry i of each belongs to pager position i, and
     * the finalize page is always the last entry of both.
     */
    private ArrayList<Integer> tabsTitles;
    private ArrayList<Fragment> fragmentList;

    private MaterialButton mbPrevious, mbNext, mbFinish;

    private AlertDialog alertDialog;

    /**
     * Report filled during this session; onCreate clears it and InitUI replaces it with a new
     * instance before any page can use it.
     */
    public static Report report;
    /**
     * Stored record loaded from DVIRReportId, or rebuilt from report when saving or leaving; null
     * for a new inspection or when the id is not found.
     */
    public static ReportService item;
    private CreateFileTask task;
    public static String allRemark = "";
    /**
     * Mirrors the check-all flag of the page that was toggled last in onReadyToUpload.
     */
    private boolean allChecked = false;
    /**
     * Per-page check-all state for trailer pages, keyed by pager position; a missing key reads as
     * false, so the first toggle on a page checks everything.
     */
    private final SparseBooleanArray trailerAllChecked = new SparseBooleanArray();
    /**
     * Set by onReadyToSave; on the last page, onReadyToUpload generates the PDF only when this is
     * true, so the save call must come first.
     */
    public boolean readyToSave = false;

    public static Core.DVIRFormTemplate formTemplate;
    private int typeOfTemplate;
    public static Core.DVIReviewer dvirReviewer;
    public static Core.DVIRDocumentType dvirTypeForm;
    /**
     * Stage being certified, compared with DVIRStatus codes to choose the required signature and
     * the timestamps to stamp; being static and not reset in onCreate, it keeps an earlier
     * launch's value unless the ReportProgress extra is present.
     */
    public static int reportProgress = Core.DVIRStatus.CERTIFIED_BY_DRIVER.getCode();
    /**
     * True when a third-party review opens a report certified only by the driver or co-driver;
     * accepting the upload then stores it as certified by all.
     */
    public static boolean notMechanicReview = false;
    public static String inspectorName = "";

    /**
     * App language, reapplied to resources after a French report is generated.
     */
    private String localeApp = Core.DVIRLanguage.en.name();
    /**
     * Language chosen for the generated report; stays English unless the language dialog picks
     * French.
     */
    private String localeOfReport = Core.DVIRLanguage.en.name();
    /**
     * Localized resources: set for the app locale in onCreate, switched to French while a French
     * report is generated, and restored in onCreateFileFinished.
     */
    public static Resources resources;
    public static Context context;

    private Handler handler;
    /**
     * Epoch seconds at onCreate; the start point for timeELapsed, which is stored in the record as
     * time elapsed.
     */
    private long timestampStart = 0;
    private int refreshTime = 1000;
    private long second, timeELapsed = 0;
    /**
     * Captured when the last page is selected; the Finish click uses it, and Finish is only
     * visible on that page.
     */
    private VsInspectionFinishFragment vsInspectionFinishFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vs_inspection);
        // Start time in seconds, so elapsed time counts from opening the form.
        timestampStart = System.currentTimeMillis() / 1000;
        // Clears static state left by an earlier instance before getDVIRType may load a stored
        // record.
        report = null;
        item = null;
        // Must run before InitUI and SetupToolbar, which read formTemplate and typeOfTemplate for
        // the first tab, the tractor page and the title.
        getDVIRType();
        InitUI();
        LoadingUI();
        SetupToolbar();

        localeApp = LocaleManager.getLanguage();
        resources = Utils.GetResourceByLocale(localeApp, this, getWindowManager(), getAssets());

        // Only for a stored report reopened at mechanic stage or later: the earlier signers'
        // remarks, time and data move into the fresh Report, so the new PDF keeps them.
        if (item != null && report != null) {
            if (reportProgress >= Core.DVIRStatus.CERTIFIED_BY_MECHANIC.getCode()) {
                report.setRemarks(item.getRemark());
                report.setTimestamp(item.getTimestamp());
                report.setDriverName(item.getDriverName());
                report.setDriverData(item.getDriverData());
                report.setMechanicData(item.getMechanicData());
                report.setOtherData(item.getOtherData());
            }
        }

        // Needs the lists built by InitUI and the views bound by LoadingUI.
        LoadingEvent();
    }

    private void InitUI() {
        report = new Report();

        tabsTitles = new ArrayList<>();
        fragmentList = new ArrayList<>();
        // The tractor page is always at position 0, which onReadyToUpload relies on; a crane
        // template only changes its tab title.
        tabsTitles.add(formTemplate == Core.DVIRFormTemplate.CRANE ? R.string.item_dvir_name_crane : R.string.tractor);
        fragmentList.add(VsTractorInspectionFragment.newInstance(typeOfTemplate));

        // A trailer page is added only for a non-null, non-empty trailer number. For example, with
        // trailers 1 and 3 set, the positions are tractor 0, trailer 1 at 1, trailer 3 at 2 and
        // finalize at 3.
        if (MySingleton.getInstance().getVehicleProfile().getTrailerNumber() != null && !MySingleton.getInstance().getVehicleProfile().getTrailerNumber().isEmpty()) {
            tabsTitles.add(R.string.trailer_1);
            fragmentList.add(VsTrailerInspectionFragment.newInstance(1));
        }
        if (MySingleton.getInstance().getVehicleProfile().getTrailerNumber2() != null && !MySingleton.getInstance().getVehicleProfile().getTrailerNumber2().isEmpty()) {
            tabsTitles.add(R.string.trailer_2);
            fragmentList.add(VsTrailerInspectionFragment.newInstance(2));
        }
        if (MySingleton.getInstance().getVehicleProfile().getTrailerNumber3() != null && !MySingleton.getInstance().getVehicleProfile().getTrailerNumber3().isEmpty()) {
            tabsTitles.add(R.string.trailer_3);
            fragmentList.add(VsTrailerInspectionFragment.newInstance(3));
        }
        // Finalize is always last; the pager listener and onReadyToUpload treat count - 1 as this
        // page.
        tabsTitles.add(R.string.finalize);
        fragmentList.add(VsInspectionFinishFragment.newInstance());
    }

    private void getDVIRType() {

        // With no extras, typeOfTemplate stays 1 and inspectionType 0. With extras but a missing
        // key, getIntExtra yields 0 for the template and 1 for the other two.
        typeOfTemplate = 1;
        int typeOfDVIR = 0;
        int inspectionType = 0;
        if (getIntent() != null && getIntent().getExtras() != null) {
            typeOfTemplate = getIntent().getIntExtra("FormTemplate", 0);
            typeOfDVIR = getIntent().getIntExtra("TypeOfInspector", 1);
            inspectionType = getIntent().getIntExtra("TypeOfForm", 1);
            // InspectorName and ReportProgress are overwritten only when present, so the static
            // values otherwise carry over.
            if (getIntent().getExtras().containsKey("InspectorName"))
                inspectorName = getIntent().getStringExtra("InspectorName");
            if (getIntent().getExtras().containsKey("ReportProgress"))
                reportProgress = getIntent().getIntExtra("ReportProgress", Core.DVIRStatus.CERTIFIED_BY_DRIVER.getCode());

            if (getIntent().getExtras().containsKey("DVIRReportId")) {
                int id = getIntent().getIntExtra("DVIRReportId", -1);
                // -1 is the default when the extra holds no id; then nothing is loaded and item
                // stays null.
                if (id != -1) {
                    item = ReportBL.GeDVIRReportById(id);
                    // Third-party stage opened on a record whose stored progress is driver or
                    // co-driver certification sets the flag; any other case, including a missing
                    // record, clears it.
                    if (item != null && reportProgress == Core.DVIRStatus.CERTIFIED_BY_OTHER.getCode() && (item.getReportProgress().equals(Core.DVIRStatus.CERTIFIED_BY_DRIVER.getCode()) || item.getReportProgress().equals(Core.DVIRStatus.CERTIFIED_BY_CO_DRIVER.getCode()))) {
                        notMechanicReview = true;
                    } else
                        notMechanicReview = false;
                }
            }
        }


        // A positive TypeOfForm takes the template from the extra; otherwise the active driver's
        // rule set picks the US or Canada Schedule 1 form.
        if (inspectionType > 0)
            formTemplate = Core.DVIRFormTemplate.getDDVIRFormTemplate(typeOfTemplate);
        else {
            if (!Utils.isCanada(MySingleton.getInstance().getActiveDriver().getRuleSet())) {
                formTemplate = Core.DVIRFormTemplate.UNITED_STATES;
            } else {
                formTemplate = Core.DVIRFormTemplate.CANADA_SCHEDULE_1;
            }
        }

        dvirReviewer = Core.DVIReviewer.getDVIReviewer(typeOfDVIR);
        dvirTypeForm = Core.DVIRDocumentType.getDVIRDocumentType(inspectionType);

        // A mechanic-or-higher reviewer takes over the stored record: last inspector, name from
        // the intent (last name cleared) and the new stage.
        if (item != null) {
            if (dvirReviewer.getCode() >= Core.DVIReviewer.MECHANIC.getCode()) {
                item.setLastInspector(dvirReviewer.getCode());
                item.setDriverName(inspectorName);
                item.setDriverLastName("");
                item.setReportProgress(reportProgress);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the saved locale before the activity is attached, so every
        // resource lookup uses that language.
        Context context = LocaleManager.setLocale(newBase);
        super.attachBaseContext(context);
    }

    private void LoadingUI() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        tabs = (TabLayout) findViewById(R.id.tabs);

        mbPrevious = (MaterialButton) findViewById(R.id.mbPrevious);
        mbNext = (MaterialButton) findViewById(R.id.mbNext);
        mbFinish = (MaterialButton) findViewById(R.id.mbFinish);
    }

    private void SetupToolbar() {
        String title = getResources().getString(R.string.title_activity_new_inspection);
        // Title reads as the new-inspection text followed by the form's DVIR name in parentheses,
        // so formTemplate must already be set.
        title += " (" + Utils.getNameDVIR(formTemplate, this) + ")";
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }


    private void LoadingEvent() {
        // Pages and titles come from the parallel lists built in InitUI.
        VsInspectionPagerAdapter adapter = new VsInspectionPagerAdapter(this, tabsTitles, fragmentList, getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabs.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Resources resources = getResources();
                // Previous is greyed and disabled only on the first page.
                if (position > 0) {
                    mbPrevious.setTextColor(resources.getColor(R.color.cancelTextColor));
                    mbPrevious.setEnabled(true);
                } else {
                    mbPrevious.setTextColor(resources.getColor(R.color.satusDisabledTextColor));
                    mbPrevious.setEnabled(false);
                }

                // On the last page, instantiateItem returns that position's fragment so its
                // summary can be refreshed; Next is swapped for Finish.
                if (position == viewPager.getAdapter().getCount() - 1) {
                    vsInspectionFinishFragment = (VsInspectionFinishFragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
                    vsInspectionFinishFragment.refreshPage();
                    mbNext.setVisibility(View.GONE);
                    mbFinish.setVisibility(View.VISIBLE);
                } else {
                    mbFinish.setVisibility(View.GONE);
                    mbNext.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Previous and Next move the pager by one page; page changes then run the listener above,
        // which updates the buttons.
        mbPrevious.setOnClickListener(view -> viewPager.setCurrentItem(viewPager.getCurrentItem() - 1));

        mbNext.setOnClickListener(view -> viewPager.setCurrentItem(viewPager.getCurrentItem() + 1));

        mbFinish.setOnClickListener(view -> {
            // A true result from the finish page counts as a failed odometer/location check and
            // stops here with a toast.
            if (vsInspectionFinishFragment.validateOdometerAndLocationFields()) {
                String error = getString(R.string.location_empty);
                Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
            } else {
                String message;
                // The required signature depends on the stage: the driver's below mechanic stage,
                // the mechanic's at exactly mechanic stage, and the carrier (inspector) signature
                // at exactly the third-party stage. The first missing one shows a dialog and
                // stops.
                if (report.getDriverSignature() == null && reportProgress < Core.DVIRStatus.CERTIFIED_BY_MECHANIC.getCode()) {
                    message = getString(R.string.error_driver_signature_empty_message);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
                    builder.setCancelable(false)
                            .setTitle(getString(R.string.error_driver_signature_empty_title))
                            .setMessage(message)
                            .setPositiveButton(getString(R.string.accept), (dialog, which) -> dialog.dismiss());
                    builder.create().show();
                } else {
                    if (report.getMechanicSignature() == null && reportProgress == Core.DVIRStatus.CERTIFIED_BY_MECHANIC.getCode()) {
                        message = getString(R.string.error_mechanic_signature_empty_message);
                        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
                        builder.setCancelable(false)
                                .setTitle(getString(R.string.error_mechanic_signature_empty_title))
                                .setMessage(message)
                                .setPositiveButton(getString(R.string.accept), (dialog, which) -> dialog.dismiss());
                        builder.create().show();
                    } else {
                        if (report.getCarrierSignature() == null && reportProgress == Core.DVIRStatus.CERTIFIED_BY_OTHER.getCode()) {
                            message = getString(R.string.message_inspector_signature_empty);
                            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
                            builder.setCancelable(false)
                                    .setTitle(getString(R.string.text_inspector_signature_empty))
                                    .setMessage(message)
                                    .setPositiveButton(getString(R.string.accept), (dialog, which) -> dialog.dismiss());
                            builder.create().show();
                        } else {
                            // Generation proceeds only when the report counts at least one
                            // signature for this stage; onReadyToSave must come before
                            // onReadyToUpload because the latter checks readyToSave.
                            if (report.getSignatures(reportProgress) > 0) {
                                onReadyToSave();
                                onReadyToUpload();
                            }
                        }
                    }
                }
            }
        });
    }

    private void DoTaskPDF() {
        // The non-cancelable loading dialog blocks the form until onCreateFileFinished dismisses
        // it.
        showDialogLoading();
        long currentTimestamp = System.currentTimeMillis() / 1000;
        // Only the current signer's timestamp is set to now; the third-party stage also fills a
        // zero mechanic timestamp, and driver stages also set the report time.
        if (reportProgress == Core.DVIRStatus.CERTIFIED_BY_MECHANIC.getCode()) {
            report.getMechanicData().setTimestamp(currentTimestamp);
        } else if (reportProgress == Core.DVIRStatus.CERTIFIED_BY_OTHER.getCode()) {
            report.getOtherData().setTimestamp(currentTimestamp);
            if (report.getMechanicData().getTimestamp() == 0) {
                report.getMechanicData().setTimestamp(currentTimestamp);
            }
        } else {
            report.setTimestamp(currentTimestamp);
            report.getDriverData().setTimestamp(currentTimestamp);
        }

        Driver driver = MySingleton.getInstance().getActiveDriver();
        // Report time is in seconds, so it is scaled to milliseconds; with the driver's time zone
        // it gives the date part of new file names.
        Date date = new Date(report.getTimestamp() * 1000);
        TimeZone tz = TimeZone.getTimeZone(driver.TimeZone());
        String filename = null, fileLarge = null;

        // A stored file name is reused, so regenerating replaces the same file; otherwise the name
        // is report_normal_ with the formatted date and the driver id.
        if (item != null && item.getFileName() != null && item.getFileName().length() > 0)
            filename = item.getFileName();
        else
            filename = "report_normal_" + Utils.formatReport(date, tz) + "_" + driver.getHosDriverId() + ".pdf";
        report.setFilename(filename);
        // A second, large file is named only when the report has pictures; viewPDF opens it
        // instead of the normal one when its name is set.
        if (report.getPictures().size() > 0) {
            if (item != null && item.getFileNameFull() != null && item.getFileNameFull().length() > 0)
                fileLarge = item.getFileNameFull();
            else
                fileLarge = "report_big_" + Utils.formatReport(date, tz) + "_" + driver.getHosDriverId() + ".pdf";
            report.setFilenameLarge(fileLarge);
        }

        // The activity is the listener. onPause detaches it, and a result that arrives while
        // paused is delivered from onResume.
        task = new CreateFileTask(this, formTemplate, inspectorName, reportProgress, dvirReviewer, dvirTypeForm);
        task.setListener(this);
        task.execute(report);
    }

    @Override
    public void onCreateFileFinished(Boolean finished) {
        // Cleared first, so onResume does not deliver this result again.
        task = null;

        // Undoes the French switch made in the language dialog.
        if (localeOfReport.equals(Core.DVIRLanguage.fr.name()))
            resources = Utils.GetResourceByLocale(localeApp, this, getWindowManager(), getAssets());

        // alertDialog still holds the loading dialog shown by DoTaskPDF at this point.
        alertDialog.dismiss();
        String title, message;
        // On success the user chooses: cancel stores the report as in progress and stays on the
        // form; accept stores it certified, opens the PDF and closes.
        if (finished) {
            title = getString(R.string.upload_file_title);
            message = getString(R.string.upload_file_content);

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
            builder.setCancelable(false)
                    .setTitle(title)
                    .setMessage(message)
                    .setNegativeButton(getString(R.string.cancel), (dialog, id) -> {
                        // The local id is read before item is replaced by a new ReportService
                        // built from report, so the update targets the same stored row.
                        int localReportId = item != null && item.getLocalDVIRReportId() > 0 ? item.getLocalDVIRReportId() : 0;
                        item = report.getReportService(Core.DVIRStatus.IN_PROGRESS.getCode(), inspectorName);
                        item.setLocalDVIRReportId(localReportId);
                        item.setTimeElapsed(timeELapsed);
                        item.setReportType((dvirTypeForm == null ? Core.DVIRDocumentType.PRE_TRIP : dvirTypeForm).getCode());
                        item.setLastInspector((dvirReviewer == null ? Core.DVIReviewer.DRIVER : dvirReviewer).getCode());
                        item.setTimestamp(System.currentTimeMillis() / 1000);
                        item.setFileName("");
                        item.setStatus(Core.DVIRStatus.IN_PROGRESS.getCode());
                        item.setFormTemplate(formTemplate.name());
                        item.setHosDriverId(MySingleton.getInstance().getActiveDriver().getHosDriverId());
                        item.setDriverName(MySingleton.getInstance().getActiveDriver().getFirstName());
                        item.setDriverLastName(MySingleton.getInstance().getActiveDriver().getLastName());
                        // With no local id the record is inserted and the returned record replaces
                        // item; otherwise the existing row is updated.
                        if (item != null && item.getLocalDVIRReportId() == 0)
                            item = ReportBL.addDVIRReport(item);
                        else
                            ReportBL.updateDVIRReport(item);
                        dialog.dismiss();
                    })
                    .setPositiveButton(getString(R.string.accept), (dialog, id) -> {
                        // Same id carry-over as the cancel path, but the record is stored with the
                        // stage being certified and status 0.
                        int localReportId = item != null && item.getLocalDVIRReportId() > 0 ? item.getLocalDVIRReportId() : 0;
                        item = report.getReportService(reportProgress, inspectorName);
                        item.setLocalDVIRReportId(localReportId);
                        item.setTimeElapsed(timeELapsed);
                        item.setReportType((dvirTypeForm == null ? Core.DVIRDocumentType.PRE_TRIP : dvirTypeForm).getCode());
                        item.setLastInspector((dvirReviewer == null ? Core.DVIReviewer.DRIVER : dvirReviewer).getCode());
                        item.setHosDriverId(MySingleton.getInstance().getActiveDriver().getHosDriverId());
                        item.setDriverName(MySingleton.getInstance().getActiveDriver().getFirstName());
                        item.setDriverLastName(MySingleton.getInstance().getActiveDriver().getLastName());
                        // A third-party review over a driver-only report is stored as certified by
                        // all; every other case keeps reportProgress.
                        if (reportProgress == Core.DVIRStatus.CERTIFIED_BY_OTHER.getCode() && notMechanicReview) {
                            item.setReportProgress(Core.DVIRStatus.CERTIFIED_BY_ALL.getCode());
                        } else {
                            item.setReportProgress(reportProgress);
                        }
                        item.setFormTemplate(formTemplate.name());
                        item.setStatus(0);
                        if (item != null && item.getLocalDVIRReportId() == 0)
                            item = ReportBL.addDVIRReport(item);
                        else
                            ReportBL.updateDVIRReport(item);
                        // The report service is started right after storing, then the PDF is
                        // opened before the form closes.
                        Utils.StartReportService();
                        viewPDF();

                        List<File> files = new ArrayList<>();
                        // The driver signature file is deleted only from mechanic stage on; at
                        // driver stages it stays, while mechanic and carrier signature files are
                        // deleted whenever present.
                        if (reportProgress >= Core.DVIRStatus.CERTIFIED_BY_MECHANIC.getCode() && report.getDriverSignature() != null)
                            files.add(report.getDriverSignature());
                        if (report.getMechanicSignature() != null)
                            files.add(report.getMechanicSignature());
                        if (report.getCarrierSignature() != null)
                            files.add(report.getCarrierSignature());
                        Utils.DeleteSignatures(files);
                        finish();
                        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                    });
            alertDialog = builder.create();
            alertDialog.show();
        } else {
            // On failure only an error dialog appears, and the user can press Finish again to
            // retry.
            title = getString(R.string.error);
            message = getString(R.string.error_generating_file);

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
            builder.setCancelable(false)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(getString(R.string.accept), (dialog, which) -> dialog.dismiss());
            alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Kept in alertDialog so onCreateFileFinished and onPause can dismiss it.
     */
    private void showDialogLoading() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        builder.setCancelable(false);
        builder.setView(R.layout.dialog_vs_loading);
        alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onBackPressed() {
        // A stored record already past in progress is left unchanged; the activity simply closes.
        if (item != null && item.getReportProgress() > Core.DVIRStatus.IN_PROGRESS.getCode()) {
            finish();
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        } else {
            // The draft is built from the current form before the prompt, keeping the stored local
            // id, with the current time, an empty file name and status 2.
            int id = item != null && item.getLocalDVIRReportId() > 0 ? item.getLocalDVIRReportId() : 0;
            item = report.getReportService(Core.DVIRStatus.IN_PROGRESS.getCode(), inspectorName);
            item.setLocalDVIRReportId(id);
            item.setTimeElapsed(timeELapsed);
            item.setReportType((dvirTypeForm == null ? Core.DVIRDocumentType.PRE_TRIP : dvirTypeForm).getCode());
            item.setLastInspector((dvirReviewer == null ? Core.DVIReviewer.DRIVER : dvirReviewer).getCode());
            item.setReportProgress(Core.DVIRStatus.IN_PROGRESS.getCode());
            item.setTimestamp(System.currentTimeMillis() / 1000);
            item.setFileName("");
            item.setStatus(2);
            item.setFormTemplate(formTemplate.name());

            // The draft is saved only on accept (insert when there is no local id, else update);
            // cancel leaves the form open.
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
            builder.setCancelable(true)
                    .setTitle(getString(R.string.warning))
                    .setMessage(getString(R.string.text_exit_dvir))
                    .setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss())
                    .setPositiveButton(getString(R.string.accept), (dialog, which) -> {
                        if (item != null && item.getLocalDVIRReportId() == 0)
                            item = ReportBL.addDVIRReport(item);
                        else
                            ReportBL.updateDVIRReport(item);
                        finish();
                        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                    });
            alertDialog = builder.create();
            alertDialog.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detaches so a running task does not call back into a paused activity; onResume
        // reattaches it or delivers the result.
        if (task != null)
            task.removeListener();
        // Any dialog, including the loading one, is dismissed so it does not outlive the paused
        // window.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reattached so a file task that is still running reports back to this activity; a result
        // that arrived while paused is delivered now.
        if (task != null && task.getStatus() == AsyncTask.Status.FINISHED) {
            Boolean finished;
            try {
                // get() on a finished task returns at once; an exception or a null result counts
                // as a failed generation.
                finished = task.get();
            } catch (Exception exception) {
                finished = false;
            }
            onCreateFileFinished(finished != null && finished);
        } else if (task != null)
            task.setListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes through onBackPressed, so it gets the same draft prompt.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        // Removes the page listener, which holds references to this activity's buttons.
        viewPager.clearOnPageChangeListeners();

    }

    public Core.DVIRFormTemplate getDVIRFormTemplate() {
        return formTemplate;
    }

    /**
     * Writes the static field, so the change is seen by every holder of this class's state.
     */
    public void setDVIRFormTemplate(Core.DVIRFormTemplate formTemplate) {
        VsDVIRInspectionActivity.formTemplate = formTemplate;
    }

    @Override
    public void onReadyToSave() {
        readyToSave = true;
    }

    @Override
    public void onReadyToUpload() {
        // On any page but the last, this call acts as a check-all toggle for that page.
        if (viewPager.getCurrentItem() < viewPager.getAdapter().getCount() - 1) {
            if (viewPager.getCurrentItem() == 0) {
                // The tractor page uses one static flag and static update; each call flips it.
                VsTractorInspectionFragment.ALL_CHECKED = !VsTractorInspectionFragment.ALL_CHECKED;
                VsTractorInspectionFragment.updateAll();
            } else {
                if (viewPager.getCurrentItem() < viewPager.getAdapter().getCount() - 1) {
                    // The trailer fragment is found by the tag the framework pager adapter uses,
                    // android:switcher:, the pager id and the position, so this depends on the
                    // adapter registering pages that way.
                    Fragment page = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + viewPager.getCurrentItem());
                    // Flips this page's stored state: the first call on position 2 reads false and
                    // checks all, and a second call unchecks all.
                    boolean pageChecked = !trailerAllChecked.get(viewPager.getCurrentItem());
                    trailerAllChecked.put(viewPager.getCurrentItem(), pageChecked);
                    VsTrailerInspectionFragment.ALL_CHECKED = pageChecked;
                    ((VsTrailerInspectionFragment) page).updateAll();
                }
            }
            allChecked = viewPager.getCurrentItem() == 0 ? VsTractorInspectionFragment.ALL_CHECKED : VsTrailerInspectionFragment.ALL_CHECKED;
        } else {
            // On the last page the PDF is generated only after onReadyToSave; Canadian templates
            // first ask for the report language.
            if (readyToSave) {
                if (Utils.isCanadaDVIR(formTemplate)) {
                    showDialogLanguageDVIR();
                } else {
                    DoTaskPDF();
                }
            }
        }
    }


    private void showDialogLanguageDVIR() {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rootView = inflater.inflate(R.layout.custom_language_dvir, null, false);
            RadioButton rbEnglish = rootView.findViewById(R.id.rb_english);
            RadioButton rbFrench = rootView.findViewById(R.id.rb_french);
            RadioButton rbSpanish = rootView.findViewById(R.id.rb_spanish);
            // Spanish is hidden and English preselected, so only English or French can be chosen.
            rbSpanish.setVisibility(View.GONE);
            rbEnglish.setChecked(true);
            if (alertDialog != null && alertDialog.isShowing())
                alertDialog.dismiss();
            alertDialog = new AlertDialog.Builder(this, R.style.CustomAlertDialog)
                    .setView(rootView)
                    .setTitle(getString(R.string.list_dvir_language_title))
                    .setPositiveButton(getString(R.string.ok), null)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .create();
            alertDialog.show();
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            // The OK handler is set after show, when getButton returns the created button; cancel
            // just closes the dialog without generating.
            Button ok = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (rbFrench.isChecked())
                        localeOfReport = Core.DVIRLanguage.fr.name();
                    if (rbEnglish.isChecked())
                        localeOfReport = Core.DVIRLanguage.en.name();
                    if (rbSpanish.isChecked())
                        localeOfReport = Core.DVIRLanguage.es.name();
                    // Only French swaps resources for generation; English keeps the current ones.
                    if (localeOfReport.equals(Core.DVIRLanguage.fr.name()))
                        resources = Utils.GetResourceByLocale(localeOfReport, VsDVIRInspectionActivity.this, getWindowManager(), getAssets());

                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                    DoTaskPDF();
                }
            });
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The elapsed-time ticker runs only while the activity is visible.
        StartUIHandler();
    }

    private void StartUIHandler() {
        try {
            // Removing earlier callbacks first keeps a single tick chain when onStart runs again.
            if (handler != null)
                handler.removeCallbacks(UpdateUI);

            handler = new Handler();
            // First tick after refreshTime, 1000 ms.
            handler.postDelayed(UpdateUI, refreshTime);
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        StopUIHandler();
    }

    private void StopUIHandler() {
        try {
            if (handler != null)
                handler.removeCallbacks(UpdateUI);
            // With handler null, a tick already queued will not post itself again, so the chain
            // ends.
            handler = null;
        } catch (Exception ex) {
        }
    }

    private Runnable UpdateUI = new Runnable() {

        @Override
        public void run() {
            try {
                // Each tick starts a thread whose only work is to post UpdateTime back to the UI
                // thread.
                Thread updateThread = new Thread(() -> {
                    UpdateTime();
                });
                updateThread.start();
                // Reposts itself every refreshTime milliseconds until StopUIHandler clears
                // handler.
                if (handler != null)
                    handler.postDelayed(this, refreshTime);

            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().log(ex.getMessage());
            }
        }
    };

    private void UpdateTime() {
        try {
            runOnUiThread(() -> {
                long time = System.currentTimeMillis() / 1000;
                // Seconds since onCreate, e.g. start 1000 and now 1125 give 125; this value is
                // stored into the record on save or exit.
                timeELapsed = Math.abs(time - timestampStart);
                // Counts 0 to 59 and wraps back to 0.
                second = second < 59 ? second + 1 : 0;
                if (timeELapsed < 86400) {
                    // Less than 1 day
                    Utils.FormatDateToString(timestampStart, time, "h ", "m");
                } else {
                    // From one day on, the format also includes days.
                    Utils.FormatDateWithDaysToString(timestampStart, time, "d", "h", "m");
                }
            });
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }

    public void viewPDF() {
        File file = null;
        // The large file, set only when the report has pictures, is preferred over the normal one;
        // both are in the HOS album directory.
        if (report.getFilenameLarge() != null)
            file = new File(Utils.getAlbumStorageDirHOS().toString() + "/" + report.getFilenameLarge());
        else
            file = new File(Utils.getAlbumStorageDirHOS().toString() + "/" + report.getFilename());

        // If the file is missing, nothing is opened.
        if (file.exists()) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            Uri path;
            // Below API 24 a file URI is used directly; from 24 on a FileProvider content URI with
            // read permission is used, since exposing file URIs to other apps is refused there.
            if (Build.VERSION.SDK_INT < 24) {
                path = Uri.fromFile(file);
            } else {
                path = FileProvider.getUriForFile(this, "fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.setDataAndType(path, "application/pdf");
            try {
                // With no PDF viewer installed, a dialog explains it and closes the form on
                // accept.
                startActivityForResult(intent, 304);
            } catch (ActivityNotFoundException e) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
                builder.setCancelable(false).setTitle(getString(R.string.error_no_pdf_activity_found))
                        .setPositiveButton(getString(R.string.accept), (dialog, which) -> {
                            finish();
                            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                        });
                alertDialog = builder.create();
                alertDialog.show();
            }
        }
    }
}
