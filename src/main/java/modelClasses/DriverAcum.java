/*
 * Holds one driver's running hours-of-service totals, start and reset timestamps and violation
 * flags as a plain serializable bean with no logic of its own. Each field is read and written
 * through its getter and setter, or set all at once by the all-arguments constructor, whose
 * parameters follow the field declaration order. The class enforces no link between fields, so the
 * code that updates it must keep totals, timestamps and flags consistent with one another. No
 * serialVersionUID is declared, so Java computes one from the class structure, and adding or
 * removing a field makes earlier serialized instances fail to deserialize.
 */
package modelClasses;

import java.io.Serializable;

/**
 * The running hours of service totals of one driver (hours as doubles, times in seconds, vio* flags 0/1).
 * The rules engine updates it on each duty status change; DriverAcumBL keeps one per driver.
 */
public class DriverAcum implements Serializable {

    /**
     * Identifies whose totals these are; nothing here checks it against a Driver.
     */
    private int hosDriverId;
    /**
     * Totals are doubles in hours while timestamps are longs in seconds, so 30 minutes is 0.5 in a
     * total but 1800 between two timestamps. Mixing the two units gives values 3600 times too
     * large or too small.
     */
    private double drvShiftAcum;
    private double onShiftAcum;
    private double onCycleAcum;
    /**
     * Start timestamps are 0 on an instance from the no-arg constructor and keep that value until
     * a setter or the full constructor supplies one.
     */
    private long shiftStartTimestamp;
    private long cycleStartTimestamp;
    /**
     * The vio flags are ints rather than booleans, and the setters accept any int, so only the
     * updating code keeps them at 0 or 1.
     */
    private int vioDrvShift;
    private int vioOnShift;
    private int vioShift;
    private int vioBreak;
    /**
     * Nothing in this class clears a daily total when dayStartTimestamp moves; any reset happens
     * in the code that calls the setters.
     */
    private double drvDailyAcum;
    private long lastBreakTimestamp;
    /**
     * A duration in hours paired with the second-based sbSplitTimestamp below. The two are set by
     * separate calls, so update them together.
     */
    private double sbSplitDuration;
    private long sbSplitTimestamp;
    private double offShiftAcum;
    /**
     * A long in seconds like the other timestamps, even though its name carries an hour count.
     */
    private long off24HTimestamp;
    private int vioCycle;
    private long dayStartTimestamp;
    private double onDailyAcum;
    private double offDailyAcum;
    private double off2HDailyAcum;
    private double puDailyAcum;
    /**
     * deferralDay is an int, not a timestamp, while deferralTimestamp holds a time in seconds; the
     * class ties them together only by name.
     */
    private int deferralDay;
    private double sbDailyAcum;
    /**
     * An int, matching the field of the same name on Event.
     */
    private int offDutyTimeDeferred;
    /**
     * cycleStartTimestamp, cycleResetTimestamp and lastCycleStartTimestamp each have their own
     * setter, and none is derived from another.
     */
    private long cycleResetTimestamp;
    private long lastCycleStartTimestamp;
    private long deferralTimestamp;
    private int vioDrvDaily;
    private int vioOnDaily;
    private int vioOffDaily;
    private int vioDeferral;
    private int vioSbSplit;
    private double ymDailyAcum;
    private int vioCycleReset;
    private double puCycleAcum;
    /**
     * Also the last constructor parameter, so a new field must be added to both the declarations
     * and the constructor in the same position.
     */
    private long lastDrivingTimestamp;

    /**
     * Gives an all-zero instance: every total, timestamp and flag is 0 until it is set.
     */
    public DriverAcum() {
    }

