/*
 * Holds one ELD event record as a mutable bean: identifiers, event kind codes, location text,
 * vehicle and trailer data, odometer and engine readings, and HOS totals. clone() gives a
 * field-by-field copy, which is fully independent here because every field is a primitive or an
 * immutable String. Strings start as "" and numbers at 0, so a new Event has no nulls until a
 * setter stores one. Gson names JSON keys after the fields by default, so renaming a field changes
 * what the server receives.
 */
package modelClasses;

import java.io.Serializable;

/**
 * One ELD record of a driver (duty status change, intermediate log, certification, login/logout, ...).
 * Times are in seconds; the HOS hour totals (durationTime, onDuty, offDuty, driving, onAcum, offAcum, dAcum) in hours.
 * Kept locally by EventBL and sent to the server as Gson JSON.
 */
public class Event implements Serializable, Cloneable {

    /**
     * hosHeaderId, hosEventId and hosEventReferenceId are separate ints; nothing here links them,
     * and each is 0 until set.
     */
    private int hosHeaderId;
    private int hosEventId;
    private int hosEventReferenceId;
    /**
     * Both driver ids are plain ints; a co-driver id of 0 is just the default on a new Event.
     */
    private int hosDriverId;
    private int hosCoDriverId;
    private int hosClientId;
    private int hosRuleSetId;
    private int jurisdictionCode;
    private String mobileId = "";
    /**
     * timestamp and verifiedTime are longs in seconds. A gap of 5400 between two such values is 90
     * minutes, the same span the hour fields below hold as 1.5.
     */
    private long timestamp;
    private long verifiedTime;
    /**
     * type and eventType are separate codes, both 0 by default, and setting one never changes the
     * other.
     */
    private int type;
    private int eventType;
    private int eventCode;
    private int eventStatus;
    private int eventOrigin;
    /**
     * An int, while ELD.lastSequenceId is a long, so a sequence value copied here must fit in int
     * range.
     */
    private int eventSequenceId;
    private int resetType;
    private int exemption;
    private int clientData0;
    private int clientData1;
    private int diagnosticIndicator;
    private int malFunctionIndicator;
    private int adverseConditions;
    private int offDutyTimeDeferred;
    /**
     * oldDriverStatus and newDriverStatus are free text rather than numeric codes, and both start
     * as empty strings.
     */
    private String oldDriverStatus = "";
    private String newDriverStatus = "";
    private String city = "";
    private String state = "";
    /**
     * Coordinates are kept as text, so callers must parse them into numbers. The empty-string
     * default means none was given.
     */
    private String latitude = "";
    private String longitude = "";
    private String location = "";
    private String driverLocationDesc = "";
    private String remark = "";
    private String additionalData = "";
    /**
     * Stored as supplied; nothing in this class computes or checks it when other fields change.
     */
    private String dataCheckValue = "";
    private String tractorNumber = "";
    private String tractorVin = "";
    private String trailerNumber = "";
    private String trailer2Number = "";
    /**
     * Odometer and engine readings are doubles. offsetVehicleMiles and visualVehicleMiles sit
     * beside vehicleMiles, and none is derived from another here.
     */
    private double vehicleMiles;
    private double elapsedEngineHours;
    private double drivenMiles;
    private double distanceLastCoordinates;
    private double offsetVehicleMiles;
    private double visualVehicleMiles;
    /**
     * These HOS values are hours, and the class keeps no relation between durationTime and the
     * timestamps, so whoever sets one must also set the other.
     */
    private double durationTime;
    private double onDuty;
    private double offDuty;
    private double driving;
    private double onAcum;
    private double offAcum;
    /**
     * The field name dAcum gives the bean accessors getdAcum and setdAcum and the JSON key dAcum.
     */
    private double dAcum;

    /**
     * Leaves every field at its declared default: empty strings and zeros.
     */
    public Event() {
    }

