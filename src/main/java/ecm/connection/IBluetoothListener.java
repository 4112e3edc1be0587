package ecm.connection;

import android.bluetooth.BluetoothDevice;

/**
 * Scan and link events of the Bluetooth adapter, delivered on the main thread.
 */
public interface IBluetoothListener {

    void onAdapterStateChanged(int state);

    void onDeviceFound(BluetoothDevice device);

    void onNameChanged(BluetoothDevice device, String name);

    void onDeviceBonded(BluetoothDevice device);

    void onDeviceUnbonded(BluetoothDevice device);

    void onDeviceConnected(BluetoothDevice device);

    void onDeviceDisconnected(BluetoothDevice device);

    void onDiscoveryStarted();

    void onDiscoveryFinished();
}
