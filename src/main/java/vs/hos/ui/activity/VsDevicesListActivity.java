/*
 * Lets the user scan for Bluetooth devices and shows the found devices that pass the name,
 * Canada-compliance and forced-address filters. It also shows the status of the device the
 * connection manager already holds. The activity registers itself with BluetoothConnectionManager
 * in onStart and removes itself in onStop, so discovery and bond/connection callbacks reach it
 * only between those calls. Discovery callbacks post their UI work through runOnUiThread. Scanning
 * first resets stored ECM connection state. Leaving without a connection asks for confirmation,
 * then chooses the next screen from the origin extra.
 */
package vs.hos.ui.activity;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.LoginActivity;
import apollo.hos.R;

import bussinessLogic.ECMLinkUpgradeBL;
import bussinessLogic.EldBL;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ecm.connection.BluetoothConnectionManager;
import ecm.connection.ConnectionManager;
import ecm.connection.IBluetoothListener;
import ecm.data.ECMDataManager;

import java.util.ArrayList;
import java.util.List;

import services.BluetoothService;

import utils.Core;
import utils.LocaleManager;
import utils.MySingleton;
import utils.Utils;

import vs.hos.adapters.VsDevicesListAdapter;

public class VsDevicesListActivity extends AppCompatActivity implements View.OnClickListener, IBluetoothListener {

