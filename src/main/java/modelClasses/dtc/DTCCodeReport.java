/*
 * Describes one trouble code reading as its id, name, failure mode number, that mode's text and a
 * time value. There is only an empty constructor, so every value comes through the setters.
 */
package modelClasses.dtc;

import java.io.Serializable;

/**
 * One diagnostic trouble code read from the engine: id, name, failure mode (fmi, -1 none) and when it was
 * read (ms).
 */
public class DTCCodeReport implements Serializable {

    private String dtcCodeId;
    private String dtcCodeName;
    /**
     * Starts at -1 rather than 0, so a report whose mode was never set can be told apart from one
     * holding mode 0.
     */
    private int fmi = -1;
    /**
     * Null until set, even when fmi has a value.
     */
    private String fmiDesc;
    private long timestamp;

    public DTCCodeReport() {
    }

    public String getDtcCodeId() {
        return dtcCodeId;
    }

    public void setDtcCodeId(String dtcCodeId) {
        this.dtcCodeId = dtcCodeId;
    }

    public String getDtcCodeName() {
        return dtcCodeName;
    }

    public void setDtcCodeName(String dtcCodeName) {
        this.dtcCodeName = dtcCodeName;
    }

    public int getFmi() {
        return fmi;
    }

    public void setFmi(int fmi) {
        this.fmi = fmi;
    }

    public String getFmiDesc() {
        return fmiDesc;
    }

    public void setFmiDesc(String fmiDesc) {
        this.fmiDesc = fmiDesc;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}
