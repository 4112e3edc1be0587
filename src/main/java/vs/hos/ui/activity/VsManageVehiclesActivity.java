/*
 * Lets a driver pick a tractor from the client's stored assets, or type in a new one, and returns
 * the choice to the caller under the "tractor_selected" extra. onCreate loads all tractor-type
 * assets into originalTractorList and a display copy in filterTractorList, binds the views, then
 * chooses Nearby or All mode. In Nearby mode, Bluetooth discovery feeds found devices into
 * onQueryTractorFounded, which appends tractors whose ECM address matches and animates the
 * adapter. The search box filters the current mode's list by number, VIN or plate. The activity is
 * a Bluetooth listener only between onStart and onStop.
 */
package vs.hos.ui.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import apollo.hos.R;

import bussinessLogic.AssetBL;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ecm.connection.BluetoothConnectionManager;
import ecm.connection.IBluetoothListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import modelClasses.Asset;
import modelClasses.Driver;
import modelClasses.HosClient;

import utils.Core;
import utils.LocaleManager;
import utils.MySingleton;
import utils.Utils;

import vs.hos.adapters.VsVehiclesAdapter;

public class VsManageVehiclesActivity extends AppCompatActivity implements IBluetoothListener {

    /**
     * Devices reported by the current discovery run; onDiscoveryStarted replaces it with an empty
     * list and isInNearbyDeviceList reads it.
     */
    private List<BluetoothDevice> devices = new ArrayList<>();
    /**
     * Holds the add-tractor dialog so ReturnVehicleActivity, onPause and onDestroy can dismiss it
     * if it is still showing.
     */
    private AlertDialog alertDialog;

    private SearchView searchView;

    private LinearLayoutCompat llNearbyAndAll;
    private MaterialButton mbNearby;
    private MaterialButton mbAll;

    private SwipeRefreshLayout srTractorLayout;

    private RecyclerView rvTractorList;
    /**
     * Reloaded only by findToValidateTractor when the add-tractor dialog checks for an existing
     * match.
     */
    private List<Asset> assetList;
    /**
     * The rows shown in Nearby mode and at first load; several paths replace it with a new list
     * object, and initRecyclerView passes whichever object is current to a new adapter.
     */
    private List<Asset> filterTractorList;
    /**
     * Every type-0 asset of the client; the source for All mode and for ECM address matching.
     */
    private List<Asset> originalTractorList;
    /**
     * tractorSelected starts as the preselected tractor from the intent and ends as the tractor
     * returned to the caller.
     */
    private Asset tractorSelected, tractorNew;
    boolean error = false;

    private MaterialButton mbCancel;
    private MaterialButton mbSave;
    private VsVehiclesAdapter vsVehiclesAdapter;

    /**
     * Builds a tractor that is not in the stored list and returns it immediately through
     * ReturnVehicleActivity, so the activity finishes right after this call.
     */
    private void CreateNewTractor(String tractorNumber, String vinNumber, String plateNumber,
                                  String plateState) {
        HosClient hosClient = MySingleton.getInstance().getHosAppClient();
        Driver driver = MySingleton.getInstance().getActiveDriver();
        // The client id comes from the active driver first, then from the app client, else 0; for
        // example, no driver and an app client with id 42 gives 42.
        int driverId = driver != null ? driver.getHosClientId() : hosClient != null ? hosClient.getHosClientId() : 0;

        tractorSelected = new Asset();
        // The caller receives an id of -1 for a tractor typed in here.
        tractorSelected.setAssetId(-1);
        tractorSelected.setHosClientId(driverId);
        tractorSelected.setSelected(true);
        tractorSelected.setType(Core.AssetType.ASSET_TRACTOR.ordinal());
        tractorSelected.setNumber(tractorNumber);
        tractorSelected.setVin(vinNumber);
        tractorSelected.setPlate(plateNumber);
        tractorSelected.setRegistrationState(plateState);
        tractorSelected.setByCarrier(false);

        ReturnVehicleActivity(tractorSelected);
    }

    private void FinishDiscovery() {
        runOnUiThread(() -> {
        });
    }

