package bussinessLogic.rulesets.oilfieldCanada;

import bussinessLogic.EventBL;

import modelClasses.Driver;
import modelClasses.Event;

/**
 * Oilfield Canada rules: waiting time (ON-WT) is off duty but never counts toward a shift reset.
 */
public class EventManagerOilfieldCanada {

    /**
     * Off hours of the run of off statuses that ends with eventBeforeLast's successor, without
     * waiting time, plus hoursSinceLast (the off status still running). The walk goes back from
     * eventBeforeLast over OFF, SB, PU and ON-WT events; ON-WT periods are skipped, not added, and
     * the first ON, D, YM or PS event ends it. Example: OFF 3 h, ON-WT 1 h, SB 2 h, then 4 h in
     * the running status gives 9 h.
     */
    public static double countOffAcumWithoutWaitingTime(Event eventBeforeLast, double hoursSinceLast, Driver driver) {
        double offHours = hoursSinceLast;
        Event cursor = eventBeforeLast;
        Event after = cursor != null ? EventBL.GetAfter(driver.getHosDriverId(), cursor.getTimestamp()) : null;
        long endTimestamp = after != null ? after.getTimestamp() : 0;
        while (cursor != null && endTimestamp > 0) {
            String status = EventBL.GetNewDutyStatus(cursor);
            if ("OFF".equals(status) || "SB".equals(status) || "PU".equals(status)) {
                offHours += (endTimestamp - cursor.getTimestamp()) / 3600d;
            } else if (!"ON-WT".equals(status)) {
                break;
            }
            endTimestamp = cursor.getTimestamp();
            cursor = EventBL.GetBefore(driver.getHosDriverId(), cursor.getTimestamp());
        }
        return offHours;
    }
}
