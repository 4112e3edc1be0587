/*
 * Drives the firmware upgrade screen, which disables the upgrade button on click and re-enables it
 * when a run ends in result 0 or 1, a download decline or failure, an upgrade completion or
 * failure, or a cancel. With the Bluetooth config the click checks the connection, then runs
 * FirmwareTaskController behind a spinner dialog; the task reports labels through onProgressUpdate
 * and a result code through onPostExecute. With the Suntech config the click calls
 * STConnectionManager, and the firmware callbacks drive dialogs for download and install.
 * Progress, completion and failure callbacks update the title and bar on the UI thread. Listeners
 * are registered in onStart and removed in onStop.
 */
package vs.hos.ui.fragment;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import apollo.hos.R;

import bussinessLogic.ECMLinkUpgradeBL;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textview.MaterialTextView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ecm.connection.BluetoothConnectionManager;
import ecm.connection.ConnectionManager;
import ecm.connection.IBluetoothListener;
import ecm.connection.IECMFirmware;
import ecm.connection.STConnectionManager;

import interfaces.IDelegateFirmwareTaskControl;

import services.FloatingSmallViewService;

import tasks.FirmwareTaskController;

import utils.MySingleton;
import utils.Utils;

import vs.hos.interfaces.UIRefreshPage;
import vs.hos.ui.activity.VsMainActivity;

public class VsFirmwareFragment extends Fragment implements IBluetoothListener, IECMFirmware, IDelegateFirmwareTaskControl, UIRefreshPage {

    private View root;
    private ProgressDialog dialog;

    private LinearProgressIndicator lpProgressUpgrade;
    private MaterialTextView mtvTitle;
    private MaterialButton mbUpgrade;

    /**
     * These labels are matched in onProgressUpdate against the strings the task reports; any other
     * label is ignored.
     */
    private static final String CHECKING_NEW_FIRMWARE = "CHECKING_NEW_FIRMWARE";
    private static final String DOWNLOADING_FIRMWARE_FILE = "DOWNLOADING_FIRMWARE_FILE";

    /**
     * Non-null only while a Bluetooth firmware check task runs. It is set to null on cancel in
     * onPause, on disconnect and in onPostExecute.
     */
    private FirmwareTaskController firmwareTaskController;

