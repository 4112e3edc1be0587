/*
 * Holds this device's ELD settings as a serializable bean with no logic; each field changes only
 * through its setter.
 */
package modelClasses;

import java.io.Serializable;

/**
 * The configuration of this device as an ELD (mobile id, language, Bluetooth engine module address and flags).
 */
public class ELD implements Serializable {

    /**
     * The strings have no initializer, so mobileId, language and deviceAddress are null on a new
     * ELD until set.
     */
    private String mobileId;
    private String language;
    /**
     * configured and the other int settings are 0 on a new instance, and nothing here restricts
     * them to 0 or 1.
     */
    private int configured;
    /**
     * A long, while Event.eventSequenceId is an int, so a value moved between them must stay
     * within int range.
     */
    private long lastSequenceId;
    private int operatingMode;
    private int logEcmData;
    private int automaticLocation;
    private String deviceAddress;
    private int forceECMLinkConnection;

    public ELD() {
    }

    public String getMobileId() {
        return mobileId;
    }

    public void setMobileId(String mobileId) {
        this.mobileId = mobileId;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getConfigured() {
        return configured;
    }

    public void setConfigured(int configured) {
        this.configured = configured;
    }

    public long getLastSequenceId() {
        return lastSequenceId;
    }

    public void setLastSequenceId(long lastSequenceId) {
        this.lastSequenceId = lastSequenceId;
    }

    public int getOperatingMode() {
        return operatingMode;
    }

    public void setOperatingMode(int operatingMode) {
        this.operatingMode = operatingMode;
    }

    public int getLogEcmData() {
        return logEcmData;
    }

    public void setLogEcmData(int logEcmData) {
        this.logEcmData = logEcmData;
    }

    public int getAutomaticLocation() {
        return automaticLocation;
    }

    public void setAutomaticLocation(int automaticLocation) {
        this.automaticLocation = automaticLocation;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public int getForceECMLinkConnection() {
        return forceECMLinkConnection;
    }

    public void setForceECMLinkConnection(int forceECMLinkConnection) {
        this.forceECMLinkConnection = forceECMLinkConnection;
    }

}
