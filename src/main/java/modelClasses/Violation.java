/*
 * Holds one violation record as plain fields: local and server ids, the driver and rule set, two
 * moments, a code with its text, and an item id. The convenience constructor fills only the
 * driver, the two moments, the code and the text.
 */
package modelClasses;

import java.io.Serializable;

/**
 * An hours of service violation (or a coming one): timestamp is the start of the period checked,
 * violationTimestamp the moment the limit is (or will be) passed.
 */
public class Violation implements Serializable {

    /**
     * localViolationId and hosViolationId are separate ids. Both read 0 until their setters are
     * called, and the constructor sets neither.
     */
    private int localViolationId;
    private int hosViolationId;
    private int hosDriverId;
    /**
     * Not set by the five-argument constructor, so it stays 0 unless setHosRuleSetId is called.
     */
    private int hosRuleSetId;
    private long timestamp;
    private long violationTimestamp;
    /**
     * violationCode and violation are stored independently, and nothing here checks that the text
     * matches the code.
     */
    private int violationCode;
    private String violation;
    /**
     * Defaults to 0 and is set only through setItemId.
     */
    private int itemId;

    public Violation() {
    }

    /**
     * Leaves localViolationId, hosViolationId, hosRuleSetId and itemId at 0.
     */
    public Violation(int hosDriverId, long timestamp, long violationTimestamp, int violationCode, String violation) {
        this.hosDriverId = hosDriverId;
        this.timestamp = timestamp;
        this.violationTimestamp = violationTimestamp;
        this.violationCode = violationCode;
        this.violation = violation;
    }

    public int getLocalViolationId() {
        return localViolationId;
    }

    public void setLocalViolationId(int localViolationId) {
        this.localViolationId = localViolationId;
    }

    public int getHosViolationId() {
        return hosViolationId;
    }

    public void setHosViolationId(int hosViolationId) {
        this.hosViolationId = hosViolationId;
    }

    public int getHosDriverId() {
        return hosDriverId;
    }

    public void setHosDriverId(int hosDriverId) {
        this.hosDriverId = hosDriverId;
    }

    public int getHosRuleSetId() {
        return hosRuleSetId;
    }

    public void setHosRuleSetId(int hosRuleSetId) {
        this.hosRuleSetId = hosRuleSetId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getViolationTimestamp() {
        return violationTimestamp;
    }

    public void setViolationTimestamp(long violationTimestamp) {
        this.violationTimestamp = violationTimestamp;
    }

    public int getViolationCode() {
        return violationCode;
    }

    public void setViolationCode(int violationCode) {
        this.violationCode = violationCode;
    }

    public String getViolation() {
        return violation;
    }

    public void setViolation(String violation) {
        this.violation = violation;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

}
