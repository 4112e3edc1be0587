/*
 * Predicts when a driver will next reach an on-duty shift, driving shift or on-duty cycle limit
 * under a rule set. Both public methods first decide whether the current OFF, PU or SB status has
 * lasted long enough to reset the shift or cycle, then call the private builders for the limits
 * that still apply. getNextViolation keeps the earliest candidate, and getNextViolations returns
 * every non-null one. Timestamps are epoch seconds and accumulations are hours; each builder
 * returns null when the status is off-duty or the computed moment is not after now.
 */
package bussinessLogic.violations;

import apollo.hos.R;

import bussinessLogic.EventBL;
import bussinessLogic.rulesets.EventManagerUtil;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Event;
import modelClasses.Violation;

import utils.MyApplication;

public class AlaskaViolationManager implements  ViolationManager
{
    /**
     * The limit moment is anchored at the event time, not at now: event time plus the hours left
     * in the cycle. With onCycle 70 and a cycle accumulation of 68.5, the result is eventTimestamp
     * + 5400.
     */
    private Violation buildNextOnDutyCycleViolation(DriverAcum driverAcum,
                                                    String driverStatus,
                                                    long onCycleEventTimestamp,
                                                    long now,
                                                    int onCycle,
                                                    int ruleSet)
    {
        Violation violation = null;

        if (!driverStatus.equals("OFF") &&
                !driverStatus.equals("PU") &&
                !driverStatus.equals("SB"))
        {
            long possibleViolationTimestamp = onCycleEventTimestamp +
                    (long) (((onCycle - driverAcum.getOnCycleAcum()) * 60.0) * 60);

            // A moment at or before now means the cycle is already used up, so no future violation
            // is reported.
            if (possibleViolationTimestamp > now)
            {
                int onCycleViolationCode = EventManagerUtil.getOnDutyCycleViolationCode(ruleSet);
                String onCyclePossibleViolation = MyApplication.GetAppContext().getString(R.string.hours_cycle_onDuty, onCycle);
                violation = new Violation(
                        driverAcum.getHosDriverId(),
                        possibleViolationTimestamp,
                        possibleViolationTimestamp,
                        onCycleViolationCode,
                        onCyclePossibleViolation);
            }
        }

        return violation;
    }

    /**
     * Anchored at now, so hours already spent in the current event are subtracted as well as the
     * shift accumulation. With a limit of 15, 10 hours accumulated and 2 hours since the event, it
     * returns now + 10800.
     */
    private Violation buildNextShiftDrivingViolation(DriverAcum driverAcum,
                                                     String driverStatus,
                                                     double hoursSinceLastEvent,
                                                     long now,
                                                     int shiftDriving,
                                                     int ruleSet)
    {

        Violation violation = null;

        if (!driverStatus.equals("OFF") &&
                !driverStatus.equals("PU") &&
                !driverStatus.equals("SB"))
        {

            long possibleViolationTimestamp = now + (long)(((shiftDriving - driverAcum.getDrvShiftAcum() - hoursSinceLastEvent) * 3600));
            if (possibleViolationTimestamp > now)
            {
                int drivingShiftViolationCode = EventManagerUtil.getDrivingShiftViolationCode(ruleSet);
                String drivingShiftPossibleViolation = MyApplication.GetAppContext().getString(R.string.hours_driving, shiftDriving);
                violation = new Violation(
                        driverAcum.getHosDriverId(),
                        possibleViolationTimestamp,
                        possibleViolationTimestamp,
                        drivingShiftViolationCode,
                        drivingShiftPossibleViolation);
            }
        }

        return violation;
    }

