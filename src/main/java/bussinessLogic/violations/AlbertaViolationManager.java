/*
 * Predicts when a driver will next break a rest-break, driving, on-duty or total-shift limit under
 * a rule set. Both public methods first decide whether the current off-duty-like status has reset
 * the shift. OFF, PU and SB can reset it under deferral-day rules 0, 1 or 2, while ON-WT counts as
 * off-duty but never resets. Without a reset, five builders run in a fixed order; getNextViolation
 * picks the earliest and getNextViolations returns every non-null result. Past events come from
 * EventBL and off-duty totals from EventManagerUtil and EventManagerOilfieldCanada; timestamps are
 * epoch seconds and durations hours.
 */
package bussinessLogic.violations;

import apollo.hos.R;

import bussinessLogic.EventBL;
import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.rulesets.oilfieldCanada.EventManagerOilfieldCanada;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Event;
import modelClasses.Violation;

import utils.MyApplication;

public class AlbertaViolationManager implements ViolationManager
{
    /**
     * Covers a break taken after a driving stretch. It needs a status other than D that began
     * under 30 minutes ago, with neither the driving nor the on-duty shift accumulation at its
     * limit. The stretch runs from the driving event found since shift start to the event after
     * it; 3–4 hours needs a 10-minute break, and more than 4 up to 6 hours needs 30 minutes.
     */
    private Violation buildNextBreakShiftDrivingViolation(DriverAcum dailyAcum,
                                                          String driverStatus,
                                                          double hoursSinceLastEvent,
                                                          long now,
                                                          Driver driverData,
                                                          Event lastEvent,
                                                          long reference,
                                                          double powerUnitLimit,
                                                          double drivingLimit)
    {
        Violation violation = null;

        // The second test means fewer than 30 minutes have passed since the last event; later
        // breaks produce no warning.
        if (!driverStatus.equals("D")
                && !(hoursSinceLastEvent >= 0.5)
                && !(dailyAcum.getDrvShiftAcum() >= drivingLimit)
                && !(dailyAcum.getOnShiftAcum() >= powerUnitLimit))
        {
            // Find the last driving sequence and verify 3 hours driving
            Event firstDrive = EventBL.FindEventDriving(driverData, dailyAcum.getShiftStartTimestamp(), lastEvent);
            // No driving since shift start, or no event after it, leaves violation null.
            if (firstDrive != null)
            {
                Event after = EventBL.GetAfter(driverData.getHosDriverId(), firstDrive.getTimestamp());
                if (after != null)
                {
                    // Stretch length in hours; 12600 seconds gives 3.5.
                    double dif = (after.getTimestamp() - firstDrive.getTimestamp()) / 3600.0;
                    // Floored, so 0.12 hours (7.2 minutes) counts as 7 minutes.
                    int minutesPassed = (int) Math.floor(hoursSinceLastEvent * 60);

                    // A stretch of exactly 4 hours takes the 10-minute branch; under 3 hours or
                    // over 6 hours nothing is reported.
                    if (dif >= 3 && dif <= 4)
                    {
                        if (minutesPassed < 10)
                        {
                            int violationCode = EventManagerUtil.getShiftBreakViolationCode(driverData.getRuleSet(), 10);
                            String possibleViolation = " 10 Minutes break Shift Driving Violation";
                            // The violation falls when the break would end too early: 3.5 hours
                            // driven and 4 minutes of break gives now + 360.
                            long violationTimestamp = now + (10 - minutesPassed) * 60;
                            violation = new Violation(dailyAcum.getHosDriverId(), violationTimestamp, violationTimestamp, violationCode, possibleViolation);
                        }
                    } else if (dif > 4 && dif <= 6)
                    {
                        if (minutesPassed < 30)
                        {
                            int violationCode = EventManagerUtil.getShiftBreakViolationCode(driverData.getRuleSet(), 30);
                            String possibleViolation = " 30 Minutes break Shift Driving Violation";
                            long violationTimestamp = now + (30 - minutesPassed) * 60;
                            violation = new Violation(dailyAcum.getHosDriverId(), violationTimestamp, violationTimestamp, violationCode, possibleViolation);
                        }
                    }
                }
            }
        }

        return violation;
    }

