package bussinessLogic.currentStatus;

import bussinessLogic.EventBL;
import bussinessLogic.rulesets.EventManagerUtil;

import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Event;

/**
 * Hours used so far, counting the status still running up to now. A running off status that has
 * already lasted the rule set's reset hours counts as the reset it will be.
 */
public class CurrentStatusManager {

    /**
     * A non-driving period of at least this many hours is a break.
     */
    private static final double BREAK_HOURS = 0.5;

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static double hoursSince(Event lastDuty) {
        return Math.max(0, (now() - lastDuty.getTimestamp()) / 3600.0);
    }

    /**
     * True when the running off status, with the off hours before it, has reached resetHours.
     */
    private static boolean isResetReached(int ruleSet, Event lastDuty, int resetHours) {
        return resetHours > 0 && lastDuty != null &&
                EventManagerUtil.isOffDutyStatus(EventBL.GetNewDutyStatus(lastDuty)) &&
                EventManagerUtil.getOffDutyDuration(ruleSet, lastDuty) + hoursSince(lastDuty) >= resetHours;
    }

    /**
     * Driving hours of the shift, plus the running time when the last status is D.
     */
    public static double GetDrivingShift(DriverAcum driverAcum, Event lastDuty, int ruleSet, Driver driver) {
        if (driverAcum == null)
            return 0;
        if (isResetReached(ruleSet, lastDuty, EventManagerUtil.getShiftResetHours(ruleSet)))
            return 0;
        double hours = driverAcum.getDrvShiftAcum();
        if (lastDuty != null && "D".equals(EventBL.GetNewDutyStatus(lastDuty)))
            hours += hoursSince(lastDuty);
        return hours;
    }

    /**
     * On-duty hours of the shift, plus the running time when the last status is on duty. Where the
     * on-duty limit is a window (EventManagerUtil.isOnDutyWindow) every running hour counts.
     */
    public static double GetOnDutyShift(DriverAcum driverAcum, Event lastDuty, int ruleSet, Driver driver) {
        if (driverAcum == null)
            return 0;
        if (isResetReached(ruleSet, lastDuty, EventManagerUtil.getShiftResetHours(ruleSet)))
            return 0;
        double hours = driverAcum.getOnShiftAcum();
        if (lastDuty != null &&
                (EventManagerUtil.isOnDutyStatus(EventBL.GetNewDutyStatus(lastDuty)) || EventManagerUtil.isOnDutyWindow(ruleSet)))
            hours += hoursSince(lastDuty);
        return hours;
    }

    /**
     * On-duty hours of the cycle, plus the running time when the last status is on duty.
     */
    public static double GetOnDutyCycle(DriverAcum driverAcum, Event lastDuty, int ruleSet) {
        if (driverAcum == null)
            return 0;
        if (isResetReached(ruleSet, lastDuty, EventManagerUtil.getCycleResetHours(ruleSet, driverAcum)))
            return 0;
        double hours = driverAcum.getOnCycleAcum();
        if (lastDuty != null && EventManagerUtil.isOnDutyStatus(EventBL.GetNewDutyStatus(lastDuty)))
            hours += hoursSince(lastDuty);
        return hours;
    }

    /**
     * Hours since the end of the last break (a non-driving period of at least 30 minutes) in the
     * shift, or since the shift start when there was none. 0 while a break is running.
     */
    public static double GetHoursSinceBreak(Driver driver, DriverAcum driverAcum, Event lastDuty) {
        if (driverAcum == null || lastDuty == null)
            return 0;
        long now = now();
        if (!"D".equals(EventBL.GetNewDutyStatus(lastDuty)) && hoursSince(lastDuty) >= BREAK_HOURS)
            return 0;

        long breakEnd = driverAcum.getShiftStartTimestamp();
        List<Event> events = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), driverAcum.getShiftStartTimestamp(), lastDuty.getTimestamp());
        Event previous = null;
        if (events != null) {
            for (Event event : events) {
                if (event.getTimestamp() > lastDuty.getTimestamp())
                    break;
                String status = EventBL.GetNewDutyStatus(event);
                if (!EventManagerUtil.isOnDutyStatus(status) && !EventManagerUtil.isOffDutyStatus(status) && !"ON-WT".equals(status))
                    continue;
                if (previous != null && !"D".equals(EventBL.GetNewDutyStatus(previous)) &&
                        (event.getTimestamp() - previous.getTimestamp()) / 3600.0 >= BREAK_HOURS)
                    breakEnd = Math.max(breakEnd, event.getTimestamp());
                previous = event;
            }
        }
        return Math.max(0, (now - breakEnd) / 3600.0);
    }
}
