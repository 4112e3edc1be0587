package bussinessLogic.rulesets.canada;

import bussinessLogic.rulesets.alberta.EventManagerAlberta;

/**
 * Day boundaries of the Canada rule sets.
 */
public class DayEventManagerCanada {

    /**
     * The day start moved forward by whole 24-hour periods up to the one holding eventTimestamp
     * (same rule as EventManagerAlberta.GetDayStartTime).
     */
    public static long GetDayStartTime(long currentDayStartTimestamp, long eventTimestamp) {
        return EventManagerAlberta.GetDayStartTime(currentDayStartTimestamp, eventTimestamp);
    }
}
