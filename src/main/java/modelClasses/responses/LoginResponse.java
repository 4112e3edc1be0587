/*
 * Groups a login answer's code and message with a HosDriverResponse, a DriverAcum, and lists of
 * Asset and Shipment objects. Every field is a reference that starts null.
 */
package modelClasses.responses;

import java.io.Serializable;
import java.util.List;
import modelClasses.Asset;
import modelClasses.DriverAcum;
import modelClasses.Shipment;

/**
 * Answer of the LogIn SOAP method (JSON): code is a Core.LoginCodeType code, message the text shown to the driver.
 */
public class LoginResponse implements Serializable {

    /**
     * A boxed Integer, so a missing code stays null. Comparing it with an int, as in getCode() ==
     * 1, unboxes it and throws NullPointerException when it is null.
     */
    private Integer code;
    private String message;
    private HosDriverResponse hosDriverResponse;
    private DriverAcum driverAcum;
    /**
     * Both lists start null, not empty, so callers must check before iterating; the setters keep
     * the given list objects themselves, not copies.
     */
    private List<Asset> assets;
    private List<Shipment> shipments;

    public LoginResponse() {
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public HosDriverResponse getHosDriverResponse() {
        return hosDriverResponse;
    }

    public void setHosDriverResponse(HosDriverResponse hosDriverResponse) {
        this.hosDriverResponse = hosDriverResponse;
    }

    public DriverAcum getDriverAcum() {
        return driverAcum;
    }

    public void setDriverAcum(DriverAcum driverAcum) {
        this.driverAcum = driverAcum;
    }

    public List<Asset> getAssets() {
        return assets;
    }

    public void setAssets(List<Asset> assets) {
        this.assets = assets;
    }

    public List<Shipment> getShipments() {
        return shipments;
    }

    public void setShipments(List<Shipment> shipments) {
        this.shipments = shipments;
    }

}
