package bussinessLogic.rulesets;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.ViolationBL;
import bussinessLogic.rulesets.alberta.EventManagerAlberta;
import bussinessLogic.rulesets.canada.DayEventManagerCanada;

import ecm.connection.ConnectionManager;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Event;
import modelClasses.EventInformation;
import modelClasses.Violation;

import utils.Core;
import utils.Utils;

/**
 * Duty status processing for every rule set but Alberta (which has EventManagerAlberta). It takes
 * the limits and resets of the driver's rule set from EventManagerUtil and does the same steps as
 * EventManagerAlberta: durations, shift/day/cycle accumulators, resets, violations, then stores the
 * event, the accumulator and the violations and queues them for transfer.
 */
public class EventManagerRuleSet {

    private static final String TAG = EventManagerRuleSet.class.getSimpleName();

    /**
     * A non-driving period of at least this many hours is a break.
     */
    private static final double BREAK_HOURS = 0.5;

    /**
     * Daily personal-use distance limit of the Canada rule sets (75 km in miles).
     */
    private static final double CANADA_PU_DAILY_LIMIT = 46.6028;

    public static boolean ActivatePersonalUse(Driver curUserObject, Driver curCoDriverObject, DriverAcum curDriverAcum, Event lastStatus) {
        try {
            if (curUserObject != null &&
                    curUserObject.getPersonalUse() != 0 &&
                    ConnectionManager.getInstance().isDeviceConnected()) {

                if (curCoDriverObject != null) {
                    String coDriverLastDutyStatus = DriverBL.GetNewDutyStatus(curCoDriverObject.getHosDriverId());
                    if ("YM".equals(coDriverLastDutyStatus) ||
                            "D".equals(coDriverLastDutyStatus) ||
                            "PU".equals(coDriverLastDutyStatus)) {
                        return false;
                    }
                }

                if (curDriverAcum != null && Utils.isCanada(curUserObject.getRuleSet()) &&
                        curDriverAcum.getPuDailyAcum() >= CANADA_PU_DAILY_LIMIT) {
                    return false;
                }

                if (curDriverAcum != null) {
                    Event lastOfflineEvent = EventBL.GetBefore(curUserObject.getHosDriverId(), lastStatus.getTimestamp());
                    List<Violation> curViolations = new ArrayList<Violation>();
                    checkViolations(lastStatus, lastOfflineEvent, curDriverAcum, curUserObject, curViolations);
                    return curViolations.size() == 0;
                }
                return true;
            }
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".ActivatePersonalUse: " + ex.getMessage());
        }
        return false;
    }

    public static DriverAcum UpdateValuesForDutyStatusChange(Event curEvent, Event lastStatus, Driver curUserObject, List<Violation> curViolations,
            int transferMotive, EventInformation eventInformation) {
        return processDutyStatusChange(curEvent, lastStatus, curUserObject, curViolations, transferMotive, eventInformation, false);
    }

    /**
     * Recalculates a stored duty status in place (the recalculation of the logs): the event keeps
     * its row and is queued again, and only violations not stored yet are added.
     */
    public static DriverAcum ReplayDutyStatusChange(Event curEvent, Event lastStatus, Driver curUserObject, List<Violation> curViolations,
            int transferMotive) {
        return processDutyStatusChange(curEvent, lastStatus, curUserObject, curViolations, transferMotive, null, true);
    }

    private static DriverAcum processDutyStatusChange(Event curEvent, Event lastStatus, Driver curUserObject, List<Violation> curViolations,
            int transferMotive, EventInformation eventInformation, boolean replay) {

        if (curViolations == null) {
            curViolations = new ArrayList<>();
        }

        DriverAcum curDriverAcum = null;
        try {
            int ruleSet = curUserObject.getRuleSet();

            curDriverAcum = DriverAcumBL.GetDriverAcum(curEvent.getHosDriverId());
            long startingCycleTimestamp = EventManagerUtil.GetStartingCycleTimestamp(curUserObject, curEvent.getTimestamp());
            if (curDriverAcum == null) {
                curDriverAcum = newDriverAcum(curEvent, startingCycleTimestamp);
                DriverAcumBL.AddDriverAcum(curDriverAcum);
            } else if (lastStatus == null) {
                curDriverAcum = newDriverAcum(curEvent, startingCycleTimestamp);
                DriverAcumBL.UpdateDriverAcum(curDriverAcum);
            }

            // A new day clears the daily accumulators.
            long dayStart = DayEventManagerCanada.GetDayStartTime(curDriverAcum.getDayStartTimestamp(), curEvent.getTimestamp());
            if (dayStart != curDriverAcum.getDayStartTimestamp()) {
                curDriverAcum.setDayStartTimestamp(dayStart);
                curDriverAcum.setDrvDailyAcum(0);
                curDriverAcum.setOnDailyAcum(0);
                curDriverAcum.setOffDailyAcum(0);
                curDriverAcum.setOff2HDailyAcum(0);
                curDriverAcum.setSbDailyAcum(0);
                curDriverAcum.setYmDailyAcum(0);
                curDriverAcum.setPuDailyAcum(0);
                curDriverAcum.setVioDrvDaily(0);
                curDriverAcum.setVioOnDaily(0);
                curDriverAcum.setVioOffDaily(0);
            }

            if (lastStatus != null) {
                adjustCycle(curDriverAcum, curUserObject, lastStatus);

                String lastDutyStatus = EventBL.GetNewDutyStatus(lastStatus);
                String currentDutyStatus = EventBL.GetNewDutyStatus(curEvent);
                double durationTime = (curEvent.getTimestamp() - lastStatus.getTimestamp()) / 3600d;
                curEvent.setDurationTime(durationTime);
                // Parts of the status inside the current day and inside the cycle.
                double dailyTime = Math.max(0, (curEvent.getTimestamp() - Math.max(lastStatus.getTimestamp(), curDriverAcum.getDayStartTimestamp())) / 3600d);
                double cycleTime = Math.max(0, (curEvent.getTimestamp() - Math.max(lastStatus.getTimestamp(), curDriverAcum.getCycleStartTimestamp())) / 3600d);

                switch (lastDutyStatus) {
                    case "PS":
                    case "ON":
                    case "YM":
                        onDutyTime(curEvent, lastStatus, curDriverAcum, durationTime, dailyTime, cycleTime);
                        if ("YM".equals(lastDutyStatus))
                            curDriverAcum.setYmDailyAcum(curDriverAcum.getYmDailyAcum() + dailyTime);
                        break;
                    case "D":
                        drivingDutyTime(curEvent, lastStatus, curDriverAcum, durationTime, dailyTime, cycleTime);
                        break;
                    case "ON-WT":
                        waitingTime(curEvent, lastStatus, curDriverAcum, durationTime, ruleSet);
                        break;
                    case "SB":
                    case "OFF":
                    case "PU":
                        offDutyTime(curEvent, lastStatus, curDriverAcum, durationTime, dailyTime, lastDutyStatus, curUserObject);
                        break;
                    default:
                        break;
                }

                if (currentDutyStatus.equals("D") || lastDutyStatus.equals("D")) {
                    checkViolations(curEvent, lastStatus, curDriverAcum, curUserObject, curViolations);
                }
            }

            if (replay)
                EventBL.UpdateEvent(curEvent);
            else
                curEvent.setHosHeaderId(EventBL.AddEvent(curEvent));
            EventBL.AddEventToTransfer(curEvent, transferMotive, eventInformation);
            DriverAcumBL.UpdateDriverAcum(curDriverAcum);

            curViolations = ViolationBL.RemoveTwiceViolations(curViolations);
            if (replay)
                curViolations = withoutStored(curViolations, curUserObject.getHosDriverId());
            for (Violation currentViolation : curViolations) {
                currentViolation.setLocalViolationId(ViolationBL.AddViolation(currentViolation));
                ViolationBL.AddViolationToTransfer(currentViolation);
            }

            EventEndPoint.ProcessEndPoint(curEvent, lastStatus, curUserObject, curDriverAcum);

        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".UpdateValuesForDutyStatusChange: " + ex.getMessage());
        }
        return curDriverAcum;
    }

    /**
     * The violations that are not stored for the driver yet (same code and time).
     */
    private static List<Violation> withoutStored(List<Violation> violations, int hosDriverId) {
        List<Violation> stored = ViolationBL.GetViolations(hosDriverId);
        List<Violation> result = new ArrayList<>();
        for (Violation violation : violations) {
            boolean found = false;
            for (Violation storedViolation : stored) {
                if (storedViolation.getViolationCode() == violation.getViolationCode() &&
                        storedViolation.getViolationTimestamp() == violation.getViolationTimestamp()) {
                    found = true;
                    break;
                }
            }
            if (!found)
                result.add(violation);
        }
        return result;
    }

    /**
     * A fresh accumulator whose shift starts at the event and whose day and cycle start at the
     * start of the event's day.
     */
    private static DriverAcum newDriverAcum(Event curEvent, long startingCycleTimestamp) {
        return new DriverAcum(curEvent.getHosDriverId(), 0.0, 0.0, 0.0, curEvent.getTimestamp(),
                startingCycleTimestamp, 0, 0, 0, 0, 0.0, curEvent.getTimestamp(),
                0,
                0, 0, 0,
                0,
                startingCycleTimestamp, 0.0, 0.0, 0.0, 0.0, 0, 0.0, 0,
                startingCycleTimestamp, startingCycleTimestamp, 0,
                0, 0,
                0, 0,
                0, 0.0, 0, 0.0, 0L);
    }

    /**
     * Moves the cycle start forward to the first day of the rolling cycle that ends on the
     * current day, and counts the cycle's on-duty hours again up to lastStatus. A cycle restart
     * later than that day is kept.
     */
    private static void adjustCycle(DriverAcum curDriverAcum, Driver curUserObject, Event lastStatus) {
        int days = EventManagerUtil.getDaysCycle(curUserObject.getRuleSet());
        long daysCycle = curDriverAcum.getDayStartTimestamp() - (days > 1 ? (days - 1) * 24L * 3600L : 0);
        if (daysCycle > curDriverAcum.getCycleStartTimestamp()) {
            curDriverAcum.setLastCycleStartTimestamp(curDriverAcum.getCycleStartTimestamp());
            curDriverAcum.setCycleStartTimestamp(daysCycle);
            curDriverAcum.setOnCycleAcum(EventManagerUtil.GetOnDutyCycle(curUserObject, daysCycle, lastStatus.getTimestamp()));
            curDriverAcum.setVioCycle(0);
        }
    }

    private static void onDutyTime(Event curEvent, Event lastStatus, DriverAcum curDriverAcum, double durationTime,
            double dailyTime, double cycleTime) {
        curEvent.setOnDuty(durationTime);
        curEvent.setOnAcum(lastStatus.getOnAcum() + durationTime);
        curEvent.setdAcum(lastStatus.getdAcum());
        curEvent.setOffAcum(0);

        curDriverAcum.setOnShiftAcum(curDriverAcum.getOnShiftAcum() + durationTime);
        curDriverAcum.setOnDailyAcum(curDriverAcum.getOnDailyAcum() + dailyTime);
        curDriverAcum.setOnCycleAcum(curDriverAcum.getOnCycleAcum() + cycleTime);
        if (durationTime >= BREAK_HOURS)
            takeBreak(curDriverAcum, curEvent);
    }

    private static void drivingDutyTime(Event curEvent, Event lastStatus, DriverAcum curDriverAcum, double durationTime,
            double dailyTime, double cycleTime) {
        curEvent.setOnDuty(durationTime);
        curEvent.setDriving(durationTime);
        curEvent.setOnAcum(lastStatus.getOnAcum() + durationTime);
        curEvent.setdAcum(lastStatus.getdAcum() + durationTime);
        curEvent.setOffAcum(0);

        curDriverAcum.setOnShiftAcum(curDriverAcum.getOnShiftAcum() + durationTime);
        curDriverAcum.setDrvShiftAcum(curDriverAcum.getDrvShiftAcum() + durationTime);
        curDriverAcum.setDrvDailyAcum(curDriverAcum.getDrvDailyAcum() + dailyTime);
        curDriverAcum.setOnDailyAcum(curDriverAcum.getOnDailyAcum() + dailyTime);
        curDriverAcum.setOnCycleAcum(curDriverAcum.getOnCycleAcum() + cycleTime);
        curDriverAcum.setLastDrivingTimestamp(curEvent.getTimestamp());
    }

    /**
     * Waiting time (ON-WT) is off duty that never builds up a reset.
     */
    private static void waitingTime(Event curEvent, Event lastStatus, DriverAcum curDriverAcum, double durationTime, int ruleSet) {
        curEvent.setOffDuty(durationTime);
        curEvent.setOffAcum(0);
        curEvent.setOnAcum(lastStatus.getOnAcum());
        curEvent.setdAcum(lastStatus.getdAcum());
        if (EventManagerUtil.isOnDutyWindow(ruleSet))
            curDriverAcum.setOnShiftAcum(curDriverAcum.getOnShiftAcum() + durationTime);
        if (durationTime >= BREAK_HOURS)
            takeBreak(curDriverAcum, curEvent);
    }

    private static void offDutyTime(Event curEvent, Event lastStatus, DriverAcum curDriverAcum, double durationTime,
            double dailyTime, String lastDutyStatus, Driver curUserObject) {
        int ruleSet = curUserObject.getRuleSet();
        curEvent.setOffDuty(durationTime);
        curEvent.setOffAcum(lastStatus.getOffAcum() + durationTime);
        curEvent.setOnAcum(lastStatus.getOnAcum());
        curEvent.setdAcum(lastStatus.getdAcum());

        // The window of the shift keeps running while off duty until a reset.
        if (EventManagerUtil.isOnDutyWindow(ruleSet))
            curDriverAcum.setOnShiftAcum(curDriverAcum.getOnShiftAcum() + durationTime);
        curDriverAcum.setOffShiftAcum(curDriverAcum.getOffShiftAcum() + durationTime);
        curDriverAcum.setOffDailyAcum(curDriverAcum.getOffDailyAcum() + dailyTime);
        if (durationTime >= BREAK_HOURS)
            curDriverAcum.setOff2HDailyAcum(curDriverAcum.getOff2HDailyAcum() + dailyTime);
        if ("SB".equals(lastDutyStatus))
            curDriverAcum.setSbDailyAcum(curDriverAcum.getSbDailyAcum() + dailyTime);
        if ("PU".equals(lastDutyStatus) && curEvent.getVehicleMiles() > 0 && lastStatus.getVehicleMiles() > 0 &&
                curEvent.getVehicleMiles() > lastStatus.getVehicleMiles()) {
            double puMiles = curEvent.getVehicleMiles() - lastStatus.getVehicleMiles();
            curDriverAcum.setPuDailyAcum(curDriverAcum.getPuDailyAcum() + puMiles);
            curDriverAcum.setPuCycleAcum(curDriverAcum.getPuCycleAcum() + puMiles);
        }
        if (durationTime >= BREAK_HOURS)
            takeBreak(curDriverAcum, curEvent);

        int cycleResetHours = EventManagerUtil.getCycleResetHours(ruleSet, curDriverAcum);
        if (cycleResetHours > 0 && curEvent.getOffAcum() >= cycleResetHours) {
            ResetCycle(curDriverAcum, curEvent);
        }

        if (curEvent.getOffAcum() >= EventManagerUtil.getShiftResetHours(ruleSet)) {
            ResetShift(curDriverAcum, curEvent, lastStatus);
        } else if ("SB".equals(lastDutyStatus)) {
            // Split sleeper: two sleeper periods of at least the minimum length that together
            // reach the rest needed (Canada: 10 h solo with 2 h periods, 8 h team with 4 h periods).
            boolean isTeamDriver = EventManagerAlberta.IsTeamDriver(curEvent);
            double minimumPeriod = 2;
            double splitResetHours = EventManagerUtil.getShiftResetHours(ruleSet);
            if (Utils.isCanada(ruleSet)) {
                minimumPeriod = isTeamDriver ? 4 : 2;
                splitResetHours = isTeamDriver ? 8 : 10;
            }
            if (durationTime >= minimumPeriod) {
                if (curDriverAcum.getSbSplitDuration() + durationTime >= splitResetHours) {
                    ResetShift(curDriverAcum, curEvent, lastStatus);
                } else {
                    curDriverAcum.setSbSplitDuration(durationTime);
                    curDriverAcum.setSbSplitTimestamp(curEvent.getTimestamp());
                }
            }
        }

        if (curEvent.getOffAcum() >= 24) {
            curDriverAcum.setOff24HTimestamp(curEvent.getTimestamp());
        }
    }

    private static void takeBreak(DriverAcum curDriverAcum, Event curEvent) {
        curDriverAcum.setLastBreakTimestamp(curEvent.getTimestamp());
        curDriverAcum.setVioBreak(0);
    }

    /**
     * Starts a new shift at the current event.
     */
    private static void ResetShift(DriverAcum curDriverAcum, Event curEvent, Event lastStatus) {
        curDriverAcum.setDrvShiftAcum(0);
        curDriverAcum.setOnShiftAcum(0);
        curDriverAcum.setOffShiftAcum(0);
        curDriverAcum.setShiftStartTimestamp(curEvent.getTimestamp());
        curDriverAcum.setLastBreakTimestamp(curEvent.getTimestamp());
        curDriverAcum.setVioDrvShift(0);
        curDriverAcum.setVioOnShift(0);
        curDriverAcum.setVioShift(0);
        curDriverAcum.setVioBreak(0);
        curDriverAcum.setVioCycle(0);
        curDriverAcum.setSbSplitDuration(0);
        curDriverAcum.setSbSplitTimestamp(0);
        curEvent.setOnAcum(0);
        curEvent.setdAcum(0);
        // Only the newest reset event keeps reset type 1.
        if (lastStatus.getResetType() == 1) {
            lastStatus.setResetType(0);
            EventBL.UpdateEvent(lastStatus);
            EventBL.AddEventToTransfer(lastStatus, Core.TransferMotive.ADD_EVENT.ordinal(), null);
        }
        curEvent.setResetType(1);
    }

    /**
     * Restarts the cycle at the current event.
     */
    private static void ResetCycle(DriverAcum curDriverAcum, Event curEvent) {
        curDriverAcum.setLastCycleStartTimestamp(curDriverAcum.getCycleStartTimestamp());
        curDriverAcum.setCycleStartTimestamp(curEvent.getTimestamp());
        curDriverAcum.setCycleResetTimestamp(curEvent.getTimestamp());
        curDriverAcum.setOnCycleAcum(0);
        curDriverAcum.setVioCycle(0);
    }

    /**
     * Hours driven between the last break and the current event.
     */
    private static double getDrivingSinceBreak(Event curEvent, DriverAcum curAcum, Driver curUser) {
        double driving = 0;
        long from = curAcum.getLastBreakTimestamp();
        List<Event> events = EventBL.GetEventsByTimestamps(curUser.getHosDriverId(), from, curEvent.getTimestamp());
        Event previous = null;
        if (events != null) {
            for (Event event : events) {
                if (event.getTimestamp() >= curEvent.getTimestamp())
                    break;
                String status = EventBL.GetNewDutyStatus(event);
                if (!EventManagerUtil.isOnDutyStatus(status) && !EventManagerUtil.isOffDutyStatus(status) && !"ON-WT".equals(status))
                    continue;
                if (previous != null && "D".equals(EventBL.GetNewDutyStatus(previous)))
                    driving += (event.getTimestamp() - Math.max(previous.getTimestamp(), from)) / 3600d;
                previous = event;
            }
        }
        if (previous != null && "D".equals(EventBL.GetNewDutyStatus(previous)))
            driving += (curEvent.getTimestamp() - Math.max(previous.getTimestamp(), from)) / 3600d;
        return driving;
    }

    /**
     * Checks the shift, cycle and break limits of the driver's rule set when driving starts or
     * ends at curEvent. Each limit is reported once per shift. A limit passed while driving is
     * dated when it was reached.
     */
    private static void checkViolations(Event curEvent, Event lastStatus, DriverAcum curAcum, Driver curUser,
            List<Violation> curViolations) {
        if (curEvent == null || lastStatus == null || curAcum == null || curUser == null || curViolations == null)
            return;
        try {
            int ruleSet = curUser.getRuleSet();
            int jurisdiction = curUser.getJurisdictionCode();
            String lastDutyStatus = EventBL.GetNewDutyStatus(lastStatus);
            String currentDutyStatus = EventBL.GetNewDutyStatus(curEvent);
            boolean startsDriving = currentDutyStatus.equals("D");
            boolean endsDriving = lastDutyStatus.equals("D");
            boolean adverse = EventManagerUtil.useAdveverseCondition(ruleSet) &&
                    EventManagerUtil.isAdverseConditionEnable(ruleSet, lastStatus.getAdverseConditions());

            int allowedShiftDriving = EventManagerUtil.getDrivingShiftHoursAmount(ruleSet, jurisdiction, adverse);
            int allowedShiftOnDuty = EventManagerUtil.getOnDutyShiftHoursAmount(ruleSet, jurisdiction, adverse, curUser.getShortHaulEnabled() == 1);
            int allowedShiftFrame = EventManagerUtil.getShiftHoursAmount(ruleSet, jurisdiction);
            if (allowedShiftFrame > 0 && adverse)
                allowedShiftFrame += 2;
            int allowedCycleOnDuty = EventManagerUtil.getOnDutyCycleHoursAmount(ruleSet, jurisdiction);

            // Driving in the shift
            int violationCode = EventManagerUtil.getDrivingShiftViolationCode(ruleSet);
            if (violationCode > 0 && allowedShiftDriving > 0 && curAcum.getVioDrvShift() == 0) {
                Violation violation = buildViolation(curEvent, lastStatus, startsDriving, endsDriving,
                        curAcum.getDrvShiftAcum(), allowedShiftDriving, violationCode, allowedShiftDriving + " Hours Shift Driving Limit");
                if (violation != null) {
                    curAcum.setVioDrvShift(1);
                    curViolations.add(violation);
                }
            }

            // On duty in the shift (or the shift window)
            violationCode = EventManagerUtil.getOnDutyShiftViolationCode(ruleSet);
            if (violationCode > 0 && allowedShiftOnDuty > 0 && curAcum.getVioOnShift() == 0) {
                Violation violation = buildViolation(curEvent, lastStatus, startsDriving, endsDriving,
                        curAcum.getOnShiftAcum(), allowedShiftOnDuty, violationCode, allowedShiftOnDuty + " Hours Shift OnDuty Limit");
                if (violation != null) {
                    curAcum.setVioOnShift(1);
                    curViolations.add(violation);
                }
            }

            // Elapsed time of the shift
            violationCode = EventManagerUtil.getShiftViolationCode(ruleSet);
            if (violationCode > 0 && allowedShiftFrame > 0 && curAcum.getVioShift() == 0) {
                double elapsed = (curEvent.getTimestamp() - curAcum.getShiftStartTimestamp()) / 3600d;
                Violation violation = buildViolation(curEvent, lastStatus, startsDriving, endsDriving,
                        elapsed, allowedShiftFrame, violationCode, allowedShiftFrame + " Hours Shift Limit");
                if (violation != null) {
                    curAcum.setVioShift(1);
                    curViolations.add(violation);
                }
            }

            // On duty in the cycle
            violationCode = EventManagerUtil.getOnDutyCycleViolationCode(ruleSet);
            if (violationCode > 0 && allowedCycleOnDuty > 0 && curAcum.getVioCycle() == 0) {
                Violation violation = buildViolation(curEvent, lastStatus, startsDriving, endsDriving,
                        curAcum.getOnCycleAcum(), allowedCycleOnDuty, violationCode, allowedCycleOnDuty + " Hours Cycle OnDuty Limit");
                if (violation != null) {
                    curAcum.setVioCycle(1);
                    curViolations.add(violation);
                }
            }

            // 30-minute break after the rule set's driving hours
            int breakHours = EventManagerUtil.GetShiftBreakHoursAmount(ruleSet);
            violationCode = EventManagerUtil.getShiftBreakViolationCode(ruleSet, 30);
            if (violationCode > 0 && breakHours > 0 && curAcum.getVioBreak() == 0) {
                Violation violation = buildViolation(curEvent, lastStatus, startsDriving, endsDriving,
                        getDrivingSinceBreak(curEvent, curAcum, curUser), breakHours, violationCode,
                        " 30 Minutes break after " + breakHours + " Hours Driving");
                if (violation != null) {
                    curAcum.setVioBreak(1);
                    curViolations.add(violation);
                }
            }
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".checkViolations: " + ex.getMessage());
        }
    }

    /**
     * Starting to drive at or over the limit is dated at curEvent. Ending a drive over the limit
     * is dated when the limit was reached, but not before the drive began. Example: 11.5 h against
     * 11 gives curEvent - 1800 s.
     */
    private static Violation buildViolation(Event curEvent, Event lastStatus, boolean startsDriving, boolean endsDriving,
            double used, int allowed, int violationCode, String text) {
        if (startsDriving && used >= allowed) {
            return new Violation(curEvent.getHosDriverId(), lastStatus.getTimestamp(), curEvent.getTimestamp(), violationCode, text);
        }
        if (endsDriving && used > allowed) {
            long limitTimestamp = (long) (curEvent.getTimestamp() - ((used - allowed) * 3600));
            limitTimestamp = Math.max(limitTimestamp, lastStatus.getTimestamp());
            return new Violation(curEvent.getHosDriverId(), lastStatus.getTimestamp(), limitTimestamp, violationCode, text);
        }
        return null;
    }
}
