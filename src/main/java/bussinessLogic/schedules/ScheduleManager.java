package bussinessLogic.schedules;

import java.util.List;

import modelClasses.Event;
import modelClasses.Schedule;
import modelClasses.Violation;

/**
 * Turns coming violations into timed notifications.
 */
public interface ScheduleManager
{
    List<Schedule> getSchedules(List<Violation> violations, Event nextEvent);
}
