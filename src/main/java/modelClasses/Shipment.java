/*
 * Carries one shipment record as plain fields: its header and ownership ids, the shipment's own
 * text, five time values, the place and vehicle data. There is only an empty constructor, so every
 * value comes through the setters. An unset int or long reads 0, an unset double reads 0.0 and an
 * unset String reads null, and no field is validated.
 */
package modelClasses;

import java.io.Serializable;

/**
 * A shipment (bill of lading) of a driver, with the place and vehicle when it was entered. type is
 * Core.HeaderType.SHIPMENT, action a Core.ShipmentAction ordinal.
 */
public class Shipment implements Serializable {

    /**
     * Stays 0 until setHosHeaderId is called, so 0 also stands for a shipment that has no header
     * id yet.
     */
    private int hosHeaderId;
    private int type;
    private int action;
    private int hosClientId;
    private int hosDriverId;
    /**
     * Reads 0 when no co-driver id was ever set, just as an unset driver id does.
     */
    private int hosCoDriverId;
    /**
     * Kept as a String with no format check here.
     */
    private String mobileId;
    private String shipmentNumber;
    private String shipperName;
    private String commodity;
    private String description;
    /**
     * startTimeStamp, endTimeStamp, originalTimeStamp, timestamp and lastModified are five
     * separate longs. This class never relates them to each other, so no ordering between them is
     * enforced.
     */
    private long startTimeStamp;
    private long endTimeStamp;
    private long originalTimeStamp;
    private long timestamp;
    private long lastModified;
    /**
     * city and state are free text and may be null.
     */
    private String city;
    private String state;
    /**
     * Latitude and longitude are kept as text, not numbers, and nothing here parses or
     * range-checks them.
     */
    private String latitude;
    private String longitude;
    /**
     * Kept as a double, so fractional miles survive as given.
     */
    private double vehicleMiles;
    private String tractorNumber;
    private String tractorVin;
    /**
     * trailerNumber is the first trailer slot and trailer2Number the second. Either slot is null
     * when unset.
     */
    private String trailerNumber;
    private String trailer2Number;

    public Shipment() {
    }

    public int getHosHeaderId() {
        return hosHeaderId;
    }

    public void setHosHeaderId(int hosHeaderId) {
        this.hosHeaderId = hosHeaderId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getHosClientId() {
        return hosClientId;
    }

    public void setHosClientId(int hosClientId) {
        this.hosClientId = hosClientId;
    }

    public int getHosDriverId() {
        return hosDriverId;
    }

    public void setHosDriverId(int hosDriverId) {
        this.hosDriverId = hosDriverId;
    }

    public int getHosCoDriverId() {
        return hosCoDriverId;
    }

    public void setHosCoDriverId(int hosCoDriverId) {
        this.hosCoDriverId = hosCoDriverId;
    }

    public String getMobileId() {
        return mobileId;
    }

    public void setMobileId(String mobileId) {
        this.mobileId = mobileId;
    }

    public String getShipmentNumber() {
        return shipmentNumber;
    }

    public void setShipmentNumber(String shipmentNumber) {
        this.shipmentNumber = shipmentNumber;
    }

    public String getShipperName() {
        return shipperName;
    }

    public void setShipperName(String shipperName) {
        this.shipperName = shipperName;
    }

    public String getCommodity() {
        return commodity;
    }

    public void setCommodity(String commodity) {
        this.commodity = commodity;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getStartTimeStamp() {
        return startTimeStamp;
    }

    public void setStartTimeStamp(long startTimeStamp) {
        this.startTimeStamp = startTimeStamp;
    }

    public long getEndTimeStamp() {
        return endTimeStamp;
    }

    public void setEndTimeStamp(long endTimeStamp) {
        this.endTimeStamp = endTimeStamp;
    }

    public long getOriginalTimeStamp() {
        return originalTimeStamp;
    }

    public void setOriginalTimeStamp(long originalTimeStamp) {
        this.originalTimeStamp = originalTimeStamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public double getVehicleMiles() {
        return vehicleMiles;
    }

    public void setVehicleMiles(double vehicleMiles) {
        this.vehicleMiles = vehicleMiles;
    }

    public String getTractorNumber() {
        return tractorNumber;
    }

    public void setTractorNumber(String tractorNumber) {
        this.tractorNumber = tractorNumber;
    }

    public String getTractorVin() {
        return tractorVin;
    }

    public void setTractorVin(String tractorVin) {
        this.tractorVin = tractorVin;
    }

    public String getTrailerNumber() {
        return trailerNumber;
    }

    public void setTrailerNumber(String trailerNumber) {
        this.trailerNumber = trailerNumber;
    }

    public String getTrailer2Number() {
        return trailer2Number;
    }

    public void setTrailer2Number(String trailer2Number) {
        this.trailer2Number = trailer2Number;
    }

}
