/*
 * Plain serializable bean describing one carrier vehicle, with a getter and setter for each field
 * and no checks in any of them. A new instance holds 0, null or false in every field until the
 * setters fill it. No serialVersionUID is declared, so adding, removing or retyping a field
 * changes the default one Java computes.
 */
package modelClasses;

import java.io.Serializable;

/**
 * A tractor (type 0) or trailer (type 1) of the carrier. byCarrier: added by the carrier (not by the driver);
 * selected: picked on the vehicle screens. timestamp: last modification, in seconds.
 */
public class Asset implements Serializable {

    private int assetId;
    /**
     * Boxed, so it can be null, unlike assetId, which reads 0 when never set.
     */
    private Integer hosClientId;
    private int type;
    private String number;
    private String vin;
    private String plate;
    private String registrationState;
    private String ecmAddress;
    private long timestamp;
    private boolean byCarrier;
    private boolean selected;

    /**
     * Leaves every field at its default, so callers build the asset through the setters.
     */
    public Asset() {
    }

    public int getAssetId() {
        return assetId;
    }

    public void setAssetId(int assetId) {
        this.assetId = assetId;
    }

    public Integer getHosClientId() {
        return hosClientId;
    }

    public void setHosClientId(Integer hosClientId) {
        this.hosClientId = hosClientId;
    }

    public int getType() {
        return type;
    }

    /**
     * No check is made; values other than 0 and 1 are stored as given.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getPlate() {
        return plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public String getRegistrationState() {
        return registrationState;
    }

    public void setRegistrationState(String registrationState) {
        this.registrationState = registrationState;
    }

    public String getEcmAddress() {
        return ecmAddress;
    }

    public void setEcmAddress(String ecmAddress) {
        this.ecmAddress = ecmAddress;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isByCarrier() {
        return byCarrier;
    }

    public void setByCarrier(boolean byCarrier) {
        this.byCarrier = byCarrier;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Kept on the object itself, so it is carried along when the asset is serialized.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
