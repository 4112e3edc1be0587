/*
 * Callback that receives a list of events; LoadEventsByTimestampsAsyncTask delivers its query
 * result through it.
 */
package vs.hos.interfaces;

import java.util.List;

import modelClasses.Event;

public interface UIRefreshEvents {
	void refreshEvents(List<Event> events);
}
