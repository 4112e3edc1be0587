/*
 * Fetches the active driver's events between two timestamps on a background thread and hands the
 * list to a UIRefreshEvents listener on the UI thread. The list is kept in a field between
 * doInBackground and onPostExecute.
 */
package vs.hos.task;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

import bussinessLogic.EventBL;
import modelClasses.Event;
import utils.MySingleton;

import vs.hos.interfaces.UIRefreshEvents;

public class LoadEventsByTimestampsAsyncTask extends AsyncTask<Long, Void, Void>{

    private final Context context;
    private List<Event> events;
    private UIRefreshEvents listener;

    public LoadEventsByTimestampsAsyncTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Long... timestamps) {
        // execute needs at least two values, the start timestamp first and the end second; fewer
        // values throw.
        long fromTimestamp = timestamps[0];
        long toTimestamp = timestamps[1];
        events = EventBL.GetEventsByTimestamps(MySingleton.getInstance().getActiveDriver().getHosDriverId(), fromTimestamp, toTimestamp);
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);
        if (listener != null){
            // The listener gets the list exactly as EventBL returned it, with no filtering.
            listener.refreshEvents(events);
        }
    }

    public void setListener(UIRefreshEvents listener){
        this.listener = listener;
    }

    public void removeListener(){
        this.listener = null;
    }
}
