package stubdevice;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Stand-in for the Bluetooth ELD (engine module) hardware, for tests and the start under
 * Robolectric. It is not part of the app: it plays the device on Robolectric's Bluetooth shadows.
 * <p>
 * install() switches the shadow adapter on, grants the Bluetooth permissions, and makes a paired
 * device with the given name and address. A scan started by the app finds it (the discovery
 * broadcasts are sent here, as the radio would) and ends after a second. Once the app opens the
 * RFCOMM link, the device sends its readings every second in the app's line protocol (see
 * ecm.connection.ConnectionManager): VIN, SPD (mph), ODO (miles), RPM, EHR (hours); it answers
 * FW?, DTC?, FWCHECK, FWDOWNLOAD and FWUPDATE. The odometer runs with the speed and the engine
 * hours with the RPM. The setters change the readings at any time.
 */
public final class EldDeviceStandIn {

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final long TICK = 200L;
    private static final long READING_INTERVAL = 1000L;
    private static final long DISCOVERY_TIME = 1000L;

    private final Application application;
    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<String> commands = Collections.synchronizedList(new ArrayList<>());
    private final Thread thread;

    private volatile boolean running = true;
    private volatile String vin = "1XKAD49X5DJ100101";
    private volatile double speed = 0;
    private volatile double odometer = 120000;
    private volatile double rpm = 650;
    private volatile double engineHours = 8000;
    private volatile String[] dtcCodes = new String[0];
    private volatile String firmware = "1.0.0";
    private volatile String availableFirmware = null;
    private volatile boolean firmwareDownloaded = false;

    private BluetoothSocket socket;
    private OutputStream feeder;
    private volatile boolean linked = false;

    private EldDeviceStandIn(String name, String address) {
        application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);

        adapter = application.getSystemService(BluetoothManager.class).getAdapter();
        ShadowBluetoothAdapter shadowAdapter = shadowOf(adapter);
        shadowAdapter.setEnabled(true);

        device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowAdapter.setBondedDevices(Collections.singleton(device));