    /**
     * Only while driving: the violation falls 6 hours after the last event, taken as the start of
     * the current drive. At 4.25 hours in, it returns now + 6300; from 6 hours on it returns null.
     */
    private Violation buildNextBreakAfterSixHoursDrivingViolation(DriverAcum dailyAcum,
                                                           String driverStatus,
                                                           double hoursSinceLastEvent,
                                                           long now,
                                                           Driver driverData,
                                                           Event lastEvent,
                                                           long reference,
                                                           double powerUnitLimit,
                                                           double drivingLimit)
    {
        Violation violation = null;

        if (driverStatus.equals("D"))
        {
            if (hoursSinceLastEvent < 6)
            {
                int violationCode = EventManagerUtil.getShiftBreakViolationCode(driverData.getRuleSet(), 31);
                String possibleViolation = " 30 Minutes break Shift Driving after 6 Hours Driving";
                long violationTimestamp = now + (long) ((6 - hoursSinceLastEvent) * 3600);
                violation = new Violation(dailyAcum.getHosDriverId(), violationTimestamp, violationTimestamp, violationCode, possibleViolation);
            }
        }

        return violation;
    }
    /**
     * Same formula as the on-duty builder but only for D: with a limit of 13, 9 hours accumulated
     * and 1.5 hours since the event, it returns now + 9000.
     */
    private Violation buildNextShiftDrivingViolation(DriverAcum dailyAcum,
                                                     String driverStatus,
                                                     double hoursSinceLastEvent,
                                                     long now,
                                                     int drivingLimit,
                                                     int ruleSet)
    {
        Violation violation = null;

        if (driverStatus.equals("D"))
        {
            long violationTimestamp = (long) (now + ((drivingLimit - dailyAcum.getDrvShiftAcum() - hoursSinceLastEvent) * 3600));

            if (violationTimestamp > now)
            {
                int drivingShiftViolationCode = EventManagerUtil.getDrivingShiftViolationCode(ruleSet);
                String drivingPossibleViolation = MyApplication.GetAppContext().getString(R.string.hours_driving, drivingLimit);
                violation = new Violation(dailyAcum.getHosDriverId(), violationTimestamp, violationTimestamp, drivingShiftViolationCode, drivingPossibleViolation);
            }
        }

        return violation;
    }

    /**
     * Skips ON-WT as well as OFF, PU and SB, so waiting time is never projected toward the on-duty
     * limit. With a limit of 14, 11 hours accumulated and 1 hour since the event, it returns now +
     * 7200.
     */
    private Violation buildNextShiftOnDutyViolation(DriverAcum dailyAcum,
                                                    String driverStatus,
                                                    double hoursSinceLastEvent,
                                                    long now,
                                                    int powerUnitLimit,
                                                    int ruleSet)
    {
        Violation violation = null;

        if (!driverStatus.equals("OFF") && !driverStatus.equals("PU")
                && !driverStatus.equals("SB") && !driverStatus.equals("ON-WT"))
        {
            long violationTimestamp = (long) (now + ((powerUnitLimit - dailyAcum.getOnShiftAcum() - hoursSinceLastEvent) * 3600));

            if (violationTimestamp > now)
            {
                int onDutyShiftViolationCode = EventManagerUtil.getOnDutyShiftViolationCode(ruleSet);
                String onDutyShiftPossibleViolation = MyApplication.GetAppContext().getString(R.string.hours_onDuty, powerUnitLimit);
                violation = new Violation(dailyAcum.getHosDriverId(), violationTimestamp, violationTimestamp, onDutyShiftViolationCode, onDutyShiftPossibleViolation);
            }
        }

        return violation;
    }

