/*
 * Wraps the Android Bluetooth adapter for the ELD: turning it on, scanning for devices, and
 * passing the adapter's system broadcasts to the IBluetoothListener list shared through
 * ConnectionManager. A single receiver is registered with the application context when a listener
 * is added and none is registered yet, and unregistered when the last listener leaves. Listeners
 * therefore get broadcasts only while at least one is registered. Each adapter call looks the
 * adapter up again, treats a missing one as "do nothing" or false, and logs or swallows permission
 * failures instead of throwing them.
 */
package ecm.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.core.content.ContextCompat;

import utils.MyApplication;
import utils.Utils;

/**
 * The ELD over classic Bluetooth: the adapter, the scan for devices and its listeners. The link
 * itself is the one of ConnectionManager.
 */
public class BluetoothConnectionManager extends ConnectionManager {

    private static BluetoothConnectionManager instance;

    /** Where the receiver is registered while there are listeners. */
    private Context receiverContext;

    /**
     * One receiver instance is kept so that unregisterReceiver removes exactly the object that was
     * registered.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null)
                return;

            // Read before the switch because several device actions use it; adapter-wide actions
            // carry no device, so those cases never touch it.
            BluetoothDevice found = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // A broadcast without the state extra is passed on as BluetoothAdapter.ERROR.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    notifyBluetooth(listener -> listener.onAdapterStateChanged(state));
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                    notifyBluetooth(IBluetoothListener::onDiscoveryStarted);
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    notifyBluetooth(IBluetoothListener::onDiscoveryFinished);
                    break;
                case BluetoothDevice.ACTION_FOUND:
                    if (found != null)
                        notifyBluetooth(listener -> listener.onDeviceFound(found));
                    break;
                case BluetoothDevice.ACTION_NAME_CHANGED:
                    String name = intent.getStringExtra(BluetoothDevice.EXTRA_NAME);
                    if (found != null)
                        notifyBluetooth(listener -> listener.onNameChanged(found, name));
                    break;
                case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                    // A missing bond extra reads as BOND_NONE and is reported as unbonded.
                    // BOND_BONDING and any other state fall through with no call, so listeners see
                    // only the two end states.
                    int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
                    if (found != null && bondState == BluetoothDevice.BOND_BONDED)
                        notifyBluetooth(listener -> listener.onDeviceBonded(found));
                    else if (found != null && bondState == BluetoothDevice.BOND_NONE)
                        notifyBluetooth(listener -> listener.onDeviceUnbonded(found));
                    break;
            }
        }
    };

    private BluetoothConnectionManager() {
    }

    public static synchronized BluetoothConnectionManager getInstance() {
        if (instance == null) {
            instance = new BluetoothConnectionManager();
        }
        return instance;
    }

    /**
     * The adapter's broadcasts are received while at least one listener is registered.
     */
    public synchronized void addListener(IBluetoothListener listener) {
        // The contains check drops duplicates, so a listener added twice is still called once per
        // event.
        if (!bluetoothListeners.contains(listener))
            bluetoothListeners.add(listener);

        // A non-null receiverContext marks the receiver as registered. Registering again would
        // deliver each broadcast twice.
        if (receiverContext == null) {
            receiverContext = MyApplication.GetAppContext();
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            ContextCompat.registerReceiver(receiverContext, receiver, filter, ContextCompat.RECEIVER_EXPORTED);
        }
    }

    public synchronized void removeListener(IBluetoothListener listener) {
        bluetoothListeners.remove(listener);

        // Clearing receiverContext after unregistering lets a later addListener register afresh.
        // Removing a listener that is not in the list still unregisters if the list is empty.
        if (bluetoothListeners.isEmpty() && receiverContext != null) {
            receiverContext.unregisterReceiver(receiver);
            receiverContext = null;
        }
    }

    /**
     * Null when the system has no Bluetooth service or no adapter. Callers check for that instead
     * of failing.
     */
    private static BluetoothAdapter adapter() {
        BluetoothManager manager = (BluetoothManager) MyApplication.GetAppContext().getSystemService(Context.BLUETOOTH_SERVICE);
        return manager != null ? manager.getAdapter() : null;
    }

    public boolean isAdapterEnabled() {
        BluetoothAdapter adapter = adapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Turns the adapter on; from Android 13 on an app may only ask the user to do it.
     */
    @SuppressWarnings("deprecation")
    public void enableAdapter() {
        BluetoothAdapter adapter = adapter();
        if (adapter == null)
            return;
        try {
            // From Android 13 (TIRAMISU) on, the app cannot switch the adapter on itself, so it
            // opens the system prompt instead. FLAG_ACTIVITY_NEW_TASK is needed because the
            // activity starts from the application context, not from an activity.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                adapter.enable();
            } else {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApplication.GetAppContext().startActivity(intent);
            }
        } catch (Exception e) {
            // Any failure here is only logged, so the caller gets no signal that the adapter
            // stayed off.
            Utils.CreateLogFile("BluetoothConnectionManager.enableAdapter: " + e.getMessage());
        }
    }

    public boolean isDiscovering() {
        BluetoothAdapter adapter = adapter();
        try {
            // Without the scan permission the SecurityException is read as "not discovering".
            return adapter != null && adapter.isDiscovering();
        } catch (SecurityException e) {
            return false;
        }
    }

    /**
     * Starts a scan; the devices come through onDeviceFound until onDiscoveryFinished.
     */
    public void startDiscovery() {
        BluetoothAdapter adapter = adapter();
        try {
            // Found devices reach listeners through the receiver, so a scan started with no
            // listener registered reports nothing.
            if (adapter != null)
                adapter.startDiscovery();
        } catch (SecurityException e) {
            Utils.CreateLogFile("BluetoothConnectionManager.startDiscovery: " + e.getMessage());
        }
    }

    public void cancelDiscovery() {
        BluetoothAdapter adapter = adapter();
        try {
            if (adapter != null)
                adapter.cancelDiscovery();
        } catch (SecurityException e) {
            Utils.CreateLogFile("BluetoothConnectionManager.cancelDiscovery: " + e.getMessage());
        }
    }
}