    /**
     * Reads the status straight from lastEvent rather than the EventBL-derived status, and anchors
     * at the event time. With a limit of 14 and 12 hours accumulated, the result is eventTimestamp
     * + 7200.
     */
    private Violation buildNextShiftOnDutyViolation(Event lastEvent,
                                                    DriverAcum driverAcum,
                                                    long now,
                                                    int shiftOnDuty,
                                                    int ruleSet)
    {
        Violation violation = null;
        String newDriverStatus = lastEvent.getNewDriverStatus();
        if ( !newDriverStatus.equals("OFF") &&
                !newDriverStatus.equals("PU")  &&
                !newDriverStatus.equals("SB"))
        {
            long possibleViolationTimestamp = lastEvent.getTimestamp() + (long) (((shiftOnDuty - driverAcum.getOnShiftAcum()) * 3600));

            if (possibleViolationTimestamp > now)
            {
                int onDutyShiftViolationCode = EventManagerUtil.getOnDutyShiftViolationCode(ruleSet);
                String onDutyShiftPossibleViolation = MyApplication.GetAppContext().getString(R.string.hours_onDuty, shiftOnDuty);
                violation = new Violation(
                        driverAcum.getHosDriverId(),
                        possibleViolationTimestamp,
                        possibleViolationTimestamp,
                        onDutyShiftViolationCode,
                        onDutyShiftPossibleViolation);
            }
        }

        return violation;
    }

    @Override
    public Violation getNextViolation(Driver driver,
                                      Event lastEvent,
                                      DriverAcum driverAcum,
                                      int shift_off,
                                      int shift_driving,
                                      int shift_on_duty,
                                      int shift_sleeper,
                                      int cycle_on_duty,
                                      int ruleSet)
    {
        // hoursSinceLastEvent is fractional, so 90 minutes gives 1.5.
        String driverStatus = EventBL.GetNewDutyStatus(lastEvent);
        long now = System.currentTimeMillis() / 1000;
        double hoursSinceLastEvent = (now - lastEvent.getTimestamp()) / 3600.0;
        boolean isOffDuty = driverStatus.equals("OFF") || driverStatus.equals("PU") || driverStatus.equals("SB");
        //Notification should be generated any driver in on-duty status.
        //  biShiftReset   is - true when offDuty-->DRV  or  offDuty-->OnDuty  (offDuty > shiftReset,cycleReset)
        boolean biShiftReset = false;
        boolean biCycleReset = false;

        // Only OFF, PU and SB can reset; prior off-duty hours plus the current stretch are
        // compared with each reset threshold. With a shift reset of 8, 5.5 prior hours and 3 hours
        // now, the total is 8.5, so the shift resets.
        if (isOffDuty)
        {
            int shiftReset = EventManagerUtil.getShiftResetHours(ruleSet);
            int cycleReset = EventManagerUtil.getCycleResetHours(ruleSet, driverAcum);

            double offSinceStartEvent = EventManagerUtil.getOffDutyDuration(ruleSet, lastEvent);
            offSinceStartEvent += hoursSinceLastEvent;
            biShiftReset = offSinceStartEvent >= shiftReset;
            biCycleReset = offSinceStartEvent >= cycleReset;
        }

        Violation shiftDriving = null;
        Violation shiftOnDuty = null;
        Violation pastIntervalShiftViolation = null;
        Violation pastCycleOnDeckViolation = null;

        // A shift reset or nonzero adverse conditions skips both shift checks, so neither shift
        // candidate is reported.
        if (!biShiftReset && driver.getAdverseConditions() == 0)
        {
            pastIntervalShiftViolation = buildNextShiftOnDutyViolation(lastEvent, driverAcum, now, shift_on_duty, ruleSet);
            // pastIntervalShiftViolation is only a holder; selection below reads the named
            // variables.
            shiftOnDuty = pastIntervalShiftViolation;

            if (driverStatus.equals("D"))
            {
                shiftDriving = buildNextShiftDrivingViolation(driverAcum, driverStatus, hoursSinceLastEvent, now, shift_driving, ruleSet);
            }
        }

        // biCycleReset is only set in the off-duty branch, so this runs for every status other
        // than OFF, PU and SB.
        if (!biCycleReset && !isOffDuty)
        {
            pastIntervalShiftViolation = buildNextOnDutyCycleViolation(driverAcum, driverStatus, lastEvent.getTimestamp(), now, cycle_on_duty, ruleSet);
            pastCycleOnDeckViolation = pastIntervalShiftViolation;
        }

        Violation result = null;

        // Earliest wins with a strict comparison, so on equal timestamps the candidate checked
        // first (on-duty, then driving, then cycle) is kept. Returns null when all three are null.
        if (shiftOnDuty != null)
        {
            result = shiftOnDuty;
        }
        if (shiftDriving != null)
        {
            if (result == null || shiftDriving.getViolationTimestamp() < result.getViolationTimestamp())
            {
                result = shiftDriving;
            }
        }
        if ( pastCycleOnDeckViolation != null)
        {
            if (result == null || pastCycleOnDeckViolation.getViolationTimestamp() < result.getViolationTimestamp())
            {
                result = pastCycleOnDeckViolation;
            }
        }

        return result;
    }

