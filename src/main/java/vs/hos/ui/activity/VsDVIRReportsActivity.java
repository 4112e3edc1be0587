/*
 * Shows the DVIR report history for the current tractor and starts new or continued inspections in
 * VsDVIRInspectionActivity. Each onResume reloads the reports from ReportBL, finds the views and
 * wires their listeners, so coming back to the screen refreshes the list. The new-DVIR button asks
 * ReportBL for a pending inspection. If there is none, a dialog collects the inspector, inspection
 * type and form template. An in-progress report is resumed directly, and any other pending report
 * opens a review dialog that picks the next certification stage. Both dialogs share the
 * alertDialog field, which pause and destroy dismiss.
 */
package vs.hos.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import bussinessLogic.ReportBL;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import modelClasses.Driver;
import modelClasses.ReportService;

import utils.Core;
import utils.KeyValue;
import utils.LocaleManager;
import utils.MySingleton;
import utils.Utils;

import vs.hos.adapters.VsReportServiceAdapter;

public class VsDVIRReportsActivity extends AppCompatActivity {

    private MaterialButton mbNewDVIR;
    private RecyclerView rvReportServices;
    /**
     * Loaded in InitUI for the tractor in the vehicle profile and handed to a new adapter on every
     * resume.
     */
    private List<ReportService> reportServices;
    private VsReportServiceAdapter vsReportServiceAdapter;
    private MaterialButton mbBack;
    private TextInputLayout tilTractorNumber;
    /**
     * Holds whichever dialog was built last, either the new-DVIR form or the review dialog; a new
     * one replaces the reference.
     */
    private AlertDialog alertDialog;
    private Driver driver;
    private Driver coDriver;
    /**
     * Set to the first and only entry of the new-DVIR inspector list; no listener changes it
     * afterwards.
     */
    private KeyValue inspector;
    /**
     * Rebuilt from scratch by each dialog, so its contents depend on which dialog opened last.
     */
    ArrayList<KeyValue> inspectors;
    /**
     * Inspection type chosen in the new-DVIR dialog; its id is sent as TypeOfForm.
     */
    private KeyValue typeForm;
    /**
     * Code of the chosen form template; it starts as UNITED_STATES to match the first entry shown
     * and is updated by the template list's click listener.
     */
    private int formTemplate;
    /**
     * Null until the user picks an entry in the review dialog; null means no explicit pick.
     */
    private KeyValue inspectorTypeSelected = null;
    /**
     * Root of the new-DVIR dialog layout; the review dialog uses its own local view instead.
     */
    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vs_reports);
        // Throws if the theme gives the activity no action bar; the up arrow is routed to
        // onBackPressed in onOptionsItemSelected.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.dvir_history);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the adapter so the RecyclerView no longer references it after the activity is
        // gone.
        if (rvReportServices != null) rvReportServices.setAdapter(null);
        // Clears the flag that onPause and onResume set to true.
        MySingleton.getInstance().setFlagStartActivity(false);
        // Dismissing here avoids leaving a dialog window attached to a destroyed activity.
        if (alertDialog != null && alertDialog.isShowing()) alertDialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleManager.setLocale(base));
    }

    @Override
    protected void onPause() {
        super.onPause();
        MySingleton.getInstance().setFlagStartActivity(true);
        // Registers this activity in the singleton on pause as well as on resume.
        MySingleton.getInstance().setCurrentForegroundActivity(this);
        // A dialog is not kept across a pause. Opening the vehicle profile from the new-DVIR form
        // pauses this screen and closes the form, and onResume then reloads the reports for the
        // possibly changed tractor.
        if (alertDialog != null && alertDialog.isShowing()) alertDialog.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);
        // Order matters: InitUI loads the data that LoadingEvent hands to the adapter, and
        // LoadingUI must find the views before LoadingEvent sets listeners on them.
        InitUI();
        LoadingUI();
        LoadingEvent();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    private void InitUI() {
        // Only reports for the tractor number currently in the vehicle profile are listed.
        reportServices = ReportBL.getItems(MySingleton.getInstance().getVehicleProfile().getTractorNumber());
        // Cached here for both dialogs; the Canada check in ShowDVIRForm reads the active driver
        // from the singleton again instead.
        driver = MySingleton.getInstance().getActiveDriver();
        coDriver = MySingleton.getInstance().getCoDriver();
    }

    private void LoadingUI() {
        this.mbNewDVIR = (MaterialButton) findViewById(R.id.mbNewDVIR);
        this.rvReportServices = (RecyclerView) findViewById(R.id.rvReportServices);
        this.mbBack = (MaterialButton) findViewById(R.id.mbBack);
    }

    private void LoadingEvent() {
        mbNewDVIR.setOnClickListener(v -> {
            // A null result means no inspection is pending, so a new report can be started.
            ReportService reportService = ReportBL.ValidateNotExistPendingInspection();
            if (reportService == null) {
                ShowDVIRForm();
            } else {
                // An in-progress report is resumed with its stored last inspector, type and local
                // id. The template name is converted to its code, and the progress sent is always
                // CERTIFIED_BY_DRIVER.
                if (reportService.getReportProgress().equals(Core.DVIRStatus.IN_PROGRESS.getCode())) {
                    Intent intent = new Intent(this, VsDVIRInspectionActivity.class);
                    intent.putExtra("TypeOfInspector", reportService.getLastInspector());
                    intent.putExtra("TypeOfForm", reportService.getReportType());
                    intent.putExtra("FormTemplate", Core.DVIRFormTemplate.getDDVIRFormTemplateByName(reportService.getFormTemplate()).getCode());
                    intent.putExtra("DVIRReportId", reportService.getLocalDVIRReportId());
                    intent.putExtra("ReportProgress", Core.DVIRStatus.CERTIFIED_BY_DRIVER.getCode());
                    startActivity(intent);
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                } else {
                    // Any other pending status goes to the review dialog, which moves the report
                    // to its next certification stage.
                    showDialogReviewDVIR(reportService);
                }
            }
        });

        mbBack.setOnClickListener(v -> onBackPressed());

        // A new adapter is built on every resume with the list InitUI just loaded.
        vsReportServiceAdapter = new VsReportServiceAdapter(this.reportServices, this);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);

        // The list's size does not change its own layout bounds, so the RecyclerView can skip
        // re-measuring when items change.
        rvReportServices.setHasFixedSize(true);
        rvReportServices.setLayoutManager(layoutManager);
        rvReportServices.setAdapter(vsReportServiceAdapter);
    }

    /**
     * Builds and shows the new-DVIR form. Its listeners write the selections into the inspector,
     * typeForm and formTemplate fields, which the accept button reads to build the inspection
     * intent.
     */
    private void ShowDVIRForm() {
        MaterialButton mbChangeTractor;

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        LayoutInflater inflater = getLayoutInflater();
        // Inflated without a parent because the dialog supplies the window; the layout is kept in
        // the view field.
        view = inflater.inflate(R.layout.dialog_vs_new_dvir, null);
        dialogBuilder.setView(view).setCancelable(false);
        alertDialog = dialogBuilder.create();

        tilTractorNumber = view.findViewById(R.id.tilTractorNumber);
        // The tractor field is filled from the vehicle profile; it can be changed only through the
        // change-tractor button.
        Objects.requireNonNull(tilTractorNumber.getEditText())
                .setText(MySingleton
                        .getInstance()
                        .getVehicleProfile()
                        .getTractorNumber());

        AutoCompleteTextView actvInspector = view.findViewById(R.id.actvInspector);
        inspectors = new ArrayList<>();
        // The list holds only the active driver, and the next lines read entry 0, so they rely on
        // a driver being set.
        if (driver != null) {
            inspectors.add(new KeyValue(Core.DVIReviewer.DRIVER.getCode(), driver.getFirstName() + " " + driver.getLastName()));
        }

        ArrayAdapter<KeyValue> arrayAdapterInspector = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, inspectors);
        actvInspector.setAdapter(arrayAdapterInspector);
        // Passing false sets the text without filtering the list or opening the dropdown.
        actvInspector.setText(Objects.requireNonNull(actvInspector.getAdapter().getItem(0)).toString(), false);
        inspector = inspectors.get(0);

        AutoCompleteTextView actvTypeForm = view.findViewById(R.id.actvTypeForm);

        ArrayList<KeyValue> typeForms = new ArrayList<>();
        // Order matters: index 0 is pre-trip and index 1 is post-trip, which the Canada
        // preselection below picks by index.
        typeForms.add(new KeyValue(Core.DVIRDocumentType.PRE_TRIP.getCode(), Core.DVIRDocumentType.PRE_TRIP.getValue()));
        typeForms.add(new KeyValue(Core.DVIRDocumentType.POST_TRIP.getCode(), Core.DVIRDocumentType.POST_TRIP.getValue()));
        typeForms.add(new KeyValue(Core.DVIRDocumentType.AD_HOC.getCode(), Core.DVIRDocumentType.AD_HOC.getValue()));

        ArrayAdapter<KeyValue> arrayAdapterTypeForm = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, typeForms);
        actvTypeForm.setAdapter(arrayAdapterTypeForm);
        actvTypeForm.setText(Objects.requireNonNull(actvTypeForm.getAdapter().getItem(0)).toString(), false);
        typeForm = typeForms.get(0);
        // Keeps typeForm in step with the entry the user taps.
        actvTypeForm.setOnItemClickListener((parent, view1, position, id) -> typeForm = (KeyValue) parent.getItemAtPosition(position));

        // The entry order must match the switch below, which maps list position to template code.
        AutoCompleteTextView actvTemplateForm = view.findViewById(R.id.actvTempateForm);
        ArrayList<String> templateForm = new ArrayList<>();
        templateForm.add(getString(R.string.item_dvir_name_eu));
        templateForm.add(getString(R.string.item_dvir_name_canada));
        templateForm.add(getString(R.string.item_dvir_name_canada_2));
        templateForm.add(getString(R.string.item_dvir_name_canada_3));
        templateForm.add(getString(R.string.item_dvir_quebec_lista1));
        templateForm.add(getString(R.string.item_dvir_quebec_lista2));
        templateForm.add(getString(R.string.item_dvir_quebec_lista3));

        // The eighth entry exists only in this config, so case 8 can be reached only then.
        if (Utils.isSkyLabConfig()) {
            templateForm.add(getString(R.string.item_dvir_name_crane));
        }

        formTemplate = Core.DVIRFormTemplate.UNITED_STATES.getCode();
        ArrayAdapter<String> arrayAdapterTemplateForm = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, templateForm);
        actvTemplateForm.setAdapter(arrayAdapterTemplateForm);
        actvTemplateForm.setText(Objects.requireNonNull(actvTemplateForm.getAdapter().getItem(0)).toString(), false);

        actvTemplateForm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions are zero-based and the cases are one-based. For example, tapping the
                // third entry gives i = 2, case 3, and CANADA_SCHEDULE_2.
                switch (i + 1) {
                    case 1:
                        formTemplate = Core.DVIRFormTemplate.UNITED_STATES.getCode();
                        break;
                    case 2:
                        formTemplate = Core.DVIRFormTemplate.CANADA_SCHEDULE_1.getCode();
                        break;
                    case 3:
                        formTemplate = Core.DVIRFormTemplate.CANADA_SCHEDULE_2.getCode();
                        break;
                    case 4:
                        formTemplate = Core.DVIRFormTemplate.CANADA_SCHEDULE_3.getCode();
                        break;
                    case 5:
                        formTemplate = Core.DVIRFormTemplate.CANADA_QUEBEC_LIST_1.getCode();
                        break;
                    case 6:
                        formTemplate = Core.DVIRFormTemplate.CANADA_QUEBEC_LIST_2.getCode();
                        break;
                    case 7:
                        formTemplate = Core.DVIRFormTemplate.CANADA_QUEBEC_LIST_3.getCode();
                        break;
                    case 8:
                        formTemplate = Core.DVIRFormTemplate.CRANE.getCode();
                        break;
                }
            }
        });

        // For a Canadian rule set, the second type entry (post-trip) is shown preselected.
        // Otherwise the first entry (pre-trip) is shown. The selected type matches the displayed text.
        actvTypeForm.setText(
                Utils.isCanada(MySingleton.getInstance().getActiveDriver().getRuleSet()) ?
                        Objects.requireNonNull(actvTypeForm.getAdapter().getItem(1)).toString() :
                        Objects.requireNonNull(actvTypeForm.getAdapter().getItem(0)).toString()
                , false);
        // Picks the same index as the text set above, so a Canadian rule set gives post-trip
        // (index 1) and any other gives pre-trip (index 0).
        typeForm = typeForms.get(Utils.isCanada(MySingleton.getInstance().getActiveDriver().getRuleSet()) ? 1 : 0);

        mbChangeTractor = view.findViewById(R.id.mbChangeTractor);
        MaterialButton mbCancel = view.findViewById(R.id.mbCancel);
        MaterialButton mbAccept = view.findViewById(R.id.mbAccept);

        // Opens the vehicle profile with origin newDVIR. This pauses the activity, which closes
        // this dialog; on return the list reloads for the tractor set there.
        mbChangeTractor.setOnClickListener(btnView -> {
            Bundle args = new Bundle();
            args.putString("origin", "newDVIR");
            startActivity(
                    new Intent(this, VsVehicleProfileActivity.class).putExtras(args)
            );
            ((Activity) view.getContext()).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        });

        mbCancel.setOnClickListener(btnView -> alertDialog.dismiss());

        mbAccept.setOnClickListener(btnView -> {
            // Both fields were prefilled, so these checks only trigger if the user cleared the
            // text.
            if (actvTypeForm.getText().toString().isEmpty()) {
                Toast.makeText(this, R.string.select_inspection_type, Toast.LENGTH_SHORT).show();
            } else if (actvTemplateForm.getText().toString().isEmpty()) {
                Toast.makeText(this, R.string.text_select_type_form, Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(this, VsDVIRInspectionActivity.class);
                // No DVIRReportId is sent, unlike the two paths that continue an existing report,
                // and the progress sent is CERTIFIED_BY_DRIVER.
                intent.putExtra("TypeOfInspector", inspector.getId());
                intent.putExtra("TypeOfForm", typeForm.getId());
                intent.putExtra("FormTemplate", formTemplate);
                intent.putExtra("InspectorName",
                        driver != null ? driver.getFirstName() + " " + driver.getLastName() : "");
                intent.putExtra("ReportProgress", Core.DVIRStatus.CERTIFIED_BY_DRIVER.getCode());
                // Dismissed before starting the next activity, so onPause finds no dialog showing.
                alertDialog.dismiss();
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });
        alertDialog.show();
    }

    /**
     * Builds the review dialog for a pending report. It lists the driver, co-driver (when set),
     * mechanic and other, then works out the next certification stage and inspector from the
     * report's current progress and the user's pick.
     */
    private void showDialogReviewDVIR(ReportService reportService) {
        try {
            MaterialButton mbAccept;
            MaterialButton mbCancel;
            TextInputLayout tilInspectorName;

            AutoCompleteTextView actvInspectorType;
            MaterialTextView mtvMessage;

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // This local view hides the field of the same name, so the new-DVIR layout reference
            // is left alone.
            View view = inflater.inflate(R.layout.dialog_vs_dvir_review, null, false);

            mtvMessage = view.findViewById(R.id.mtvMessage);
            actvInspectorType = view.findViewById(R.id.actvInspectorType);
            tilInspectorName = view.findViewById(R.id.tilInspectorName);
            mbCancel = view.findViewById(R.id.mbCancel);
            mbAccept = view.findViewById(R.id.mbAccept);

            // The message includes the tractor number from the vehicle profile.
            mtvMessage.setText(
                    getString(R.string.text_review_the_report,
                            MySingleton.getInstance().getVehicleProfile().getTractorNumber()
                    ));

            // Replaces whatever list the new-DVIR form left in the shared field.
            inspectors = new ArrayList<>();
            if (driver != null) {
                inspectors.add(new KeyValue(Core.DVIReviewer.DRIVER.getCode(), driver.getFirstName() + " " + driver.getLastName()));
            }

            if (coDriver != null) {
                inspectors.add(new KeyValue(Core.DVIReviewer.CO_DRIVER.getCode(), coDriver.getFirstName() + " " + coDriver.getLastName()));
            }

            inspectors.add(new KeyValue(Core.DVIReviewer.MECHANIC.getCode(), Core.DVIReviewer.MECHANIC.getValue()));
            inspectors.add(new KeyValue(Core.DVIReviewer.OTHER.getCode(), Core.DVIReviewer.OTHER.getValue()));

            ArrayAdapter<KeyValue> arrayAdapterInspector = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, inspectors);
            actvInspectorType.setAdapter(arrayAdapterInspector);
            inspectorTypeSelected = null;
            actvInspectorType.setOnItemClickListener((parent, view1, position, id) -> {
                inspectorTypeSelected = (KeyValue) parent.getItemAtPosition(position);
                // The free-text name is shown only for mechanic or other, the two entries with no
                // person's name attached.
                tilInspectorName.setVisibility((inspectorTypeSelected.getId() == Core.DVIReviewer.MECHANIC.getCode() ||
                        inspectorTypeSelected.getId() == Core.DVIReviewer.OTHER.getCode()) ? View.VISIBLE : View.GONE);
            });

            // Closes any earlier dialog before the field is pointed at this one.
            if (alertDialog != null && alertDialog.isShowing())
                alertDialog.dismiss();

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.CustomAlertDialog)
                    .setView(view).setCancelable(false);

            mbCancel.setOnClickListener(btnView -> {
                // At click time alertDialog refers to this dialog, because it is assigned below
                // before show().
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            });

            mbAccept.setOnClickListener(btnView -> {
                boolean isInvalidName = false;
                String inspectorName = "";
                // inspectorTypeSelected is reset when this dialog opens, so only a pick made in
                // this dialog counts. If nothing was picked, the name stays empty
                // and no validation runs.
                if (inspectorTypeSelected != null) {
                    if (inspectorTypeSelected.getId() == Core.DVIReviewer.MECHANIC.getCode() ||
                            inspectorTypeSelected.getId() == Core.DVIReviewer.OTHER.getCode()) {
                        // An empty or whitespace-only name marks the field with an error and
                        // blocks the launch until it is filled.
                        isInvalidName = tilInspectorName.getEditText().getText().toString().trim().isEmpty();

                        if (isInvalidName) {
                            tilInspectorName.setError(getString(R.string.field_required));
                        } else {
                            inspectorName = tilInspectorName.getEditText().getText().toString().trim();
                        }
                    } else {
                        // Driver and co-driver picks use the displayed full name as the inspector
                        // name.
                        inspectorName = inspectorTypeSelected.getValue();
                    }
                }

                if (!isInvalidName) {
                    // Advances one stage: driver or co-driver certified becomes mechanic, and
                    // mechanic becomes other. Any other value is left unchanged.
                    int reportProgress = reportService.getReportProgress();

                    if (reportProgress == Core.DVIRStatus.CERTIFIED_BY_DRIVER.getCode() ||
                            reportProgress == Core.DVIRStatus.CERTIFIED_BY_CO_DRIVER.getCode()) {
                        reportProgress = Core.DVIRStatus.CERTIFIED_BY_MECHANIC.getCode();
                    } else if (reportProgress == Core.DVIRStatus.CERTIFIED_BY_MECHANIC.getCode()) {
                        reportProgress = Core.DVIRStatus.CERTIFIED_BY_OTHER.getCode();
                    }

                    // For example, a report at CERTIFIED_BY_MECHANIC becomes CERTIFIED_BY_OTHER
                    // with inspector OTHER. A report at CERTIFIED_BY_DRIVER with Driver picked
                    // becomes CERTIFIED_BY_MECHANIC with inspector MECHANIC and the driver's name.
                    int lastInspector = Core.DVIReviewer.MECHANIC.getCode();
                    if (reportProgress == Core.DVIRStatus.CERTIFIED_BY_OTHER.getCode()) {
                        lastInspector = Core.DVIReviewer.OTHER.getCode();
                    }

                    /* Choosing Other at the driver's stage certifies the report directly as Other. */
                    if ((reportService.getReportProgress().equals(Core.DVIRStatus.CERTIFIED_BY_DRIVER.getCode()) ||
                            reportService.getReportProgress().equals(Core.DVIRStatus.CERTIFIED_BY_CO_DRIVER.getCode())) &&
                            inspectorTypeSelected != null &&
                            inspectorTypeSelected.getId() == Core.DVIReviewer.OTHER.getCode()) {
                        reportProgress = Core.DVIRStatus.CERTIFIED_BY_OTHER.getCode();
                        lastInspector = Core.DVIReviewer.OTHER.getCode();
                    }

                    // The stored template name is converted back to the code the inspection screen
                    // expects.
                    Core.DVIRFormTemplate dvirFormTemplate = Core.DVIRFormTemplate.getDDVIRFormTemplateByName(reportService.getFormTemplate());

                    Intent intent = new Intent(this, VsDVIRInspectionActivity.class);
                    intent.putExtra("TypeOfInspector", lastInspector);
                    intent.putExtra("TypeOfForm", reportService.getReportType());
                    intent.putExtra("FormTemplate", dvirFormTemplate.getCode());
                    intent.putExtra("DVIRReportId", reportService.getLocalDVIRReportId());
                    // Stays empty when no entry was picked, since the accept handler then skips
                    // validation.
                    intent.putExtra("InspectorName", inspectorName);
                    intent.putExtra("ReportProgress", reportProgress);
                    startActivity(intent);

                    // Unlike the new-DVIR path, the dialog is closed after starting the
                    // inspection.
                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                }
            });

            // The dialog is created only after both button listeners are set, and it is then
            // stored in the shared field.
            alertDialog = dialogBuilder.create();
            alertDialog.show();
            // Keeps the keyboard hidden when the dialog opens, even though it contains a text
            // field.
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception ex) {
            // Any failure while building the dialog is only logged to Crashlytics, so no dialog
            // appears.
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }
}
