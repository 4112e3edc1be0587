package bussinessLogic.controllers;

import bussinessLogic.EventBL;

import modelClasses.Event;

/**
 * Checks a duty status event the driver adds or edits by hand, and tells which fields an edit
 * changes.
 */
public class EditLogController {

    private static final int OK = 200;
    private static final int WRONG_STATUS = 502;
    private static final int SAME_STATUS = 503;
    private static final int INVALID_LOCATION = 504;
    private static final int INVALID_REMARK = 505;
    private static final int WRONG_DATE = 506;

    private static final int LOCATION_MIN = 5;
    private static final int LOCATION_MAX = 60;
    private static final int REMARK_MIN = 4;
    private static final int REMARK_MAX = 60;

    /**
     * 502: not a duty status a driver may enter; 503: the status is the one already in force
     * before it or the one right after it; 504: location not 5 to 60 characters; 505: remark not
     * 4 to 60 characters; 506: time in the future; 200: valid. originalTimestamp is the edited
     * event's time, 0 for a new event.
     */
    public static int checkFromApp(Event newEvent, long originalTimestamp) {
        String status = newEvent.getNewDriverStatus();
        if (!("OFF".equals(status) || "SB".equals(status) || "D".equals(status) ||
                "ON".equals(status) || "PU".equals(status) || "YM".equals(status))) {
            return WRONG_STATUS;
        }

        // The neighbours are the events around the new time, the edited event left out.
        Event before = EventBL.GetBefore(newEvent.getHosDriverId(), newEvent.getTimestamp());
        if (before != null && originalTimestamp != 0 && before.getTimestamp() == originalTimestamp)
            before = EventBL.GetBefore(newEvent.getHosDriverId(), before.getTimestamp());
        Event after = EventBL.GetAfter(newEvent.getHosDriverId(), newEvent.getTimestamp());
        if (after != null && originalTimestamp != 0 && after.getTimestamp() == originalTimestamp)
            after = EventBL.GetAfter(newEvent.getHosDriverId(), after.getTimestamp());
        if ((before != null && status.equals(EventBL.GetNewDutyStatus(before))) ||
                (after != null && status.equals(EventBL.GetNewDutyStatus(after)))) {
            return SAME_STATUS;
        }

        String location = newEvent.getLocation() != null ? newEvent.getLocation().trim() : "";
        if (location.length() < LOCATION_MIN || location.length() > LOCATION_MAX) {
            return INVALID_LOCATION;
        }

        String remark = newEvent.getRemark() != null ? newEvent.getRemark().trim() : "";
        if (remark.length() < REMARK_MIN || remark.length() > REMARK_MAX) {
            return INVALID_REMARK;
        }

        if (newEvent.getTimestamp() > System.currentTimeMillis() / 1000) {
            return WRONG_DATE;
        }

        return OK;
    }

    public static boolean isDateUpdated(Event event, long timestamp) {
        return event.getTimestamp() != timestamp;
    }

    public static boolean isLocationUpdated(Event event, String location) {
        return !location.equals(event.getLocation() != null ? event.getLocation().trim() : "");
    }

    public static boolean isStatusUpdated(Event event, String status) {
        return !status.equals(event.getNewDriverStatus());
    }

    public static boolean isRemarkUpdated(Event event, String remark) {
        return !remark.equals(event.getRemark() != null ? event.getRemark().trim() : "");
    }
}
