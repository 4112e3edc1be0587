package modelClasses.responses;

import java.io.Serializable;
import modelClasses.CoDriverReport;
import modelClasses.Event;

/**
 * Answer of the GetEventsByHOSDriver SOAP method (JSON): the events and the co-drivers of a driver.
 * Each ActionResponse code carries the number of items in its data.
 */
public class LoginDataResponse implements Serializable {

    private int code;
    private ActionResponse<Event> events;
    private ActionResponse<CoDriverReport> coDrivers;

    public LoginDataResponse() {
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public ActionResponse<Event> getEvents() {
        return events;
    }

    public void setEvents(ActionResponse<Event> events) {
        this.events = events;
    }

    public ActionResponse<CoDriverReport> getCoDrivers() {
        return coDrivers;
    }

    public void setCoDrivers(ActionResponse<CoDriverReport> coDrivers) {
        this.coDrivers = coDrivers;
    }

}
