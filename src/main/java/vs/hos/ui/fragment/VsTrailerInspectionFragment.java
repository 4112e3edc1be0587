/*
 * Shows one trailer page of a DVIR inspection: the trailer number from the vehicle profile and a
 * RecyclerView of inspection elements. The trailer slot, from 1 to 3, is passed through
 * newInstance. Slot n reads and writes entry n - 1 of the report's trailer list, held statically
 * by VsDVIRInspectionActivity. Entries are appended in slot order, and each new one gets its
 * trailer's asset looked up, the checklist for the activity's form template and the defects
 * already on record. onCreateView finds the views, reads the slot and builds the adapter, and
 * onResume loads the slot's elements into it. Each instance keeps its own adapter, used by
 * updateAll and by the remark dialog, which stores trimmed remarks on inspection points.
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

import bussinessLogic.AssetBL;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import interfaces.IUpdateItemInspectionPointRemark;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Asset;
import modelClasses.Driver;
import modelClasses.HosClient;
import modelClasses.ReportService;
import modelClasses.VehicleProfile;
import modelClasses.dvir.AssetDVIRDefect;
import modelClasses.dvir.DefectItem;
import modelClasses.dvir.InspectionElement;
import modelClasses.dvir.InspectionPoint;
import modelClasses.dvir.TrailerInspectionData;

import utils.Core.DVIRFormTemplate;
import utils.Core.DVIRStatus;
import utils.MySingleton;

import vs.hos.adapters.VsInspectionElementAdapter;
import vs.hos.ui.activity.VsDVIRInspectionActivity;

public class VsTrailerInspectionFragment extends Fragment implements IUpdateItemInspectionPointRemark {

    /**
     * Shared by all trailer pages; updateAll copies its current value into every element of this
     * page's trailer.
     */
    public static boolean ALL_CHECKED = false;
    private static final String POSITION = "position";
    private View root;
    private RecyclerView rvInspectionItems;
    /**
     * Each trailer fragment holds its own adapter, which the remark save and markCheckbox use.
     */
    private VsInspectionElementAdapter inspectionElementAdapter;
    private MaterialTextView mtvTitle;
    private MaterialTextView mtvTrailerNumber;
    /**
     * Trailer slot from the arguments, 1 to 3; it stays 0 until LoadingEvent reads it, and a page
     * at 0 loads no elements.
     */
    private int position = 0;

    public VsTrailerInspectionFragment() {
    }

    private void LoadingEvent(){

        // The slot is read here rather than in Init-style setup, so everything that uses position
        // must run after LoadingEvent.
        this.position = getArguments().getInt(POSITION,0);

        mtvTitle.setText(getString(R.string.trailer_information));

        // Slots 1, 2 and 3 map to the profile's trailer number, number 2 and number 3; a missing
        // or empty number leaves the label as the layout set it.
        if (position == 1)
        {
            if(MySingleton.getInstance().getVehicleProfile() != null && MySingleton.getInstance().getVehicleProfile().getTrailerNumber() != null && MySingleton.getInstance().getVehicleProfile().getTrailerNumber().length() > 0)
            {
                mtvTrailerNumber.setText(MySingleton.getInstance().getVehicleProfile().getTrailerNumber());
            }

        }
        else if (position == 2)
        {
            if(MySingleton.getInstance().getVehicleProfile() != null && MySingleton.getInstance().getVehicleProfile().getTrailerNumber2() != null && MySingleton.getInstance().getVehicleProfile().getTrailerNumber2().length() > 0)
            {
                mtvTrailerNumber.setText(MySingleton.getInstance().getVehicleProfile().getTrailerNumber2());
            }
        }
        else if (position == 3)
        {
            if(MySingleton.getInstance().getVehicleProfile() != null && MySingleton.getInstance().getVehicleProfile().getTrailerNumber3() != null && MySingleton.getInstance().getVehicleProfile().getTrailerNumber3().length() > 0)
            {
                mtvTrailerNumber.setText(MySingleton.getInstance().getVehicleProfile().getTrailerNumber3());
            }
        }

    }

    private void LoadingUI(){

        mtvTitle = root.findViewById(R.id.mtvTitle);
        mtvTrailerNumber = root.findViewById(R.id.mtvTrailerNumber);
        rvInspectionItems = root.findViewById(R.id.rvInspectionItems);

    }

    private void markCheckbox() {

        if (position > 0){

            // The size check skips slots whose entry has not been created yet, keeping the index
            // in range.
            if (VsDVIRInspectionActivity.report.getListTrailerInspectionData().size() > position - 1 )
            {
                // Slot n lives at index n - 1; for slot 2 this reads list entry 1.
                List<InspectionElement> elements = VsDVIRInspectionActivity.report.getTrailerInspectionDataElements(position - 1);
                inspectionElementAdapter.setElements(elements);
            }
        }
    }

    public static VsTrailerInspectionFragment newInstance(int position) {

        VsTrailerInspectionFragment fragment = new VsTrailerInspectionFragment();
        Bundle args = new Bundle();
        args.putInt(POSITION, position);
        fragment.setArguments(args);
        return fragment;

    }

    private void setupRecyclerView() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rvInspectionItems.setLayoutManager(layoutManager);
        // The adapter starts empty and gets its elements in markCheckbox on resume; the trailer
        // data for this slot, and for any missing lower slot, is created here.
        inspectionElementAdapter = new VsInspectionElementAdapter(new ArrayList<>(), setupTrailerInspectionData(), this);
        rvInspectionItems.setAdapter(inspectionElementAdapter);

    }

    /**
     * Entries of lower trailers that are still missing are built first, in slot order, so a page
     * built before a lower trailer's page (a tab jump from trailer 1 to trailer 3) still gets
     * index position - 1.
     */
    private TrailerInspectionData setupTrailerInspectionData() {
        // Example: slot 3 with an empty list builds slot 1, then slot 2, leaving size 2, and the
        // final call appends slot 3 at index 2.
        while (VsDVIRInspectionActivity.report.getListTrailerInspectionData().size() < position - 1)
            setupTrailerInspectionData(VsDVIRInspectionActivity.report.getListTrailerInspectionData().size() + 1);
        return setupTrailerInspectionData(position);
    }

    /**
     * Validemos el origen de proveniencia de la data para esta vista. The parameter stands for the
     * trailer slot, 1 to 3, in place of this page's position.
     */
    private TrailerInspectionData setupTrailerInspectionData(int position) {

        TrailerInspectionData trailerInspectionData;

        // New data is made only when the list holds exactly position - 1 entries. It is appended,
        // so with one entry and position 2 it becomes index 1.
        if (VsDVIRInspectionActivity.report.getListTrailerInspectionData().size() == position - 1 ) {

            trailerInspectionData = new TrailerInspectionData();
            VehicleProfile vehicle = MySingleton.getInstance().getVehicleProfile();

            // The asset lookup runs only with a profile and a positive slot; otherwise the entry
            // keeps its default asset fields but is still filled and added.
            if (position > 0 && vehicle != null){

                //obtenemos el cliente
                Driver activeDriver = MySingleton.getInstance().getActiveDriver();
                HosClient hosClient  = MySingleton.getInstance().getHosAppClient();

                // Client id comes from the active driver when there is one, otherwise from the app
                // client, and stays 0 when neither exists.
                int clientId = 0;
                if (activeDriver != null)
                {
                    clientId = activeDriver.getHosClientId();
                }
                else if (hosClient != null)
                {
                    clientId = hosClient.getHosClientId();
                }

                if (position == 1)
                {

                    if(vehicle.getTrailerNumber() != null && vehicle.getTrailerNumber().length() > 0)
                    {
                        // Matches the trailer by number, VIN, plate and registration for this
                        // client; with no match the asset id is stored as 0 while the trailer
                        // number is still kept.
                        Asset asset = AssetBL.GetAssetsByFields(clientId, vehicle.getTrailerNumber(), vehicle.getTrailerVin(), vehicle.getTrailerLicensePlate(), vehicle.getTrailerRegistration());

                        trailerInspectionData.setAssetId(asset != null ? asset.getAssetId() : 0);
                        trailerInspectionData.setAssetNumber(vehicle.getTrailerNumber());
                    }
                }
                else if (position == 2)
                {
                    if(vehicle.getTrailerNumber2() != null && vehicle.getTrailerNumber2().length() > 0)
                    {
                        Asset asset = AssetBL.GetAssetsByFields(clientId, vehicle.getTrailerNumber2(), vehicle.getTrailerVin2(), vehicle.getTrailerLicensePlate2(), vehicle.getTrailerRegistration2());

                        trailerInspectionData.setAssetId(asset != null ? asset.getAssetId() : 0);
                        trailerInspectionData.setAssetNumber(vehicle.getTrailerNumber2());
                    }
                }
                else if (position == 3)
                {
                    if(vehicle.getTrailerNumber3() != null && vehicle.getTrailerNumber3().length() > 0)
                    {
                        Asset asset = AssetBL.GetAssetsByFields(clientId, vehicle.getTrailerNumber3(), vehicle.getTrailerVin3(), vehicle.getTrailerLicensePlate3(), vehicle.getTrailerRegistration3());

                        trailerInspectionData.setAssetId(asset != null ? asset.getAssetId() : 0);
                        trailerInspectionData.setAssetNumber(vehicle.getTrailerNumber3());
                    }
                }

            }

            // The checklist follows the activity's template; any template not matched below, crane
            // included, gets the USA list.
            if(VsDVIRInspectionActivity.formTemplate == DVIRFormTemplate.CANADA_SCHEDULE_1)
            {
                trailerInspectionData.fillForCanadaSchedule1();

            }else if(VsDVIRInspectionActivity.formTemplate == DVIRFormTemplate.CANADA_SCHEDULE_2)
            {
                trailerInspectionData.fillForCanadaSchedule2();

            }else if(VsDVIRInspectionActivity.formTemplate == DVIRFormTemplate.CANADA_SCHEDULE_3)
            {
                trailerInspectionData.fillForCanadaSchedule3();

            }else if(VsDVIRInspectionActivity.formTemplate == DVIRFormTemplate.CANADA_QUEBEC_LIST_1)
            {
                trailerInspectionData.fillForCanadaQuebecList1();

            }else if(VsDVIRInspectionActivity.formTemplate == DVIRFormTemplate.CANADA_QUEBEC_LIST_2)
            {
                trailerInspectionData.fillForCanadaQuebecList2();

            }else if(VsDVIRInspectionActivity.formTemplate == DVIRFormTemplate.CANADA_QUEBEC_LIST_3)
            {
                trailerInspectionData.fillForCanadaQuebecList3();

            }else{

                trailerInspectionData.fillForUSA();

            }

            //agregamos el nuevo trailerInspectionData
            VsDVIRInspectionActivity.report.getListTrailerInspectionData().add(trailerInspectionData);

            // The entry is appended before defects are applied, so the defect updates below change
            // the object already held by the report.
            ReportService reportService = VsDVIRInspectionActivity.item;

            /**
             * validar si existen vehiculos seteandole los Defectos Trailer
             */

            //verificar que exista defects dentro de report
            if(reportService != null && reportService.getListAssetDVIRDefect() != null && reportService.getListAssetDVIRDefect().getAssetList()!= null && reportService.getListAssetDVIRDefect().getAssetList().size() > position )
            {

                //obtenemos el assetDVIRDefectTrailer
                AssetDVIRDefect assetDVIRDefectTrailer = reportService.getListAssetDVIRDefect().getAssetList().get(position);

                //validar si el asset esta certificado o no.
                boolean isCertified = (reportService.getReportProgress() >= DVIRStatus.CERTIFIED_BY_MECHANIC.getCode());

                //actualice la data
                if (assetDVIRDefectTrailer != null && assetDVIRDefectTrailer.getDefectiveItems() != null && assetDVIRDefectTrailer.getDefectiveItems().size() > 0 )
                for (DefectItem defectItem : assetDVIRDefectTrailer.getDefectiveItems())
                {
                    // The defect asset list is indexed by slot, not slot - 1: index 0 is the entry
                    // the tractor page reads, so slot 1 reads index 1. Each defective item marks
                    // its point, with certification true once report progress reaches the
                    // mechanic-certified code.
                    trailerInspectionData.updateInspectionPointByHosDefectId( defectItem, true, isCertified, reportService.getLastInspector());
                }
            }

        } else {

            // An existing entry is returned when present; slot 0 or a slot past the list gets a
            // fresh TrailerInspectionData that is not stored in the report.
            if (position > 0){

                if (VsDVIRInspectionActivity.report.getListTrailerInspectionData().size() > position - 1)
                {
                    trailerInspectionData = VsDVIRInspectionActivity.report.getListTrailerInspectionData().get(position - 1);

                }
                else
                {
                    trailerInspectionData = new TrailerInspectionData();
                }

            }
            else
            {
                trailerInspectionData = new TrailerInspectionData();
            }
        }

        return  trailerInspectionData;
    }

    @Override
    public void OnChangedItemRemark(InspectionPoint inspectionPoint, int position) {

        // Nothing opens for a null point or a negative adapter position.
        if (inspectionPoint != null && position >= 0) {

            try {
                // Failures while showing the dialog are logged to Crashlytics rather than thrown.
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
            // Places the cursor after any existing remark, so typing continues it.
            tilRemark.getEditText().setSelection(tilRemark.getEditText().getText().length());

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
            // Back and outside touches are ignored; only Cancel and Save close the dialog.
            builder.setCancelable(false);
            builder.setView(dialog_view);

            androidx.appcompat.app.AlertDialog dialog = builder.create();

            mbCancel.setOnClickListener(v -> dialog.cancel());
            mbSave.setOnClickListener(v -> {

                // Whitespace-only text counts as empty: the error shows, the point is left
                // untouched and the dialog stays open.
                if (tilRemark.getEditText().getText().toString().trim().isEmpty()) {

                    tilRemark.setError(getString(R.string.text_description_remark));

                } else {

                    // Stores the trimmed text on the point, which belongs to the report's trailer
                    // data, then redraws this page's own adapter.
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

        root = inflater.inflate(R.layout.fragment_vs_trailer_inspection, container, false);
        // Order matters: LoadingUI finds the views, LoadingEvent reads the slot, and only then can
        // setupRecyclerView pick the right trailer entry.
        LoadingUI();
        LoadingEvent();
        setupRecyclerView();
        // The entry exists by now, so this call returns it without appending another.
        setupTrailerInspectionData();

        return root;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (rvInspectionItems != null) {

            // Detaching lets the RecyclerView release the adapter. The field still refers
            // to it.
            rvInspectionItems.setAdapter(null);

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads this slot's elements into the adapter every time the page resumes.
        markCheckbox();
    }

    /**
     * An instance method, so callers need the page object. It sets every element of this slot's
     * trailer to ALL_CHECKED and refreshes the adapter, and it leaves a slot with no entry yet
     * alone.
     */
    public void updateAll() {


        if (position > 0){

            if (VsDVIRInspectionActivity.report.getListTrailerInspectionData().size() > position - 1)
            {
                List<InspectionElement> list = VsDVIRInspectionActivity.report.getTrailerInspectionDataElements(position - 1);
                //seteamos el valor
                for (InspectionElement inspectionElement : list) {

                    // selectAll receives the current ALL_CHECKED, so one call ticks or unticks all
                    // points depending on what the caller set.
                    inspectionElement.selectAll(ALL_CHECKED);
                }

                //actualizamos el adapter
                if (inspectionElementAdapter != null)
                    inspectionElementAdapter.setElements(list);
            }
        }
    }
}
