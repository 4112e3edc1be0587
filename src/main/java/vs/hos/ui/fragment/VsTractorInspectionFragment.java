/*
 * Shows the tractor or crane page of a DVIR inspection: a title, the tractor number and a
 * RecyclerView of inspection elements whose data lives on the report held statically by
 * VsDVIRInspectionActivity. onCreateView reads the arguments, finds the views, sets the labels and
 * builds the adapter, in that order. The adapter is seeded with the report's
 * VehicleInspectionData. The first time, that data is built from the activity's form template and
 * then prefilled with the defects already on record. onResume pushes the report's elements into
 * the adapter, and the static updateAll lets other code tick or untick every element through the
 * static adapter field. Remark edits arrive through the adapter callback and open a dialog that
 * writes the trimmed text onto the inspection point.
 */
package vs.hos.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import interfaces.IUpdateItemInspectionPointRemark;

import java.util.ArrayList;
import java.util.List;

import modelClasses.ReportService;
import modelClasses.VehicleProfile;
import modelClasses.dvir.AssetDVIRDefect;
import modelClasses.dvir.DefectItem;
import modelClasses.dvir.InspectionElement;
import modelClasses.dvir.InspectionPoint;
import modelClasses.dvir.VehicleInspectionData;

import utils.Core.DVIRFormTemplate;
import utils.Core.DVIRStatus;
import utils.MySingleton;
import utils.Utils;

import vs.hos.adapters.VsInspectionElementAdapter;
import vs.hos.ui.activity.VsDVIRInspectionActivity;

public class VsTractorInspectionFragment extends Fragment implements IUpdateItemInspectionPointRemark {

    /**
     * One value is shared by every instance; updateAll copies it into each element, so callers set
     * it before calling updateAll.
     */
    public static boolean ALL_CHECKED = false;
    private static final String DVIRTYPE = "dvir_type";
    /**
     * Form template code from the arguments; 0 means none was given, and the driver's rule set
     * then picks the template.
     */
    private int type = 0;
    /**
     * Used only to choose the title text; the checklist itself follows
     * VsDVIRInspectionActivity.formTemplate.
     */
    private DVIRFormTemplate dvirType;
    private View root;
    private RecyclerView rvInspectionItems;
    /**
     * Static so the static updateAll can reach it. It holds the adapter made by the most recent
     * onCreateView until that view is destroyed.
     */
    private static VsInspectionElementAdapter inspectionElementAdapter;
    private MaterialTextView mtvTitle;
    private MaterialTextView mtvTractorNumber;

    public VsTractorInspectionFragment() {
    }


    private void Init() {

        // Expects the arguments bundle from newInstance; getArguments() returns null for a
        // fragment built with the bare constructor.
        this.type = getArguments().getInt(DVIRTYPE);
        getDVIRType();
    }

    private void LoadingEvent(){

        // Crane templates get the crane heading; every other template shows the tractor heading.
        mtvTitle.setText(getString(dvirType.equals(DVIRFormTemplate.CRANE)?R.string.crane_information:R.string.tractor_information));

        //validemos el tractor number para mostrarlo en el label
        mtvTractorNumber.setText(MySingleton.getInstance().getVehicleProfile().getTractorNumber());

    }

    private void LoadingUI(){

        mtvTitle = root.findViewById(R.id.mtvTitle);
        mtvTractorNumber = root.findViewById(R.id.mtvTractorNumber);
        rvInspectionItems = root.findViewById(R.id.rvInspectionItems);
    }

    private void getDVIRType() {

        // Example: type 0 with a rule set that Utils.isCanada rejects gives UNITED_STATES, and
        // with one it accepts gives CANADA_SCHEDULE_1; any positive type is looked up directly.
        dvirType = type > 0 ? DVIRFormTemplate.getDDVIRFormTemplate(type) : !Utils.isCanada(MySingleton.getInstance().getActiveDriver().getRuleSet()) ? DVIRFormTemplate.UNITED_STATES : DVIRFormTemplate.CANADA_SCHEDULE_1;

    }

    private void markCheckbox() {

        // Re-reads the report on each resume, so changes made while the page was off screen, such
        // as by updateAll, show up in the list.
        List<InspectionElement> elements = VsDVIRInspectionActivity.report.getVehicleInspectionDataElements();
        inspectionElementAdapter.setElements(elements);

    }

