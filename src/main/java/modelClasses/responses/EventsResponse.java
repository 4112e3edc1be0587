package modelClasses.responses;

import java.io.Serializable;
import java.util.List;
import modelClasses.Event;

/**
 * Answer of the GetEventsByELD SOAP method (JSON): the events recorded with this device and the last sequence id used.
 */
public class EventsResponse implements Serializable {

    private List<Event> events;
    private long lastSequenceId;

    public EventsResponse() {
    }

    public List<Event> getEvents() {
        return events;
    }

    public void setEvents(List<Event> events) {
        this.events = events;
    }

    public long getLastSequenceId() {
        return lastSequenceId;
    }

    public void setLastSequenceId(long lastSequenceId) {
        this.lastSequenceId = lastSequenceId;
    }

}
