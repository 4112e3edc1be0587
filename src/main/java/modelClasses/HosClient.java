/*
 * Holds the carrier's settings for the logged drivers as plain fields with getters and setters and
 * no checks. A new instance has every int at 0 and every string null. The int flags are returned
 * exactly as stored, so a value outside 0 and 1 passes through unchanged.
 */
package modelClasses;

import java.io.Serializable;

/**
 * The carrier (client) of the logged drivers. timeZone is the carrier time zone id the DVIR upload sends;
 * the int flags are 0/1.
 */
public class HosClient implements Serializable {

    /**
     * The numeric client key. carrierId below is a separate String, and the two are set
     * independently.
     */
    private int hosClientId;
    private String carrierId;
    private String carrierName;
    private String carrierAddress;
    /**
     * Stored as an int id, not as a zone name or offset. Code that needs an actual zone must map
     * the id itself.
     */
    private int timeZone;
    /**
     * This flag and the three below are ints rather than booleans, so callers decide whether only
     * 1 counts as on. Nothing here converts them.
     */
    private int canadaEnabled;
    private int dtcCodes;
    private int forceAssetSelection;
    private int forceECMLinkConnection;

    public HosClient() {
    }

    public int getHosClientId() {
        return hosClientId;
    }

    public void setHosClientId(int hosClientId) {
        this.hosClientId = hosClientId;
    }

    public String getCarrierId() {
        return carrierId;
    }

    public void setCarrierId(String carrierId) {
        this.carrierId = carrierId;
    }

    public String getCarrierName() {
        return carrierName;
    }

    public void setCarrierName(String carrierName) {
        this.carrierName = carrierName;
    }

    public String getCarrierAddress() {
        return carrierAddress;
    }

    public void setCarrierAddress(String carrierAddress) {
        this.carrierAddress = carrierAddress;
    }

    public int getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }

    public int getCanadaEnabled() {
        return canadaEnabled;
    }

    public void setCanadaEnabled(int canadaEnabled) {
        this.canadaEnabled = canadaEnabled;
    }

    public int getDtcCodes() {
        return dtcCodes;
    }

    public void setDtcCodes(int dtcCodes) {
        this.dtcCodes = dtcCodes;
    }

    public int getForceAssetSelection() {
        return forceAssetSelection;
    }

    public void setForceAssetSelection(int forceAssetSelection) {
        this.forceAssetSelection = forceAssetSelection;
    }

    public int getForceECMLinkConnection() {
        return forceECMLinkConnection;
    }

    public void setForceECMLinkConnection(int forceECMLinkConnection) {
        this.forceECMLinkConnection = forceECMLinkConnection;
    }

}
