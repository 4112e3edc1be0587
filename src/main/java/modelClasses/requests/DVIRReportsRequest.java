/*
 * Bundles a client id, a driver id, and a tractor id plus number in a mutable bean.
 */
package modelClasses.requests;

import java.io.Serializable;

/**
 * The fields of the GetLastDVIRReportByTractor SOAP call.
 */
public class DVIRReportsRequest implements Serializable {

    private int hOSClientId;
    private int hOSDriverId;
    /**
     * A boxed Integer, unlike the two ids above: it starts null and may stay null, whereas an int
     * would read as 0. Check for null before reading it into an int, because unboxing null throws
     * NullPointerException.
     */
    private Integer tractorId;
    private String tractorNumber;

    public DVIRReportsRequest() {
    }

    public int getHOSClientId() {
        return hOSClientId;
    }

    public void setHOSClientId(int hOSClientId) {
        this.hOSClientId = hOSClientId;
    }

    public int getHOSDriverId() {
        return hOSDriverId;
    }

    public void setHOSDriverId(int hOSDriverId) {
        this.hOSDriverId = hOSDriverId;
    }

    public Integer getTractorId() {
        return tractorId;
    }

    public void setTractorId(Integer tractorId) {
        this.tractorId = tractorId;
    }

    public String getTractorNumber() {
        return tractorNumber;
    }

    public void setTractorNumber(String tractorNumber) {
        this.tractorNumber = tractorNumber;
    }

}