        thread = new Thread(this::run, "eld-device-stand-in");
        thread.setDaemon(true);
    }

    /**
     * Puts the device within reach of the app, e.g. install("GEOMETRIS ELD", "00:11:22:33:44:55").
     * The name decides the type the app sees (ConnectionManager.getDeviceType).
     */
    public static EldDeviceStandIn install(String name, String address) {
        EldDeviceStandIn standIn = new EldDeviceStandIn(name, address);
        standIn.thread.start();
        return standIn;
    }

    /** Switches the device off: the link drops and it is no longer found. */
    public void uninstall() {
        running = false;
        thread.interrupt();
        OutputStream out = feeder;
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
        dropLink();
        shadowOf(adapter).setBondedDevices(Collections.emptySet());
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /** True while the app holds the link open. */
    public boolean isConnected() {
        return linked;
    }

    /** The command lines received from the app, oldest first. */
    public List<String> getCommands() {
        synchronized (commands) {
            return new ArrayList<>(commands);
        }
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public void setSpeed(double mph) {
        this.speed = mph;
    }

    public void setOdometer(double miles) {
        this.odometer = miles;
    }

    public void setRpm(double rpm) {
        this.rpm = rpm;
    }

    public void setEngineHours(double hours) {
        this.engineHours = hours;
    }

    /** Codes as "id:name", e.g. "P0217:Engine over temperature". */
    public void setDtcCodes(String... codes) {
        this.dtcCodes = codes;
    }

    public void setFirmware(String version) {
        this.firmware = version;
    }

    /** A newer firmware the device can fetch and install; null for none. */
    public void setAvailableFirmware(String version) {
        this.availableFirmware = version;
        this.firmwareDownloaded = false;
    }

    private void run() {
        boolean wasDiscovering = false;
        long discoveryStart = 0;
        long lastReading = 0;

        while (running) {
            long now = System.currentTimeMillis();

            // The radio: a scan finds this device and ends after DISCOVERY_TIME.
            boolean discovering = adapter.isDiscovering();
            if (discovering && !wasDiscovering) {
                discoveryStart = now;
                broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
                broadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                        .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                        .putExtra(BluetoothDevice.EXTRA_NAME, device.getName()));
            } else if (discovering && now - discoveryStart >= DISCOVERY_TIME) {
                adapter.cancelDiscovery();
                discovering = false;
            }
            if (!discovering && wasDiscovering) {
                broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
            }
            wasDiscovering = discovering;

            // The link: the app's RFCOMM socket to this device.
            try {
                if (socket == null) {
                    socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                }
                if (!linked && socket.isConnected()) {
                    openLink();
                    lastReading = 0;
                } else if (linked && !socket.isConnected()) {
                    dropLink();
                }
                if (linked && now - lastReading >= READING_INTERVAL) {
                    double hours = lastReading == 0 ? 0 : (now - lastReading) / 3600000.0;
                    odometer += speed * hours;
                    if (rpm > 0)
                        engineHours += hours;
                    lastReading = now;
                    send("VIN=" + vin);
                    send("SPD=" + format(speed));
                    send("ODO=" + format(odometer));
                    send("RPM=" + format(rpm));
                    send("EHR=" + format(engineHours));
                }
            } catch (IOException e) {
                dropLink();
            }

            try {
                Thread.sleep(TICK);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void openLink() {
        feeder = shadowOf(socket).getInputStreamFeeder();
        linked = true;
        BufferedReader in = new BufferedReader(new InputStreamReader(shadowOf(socket).getOutputStreamSink(), StandardCharsets.UTF_8));
        Thread reader = new Thread(() -> readCommands(in), "eld-device-stand-in-commands");
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * The app closed the link (or the device is switched off). Robolectric hands out one socket
     * for every RFCOMM connection; it is dropped so that the next connection gets a fresh one.
     */
    private synchronized void dropLink() {
        linked = false;
        feeder = null;
        socket = null;
        try {
            Field cached = ShadowBluetoothDevice.class.getDeclaredField("bluetoothSocket");
            cached.setAccessible(true);
            cached.set(null, null);
        } catch (ReflectiveOperationException ignored) {
        }
    }

    private void readCommands(BufferedReader in) {
        while (running && linked) {
            try {
                String line = in.readLine();
                if (line == null)
                    return;
                answer(line.trim());
            } catch (IOException e) {
                // A writer thread of the app that ended makes the pipe complain; the link itself
                // is watched by run().
                try {
                    Thread.sleep(TICK);
                } catch (InterruptedException interrupted) {
                    return;
                }
            }
        }
    }

    private void answer(String command) throws IOException {
        commands.add(command);
        switch (command) {
            case "FW?":
                send("FW=" + firmware);
                break;
            case "DTC?":
                send("DTC=" + String.join("|", dtcCodes));
                break;
            case "FWCHECK":
                send(availableFirmware != null && !availableFirmware.equals(firmware) ? "FWAVAIL=" + availableFirmware : "FWNONE");
                break;
            case "FWDOWNLOAD":
                firmwareDownloaded = availableFirmware != null;
                send(firmwareDownloaded ? "FWDL=OK" : "FWDL=ERR:No firmware available");
                break;
            case "FWUPDATE":
                if (!firmwareDownloaded) {
                    send("FWFAIL=No firmware downloaded");
                    break;
                }
                for (int progress = 0; progress <= 100; progress += 25) {
                    send("FWPROG=" + progress);
                }
                firmware = availableFirmware;
                availableFirmware = null;
                firmwareDownloaded = false;
                send("FWDONE=" + firmware);
                break;
        }
    }

    private synchronized void send(String line) throws IOException {
        OutputStream out = feeder;
        if (out == null)
            return;
        out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private void broadcast(Intent intent) {
        mainHandler.post(() -> application.sendBroadcast(intent));
    }

    private static String format(double value) {
        return String.format(Locale.US, "%.1f", value);
    }
}