    /**
     * Limits the total shift span. Off-duty time taken inside the shift extends the window, so the
     * moment equals shift start plus the allowed hours plus that off time. With 16 allowed hours,
     * 2 off and the shift started 10 hours ago, it returns now + 28800.
     */
    private Violation buildNextShiftViolation(Event event,
                                              DriverAcum driverAcum,
                                              long now,
                                              int ruleSet,
                                              String lastStatus,
                                              Driver driverData)
    {
        Violation violation = null;

        if (!lastStatus.equals("OFF") &&
                !lastStatus.equals("PU")  &&
                !lastStatus.equals("SB") &&
                !lastStatus.equals("ON-WT"))
        {

            // Allowed hours depend on both the rule set and the driver's jurisdiction.
            int powerUnit = EventManagerUtil.getShiftHoursAmount(ruleSet, driverData.getJurisdictionCode());
            // Events from shift start up to the last event, passed in so the off-time total covers
            // only this shift.
            List<Event> eventsFormTimeFrame = EventBL.GetEventsByTimestamps(driverData.getHosDriverId(),driverAcum.getShiftStartTimestamp(),event.getTimestamp());
            double offSinceStartEvent = EventBL.GetOffTimeFromStartShift(driverData,driverAcum,event,eventsFormTimeFrame);
            long powerUnitlimitTime = (long) (now + ((powerUnit + offSinceStartEvent  -
                    ((now - driverAcum.getShiftStartTimestamp()) / 3600.0)) * 3600));

            if (powerUnitlimitTime > now)
            {
                int shiftViolationCode = EventManagerUtil.getShiftViolationCode(ruleSet);
                String possibleViolation = MyApplication.GetAppContext().getString(R.string.hours_onDuty, powerUnit);
                violation = new Violation(driverAcum.getHosDriverId(), powerUnitlimitTime, powerUnitlimitTime, shiftViolationCode, possibleViolation);
            }
        }

        return violation;
    }

    @Override
    public Violation getNextViolation(Driver driverData,
                                      Event lastEvent,
                                      DriverAcum driverAcum,
                                      int shift_off,
                                      int shift_driving,
                                      int shift_on_duty,
                                      int shift_sleeper,
                                      int cycle_on_duty,
                                      int ruleSet)
    {
        String driverStatus = EventBL.GetNewDutyStatus(lastEvent);
        long now = System.currentTimeMillis() / 1000;
        double hoursSinceLastEvent = (now - lastEvent.getTimestamp()) / 3600.0;
        // Off-duty hours already counted before the current event; the current stretch is added
        // below.
        double offDutyAcum = EventManagerUtil.getOffDutyDuration(ruleSet, lastEvent);
        double offDutyDailyAcum = driverAcum.getOffDailyAcum();

        // ON-WT counts as off-duty here so it can skip the on-duty builders, but the reset check
        // below excludes it.
        boolean isOffDuty = driverStatus.equals("OFF") ||
                driverStatus.equals("PU") ||
                driverStatus.equals("SB") ||
                driverStatus.equals("ON-WT");

        //Notification should be generated any
        //driver in on-duty status.
        //  bLShiftReset   is - true when offDuty-->DRV  or  offDuty-->OnDuty  (offDuty > shiftReset,cycleReset)
        boolean bLShiftReset = false;

        if (isOffDuty)
        {
            double offSinceStartEvent = offDutyAcum + hoursSinceLastEvent;

            // Waiting time never resets the shift
            if(!driverStatus.equals("ON-WT"))
            {
                // Day 0 resets either when the current stretch alone reaches the reset hours, or
                // when the combined off time does and the check below confirms enough off time.
                if (driverAcum.getDeferralDay() == 0)
                {
                    if (hoursSinceLastEvent >= EventManagerUtil.getShiftResetHours(ruleSet))
                    {
                        bLShiftReset = true;
                    } else if (offSinceStartEvent >= EventManagerUtil.getShiftResetHours(ruleSet))
                    {
                        //Get last event before the current one
                        //and verify at least 8 hours off duty, not counting waiting time
                        Event lastDriving = EventBL.GetBefore(driverData.getHosDriverId(), lastEvent.getTimestamp());
                        // With no earlier event, the combined-time path cannot reset the shift.
                        if (lastDriving != null)
                        {
                            double timeFromStartShift = EventManagerOilfieldCanada.countOffAcumWithoutWaitingTime(lastDriving, hoursSinceLastEvent, driverData);
                            if (timeFromStartShift >= 8)
                                bLShiftReset = true;
                        }
                    }
                } else if (driverAcum.getDeferralDay() == 1)
                {
                    // Day 1 adds deferred minutes converted to hours: 6.5 hours off plus 120
                    // deferred minutes gives 8.5, which resets. Deferral values other than 0, 1 or
                    // 2 never reset.
                    double timeDeferral = (offSinceStartEvent + driverAcum.getOffDutyTimeDeferred() / 60.0);
                    if (timeDeferral >= 8)
                        bLShiftReset = true;
                } else if (driverAcum.getDeferralDay() == 2)
                {
                    // Day 2 removes the time deferred the day before: 9.5 hours off minus 90
                    // minutes gives 8.0, which still resets.
                    double timeDeferralD2 = (offSinceStartEvent - (driverAcum.getOffDutyTimeDeferred() / 60.0));
                    if (timeDeferralD2 >= 8)
                        bLShiftReset = true;
                }
            }
        }

        Violation breakShiftDriving1 = null;
        Violation breakShiftDriving2= null;
        Violation shiftDriving = null;
        Violation shiftOnDuty = null;
        Violation shiftViolation = null;
        Violation pastIntervalShiftViolation = null;

        // All five builders run only without a reset; pastIntervalShiftViolation is just a holder
        // between calls.
        if (!bLShiftReset)
        {
            // Argument order matters: shift_on_duty fills powerUnitLimit and shift_driving fills
            // drivingLimit.
            pastIntervalShiftViolation = buildNextBreakShiftDrivingViolation(driverAcum,
                    driverStatus,
                    hoursSinceLastEvent,
                    now,
                    driverData,
                    lastEvent,
                    lastEvent.getTimestamp(),
                    shift_on_duty,
                    shift_driving);

            breakShiftDriving1 = pastIntervalShiftViolation;

            pastIntervalShiftViolation = buildNextBreakAfterSixHoursDrivingViolation(driverAcum,
                    driverStatus,
                    hoursSinceLastEvent,
                    now,
                    driverData,
                    lastEvent,
                    lastEvent.getTimestamp(),
                    shift_on_duty,
                    shift_driving);

            breakShiftDriving2 = pastIntervalShiftViolation;

            pastIntervalShiftViolation = buildNextShiftDrivingViolation(driverAcum,
                    driverStatus,
                    hoursSinceLastEvent,
                    now,
                    shift_driving,
                    ruleSet);

            shiftDriving = pastIntervalShiftViolation;

            pastIntervalShiftViolation = buildNextShiftOnDutyViolation(driverAcum,
                    driverStatus,
                    hoursSinceLastEvent,
                    now,
                    shift_on_duty,
                    ruleSet);
            shiftOnDuty = pastIntervalShiftViolation;

            pastIntervalShiftViolation = buildNextShiftViolation(lastEvent,
                    driverAcum,
                    now,
                    ruleSet,
                    driverStatus,
                    driverData);
            shiftViolation = pastIntervalShiftViolation;
        }

        Violation result = null;

        // Earliest wins with a strict comparison, so on equal timestamps the earlier candidate in
        // the order break, six-hour break, driving, on-duty, shift is kept; null if all are null.
        if (breakShiftDriving1 != null)
        {
            result = breakShiftDriving1;
        }
        if (breakShiftDriving2 != null)
        {
            if(result == null || breakShiftDriving2.getViolationTimestamp() < result.getViolationTimestamp())
            {
                result = breakShiftDriving2;
            }
        }
        if (shiftDriving != null)
        {
            if(result == null || shiftDriving.getViolationTimestamp() < result.getViolationTimestamp())
            {
                result = shiftDriving;
            }
        }
        if (shiftOnDuty != null)
        {
            if(result == null || shiftOnDuty.getViolationTimestamp() < result.getViolationTimestamp())
            {
                result = shiftOnDuty;
            }
        }
        if (shiftViolation != null)
        {
            if(result == null || shiftViolation.getViolationTimestamp() < result.getViolationTimestamp())
            {
                result = shiftViolation;
            }
        }

        return result;
    }