    // Returns the list of violations
    @Override
    public List<Violation> getNextViolations(Driver driver,
                                             Event lastEvent,
                                             DriverAcum driverAcum,
                                             int shift_off,
                                             int shift_driving,
                                             int shift_on_duty,
                                             int shift_sleeper,
                                             int cycle_on_duty,
                                             int ruleSet)
    {
        // Uses the same reset logic as getNextViolation but returns every non-null candidate in
        // order on-duty, driving, cycle; the list is empty when none apply.
        List<Violation> violationList = new ArrayList<Violation>();

        String driverStatus = EventBL.GetNewDutyStatus(lastEvent);
        long now       = System.currentTimeMillis() / 1000;
        double hoursSinceLastEvent = (now - lastEvent.getTimestamp()) / 3600.0;
        boolean isOffDuty = driverStatus.equals("OFF") || driverStatus.equals("PU") || driverStatus.equals("SB");

        //The notification should be generated any driver in on-duty status.
        // bLShiftReset   is - true when offDuty-->DRV  or  offDuty-->OnDuty  (offDuty > shiftReset,cycleReset)
        boolean bLShiftReset = false;
        boolean bLCycleReset = false;

        if (isOffDuty)
        {
            int shiftReset = EventManagerUtil.getShiftResetHours(ruleSet);
            int cycleReset = EventManagerUtil.getCycleResetHours(ruleSet, driverAcum);

            double offSinceStartEvent = EventManagerUtil.getOffDutyDuration(ruleSet, lastEvent);
            offSinceStartEvent += hoursSinceLastEvent;

            bLShiftReset = offSinceStartEvent >= shiftReset;
            bLCycleReset = offSinceStartEvent >= cycleReset;
        }

        Violation shiftDriving = null;
        Violation shiftOnDuty = null;
        Violation pastCycleOnDeckViolation = null;

        // Adverse conditions other than 0 suppress the shift candidates, as in getNextViolation.
        if (!bLShiftReset && driver.getAdverseConditions() == 0)
        {
            shiftOnDuty = buildNextShiftOnDutyViolation(lastEvent, driverAcum, now, shift_on_duty, ruleSet);

            if(shiftOnDuty != null)
                violationList.add(shiftOnDuty);

            if (driverStatus.equals("D"))
            {
                shiftDriving = buildNextShiftDrivingViolation(driverAcum, driverStatus, hoursSinceLastEvent, now, shift_driving, ruleSet);

                if(shiftDriving != null)
                    violationList.add(shiftDriving);
            }
        }


        // Always true for statuses other than OFF, PU and SB, because bLCycleReset can only become
        // true while off-duty.
        if (!bLCycleReset && !isOffDuty)
        {
            pastCycleOnDeckViolation = buildNextOnDutyCycleViolation(driverAcum, driverStatus, lastEvent.getTimestamp(), now, cycle_on_duty, ruleSet);

            if(pastCycleOnDeckViolation != null)
                violationList.add(pastCycleOnDeckViolation);
        }

        return violationList;
    }
}
