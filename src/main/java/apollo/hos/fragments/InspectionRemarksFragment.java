/*
 * Shows the remarks page of a vehicle inspection report and keeps the report held in static fields
 * of VsDVIRInspectionActivity in step with what the user enters. onViewCreated reads the report
 * stage (reportProgress) and inspector name from the activity, pre-fills odometer and location,
 * adds text watchers for seal number, remarks and odometer, and decides which vehicle-condition
 * rows can be picked from the report's defective-item state. onResume then builds the bottom
 * camera, signature and upload buttons, using the root view saved during onViewCreated. Upload
 * checks the fields and the signature the current stage needs before asking the host activity to
 * save and upload. A location picked through the search dialog comes back through
 * OnLocationSelected.
 */
package apollo.hos.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import vs.hos.ui.activity.VsDVIRInspectionActivity;
import vs.hos.ui.activity.VsPhotosActivity;
import apollo.hos.R;
import vs.hos.ui.activity.VsSignaturesActivity;

import interfaces.IUpdateLocationSelected;
import interfaces.OnReadyToUploadListener;

import java.io.File;

import modelClasses.Driver;
import modelClasses.GPSLocation;
import modelClasses.VehicleCondition;
import modelClasses.geolocation.GeoLocation;

import services.GPSService;

import utils.Core;
import utils.DialogHandler;
import utils.MySingleton;
import utils.Utils;
import utils.ViewManager;

/**
 * Implements IUpdateLocationSelected so the location search alert can hand the chosen place back
 * to this fragment.
 */
public class InspectionRemarksFragment extends Fragment implements IUpdateLocationSelected {

    /**
     * Report stage that decides where remarks are stored, which signature is required and which
     * signatures are counted; starts at the driver-certified code and is replaced by the
     * activity's value once a report exists.
     */
    private int reportProgress = Core.DVIRStatus.CERTIFIED_BY_DRIVER.getCode();
    /**
     * Passed to the signatures screen as the InspectorName extra.
     */
    private String inspectorName = "";

    private EditText mEditOdometer;
    private EditText mEditLocation;
    private LinearLayout llCdtGood, llCdtCorrected, llCdtCorrectedNotDefects, llCdtDefectsNeedBeCorrected;
    private ImageView rbCdtGood, rbCdtCorrected, rbCdtCorrectedNotDefects, rbCdtDefectsNeedBeCorrected;
    private ImageView ivSearchLocation;
    /**
     * Root view kept from onViewCreated so initUI can find the bottom buttons on each resume.
     */
    private View container;

    public static final int PERMISSION_REQUEST_CODE = 1;

