/*
 * Shows a list of events in a ListView, with each row's status and start time. For
 * intermediate-log events, a row also shows an end time and elapsed time taken from the event that
 * follows it. For the last row, the following event is the nextEvent given to the constructor.
 * When nextEvent is null, that row's end and elapsed fields stay blank. The formatter's zone is
 * fixed once from the driver passed in, and rows are made non-clickable.
 */
package vs.hos.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import apollo.hos.R;

import bussinessLogic.EventBL;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.Event;

import utils.Core;
import utils.Utils;

public class VsMoveListAdapter extends BaseAdapter {

    private SimpleDateFormat dateFormat;
    private AppCompatActivity context;

    private List<Event> items;
    private @Nullable
    Event nextEvent;


    public VsMoveListAdapter(AppCompatActivity context,  List<Event> items, Driver driver, @Nullable Event nextEvent) {
        // Formats full date, 12-hour time with seconds, AM/PM and the zone abbreviation. Locale.US
        // keeps the markers in English regardless of the device locale.
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a (z)", Locale.US);
        this.context = context;
        this.items = items;
        // The zone is set once from the constructor's driver, not per row.
        dateFormat.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));
        this.nextEvent = nextEvent;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Event getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // A recycled convertView is reused, and a new row is inflated only when none is given.
        if (v == null) {
            LayoutInflater inflater = this.context.getLayoutInflater();
            v = inflater.inflate(R.layout.item_vs_list_unidentified_mov, parent, false);
        }

        // If the list is null or the position is out of range, the view is returned without being
        // filled.
        if (items != null && position < items.size()) {
            Event e1 = getItem(position);

            TextView tvStatus =  v.findViewById(R.id.tvStatus);
            TextView tvStartTime =  v.findViewById(R.id.tvStartTime);
            TextView tvEndTime =  v.findViewById(R.id.tvEndTime);
            TextView tvTimeElapsed =  v.findViewById(R.id.tvTimeElapsed);
            LinearLayout llBackground =  v.findViewById(R.id.llBackgroundStatus);
            LinearLayout llEndTime = v.findViewById(R.id.llEndTime);
            // Both sections are made visible again on every call because a recycled view may have
            // had them hidden by another row.
            llEndTime.setVisibility(View.VISIBLE);
            LinearLayout llTimeElapsed = v.findViewById(R.id.llElapseTime);
            llTimeElapsed.setVisibility(View.VISIBLE);

            // Every row gets the same background color, and it is reset on each call because the
            // view may be recycled.
            int colorIntermediateRow = Color.rgb(94,180,191);
            llBackground.setBackgroundColor(colorIntermediateRow);

            String startTime = dateFormat.format(new Date(e1.getTimestamp() * 1000L));
            // End and elapsed default to empty strings. A row whose following event is missing
            // therefore shows blank fields.
            String endTime = "";
            String totalTime = "";

            // For intermediate-log rows, an end time and elapsed time are worked out from the
            // following event. Other rows have neither, so their end and elapsed sections are
            // hidden.
            if (e1.getEventType() == Core.EventType.INTERMEDIATE_LOG.ordinal()) {

                // End time comes from the next event of the list, or from nextEvent for the last row
                Event nextEventInTheList = null;

                // The last row has no following item in the list, so it uses nextEvent, which may
                // be null.
                if (position == this.items.size()-1)
                {
                    nextEventInTheList = this.nextEvent;
                }
                else {
                    nextEventInTheList = getItem(position + 1);
                }

                if (nextEventInTheList != null) {

                    // The end time is the following event's start. Elapsed time is built by
                    // Utils.FormatDateToString from the two second-based timestamps, using "h "
                    // and "m" as unit labels.
                    endTime = dateFormat.format(new Date(nextEventInTheList.getTimestamp() * 1000L));

                    // Time elapsed
                    totalTime = Utils.FormatDateToString(nextEventInTheList.getTimestamp(), e1.getTimestamp(), "h ", "m");
                }
            } else {
                llEndTime.setVisibility(View.GONE);
                llTimeElapsed.setVisibility(View.GONE);
            }

            tvStatus.setText(EventBL.GetNewDutyStatus(e1));
            tvStartTime.setText(startTime);
            tvEndTime.setText(endTime);
            tvTimeElapsed.setText(totalTime);
            // Rows are not clickable, so they only display data.
            v.setClickable(false);
        }

        return v;
    }
}
