/*
 * Builds and shows the DVIR checklist for one trailer, whose 1-based position (1 to 3) maps to
 * index positionOfTrailer - 1 of the trailer list in the static report shared through
 * VsDVIRInspectionActivity. On view creation, setupTrailerInspectionData either reuses that list
 * entry or builds a new one from the vehicle profile, the active form template and any earlier
 * defects being edited, and hands it to the adapter. onResume and updateAll push the entry's
 * elements into the adapter, and updateAll first applies the static ALL_CHECKED flag to them.
 * Remark edits go through a dialog that writes straight into the InspectionPoint and refreshes the
 * list.
 */
package apollo.hos.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import vs.hos.ui.activity.VsDVIRInspectionActivity;
import apollo.hos.R;
import vs.hos.adapters.VsInspectionElementAdapter;

import bussinessLogic.AssetBL;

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

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;

public class InspectionTrailerFragment extends Fragment implements IUpdateItemInspectionPointRemark {

    /**
     * Static, so one value is shared by every trailer fragment; updateAll reads it to check or
     * uncheck all elements at once.
     */
    public static boolean ALL_CHECKED = false;

    private ImageView ivTrailer;

    private TextView tvTrailerNumber;
    /**
     * 1-based trailer slot; every list lookup subtracts one, and values of zero or below never
     * touch the shared list.
     */
    public int positionOfTrailer;

    private RecyclerView recyclerView;
    private VsInspectionElementAdapter inspectionElementAdapter;

    private static final String POSITION_OF_TRAILER = "positionOfTrailer";

    /**
     * Used when the system re-creates the fragment; onViewCreated then restores the position from
     * the arguments.
     */
    public InspectionTrailerFragment() {
    }

    public InspectionTrailerFragment(int positionOfTrailer) {
        this.positionOfTrailer = positionOfTrailer;
        // Kept in the arguments, so a fragment that the system re-creates finds its trailer again.
        Bundle args = new Bundle();
        args.putInt(POSITION_OF_TRAILER, positionOfTrailer);
        setArguments(args);
    }

    private void markCheckbox() {
        // Runs only when the entry for this trailer already exists, e.g. position 2 needs a list
        // size of at least 2.
        if(positionOfTrailer > 0 && VsDVIRInspectionActivity.report.getListTrailerInspectionData().size() > (positionOfTrailer - 1)) {
            List<InspectionElement> trailerItems = VsDVIRInspectionActivity.report.getTrailerInspectionDataElements(positionOfTrailer - 1);

            inspectionElementAdapter.setElements(trailerItems);
        }
    }

    /**
     * Wraps the position constructor, so the position is also stored in the fragment arguments.
     */
    public static Fragment newInstance(int i) {
       return new InspectionTrailerFragment(i);
    }

    private void setupRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        LinearLayoutManager llm = new LinearLayoutManager((getActivity()));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(MyApplication.GetAppContext(), llm.getOrientation());

        recyclerView.setLayoutManager(llm);
        recyclerView.addItemDecoration(dividerItemDecoration);

