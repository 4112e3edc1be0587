package bussinessLogic.rulesets;

import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.rulesets.alberta.EventManagerAlberta;
import bussinessLogic.rulesets.canada.DayEventManagerCanada;

import ecm.connection.ConnectionManager;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Event;
import modelClasses.EventInformation;
import modelClasses.Violation;

import utils.Core;
import utils.Utils;

/**
 * Rules façade: holds the limits of every rule set and sends the duty status processing to the
 * event manager of the driver's rule set. Hours are whole hours, timestamps epoch seconds.
 *
 * Rule-set ids: 0,1 USA; 2,15 California; 3,4 Oilfield; 5,6 Canada (cycle 1/2); 7,16 Texas;
 * 8 Mexico; 9,10 Passenger; 11,12 Florida; 13,14 Asphalt; 17,18 Alaska; 19 Oilfield Canada;
 * 20 Alberta.
 */
public class EventManagerUtil {

    private static final String TAG = EventManagerUtil.class.getSimpleName();

    // Columns of RULES
    private static final int DRIVE = 0;          // driving hours in a shift
    private static final int ON_DUTY = 1;        // on-duty hours in a shift (window hours when WINDOW is 1)
    private static final int FRAME = 2;          // elapsed hours of a shift (0 = no frame limit)
    private static final int CYCLE_HOURS = 3;    // on-duty hours in the cycle (0 = no cycle limit)
    private static final int CYCLE_DAYS = 4;     // days of the cycle
    private static final int SHIFT_RESET = 5;    // consecutive off hours that start a new shift
    private static final int CYCLE_RESET = 6;    // consecutive off hours that restart the cycle (0 = none)
    private static final int BREAK_AFTER = 7;    // driving hours allowed before a 30-minute break (0 = no break rule)
    private static final int WINDOW = 8;         // 1: the on-duty limit counts every hour since the shift start

    /**
     * One row per rule-set id.
     */
    private static final int[][] RULES = {
            /* 0  USA 60 h / 7 days        */ {11, 14, 0, 60, 7, 10, 34, 8, 1},
            /* 1  USA 70 h / 8 days        */ {11, 14, 0, 70, 8, 10, 34, 8, 1},
            /* 2  California 80 h / 8 days */ {12, 16, 0, 80, 8, 10, 34, 0, 1},
            /* 3  Oilfield 60 h / 7 days   */ {11, 14, 0, 60, 7, 10, 24, 8, 1},
            /* 4  Oilfield 70 h / 8 days   */ {11, 14, 0, 70, 8, 10, 24, 8, 1},
            /* 5  Canada cycle 1           */ {13, 14, 16, 70, 7, 8, 36, 0, 0},
            /* 6  Canada cycle 2           */ {13, 14, 16, 120, 14, 8, 72, 0, 0},
            /* 7  Texas 70 h / 7 days      */ {12, 15, 0, 70, 7, 8, 34, 0, 0},
            /* 8  Mexico                   */ {14, 14, 0, 0, 7, 8, 0, 5, 0},
            /* 9  Passenger 60 h / 7 days  */ {10, 15, 0, 60, 7, 8, 0, 0, 0},
            /* 10 Passenger 70 h / 8 days  */ {10, 15, 0, 70, 8, 8, 0, 0, 0},
            /* 11 Florida 70 h / 7 days    */ {12, 16, 0, 70, 7, 10, 34, 0, 1},
            /* 12 Florida 80 h / 8 days    */ {12, 16, 0, 80, 8, 10, 34, 0, 1},
            /* 13 Asphalt 60 h / 7 days    */ {11, 14, 0, 60, 7, 10, 34, 8, 1},
            /* 14 Asphalt 70 h / 8 days    */ {11, 14, 0, 70, 8, 10, 34, 8, 1},
            /* 15 California passenger     */ {10, 15, 0, 80, 8, 8, 0, 0, 0},
            /* 16 Texas oilfield           */ {12, 15, 0, 70, 7, 8, 24, 0, 0},
            /* 17 Alaska 70 h / 7 days     */ {15, 20, 0, 70, 7, 10, 34, 0, 0},
            /* 18 Alaska 80 h / 8 days     */ {15, 20, 0, 80, 8, 10, 34, 0, 0},
            /* 19 Oilfield Canada          */ {13, 14, 16, 70, 7, 8, 72, 0, 0},
            /* 20 Alberta                  */ {13, 15, 16, 0, 14, 8, 0, 0, 0}
    };

