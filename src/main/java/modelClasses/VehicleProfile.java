/*
 * Collects the current vehicle's identity data and its three odometer figures in one object. There
 * is only an empty constructor, and every field except lastEcmVehicleMiles starts at its Java
 * default. The tractor has four text fields, and each of three trailer slots has the same four:
 * the first slot has no suffix, the second and third end in 2 and 3. The three odometer doubles
 * are only stored and read here, so any arithmetic that links them lies with the callers.
 */
package modelClasses;

import ecm.data.ECMDoubleValue;
import java.io.Serializable;
import java.util.Date;

/**
 * The tractor and up to three trailers the driver drives now, with the odometer values: the ECM reading,
 * the offset to the visual odometer and the visual odometer itself (miles).
 */
public class VehicleProfile implements Serializable {

    /**
     * Boxed Integer, so it is null until set. Unboxing the getter's result into an int on an unset
     * profile throws NullPointerException.
     */
    private Integer hosAssetId;
    /**
     * A primitive int, so it reads 0 when unset, unlike hosAssetId.
     */
    private int hosClientId;
    private String tractorNumber;
    private String tractorVin;
    private String tractorLicensePlate;
    private String tractorRegistration;
    private String trailerNumber;
    private String trailerVin;
    private String trailerLicensePlate;
    private String trailerRegistration;
    /**
     * The second trailer slot. Its VIN, plate and registration use the same 2 suffix.
     */
    private String trailerNumber2;
    private String trailerVin2;
    private String trailerLicensePlate2;
    private String trailerRegistration2;
    /**
     * The third trailer slot, with the suffix 3.
     */
    private String trailerNumber3;
    private String trailerVin3;
    private String trailerLicensePlate3;
    private String trailerRegistration3;
    /**
     * offsetVehicleMile, visualVehicleMile and ecmVehicleMiles all default to 0.0, and none is
     * derived from another inside this class.
     */
    private double offsetVehicleMile;
    private double visualVehicleMile;
    private double ecmVehicleMiles;
    /**
     * Starts as a non-null value of 0 at epoch time zero, so reading it before any setter call
     * gives that default rather than null. setLastEcmVehicleMiles(null) replaces it with null. The
     * field is not transient, so Java serialization of a profile also needs ECMDoubleValue and
     * what it holds to be Serializable.
     */
    private ECMDoubleValue lastEcmVehicleMiles = new ECMDoubleValue(0, new Date(0));

    public VehicleProfile() {
    }

    public Integer getHosAssetId() {
        return hosAssetId;
    }

    public void setHosAssetId(Integer hosAssetId) {
        this.hosAssetId = hosAssetId;
    }

    public int getHosClientId() {
        return hosClientId;
    }

    public void setHosClientId(int hosClientId) {
        this.hosClientId = hosClientId;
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

    public String getTractorLicensePlate() {
        return tractorLicensePlate;
    }

    public void setTractorLicensePlate(String tractorLicensePlate) {
        this.tractorLicensePlate = tractorLicensePlate;
    }

    public String getTractorRegistration() {
        return tractorRegistration;
    }

    public void setTractorRegistration(String tractorRegistration) {
        this.tractorRegistration = tractorRegistration;
    }

    public String getTrailerNumber() {
        return trailerNumber;
    }

    public void setTrailerNumber(String trailerNumber) {
        this.trailerNumber = trailerNumber;
    }

    public String getTrailerVin() {
        return trailerVin;
    }

    public void setTrailerVin(String trailerVin) {
        this.trailerVin = trailerVin;
    }

    public String getTrailerLicensePlate() {
        return trailerLicensePlate;
    }

    public void setTrailerLicensePlate(String trailerLicensePlate) {
        this.trailerLicensePlate = trailerLicensePlate;
    }

    public String getTrailerRegistration() {
        return trailerRegistration;
    }

    public void setTrailerRegistration(String trailerRegistration) {
        this.trailerRegistration = trailerRegistration;
    }

    public String getTrailerNumber2() {
        return trailerNumber2;
    }

    public void setTrailerNumber2(String trailerNumber2) {
        this.trailerNumber2 = trailerNumber2;
    }

    public String getTrailerVin2() {
        return trailerVin2;
    }

    public void setTrailerVin2(String trailerVin2) {
        this.trailerVin2 = trailerVin2;
    }

    public String getTrailerLicensePlate2() {
        return trailerLicensePlate2;
    }

    public void setTrailerLicensePlate2(String trailerLicensePlate2) {
        this.trailerLicensePlate2 = trailerLicensePlate2;
    }

    public String getTrailerRegistration2() {
        return trailerRegistration2;
    }

    public void setTrailerRegistration2(String trailerRegistration2) {
        this.trailerRegistration2 = trailerRegistration2;
    }

    public String getTrailerNumber3() {
        return trailerNumber3;
    }

    public void setTrailerNumber3(String trailerNumber3) {
        this.trailerNumber3 = trailerNumber3;
    }

    public String getTrailerVin3() {
        return trailerVin3;
    }

    public void setTrailerVin3(String trailerVin3) {
        this.trailerVin3 = trailerVin3;
    }

    public String getTrailerLicensePlate3() {
        return trailerLicensePlate3;
    }

    public void setTrailerLicensePlate3(String trailerLicensePlate3) {
        this.trailerLicensePlate3 = trailerLicensePlate3;
    }

    public String getTrailerRegistration3() {
        return trailerRegistration3;
    }

    public void setTrailerRegistration3(String trailerRegistration3) {
        this.trailerRegistration3 = trailerRegistration3;
    }

    public double getOffsetVehicleMile() {
        return offsetVehicleMile;
    }

    public void setOffsetVehicleMile(double offsetVehicleMile) {
        this.offsetVehicleMile = offsetVehicleMile;
    }

    public double getVisualVehicleMile() {
        return visualVehicleMile;
    }

    public void setVisualVehicleMile(double visualVehicleMile) {
        this.visualVehicleMile = visualVehicleMile;
    }

    public double getEcmVehicleMiles() {
        return ecmVehicleMiles;
    }

    public void setEcmVehicleMiles(double ecmVehicleMiles) {
        this.ecmVehicleMiles = ecmVehicleMiles;
    }

    public ECMDoubleValue getLastEcmVehicleMiles() {
        return lastEcmVehicleMiles;
    }

    public void setLastEcmVehicleMiles(ECMDoubleValue lastEcmVehicleMiles) {
        this.lastEcmVehicleMiles = lastEcmVehicleMiles;
    }

}