    public static Fragment newInstance() {
        return new InspectionRemarksFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_inspection_remarks, container, false);
    }

    @Override
    public void onResume() {
        // onResume runs after onViewCreated, so container is already set; rebuilding on every
        // resume refreshes the photo and signature badges after the user returns from those
        // screens.
        super.onResume();
        initUI();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        container = view;

        // Stage and inspector name are taken from the activity only when its report exists;
        // otherwise the field defaults stay.
        if (VsDVIRInspectionActivity.report != null) {
            reportProgress = VsDVIRInspectionActivity.reportProgress;
            inspectorName = VsDVIRInspectionActivity.inspectorName;
        }

        setupOdometer(view);

        EditText editText = view.findViewById(R.id.edit_seal_number);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stores the typed seal number on the shared report on every edit; a null Editable
                // is stored as an empty string.
                if (s != null) {
                    VsDVIRInspectionActivity.report.setSealNumber(s.toString());
                } else {
                    VsDVIRInspectionActivity.report.setSealNumber("");
                }
            }
        });

        editText = view.findViewById(R.id.edit_remarks);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (VsDVIRInspectionActivity.report == null)
                    return;

                // Remarks go to a different part of the report per stage: below the mechanic code
                // to the report's own remarks, at the mechanic code to the mechanic data, at the
                // other code to the other-party data; any other stage value drops the text.
                if (reportProgress < Core.DVIRStatus.CERTIFIED_BY_MECHANIC.getCode()) {
                    if (s != null) {
                        VsDVIRInspectionActivity.report.setRemarks(s.toString());
                    } else {
                        VsDVIRInspectionActivity.report.setRemarks("");
                    }
                } else if (reportProgress == Core.DVIRStatus.CERTIFIED_BY_MECHANIC.getCode()) {
                    if (s != null) {
                        VsDVIRInspectionActivity.report.getMechanicData().setRemark(s.toString());
                    } else {
                        VsDVIRInspectionActivity.report.getMechanicData().setRemark("");
                    }
                } else if (reportProgress == Core.DVIRStatus.CERTIFIED_BY_OTHER.getCode()) {
                    if (s != null) {
                        VsDVIRInspectionActivity.report.getOtherData().setRemark(s.toString());
                    } else {
                        VsDVIRInspectionActivity.report.getOtherData().setRemark("");
                    }
                }
            }
        });

        llCdtGood = view.findViewById(R.id.ll_condition_good);
        llCdtCorrected = view.findViewById(R.id.ll_condition_defects_corrected);
        llCdtCorrectedNotDefects = view.findViewById(R.id.ll_condition_defects_not_corrected);
        llCdtDefectsNeedBeCorrected = view.findViewById(R.id.ll_condition_need_be_corrected);

        // Each row click marks its radio icon and writes the matching condition to the report;
        // rows disabled further down do not respond to clicks, so a locked condition cannot be
        // chosen.
        llCdtGood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCondition(VehicleCondition.SATISFACTORY);
            }
        });

        llCdtCorrected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCondition(VehicleCondition.DEFECTS_CORRECTED);
            }
        });

        llCdtCorrectedNotDefects.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCondition(VehicleCondition.DEFECTS_NOT_CORRECTED);
            }
        });

        llCdtDefectsNeedBeCorrected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCondition(VehicleCondition.DEFECTS_NEED_BE_CORRECTED);
            }
        });

        rbCdtGood = view.findViewById(R.id.rb_condition_good);
        rbCdtCorrected = view.findViewById(R.id.rb_condition_defects_corrected);
        rbCdtCorrectedNotDefects = view.findViewById(R.id.rb_condition_defects_not_corrected);
        rbCdtDefectsNeedBeCorrected = view.findViewById(R.id.rb_condition_need_be_corrected);

        // ExistDefectiveItem is compared with the ordinal of an item-point status. When repairs
        // are still needed, only the two defect rows stay selectable, the good and corrected rows
        // are grayed out and disabled, and the condition starts as DEFECTS_NOT_CORRECTED.
        if(VsDVIRInspectionActivity.report != null && VsDVIRInspectionActivity.report.ExistDefectiveItem() == Core.DVIR_ITEM_POINT_STATUS.REPAIR_NEED.ordinal()){
            changeCondition(VehicleCondition.DEFECTS_NOT_CORRECTED);

            llCdtGood.setEnabled(false);
            llCdtCorrected.setEnabled(false);
            rbCdtGood.setColorFilter(getResources().getColor(R.color.gray));
            rbCdtCorrected.setColorFilter(getResources().getColor(R.color.gray));

            llCdtCorrectedNotDefects.setEnabled(true);
            llCdtDefectsNeedBeCorrected.setEnabled(true);
            rbCdtCorrectedNotDefects.setColorFilter(getResources().getColor(R.color.checkBoxColorTint));
            rbCdtDefectsNeedBeCorrected.setColorFilter(getResources().getColor(R.color.checkBoxColorTint));
            VsDVIRInspectionActivity.report.setCondition(VehicleCondition.DEFECTS_NOT_CORRECTED);
        }else if(VsDVIRInspectionActivity.report != null && VsDVIRInspectionActivity.report.ExistDefectiveItem() == Core.DVIR_ITEM_POINT_STATUS.REPAIR_MADE.ordinal()) {
            changeCondition(VehicleCondition.DEFECTS_CORRECTED);

            llCdtGood.setEnabled(true);
            llCdtCorrected.setEnabled(true);
            rbCdtGood.setColorFilter(getResources().getColor(R.color.checkBoxColorTint));
            rbCdtCorrected.setColorFilter(getResources().getColor(R.color.checkBoxColorTint));

            llCdtCorrectedNotDefects.setEnabled(false);
            llCdtDefectsNeedBeCorrected.setEnabled(false);
            rbCdtCorrectedNotDefects.setColorFilter(getResources().getColor(R.color.gray));
            rbCdtDefectsNeedBeCorrected.setColorFilter(getResources().getColor(R.color.gray));
            VsDVIRInspectionActivity.report.setCondition(VehicleCondition.DEFECTS_CORRECTED);
        }else{
            changeCondition(VehicleCondition.SATISFACTORY);

            llCdtGood.setEnabled(true);
            llCdtCorrected.setEnabled(true);
            rbCdtGood.setColorFilter(getResources().getColor(R.color.checkBoxColorTint));
            rbCdtCorrected.setColorFilter(getResources().getColor(R.color.checkBoxColorTint));

            llCdtCorrectedNotDefects.setEnabled(false);
            llCdtDefectsNeedBeCorrected.setEnabled(false);
            rbCdtCorrectedNotDefects.setColorFilter(getResources().getColor(R.color.gray));
            rbCdtDefectsNeedBeCorrected.setColorFilter(getResources().getColor(R.color.gray));
            VsDVIRInspectionActivity.report.setCondition(VehicleCondition.SATISFACTORY);
        }

        //For Location

        this.mEditLocation = view.findViewById(R.id.edit_location);

        // The GPS fix comes from a different GPSService source depending on the DVIR configuration
        // flag; the rule for filling the field is the same in both branches.
        if (!Utils.isDVIRConfig()) {
            //Auto GPS
            GPSLocation gpsLocation = GPSService.getGpsLocation();

            // Pre-fills only when the city is non-empty and neither city nor state is the literal
            // "Unknown"; for example city Springfield and state IL gives "Springfield, IL",
            // otherwise the field stays empty for the user to type.
            if (gpsLocation != null && gpsLocation.getCity() != null && gpsLocation.getCity().length() > 0 && !"Unknown".equals(gpsLocation.getCity()) && !"Unknown".equals(gpsLocation.getState()))
                this.mEditLocation.setText(String.format("%s, %s", gpsLocation.getCity(), gpsLocation.getState()));
        } else {
            //Auto GPS
            GPSLocation gpsLocation = GPSService.getGpsLocationDVIR();

            if (gpsLocation != null && gpsLocation.getCity() != null && gpsLocation.getCity().length() > 0 && !"Unknown".equals(gpsLocation.getCity()) && !"Unknown".equals(gpsLocation.getState()))
                this.mEditLocation.setText(String.format("%s, %s", gpsLocation.getCity(), gpsLocation.getState()));
        }


        // Captured by the click listener below; it can be null when the fragment has no activity,
        // which both checks allow for.
        VsDVIRInspectionActivity activity = ((VsDVIRInspectionActivity) getActivity());

        ivSearchLocation = view.findViewById(R.id.ivSearchLocation);

        // The search icon is shown only when the active driver's rule set is Canadian or the
        // activity's form template is a Canadian DVIR.
        if ((MySingleton.getInstance().getActiveDriver() != null && Utils.isCanada(MySingleton.getInstance().getActiveDriver().getRuleSet())) || (activity != null && Utils.isCanadaDVIR(activity.getDVIRFormTemplate()))) {
            ivSearchLocation.setVisibility(View.VISIBLE);
        } else {
            ivSearchLocation.setVisibility(View.GONE);
        }

        ivSearchLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The same Canada check is repeated at click time; focus leaves the location field
                // and the alert receives this fragment as its callback, so the choice lands in
                // OnLocationSelected.
                if ((MySingleton.getInstance().getActiveDriver() != null && Utils.isCanada(MySingleton.getInstance().getActiveDriver().getRuleSet())) || (activity != null && Utils.isCanadaDVIR(activity.getDVIRFormTemplate()))) {
                    mEditLocation.clearFocus();
                    String message = getString(R.string.text_hin_search_location);
                    Utils.ShowLocationAlert(message, "", 0, 0, MySingleton.getInstance().getActiveDriver(), InspectionRemarksFragment.this, getActivity());
                }
            }
        });
    }

    /**
     * Builds the bottom action buttons from the shared report; the report must already exist
     * because its pictures and signatures are read directly.
     */
    private void initUI() {

        //Bottom Button
        View items = container.findViewById(R.id.button_camera);
        final ImageView imgCamera = items.findViewById(R.id.img_camera);
        // The camera icon carries a badge with the number of pictures attached to the report.
        imgCamera.setImageDrawable(ViewManager.buildCounterDrawable(VsDVIRInspectionActivity.report.getPictures().size(), R.drawable.ic_camera_alt_black_24dp, getContext(), R.layout.counter_menuitem_layout));

        items.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Photos open only on devices that report a camera; the activity, not the
                // fragment, starts the screen with request code 303, so the result goes to the
                // activity's onActivityResult.
                if(getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
                    Intent it = new Intent(getActivity(), VsPhotosActivity.class);
                    getActivity().startActivityForResult(it, 303);
                }
            }
        });

        // The button is hidden but keeps its layout space when the active driver's photo setting
        // is 0; with no active driver it stays visible.
        items.setVisibility(MySingleton.getInstance().getActiveDriver() != null && MySingleton.getInstance().getActiveDriver().getTakeDVIRPhotoEnabled() ==  0 ? View.INVISIBLE : View.VISIBLE);

        items = container.findViewById(R.id.button_signs);
        ImageView imgSigns = items.findViewById(R.id.img_signs);

        // Only at stages before mechanic certification is the driver's stored signature image
        // offered as a default.
        if (reportProgress <Core.DVIRStatus.CERTIFIED_BY_MECHANIC.getCode()) {
            LoadStorageImageSign();
        }

        // The badge shows the signature count the report gives for the current stage.
        imgSigns.setImageDrawable(ViewManager.buildCounterDrawable(VsDVIRInspectionActivity.report.getSignatures(reportProgress), R.drawable.ic_border_color_black_24dp, getContext(), R.layout.counter_menuitem_layout));

        items.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(getActivity(), VsSignaturesActivity.class);

                // The signatures screen receives inspector name and stage, and returns to the
                // activity with request code 302.
                it.putExtra("InspectorName", inspectorName);
                it.putExtra("ReportProgress", reportProgress);

                getActivity().startActivityForResult(it, 302);
            }
        });

        items = container.findViewById(R.id.button_upload);
        items.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks run in a fixed order and stop at the first failure: empty location, empty
                // odometer, then the signature the stage requires, each shown as a field error or
                // a dialog.
                if(mEditLocation.getText().toString().length() == 0) {
                    mEditLocation.setError(getString(R.string.location_empty));
                    return;
                }
                else  if(mEditOdometer.getText().toString().length() == 0) {
                    mEditOdometer.setError(getString(R.string.odometer_empty));
                    return;
                }
                else if (VsDVIRInspectionActivity.report.getDriverSignature()==null && reportProgress<Core.DVIRStatus.CERTIFIED_BY_MECHANIC.getCode()){
                   DialogHandler.showMessage(getActivity(),getString(R.string.error_driver_signature_empty_title),getString(R.string.error_driver_signature_empty_message), false, null, null);
                    return;
                    
                }else if (VsDVIRInspectionActivity.report.getCondition() == VehicleCondition.DEFECTS_CORRECTED
                        && VsDVIRInspectionActivity.report.getMechanicSignature() == null && reportProgress==Core.DVIRStatus.CERTIFIED_BY_MECHANIC.getCode()){
                    DialogHandler.showMessage(getActivity(),getString(R.string.error_mechanic_signature_empty_title),getString(R.string.error_mechanic_signature_empty_message), false, null, null);
                    return;
                }else if (VsDVIRInspectionActivity.report.getCarrierSignature()==null && reportProgress==Core.DVIRStatus.CERTIFIED_BY_OTHER.getCode()){
                    DialogHandler.showMessage(getActivity(),getString(R.string.text_inspector_signature_empty),getString(R.string.message_inspector_signature_empty), false, null, null);
                    return;
                }


                // Even after the checks pass nothing happens unless the stage has at least one
                // signature. The location text reaches the report only here, since its field has
                // no watcher. The host must be a VsDVIRInspectionActivity that also implements
                // OnReadyToUploadListener because both casts are unchecked; save is requested
                // before upload.
                if (VsDVIRInspectionActivity.report.getSignatures(reportProgress) > 0) {
                    VsDVIRInspectionActivity.report.setLocation(mEditLocation.getText().toString());
                    ((VsDVIRInspectionActivity) getActivity()).onReadyToSave();
                    ((OnReadyToUploadListener) getActivity()).onReadyToUpload();
                }
            }
        });
    }

    /**
     * Checks exactly one radio icon for the four known conditions and always stores the condition
     * on the shared report; it needs the four icons bound, so it can only run after onViewCreated
     * has found them.
     */
    private void changeCondition(VehicleCondition condition) {

        if (condition == VehicleCondition.SATISFACTORY) {
            rbCdtGood.setImageResource(R.drawable.baseline_radio_button_checked_black_24);
            rbCdtCorrected.setImageResource(R.drawable.baseline_radio_button_unchecked_black_24);
            rbCdtCorrectedNotDefects.setImageResource(R.drawable.baseline_radio_button_unchecked_black_24);
            rbCdtDefectsNeedBeCorrected.setImageResource(R.drawable.baseline_radio_button_unchecked_black_24);
        } else if (condition == VehicleCondition.DEFECTS_CORRECTED) {
            rbCdtGood.setImageResource(R.drawable.baseline_radio_button_unchecked_black_24);
            rbCdtCorrected.setImageResource(R.drawable.baseline_radio_button_checked_black_24);
            rbCdtCorrectedNotDefects.setImageResource(R.drawable.baseline_radio_button_unchecked_black_24);
            rbCdtDefectsNeedBeCorrected.setImageResource(R.drawable.baseline_radio_button_unchecked_black_24);
        } else if (condition == VehicleCondition.DEFECTS_NOT_CORRECTED) {
            rbCdtGood.setImageResource(R.drawable.baseline_radio_button_unchecked_black_24);
            rbCdtCorrected.setImageResource(R.drawable.baseline_radio_button_unchecked_black_24);
            rbCdtCorrectedNotDefects.setImageResource(R.drawable.baseline_radio_button_checked_black_24);
            rbCdtDefectsNeedBeCorrected.setImageResource(R.drawable.baseline_radio_button_unchecked_black_24);
        } else if (condition == VehicleCondition.DEFECTS_NEED_BE_CORRECTED) {
            rbCdtGood.setImageResource(R.drawable.baseline_radio_button_unchecked_black_24);
            rbCdtCorrected.setImageResource(R.drawable.baseline_radio_button_unchecked_black_24);
            rbCdtCorrectedNotDefects.setImageResource(R.drawable.baseline_radio_button_unchecked_black_24);
            rbCdtDefectsNeedBeCorrected.setImageResource(R.drawable.baseline_radio_button_checked_black_24);
        }

        VsDVIRInspectionActivity.report.setCondition(condition);
    }

    /**
     * Uses the driver's stored signature image when the report has no signatures yet.
     * */
    private void LoadStorageImageSign() {
        // Any exception during the lookup is caught and ignored, so initUI goes on with the
        // signature count as it stands.
        try {

            // Acts only when the current stage has no signatures yet, so a signature already
            // captured is never replaced.
            if (VsDVIRInspectionActivity.report.getSignatureList(reportProgress).size() == 0) {

                final Driver activeDriver = MySingleton.getInstance().getActiveDriver();
                int activeDriverId = 0;

                if (activeDriver != null) {

                    activeDriverId = activeDriver.getHosDriverId();
                }
                // A driver id of 0 or below, including the case of no active driver, skips the
                // lookup.
                if (activeDriverId > 0) {

                    File albumDirectory = Utils.getAlbumStorageDirHOS();
                    // The file name is built from the driver id, e.g. id 1234 gives SIGN_1234.jpg
                    // in the HOS album directory; if that file is missing the report is left
                    // unchanged.
                    String imageFileName = String.format("SIGN_%s.jpg", String.valueOf(activeDriverId));
                    File photoFile = new File(albumDirectory, imageFileName);

                    if (photoFile.exists() == false)
                        return;
                    VsDVIRInspectionActivity.report.setDriverSignature(photoFile);


                }
            }

        } catch (Exception ex) {

        }
    }

    /**
     * Binds the odometer field, pre-fills it from the last reading and keeps the report's odometer
     * equal to the field text.
     */
    private void setupOdometer(View view) {

        mEditOdometer = view.findViewById(R.id.edit_odometer);

        String measure = null;

        Double odometer = Utils.GetLastReadOdometer();

        // A positive last reading gets the vehicle's mile offset added, e.g. 100000 plus an offset
        // of 250 gives 100250; otherwise the visual vehicle mile from the profile is used as is.
        if (odometer > 0) { //also consider offset
            odometer += MySingleton.getInstance().getVehicleProfile().getOffsetVehicleMile();
        } else {
            odometer = MySingleton.getInstance().getVehicleProfile().getVisualVehicleMile();
        }

        // Distance unit code 2 means kilometers
        if (MySingleton.getInstance().getActiveDriver() != null && MySingleton.getInstance().getActiveDriver().getDistanceUnitCode() == 2) {
            // Conversion happens after the offset or visual mile is chosen, so the kilometre value
            // covers the combined reading.
            odometer = Utils.ConvertMilesToKm(odometer);
            measure = getString(R.string.kilometers);
        } else {
            measure = getString(R.string.miles);
        }

        // The hint names the unit in use: miles unless the active driver's unit code is 2.
        mEditOdometer.setHint(getString(R.string.odometer_reading, measure));

        try {
            // A zero reading leaves the field empty. The report is written directly here because
            // the watcher is attached only afterwards and does not see this setText.
            if (odometer != 0) {
                mEditOdometer.setText(String.valueOf(odometer));
                VsDVIRInspectionActivity.report.setOdometer(String.valueOf(odometer));
            }
        } catch (Exception e) {
        }

        mEditOdometer.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit, including clearing the field, overwrites the report's odometer with
                // the raw text.
                VsDVIRInspectionActivity.report.setOdometer(editable.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    @Override
    public void OnLocationSelected(GeoLocation objLocation) {
        // A null selection is ignored, and the field is checked in case it is not bound yet; the
        // text uses " , " between place name and province, e.g. "Halifax , NS", unlike the GPS
        // pre-fill format.
        if(objLocation!=null){
            if (mEditLocation != null) {
                mEditLocation.setText(String.format("%s , %s", objLocation.getGeoGraphicalName(), objLocation.getProvince()));
            }
        }
    }
}
