package ecm.connection;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;

import bussinessLogic.DTCCodeBL;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import modelClasses.dtc.DTCCodeReport;
import modelClasses.dtc.DTCReport;

import services.BluetoothService;

import utils.Core;
import utils.Utils;

/**
 * The link to the ELD (engine module). The device speaks a small line protocol over an RFCOMM
 * (serial port profile) channel, one message per line, "KEY=value":
 * <pre>
 * device -> app   VIN=&lt;vin&gt;  SPD=&lt;mph&gt;  ODO=&lt;miles&gt;  RPM=&lt;rpm&gt;  EHR=&lt;engine hours&gt;
 *                 FW=&lt;firmware version&gt;
 *                 DTC=&lt;id&gt;:&lt;name&gt;|&lt;id&gt;:&lt;name&gt;...   (nothing after "=" when there is no code)
 *                 FWAVAIL=&lt;version&gt;  FWNONE  FWDL=OK  FWDL=ERR:&lt;msg&gt;
 *                 FWPROG=&lt;0..100&gt;  FWDONE=&lt;version&gt;  FWFAIL=&lt;msg&gt;
 * app -> device   FW?  DTC?  FWCHECK  FWDOWNLOAD  FWUPDATE
 * </pre>
 * There is one link per app, so its state is shared by every manager; listeners are called on the
 * main thread.
 */
public abstract class ConnectionManager {

    /** Serial port profile. */
    protected static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    protected static final List<IBluetoothListener> bluetoothListeners = new CopyOnWriteArrayList<>();
    private static final List<IECMFirmware> firmwareListeners = new CopyOnWriteArrayList<>();
    /** The upgrade task that asked the device; the answers to its check and download go to it alone. */
    private static volatile IECMFirmware firmwareTask;
    private static final List<IDTCListener> dtcListeners = new CopyOnWriteArrayList<>();

    protected static volatile BluetoothDevice device;
    private static BluetoothSocket socket;
    private static OutputStream outputStream;
    private static ExecutorService writer;
    private static Thread reader;
    private static volatile boolean connected = false;
    private static volatile String firmwareVersion = "";

    public static ConnectionManager getInstance() {
        if (Utils.isSuntechConfig()) {
            return STConnectionManager.getInstance();
        }
        return BluetoothConnectionManager.getInstance();
    }

    public boolean isDeviceConnected() {
        return connected;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getMacAddress() {
        BluetoothDevice current = device;
        return connected && current != null ? current.getAddress() : "";
    }

    /**
     * The type of a device from its advertised name: the longest type name the name starts with,
     * ignoring case, spaces, dashes and underscores. An empty name asks for the current device.
     */
    public Core.BTDeviceType getDeviceType(String deviceName) {
        String name = deviceName;
        if (name == null || name.length() == 0) {
            BluetoothDevice current = device;
            name = null;
            if (current != null) {
                try {
                    name = current.getName();
                } catch (SecurityException ignored) {
                }
            }
        }
        if (name == null) {
            return Core.BTDeviceType.UNKNOWN;
        }

        String normalized = normalize(name);
        Core.BTDeviceType result = Core.BTDeviceType.UNKNOWN;
        int length = 0;
        for (Core.BTDeviceType type : Core.BTDeviceType.values()) {
            if (type == Core.BTDeviceType.UNKNOWN)
                continue;
            String typeName = normalize(type.name());
            if (typeName.length() > length && normalized.startsWith(typeName)) {
                result = type;
                length = typeName.length();
            }
        }
        return result;
    }

    private static String normalize(String value) {
        return value.toUpperCase().replace("_", "").replace("-", "").replace(" ", "");
    }

    /**
     * Opens the link to the device in the background. The previous link, if any, is closed first.
     */
    public void connectDevice(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null)
            return;

        closeLink();
        device = bluetoothDevice;
        firmwareVersion = "";

        Thread thread = new Thread(() -> runLink(bluetoothDevice), "ecm-link");
        thread.setDaemon(true);
        synchronized (ConnectionManager.class) {
            reader = thread;
        }
        thread.start();
    }