    /**
     * A field by field copy; callers change the copy and keep the original.
     */
    @Override
    public Object clone() {
        // Object.clone copies each field into a new Event without running a constructor. For this
        // class's ints, longs, doubles and Strings, that yields a copy whose changes never reach
        // the original.
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Object.clone throws CloneNotSupportedException only for classes that do not
            // implement Cloneable, so this branch is reached only if Event stops implementing it.
            // Callers still cast the Object result to Event.
            return null;
        }
    }

    public int getHosHeaderId() {
        return hosHeaderId;
    }

    public void setHosHeaderId(int hosHeaderId) {
        this.hosHeaderId = hosHeaderId;
    }

    public int getHosEventId() {
        return hosEventId;
    }

    public void setHosEventId(int hosEventId) {
        this.hosEventId = hosEventId;
    }

    public int getHosEventReferenceId() {
        return hosEventReferenceId;
    }

    public void setHosEventReferenceId(int hosEventReferenceId) {
        this.hosEventReferenceId = hosEventReferenceId;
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

    public int getHosClientId() {
        return hosClientId;
    }

    public void setHosClientId(int hosClientId) {
        this.hosClientId = hosClientId;
    }

    public int getHosRuleSetId() {
        return hosRuleSetId;
    }

    public void setHosRuleSetId(int hosRuleSetId) {
        this.hosRuleSetId = hosRuleSetId;
    }

    public int getJurisdictionCode() {
        return jurisdictionCode;
    }

    public void setJurisdictionCode(int jurisdictionCode) {
        this.jurisdictionCode = jurisdictionCode;
    }

    public String getMobileId() {
        return mobileId;
    }

    public void setMobileId(String mobileId) {
        this.mobileId = mobileId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Setters store values as given; a new timestamp does not update durationTime or any other
     * derived field.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getVerifiedTime() {
        return verifiedTime;
    }

    public void setVerifiedTime(long verifiedTime) {
        this.verifiedTime = verifiedTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public int getEventCode() {
        return eventCode;
    }

    public void setEventCode(int eventCode) {
        this.eventCode = eventCode;
    }

    public int getEventStatus() {
        return eventStatus;
    }

    public void setEventStatus(int eventStatus) {
        this.eventStatus = eventStatus;
    }

    public int getEventOrigin() {
        return eventOrigin;
    }

    public void setEventOrigin(int eventOrigin) {
        this.eventOrigin = eventOrigin;
    }

    public int getEventSequenceId() {
        return eventSequenceId;
    }

    public void setEventSequenceId(int eventSequenceId) {
        this.eventSequenceId = eventSequenceId;
    }

    public int getResetType() {
        return resetType;
    }

    public void setResetType(int resetType) {
        this.resetType = resetType;
    }

    public int getExemption() {
        return exemption;
    }

    public void setExemption(int exemption) {
        this.exemption = exemption;
    }

    public int getClientData0() {
        return clientData0;
    }

    public void setClientData0(int clientData0) {
        this.clientData0 = clientData0;
    }

    public int getClientData1() {
        return clientData1;
    }

    public void setClientData1(int clientData1) {
        this.clientData1 = clientData1;
    }

    public int getDiagnosticIndicator() {
        return diagnosticIndicator;
    }

    public void setDiagnosticIndicator(int diagnosticIndicator) {
        this.diagnosticIndicator = diagnosticIndicator;
    }

    public int getMalFunctionIndicator() {
        return malFunctionIndicator;
    }

    public void setMalFunctionIndicator(int malFunctionIndicator) {
        this.malFunctionIndicator = malFunctionIndicator;
    }

    public int getAdverseConditions() {
        return adverseConditions;
    }

    public void setAdverseConditions(int adverseConditions) {
        this.adverseConditions = adverseConditions;
    }

    public int getOffDutyTimeDeferred() {
        return offDutyTimeDeferred;
    }

    public void setOffDutyTimeDeferred(int offDutyTimeDeferred) {
        this.offDutyTimeDeferred = offDutyTimeDeferred;
    }

    public String getOldDriverStatus() {
        return oldDriverStatus;
    }

    public void setOldDriverStatus(String oldDriverStatus) {
        this.oldDriverStatus = oldDriverStatus;
    }

    public String getNewDriverStatus() {
        return newDriverStatus;
    }

    public void setNewDriverStatus(String newDriverStatus) {
        this.newDriverStatus = newDriverStatus;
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

    /**
     * Takes any text, null included, and passing null replaces the empty-string default.
     */
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getDriverLocationDesc() {
        return driverLocationDesc;
    }

    public void setDriverLocationDesc(String driverLocationDesc) {
        this.driverLocationDesc = driverLocationDesc;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getAdditionalData() {
        return additionalData;
    }

    public void setAdditionalData(String additionalData) {
        this.additionalData = additionalData;
    }

    public String getDataCheckValue() {
        return dataCheckValue;
    }

    public void setDataCheckValue(String dataCheckValue) {
        this.dataCheckValue = dataCheckValue;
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

    public double getVehicleMiles() {
        return vehicleMiles;
    }

    public void setVehicleMiles(double vehicleMiles) {
        this.vehicleMiles = vehicleMiles;
    }

    public double getElapsedEngineHours() {
        return elapsedEngineHours;
    }

    public void setElapsedEngineHours(double elapsedEngineHours) {
        this.elapsedEngineHours = elapsedEngineHours;
    }

    public double getDrivenMiles() {
        return drivenMiles;
    }

    public void setDrivenMiles(double drivenMiles) {
        this.drivenMiles = drivenMiles;
    }

    public double getDistanceLastCoordinates() {
        return distanceLastCoordinates;
    }

    public void setDistanceLastCoordinates(double distanceLastCoordinates) {
        this.distanceLastCoordinates = distanceLastCoordinates;
    }

    public double getOffsetVehicleMiles() {
        return offsetVehicleMiles;
    }

    public void setOffsetVehicleMiles(double offsetVehicleMiles) {
        this.offsetVehicleMiles = offsetVehicleMiles;
    }

    public double getVisualVehicleMiles() {
        return visualVehicleMiles;
    }

    public void setVisualVehicleMiles(double visualVehicleMiles) {
        this.visualVehicleMiles = visualVehicleMiles;
    }

    public double getDurationTime() {
        return durationTime;
    }

    /**
     * Stored as given; nothing here clamps negative values or ties this field to onDuty, offDuty
     * or driving.
     */
    public void setDurationTime(double durationTime) {
        this.durationTime = durationTime;
    }

    public double getOnDuty() {
        return onDuty;
    }

    public void setOnDuty(double onDuty) {
        this.onDuty = onDuty;
    }

    public double getOffDuty() {
        return offDuty;
    }

    public void setOffDuty(double offDuty) {
        this.offDuty = offDuty;
    }

    public double getDriving() {
        return driving;
    }

    public void setDriving(double driving) {
        this.driving = driving;
    }

    public double getOnAcum() {
        return onAcum;
    }

    public void setOnAcum(double onAcum) {
        this.onAcum = onAcum;
    }

    public double getOffAcum() {
        return offAcum;
    }

    public void setOffAcum(double offAcum) {
        this.offAcum = offAcum;
    }

    public double getdAcum() {
        return dAcum;
    }

    /**
     * Like every setter here, it overwrites one field and touches nothing else.
     */
    public void setdAcum(double dAcum) {
        this.dAcum = dAcum;
    }

}
