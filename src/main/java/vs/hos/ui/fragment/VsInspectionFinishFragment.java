/*
 * Runs the last page of a DVIR inspection, where the odometer, seal number, location, remarks,
 * photos, signatures and overall vehicle condition are entered. Every input writes straight into
 * the static report on VsDVIRInspectionActivity, so the report must be set before the view is
 * created. onCreateView reads the report's progress, binds the views and then wires listeners that
 * prefill values. refreshPage limits which condition switches may be chosen, based on the report's
 * defective items. validateOdometerAndLocationFields returns true when a field is empty, and
 * copies the location into the report only when both fields are filled.
 */
package vs.hos.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import apollo.hos.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import interfaces.IUpdateLocationSelected;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Objects;

import modelClasses.Driver;
import modelClasses.GPSLocation;
import modelClasses.VehicleCondition;
import modelClasses.geolocation.GeoLocation;

import services.GPSService;

import utils.Core;
import utils.MySingleton;
import utils.Utils;

import vs.hos.interfaces.UIRefreshPage;
import vs.hos.ui.activity.VsDVIRInspectionActivity;
import vs.hos.ui.activity.VsPhotosActivity;
import vs.hos.ui.activity.VsSignatureActivity;

/**
 * Implements the location-search callback, so the alert opened from the location field can return
 * its choice here, and the page-refresh callback used to recompute the allowed conditions.
 */
public class VsInspectionFinishFragment extends Fragment implements IUpdateLocationSelected, UIRefreshPage {

    /**
     * Inflated layout from onCreateView. onDestroyView also uses it to check whether the static
     * switches still belong to this view.
     */
    private View root;
    private TextInputLayout tilOdometer, tilSerialNumber, tilLocation;
    private LinearLayoutCompat llAddNotes;
    private ConstraintLayout llPhotos, llSignDVIR;
    private MaterialTextView mtvCounterPhotos,mtvCounterSignatures;

    /**
     * Static, so code outside this fragment can read or toggle the condition switches. They point
     * at the switches of whichever instance bound them last, until onDestroyView clears them.
     */
    public static SwitchMaterial smSatisfactoryCondition,smDefectsCorrected,smDefectsDontNeedCorrected,smDefectsNeedCorrected;
    private MaterialTextView mtvSatisfactoryCondition,mtvDefectsCorrected,mtvDefectsDontNeedCorrected,mtvDefectsNeedCorrected;

    /**
     * Selects which signature list and which remark slot this page works on. The driver-certified
     * code stays unless InitUI finds a report.
     */
    private int reportProgress = Core.DVIRStatus.CERTIFIED_BY_DRIVER.getCode();
    /**
     * Passed unchanged to the signature screen as the "InspectorName" extra.
     */
    private String inspectorName = "";

    /**
     * Copies progress and inspector name from the activity only when a report exists. Otherwise
     * the field defaults stay. This must run before LoadingEvent, which branches on
     * reportProgress.
     */
    private void InitUI() {
        if (VsDVIRInspectionActivity.report != null) {
            reportProgress = VsDVIRInspectionActivity.reportProgress;
            inspectorName = VsDVIRInspectionActivity.inspectorName;
        }
    }

