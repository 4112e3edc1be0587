/*
 * Lets the user pick a tractor and up to three trailers, enter a confirmed odometer reading, and
 * save them as the vehicle profile before moving to the next screen. The screen is prefilled from
 * the profile held in MySingleton. Two result launchers write picks from the vehicle and trailer
 * pickers into the shared tractorSelected and trailersSelected fields, and onResume rebinds the
 * trailer list from that list. Saving validates the odometer and computes the ECM offset from the
 * last read odometer. It then stores the profile, updates ELD settings, hands VIN and asset
 * changes to the transfer calls, and picks the next activity from the origin extra and the DVIR
 * and Bluetooth configuration. A tractor or trailer counts as the carrier's when its number, VIN
 * or plate matches a stored asset of the app client, and carrier assets are left out of the asset
 * upload.
 */
package vs.hos.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.LoginActivity;
import apollo.hos.R;

import bussinessLogic.AssetBL;
import bussinessLogic.DTCCodeBL;
import bussinessLogic.EldBL;
import bussinessLogic.EventBL;
import bussinessLogic.VehicleProfileBL;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ecm.connection.BluetoothConnectionManager;
import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import modelClasses.Asset;
import modelClasses.Driver;
import modelClasses.ELD;
import modelClasses.HosClient;
import modelClasses.VehicleProfile;
import modelClasses.requests.AddAssetRequest;

import services.BluetoothService;

import utils.Core;
import utils.LocaleManager;
import utils.MySingleton;
import utils.Utils;

import vs.hos.adapters.VsCurrentTrailersAdapter;

public class VsVehicleProfileActivity extends AppCompatActivity {

    /**
     * The edit-tractor dialog, kept in a field so its own Save and Cancel listeners and the
     * invalid-VIN prompt can dismiss it.
     */
    private AlertDialog alertDialog;

    /**
     * The odometer pair the Save handler compares. Errors are set on the layouts for a missing
     * reading and on the inner edit texts for zero or mismatched readings.
     */
    private TextInputLayout tilOdometer, tilOdometerConfirmation;
    private TextInputEditText tietOdometer, tietOdometerConfirmation;

    /**
     * Current tractor. It is null after the remove icon is pressed, and the Save handler refuses
     * to continue while it is null. Its VIN may be rewritten with or without a leading dash during
     * saving.
     */
    private Asset tractorSelected;
    /**
     * Trailers in slot order: index 0, 1 and 2 become trailer 1, 2 and 3 of the profile. The same
     * list object is handed to the adapter and sent to the trailer picker.
     */
    private ArrayList<Asset> trailersSelected;
    /**
     * Set during saving from the last VIN read over Bluetooth. Stays null until such a read
     * exists.
     */
    private String vin;
    /**
     * Navigation source taken from the intent extras; "login", "newDVIR" and "support" are tested.
     * It stays null when the intent carries no extras, and every use checks for null first.
     */
    private String origin;

    /**
     * Registered as a field initializer because activity result launchers must be registered
     * before the activity reaches STARTED. On RESULT_OK it takes the picked tractor from the
     * "tractor_selected" extra and shows it.
     */
    ActivityResultLauncher<Intent> manageVehiclesActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {

                    Intent data = result.getData();
                    // With no result data the tractor becomes null, so the label updates below
                    // depend on the picker always returning the extra with RESULT_OK.
                    tractorSelected = (Asset) (data == null ? null : data.getSerializableExtra("tractor_selected"));

                    MaterialTextView mtVehicleName = findViewById(R.id.mtVehicleName);
                    MaterialTextView mtVehiclePlate = findViewById(R.id.mtVehiclePlate);
                    MaterialTextView mtVehicleVin = findViewById(R.id.mtVehicleVin);

                    mtVehicleName.setText(tractorSelected.getNumber());
                    mtVehiclePlate.setText(tractorSelected.getPlate());
                    mtVehicleVin.setText(tractorSelected.getVin());

                    // Undoes the INVISIBLE set by the remove icon.
                    LinearLayoutCompat llTractor = findViewById(R.id.llTractor);
                    llTractor.setVisibility(View.VISIBLE);
                }