    /**
     * Canada north of 60°N (jurisdiction CANADA_NORTH) for the Canada rule sets 5, 6 and 19:
     * driving, on-duty and elapsed hours of a shift.
     */
    private static final int[] CANADA_NORTH = {15, 18, 20};

    /**
     * Canada south of 60°N: driving and on-duty hours of a day.
     */
    private static final int[] CANADA_DAILY = {13, 14};

    /**
     * Hours added to the driving and on-duty limits under adverse conditions.
     */
    private static final int ADVERSE_EXTRA_HOURS = 2;

    /**
     * On-duty window of the 16-hour short-haul exemption.
     */
    private static final int SHORT_HAUL_HOURS = 16;

    // Violation codes (the rule set travels with the violation)
    private static final int CODE_DRIVING_SHIFT = 1;
    private static final int CODE_ON_DUTY_SHIFT = 2;
    private static final int CODE_SHIFT = 3;
    private static final int CODE_ON_DUTY_CYCLE = 4;
    private static final int CODE_BREAK_30 = 5;
    private static final int CODE_ALBERTA_BREAK_AFTER_6_HOURS = 131;

    /**
     * Adverse-condition flag on events for the rule sets other than Alberta (Alberta uses 0x2).
     */
    private static final int ADVERSE_CONDITION_BIT = 0x1;

    private static int[] getRules(int ruleSet) {
        if (ruleSet >= 0 && ruleSet < RULES.length)
            return RULES[ruleSet];
        return RULES[0];
    }

    private static boolean isCanadaNorth(int ruleSet, int jurisdiction) {
        return Utils.isCanada(ruleSet) && !Utils.isAlberta(ruleSet) &&
                jurisdiction == Core.JurisdictionCoordinates.CANADA_NORTH.getCode();
    }

    /**
     * True when the on-duty limit of the rule set is a window that keeps running while off duty.
     */
    public static boolean isOnDutyWindow(int ruleSet) {
        return getRules(ruleSet)[WINDOW] == 1;
    }

    /**
     * Start of the day that holds timestamp, for the driver's 24-hour start setting: midnight of
     * the driver's time zone (setting 0), or the timestamp itself (setting 1, "now").
     */
    public static long GetStartingCycleTimestamp(Driver driver, long timestamp) {
        if (driver != null && driver.getStarting24hTime() == 1)
            return timestamp;
        TimeZone timeZone = driver != null ? TimeZone.getTimeZone(driver.TimeZone()) : TimeZone.getDefault();
        return getMidnight(timeZone, timestamp);
    }

    private static long getMidnight(TimeZone timeZone, long timestamp) {
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTimeInMillis(timestamp * 1000L);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() / 1000L;
    }

    /**
     * First day start of the rolling cycle that ends today: today's day start (from the
     * accumulator's day start, or midnight of the device zone without one) minus the other days of
     * the cycle. A 7-day cycle goes back 6 days.
     */
    public static long GetDaysCycleTimestamp(DriverAcum driverAcum, int ruleSet) {
        long now = System.currentTimeMillis() / 1000;
        long dayStart;
        if (driverAcum != null && driverAcum.getDayStartTimestamp() > 0)
            dayStart = DayEventManagerCanada.GetDayStartTime(driverAcum.getDayStartTimestamp(), now);
        else
            dayStart = getMidnight(TimeZone.getDefault(), now);
        int days = getDaysCycle(ruleSet);
        if (days > 1)
            dayStart -= (days - 1) * 24L * 3600L;
        return dayStart;
    }

    /**
     * Hours of ON, D and YM between start and end (end 0 = no upper bound), up to the driver's
     * last event.
     */
    public static double GetOnDutyCycle(Driver driver, long startTimestamp, long endTimestamp) {
        return EventManagerAlberta.getOnDutyCycle(driver.getHosDriverId(), startTimestamp, endTimestamp);
    }

