/*
 * Serializable bean for one dashboard snapshot, filled either through the eight-argument
 * constructor or field by field through the setters. No accessor validates or converts anything:
 * hours, timestamps and the status text are stored exactly as passed. No serialVersionUID is
 * declared, so changing the fields changes the default one Java computes.
 */
package modelClasses;

import java.io.Serializable;

/**
 * The driver dashboard sent to the server after a duty status change: the running totals (hours), the new
 * status and when the next break is due (seconds; set while driving).
 */
public class Dashboard implements Serializable {

    private int hosDriverId;
    /**
     * The three totals are doubles, so fractions of an hour survive, for example 7.5 for seven and
     * a half hours.
     */
    private double onShiftAcum;
    private double drvShiftAcum;
    private double onCycleAcum;
    private long lastBreakTimestamp;
    /**
     * Plain text stored as given; this class does not check it against any set of statuses.
     */
    private String dutyStatus;
    private long timestamp;
    private String location;
    /**
     * Neither constructor sets this, so it stays 0 until setNext30Break is called.
     */
    private long next30Break;

    /**
     * Gives 0 for every number and null for both strings.
     */
    public Dashboard() {
    }

    /**
     * Takes every field except next30Break, which callers must set separately when a break time
     * applies.
     */
    public Dashboard(int hosDriverId, double onShiftAcum, double drvShiftAcum, double onCycleAcum, long lastBreakTimestamp,
                     String dutyStatus, long timestamp, String location) {
        this.hosDriverId = hosDriverId;
        this.onShiftAcum = onShiftAcum;
        this.drvShiftAcum = drvShiftAcum;
        this.onCycleAcum = onCycleAcum;
        this.lastBreakTimestamp = lastBreakTimestamp;
        this.dutyStatus = dutyStatus;
        this.timestamp = timestamp;
        this.location = location;
    }

    public int getHosDriverId() {
        return hosDriverId;
    }

    public void setHosDriverId(int hosDriverId) {
        this.hosDriverId = hosDriverId;
    }

    public double getOnShiftAcum() {
        return onShiftAcum;
    }

    public void setOnShiftAcum(double onShiftAcum) {
        this.onShiftAcum = onShiftAcum;
    }

    public double getDrvShiftAcum() {
        return drvShiftAcum;
    }

    public void setDrvShiftAcum(double drvShiftAcum) {
        this.drvShiftAcum = drvShiftAcum;
    }

    public double getOnCycleAcum() {
        return onCycleAcum;
    }

    public void setOnCycleAcum(double onCycleAcum) {
        this.onCycleAcum = onCycleAcum;
    }

    public long getLastBreakTimestamp() {
        return lastBreakTimestamp;
    }

    public void setLastBreakTimestamp(long lastBreakTimestamp) {
        this.lastBreakTimestamp = lastBreakTimestamp;
    }

    public String getDutyStatus() {
        return dutyStatus;
    }

    public void setDutyStatus(String dutyStatus) {
        this.dutyStatus = dutyStatus;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public long getNext30Break() {
        return next30Break;
    }

    public void setNext30Break(long next30Break) {
        this.next30Break = next30Break;
    }

}