    /**
     * Rebuilds both lists from AssetBL.GetAssets, keeps only type 0 assets, and marks as selected
     * the one whose number and VIN both equal the tractor passed in by the caller.
     */
    private void InitCollection() {
        try {
            Bundle myData = getIntent().getExtras();
            if (myData != null) {
                if (myData.containsKey("tractor_selected"))
                    tractorSelected = (Asset) myData.getSerializable("tractor_selected");
            }

            originalTractorList = new ArrayList<>();
            filterTractorList = new ArrayList<>();

            Driver driver = MySingleton.getInstance().getActiveDriver();
            HosClient hosClient = MySingleton.getInstance().getHosAppClient();
            // Without an active driver and outside login-support mode, nothing is loaded and both
            // lists stay empty.
            if (driver != null || MySingleton.getInstance().isLoginSupport()) {
                int hosClientId = 0;
                // In login-support mode the app client's id wins; if that client is null the
                // driver's id is used, and with neither the id stays 0. For example, support mode,
                // no app client and a driver with client id 7 gives 7.
                if (MySingleton.getInstance().isLoginSupport() && hosClient != null) {
                    hosClientId = hosClient.getHosClientId();
                } else if (driver != null) {
                    hosClientId = driver.getHosClientId();
                }
                List<Asset> assets = AssetBL.GetAssets(hosClientId);
                if (assets != null && assets.size() > 0) {
                    // With the ECM link forced and the Bluetooth config on, only tractors matching
                    // an already found device start in the display list. On the load from
                    // onCreate, devices is still empty, so none are added there; a swipe refresh
                    // after discovery can add some.
                    if (MySingleton.getInstance().getHosAppClient().getForceECMLinkConnection() == 1) {
                        for (Asset tractor : assets) {
                            if (tractor.getType() == 0) {
                                // A match needs both number and VIN to be equal, so a tractor
                                // sharing only its number is not marked.
                                if (tractorSelected != null && tractorSelected.getNumber().equals(tractor.getNumber()) && tractorSelected.getVin().equals(tractor.getVin())) {
                                    tractor.setSelected(true);
                                }
                                originalTractorList.add(tractor);
                                if (Utils.isBluetoothConfig()) {
                                    if (isInNearbyDeviceList(tractor)) {
                                        filterTractorList.add(tractor);
                                    }
                                } else {
                                    filterTractorList.add(tractor);
                                }
                            }
                        }
                    } else {
                        for (Asset tractor : assets) {
                            if (tractor.getType() == 0) {
                                if (tractorSelected != null && tractorSelected.getNumber().equals(tractor.getNumber()) && tractorSelected.getVin().equals(tractor.getVin())) {
                                    tractor.setSelected(true);
                                }
                                originalTractorList.add(tractor);
                                filterTractorList.add(tractor);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Failures are only logged; the lists keep whatever was added before the exception.
            FirebaseCrashlytics.getInstance().log(Objects.requireNonNull(ex.getMessage()));
        }
    }

    /**
     * Sets the starting mode and wires the buttons; it relies on the views bound by LoadingUI and
     * the lists filled by InitCollection.
     */
    private void LoadingEvents() {

        // Nearby mode is the start only when the Bluetooth config is on and the ECM link is
        // forced; every other case starts in All mode with the full list.
        if (Utils.isBluetoothConfig()) {
            if (MySingleton.getInstance().getHosAppClient().getForceECMLinkConnection() == 1) {
                mbAll.setSelected(false);
                mbNearby.setSelected(true);

                // A device that is already connected is matched at once; otherwise discovery
                // starts and onDeviceFound fills the list later.
                if (BluetoothConnectionManager.getInstance().isDeviceConnected()) {
                    // The adapter is not built yet at this point, so the match is only appended to
                    // filterTractorList, and the following initRecyclerView shows it.
                    onQueryTractorFounded(BluetoothConnectionManager.getInstance().getDevice().getAddress());
                    initRecyclerView();
                } else {
                    if (!BluetoothConnectionManager.getInstance().isDiscovering()) {
                        BluetoothConnectionManager.getInstance().startDiscovery();
                    }
                    // Clearing the list keeps Nearby mode empty until discovery reports a matching
                    // device.
                    filterTractorList = new ArrayList<>();
                    initRecyclerView();
                }
            } else {
                mbNearby.setSelected(false);
                mbAll.setSelected(true);
                initRecyclerView();
            }
        } else {
            mbNearby.setSelected(false);
            mbAll.setSelected(true);
            initRecyclerView();
        }

        // All mode clears the search, stops any discovery run and shows a fresh copy of every
        // tractor in a new adapter.
        mbAll.setOnClickListener(v -> {
            searchView.setQuery("", false);
            searchView.clearFocus();
            mbNearby.setSelected(false);
            mbAll.setSelected(true);
            if (BluetoothConnectionManager.getInstance().isDiscovering()) {
                BluetoothConnectionManager.getInstance().cancelDiscovery();
            }
            filterTractorList = new ArrayList<>();
            filterTractorList.addAll(originalTractorList);
            initRecyclerView();
        });

        // Without a connected device, an empty VsVehiclesAdapter stands in until discovery results
        // arrive.
        mbNearby.setOnClickListener(v -> {
            // When a device is connected, the list restarts empty and only the connected address
            // is matched; the existing adapter is animated only when that adds a row.
            searchView.setQuery("", false);
            mbAll.setSelected(false);
            mbNearby.setSelected(true);
            if (BluetoothConnectionManager.getInstance().isDeviceConnected()) {
                filterTractorList = new ArrayList<>();
                onQueryTractorFounded(BluetoothConnectionManager.getInstance().getDevice().getAddress());
            } else {
                vsVehiclesAdapter = new VsVehiclesAdapter(new ArrayList<>());
                rvTractorList.setAdapter(vsVehiclesAdapter);
                rvTractorList.setLayoutManager(new LinearLayoutManager(this));
                // The divider is added only when none exists, so repeated taps do not stack
                // dividers.
                if (rvTractorList.getItemDecorationCount() == 0) {
                    rvTractorList.addItemDecoration(new DividerItemDecoration(this, new LinearLayoutManager(this).getOrientation()));
                }
                if (!BluetoothConnectionManager.getInstance().isDiscovering()) {
                    BluetoothConnectionManager.getInstance().startDiscovery();
                }
            }
        });

        // Cancel returns RESULT_CANCELED with an empty intent and no tractor.
        mbCancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED, new Intent());
            finish();
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        });

        // Save returns the first row flagged as selected in whatever the adapter currently holds,
        // which may be a search-filtered list; with no row selected it returns RESULT_OK without
        // the extra.
        mbSave.setOnClickListener(v -> {
            Intent returnIntent = new Intent();
            // The adapter is read back from the RecyclerView because Nearby, All, refresh and
            // search each may have replaced the field.
            vsVehiclesAdapter = (VsVehiclesAdapter) rvTractorList.getAdapter();
            for (int i = 0; i < vsVehiclesAdapter.getItemCount(); i++) {
                if (vsVehiclesAdapter.getItem(i).isSelected()) {
                    tractorSelected = vsVehiclesAdapter.getItem(i);
                    ReturnVehicleActivity(tractorSelected);
                    return;
                }
            }
            setResult(RESULT_OK, returnIntent);
            finish();
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        });
    }

    /**
     * Binds the views and hides the Nearby/All toggle when the Bluetooth config is off.
     */
    private void LoadingUI() {

        llNearbyAndAll = findViewById(R.id.llNearbyAndAll);

        mbNearby = findViewById(R.id.mbNearby);
        mbAll = findViewById(R.id.mbAll);

        llNearbyAndAll.setVisibility(Utils.isBluetoothConfig() ? View.VISIBLE : View.GONE);

        srTractorLayout = findViewById(R.id.srTractorLayout);
        rvTractorList = findViewById(R.id.rvVehicles);

        // A pull to refresh reloads the assets and builds a new adapter; initRecyclerView also
        // stops the spinner.
        srTractorLayout.setOnRefreshListener(() -> {
            InitCollection();
            initRecyclerView();
        });

        mbCancel = findViewById(R.id.mbCancel);
        mbSave = findViewById(R.id.mbSave);
    }

    /**
     * Puts the tractor under the same key InitCollection reads, sets RESULT_OK and dismisses the
     * add dialog before finishing.
     */
    private void ReturnVehicleActivity(Asset tractor) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("tractor_selected", tractor);
        setResult(RESULT_OK, returnIntent);
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    // Adds only the first tractor whose ECM address matches the given one
    private void filterNearbyTractors(List<Asset> assets, String ecmAddress) {
        // A null address or an empty list adds nothing; addresses are compared ignoring case, so
        // "aa:bb" matches "AA:BB".
        if (ecmAddress != null && !assets.isEmpty()) {
            for (Asset tractor : assets) {
                if (tractor.getEcmAddress() != null && tractor.getEcmAddress().equalsIgnoreCase(ecmAddress)) {
                    filterTractorList.add(tractor);
                    break;
                }
            }
        }
    }

    /**
     * Reloads the app client's assets, of any type, and returns the first one that matches on
     * number, on VIN or on plate, any one of the three being enough. VINs are compared trimmed and
     * with dashes removed, so "AB-12" equals "AB12". Returns null when nothing matches.
     */
    private Asset findToValidateTractor(String tractorNumber, String vinNumber, String plateNumber) {
        assetList = AssetBL.GetAssets(MySingleton.getInstance().getHosAppClient().getHosClientId());
        for (Asset tractor : assetList) {
            if (tractor.getNumber().trim().equals(tractorNumber.trim()) ||
                    tractor.getVin().trim().replace("-", "").equals(vinNumber.trim().replace("-", "")) ||
                    tractor.getPlate().trim().equals(plateNumber.trim())) {
                return tractor;
            }
        }
        return null;
    }

    /**
     * Stops the refresh spinner and builds a new adapter over the current filterTractorList
     * object.
     */
    private void initRecyclerView() {
        if (srTractorLayout.isRefreshing()) {
            srTractorLayout.setRefreshing(false);
        }
        rvTractorList.setHasFixedSize(true);
        rvTractorList.setLayoutManager(new LinearLayoutManager(this));
        vsVehiclesAdapter = new VsVehiclesAdapter(filterTractorList);
        rvTractorList.setAdapter(vsVehiclesAdapter);
    }

    /**
     * Compares addresses exactly, including case, against devices found so far, unlike
     * filterNearbyTractors, which ignores case.
     */
    private boolean isInNearbyDeviceList(Asset tractor) {
        if (devices != null) {
            for (BluetoothDevice device : devices) {
                if (device.getAddress().equals(tractor.getEcmAddress())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shows the add-tractor dialog; its state dropdown lists the full names of all
     * RegistrationState values, and its Save button validates the fields, then either creates a
     * new tractor or reuses a stored one.
     */
    private void showAlertDialogAddVehicle() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_vs_information_asset, null);
        MaterialTextView mtvTitle = view.findViewById(R.id.mtvTitle);
        mtvTitle.setText(R.string.add_tractor);

        TextInputLayout tilName, tilVin, tilPlateNumber, tilPlateStateProv;
        tilName = view.findViewById(R.id.tilName);
        tilVin = view.findViewById(R.id.tilVin);
        tilPlateNumber = view.findViewById(R.id.tilPlateNumber);
        tilPlateStateProv = view.findViewById(R.id.tilPlateStateProv);

        List<String> listPlateStatePro = new ArrayList<>();
        for (Core.RegistrationState state : Core.RegistrationState.values()) {
            listPlateStatePro.add(state.getFullName());
        }
        AutoCompleteTextView autoCompleteTextView = view.findViewById(R.id.actvPlateStateProv);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, listPlateStatePro);
        autoCompleteTextView.setAdapter(adapter);

        builder.setView(view);
        alertDialog = builder.create();

        MaterialButton mbCancel, mbSave;
        mbCancel = view.findViewById(R.id.mbCancel);
        mbSave = view.findViewById(R.id.mbSave);


        mbCancel.setOnClickListener(v -> alertDialog.dismiss());
        mbSave.setOnClickListener(v -> {
            // Checks run in order and stop at the first failing field, so one tap shows at most
            // one field error and the dialog stays open.
            if (tilName.getEditText().getText().toString().trim().isEmpty()) {
                tilName.setError(getString(R.string.insert_vehicle_number));
            } else if (tilVin.getEditText().getText().toString().trim().isEmpty()) {
                tilVin.setError(getString(R.string.insert_vin_number));
            } else if (tilPlateNumber.getEditText().getText().toString().trim().isEmpty()) {
                tilPlateNumber.setError(getString(R.string.insert_plate_number));
            } else if (Objects.requireNonNull(tilPlateStateProv.getEditText()).getText().toString().trim().isEmpty()) {
                tilPlateStateProv.setError(getString(R.string.Select_Plate_state_prov));
            } else if (tilName.getEditText().getText().toString().trim().length() == 0 || tilName.getEditText().getText().toString().trim().length() > 10) {
                tilName.setError(getString(R.string.field_between, 1, 10));
            } else if (tilVin.getEditText().getText().toString().trim().length() != 17) {
                tilVin.setError(getString(R.string.vin_length_required));
            } else {
                // Raw field text is passed on; findToValidateTractor does its own trimming.
                tractorSelected = findToValidateTractor(tilName.getEditText().getText().toString(), tilVin.getEditText().getText().toString(), tilPlateNumber.getEditText().getText().toString());
                // No stored asset matches on number, VIN or plate, so a new tractor is built from
                // the fields.
                if (tractorSelected == null) {
                    tractorSelected = new Asset();
                    tractorSelected.setType(0);
                    tractorSelected.setNumber(tilName.getEditText().getText().toString());
                    tractorSelected.setVin(tilVin.getEditText().getText().toString());
                    tractorSelected.setPlate(tilPlateNumber.getEditText().getText().toString());

                    // The chosen full name is mapped back to its enum value so the short name can
                    // be stored.
                    Core.RegistrationState state = Arrays.stream(Core.RegistrationState.values())
                            .filter(p -> p.getFullName().equals(tilPlateStateProv.getEditText().getText().toString()))
                            .findFirst()
                            .orElse(null);

                    // Free text that matches no listed state is rejected
                    if (state == null) {
                        tilPlateStateProv.setError(getString(R.string.Select_Plate_state_prov));
                        return;
                    }

                    tractorSelected.setRegistrationState(state.getSmallName());

                    // A VIN that fails Utils.validateVin can still be used after the driver
                    // confirms; CreateNewTractor then builds the tractor that is returned.
                    if (Utils.validateVin(tractorSelected.getVin())) {
                        CreateNewTractor(tractorSelected.getNumber(), tractorSelected.getVin(), tractorSelected.getPlate(), tractorSelected.getRegistrationState());
                    } else {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
                        dialog.setCancelable(true)
                                .setTitle(R.string.confirmation)
                                .setMessage(getString(R.string.invalid_vin))
                                .setPositiveButton(getString(R.string.continue_tag), (confirmDialog, id) -> {
                                    confirmDialog.dismiss();
                                    CreateNewTractor(tractorSelected.getNumber(), tractorSelected.getVin(), tractorSelected.getPlate(), tractorSelected.getRegistrationState());

                                })
                                .setNegativeButton(getString(R.string.cancel), (confirmDialog, id) -> confirmDialog.dismiss());
                        AlertDialog alert = dialog.create();
                        alert.show();
                    }
                } else {
                    // Because the match came from number, VIN or plate, a differing plate means
                    // number or VIN matched; that stored tractor is flagged byCarrier, marked
                    // selected, and returned after confirmation.
                    if (!tractorSelected.getPlate().trim().equals(tilPlateNumber.getEditText().getText().toString().trim())) {
                        if (tractorSelected.getNumber().trim().equals(tilName.getEditText().getText().toString().trim()) || tractorSelected.getVin().trim().replace("-", "").equals(tilVin.getEditText().getText().toString().trim().replace("-", ""))) {
                            tractorSelected.setByCarrier(true);
                            tractorSelected.setSelected(true);
                            AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
                            dialog.setCancelable(true)
                                    .setTitle(R.string.confirmation)
                                    .setMessage(getString(R.string.text_tractor_by_carrier))
                                    .setPositiveButton(getString(R.string.continue_tag), (confirmDialog, id) -> {
                                        confirmDialog.dismiss();
                                        ReturnVehicleActivity(tractorSelected);
                                    })
                                    .setNegativeButton(getString(R.string.cancel), (confirmDialog, id) -> confirmDialog.dismiss());
                            AlertDialog alert = dialog.create();
                            alert.show();
                        }
                    } else {
                        // The plate equals that of the matched stored asset, so an error is shown
                        // on the plate field and nothing is returned.
                        tilPlateNumber.setError(getString(R.string.text_plate_error));

                    }
                }
            }
        });
        // Tapping outside does not close the dialog; only its Cancel button or a successful save
        // does.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleManager so resources load in the locale it sets.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    /**
     * Keeps models whose number, VIN or plate contains the query, ignoring case; a null query
     * becomes "", which every model contains. For example, "12" keeps a tractor numbered "T120".
     */
    protected List<Asset> filter(List<Asset> models, String query) {
        final List<Asset> filteredModelList = new ArrayList<>();
        final String lowerCaseQuery = (query != null) ? query.toLowerCase() : "";
        if (!models.isEmpty()) {
            for (Asset model : models) {
                final String text = model.getNumber().toLowerCase();
                final String vin = model.getVin().toLowerCase();
                final String plate = model.getPlate().toLowerCase();
                if (text.contains(lowerCaseQuery) || vin.contains(lowerCaseQuery) || plate.contains(lowerCaseQuery)) {
                    filteredModelList.add(model);
                }
            }
        }
        return filteredModelList;
    }

    @Override
    public void onAdapterStateChanged(int state) {
    }

    @Override
    public void onBackPressed() {
        // No result is set here, so the caller gets the default canceled result unless setResult
        // ran earlier.
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // InitCollection must run before LoadingEvents, which reads the lists, and LoadingUI
        // before LoadingEvents, which uses the views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vs_manage_vehicles);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.manage_tractors);
        InitCollection();
        LoadingUI();
        LoadingEvents();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.manage_vehicles, menu);
        HosClient hosClient = MySingleton.getInstance().getHosAppClient();
        // The add item is shown when no driver is active, or when the client forces neither asset
        // selection nor the ECM link.
        if (MySingleton.getInstance().getActiveDriver() == null || (hosClient != null && hosClient.getForceAssetSelection() == 0 && hosClient.getForceECMLinkConnection() == 0))
            menu.findItem(R.id.addVehicle).setVisible(true);

        MenuItem item = menu.findItem(R.id.svSearchVehicle);
        // The menu is built after LoadingEvents, so the adapter is read back from the view for the
        // search listener to use.
        rvTractorList = findViewById(R.id.rvVehicles);
        vsVehiclesAdapter = (VsVehiclesAdapter) rvTractorList.getAdapter();
        searchView = (SearchView) item.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Only non-empty text is passed on for filtering, lowercased first.
                if (newText != null && !newText.isEmpty()) {
                    onQueryTractorSearchChanged(newText.toLowerCase());
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the submit action to SearchView's default handling.
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Detaches the adapter, dismisses the dialog and clears the start-activity flag that
        // onPause sets.
        super.onDestroy();
        if (rvTractorList != null) {
            rvTractorList.setAdapter(null);
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        MySingleton.getInstance().setFlagStartActivity(false);
    }

    @Override
    public void onDeviceBonded(BluetoothDevice device) {
        Log.i("BT", "onDeviceBonded: " + device.getAddress());
    }

    @Override
    public void onDeviceConnected(BluetoothDevice device) {
        Log.i("BT", "onDeviceConnected: " + device.getAddress());
    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice device) {
        Log.i("BT", "onDeviceDisconnected: " + device.getAddress());
    }

    @Override
    public void onDeviceFound(BluetoothDevice device) {
        // Runs on the UI thread because it changes devices, the display list and the adapter.
        runOnUiThread(() -> {
            try {
                if (device != null) {
                    // Devices without a name are ignored. Under the Canada rule set, when Canada
                    // use is allowed, device types not permitted there are skipped before being
                    // recorded.
                    if (device.getName() != null) {
                        Core.BTDeviceType btDeviceType = BluetoothConnectionManager.getInstance().getDeviceType(device.getName());
                        if (Utils.isRuleSetCanada() && Utils.isAllowToUseCanada() && !Utils.isDeviceAllowToUseCanada(btDeviceType)) {
                            return;
                        }
                        devices.add(device);
                        onQueryTractorFounded(device.getAddress());
                    }
                }
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().log(ex.getMessage());
            }
        });
    }

    @Override
    public void onDeviceUnbonded(BluetoothDevice device) {
        Log.i("BT", "onDeviceUnbonded: " + device.getAddress());
    }

    @Override
    public void onDiscoveryFinished() {
        FinishDiscovery();
    }

    @Override
    public void onDiscoveryStarted() {
        // Each run starts with an empty device list and display list; a 20000 ms timer then
        // cancels discovery and stops the spinner if they are still active.
        if (srTractorLayout != null)
            srTractorLayout.setRefreshing(true);
        devices = new ArrayList<>();
        filterTractorList = new ArrayList<>();
        // The no-argument Handler posts to the looper of the thread that calls this method.
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            if (BluetoothConnectionManager.getInstance().isDiscovering()) {
                BluetoothConnectionManager.getInstance().cancelDiscovery();
            }
            if (srTractorLayout.isRefreshing()) {
                srTractorLayout.setRefreshing(false);
            }
        }, 20000L);
    }

    @Override
    public void onNameChanged(BluetoothDevice device, String value) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home behaves like Cancel; the add item opens the add-tractor dialog; both then pass on
        // to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                setResult(RESULT_CANCELED, new Intent());
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                break;

            case R.id.addVehicle:
                showAlertDialogAddVehicle();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses the add dialog when the activity pauses, then records in the singleton that a
        // start is flagged and that this activity is in the foreground.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(VsManageVehiclesActivity.this);
    }

    /**
     * Appends the tractor matching the address to filterTractorList and animates the adapter to it
     * when the list is non-empty. An empty address skips matching but still refreshes an existing
     * non-empty list. Repeated calls accumulate matches in the same list.
     */
    public void onQueryTractorFounded(String address) {
        if (!address.isEmpty()) {
            filterNearbyTractors(originalTractorList, address);
        }
        if (vsVehiclesAdapter != null && filterTractorList != null) {
            if (!filterTractorList.isEmpty()) {
                vsVehiclesAdapter.animateTo(filterTractorList);
            }
        }
    }

    /**
     * Filters originalTractorList in All mode and filterTractorList in Nearby mode. When the
     * adapter field is null it is only read back from the view, so that call changes no rows.
     */
    public void onQueryTractorSearchChanged(String query) {
        List<Asset> filteredModelList = new ArrayList<>();
        if (rvTractorList == null) {
            rvTractorList = findViewById(R.id.rvVehicles);
        } else {
            if (!query.isEmpty()) {
                filteredModelList = filter(mbAll.isSelected() ? originalTractorList : filterTractorList, query);
            } else {
                filteredModelList.addAll(mbAll.isSelected() ? originalTractorList : filterTractorList);
            }
        }
        if (vsVehiclesAdapter == null) {
            vsVehiclesAdapter = (VsVehiclesAdapter) rvTractorList.getAdapter();
        } else {
            vsVehiclesAdapter.animateTo(filteredModelList);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and removing in onStop limits Bluetooth callbacks to the time the
        // activity is visible.
        BluetoothConnectionManager.getInstance().addListener(this);
    }

    @Override
    protected void onStop() {
        // Discovery is cancelled before the listener is removed.
        BluetoothConnectionManager.getInstance().cancelDiscovery();
        BluetoothConnectionManager.getInstance().removeListener(this);
        super.onStop();
    }
}