    /**
     * The driver's day start when it falls strictly inside the status [init, end], otherwise 0.
     */
    public static long GetStartDayInsideStatus(Driver driver, DriverAcum driverAcum, long initTimestamp, long endTimestamp) {
        long dayStart = DayEventManagerCanada.GetDayStartTime(driverAcum.getDayStartTimestamp(), endTimestamp);
        return EventManagerAlberta.GetStartDayInsideStatus(dayStart, initTimestamp, endTimestamp);
    }

    /**
     * Processes a new duty status of the driver with the event manager of the driver's rule set.
     */
    public static DriverAcum UpdateValuesForDutyStatusChange(Event curEvent, Event lastStatus, Driver curUserObject, List<Violation> curViolations,
            int transferMotive, EventInformation eventInformation) {
        if (Utils.isAlberta(curUserObject.getRuleSet()))
            return EventManagerAlberta.UpdateValuesForDutyStatusChange(curEvent, lastStatus, curUserObject, curViolations, transferMotive, eventInformation);
        return EventManagerRuleSet.UpdateValuesForDutyStatusChange(curEvent, lastStatus, curUserObject, curViolations, transferMotive, eventInformation);
    }

    /**
     * Recalculates a stored duty status of the driver (AdjusterTaskController replays the logs
     * oldest first). The rule-set managers store it again with its new hours; Alberta's manager
     * stores a new copy, so the stored row is first marked as changed.
     */
    public static DriverAcum ReplayDutyStatusChange(Event curEvent, Event lastStatus, Driver curUserObject, List<Violation> curViolations) {
        if (Utils.isAlberta(curUserObject.getRuleSet())) {
            Event storedEvent = (Event) curEvent.clone();
            storedEvent.setEventStatus(Core.EventStatus.INACTIVE_CHANGED.ordinal());
            EventBL.UpdateEvent(storedEvent);
            return EventManagerAlberta.UpdateValuesForDutyStatusChange(curEvent, lastStatus, curUserObject, curViolations,
                    Core.TransferMotive.ADD_EVENT.ordinal(), null);
        }
        return EventManagerRuleSet.ReplayDutyStatusChange(curEvent, lastStatus, curUserObject, curViolations,
                Core.TransferMotive.ADD_EVENT.ordinal());
    }

    public static boolean ActivatePersonalUse(Driver curUserObject, Driver curCoDriverObject, DriverAcum curDriverAcum, Event lastStatus) {
        if (curUserObject != null && Utils.isAlberta(curUserObject.getRuleSet()))
            return EventManagerAlberta.ActivatePersonalUse(curUserObject, curCoDriverObject, curDriverAcum, lastStatus);
        return EventManagerRuleSet.ActivatePersonalUse(curUserObject, curCoDriverObject, curDriverAcum, lastStatus);
    }