    /**
     * Preloads the driver's saved signature image when the current stage has no signature yet. For
     * driver id 42 it looks for SIGN_42.jpg in the HOS album directory. Any exception, such as a
     * null report, is swallowed and the report is left as it was.
     */
    private void LoadStorageImageSign() {
        try {

            if (VsDVIRInspectionActivity.report.getSignatureList(reportProgress).size() == 0) {

                Driver driver = MySingleton.getInstance().getActiveDriver();
                int driverId = 0;
                if (driver != null)
                    driverId = driver.getHosDriverId();
                // A missing active driver leaves driverId at 0, so no file lookup is made.
                if (driverId > 0) {
                    // select file
                    File filePathSelectedSign = new File(Utils.getAlbumStorageDirHOS(), String.format("SIGN_%s.jpg", driverId));
                    if (filePathSelectedSign.exists())
                        VsDVIRInspectionActivity.report.setDriverSignature(filePathSelectedSign);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * setupOdometer and ShowLocation prefill their fields first. LoadStorageImageSign runs before
     * the signature counter is set, so a preloaded signature is already counted.
     */
    private void LoadingEvent() {
        setupOdometer();
        ShowLocation();

        tilSerialNumber.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Writes the seal number to the report on every edit, so the field and the report stay
            // in step without a save step.
            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    VsDVIRInspectionActivity.report.setSealNumber(s.toString());
                } else {
                    VsDVIRInspectionActivity.report.setSealNumber("");
                }
            }
        });

        llAddNotes.setOnClickListener(v -> {
            ShowDialogForRemark();
        });
        // The photo badge shows the picture count only when the list exists and is not empty.
        if (VsDVIRInspectionActivity.report.getPictures() != null && VsDVIRInspectionActivity.report.getPictures().size() > 0) {
            mtvCounterPhotos.setText(Integer.toString(VsDVIRInspectionActivity.report.getPictures().size()));
            mtvCounterPhotos.setVisibility(View.VISIBLE);
        } else {
            mtvCounterPhotos.setVisibility(View.GONE);
        }
        // The photo tile is hidden only when an active driver exists with the photo flag at 0.
        // With no active driver it stays visible.
        if(MySingleton.getInstance().getActiveDriver()!=null && MySingleton.getInstance().getActiveDriver().getTakeDVIRPhotoEnabled() == 0){
            llPhotos.setVisibility(View.GONE);
        }else{
            llPhotos.setVisibility(View.VISIBLE);
        }
        llPhotos.setOnClickListener(v -> {
            // On a device without any camera, tapping the tile does nothing. The result for
            // request code 303 goes to the host activity, not to this fragment.
            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                Intent vsPhotosActivity = new Intent(getActivity(), VsPhotosActivity.class);
                getActivity().startActivityForResult(vsPhotosActivity, 303);
            }
        });

        // The stored driver signature is preloaded only for stages before mechanic certification.
        if (reportProgress < Core.DVIRStatus.CERTIFIED_BY_MECHANIC.getCode()) {
            LoadStorageImageSign();
        }

        if (VsDVIRInspectionActivity.report.getSignatureList(reportProgress) != null && VsDVIRInspectionActivity.report.getSignatureList(reportProgress).size() > 0) {
            mtvCounterSignatures.setText(Integer.toString(VsDVIRInspectionActivity.report.getSignatureList(reportProgress).size()));
            mtvCounterSignatures.setVisibility(View.VISIBLE);
        } else {
            mtvCounterSignatures.setVisibility(View.GONE);
        }

        // Opens the signature screen with request code 302 and the current stage. onResume
        // refreshes the badge when the user returns.
        llSignDVIR.setOnClickListener(v -> {
            Intent vsSignatureActivity = new Intent(getActivity(), VsSignatureActivity.class);
            vsSignatureActivity.putExtra("InspectorName", inspectorName);
            vsSignatureActivity.putExtra("ReportProgress", reportProgress);
            getActivity().startActivityForResult(vsSignatureActivity, 302);
            getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        });