    public VsFirmwareFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_vs_firmware, container, false);

        // The screen stays on during an upgrade; onDestroyView clears the same flag.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        VsMainActivity.uiRefreshPage = this;

        ///////////////////
        LoadingUI();
        // LoadingEvent must run after LoadingUI because the click listener uses mbUpgrade, which
        // LoadingUI assigns.
        LoadingEvent();
        ///////////////////

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here is paired with removal in onStop, so callbacks reach this fragment
        // only while it is started.
        ConnectionManager.getInstance().addFirmwareListener(this);

        if (Utils.isBluetoothConfig())
            BluetoothConnectionManager.getInstance().addListener(VsFirmwareFragment.this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ConnectionManager.getInstance().removeFirmwareListener(this);

        if (Utils.isBluetoothConfig())
            BluetoothConnectionManager.getInstance().removeListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(getActivity());

        if (Utils.isBluetoothConfig()) {

            // Leaving the screen cancels a running check and re-enables the button so the user can
            // start again on return.
            if (firmwareTaskController != null) {

                firmwareTaskController.cancel(true);
                firmwareTaskController = null;
                mbUpgrade.setEnabled(true);
            }

            // dialog stays null until checkFirmware first runs, hence the null check.
            if (dialog != null && dialog.isShowing()) {

                dialog.dismiss();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        getActivity().stopService(new Intent(getContext(), FloatingSmallViewService.class));
    }

    @Override
    public void refreshPage() {
        // A refresh request from the activity only repeats onResume, which stops the floating view
        // service again.
        onResume();
    }

    public void LoadingUI() {

        mtvTitle = root.findViewById(R.id.mtvTitle);

        lpProgressUpgrade = root.findViewById(R.id.lpProgressUpgrade);
        // The range 0 to 100 matches the percentages passed to onFirmwareUpgradeProgress.
        lpProgressUpgrade.setMax(100);
        lpProgressUpgrade.setIndeterminate(false);
        lpProgressUpgrade.setProgressCompat(0, true);

        mbUpgrade = root.findViewById(R.id.mbUpgrade);
    }

    public void LoadingEvent() {

        mbUpgrade.setOnClickListener(v -> {

            // Disabling first blocks a second start while one is in progress; every outcome path
            // that finishes a run turns the button back on.
            mbUpgrade.setEnabled(false);
            doUpgrade();
        });
    }

    @Override
    public void onAdapterStateChanged(int state) {

    }

    @Override
    public void onDeviceFound(BluetoothDevice device) {

    }

    @Override
    public void onDeviceBonded(BluetoothDevice device) {

    }

    @Override
    public void onDeviceUnbonded(BluetoothDevice device) {

    }

    @Override
    public void onDiscoveryStarted() {

    }

    @Override
    public void onDiscoveryFinished() {

    }

    @Override
    public void onDeviceConnected(BluetoothDevice device) {

    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice device) {

        // A disconnect only matters while the check task runs. It cancels the task, restores the
        // button and shows the connect-ECM-link error.
        if (firmwareTaskController != null) {

            firmwareTaskController.cancel(true);
            firmwareTaskController = null;
            mbUpgrade.setEnabled(true);

            Utils.ShowDialog(getActivity(), getString(R.string.firmware_upgrade_error), getString(R.string.connect_ecm_link));
        }
    }

    @Override
    public void onNameChanged(BluetoothDevice device, String name) {

    }

    @Override
    public void onFirmwareUpgradeProgress(int i) {

        // View updates are posted to the UI thread, so this callback may come from any thread.
        getActivity().runOnUiThread(() -> {

            try {

                lpProgressUpgrade.setProgressCompat(i, true);

                String upgradingFirmware = getString(R.string.upgrading_firmware) + " " + i + "%";
                mtvTitle.setText(upgradingFirmware);

                // At 100 percent the title switches to verifying, and the bar spins
                // indeterminately until the completion or failure callback resets it.
                if (i == 100) {

                    mtvTitle.setText(getString(R.string.verifying_firmware));
                    lpProgressUpgrade.setIndeterminate(true);
                }

            } catch (java.lang.Exception e) {

                // getString throws if the fragment is no longer attached, so such errors are
                // logged instead of crashing.
                FirebaseCrashlytics.getInstance().log(e.getMessage());
            }
        });
    }

    @Override
    public void onDownloadSuccessful() {

        // Answering No re-enables the button. Install Now starts the update and leaves the button
        // disabled while it runs.
        new AlertDialog.Builder(getContext(), R.style.CustomAlertDialog)
                .setMessage("Update downloaded.  Do you want to install the update now?")
                .setNegativeButton("No", (dialog, which) -> {

                    mbUpgrade.setEnabled(true);
                    dialog.dismiss();
                })
                .setPositiveButton("Install Now", (dialog, which) -> {

                    STConnectionManager.getInstance().startFirmwareUpdate();

                    dialog.dismiss();

                }).show();
    }

    @Override
    public void onDownloadFailed(String msg) {

        getActivity().runOnUiThread(() -> {

            try {

                mtvTitle.setText(msg);
                mbUpgrade.setEnabled(true);
                lpProgressUpgrade.setIndeterminate(false);

                // The same cleanup call runs after upgrade completion and upgrade failure.
                ECMLinkUpgradeBL.CleanECMLinkUpgrade();

            } catch (java.lang.Exception ignored) {

            }
        });
    }

    @Override
    public void onFirmwareAvailable() {

        // Answering No re-enables the button. Download Now asks STConnectionManager for the update
        // and keeps the button disabled.
        new AlertDialog.Builder(getContext(), R.style.CustomAlertDialog)
                .setMessage("Update available.  Do you want to download the update now?")
                .setNegativeButton("No", (dialog, which) -> {

                    mbUpgrade.setEnabled(true);
                    dialog.dismiss();
                })
                .setPositiveButton("Download Now", (dialog, which) -> {

                    STConnectionManager.getInstance().downloadUpdate();

                    dialog.dismiss();
                }).show();
    }

    @Override
    public void onFirmwareNotNecessary() {

        mbUpgrade.setEnabled(true);
        mtvTitle.setText(getString(R.string.no_upgrade_available));
    }

    @Override
    public void onFirmwareUpgradeCompleted() {

        getActivity().runOnUiThread(() -> {

            mbUpgrade.setEnabled(true);

            mtvTitle.setText(getString(R.string.firmware_successfully_upgraded));

            lpProgressUpgrade.setIndeterminate(false);

            ECMLinkUpgradeBL.CleanECMLinkUpgrade();

            AlertDialog.Builder dialog = new AlertDialog.Builder(getContext(), R.style.CustomAlertDialog);
            // The dialog cannot be cancelled, so the only way out is OK, which navigates back to
            // the home screen.
            dialog.setTitle(getString(R.string.firmware_upgrade))
                    .setMessage(getString(R.string.firmware_successfully_upgraded))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok), (dialog1, which) -> {

                        Navigation.findNavController(root).navigate(R.id.action_nav_firmware_to_nav_home);
                    });
            dialog.create().show();
        });
    }

    @Override
    public void onFirmwareUpgradeFailed(String s) {

        getActivity().runOnUiThread(() -> {

            mbUpgrade.setEnabled(true);

            mtvTitle.setText(getString(R.string.upgrade_failed));
            lpProgressUpgrade.setIndeterminate(false);

            ECMLinkUpgradeBL.CleanECMLinkUpgrade();
        });
    }

    @Override
    public void onProgressUpdate(String label) {

        // Labels other than the two constants return early and leave the dialog message unchanged.
        int resId = 0;

        if (CHECKING_NEW_FIRMWARE.equals(label)) {

            resId = R.string.checking_new_firmware;

        } else if (DOWNLOADING_FIRMWARE_FILE.equals(label)) {

            resId = R.string.downloading_firmware_file;

        } else {
            return;
        }

        String message = getString(resId);

        // dialog is set here because checkFirmware creates it before it executes the task that
        // reports these labels.
        dialog.setMessage(message);
    }

    @Override
    public void onPostExecute(Integer integer) {

        // The spinner is dismissed and the task reference is cleared before the result is read, so
        // a later click starts a fresh task.
        dialog.dismiss();
        firmwareTaskController = null;

        try {

            // Result 1 means no upgrade and re-enables the button. Result 2 shows the upgrading
            // title and keeps the button disabled while the upgrade callbacks run. Result 0 only
            // re-enables the button. A null Integer throws while unboxing and is logged below.
            switch (integer) {

                case 1:
                    mbUpgrade.setEnabled(true);
                    mtvTitle.setText(getString(R.string.no_upgrade_available));
                    break;

                case 2:
                    mtvTitle.setText(getString(R.string.upgrading_firmware));
                    break;

                case 0:
                    mbUpgrade.setEnabled(true);
                    break;
            }

        } catch (java.lang.Exception e) {

            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    private void doUpgrade() {

        // The Bluetooth path needs a connected device before checking; if none is connected, the
        // button is re-enabled and an error dialog is shown.
        if (Utils.isBluetoothConfig()) {

            if (ConnectionManager.getInstance().isDeviceConnected()) {

                checkFirmware();
            } else {

                mbUpgrade.setEnabled(true);
                Utils.ShowDialog(getActivity(), getString(R.string.firmware_upgrade_error), getString(R.string.connect_ecm_link));
            }

        } else if (Utils.isSuntechConfig()) {

            STConnectionManager.getInstance().checkFirmwareVersion();
        }
    }

    private void checkFirmware() {

        // A new spinner is built for each check and cannot be cancelled, so only onPostExecute or
        // onPause dismisses it.
        dialog = new ProgressDialog(getContext());
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(false);
        dialog.show();

        firmwareTaskController = new FirmwareTaskController();
        // The listener is set before execute so progress labels and the result come back to this
        // fragment.
        firmwareTaskController.setListener(this);
        firmwareTaskController.execute();
    }
}
