package ecm.data;

import java.util.Date;

/**
 * One text reading of the engine module (the VIN) with the time it was received.
 */
public class ECMStringValue {

    private String value;
    private Date timestamp;

    public ECMStringValue(String value, Date timestamp) {
        this.value = value;
        this.timestamp = timestamp;
    }

    public String getValue() {
        return value;
    }

    public Date getTimestamp() {
        return timestamp;
    }
}