                result.getResultCode();
            });

    /**
     * Merges the trailers returned by the trailer picker into trailersSelected according to how
     * many came back. A list that starts with three or fewer entries ends with three or fewer. The
     * adapter shows the new list when onResume rebuilds it.
     */
    ActivityResultLauncher<Intent> manageTrailersActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {

                    Intent data = result.getData();

                    if (data != null) {

                        ArrayList<Asset> TrailersSelected = (ArrayList<Asset>) data.getSerializableExtra("Trailers");
                        List<Asset> assetsToRemove;

                        // Three returned trailers fill every slot, so they replace the current
                        // list outright.
                        if (TrailersSelected.size() == 3) {
                            trailersSelected = new ArrayList<>();
                            trailersSelected.addAll(TrailersSelected);
                        } else if (TrailersSelected.size() == 2) {
                            // Two returned: if nothing was selected, the list stays empty and
                            // simply receives both. Otherwise carrier trailers are dropped and at
                            // most the first remaining one is kept.
                            if (trailersSelected.size() == 0) {
                                trailersSelected = new ArrayList<>();
                            } else {

                                assetsToRemove = new ArrayList<>();

                                for (Asset asset : trailersSelected) {
                                    if (asset.isByCarrier()) {
                                        assetsToRemove.add(asset);
                                    }
                                }

                                trailersSelected.removeAll(assetsToRemove);

                                // Trims the list to its first entry so that adding the two
                                // returned trailers cannot exceed three.
                                if (trailersSelected.size() > 1) {
                                    if (trailersSelected.size() == 2) {
                                        trailersSelected.remove(1);
                                    } else if (trailersSelected.size() == 3) {
                                        trailersSelected.remove(1);
                                        trailersSelected.remove(1);
                                    }
                                }
                            }

                            // Example: current [A own, B carrier, C own] loses B, giving [A, C],
                            // trims to [A], and with returned [X, Y] becomes [A, X, Y].
                            trailersSelected.addAll(TrailersSelected);

                        } else if (TrailersSelected.size() == 1) {

                            // One returned. A carrier trailer first removes every carrier trailer
                            // already listed, so only one carrier trailer remains after the add.
                            Asset trailerSelected = TrailersSelected.get(0);

                            if (trailerSelected.isByCarrier()) {
                                assetsToRemove = new ArrayList<>();

                                for (Asset asset : trailersSelected) {
                                    if (asset.isByCarrier()) {
                                        assetsToRemove.add(asset);
                                    }
                                }

                                trailersSelected.removeAll(assetsToRemove);
                            }

                            // Drops the third slot to make room, e.g. [A, B, C] plus own X becomes
                            // [A, B, X].
                            if (trailersSelected.size() > 2) {
                                trailersSelected.remove(2);
                            }

                            trailersSelected.add(trailerSelected);

                        } else {
                            // Any other count, including an empty result, keeps only the
                            // non-carrier trailers already listed.
                            assetsToRemove = new ArrayList<>();

                            for (Asset asset : trailersSelected) {
                                if (asset.isByCarrier()) {
                                    assetsToRemove.add(asset);
                                }
                            }

                            trailersSelected.removeAll(assetsToRemove);
                        }
                    }
                }
                result.getResultCode();
            });

    /**
     * Sets the base context for the ContextWrapper. All calls will then be delegated to the base
     * context.
     *
     * @param base The new base context for this wrapper.
     */
    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the context with LocaleManager so resources load in the app's chosen locale before
        // the activity inflates anything.
        super.attachBaseContext(LocaleManager.setLocale(base));
    }

    @Override
    public void onBackPressed() {
        // Leaves with the reverse of the slide used when this screen is opened from the pickers'
        // callers.
        super.onBackPressed();

        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vs_vehicle_profile);
        setTitle(R.string.vehicle_trailers_profile);

        try {

            if (getIntent() != null && getIntent().getExtras() != null) {
                // The origin defaults to "login" when extras exist but lack the key. The up arrow
                // is shown only for other origins.
                origin = getIntent().getExtras().getString("origin", "login");

                if (!origin.equals("login")) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                }
            }

            // The list may already be filled before onCreate, so it is created only when missing.
            if (trailersSelected == null) {
                trailersSelected = new ArrayList<>();
            }

            tilOdometer = findViewById(R.id.tilOdometer);
            tietOdometer = findViewById(R.id.tietOdometer);


            // Both odometer fields show their text only while focused and mask it as a password
            // once focus leaves.
            tietOdometer.setOnFocusChangeListener((view, hasFocus) -> {
                tietOdometer.setTransformationMethod(!hasFocus ? PasswordTransformationMethod.getInstance() : HideReturnsTransformationMethod.getInstance());
            });


            tilOdometerConfirmation = findViewById(R.id.tilOdometerConfirmation);
            tietOdometerConfirmation = findViewById(R.id.tietOdometerConfirmation);

            tietOdometerConfirmation.setOnFocusChangeListener((view, hasFocus) -> {
                tietOdometerConfirmation.setTransformationMethod(!hasFocus ? PasswordTransformationMethod.getInstance() : HideReturnsTransformationMethod.getInstance());
            });

            MySingleton instance = MySingleton.getInstance();

            MaterialTextView mtVehicleName = findViewById(R.id.mtVehicleName);
            MaterialTextView mtVehiclePlate = findViewById(R.id.mtVehiclePlate);
            MaterialTextView mtVehicleVin = findViewById(R.id.mtVehicleVin);

            LinearLayoutCompat llTractor = findViewById(R.id.llTractor);

            // Prefill from the stored profile. Trailers are added in slot order and blank numbers
            // skipped, so list position matches the slot used when saving. A trailer found in the
            // stored assets is the carrier's, so saving does not upload it again.
            if (instance.getVehicleProfile() != null) {

                // Rebuilds the tractor from the stored profile, with dashes removed from its VIN.
                // CreateNewTractor replaces tractorSelected, which then fills the labels.
                CreateNewTractor(instance.getVehicleProfile().getTractorNumber(), instance.getVehicleProfile().getTractorVin().replace("-", ""), instance.getVehicleProfile().getTractorLicensePlate(), instance.getVehicleProfile().getTractorRegistration());
                mtVehicleName.setText(tractorSelected.getNumber());
                mtVehiclePlate.setText(tractorSelected.getPlate());
                mtVehicleVin.setText(tractorSelected.getVin());

                llTractor.setVisibility(View.VISIBLE);

                Asset asset;

                if (instance.getVehicleProfile().getTrailerNumber() != null && !instance.getVehicleProfile().getTrailerNumber().isEmpty()) {
                    asset = new Asset();
                    asset.setType(1);
                    asset.setNumber(instance.getVehicleProfile().getTrailerNumber());
                    asset.setPlate(instance.getVehicleProfile().getTrailerLicensePlate());
                    asset.setVin(instance.getVehicleProfile().getTrailerVin());
                    // Marked as the carrier's when any stored asset matches its number, VIN or
                    // plate.
                    asset.setByCarrier(findToValidateTractor(asset.getNumber(), asset.getVin(), asset.getPlate()) != null);
                    trailersSelected.add(asset);
                }

                if (instance.getVehicleProfile().getTrailerNumber2() != null && !instance.getVehicleProfile().getTrailerNumber2().isEmpty()) {
                    asset = new Asset();
                    asset.setType(1);
                    asset.setNumber(instance.getVehicleProfile().getTrailerNumber2());
                    asset.setPlate(instance.getVehicleProfile().getTrailerLicensePlate2());
                    asset.setVin(instance.getVehicleProfile().getTrailerVin2());
                    asset.setByCarrier(findToValidateTractor(asset.getNumber(), asset.getVin(), asset.getPlate()) != null);
                    trailersSelected.add(asset);
                }

                if (instance.getVehicleProfile().getTrailerNumber3() != null && !instance.getVehicleProfile().getTrailerNumber3().isEmpty()) {
                    asset = new Asset();
                    asset.setType(1);
                    asset.setNumber(instance.getVehicleProfile().getTrailerNumber3());
                    asset.setPlate(instance.getVehicleProfile().getTrailerLicensePlate3());
                    asset.setVin(instance.getVehicleProfile().getTrailerVin3());
                    asset.setByCarrier(findToValidateTractor(asset.getNumber(), asset.getVin(), asset.getPlate()) != null);
                    trailersSelected.add(asset);

                }

                // Binds the prefilled trailers here. onResume binds them again with a fresh
                // adapter.
                VsCurrentTrailersAdapter currentTrailersAdapter = new VsCurrentTrailersAdapter(trailersSelected, this, manageTrailersActivityResultLauncher);

                RecyclerView rvCurrentTrailers = findViewById(R.id.rvCurrentTrailers);
                rvCurrentTrailers.setHasFixedSize(true);

                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
                rvCurrentTrailers.setLayoutManager(layoutManager);

                rvCurrentTrailers.setAdapter(currentTrailersAdapter);
            }

            ((LinearLayoutCompat) findViewById(R.id.llSelectVehicle)).setOnClickListener(view -> {
                // Opens the vehicle picker, whose result fills tractorSelected through
                // manageVehiclesActivityResultLauncher.
                openManageVehiclesActivityForResult();
            });

            ((LinearLayoutCompat) findViewById(R.id.llSelectTrailers)).setOnClickListener(view -> openManageTrailersActivityForResult());

            ((MaterialButton) findViewById(R.id.mbCancel)).setOnClickListener(view -> {
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            });

            ((AppCompatImageView) findViewById(R.id.acivEditVehicle)).setOnClickListener(v -> {

                // A tractor that matches a stored asset is changed by picking another one. A
                // tractor with no match is edited in place through the dialog.
                Asset foundedAsset = findToValidateTractor(mtVehicleName.getText().toString().trim(), mtVehicleVin.getText().toString().trim(), mtVehiclePlate.getText().toString().trim());

                if (foundedAsset != null) {
                    openManageVehiclesActivityForResult();
                } else {
                    showAlertDialogEditVehicle();
                }
            });

            ((AppCompatImageView) findViewById(R.id.acivRemoveVehicle)).setOnClickListener(v -> {
                // Clears the tractor. INVISIBLE keeps the row's space in the layout, and Save will
                // demand a new tractor.
                tractorSelected = null;

                mtVehicleName.setText("");
                mtVehiclePlate.setText("");
                mtVehicleVin.setText("");

                llTractor.setVisibility(View.INVISIBLE);
            });

            ((MaterialButton) findViewById(R.id.mbSave)).setOnClickListener(view -> {
                // Validation runs in this order: tractor selected, reading present, neither
                // reading zero, both readings equal. Only a reading that passes all four is saved.
                try {
                    String odometer = Objects.requireNonNull(tilOdometer.getEditText()).getText().toString().trim();
                    String odometerConfirmation = Objects.requireNonNull(tilOdometerConfirmation.getEditText()).getText().toString().trim();

                    // Clears errors from an earlier attempt so only the current failure is shown.
                    tilOdometer.setError(null);
                    tilOdometerConfirmation.setError(null);

                    if (tractorSelected == null) {
                        Toast.makeText(this, R.string.you_must_select_a_tractor, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (odometer.length() == 0) {
                        tilOdometer.setError(getString(R.string.field_required));

                    } else if (Double.parseDouble(tilOdometer.getEditText().getText().toString()) == 0 || Double.parseDouble(tilOdometerConfirmation.getEditText().getText().toString()) == 0) {
                        // Both readings are parsed here. An empty or non-numeric confirmation
                        // throws NumberFormatException, which the catch below turns into the
                        // not-saved toast.
                        tilOdometer.getEditText().setError(getString(R.string.error_not_valid_odometer));
                        tilOdometerConfirmation.getEditText().setError(getString(R.string.error_not_valid_odometer));
                    } else if (!odometer.equals(odometerConfirmation)) {
                        // The readings are compared as trimmed text, not as numbers, so "1200" and
                        // "1200.0" pass the zero check but fail here.
                        tilOdometerConfirmation.getEditText().setError(getString(R.string.error_not_valid_odometer_confirmation));
                    } else {
                        saveVehicleProfile(odometer);
                    }

                } catch (Exception e) {
                    // Covers parse failures of the odometer text as well as anything thrown while
                    // saving.
                    Toast.makeText(this, R.string.vehicle_profile_not_saved, Toast.LENGTH_SHORT).show();
                }

            });

        } catch (Exception e) {
            // Any failure while wiring the screen is written to the app log file and to
            // Crashlytics.
            Utils.CreateLogFile("VehicleProfile " + e.getMessage());
            FirebaseCrashlytics.getInstance().log(Objects.requireNonNull(e.getMessage()));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow behaves exactly like the back button.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilds the trailer adapter on every resume so changes made by the trailer result
        // callback are displayed.
        VsCurrentTrailersAdapter currentTrailersAdapter = new VsCurrentTrailersAdapter(trailersSelected, this, manageTrailersActivityResultLauncher);

        RecyclerView rvCurrentTrailers = findViewById(R.id.rvCurrentTrailers);
        rvCurrentTrailers.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        rvCurrentTrailers.setLayoutManager(layoutManager);

        rvCurrentTrailers.setAdapter(currentTrailersAdapter);
    }

    public void openManageTrailersActivityForResult() {
        // Sends the current trailers as "CurrentTrailers" so the picker can start from them. Its
        // reply is merged by manageTrailersActivityResultLauncher.
        manageTrailersActivityResultLauncher.launch(new Intent(this, VsManageTrailersActivity.class)
                .putExtra("CurrentTrailers", trailersSelected));

        // Called after launch so the picker opens with the forward slide.
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    public void openManageVehiclesActivityForResult() {
        // Sends the current tractor, possibly null, under the same "tractor_selected" key that the
        // result handler reads back.
        manageVehiclesActivityResultLauncher.launch(new Intent(this, VsManageVehiclesActivity.class)
                .putExtra("tractor_selected", tractorSelected));

        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    /**
     * Builds a new tractor with asset id -1. The client id comes from the active driver, else the
     * app client, else 0. A match in stored assets marks the new tractor as by carrier; no match
     * marks the new tractor as not by carrier. Labels are refreshed, but llTractor visibility is
     * left alone.
     */
    private void CreateNewTractor(String number, String vin, String plate, String registrationState) {

        HosClient hosAppClient = MySingleton.getInstance().getHosAppClient();
        Driver activeDriver = MySingleton.getInstance().getActiveDriver();

        // Stays 0 when there is neither an active driver nor an app client.
        int hosClientId = 0;

        if (activeDriver != null) {
            hosClientId = activeDriver.getHosClientId();
        } else if (hosAppClient != null) {
            hosClientId = hosAppClient.getHosClientId();
        }

        tractorSelected = new Asset();
        tractorSelected.setAssetId(-1);
        tractorSelected.setHosClientId(hosClientId);
        tractorSelected.setSelected(true);
        tractorSelected.setType(Core.AssetType.ASSET_TRACTOR.ordinal());
        tractorSelected.setNumber(number);
        // Dashes are stripped from the stored VIN, while the carrier lookup below receives the VIN
        // as passed in.
        tractorSelected.setVin(vin.replace("-", ""));
        tractorSelected.setPlate(plate);
        tractorSelected.setRegistrationState(registrationState);

        Asset foundedAsset = findToValidateTractor(number, vin, plate);

        if (foundedAsset == null) {
            tractorSelected.setByCarrier(false);
        } else {
            tractorSelected.setByCarrier(true);
        }

        MaterialTextView mtVehicleName = findViewById(R.id.mtVehicleName);
        MaterialTextView mtVehiclePlate = findViewById(R.id.mtVehiclePlate);
        MaterialTextView mtVehicleVin = findViewById(R.id.mtVehicleVin);

        mtVehicleName.setText(tractorSelected.getNumber());
        mtVehiclePlate.setText(tractorSelected.getPlate());
        mtVehicleVin.setText(tractorSelected.getVin());
    }

    private Asset findToValidateTractor(String number, String vin, String plate) {
        // Returns the first stored asset of the app client that matches on any single field:
        // trimmed number, VIN with dashes removed, or trimmed plate. Returns null when there is no
        // app client or no asset matches.
        HosClient hosAppClient = MySingleton.getInstance().getHosAppClient();

        if (hosAppClient == null) {
            return null;
        }

        ArrayList<Asset> assets = AssetBL.GetAssets(hosAppClient.getHosClientId());

        for (Asset asset : assets) {
            // Example: number "T12" matches stored "T12 ", and VIN "1AB-C" matches stored "1ABC"
            // even if the plates differ.
            if (asset.getNumber().trim().equals(number.trim()) || asset.getVin().trim().replace("-", "").equals(vin.trim().replace("-", "")) || asset.getPlate().trim().equals(plate.trim())) {
                return asset;
            }
        }

        return null;
    }

    /**
     * Saves the profile built from tractorSelected, trailersSelected and the confirmed odometer,
     * then routes onward. The caller guarantees a non-null tractor and a non-zero reading. Any
     * exception ends in the not-saved toast.
     */
    private void saveVehicleProfile(String odometer) {

        try {

            Driver activeDriver = MySingleton.getInstance().getActiveDriver();

            // For a driver whose distance unit code is 2, the reading is converted with
            // ConvertKmToMiles and truncated to an integer string, e.g. a converted 62.9 becomes
            // "62".
            if (activeDriver != null && activeDriver.getDistanceUnitCode() == 2) {
                double valueActual = Double.parseDouble(odometer);
                valueActual = Utils.ConvertKmToMiles(valueActual);

                odometer = String.valueOf((int) valueActual);
            }

            // The vin field is assigned inside the condition only when a non-empty Bluetooth VIN
            // exists. It is cleared only when that VIN fails validateVin, differs from the
            // tractor's VIN and is not 17 characters long. Otherwise it keeps the read value, or
            // its earlier value when there was no read.
            if (BluetoothService.getLastVINValue() != null && BluetoothService.getLastVINValue().getValue() != null && BluetoothService.getLastVINValue().getValue().length() > 0 && !Utils.validateVin((vin = BluetoothService.getLastVINValue().getValue())) && !tractorSelected.getVin().equals(vin) && vin.length() != 17)
                vin = "";

            String oldTractorVin = "";

            // Without a stored profile the old VIN is empty, so any non-empty tractor VIN counts
            // as a change.
            if (MySingleton.getInstance().getVehicleProfile() != null) {
                oldTractorVin = MySingleton.getInstance().getVehicleProfile().getTractorVin().replace("-", "");
            }

            boolean isChangeVin = false;

            // A new VIN resets the last ECM odometer. With an active driver it also sends the VIN
            // for transfer with the driver and co-driver ids (co-driver 0 when absent) and deletes
            // the DTC report.
            if (!tractorSelected.getVin().equals(oldTractorVin)) {
                isChangeVin = true;

                ECMDataManager.getInstance().resetLastOdometer();

                if (activeDriver != null) {

                    int hosCoDriverId = 0;

                    if (MySingleton.getInstance().getCoDriver() != null) {
                        hosCoDriverId = MySingleton.getInstance().getCoDriver().getHosDriverId();
                    }

                    VehicleProfileBL.addNewVINToTransfer(activeDriver.getHosDriverId(), hosCoDriverId, tractorSelected.getVin(), activeDriver.getHosClientId());

                    DTCCodeBL.deleteDTCReport();
                }
            }

            // Decides the stored VIN form. A VIN equal to the Bluetooth read is kept. A VIN equal
            // to the old one, compared without dashes, takes the stored form back. Any other VIN
            // gets a single leading dash unless the tractor number is the "none" text, e.g. "2XYZ"
            // not read over Bluetooth becomes "-2XYZ".
            if (tractorSelected.getVin().equals(vin)) {
                tractorSelected.setVin(vin);
            } else if (MySingleton.getInstance().getVehicleProfile() != null && tractorSelected.getVin().equals(oldTractorVin)) {
                tractorSelected.setVin(MySingleton.getInstance().getVehicleProfile().getTractorVin());
            } else {
                if (!tractorSelected.getNumber().equals(getString(R.string.text_none)))
                    tractorSelected.setVin("-" + tractorSelected.getVin().replace("-", ""));
            }

            boolean isChangeTractor = false;
            Double offset = 0.0;

            // The offset starts from the stored profile, and a different tractor number flags a
            // tractor change.
            if (MySingleton.getInstance().getVehicleProfile() != null) {
                String oldTractorNumber = MySingleton.getInstance().getVehicleProfile().getTractorNumber();
                offset = MySingleton.getInstance().getVehicleProfile().getOffsetVehicleMile();

                if (!oldTractorNumber.equals(tractorSelected.getNumber())) {
                    isChangeTractor = true;
                }
            }

            Double visualVehicleMile = Double.parseDouble(odometer);

            ECMDoubleValue lastECMOdometer = Utils.GetLastReadOdometerValueByTime();

            Double ecmVehicleMile = lastECMOdometer.getValue();

            // With a live ECM reading the offset is re-derived, e.g. typed 120500 and ECM 120000
            // give an offset of 500.
            if (ecmVehicleMile > 0) {

                offset = visualVehicleMile - ecmVehicleMile;

            } else {

                // With no ECM reading, a new VIN or tractor has no valid offset, so both the ECM
                // miles and the offset restart at zero.
                if (isChangeVin || isChangeTractor) {
                    ecmVehicleMile = 0.0;
                    offset = 0.0;

                    lastECMOdometer.setValue(0.0);
                } else {
                    // On the same vehicle the ECM miles are inferred from the stored offset, e.g.
                    // 120500 − 500 = 120000, and written into the last-read odometer object that
                    // the profile stores.
                    ecmVehicleMile = visualVehicleMile - offset;
                    lastECMOdometer.setValue(ecmVehicleMile);
                }
            }

            VehicleProfile vehicleProfile = null;

            if (tractorSelected != null) {
                vehicleProfile = new VehicleProfile();
                vehicleProfile.setTractorNumber(tractorSelected.getNumber());
                vehicleProfile.setTractorVin(tractorSelected.getVin());
                vehicleProfile.setTractorLicensePlate(tractorSelected.getPlate());
                vehicleProfile.setTractorRegistration(tractorSelected.getRegistrationState());

                Asset trailerSelected;

                // Trailer slots follow list positions 0 to 2. Slots past the list size stay unset,
                // and trailer VINs are saved without dashes, unlike the tractor VIN.
                if (trailersSelected != null && trailersSelected.size() >= 1) {
                    trailerSelected = trailersSelected.get(0);

                    vehicleProfile.setTrailerNumber(trailerSelected.getNumber());
                    vehicleProfile.setTrailerVin(trailerSelected.getVin().replace("-", ""));
                    vehicleProfile.setTrailerLicensePlate(trailerSelected.getPlate());
                    vehicleProfile.setTrailerRegistration(trailerSelected.getRegistrationState());
                }

                if (trailersSelected != null && trailersSelected.size() >= 2) {
                    trailerSelected = trailersSelected.get(1);

                    vehicleProfile.setTrailerNumber2(trailerSelected.getNumber());
                    vehicleProfile.setTrailerVin2(trailerSelected.getVin().replace("-", ""));
                    vehicleProfile.setTrailerLicensePlate2(trailerSelected.getPlate());
                    vehicleProfile.setTrailerRegistration2(trailerSelected.getRegistrationState());
                }

                if (trailersSelected != null && trailersSelected.size() >= 3) {
                    trailerSelected = trailersSelected.get(2);

                    vehicleProfile.setTrailerNumber3(trailerSelected.getNumber());
                    vehicleProfile.setTrailerVin3(trailerSelected.getVin().replace("-", ""));
                    vehicleProfile.setTrailerLicensePlate3(trailerSelected.getPlate());
                    vehicleProfile.setTrailerRegistration3(trailerSelected.getRegistrationState());
                }

                vehicleProfile.setVisualVehicleMile(visualVehicleMile);
                vehicleProfile.setOffsetVehicleMile(offset);
                vehicleProfile.setEcmVehicleMiles(ecmVehicleMile);
                vehicleProfile.setLastEcmVehicleMiles(lastECMOdometer);
                vehicleProfile.setHosClientId(tractorSelected.getHosClientId());
                vehicleProfile.setHosAssetId(tractorSelected.getAssetId());
            }

            boolean isVehicleProfileSaved = false;

            if (vehicleProfile != null) {
                // The profile is always built here because tractorSelected is non-null, so the
                // save result alone decides the outcome.
                isVehicleProfileSaved = VehicleProfileBL.AddVehicleProfile(vehicleProfile);
            }

            if (isVehicleProfileSaved) {
                Toast.makeText(this, R.string.tractor_profile_was_saved, Toast.LENGTH_SHORT).show();

                // Without an active driver, only the ELD log setting is updated and one of three
                // follow-up screens opens.
                if (activeDriver == null) {

                    ELD eld = MySingleton.getInstance().getEld();

                    if (eld != null) {

                        int newLogECMData = 0;

                        // A checked box deletes the ECM log file on every save, while the ELD
                        // record is rewritten only when the flag value actually changes.
                        if (((AppCompatCheckBox) findViewById(R.id.apcbEcmData)).isChecked()) {
                            newLogECMData = 1;
                        }

                        if (newLogECMData == 1) {
                            Utils.DeleteECMLogFile();
                        }

                        if (newLogECMData != eld.getLogEcmData()) {
                            eld.setLogEcmData(newLogECMData);

                            EldBL.AddEld(eld);
                        }
                    }

                    Bundle b = new Bundle();
                    b.putString("origin", "vehicle_profile");

                    Intent intent;

                    // In DVIR configuration the logbook recap opens. Otherwise Bluetooth
                    // configuration leads to the device list and anything else to the diagnostic
                    // screen.
                    if (!Utils.isDVIRConfig()) {

                        if (Utils.isBluetoothConfig()) {

                            intent = new Intent(VsVehicleProfileActivity.this, VsDevicesListActivity.class);

                        } else {
                            intent = new Intent(VsVehicleProfileActivity.this, VsDiagnosticActivity.class);
                        }
                    } else {
                        intent = new Intent(VsVehicleProfileActivity.this, VsLogBookRecapActivity.class);
                    }

                    intent.putExtras(b);
                    startActivity(intent);

                } else {

                    // In Bluetooth configuration the ELD's force-link flag is reset to 0 and set
                    // back to 1 only when the app client forces the ECM link and the tractor has
                    // an ECM address. The ELD is then saved either way.
                    if (Utils.isBluetoothConfig()) {

                        ELD eld = MySingleton.getInstance().getEld();

                        if (eld != null) {
                            eld.setForceECMLinkConnection(0);

                            HosClient hosAppClient = MySingleton.getInstance().getHosAppClient();

                            if (hosAppClient != null && hosAppClient.getForceECMLinkConnection() == 1 && tractorSelected.getEcmAddress().length() > 0) {

                                // A different stored device address disconnects the current device
                                // before the tractor's address, upper-cased, is stored.
                                if (eld.getDeviceAddress() != null && !tractorSelected.getEcmAddress().equals(eld.getDeviceAddress())) {
                                    BluetoothConnectionManager.getInstance().disconnectDevice(true);
                                }

                                eld.setForceECMLinkConnection(1);
                                eld.setDeviceAddress(tractorSelected.getEcmAddress().toUpperCase());
                            }

                            EldBL.AddEld(eld);
                        }
                    }

                    // After login, or when the tractor or VIN changed, and outside DVIR
                    // configuration, data for this vehicle is downloaded from the server.
                    if (((origin != null && origin.equals("login")) || isChangeTractor || isChangeVin) && !Utils.isDVIRConfig()) {

                        Driver coDriver = MySingleton.getInstance().getCoDriver();

                        int hosCoDriverId = 0;

                        if (coDriver != null) {
                            hosCoDriverId = coDriver.getHosDriverId();
                        }

                        // When VerifyDriversInCurrentCMV returns true, only the drivers are
                        // downloaded. Otherwise both events and drivers are downloaded.
                        if (EventBL.VerifyDriversInCurrentCMV(activeDriver.getHosDriverId(), hosCoDriverId, vehicleProfile.getTractorNumber(), vehicleProfile.getTractorVin())) {
                            VehicleProfileBL.DownloadDriversByCMV(vehicleProfile);
                        } else {
                            VehicleProfileBL.DownloadEventsAndDriversByCMV(vehicleProfile);
                        }
                    }

                    // Collects the tractor and trailers that are not the carrier's into one asset
                    // request. The request carries the timestamp of the last stored asset, or 0
                    // when there is none.
                    AddAssetRequest addAssetRequest = new AddAssetRequest();
                    addAssetRequest.setHosClientId(activeDriver.getHosClientId());
                    addAssetRequest.setHosDriverId(activeDriver.getHosDriverId());

                    Asset asset = AssetBL.GetLastAssets();

                    addAssetRequest.setLastModifiedAssetTimestamp(asset != null ? asset.getTimestamp() : 0L);

                    // The tractor's VIN loses its dashes here, after the profile has already
                    // stored the dashed form.
                    if (tractorSelected != null && !tractorSelected.isByCarrier()) {
                        tractorSelected.setVin(tractorSelected.getVin().replace("-", ""));
                        addAssetRequest.getAssets().add(tractorSelected);
                    }

                    if (trailersSelected != null && trailersSelected.size() >= 1 && !trailersSelected.get(0).isByCarrier()) {
                        addAssetRequest.getAssets().add(trailersSelected.get(0));
                    }

                    if (trailersSelected != null && trailersSelected.size() >= 2 && !trailersSelected.get(1).isByCarrier()) {
                        addAssetRequest.getAssets().add(trailersSelected.get(1));
                    }

                    if (trailersSelected != null && trailersSelected.size() >= 3 && !trailersSelected.get(2).isByCarrier()) {
                        addAssetRequest.getAssets().add(trailersSelected.get(2));
                    }

                    // The request is handed to AssetBL only when it holds at least one asset.
                    if (addAssetRequest.getAssets().size() > 0) {
                        AssetBL.AddAssetToTransfer(addAssetRequest);
                    }

                    Intent intent;

                    Bundle b = new Bundle();
                    b.putString("origin", "vehicle_profile");

                    // Passes on whether the flow began at login: true for a login origin,
                    // otherwise copied from the incoming extras only when they carry the key.
                    if (origin != null && origin.equals("login")) {
                        b.putBoolean("login", true);
                    } else {

                        Intent oldIntent = getIntent();

                        if (oldIntent != null && oldIntent.getExtras() != null) {
                            if (oldIntent.getExtras().containsKey("login")) {
                                boolean fromLogin = oldIntent.getExtras().getBoolean("login", false);
                                b.putBoolean("login", fromLogin);
                            }
                        }
                    }

                    // Coming from a new DVIR, the screen simply closes back to its caller with the
                    // reverse slide.
                    if (origin != null && origin.equals("newDVIR")) {

                        finish();
                        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);

                    } else {

                        if (!Utils.isDVIRConfig()) {

                            // In Bluetooth configuration, a disconnected device or a changed
                            // tractor or VIN sends the user to the device list first.
                            if (Utils.isBluetoothConfig() && (!BluetoothConnectionManager.getInstance().isDeviceConnected() || isChangeTractor || isChangeVin)) {

                                intent = new Intent(VsVehicleProfileActivity.this, VsDevicesListActivity.class);
                                intent.putExtras(b);

                                startActivity(intent);

                            } else if (origin != null && origin.equals("login")) {

                                intent = new Intent(VsVehicleProfileActivity.this, VsDiagnosticActivity.class);
                                intent.putExtras(b);

                                startActivity(intent);

                            } else if (origin != null && origin.equals("support")) {
                                // The support origin returns to login without the bundle.
                                intent = new Intent(VsVehicleProfileActivity.this, LoginActivity.class);
                                startActivity(intent);

                            } else {
                                intent = new Intent(VsVehicleProfileActivity.this, VsMainActivity.class);
                                intent.putExtras(b);

                                startActivity(intent);
                            }

                        } else {

                            // In DVIR configuration every other origin opens the diagnostic
                            // screen.
                            intent = new Intent(VsVehicleProfileActivity.this, VsDiagnosticActivity.class);
                            intent.putExtras(b);

                            startActivity(intent);
                        }

                        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    }

                }

                // This screen closes after every successful save, whichever screen was opened.
                finish();
            } else {
                // The profile store reported failure, so the user stays on this screen with the
                // entered data.
                Toast.makeText(VsVehicleProfileActivity.this, R.string.vehicle_profile_not_saved, Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            // Any failure while saving shows the same message as a refused save.
            Toast.makeText(VsVehicleProfileActivity.this, R.string.vehicle_profile_not_saved, Toast.LENGTH_SHORT).show();

        }
    }

    private void showAlertDialogEditVehicle() {
        // Shows an edit form prefilled from tractorSelected, so it needs a tractor to be set.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.CustomAlertDialog);

        final View customLayout = getLayoutInflater().inflate(R.layout.dialog_vs_information_asset, null);

        MaterialTextView mtvTitle = customLayout.findViewById(R.id.mtvTitle);
        mtvTitle.setText(R.string.edit_tractor);

        TextInputLayout tilName = customLayout.findViewById(R.id.tilName);
        TextInputLayout tilVin = customLayout.findViewById(R.id.tilVin);
        TextInputLayout tilPlateNumber = customLayout.findViewById(R.id.tilPlateNumber);
        TextInputLayout tilPlateStateProv = customLayout.findViewById(R.id.tilPlateStateProv);

        AutoCompleteTextView actvPlateStateProv = customLayout.findViewById(R.id.actvPlateStateProv);

        ArrayList<String> stateList = new ArrayList<>();

        // The state dropdown lists the full name of every RegistrationState value.
        for (Core.RegistrationState registrationState : Core.RegistrationState.values()) {
            stateList.add(registrationState.getFullName());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, stateList);

        actvPlateStateProv.setAdapter(adapter);

        tilName.getEditText().setText(tractorSelected.getNumber());
        tilVin.getEditText().setText(tractorSelected.getVin());
        tilPlateNumber.getEditText().setText(tractorSelected.getPlate());
        // Passing false sets the text without filtering, so the dropdown does not pop open on
        // display.
        actvPlateStateProv.setText(tractorSelected.getRegistrationState(), false);

        builder.setView(customLayout);

        // Built before the buttons are wired because both listeners dismiss this instance.
        alertDialog = builder.create();

        customLayout.findViewById(R.id.mbCancel).setOnClickListener(view -> alertDialog.dismiss());

        // Checks run in this order, and each failure sets one error and keeps the dialog open:
        // number, VIN, plate and state must be non-empty, the number may be at most 10 characters,
        // and the VIN must be exactly 17 characters after trimming.
        customLayout.findViewById(R.id.mbSave).setOnClickListener(view -> {
            String error = "";

            if (tilName.getEditText().getText().toString().trim().isEmpty()) {

                error = getString(R.string.insert_vehicle_number);
                tilName.setError(error);
            } else if (tilVin.getEditText().getText().toString().trim().isEmpty()) {

                error = getString(R.string.insert_vin_number);
                tilVin.setError(error);
            } else if (tilPlateNumber.getEditText().getText().toString().trim().isEmpty()) {

                error = getString(R.string.insert_plate_number);
                tilPlateNumber.setError(error);
            } else if (tilPlateStateProv.getEditText().getText().toString().trim().isEmpty()) {
                error = getString(R.string.Select_Plate_state_prov);
                tilPlateStateProv.setError(error);
            } else if (tilName.getEditText().getText().toString().trim().length() == 0 || tilName.getEditText().getText().toString().trim().length() > 10) {

                error = getString(R.string.field_between, 1, 10);
                tilName.setError(error);
            } else if (tilVin.getEditText().getText().toString().trim().length() != 17) {

                error = getString(R.string.vin_length_required);
                tilVin.setError(error);
            } else {

                // The lookup result replaces tractorSelected directly, so from here on the tractor
                // is either a stored asset or a newly built one.
                tractorSelected = findToValidateTractor(tilName.getEditText().getText().toString(), tilVin.getEditText().getText().toString(), tilPlateNumber.getEditText().getText().toString());

                if (tractorSelected == null) {

                    tractorSelected = new Asset();
                    tractorSelected.setType(0);
                    tractorSelected.setNumber(tilName.getEditText().getText().toString());
                    tractorSelected.setVin(tilVin.getEditText().getText().toString());
                    tractorSelected.setPlate(tilPlateNumber.getEditText().getText().toString());
                    tractorSelected.setRegistrationState(tilPlateStateProv.getEditText().getText().toString());

                    // A VIN that fails validateVin is accepted only after the user confirms
                    // through the prompt below.
                    if (Utils.validateVin(tractorSelected.getVin())) {
                        CreateNewTractor(tractorSelected.getNumber(), tractorSelected.getVin(), tractorSelected.getPlate(), tractorSelected.getRegistrationState());
                        alertDialog.dismiss();
                    } else {
                        // Continue builds the tractor with CreateNewTractor despite the invalid
                        // VIN and closes the edit dialog. Cancel closes only the prompt.
                        androidx.appcompat.app.AlertDialog.Builder builderCmv = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.CustomAlertDialog);
                        builderCmv.setCancelable(true)
                                .setTitle("")
                                .setMessage(getString(R.string.invalid_vin))
                                .setPositiveButton(getString(R.string.continue_tag), (dialog, which) -> {
                                    dialog.dismiss();

                                    CreateNewTractor(tractorSelected.getNumber(), tractorSelected.getVin(), tractorSelected.getPlate(), tractorSelected.getRegistrationState());
                                    alertDialog.dismiss();
                                })
                                .setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
                        builderCmv.create().show();
                    }
                } else if (tractorSelected.getPlate().equals(tilPlateNumber.getEditText().getText().toString())) {
                    // A stored asset with the same plate blocks the edit with a plate error.
                    tilPlateNumber.setError(getString(R.string.text_plate_error));
                } else if (tractorSelected.getNumber().equals(tilName.getEditText().getText().toString()) || tractorSelected.getVin().replace("-", "").equals(tilVin.getEditText().getText().toString().replace("-", ""))) {

                    // A stored asset with the same number or VIN is taken as the carrier's
                    // tractor, and a notice tells the user. Either button of that notice only
                    // closes the notice.
                    tractorSelected.setByCarrier(true);
                    tractorSelected.setSelected(true);

                    androidx.appcompat.app.AlertDialog.Builder builderCmv = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.CustomAlertDialog);
                    builderCmv.setCancelable(true)
                            .setTitle("")
                            .setMessage(getString(R.string.text_tractor_by_carrier))
                            .setPositiveButton(getString(R.string.continue_tag), (dialog, which) -> dialog.dismiss())
                            .setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
                    builderCmv.create().show();
                }
            }
        });

        // A touch outside does not close the form, so only its buttons or the back key dismiss it.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }
}
