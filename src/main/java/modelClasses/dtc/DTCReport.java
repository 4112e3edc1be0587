/*
 * Groups the trouble code reports of one reading under a single time value.
 */
package modelClasses.dtc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The diagnostic trouble codes of the last engine reading.
 */
public class DTCReport implements Serializable {

    /**
     * Starts as an empty list, not null. The getter returns this same list, so adding to it
     * through getCodes changes the report.
     */
    private List<DTCCodeReport> codes = new ArrayList<>();
    private long timestamp;

    public DTCReport() {
    }

    public List<DTCCodeReport> getCodes() {
        return codes;
    }

    public void setCodes(List<DTCCodeReport> codes) {
        this.codes = codes;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}