    /**
     * Yard move is offered when the driver may use it, the ECM is connected and the co-driver is
     * not in yard move, driving or personal use.
     */
    public static boolean activateYardMoveButton(Driver curUserObject, Driver curCoDriverObject) {
        try {
            if (curUserObject != null &&
                    curUserObject.getYardMove() != 0 &&
                    ConnectionManager.getInstance().isDeviceConnected()) {
                if (curCoDriverObject != null) {
                    String coDriverLastDutyStatus = DriverBL.GetNewDutyStatus(curCoDriverObject.getHosDriverId());
                    if ("YM".equals(coDriverLastDutyStatus) ||
                            "D".equals(coDriverLastDutyStatus) ||
                            "PU".equals(coDriverLastDutyStatus)) {
                        return false;
                    }
                }
                return true;
            }
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".activateYardMoveButton: " + ex.getMessage());
        }
        return false;
    }

    /**
     * Alberta off-duty deferral: 1 available, 2 a deferral is already running, 3 less than 30
     * minutes of the 8 off hours are left to defer, 4 the 8 off hours are already done, 0 nothing
     * to decide (no status or accumulator).
     */
    public static int IsDeferralAvailableForAlbertaCanada(Driver driver, Event lastDuty, DriverAcum driverAcum) {
        if (driver == null || lastDuty == null || driverAcum == null)
            return 0;
        if (driverAcum.getDeferralDay() != 0)
            return 2;
        if (EventBL.newStatusIsOffTime(lastDuty)) {
            long now = System.currentTimeMillis() / 1000;
            double offHours = getOffDutyDuration(driver.getRuleSet(), lastDuty) + (now - lastDuty.getTimestamp()) / 3600.0;
            if (offHours >= getShiftResetHours(driver.getRuleSet()))
                return 4;
            if (getShiftResetHours(driver.getRuleSet()) - offHours < 0.5)
                return 3;
        }
        return 1;
    }

    public static int getDaysCycle(int ruleSet) {
        return getRules(ruleSet)[CYCLE_DAYS];
    }

    /**
     * Consecutive off hours that restart the cycle; 0 when the rule set has no restart.
     */
    public static int getCycleResetHours(int ruleSet, DriverAcum driverAcum) {
        return getRules(ruleSet)[CYCLE_RESET];
    }

    public static int getShiftResetHours(int ruleSet) {
        return getRules(ruleSet)[SHIFT_RESET];
    }

    /**
     * Driving hours allowed before a 30-minute break; 0 when the rule set has no such break.
     */
    public static int GetShiftBreakHoursAmount(int ruleSet) {
        return getRules(ruleSet)[BREAK_AFTER];
    }

    /**
     * Off hours already accumulated when the status lastStatus began (the run of off statuses
     * before it). The time elapsed in lastStatus itself is not included.
     */
    public static double getOffDutyDuration(int ruleSet, Event lastStatus) {
        if (lastStatus == null)
            return 0;
        return lastStatus.getOffAcum();
    }

    public static int getDrivingShiftHoursAmount(int ruleSet, int jurisdiction, boolean adverseCondition) {
        int hours = isCanadaNorth(ruleSet, jurisdiction) ? CANADA_NORTH[0] : getRules(ruleSet)[DRIVE];
        if (adverseCondition && useAdveverseCondition(ruleSet))
            hours += ADVERSE_EXTRA_HOURS;
        return hours;
    }

    public static int getOnDutyShiftHoursAmount(int ruleSet, int jurisdiction, boolean adverseCondition, boolean shortHaul) {
        int hours = isCanadaNorth(ruleSet, jurisdiction) ? CANADA_NORTH[1] : getRules(ruleSet)[ON_DUTY];
        if (adverseCondition && useAdveverseCondition(ruleSet))
            hours += ADVERSE_EXTRA_HOURS;
        if (shortHaul && isRuleSetAllowToUse16ShortHaulExemption(ruleSet) && hours < SHORT_HAUL_HOURS)
            hours = SHORT_HAUL_HOURS;
        return hours;
    }

    /**
     * Elapsed hours a shift may last (0 = no such limit).
     */
    public static int getShiftHoursAmount(int ruleSet, int jurisdiction) {
        return isCanadaNorth(ruleSet, jurisdiction) ? CANADA_NORTH[2] : getRules(ruleSet)[FRAME];
    }

    public static int getOnDutyCycleHoursAmount(int ruleSet, int jurisdiction) {
        return getRules(ruleSet)[CYCLE_HOURS];
    }

    /**
     * Driving hours of a day: the Canada south daily limit for Canada 5, 6 and 19, the shift
     * driving limit elsewhere.
     */
    public static int getDrivingDailyHoursAmount(int ruleSet, int jurisdiction, int deferralDay, boolean adverseCondition) {
        if (Utils.isCanada(ruleSet) && !Utils.isAlberta(ruleSet) && !isCanadaNorth(ruleSet, jurisdiction)) {
            int hours = CANADA_DAILY[0];
            if (adverseCondition)
                hours += ADVERSE_EXTRA_HOURS;
            return hours;
        }
        return getDrivingShiftHoursAmount(ruleSet, jurisdiction, adverseCondition);
    }

    /**
     * On-duty hours of a day: the Canada south daily limit for Canada 5, 6 and 19, the shift
     * on-duty limit elsewhere.
     */
    public static int getOnDutyDailyHoursAmount(int ruleSet, int jurisdiction, boolean adverseCondition) {
        if (Utils.isCanada(ruleSet) && !Utils.isAlberta(ruleSet) && !isCanadaNorth(ruleSet, jurisdiction)) {
            int hours = CANADA_DAILY[1];
            if (adverseCondition)
                hours += ADVERSE_EXTRA_HOURS;
            return hours;
        }
        return getOnDutyShiftHoursAmount(ruleSet, jurisdiction, adverseCondition, false);
    }

    public static int getDrivingShiftViolationCode(int ruleSet) {
        return getRules(ruleSet)[DRIVE] > 0 ? CODE_DRIVING_SHIFT : 0;
    }

    public static int getOnDutyShiftViolationCode(int ruleSet) {
        return getRules(ruleSet)[ON_DUTY] > 0 ? CODE_ON_DUTY_SHIFT : 0;
    }

    public static int getShiftViolationCode(int ruleSet) {
        return getRules(ruleSet)[FRAME] > 0 ? CODE_SHIFT : 0;
    }

    public static int getOnDutyCycleViolationCode(int ruleSet) {
        return getRules(ruleSet)[CYCLE_HOURS] > 0 ? CODE_ON_DUTY_CYCLE : 0;
    }

    /**
     * Break violation codes. kind 10 and 30 are the Alberta 10 and 30-minute breaks (kind 30 is
     * also the 30-minute break after the driving hours of GetShiftBreakHoursAmount elsewhere),
     * kind 31 the Alberta break after 6 hours of driving. 0 when the rule set has no such break.
     */
    public static int getShiftBreakViolationCode(int ruleSet, int kind) {
        if (Utils.isAlberta(ruleSet)) {
            switch (kind) {
                case 10:
                    return Core.ALBERTA_VIOLATION_CODE.MINUTES_BREAK_10.getCode();
                case 30:
                    return Core.ALBERTA_VIOLATION_CODE.MINUTES_BREAK_30.getCode();
                case 31:
                    return CODE_ALBERTA_BREAK_AFTER_6_HOURS;
                default:
                    return 0;
            }
        }
        if (kind == 30 && getRules(ruleSet)[BREAK_AFTER] > 0)
            return CODE_BREAK_30;
        return 0;
    }

    /**
     * Rule sets whose drivers may use adverse driving conditions.
     */
    public static boolean useAdveverseCondition(int ruleSet) {
        return Utils.isUSA(ruleSet) || Utils.isCanada(ruleSet) || Utils.isAlaska(ruleSet) || Utils.isFlorida(ruleSet);
    }

    /**
     * Sets the rule set's adverse-condition flag in an event's flag list.
     */
    public static int enableAdverseCondition(int ruleSet, int currentAdverseConditionList) {
        if (Utils.isAlberta(ruleSet))
            return EventManagerAlberta.EnableAdverseCondition(currentAdverseConditionList);
        return currentAdverseConditionList | ADVERSE_CONDITION_BIT;
    }

    public static boolean isAdverseConditionEnable(int ruleSet, int adverseConditionList) {
        if (Utils.isAlberta(ruleSet))
            return EventManagerAlberta.IsAdverseConditionEnable(adverseConditionList);
        return (adverseConditionList & ADVERSE_CONDITION_BIT) == ADVERSE_CONDITION_BIT;
    }

    /**
     * Rule sets that offer the 16-hour short-haul exemption (US property rules).
     */
    public static boolean isRuleSetAllowToUse16ShortHaulExemption(int ruleSet) {
        return Utils.isUSA(ruleSet) || Utils.isOilfield(ruleSet) || Utils.isAsphalt(ruleSet);
    }

    /**
     * ON, D, YM and PS count as on duty.
     */
    public static boolean isOnDutyStatus(String dutyStatus) {
        return "ON".equals(dutyStatus) || "D".equals(dutyStatus) || "YM".equals(dutyStatus) || "PS".equals(dutyStatus);
    }

    /**
     * OFF, SB and PU are off duty and build up the rest that resets the shift or the cycle.
     */
    public static boolean isOffDutyStatus(String dutyStatus) {
        return "OFF".equals(dutyStatus) || "SB".equals(dutyStatus) || "PU".equals(dutyStatus);
    }
}
