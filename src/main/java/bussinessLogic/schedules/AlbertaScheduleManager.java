/*
 * Turns each predicted violation into timed driver notifications: one 60 seconds after the
 * violation moment, and warnings one hour and 30 minutes before it. getSchedules walks the
 * violation list only when a next event exists and concatenates the per-violation lists built by
 * getNextSchedules. Each candidate moment is compared with the current epoch second, and only
 * moments still ahead are kept. All titles and messages come from Android string resources read
 * through the application context.
 */
package bussinessLogic.schedules;

import apollo.hos.R;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Event;
import modelClasses.Schedule;
import modelClasses.Violation;

import utils.Core;
import utils.MyApplication;

public class AlbertaScheduleManager implements ScheduleManager
{
    /**
     * Only reorders its arguments into the Schedule constructor, which takes type, driver,
     * schedule time, violation time, title and message in that order, so callers can pass text
     * first without mixing up the two timestamps.
     */
    private Schedule buildSchedule(String title, String message,
                                    int type, int driverId, long timestamp, long violationTimestamp)
    {
        return new Schedule(type, driverId, timestamp, violationTimestamp, title, message);
    }

    /**
     * Returns zero to three schedules in a fixed order: after-violation, one hour before, half an
     * hour before. For example, with the violation at 10000 and now at 8000, it keeps 10060 and
     * 8200 and drops 6400.
     */
    private List<Schedule> getNextSchedules(Violation violation, Event nextEvent)
    {
        List<Schedule> schedules = new ArrayList<>();
        // Epoch seconds, matching the violation timestamps the candidates are measured against.
        long now = System.currentTimeMillis() / 1000;

        //Add schedule 60 seconds after the next violation
        int driverId = nextEvent.getHosDriverId();
        // Driving status only changes the wording: while driving, the title is the generic
        // violation text and the message holds the violation, and otherwise the violation text
        // becomes the title.
        boolean isDriving = "D".equals(nextEvent.getNewDriverStatus());
        String scheduleTitle = "";
        long secondScheduleTimestamp = violation.getViolationTimestamp() + 60;
        if (isDriving)
        {
            if (secondScheduleTimestamp > now)
            {
                scheduleTitle = MyApplication.GetAppContext().getString(R.string.violation);
                String scheduleMessage = violation.getViolation() + " "
                        + MyApplication.GetAppContext().getString(R.string.next_violation_violated);

                schedules.add(buildSchedule(
                        scheduleTitle,
                        scheduleMessage,
                        Core.ScheduleType.VIOLATION.ordinal(),
                        driverId,
                        secondScheduleTimestamp,
                        violation.getViolationTimestamp()));
            }
        }
        else
        {
            if (secondScheduleTimestamp > now)
            {
                scheduleTitle = violation.getViolation();
                String scheduleMessage =
                        MyApplication.GetAppContext().getString(R.string.next_violation_violated_not_driving);

                schedules.add(buildSchedule(
                        scheduleTitle,
                        scheduleMessage,
                        Core.ScheduleType.VIOLATION.ordinal(),
                        driverId,
                        secondScheduleTimestamp,
                        violation.getViolationTimestamp()));
            }
        }

        // Seconds, because violation timestamps are in seconds; a violation at 10000 gives a
        // warning at 6400.
        int oneHourBefore = 3600;
        long firstScheduleTimestamp = violation.getViolationTimestamp() - oneHourBefore;
        if (firstScheduleTimestamp > now)
        {
            scheduleTitle = MyApplication.GetAppContext().getString(R.string.possible_violation);
            int scheduleType = Core.ScheduleType.POSSIBLE_VIOLATION.ordinal();
            String scheduleMessage = violation.getViolation() + " "
                    + MyApplication.GetAppContext().getString(R.string.next_violation_in_1_hour);

            schedules.add(buildSchedule(scheduleTitle,
                    scheduleMessage,
                    scheduleType,
                    driverId,
                    firstScheduleTimestamp,
                    violation.getViolationTimestamp()));
        }

        // Reuses firstScheduleTimestamp; the one-hour schedule was already added above, so
        // overwriting it here is harmless.
        int halfHourBefore = 1800;
        firstScheduleTimestamp = violation.getViolationTimestamp() - halfHourBefore;
        if (firstScheduleTimestamp > now)
        {
            scheduleTitle = MyApplication.GetAppContext().getString(R.string.possible_violation);
            String schedulemessage = violation.getViolation() + " "
                    + MyApplication.GetAppContext().getString(R.string.next_violation_in_30_minutes);
            schedules.add(buildSchedule(
                    scheduleTitle,
                    schedulemessage,
                    Core.ScheduleType.POSSIBLE_VIOLATION.ordinal(),
                    driverId,
                    firstScheduleTimestamp,
                    violation.getViolationTimestamp()));
        }

        return schedules;
    }

    @Override
    public List<Schedule> getSchedules(List<Violation> violations, Event nextEvent)
    {
        List<Schedule> schedules = new ArrayList<>();
        // A null next event yields an empty list without touching violations; otherwise violations
        // must be non-null.
        if (nextEvent != null)
        {
            for (Violation violation : violations)
            {
                schedules.addAll(getNextSchedules(violation, nextEvent));
            }
        }

        return schedules;
    }
}