    // Returns the list of violations
    @Override
    public List<Violation> getNextViolations(Driver driverData,
                                             Event lastEvent,
                                             DriverAcum driverAcum,
                                             int shift_off,
                                             int shift_driving,
                                             int shift_on_duty,
                                             int shift_sleeper,
                                             int cycle_on_duty,
                                             int ruleSet)
    {
        // Repeats the reset logic of getNextViolation and returns every non-null candidate in
        // builder order; the list is empty after a reset or when nothing is projected.
        List<Violation> violationList = new ArrayList<Violation>();

        Violation breakShiftDriving1 = null;
        Violation breakShiftDriving2= null;
        Violation shiftDriving = null;
        Violation shiftOnDuty = null;
        Violation shiftViolation = null;
        Violation pastIntervalShiftViolation = null;

        String driverStatus = EventBL.GetNewDutyStatus(lastEvent);
        long now       = System.currentTimeMillis() / 1000;
        double hoursSinceLastEvent = (now - lastEvent.getTimestamp()) / 3600.0;
        double offDutyAcum = EventManagerUtil.getOffDutyDuration(ruleSet, lastEvent);
        double offDutyDailyAcum = driverAcum.getOffDailyAcum();

        boolean isOffDuty = driverStatus.equals("OFF") ||
                driverStatus.equals("PU") ||
                driverStatus.equals("SB") ||
                driverStatus.equals("ON-WT");

        //Notification should be generated any
        //driver in on-duty status.
        //  bLShiftReset   is - true when offDuty-->DRV  or  offDuty-->OnDuty  (offDuty > shiftReset,cycleReset)
        boolean bLShiftReset = false;

        // ON-WT enters this branch but is stopped before any reset test.
        if (isOffDuty)
        {
            double offSinceStartEvent = offDutyAcum + hoursSinceLastEvent;

            // Waiting time never resets the shift
            if(!driverStatus.equals("ON-WT"))
            {
                // Day 0 uses the same two-way test as getNextViolation.
                if (driverAcum.getDeferralDay() == 0)
                {
                    if (hoursSinceLastEvent >= EventManagerUtil.getShiftResetHours(ruleSet))
                    {
                        bLShiftReset = true;
                    } else if (offSinceStartEvent >= EventManagerUtil.getShiftResetHours(ruleSet))
                    {
                        // Get last event before the current one
                        // and verify at least 8 hours off duty, not counting waiting time
                        Event lastDriving = EventBL.GetBefore(driverData.getHosDriverId(), lastEvent.getTimestamp());
                        if (lastDriving != null)
                        {
                            double timeFromStartShift = EventManagerOilfieldCanada.countOffAcumWithoutWaitingTime(lastDriving, hoursSinceLastEvent, driverData);
                            if (timeFromStartShift >= 8)
                                bLShiftReset = true;
                        }
                    }
                } else if (driverAcum.getDeferralDay() == 1)
                {
                    // Deferred minutes extend day-1 off time, as in getNextViolation.
                    double timeDeferral = (offSinceStartEvent + driverAcum.getOffDutyTimeDeferred() / 60.0);
                    if (timeDeferral >= 8)
                        bLShiftReset = true;
                } else if (driverAcum.getDeferralDay() == 2)
                {
                    // Deferred minutes reduce day-2 off time before the 8-hour test.
                    double timeDeferralD2 = (offSinceStartEvent - (driverAcum.getOffDutyTimeDeferred() / 60.0));
                    if (timeDeferralD2 >= 8)
                        bLShiftReset = true;
                }
            }
        }

        // Null results are skipped, so the list holds at most five entries.
        if (!bLShiftReset)
        {
            pastIntervalShiftViolation = buildNextBreakShiftDrivingViolation(driverAcum,
                    driverStatus,
                    hoursSinceLastEvent,
                    now,
                    driverData,
                    lastEvent,
                    lastEvent.getTimestamp(),
                    shift_on_duty,
                    shift_driving);
            breakShiftDriving1 = pastIntervalShiftViolation;

            if(breakShiftDriving1 != null)
                violationList.add(breakShiftDriving1);

            pastIntervalShiftViolation = buildNextBreakAfterSixHoursDrivingViolation(driverAcum,
                    driverStatus,
                    hoursSinceLastEvent,
                    now,
                    driverData,
                    lastEvent,
                    lastEvent.getTimestamp(),
                    shift_on_duty,
                    shift_driving);
            breakShiftDriving2 = pastIntervalShiftViolation;

            if(breakShiftDriving2 != null)
                violationList.add(breakShiftDriving2);

            pastIntervalShiftViolation = buildNextShiftDrivingViolation(driverAcum,
                    driverStatus,
                    hoursSinceLastEvent,
                    now,
                    shift_driving,
                    ruleSet);
            shiftDriving = pastIntervalShiftViolation;

            if(shiftDriving != null)
                violationList.add(shiftDriving);

            pastIntervalShiftViolation = buildNextShiftOnDutyViolation(driverAcum,
                    driverStatus,
                    hoursSinceLastEvent,
                    now,
                    shift_on_duty,
                    ruleSet);
            shiftOnDuty = pastIntervalShiftViolation;

            if(shiftOnDuty != null)
                violationList.add(shiftOnDuty);

            pastIntervalShiftViolation = buildNextShiftViolation(lastEvent,
                    driverAcum,
                    now,
                    ruleSet,
                    driverStatus,
                    driverData);
            shiftViolation = pastIntervalShiftViolation;

            if(shiftViolation != null)
                violationList.add(shiftViolation);
        }

        return violationList;
    }
}