    private void runLink(BluetoothDevice bluetoothDevice) {
        BluetoothSocket linkSocket = null;
        try {
            linkSocket = bluetoothDevice.createRfcommSocketToServiceRecord(SPP_UUID);
            linkSocket.connect();

            synchronized (ConnectionManager.class) {
                if (reader != Thread.currentThread()) {
                    // Closed or replaced while connecting.
                    linkSocket.close();
                    return;
                }
                socket = linkSocket;
                outputStream = linkSocket.getOutputStream();
                writer = Executors.newSingleThreadExecutor();
                connected = true;
            }
            notifyBluetooth(listener -> listener.onDeviceConnected(bluetoothDevice));

            send("FW?");

            BufferedReader in = new BufferedReader(new InputStreamReader(linkSocket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null && reader == Thread.currentThread()) {
                handleLine(line.trim());
            }
        } catch (IOException | SecurityException e) {
            Utils.CreateLogFile("ConnectionManager.runLink: " + e.getMessage());
            synchronized (ConnectionManager.class) {
                if (linkSocket != null && linkSocket != socket) {
                    try {
                        linkSocket.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        } finally {
            boolean ended;
            synchronized (ConnectionManager.class) {
                ended = reader == Thread.currentThread();
                if (ended) {
                    closeStreams();
                    reader = null;
                }
            }
            if (ended) {
                notifyBluetooth(listener -> listener.onDeviceDisconnected(bluetoothDevice));
            }
        }
    }

    /**
     * Closes the link. When forgetDevice is true the device is forgotten as well, so getDevice
     * gives null until another one is connected.
     */
    public void disconnectDevice(boolean forgetDevice) {
        BluetoothDevice current = device;
        boolean wasConnected = closeLink();
        if (forgetDevice) {
            device = null;
        }
        if (wasConnected && current != null) {
            notifyBluetooth(listener -> listener.onDeviceDisconnected(current));
        }
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /**
     * A device that reported its firmware version takes the firmware commands.
     */
    public boolean isDeviceUpgradeable() {
        return connected && firmwareVersion.length() > 0;
    }

    private static boolean closeLink() {
        synchronized (ConnectionManager.class) {
            boolean wasConnected = connected;
            Thread current = reader;
            reader = null;
            closeStreams();
            if (current != null) {
                current.interrupt();
            }
            return wasConnected;
        }
    }

    private static void closeStreams() {
        connected = false;
        if (writer != null) {
            writer.shutdown();
            writer = null;
        }
        if (socket != null) {
            try {
                socket.getInputStream().close();
            } catch (IOException ignored) {
            }
            try {
                socket.getOutputStream().close();
            } catch (IOException ignored) {
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        socket = null;
        outputStream = null;
    }

    /**
     * Sends one command line to the device; false when there is no link.
     */
    protected boolean send(String command) {
        synchronized (ConnectionManager.class) {
            if (!connected || writer == null)
                return false;
            final OutputStream out = outputStream;
            writer.execute(() -> {
                try {
                    out.write((command + "\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                } catch (IOException e) {
                    Utils.CreateLogFile("ConnectionManager.send: " + e.getMessage());
                }
            });
            return true;
        }
    }

    private void handleLine(String line) {
        if (line.length() == 0)
            return;

        int separator = line.indexOf('=');
        String key = (separator < 0 ? line : line.substring(0, separator)).trim().toUpperCase();
        String value = separator < 0 ? "" : line.substring(separator + 1).trim();

        switch (key) {
            case "FW":
                firmwareVersion = value;
                break;
            case "DTC":
                onDTCLine(value);
                break;
            case "FWAVAIL":
                notifyFirmwareAnswer(IECMFirmware::onFirmwareAvailable);
                break;
            case "FWNONE":
                notifyFirmwareAnswer(IECMFirmware::onFirmwareNotNecessary);
                break;
            case "FWDL":
                if ("OK".equalsIgnoreCase(value)) {
                    notifyFirmwareAnswer(IECMFirmware::onDownloadSuccessful);
                } else {
                    String message = value.startsWith("ERR:") ? value.substring(4) : value;
                    notifyFirmwareAnswer(listener -> listener.onDownloadFailed(message));
                }
                break;
            case "FWPROG":
                try {
                    int progress = (int) Double.parseDouble(value);
                    notifyFirmware(listener -> listener.onFirmwareUpgradeProgress(progress));
                } catch (NumberFormatException e) {
                    Utils.CreateLogFile("ConnectionManager.FWPROG: " + value);
                }
                break;
            case "FWDONE":
                if (value.length() > 0) {
                    firmwareVersion = value;
                }
                notifyFirmware(IECMFirmware::onFirmwareUpgradeCompleted);
                break;
            case "FWFAIL":
                notifyFirmware(listener -> listener.onFirmwareUpgradeFailed(value));
                break;
            default:
                BluetoothService.UpdateECMValue(key, value);
                break;
        }
    }

    private void onDTCLine(String value) {
        List<DTCCodeReport> codes = new ArrayList<>();
        for (String item : value.split("\\|")) {
            if (item.trim().length() == 0)
                continue;
            int separator = item.indexOf(':');
            DTCCodeReport code = new DTCCodeReport();
            code.setDtcCodeId((separator < 0 ? item : item.substring(0, separator)).trim());
            code.setDtcCodeName(separator < 0 ? "" : item.substring(separator + 1).trim());
            // The line carries no start time, so a code is dated when reported (ms, as the DTC list reads it).
            code.setTimestamp(System.currentTimeMillis());
            codes.add(code);
        }
        DTCReport report = new DTCReport();
        report.setTimestamp(System.currentTimeMillis() / 1000);
        report.setCodes(codes);
        DTCCodeBL.AddDTCReport(report);
        new Handler(Looper.getMainLooper()).post(() -> {
            for (IDTCListener listener : dtcListeners) {
                listener.onDTCCodes(report);
            }
        });
    }

    public void addDTCListener(IDTCListener listener) {
        if (!dtcListeners.contains(listener))
            dtcListeners.add(listener);
        // The page asks for fresh codes; without a link it gets the error at once.
        if (!send("DTC?")) {
            listener.onDTCCodesError();
        }
    }

    public void removeDTCListener(IDTCListener listener) {
        dtcListeners.remove(listener);
    }

    public void addFirmwareListener(IECMFirmware listener) {
        if (!firmwareListeners.contains(listener))
            firmwareListeners.add(listener);
    }

    public void removeFirmwareListener(IECMFirmware listener) {
        firmwareListeners.remove(listener);
    }

    /**
     * While set (null clears it), the device's answers to FWCHECK and FWDOWNLOAD reach this task
     * only, not the screens that would ask the user again.
     */
    public void setFirmwareTask(IECMFirmware task) {
        firmwareTask = task;
    }

    private static void notifyFirmwareAnswer(Call<IECMFirmware> call) {
        IECMFirmware task = firmwareTask;
        if (task == null) {
            notifyFirmware(call);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> call.on(task));
        }
    }

    /**
     * Asks the device whether a newer firmware exists: onFirmwareAvailable or
     * onFirmwareNotNecessary follows.
     */
    public void checkFirmwareVersion() {
        if (!send("FWCHECK")) {
            notifyFirmware(listener -> listener.onFirmwareUpgradeFailed("Device not connected"));
        }
    }

    /**
     * Has the device fetch the new firmware: onDownloadSuccessful or onDownloadFailed follows.
     */
    public void downloadUpdate() {
        if (!send("FWDOWNLOAD")) {
            notifyFirmware(listener -> listener.onDownloadFailed("Device not connected"));
        }
    }

    /**
     * Installs the downloaded firmware: onFirmwareUpgradeProgress, then onFirmwareUpgradeCompleted
     * or onFirmwareUpgradeFailed.
     */
    public void startFirmwareUpdate() {
        if (!send("FWUPDATE")) {
            notifyFirmware(listener -> listener.onFirmwareUpgradeFailed("Device not connected"));
        }
    }

    protected interface Call<T> {
        void on(T listener);
    }

    protected static void notifyBluetooth(Call<IBluetoothListener> call) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (IBluetoothListener listener : bluetoothListeners) {
                call.on(listener);
            }
        });
    }

    private static void notifyFirmware(Call<IECMFirmware> call) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (IECMFirmware listener : firmwareListeners) {
                call.on(listener);
            }
        });
    }
}