        // Every switch goes through changeCondition, so a tap can never leave two conditions
        // checked.
        smSatisfactoryCondition.setOnClickListener(view -> changeCondition(VehicleCondition.SATISFACTORY));
        smDefectsCorrected.setOnClickListener(view -> changeCondition(VehicleCondition.DEFECTS_CORRECTED));
        smDefectsDontNeedCorrected.setOnClickListener(view -> changeCondition(VehicleCondition.DEFECTS_NOT_CORRECTED));
        smDefectsNeedCorrected.setOnClickListener(view -> changeCondition(VehicleCondition.DEFECTS_NEED_BE_CORRECTED));
    }

    /**
     * Binds the views. It must run before LoadingEvent, whose listeners and prefills use these
     * references.
     */
    private void LoadingUI() {
        tilOdometer = root.findViewById(R.id.tilOdometer);
        tilSerialNumber = root.findViewById(R.id.tilSerialNumber);
        tilLocation = root.findViewById(R.id.tilLocation);
        llAddNotes = root.findViewById(R.id.llAddNotes);
        llPhotos = root.findViewById(R.id.llPhotos);
        llSignDVIR = root.findViewById(R.id.llSignDVIR);
        mtvCounterPhotos = root.findViewById(R.id.mtvCounterPhotos);
        mtvCounterSignatures = root.findViewById(R.id.mtvCounterSignatures);

        mtvSatisfactoryCondition = root.findViewById(R.id.mtvSatisfactoryCondition);
        mtvDefectsCorrected = root.findViewById(R.id.mtvDefectsCorrected);
        mtvDefectsDontNeedCorrected = root.findViewById(R.id.mtvDefectsDontNeedCorrected);
        mtvDefectsNeedCorrected = root.findViewById(R.id.mtvDefectsNeedCorrected);

        smSatisfactoryCondition = root.findViewById(R.id.smSatisfactoryCondition);
        smDefectsCorrected = root.findViewById(R.id.smDefectsCorrected);
        smDefectsDontNeedCorrected = root.findViewById(R.id.smDefectsDontNeedCorrected);
        smDefectsNeedCorrected = root.findViewById(R.id.smDefectsNeedCorrected);
    }

    /**
     * Takes the fix from the DVIR-specific GPS source when Utils.isDVIRConfig is true, and from
     * the general one otherwise. The field is filled only when the city is not empty and neither
     * city nor state is "Unknown". For example, city Austin and state TX give "Austin, TX".
     */
    private void ShowLocation() {
        if (!Utils.isDVIRConfig()) {
            GPSLocation gpsLocation = GPSService.getGpsLocation();
            if (gpsLocation != null && gpsLocation.getCity() != null && gpsLocation.getCity().length() > 0) {
                if (!"Unknown".equals(gpsLocation.getCity()) && !"Unknown".equals(gpsLocation.getState()))
                    tilLocation.getEditText().setText(String.format("%s, %s", gpsLocation.getCity(), gpsLocation.getState()));
            }
        } else {
            GPSLocation gpsLocation = GPSService.getGpsLocationDVIR();
            if (gpsLocation != null && gpsLocation.getCity() != null && gpsLocation.getCity().length() > 0) {
                if (!"Unknown".equals(gpsLocation.getCity()) && !"Unknown".equals(gpsLocation.getState()))
                    tilLocation.getEditText().setText(String.format("%s, %s", gpsLocation.getCity(), gpsLocation.getState()));
            }
        }

        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
        // Under a Canadian rule set or a Canadian form template, typing is disabled and a custom
        // end icon is shown. The location can then only come from the search alert. In every other
        // case the field stays typable and has no icon.
        if ((activeDriver != null && Utils.isCanada(activeDriver.getRuleSet())) || Utils.isCanadaDVIR(((VsDVIRInspectionActivity) getActivity()).getDVIRFormTemplate())) {
            Objects.requireNonNull(tilLocation.getEditText()).setKeyListener(null);
            tilLocation.setEndIconMode(TextInputLayout.END_ICON_CUSTOM);
        } else {
            tilLocation.setEndIconMode(TextInputLayout.END_ICON_NONE);
        }

        // Tapping the error icon opens the same search alert in the Canadian case. It also clears
        // the error first so the message does not stay over the new value.
        tilLocation.setErrorIconOnClickListener(v -> {
            if (Utils.isCanada(MySingleton.getInstance().getActiveDriver().getRuleSet()) || Utils.isCanadaDVIR(((VsDVIRInspectionActivity) getActivity()).getDVIRFormTemplate())) {
                tilLocation.setError(null);
                tilLocation.clearFocus();
                Utils.ShowLocationAlert(getString(R.string.text_hin_search_location), "", 0, 0, MySingleton.getInstance().getActiveDriver(),
                        this,
                        getActivity());
            }
        });

        // The rule-set check runs first and the template check second. Both open the same alert,
        // whose selection comes back through OnLocationSelected.
        tilLocation.setEndIconOnClickListener(v -> {

            if (MySingleton.getInstance().getActiveDriver() != null && Utils.isCanada(MySingleton.getInstance().getActiveDriver().getRuleSet())) {
                tilLocation.setError(null);
                tilLocation.clearFocus();
                Utils.ShowLocationAlert(getString(R.string.text_hin_search_location),
                        "", 0,
                        0,
                        MySingleton.getInstance().getActiveDriver(),
                        this,
                        getActivity());
            } else if (Utils.isCanadaDVIR(((VsDVIRInspectionActivity) getActivity()).getDVIRFormTemplate())) {
                tilLocation.setError(null);
                tilLocation.clearFocus();
                Utils.ShowLocationAlert(getString(R.string.text_hin_search_location),
                        "", 0,
                        0,
                        MySingleton.getInstance().getActiveDriver(),
                        this,
                        getActivity());
            }
        });
    }

    /**
     * Checks exactly one of the four switches and stores the condition in the report. A value
     * matching no branch leaves the switches as they are but is still written to the report.
     */
    private void changeCondition(VehicleCondition vehicleCondition){
        if(vehicleCondition == VehicleCondition.SATISFACTORY){
            smSatisfactoryCondition.setChecked(true);
            smDefectsCorrected.setChecked(false);
            smDefectsDontNeedCorrected.setChecked(false);
            smDefectsNeedCorrected.setChecked(false);
        }else if(vehicleCondition == VehicleCondition.DEFECTS_CORRECTED){
            smSatisfactoryCondition.setChecked(false);
            smDefectsCorrected.setChecked(true);
            smDefectsDontNeedCorrected.setChecked(false);
            smDefectsNeedCorrected.setChecked(false);
        }else if(vehicleCondition == VehicleCondition.DEFECTS_NOT_CORRECTED){
            smSatisfactoryCondition.setChecked(false);
            smDefectsCorrected.setChecked(false);
            smDefectsDontNeedCorrected.setChecked(true);
            smDefectsNeedCorrected.setChecked(false);
        }else if(vehicleCondition == VehicleCondition.DEFECTS_NEED_BE_CORRECTED){
            smSatisfactoryCondition.setChecked(false);
            smDefectsCorrected.setChecked(false);
            smDefectsDontNeedCorrected.setChecked(false);
            smDefectsNeedCorrected.setChecked(true);
        }
        VsDVIRInspectionActivity.report.setCondition(vehicleCondition);
    }

    /**
     * Creates the fragment with no arguments. All state comes from the activity's static report.
     */
    public static VsInspectionFinishFragment newInstance() {
        return new VsInspectionFinishFragment();
    }

    /**
     * Round to two decimals, half up
     */
    private double round(double d) {
        // Builds the decimal from the double's text, so 2.675 rounds to 2.68. Building it from the
        // binary value 2.67499… would give 2.67.
        BigDecimal bd = new BigDecimal(Double.toString(d));
        bd = bd.setScale(2, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    /**
     * A positive last reading gets the vehicle's mile offset added, so 1000.0 with offset 5 shows
     * 1005.0. Otherwise the visual mileage is used. Distance unit code 2 converts the value to
     * kilometres and switches the hint's unit label.
     */
    private void setupOdometer() {
        Double odometer = Utils.GetLastReadOdometer();
        if (odometer > 0.0)
            odometer = odometer + MySingleton.getInstance().getVehicleProfile().getOffsetVehicleMile();
        else
            odometer = MySingleton.getInstance().getVehicleProfile().getVisualVehicleMile();
        int origin = R.string.miles;
        if (MySingleton.getInstance().getActiveDriver() != null && MySingleton.getInstance().getActiveDriver().getDistanceUnitCode() == 2) {
            origin = R.string.kilometers;
            odometer = Utils.ConvertMilesToKm(odometer);
        }

        String miles = getString(origin);

        tilOdometer.getEditText().setHint(getString(R.string.odometer_reading, miles));
        try {
            // A reading of zero leaves the field empty and the report odometer untouched, so
            // validation will ask for a value.
            if (odometer != 0) {
                tilOdometer.getEditText().setText(String.valueOf(round(odometer)));
                VsDVIRInspectionActivity.report.setOdometer(String.valueOf(round(odometer)));
            }
        } catch (Exception ignored) {

        }
        // The watcher is attached after the prefill, so the prefill does not trigger it. That is
        // why the rounded value is stored in the report explicitly above.
        tilOdometer.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stores the raw text as typed, without rounding. An emptied field stores an empty
                // string.
                VsDVIRInspectionActivity.report.setOdometer(s.toString());
            }
        });
    }

    /**
     * Fills the field from the search result as "name , province", for example "Ottawa , ON". A
     * null result, or a callback after the field was unbound, is ignored.
     */
    @Override
    public void OnLocationSelected(GeoLocation geoLocation) {
        if (geoLocation != null && tilLocation != null) {
            tilLocation.getEditText().setText(String.format("%s , %s", geoLocation.getGeoGraphicalName(), geoLocation.getProvince()));
        }
    }

    /**
     * Opens a non-cancelable remark dialog that reads and writes the remark slot for the current
     * stage. Stages before mechanic use the report's remarks, the mechanic stage uses the mechanic
     * data, and the other-certified stage uses the other data.
     */
    public void ShowDialogForRemark() {
        try {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View subView = inflater.inflate(R.layout.dialog_vs_remark_dvir, null, false);
            TextInputLayout tilRemark = (TextInputLayout) subView.findViewById(R.id.tilRemark);
            MaterialButton mbCancel = (MaterialButton) subView.findViewById(R.id.mbCancel);
            MaterialButton mbSave = (MaterialButton) subView.findViewById(R.id.mbSave);

            if (reportProgress < Core.DVIRStatus.CERTIFIED_BY_MECHANIC.getCode()) {
                if (VsDVIRInspectionActivity.report.getRemarks() != null && !VsDVIRInspectionActivity.report.getRemarks().isEmpty())
                    tilRemark.getEditText().setText(VsDVIRInspectionActivity.report.getRemarks());
            } else if (reportProgress == Core.DVIRStatus.CERTIFIED_BY_MECHANIC.getCode()) {
                if (VsDVIRInspectionActivity.report.getMechanicData().getRemark() != null && !VsDVIRInspectionActivity.report.getMechanicData().getRemark().isEmpty())
                    tilRemark.getEditText().setText(VsDVIRInspectionActivity.report.getMechanicData().getRemark());
            } else if (reportProgress == Core.DVIRStatus.CERTIFIED_BY_OTHER.getCode()) {
                if (VsDVIRInspectionActivity.report.getOtherData().getRemark() != null && !VsDVIRInspectionActivity.report.getOtherData().getRemark().isEmpty())
                    tilRemark.getEditText().setText(VsDVIRInspectionActivity.report.getOtherData().getRemark());
                // In the other-certified stage the prefilled text is written back at once, before
                // the dialog is even shown.
                VsDVIRInspectionActivity.report.getOtherData().setRemark(tilRemark.getEditText().getText().toString());
            }

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setView(subView);
            AlertDialog alertDialog = dialogBuilder.create();
            // Cancel closes the dialog without touching the report.
            mbCancel.setOnClickListener(v -> alertDialog.cancel());
            // A blank or whitespace-only remark shows a toast and is not saved, but the dialog
            // still closes. A progress value matching no branch saves nothing.
            mbSave.setOnClickListener(v -> {
                if (tilRemark.getEditText().getText().toString().trim().isEmpty()) {
                    Toast.makeText(getContext(), getString(R.string.text_description_remark), Toast.LENGTH_SHORT).show();
                } else {
                    if (VsDVIRInspectionActivity.report != null) {
                        if (reportProgress < Core.DVIRStatus.CERTIFIED_BY_MECHANIC.getCode())
                            VsDVIRInspectionActivity.report.setRemarks(tilRemark.getEditText().getText().toString());
                        else if (reportProgress == Core.DVIRStatus.CERTIFIED_BY_MECHANIC.getCode()) {
                            VsDVIRInspectionActivity.report.getMechanicData().setRemark(tilRemark.getEditText().getText().toString());
                        } else if (reportProgress == Core.DVIRStatus.CERTIFIED_BY_OTHER.getCode()) {
                            VsDVIRInspectionActivity.report.getOtherData().setRemark(tilRemark.getEditText().getText().toString());
                        }
                    }
                }
                alertDialog.dismiss();
            });
            alertDialog.show();
        } catch (Exception e) {
            // Any failure while building or showing the dialog is logged to Crashlytics, and no
            // dialog appears.
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * The order matters: InitUI sets the stage, LoadingUI binds the views, and LoadingEvent uses
     * both.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_vs_inspection_finish, container, false);
        InitUI();
        LoadingUI();
        LoadingEvent();
        return root;
    }

    /**
     * The static switches are cleared only while they still match this view's switch. A newer
     * instance that already rebound them keeps its references.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (root != null && smSatisfactoryCondition == root.findViewById(R.id.smSatisfactoryCondition)) {
            smSatisfactoryCondition = null;
            smDefectsCorrected = null;
            smDefectsDontNeedCorrected = null;
            smDefectsNeedCorrected = null;
        }
    }

    /**
     * Recounts signatures after returning from the signature screen, which adds entries to the
     * report while this page is paused.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (VsDVIRInspectionActivity.report.getSignatureList(reportProgress) != null && VsDVIRInspectionActivity.report.getSignatureList(reportProgress).size() > 0) {
            mtvCounterSignatures.setText(Integer.toString(VsDVIRInspectionActivity.report.getSignatureList(reportProgress).size()));
            mtvCounterSignatures.setVisibility(View.VISIBLE);
        } else {
            mtvCounterSignatures.setVisibility(View.GONE);
        }
    }

    /**
     * Recomputes the allowed conditions from the report's defective-item status, compared against
     * the item-status ordinals. Each call overwrites the user's current choice. Needs an attached
     * activity for the colors.
     */
    @Override
    public void refreshPage() {
        // Defects still needing repair force "not corrected" and grey out and disable the
        // satisfactory and corrected switches.
        if(VsDVIRInspectionActivity.report!=null && VsDVIRInspectionActivity.report.ExistDefectiveItem() == Core.DVIR_ITEM_POINT_STATUS.REPAIR_NEED.ordinal()){
            changeCondition(VehicleCondition.DEFECTS_NOT_CORRECTED);
            mtvSatisfactoryCondition.setTextColor(getActivity().getResources().getColor(R.color.backgroundDarkGray));
            smSatisfactoryCondition.setEnabled(false);
            mtvDefectsCorrected.setTextColor(getActivity().getResources().getColor(R.color.backgroundDarkGray));
            smDefectsCorrected.setEnabled(false);
            mtvDefectsDontNeedCorrected.setTextColor(getActivity().getResources().getColor(R.color.textColor));
            smDefectsDontNeedCorrected.setEnabled(true);
            mtvDefectsNeedCorrected.setTextColor(getActivity().getResources().getColor(R.color.textColor));
            smDefectsNeedCorrected.setEnabled(true);
        }else{
            // Repairs made select "corrected", and any other status selects "satisfactory". Only
            // the first two switches stay enabled.
            VehicleCondition vehicleCondition = VehicleCondition.SATISFACTORY;
            if(VsDVIRInspectionActivity.report!=null && VsDVIRInspectionActivity.report.ExistDefectiveItem() == Core.DVIR_ITEM_POINT_STATUS.REPAIR_MADE.ordinal()){
                vehicleCondition = VehicleCondition.DEFECTS_CORRECTED;
            }
            changeCondition(vehicleCondition);
            mtvSatisfactoryCondition.setTextColor(getActivity().getResources().getColor(R.color.textColor));
            smSatisfactoryCondition.setEnabled(true);
            mtvDefectsCorrected.setTextColor(getActivity().getResources().getColor(R.color.textColor));
            smDefectsCorrected.setEnabled(true);
            mtvDefectsDontNeedCorrected.setTextColor(getActivity().getResources().getColor(R.color.backgroundDarkGray));
            smDefectsDontNeedCorrected.setEnabled(false);
            mtvDefectsNeedCorrected.setTextColor(getActivity().getResources().getColor(R.color.backgroundDarkGray));
            smDefectsNeedCorrected.setEnabled(false);
        }
    }

    /**
     * Returns true when validation fails. The odometer is checked first, so only the first empty
     * field gets an error. The odometer needs no copy here because its watcher already keeps the
     * report in step.
     */
    public boolean validateOdometerAndLocationFields(){
        if (tilOdometer.getEditText().getText().toString().length() == 0) {
            tilOdometer.getEditText().setError(getString(R.string.odometer_empty));
            return true;
        }
        if (tilLocation.getEditText().getText().toString().length() == 0) {
            tilLocation.getEditText().setError(getString(R.string.location_empty));
            return true;
        }
        // The location is written to the report only here, on success, since the location field
        // has no text watcher.
        VsDVIRInspectionActivity.report.setLocation(tilLocation.getEditText().getText().toString());
        return false;
    }
}