    public static VsTractorInspectionFragment newInstance(int type) {

        VsTractorInspectionFragment fragment = new VsTractorInspectionFragment();
        Bundle args = new Bundle();
        args.putInt(DVIRTYPE, type);
        fragment.setArguments(args);
        return fragment;

    }

    private void setupRecyclerView() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rvInspectionItems.setLayoutManager(layoutManager);
        // The adapter starts with an empty element list that markCheckbox fills on resume. It also
        // receives the vehicle data and this fragment as the remark callback. Assigning the static
        // field here makes it point at the newest view's adapter.
        inspectionElementAdapter = new VsInspectionElementAdapter(new ArrayList<>(), setupVehicleInspectionData(), this);
        rvInspectionItems.setAdapter(inspectionElementAdapter);

    }

    /**
     * Validemos el origen de proveniencia de la data para esta vista
     *
     */
    private VehicleInspectionData setupVehicleInspectionData() {

        // Data is built only once per report; later calls, including the second one in
        // onCreateView, just return the stored object.
        if (VsDVIRInspectionActivity.report.getVehicleInspectionData() == null) {

            VehicleInspectionData vehicleInspectionData = new VehicleInspectionData();

            // The checklist depends on the activity's template; any template not matched below,
            // UNITED_STATES included, gets the USA list.
            if (VsDVIRInspectionActivity.formTemplate == DVIRFormTemplate.CANADA_SCHEDULE_1) {

                vehicleInspectionData.fillForCanadaSchedule1();

            } else if (VsDVIRInspectionActivity.formTemplate == DVIRFormTemplate.CANADA_SCHEDULE_2) {

                vehicleInspectionData.fillForCanadaSchedule2();

            } else if (VsDVIRInspectionActivity.formTemplate == DVIRFormTemplate.CANADA_SCHEDULE_3) {

                vehicleInspectionData.fillForCanadaSchedule3();

            } else if (VsDVIRInspectionActivity.formTemplate == DVIRFormTemplate.CANADA_QUEBEC_LIST_1) {

                vehicleInspectionData.fillForCanadaQuebecList1();

            } else if (VsDVIRInspectionActivity.formTemplate == DVIRFormTemplate.CANADA_QUEBEC_LIST_2) {

                vehicleInspectionData.fillForCanadaQuebecList2();

            } else if (VsDVIRInspectionActivity.formTemplate == DVIRFormTemplate.CANADA_QUEBEC_LIST_3) {

                vehicleInspectionData.fillForCanadaQuebecList3();

            } else if (VsDVIRInspectionActivity.formTemplate == DVIRFormTemplate.CRANE) {

                vehicleInspectionData.fillForCrane();

            } else {

                vehicleInspectionData.fillForUSA();
            }

            VehicleProfile vehicle = MySingleton.getInstance().getVehicleProfile();
            if (vehicle != null) {

                // Asset id and number are set only when the tractor number is non-empty; otherwise
                // they keep VehicleInspectionData's defaults.
                if (vehicle.getTractorNumber() != null && vehicle.getTractorNumber().length() > 0) {

                    vehicleInspectionData.setAssetId(vehicle.getHosAssetId());
                    vehicleInspectionData.setAssetNumber(vehicle.getTractorNumber());
                }
            }

            // Stored on the report before defects are applied; the loop below changes this same
            // object, so the report sees those updates.
            VsDVIRInspectionActivity.report.setVehicleInspectionData(vehicleInspectionData);

            ReportService reportService = VsDVIRInspectionActivity.item;

            /**
             * validar si existen vehiculos seteandole los Defectos Vehiculo
             */

            //verificar que exista defects dentro de report
            if (reportService != null && reportService.getListAssetDVIRDefect() != null && reportService.getListAssetDVIRDefect().getAssetList() != null && reportService.getListAssetDVIRDefect().getAssetList().size() > 0) {

                //obtener la lista de assets
                List<AssetDVIRDefect> list = reportService.getListAssetDVIRDefect().getAssetList();

                //obtener losa assets del tipo vehiculo
                AssetDVIRDefect assetDVIRDefectTractor = list.get(0);

                //validar si el asset esta certificado o no.
                boolean isCertified = (reportService.getReportProgress() >= DVIRStatus.CERTIFIED_BY_MECHANIC.getCode());

                //actualice la data
                if (assetDVIRDefectTractor != null && assetDVIRDefectTractor.getDefectiveItems() != null && assetDVIRDefectTractor.getDefectiveItems().size() > 0)
                    for (DefectItem defectItem : assetDVIRDefectTractor.getDefectiveItems()) {
                        // Each defect of the first asset in the list, the tractor's entry, marks
                        // its matching point as defective. isCertified is true once report
                        // progress reaches the mechanic-certified code, and the last inspector is
                        // passed along.
                        vehicleInspectionData.updateInspectionPointByHosDefectId(defectItem, true, isCertified, reportService.getLastInspector());
                    }
            }

        }

        return VsDVIRInspectionActivity.report.getVehicleInspectionData();
    }

    /**
     * Sets every element of the report's vehicle data to ALL_CHECKED, then refreshes the shared
     * adapter. Without a tractor view, only the report is updated; the list reloads on resume.
     */
    public static void updateAll() {

        //obtenemos la lista de los InspectionElement
        List<InspectionElement> list = VsDVIRInspectionActivity.report.getVehicleInspectionDataElements();

        //seteamos el valor
        for (InspectionElement inspectionElement : list) {

            // selectAll receives the current ALL_CHECKED, so the same call ticks or unticks
            // depending on what the caller set first.
            inspectionElement.selectAll(ALL_CHECKED);
        }

        //actualizamos el adapter
        if (inspectionElementAdapter != null) {
            inspectionElementAdapter.setElements(list);
        }
    }

    @Override
    public void OnChangedItemRemark(InspectionPoint inspectionPoint, int position) {

        // A null point or a negative adapter position gives no row to edit, so nothing opens.
        if (inspectionPoint != null && position >= 0) {

            try {

                // Any exception from building the dialog is logged to Crashlytics instead of
                // ending the app.
                ShowDialogForRemark(inspectionPoint);

            } catch (Exception e) {

                FirebaseCrashlytics.getInstance().log(e.getMessage());

            }
        }
    }

    public void ShowDialogForRemark(InspectionPoint inspectionPoint) {

        try {

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialog_view = inflater.inflate(R.layout.dialog_vs_remark_dvir, null, false);

            TextInputLayout tilRemark = dialog_view.findViewById(R.id.tilRemark);
            MaterialButton mbCancel = dialog_view.findViewById(R.id.mbCancel);
            MaterialButton mbSave = dialog_view.findViewById(R.id.mbSave);

            tilRemark.getEditText().setText(inspectionPoint.getRemark());
            // Puts the cursor after any existing remark, so typing continues it.
            tilRemark.getEditText().setSelection(tilRemark.getEditText().getText().length());

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
            // Not cancelable, so back and outside touches do nothing; only the two buttons close
            // the dialog.
            builder.setCancelable(false);
            builder.setView(dialog_view);
            androidx.appcompat.app.AlertDialog dialog = builder.create();
            mbCancel.setOnClickListener(v -> dialog.cancel());
            mbSave.setOnClickListener(v -> {

                // A blank or whitespace-only remark shows an error and keeps the dialog open; the
                // point is not changed.
                if (tilRemark.getEditText().getText().toString().trim().isEmpty()) {

                    tilRemark.setError(getString(R.string.text_description_remark));

                } else {

                    // Writes the trimmed text straight onto the inspection point, which belongs to
                    // the report's data, then redraws the list through the static adapter.
                    inspectionPoint.setRemark(tilRemark.getEditText().getText().toString().trim());
                    inspectionElementAdapter.notifyDataSetChanged();
                    dialog.dismiss();
                }
            });

            dialog.show();

        } catch (Exception e) {

            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        root = inflater.inflate(R.layout.fragment_vs_tractor_inspection, container, false);
        // Init must run before LoadingEvent, which reads dvirType, and LoadingUI must run before
        // LoadingEvent and setupRecyclerView, which use the views it finds.
        Init();
        LoadingUI();
        LoadingEvent();
        setupRecyclerView();
        // Data already exists from setupRecyclerView at this point, so this call returns it
        // without rebuilding.
        setupVehicleInspectionData();

        return root;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (rvInspectionItems != null) {

            // Detaching lets the RecyclerView release the adapter. The static field drops it too
            // when it is this view's adapter.
            if (inspectionElementAdapter == rvInspectionItems.getAdapter()) {
                inspectionElementAdapter = null;
            }
            rvInspectionItems.setAdapter(null);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Fills the adapter that setupRecyclerView left empty, and refreshes it on every later
        // resume.
        markCheckbox();
    }
}