        // Starts with an empty element list; the elements arrive later through setElements in
        // onResume or updateAll.
        inspectionElementAdapter = new VsInspectionElementAdapter(new ArrayList<>(), setupTrailerInspectionData(), this);
        recyclerView.setAdapter(inspectionElementAdapter);
    }

    /**
     * Returns this trailer's entry. When the list is shorter than the position it builds a new one
     * and appends it; otherwise it returns the existing entry at positionOfTrailer - 1. The plain
     * new object at the end is reached only for positions of zero or below, and it is not stored.
     */
    private TrailerInspectionData setupTrailerInspectionData() {
        TrailerInspectionData trailer ;
        // Example: position 2 with one trailer stored gives 1 < 2, so a new entry is built and
        // appended at index 1. Since the entry goes on the end, lower positions must have been set
        // up first for the indexes to line up.
        if (VsDVIRInspectionActivity.report.getListTrailerInspectionData().size() < positionOfTrailer) {
            trailer = new TrailerInspectionData();
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            if(positionOfTrailer > 0 && vehicleProfile != null) {
                Driver objDriver = MySingleton.getInstance().getActiveDriver();
                HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                // Client id comes from the active driver, else from the app client, else stays 0.
                int clientId = 0;
                if(objDriver != null)
                    clientId = objDriver.getHosClientId();
                else if(hosClient != null)
                    clientId = hosClient.getHosClientId();

                    // The three branches differ only in which trailer fields of the profile they
                    // read. An empty or null trailer number leaves the asset id and number unset.
                    if(positionOfTrailer == 1) {
                        if((vehicleProfile.getTrailerNumber() != null && vehicleProfile.getTrailerNumber().length() > 0)) {
                            // When no asset matches the profile fields, the asset id is set to 0,
                            // but the profile's trailer number is still kept.
                            Asset objAsset = AssetBL.GetAssetsByFields(clientId, vehicleProfile.getTrailerNumber(), vehicleProfile.getTrailerVin(),
                                    vehicleProfile.getTrailerLicensePlate(), vehicleProfile.getTrailerRegistration());
                            if(objAsset != null)
                                trailer.setAssetId(objAsset.getAssetId());
                            else
                                trailer.setAssetId(0);
                            trailer.setAssetNumber(vehicleProfile.getTrailerNumber());
                        }
                    }
                    else if(positionOfTrailer == 2) {
                        if((vehicleProfile.getTrailerNumber2()!= null && vehicleProfile.getTrailerNumber2().length() > 0)) {
                            Asset objAsset = AssetBL.GetAssetsByFields(clientId, vehicleProfile.getTrailerNumber2(), vehicleProfile.getTrailerVin2(),
                                    vehicleProfile.getTrailerLicensePlate2(), vehicleProfile.getTrailerRegistration2());
                            if(objAsset != null)
                                trailer.setAssetId(objAsset.getAssetId());
                            else
                                trailer.setAssetId(0);
                            trailer.setAssetNumber(vehicleProfile.getTrailerNumber2());
                        }
                    }
                    else if(positionOfTrailer == 3) {
                        if((vehicleProfile.getTrailerNumber3() != null && vehicleProfile.getTrailerNumber3().length() > 0)) {
                            Asset objAsset = AssetBL.GetAssetsByFields(clientId, vehicleProfile.getTrailerNumber3(), vehicleProfile.getTrailerVin3(),
                                    vehicleProfile.getTrailerLicensePlate3(), vehicleProfile.getTrailerRegistration3());
                            if(objAsset != null)
                                trailer.setAssetId(objAsset.getAssetId());
                            else
                                trailer.setAssetId(0);
                            trailer.setAssetNumber(vehicleProfile.getTrailerNumber3());
                        }
                    }
            }

            // The form template picks which item set fills the trailer; any template not listed
            // here gets the USA set.
            if (VsDVIRInspectionActivity.formTemplate == Core.DVIRFormTemplate.CANADA_SCHEDULE_1) {
                trailer.fillForCanadaSchedule1();
            } else if (VsDVIRInspectionActivity.formTemplate == Core.DVIRFormTemplate.CANADA_SCHEDULE_2) {
                trailer.fillForCanadaSchedule2();
            } else if (VsDVIRInspectionActivity.formTemplate == Core.DVIRFormTemplate.CANADA_SCHEDULE_3) {
                trailer.fillForCanadaSchedule3();
            } else if (VsDVIRInspectionActivity.formTemplate == Core.DVIRFormTemplate.CANADA_QUEBEC_LIST_1) {
                trailer.fillForCanadaQuebecList1();
            } else if (VsDVIRInspectionActivity.formTemplate == Core.DVIRFormTemplate.CANADA_QUEBEC_LIST_2) {
                trailer.fillForCanadaQuebecList2();
            } else if (VsDVIRInspectionActivity.formTemplate == Core.DVIRFormTemplate.CANADA_QUEBEC_LIST_3) {
                trailer.fillForCanadaQuebecList3();
            } else { //por default para cualquier DVIR USA
                trailer.fillForUSA();
            }
            // Stored before the defects below are applied, so those updates change the same object
            // the shared report holds.
            VsDVIRInspectionActivity.report.getListTrailerInspectionData().add(trailer);

            // Llenar con valores anteriores modo edicion
            ReportService item = VsDVIRInspectionActivity.item;

            // The asset list of the edited report is read at index positionOfTrailer, not
            // positionOfTrailer - 1, so its size must exceed the position.
            if (item != null && item.getListAssetDVIRDefect() != null && item.getListAssetDVIRDefect().getAssetList() != null &&
                    item.getListAssetDVIRDefect().getAssetList().size() > positionOfTrailer) {

                AssetDVIRDefect assetDefect = item.getListAssetDVIRDefect().getAssetList().get(positionOfTrailer);
                // The report counts as signed by a mechanic once its progress reaches the
                // mechanic-certified status code or beyond.
                boolean signedByMechanic = (item.getReportProgress() >= Core.DVIRStatus.CERTIFIED_BY_MECHANIC.getCode());

                if (assetDefect != null && assetDefect.getDefectiveItems() != null && assetDefect.getDefectiveItems().size() > 0) {

                    for (DefectItem defect : assetDefect.getDefectiveItems()) {
                        boolean isTrailer = true; // true = es trailer sino camion
                        // Each stored defect is applied to the matching inspection point, along
                        // with the mechanic flag and the last inspector.
                        trailer.updateInspectionPointByHosDefectId(defect, isTrailer, signedByMechanic, item.getLastInspector());
                    }
                }
            }

            return trailer;
        } else if (positionOfTrailer > 0 && VsDVIRInspectionActivity.report.getListTrailerInspectionData().size() > (positionOfTrailer - 1)) {
            // Reuses the existing entry; the second call from onViewCreated always ends here,
            // because the first call already appended it.
            trailer = VsDVIRInspectionActivity.report.getListTrailerInspectionData().get(positionOfTrailer - 1);
            return trailer;
        }

        return new TrailerInspectionData();
    }



    @Override
    public void OnChangedItemRemark(InspectionPoint sender, int position) {

        // A negative position opens no remark dialog. Any failure while showing it is ignored.
        if(sender != null && position >= 0) {
            try {
                ShowDialogForRemark(sender, position);

            } catch (Exception e) {

            }
        }
    }

    /**
     * Opens a modal remark editor for one inspection point. Nothing happens when the fragment is
     * not attached to a VsDVIRInspectionActivity, and errors are logged to Crashlytics rather than
     * thrown.
     */
    public void ShowDialogForRemark(final InspectionPoint item, final int position) {
        try {
            VsDVIRInspectionActivity detailActivity = (VsDVIRInspectionActivity) getActivity();

            if (detailActivity != null) {
                LayoutInflater factory = (LayoutInflater) detailActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View textEntryView = factory.inflate(R.layout.custom_remark_dvir, null, false);

                final EditText etTextAreaReason = textEntryView.findViewById(R.id.etReasonTextArea);
                // A color of 0 is fully transparent, which drops the text area's own background in
                // night mode.
                if(MySingleton.getInstance().isNightModeEnabled())
                    etTextAreaReason.setBackgroundColor(0);

                etTextAreaReason.setText(item.getRemark());
                // Puts the cursor after the existing remark, so typing continues it.
                etTextAreaReason.setSelection(etTextAreaReason.getText().length());

                AlertDialog.Builder alert = new AlertDialog.Builder(detailActivity);

                alert.setTitle(R.string.remark);
                alert.setMessage(R.string.text_description_remark);
                // Not cancelable, so the dialog closes only through OK or Cancel and the remark is
                // never half-applied.
                alert.setCancelable(false);
                alert.setView(textEntryView);

                alert.setPositiveButton(detailActivity.getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Surrounding whitespace is trimmed; a blank entry clears the
                                // remark.
                                String value = etTextAreaReason.getText().toString().trim();
                                item.setRemark(value);

                                // Refreshes this trailer's own list.
                                inspectionElementAdapter.notifyDataSetChanged();
                            }
                        });
                alert.setNegativeButton(detailActivity.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Cancel leaves the point's remark unchanged.
                                dialog.cancel();
                            }
                        });

                alert.show();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_inspection_trailer, container, false);
    }

    /**
     * Detaches the adapter from the destroyed list; onViewCreated builds a fresh one when the view
     * comes back.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the elements each time the fragment resumes, so changes made to the shared
        // report while it was away are shown.
        markCheckbox();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The position is taken from the arguments, which overrides the field and covers the
        // no-argument constructor used on re-creation.
        positionOfTrailer = requireArguments().getInt(POSITION_OF_TRAILER);
        ivTrailer = view.findViewById(R.id.ivTrailer);
        // ivTrailer is looked up twice; the later lookup leaves the same view in the field.
        tvTrailerNumber = (TextView) view.findViewById(R.id.tvTrailerNumber);
        ivTrailer = (ImageView) view.findViewById(R.id.ivTrailer);

        setupRecyclerView(view);
        // Returns the entry already made by setupRecyclerView; the result is not used here.
        setupTrailerInspectionData();



        VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
        if(positionOfTrailer > 0 && vehicleProfile != null) {

            // An empty or null trailer number for this slot returns early, leaving the label and
            // the image as the layout defines them.
            if(positionOfTrailer == 1) {
                if((vehicleProfile.getTrailerNumber() != null && vehicleProfile.getTrailerNumber().length() > 0))
                    tvTrailerNumber.setText(vehicleProfile.getTrailerNumber());
                else
                    return;
            }
            else if(positionOfTrailer == 2) {
                if((vehicleProfile.getTrailerNumber2()!= null && vehicleProfile.getTrailerNumber2().length() > 0))
                    tvTrailerNumber.setText(vehicleProfile.getTrailerNumber2());
                else
                    return;
            }
            else if(positionOfTrailer == 3) {
                if((vehicleProfile.getTrailerNumber3() != null && vehicleProfile.getTrailerNumber3().length() > 0))
                    tvTrailerNumber.setText(vehicleProfile.getTrailerNumber3());
                else
                    return;
            }

            // Positions 1 and 3 share one drawable and position 2 uses another.
            if(positionOfTrailer == 1 || positionOfTrailer == 3) {
                ivTrailer.setImageResource(R.drawable.new_trailer_dvir2);
            }
            else if(positionOfTrailer == 2) {
                ivTrailer.setImageResource(R.drawable.new_trailer_dvir3);
            }
        }
    }

    /**
     * Applies ALL_CHECKED to every element of this trailer, then rebinds the adapter; it does
     * nothing until this trailer's entry exists in the shared list.
     */
    public void updateAll() {
        if(positionOfTrailer > 0 && VsDVIRInspectionActivity.report.getListTrailerInspectionData().size() > (positionOfTrailer - 1)) {
            List<InspectionElement> trailerItems = VsDVIRInspectionActivity.report.getTrailerInspectionDataElements(positionOfTrailer - 1);
            for (InspectionElement s: trailerItems) {
                s.selectAll(ALL_CHECKED);
            }

            inspectionElementAdapter.setElements(trailerItems);
        }
    }
}