    /**
     * Many neighbouring parameters share a type, in runs of doubles, longs and ints, so swapping
     * two arguments still compiles. Check each call against the field order above.
     */
    public DriverAcum(int hosDriverId, double drvShiftAcum, double onShiftAcum, double onCycleAcum, long shiftStartTimestamp, long cycleStartTimestamp, int vioDrvShift, int vioOnShift, int vioShift, int vioBreak, double drvDailyAcum, long lastBreakTimestamp, double sbSplitDuration, long sbSplitTimestamp, double offShiftAcum, long off24HTimestamp, int vioCycle, long dayStartTimestamp, double onDailyAcum, double offDailyAcum, double off2HDailyAcum, double puDailyAcum, int deferralDay, double sbDailyAcum, int offDutyTimeDeferred, long cycleResetTimestamp, long lastCycleStartTimestamp, long deferralTimestamp, int vioDrvDaily, int vioOnDaily, int vioOffDaily, int vioDeferral, int vioSbSplit, double ymDailyAcum, int vioCycleReset, double puCycleAcum, long lastDrivingTimestamp) {
        // Plain field copies with no checks or derived values, so a negative total or a flag of 2
        // is stored as given.
        this.hosDriverId = hosDriverId;
        this.drvShiftAcum = drvShiftAcum;
        this.onShiftAcum = onShiftAcum;
        this.onCycleAcum = onCycleAcum;
        this.shiftStartTimestamp = shiftStartTimestamp;
        this.cycleStartTimestamp = cycleStartTimestamp;
        this.vioDrvShift = vioDrvShift;
        this.vioOnShift = vioOnShift;
        this.vioShift = vioShift;
        this.vioBreak = vioBreak;
        this.drvDailyAcum = drvDailyAcum;
        this.lastBreakTimestamp = lastBreakTimestamp;
        this.sbSplitDuration = sbSplitDuration;
        this.sbSplitTimestamp = sbSplitTimestamp;
        this.offShiftAcum = offShiftAcum;
        this.off24HTimestamp = off24HTimestamp;
        this.vioCycle = vioCycle;
        this.dayStartTimestamp = dayStartTimestamp;
        this.onDailyAcum = onDailyAcum;
        this.offDailyAcum = offDailyAcum;
        this.off2HDailyAcum = off2HDailyAcum;
        this.puDailyAcum = puDailyAcum;
        this.deferralDay = deferralDay;
        this.sbDailyAcum = sbDailyAcum;
        this.offDutyTimeDeferred = offDutyTimeDeferred;
        this.cycleResetTimestamp = cycleResetTimestamp;
        this.lastCycleStartTimestamp = lastCycleStartTimestamp;
        this.deferralTimestamp = deferralTimestamp;
        this.vioDrvDaily = vioDrvDaily;
        this.vioOnDaily = vioOnDaily;
        this.vioOffDaily = vioOffDaily;
        this.vioDeferral = vioDeferral;
        this.vioSbSplit = vioSbSplit;
        this.ymDailyAcum = ymDailyAcum;
        this.vioCycleReset = vioCycleReset;
        this.puCycleAcum = puCycleAcum;
        this.lastDrivingTimestamp = lastDrivingTimestamp;
    }

    public int getHosDriverId() {
        return hosDriverId;
    }

    /**
     * The setters do no validation or clamping; each overwrites the stored value with what it is
     * given.
     */
    public void setHosDriverId(int hosDriverId) {
        this.hosDriverId = hosDriverId;
    }

    public double getDrvShiftAcum() {
        return drvShiftAcum;
    }

    public void setDrvShiftAcum(double drvShiftAcum) {
        this.drvShiftAcum = drvShiftAcum;
    }

    public double getOnShiftAcum() {
        return onShiftAcum;
    }

    public void setOnShiftAcum(double onShiftAcum) {
        this.onShiftAcum = onShiftAcum;
    }

    public double getOnCycleAcum() {
        return onCycleAcum;
    }

