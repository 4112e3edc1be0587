package utilsGraph;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import bussinessLogic.EventBL;
import modelClasses.Event;

/**
 * The events of a driver in a range of days, for the logbook chart and the ELD export; gives the
 * miles driven in that range from the odometer the events hold.
 */
public class DataManager {
    private static DataManager instance;
    private List<Event> events = new ArrayList<>();

    public static synchronized DataManager getInstance() {
        if (instance == null)
            instance = new DataManager();
        return instance;
    }

    public void setData(int hosDriverId, long startTimestamp, long endTimestamp, TimeZone timeZone) {
        events = EventBL.GetEventsByTimestamps(hosDriverId, startTimestamp, endTimestamp);
    }

    /**
     * Highest minus lowest odometer of the driver's events in [start, end] (seconds); 0 without
     * two readings.
     */
    public double calcMilesAtDate(long startTimestamp, long endTimestamp, int hosDriverId) {
        double min = Double.MAX_VALUE;
        double max = 0;
        for (Event event : events) {
            if (event.getHosDriverId() != hosDriverId || event.getTimestamp() < startTimestamp
                    || event.getTimestamp() > endTimestamp || event.getVehicleMiles() <= 0)
                continue;
            min = Math.min(min, event.getVehicleMiles());
            max = Math.max(max, event.getVehicleMiles());
        }
        return max > min ? max - min : 0;
    }
}