    /**
     * Caller tag from the "origin" extra, defaulting to "vehicle_profile" only when the intent has
     * extras. With no extras it stays null, so in onBackPressed it matches no branch: the user
     * goes to login if there is no active driver, otherwise stays here.
     */
    private String origin;
    /**
     * Read from the "login" extra, handed to the adapter and passed on to whichever screen comes
     * next.
     */
    private boolean isFromLogin;
    private List<BluetoothDevice> devices = new ArrayList<>();
    /**
     * Holds the most recently created loading or adapter-disabled dialog, which FinishDiscovery
     * dismisses if it is still showing.
     */
    private AlertDialog alertDialog;
    private RecyclerView rvDevices;
    private VsDevicesListAdapter adapter;
    private ProgressBar progressBar;
    private LinearLayoutCompat llDeviceSelected;
    private MaterialButton mbScan;
    private MaterialButton mbContinue;
    private MaterialTextView mtName;
    private MaterialTextView mtAddress;
    private AppCompatImageView acivDevice;
    private MaterialTextView mtvStatus;

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with the locale from LocaleManager so resources load in the
        // chosen language.
        super.attachBaseContext(LocaleManager.setLocale(base));
    }

    @Override
    public void onDeviceFound(BluetoothDevice bluetoothDevice) {
        // A device is listed only if it has a non-empty name and is not already in devices;
        // unnamed devices are dropped silently.
        runOnUiThread(() -> {
            try {
                // Si el Dispositivo no existe, lo agrego a la lista
                if (bluetoothDevice != null && bluetoothDevice.getName() != null && bluetoothDevice.getName().length() > 0 && !devices.contains(bluetoothDevice)) {
                    //Revison para Compliance
                    boolean isACompliantDevice = true;
                    // The device type is derived from the advertised name and matters only for the
                    // Canada check below.
                    Core.BTDeviceType btDeviceType = BluetoothConnectionManager.getInstance().getDeviceType(bluetoothDevice.getName());
                    // The compliance check applies only when both Canada flags are true; otherwise
                    // every named device counts as compliant.
                    if (Utils.isRuleSetCanada() && Utils.isAllowToUseCanada()) {
                        isACompliantDevice = Utils.isDeviceAllowToUseCanada(btDeviceType);
                    }
                    if (isACompliantDevice) {
                        // When a forced ECMLink connection is set to 1, only the device whose
                        // address matches the stored ELD address is added. Both sides are
                        // lowercased and stripped of colons, so "AA:BB:CC:00:11:22" matches
                        // "aabbcc001122".
                        if (MySingleton.getInstance().getEld().getForceECMLinkConnection() == 1) {
                            String deviceAddress = MySingleton.getInstance().getEld().getDeviceAddress().toLowerCase().replace(":", "");
                            String foundDeviceAddress = bluetoothDevice.getAddress().toLowerCase().replace(":", "");
                            if (foundDeviceAddress.equals(deviceAddress)) {
                                adapter.addDevice(bluetoothDevice);
                            }
                        } else {
                            adapter.addDevice(bluetoothDevice);
                        }
                    }
                }
            } catch (Exception e) {
                // If any call in the filter throws, the exception is logged to Crashlytics and
                // that device is skipped instead of crashing the activity.
                FirebaseCrashlytics.getInstance().log(e.getMessage());
            }
        });
    }

    @Override
    public void onNameChanged(BluetoothDevice bluetoothDevice, String s) {

    }

    @Override
    public void onDeviceBonded(BluetoothDevice bluetoothDevice) {
        // All four bond/connection callbacks just refresh the status label; the label reads the
        // manager's connection state, not the device passed in.
        setDeviceStatus(bluetoothDevice);
        Log.i("BT", "onDeviceBonded: " + bluetoothDevice.getAddress());
    }

    @Override
    public void onDeviceConnected(BluetoothDevice bluetoothDevice) {
        setDeviceStatus(bluetoothDevice);
        Log.i("BT", "onDeviceConnected: " + bluetoothDevice.getAddress());
    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice bluetoothDevice) {
        setDeviceStatus(bluetoothDevice);
        Log.i("BT", "onDeviceDisconnected: " + bluetoothDevice.getAddress());
    }

    @Override
    public void onDeviceUnbonded(BluetoothDevice bluetoothDevice) {
        setDeviceStatus(bluetoothDevice);
        Log.i("BT", "onDeviceUnbonded: " + bluetoothDevice.getAddress());
    }

    @Override
    public void onAdapterStateChanged(int i) {

    }

    @Override
    public void onDiscoveryStarted() {
        runOnUiThread(() -> {
            // While discovery runs, a loading dialog is shown and the scan button is disabled, so
            // a second scan cannot be started from here.
            showDialogLoading();
            mbScan.setTextColor(getResources().getColor(R.color.satusDisabledTextColor));
            mbScan.setEnabled(false);
        });
    }

    @Override
    public void onDiscoveryFinished() {
        FinishDiscovery();
    }

    /**
     * Shared end-of-scan step for the discovery callback, back confirmation and continue. On the
     * UI thread it dismisses the tracked dialog and turns the scan button back on.
     */
    private void FinishDiscovery() {
        runOnUiThread(() -> {
            if (alertDialog != null && alertDialog.isShowing()) alertDialog.dismiss();
            mbScan.setTextColor(getResources().getColor(R.color.scanTextColor));
            mbScan.setEnabled(true);
        });
    }

    @Override
    public void onBackPressed() {
        try {
            // The dialog is not cancelable, so only Cancel or OK closes it. OK cancels discovery
            // before choosing the next screen.
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
            builder.setCancelable(false)
                    .setTitle(getString(R.string.warning))
                    .setMessage(getString(R.string.continue_without_odometer))
                    .setNegativeButton(getString(R.string.cancel), (dialogInterface, i) -> dialogInterface.dismiss())
                    .setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                        BluetoothConnectionManager.getInstance().cancelDiscovery();
                        FinishDiscovery();

                        Intent intent;
                        // The "principal" origin returns to an existing main screen instance
                        // thanks to CLEAR_TOP|SINGLE_TOP. A missing active driver always leads to
                        // login, whatever the origin.
                        if ("principal".equals(origin)) {
                            intent = new Intent(VsDevicesListActivity.this, VsMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        } else if (MySingleton.getInstance().getActiveDriver() == null) {
                            intent = new Intent(VsDevicesListActivity.this, LoginActivity.class);
                        } else if ("vehicle_profile".equals(origin)) {
                            intent = new Intent(VsDevicesListActivity.this, VsVehicleProfileActivity.class);
                        } else {
                            // Any other origin, such as "diagnostic" with an active driver, only
                            // closes the dialog and keeps the user on this screen.
                            return;
                        }
                        // The next screen is told it came from "devices_list" and receives the
                        // login flag unchanged.
                        intent.putExtra("origin", "devices_list");
                        intent.putExtra("login", isFromLogin);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            // Failures while building or showing the dialog are only logged.
            Log.e("Geometris", "DevicesListActivity: onBackPressed: " + e.getMessage(), e);
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vs_device_list);
        setTitle(R.string.select_device);

        // Extras must be read before the adapter is built below, because the adapter receives
        // isFromLogin at construction.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            origin = extras.getString("origin", "vehicle_profile");
            isFromLogin = extras.getBoolean("login", false);
        }

        mbScan = findViewById(R.id.mbScan);
        mbScan.setOnClickListener(view -> {
            // With the adapter off, the dialog's Accept only asks the manager to enable it; no
            // scan starts, so the user has to tap scan again.
            if (!BluetoothConnectionManager.getInstance().isAdapterEnabled()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
                builder.setCancelable(false)
                        .setTitle(getString(R.string.action_required))
                        .setMessage(getString(R.string.bt_adapter_disabled))
                        .setPositiveButton(getString(R.string.accept), (dialog, which) -> BluetoothConnectionManager.getInstance().enableAdapter());
                alertDialog = builder.create();
                alertDialog.show();
            } else {
                // Before a new scan, ECMLink upgrade state is cleared and the current device is
                // disconnected. The ECM reported flag, the ECM variables and the last ECM odometer
                // are also reset, so no value from the previous device carries into the next
                // connection.
                ECMLinkUpgradeBL.CleanECMLinkUpgrade();

                // The flag passed is true only when forced ECMLink connection is off.
                BluetoothConnectionManager.getInstance().disconnectDevice(!EldBL.forceECMLinkConnection());
                //Borra el flag de la conexion del dispositivo
                Utils.SaveKey("ECM_CONNECTION_REPORTED", "0");
                //Borra las variables de la conexion del dispositivo
                BluetoothService.ResetECMVariables();
                //Borra el ultimo odometro de ECM
                ECMDataManager.getInstance().resetLastOdometer();

                // The list and adapter are cleared and the selected-device panel hidden, so only
                // results of this scan appear.
                if (devices != null)
                    devices.clear();
                adapter.clearDevices();
                llDeviceSelected.setVisibility(View.GONE);

                // Discovery starts only if none is already running.
                if (!BluetoothConnectionManager.getInstance().isDiscovering()) {
                    BluetoothConnectionManager.getInstance().startDiscovery();
                }
            }
        });

        mbContinue = findViewById(R.id.mbContinue);
        mbContinue.setOnClickListener(view -> {
            // When connected, this branch just stops discovery and restores the scan button; it
            // starts no other activity. Otherwise the user must confirm before moving to
            // diagnostics without a connection.
            if (BluetoothConnectionManager.getInstance().isDeviceConnected()) {
                BluetoothConnectionManager.getInstance().cancelDiscovery();
                FinishDiscovery();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
                builder.setCancelable(false)
                        .setTitle(getString(R.string.warning))
                        .setMessage(getString(R.string.continue_without_odometer))
                        .setNegativeButton(getString(R.string.cancel), (dialogInterface, i) -> dialogInterface.dismiss())
                        .setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> {
                            dialogInterface.dismiss();
                            BluetoothConnectionManager.getInstance().cancelDiscovery();
                            FinishDiscovery();
                            startActivity(new Intent(view.getContext(), VsDiagnosticActivity.class)
                                    .putExtra("origin", "devices_list")
                                    .putExtra("login", isFromLogin));
                            finish();
                            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        LinearLayoutManager llm = new LinearLayoutManager(this);
        DividerItemDecoration did = new DividerItemDecoration(this, llm.getOrientation());

        // The adapter starts empty; onDeviceFound fills it.
        adapter = new VsDevicesListAdapter(new ArrayList<>(), isFromLogin, this);

        rvDevices = findViewById(R.id.rvDevices);
        rvDevices.setLayoutManager(llm);
        rvDevices.addItemDecoration(did);
        rvDevices.setAdapter(adapter);

        progressBar = findViewById(R.id.progressBar);
        llDeviceSelected = findViewById(R.id.llDeviceSelected);
        mbScan = findViewById(R.id.mbScan);

        mtName = findViewById(R.id.mtvName);
        mtAddress = findViewById(R.id.mtvAddress);
        acivDevice = findViewById(R.id.acivDevice);
        mtvStatus = findViewById(R.id.mtvStatus);

        // If the manager already holds a device, the panel shows its name (falling back to the eld
        // string when the name is null or empty), address, status and type image. Otherwise the
        // panel is hidden.
        BluetoothDevice bluetoothDevice = BluetoothConnectionManager.getInstance().getDevice();
        if (bluetoothDevice != null) {
            llDeviceSelected.setVisibility(View.VISIBLE);
            mtName.setText(bluetoothDevice.getName() != null && bluetoothDevice.getName().length() > 0 ? bluetoothDevice.getName() : getString(R.string.eld));
            mtAddress.setText(bluetoothDevice.getAddress());
            setDeviceStatus(bluetoothDevice);

            Core.BTDeviceType btDeviceType = ConnectionManager.getInstance().getDeviceType(bluetoothDevice.getName());
            acivDevice.setImageResource(Utils.getDeviceImageFromDevice(btDeviceType));
        } else {
            llDeviceSelected.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Permissions are checked on every resume. The adapter is enabled only when nothing had to
        // be requested; after a permission request it waits for a later onResume.
        if (checkAndRequestPermissions() && !BluetoothConnectionManager.getInstance().isAdapterEnabled())
            BluetoothConnectionManager.getInstance().enableAdapter();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registration here pairs with removal in onStop.
        BluetoothConnectionManager.getInstance().addListener(this);
    }

    @Override
    protected void onStop() {
        // Discovery is cancelled before the listener is removed, so a scan does not keep running
        // with no screen listening.
        BluetoothConnectionManager.getInstance().cancelDiscovery();
        BluetoothConnectionManager.getInstance().removeListener(this);

        super.onStop();
    }

    /**
     * Returns true when nothing is missing. On API levels below S both checks are skipped, so it
     * always returns true. On S and above, any missing BLUETOOTH_CONNECT or BLUETOOTH_SCAN grant
     * is requested with request code 1 and false is returned.
     */
    private boolean checkAndRequestPermissions() {
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(VsDevicesListActivity.this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            listPermissionsNeeded.add(Manifest.permission.BLUETOOTH_CONNECT);
        }
        if (ContextCompat.checkSelfPermission(VsDevicesListActivity.this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            listPermissionsNeeded.add(Manifest.permission.BLUETOOTH_SCAN);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(VsDevicesListActivity.this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1);
            return false;
        }
        return true;
    }

    /**
     * Connected shows the connected text in colorPrimary; anything else shows disconnected in red.
     * A null device leaves the label as it was.
     */
    private void setDeviceStatus(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice != null) {
            if (BluetoothConnectionManager.getInstance().isDeviceConnected()) {
                mtvStatus.setText(getString(R.string.text_device_connected));
                mtvStatus.setTextColor(getResources().getColor(R.color.colorPrimary));
            } else {
                mtvStatus.setText(getString(R.string.text_device_disconnected));
                mtvStatus.setTextColor(Color.RED);
            }
        }
    }

    /**
     * The dialog is stored in alertDialog so FinishDiscovery can dismiss it when discovery ends.
     */
    private void showDialogLoading() {
        AlertDialog.Builder builder = new AlertDialog.Builder(VsDevicesListActivity.this, R.style.CustomAlertDialog);
        builder.setView(R.layout.dialog_vs_loading);
        alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar home arrow goes through the same confirmation as the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
