/*
 * Shows one row per Event, with its duty status and its start time formatted in the driver's time
 * zone. Duty-status events also show an end time and elapsed time, taken from the next event that
 * the hosting VsUnidentifiedListActivity returns. Such rows also fill a nested ListView, through
 * fillMove, with VsMoveListAdapter. Row selection lives in a boolean array indexed by position,
 * which callers read back through getCheckBoxState. The context must be a
 * VsUnidentifiedListActivity, since getView and fillMove cast it to call back into the activity.
 */
package vs.hos.adapters;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import apollo.hos.R;

import bussinessLogic.EventBL;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.Event;

import utils.Core;
import utils.LocaleManager;
import utils.Utils;

import vs.hos.ui.activity.VsUnidentifiedListActivity;

public class VsUnidentifiedListAdapter extends BaseAdapter {

    private AppCompatActivity context;
    private List<Event> items;
    /**
     * One flag per row position, sized once from the item count at construction, so it covers only
     * the positions that existed then; both the checkbox and the row click write to the same slot.
     */
    private boolean[] checkBoxState;
    /**
     * Points at the nested list of the row most recently bound in getView, so fillMove fills
     * whichever row getView assigned last and must run after that assignment.
     */
    private ListView lvUnidentifiedLogsMov;
    private VsMoveListAdapter adapter;
    private Driver driver;
    /**
     * A 12-hour clock with an AM/PM marker and zone name, in the app's language; the constructor
     * sets the zone to the driver's.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a (z)", new Locale(LocaleManager.getLanguage()));

    public VsUnidentifiedListAdapter(AppCompatActivity context, List<Event> items, Driver driver) {
        this.context = context;
        this.items = items;
        checkBoxState = new boolean[items.size()];
        this.dateFormat.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));
        this.driver = driver;
    }
    /**
     * event1 picks which events the activity returns and event2 (the next event, possibly null) is
     * handed to VsMoveListAdapter; on an empty result nothing is set, so the nested list keeps the
     * null adapter getView gave it, and any exception is only logged.
     */
    public void fillMove(Event event1, Event event2){
        try {
            if (lvUnidentifiedLogsMov != null) {
                lvUnidentifiedLogsMov.setDivider(new ColorDrawable(context.getResources().getColor(R.color.divider)));
                lvUnidentifiedLogsMov.setDividerHeight(1);
                // Only works when the context is a VsUnidentifiedListActivity; a
                // ClassCastException here lands in the catch and is logged.
                List<Event> unassignedEvents = ((VsUnidentifiedListActivity)context).getAllEventMove(event1);
                if (unassignedEvents.size() > 0) {
                    adapter = new VsMoveListAdapter(context, unassignedEvents,driver, event2);
                    lvUnidentifiedLogsMov.setAdapter(adapter);
                }
            }
        }catch (Exception ex){
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }

    public boolean[] getCheckBoxState() {
        return checkBoxState;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Event getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // Inflates only when the ListView offers no recycled view; otherwise every field below
        // overwrites the previous row's values.
        if (convertView == null) {
            rowView = context.getLayoutInflater().inflate(R.layout.item_vs_list_unidentified, parent, false);
        }
        // Alternate ripple background per row
        rowView.setBackground(position % 2 == 0 ? rowView.getResources().getDrawable(R.drawable.ripple) : rowView.getResources().getDrawable(R.drawable.ripple_different_color));
        // Guards against a position past the list; such a row is returned with only its background
        // set.
        if (items != null && position < items.size()) {
            final Event unidentified = getItem(position);
            CheckBox cbMark = (CheckBox) rowView.findViewById(R.id.cbRow);
            final TextView tvStatus = (TextView) rowView.findViewById(R.id.tvStatus);
            final TextView tvStartTime = (TextView) rowView.findViewById(R.id.tvStartTime);
            final TextView tvEndTime = (TextView) rowView.findViewById(R.id.tvEndTime);
            final TextView tvTimeElapsed = (TextView) rowView.findViewById(R.id.tvTimeElapsed);
            LinearLayout llBackgroundStatus = (LinearLayout) rowView.findViewById(R.id.llBackgroundStatus);
            lvUnidentifiedLogsMov = (ListView) rowView.findViewById(R.id.lvUnidentifiedLogsMov);
            if (lvUnidentifiedLogsMov != null) {
                // Clears the nested list first so a recycled row does not keep showing another
                // row's move events when this row has none.
                lvUnidentifiedLogsMov.setAdapter(null);
            }
            int newColor = Color.rgb(159 , 221 , 109);
            llBackgroundStatus.setBackgroundColor(newColor);
            String status = "";
            String startTime = "";
            String endTime = "";
            String timeElapsed = "";
            // Timestamps are in seconds; the 1000L multiplier makes it long milliseconds, e.g. 90
            // seconds becomes 90000 ms.
            startTime = this.dateFormat.format(new Date(unidentified.getTimestamp() * 1000L));
            // Only duty-status events get an end time and elapsed time; other types leave both as
            // empty strings.
            if(unidentified.getEventType() == Core.EventType.DUTY_STATUS.ordinal()){
                Event event = ((VsUnidentifiedListActivity)context).getNextEvent(unidentified.getTimestamp(), unidentified.getEventType());
                if(event != null) {
                    endTime = this.dateFormat.format(new Date(event.getTimestamp() * 1000L));
                    timeElapsed = Utils.FormatDateToString(event.getTimestamp(),unidentified.getTimestamp(), "h ", "m");
                }
                // Runs even when no next event exists, passing null as event2.
                fillMove(unidentified,event);
            }
            status = EventBL.GetNewDutyStatus(unidentified);
            tvStatus.setText(status);
            tvStartTime.setText(startTime);
            tvEndTime.setText(endTime);
            tvTimeElapsed.setText(timeElapsed);
            // Restores the stored flag because recycled rows would otherwise show a checkbox state
            // left from another position.
            cbMark.setChecked(checkBoxState[position]);
            cbMark.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // The CheckBox has already toggled itself when the click arrives,
                                // so its new state is copied into the array.
                                checkBoxState[position] = ((CheckBox) v).isChecked();
                            } catch (Exception ex) {
                            }
                        }
                    });
            rowView.setClickable( true );
            rowView.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view ) {
                    try {
                        // The bounds check keeps a row click from indexing past the array sized at
                        // construction.
                        if(checkBoxState.length > position) {

                            // A row click toggles the flag and then pushes it to the checkbox,
                            // keeping both in step.
                            checkBoxState[position] = !checkBoxState[position];
                            cbMark.setChecked(checkBoxState[position]);
                        }
                    } catch (Exception ex) {
                        FirebaseCrashlytics.getInstance().log(ex.getMessage());
                    }
                }
            });
        }
        return rowView;
    }
}
