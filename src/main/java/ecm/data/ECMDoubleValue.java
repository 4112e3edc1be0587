package ecm.data;

import java.util.Date;

/**
 * One numeric reading of the engine module with the time it was received.
 */
public class ECMDoubleValue implements java.io.Serializable {

    private double value;
    private Date timestamp;

    public ECMDoubleValue(double value, Date timestamp) {
        this.value = value;
        this.timestamp = timestamp;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public Date getTimestamp() {
        return timestamp;
    }
}
