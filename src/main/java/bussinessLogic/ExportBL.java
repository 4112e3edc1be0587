package bussinessLogic;

import java.util.List;

import modelClasses.Event;
import modelClasses.export.LogbookCMV;

/**
 * Figures of a log day for the logbook and the exports.
 */
public class ExportBL {

    /**
     * Sets the tractor's first and last odometer of the day [start, end] (seconds) from the
     * driver's events on that tractor that carry a reading. events may be null (not loaded yet):
     * then the day's events are read.
     */
    public static void SetOdometerInformation(List<Event> events, LogbookCMV tractor, long start, long end, int hosDriverId) {
        double startOdometer = 0;
        double endOdometer = 0;
        for (Event event : dayEvents(events, start, end, hosDriverId)) {
            if (isTractor(event, tractor) && event.getVehicleMiles() > 0) {
                if (startOdometer == 0) {
                    startOdometer = event.getVehicleMiles();
                }
                endOdometer = event.getVehicleMiles();
            }
        }
        tractor.setStartOdometer(startOdometer);
        tractor.setEndOdometer(endOdometer);
    }

    /**
     * Sets the distance driven on the tractor that day: the driven miles of the day's events on
     * it.
     */
    public static void SetDistanceTodayInformation(List<Event> events, LogbookCMV tractor, long start, long end, int hosDriverId) {
        double distance = 0;
        for (Event event : dayEvents(events, start, end, hosDriverId)) {
            if (isTractor(event, tractor)) {
                distance += event.getDrivenMiles();
            }
        }
        tractor.setDistanceToday(distance);
    }

    private static List<Event> dayEvents(List<Event> events, long start, long end, int hosDriverId) {
        return events != null ? events : EventBL.GetEventsByTimestamps(hosDriverId, start, end);
    }

    private static boolean isTractor(Event event, LogbookCMV tractor) {
        return EventBL.isSameVehicleProfileCMV(tractor.getNumber(), tractor.getVin(), event.getTractorNumber(), event.getTractorVin());
    }
}