    /**
     * Not recomputed from the shift or daily totals when those change; it holds only what is set
     * here.
     */
    public void setOnCycleAcum(double onCycleAcum) {
        this.onCycleAcum = onCycleAcum;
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

    public int getVioDrvShift() {
        return vioDrvShift;
    }

    public void setVioDrvShift(int vioDrvShift) {
        this.vioDrvShift = vioDrvShift;
    }

    public int getVioOnShift() {
        return vioOnShift;
    }

    public void setVioOnShift(int vioOnShift) {
        this.vioOnShift = vioOnShift;
    }

    public int getVioShift() {
        return vioShift;
    }

    public void setVioShift(int vioShift) {
        this.vioShift = vioShift;
    }

    public int getVioBreak() {
        return vioBreak;
    }

    public void setVioBreak(int vioBreak) {
        this.vioBreak = vioBreak;
    }

    public double getDrvDailyAcum() {
        return drvDailyAcum;
    }

    public void setDrvDailyAcum(double drvDailyAcum) {
        this.drvDailyAcum = drvDailyAcum;
    }

    public long getLastBreakTimestamp() {
        return lastBreakTimestamp;
    }

    public void setLastBreakTimestamp(long lastBreakTimestamp) {
        this.lastBreakTimestamp = lastBreakTimestamp;
    }

    public double getSbSplitDuration() {
        return sbSplitDuration;
    }

    public void setSbSplitDuration(double sbSplitDuration) {
        this.sbSplitDuration = sbSplitDuration;
    }

    public long getSbSplitTimestamp() {
        return sbSplitTimestamp;
    }

    public void setSbSplitTimestamp(long sbSplitTimestamp) {
        this.sbSplitTimestamp = sbSplitTimestamp;
    }

    public double getOffShiftAcum() {
        return offShiftAcum;
    }

    public void setOffShiftAcum(double offShiftAcum) {
        this.offShiftAcum = offShiftAcum;
    }

    public long getOff24HTimestamp() {
        return off24HTimestamp;
    }

    public void setOff24HTimestamp(long off24HTimestamp) {
        this.off24HTimestamp = off24HTimestamp;
    }

    public int getVioCycle() {
        return vioCycle;
    }

    public void setVioCycle(int vioCycle) {
        this.vioCycle = vioCycle;
    }

    public long getDayStartTimestamp() {
        return dayStartTimestamp;
    }

    public void setDayStartTimestamp(long dayStartTimestamp) {
        this.dayStartTimestamp = dayStartTimestamp;
    }

    public double getOnDailyAcum() {
        return onDailyAcum;
    }

    public void setOnDailyAcum(double onDailyAcum) {
        this.onDailyAcum = onDailyAcum;
    }

    public double getOffDailyAcum() {
        return offDailyAcum;
    }

    public void setOffDailyAcum(double offDailyAcum) {
        this.offDailyAcum = offDailyAcum;
    }

    public double getOff2HDailyAcum() {
        return off2HDailyAcum;
    }

    public void setOff2HDailyAcum(double off2HDailyAcum) {
        this.off2HDailyAcum = off2HDailyAcum;
    }

    public double getPuDailyAcum() {
        return puDailyAcum;
    }

    public void setPuDailyAcum(double puDailyAcum) {
        this.puDailyAcum = puDailyAcum;
    }

    public int getDeferralDay() {
        return deferralDay;
    }

    public void setDeferralDay(int deferralDay) {
        this.deferralDay = deferralDay;
    }

    public double getSbDailyAcum() {
        return sbDailyAcum;
    }

    public void setSbDailyAcum(double sbDailyAcum) {
        this.sbDailyAcum = sbDailyAcum;
    }

    public int getOffDutyTimeDeferred() {
        return offDutyTimeDeferred;
    }

    public void setOffDutyTimeDeferred(int offDutyTimeDeferred) {
        this.offDutyTimeDeferred = offDutyTimeDeferred;
    }

    public long getCycleResetTimestamp() {
        return cycleResetTimestamp;
    }

    public void setCycleResetTimestamp(long cycleResetTimestamp) {
        this.cycleResetTimestamp = cycleResetTimestamp;
    }

    public long getLastCycleStartTimestamp() {
        return lastCycleStartTimestamp;
    }

    public void setLastCycleStartTimestamp(long lastCycleStartTimestamp) {
        this.lastCycleStartTimestamp = lastCycleStartTimestamp;
    }

    public long getDeferralTimestamp() {
        return deferralTimestamp;
    }

    public void setDeferralTimestamp(long deferralTimestamp) {
        this.deferralTimestamp = deferralTimestamp;
    }

    public int getVioDrvDaily() {
        return vioDrvDaily;
    }

    public void setVioDrvDaily(int vioDrvDaily) {
        this.vioDrvDaily = vioDrvDaily;
    }

    public int getVioOnDaily() {
        return vioOnDaily;
    }

    public void setVioOnDaily(int vioOnDaily) {
        this.vioOnDaily = vioOnDaily;
    }

    public int getVioOffDaily() {
        return vioOffDaily;
    }

    public void setVioOffDaily(int vioOffDaily) {
        this.vioOffDaily = vioOffDaily;
    }

    public int getVioDeferral() {
        return vioDeferral;
    }

    public void setVioDeferral(int vioDeferral) {
        this.vioDeferral = vioDeferral;
    }

    public int getVioSbSplit() {
        return vioSbSplit;
    }

    public void setVioSbSplit(int vioSbSplit) {
        this.vioSbSplit = vioSbSplit;
    }

    public double getYmDailyAcum() {
        return ymDailyAcum;
    }

    public void setYmDailyAcum(double ymDailyAcum) {
        this.ymDailyAcum = ymDailyAcum;
    }

    public int getVioCycleReset() {
        return vioCycleReset;
    }

    public void setVioCycleReset(int vioCycleReset) {
        this.vioCycleReset = vioCycleReset;
    }

    public double getPuCycleAcum() {
        return puCycleAcum;
    }

    public void setPuCycleAcum(double puCycleAcum) {
        this.puCycleAcum = puCycleAcum;
    }

    public long getLastDrivingTimestamp() {
        return lastDrivingTimestamp;
    }

    /**
     * Like every setter here, it leaves all other fields untouched, so related timestamps must be
     * set by separate calls.
     */
    public void setLastDrivingTimestamp(long lastDrivingTimestamp) {
        this.lastDrivingTimestamp = lastDrivingTimestamp;
    }

}
