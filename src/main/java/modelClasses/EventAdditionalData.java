/*
 * Holds a snapshot of a driver's hours totals and of the second-based start times of the current
 * shift, cycle and last break. It is a plain value holder with no logic: each field is whatever a
 * setter last stored.
 */
package modelClasses;

import java.io.Serializable;

/**
 * Extra data kept with a duty status event as JSON (Event.additionalData): the driver totals (hours) and
 * shift, cycle and break starts (seconds) when the event was made.
 */
public class EventAdditionalData implements Serializable {

    /**
     * The four totals are doubles, so fractional hours such as 7.25 are kept exactly as set, with
     * no rounding or range check.
     */
    private double onShiftAcum;
    private double drvShiftAcum;
    private double onCycleAcum;
    private double offDailyAcum;
    /**
     * The three timestamps are independent longs; nothing here checks their order against each
     * other.
     */
    private long shiftStartTimestamp;
    private long cycleStartTimestamp;
    private long lastBreakTimestamp;

    /**
     * Every field starts at its default, so an unset total reads 0.0 and an unset start reads 0. A
     * reader cannot tell an unset start from one at second 0.
     */
    public EventAdditionalData() {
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

    public double getOffDailyAcum() {
        return offDailyAcum;
    }

    public void setOffDailyAcum(double offDailyAcum) {
        this.offDailyAcum = offDailyAcum;
    }

    public long getShiftStartTimestamp() {
        return shiftStartTimestamp;
    }

    public void setShiftStartTimestamp(long shiftStartTimestamp) {
        this.shiftStartTimestamp = shiftStartTimestamp;
    }

    public long getCycleStartTimestamp() {
        return cycleStartTimestamp;
    }

    public void setCycleStartTimestamp(long cycleStartTimestamp) {
        this.cycleStartTimestamp = cycleStartTimestamp;
    }

    public long getLastBreakTimestamp() {
        return lastBreakTimestamp;
    }

    public void setLastBreakTimestamp(long lastBreakTimestamp) {
        this.lastBreakTimestamp = lastBreakTimestamp;
    }

}
