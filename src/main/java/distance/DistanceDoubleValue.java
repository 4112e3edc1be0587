package distance;

import java.util.Date;

/**
 * A distance in miles, the provider it comes from (Core.DistanceProvider ordinal) and the time it
 * was taken.
 */
public class DistanceDoubleValue {

    private double value;
    private int provider;
    private Date timestamp;

    public DistanceDoubleValue(double value, int provider) {
        this.value = value;
        this.provider = provider;
        this.timestamp = new Date();
    }

    public double getValue() {
        return value;
    }

    public Date getTimestamp() {
        return timestamp;
    }
}
