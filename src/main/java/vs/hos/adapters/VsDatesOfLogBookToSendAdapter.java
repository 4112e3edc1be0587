/*
 * Lists log dates as RecyclerView rows, each showing the date formatted in the driver's time zone
 * next to a checkbox for whether that date is selected. Checkbox changes are written straight into
 * the LogDate objects of the list passed in, so that list always carries the current selection.
 */
package vs.hos.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textview.MaterialTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.LogDate;

public class VsDatesOfLogBookToSendAdapter extends RecyclerView.Adapter<VsDatesOfLogBookToSendAdapter.ViewHolder>{

    /**
     * Static, so every instance of this adapter shares one list and reads whichever list the most
     * recent constructor call supplied.
     */
    private static ArrayList<LogDate> dates;
    private Driver driver;

    public VsDatesOfLogBookToSendAdapter(ArrayList<LogDate> list, Driver driver) {
        dates = list;
        this.driver = driver;
    }

    //region STANDARD OVERRIDES
    public LogDate getItem(int position) { return dates.get(position); }

    @Override
    public int getItemCount() { return dates.size(); }

    @Override
    public long getItemId(int position) { return position; }

    /**
     * Returning the position gives each row its own view type, so RecyclerView never recycles a
     * holder from one position into another.
     */
    @Override
    public int getItemViewType(int position) { return position; }

    @Override
    public void onBindViewHolder(VsDatesOfLogBookToSendAdapter.ViewHolder holder, int position)
    {

        SimpleDateFormat formatter = new SimpleDateFormat("EEEE, MMMM dd, yyyy");

        // getDate() is in seconds. The cast to long happens before multiplying by 1000, so values
        // above about 2,147,483 seconds do not overflow int arithmetic.
        Long milliSeconds = (long)dates.get(position).getDate() * 1000;

        // The calendar and the formatter use the same zone, built from the driver's time zone ID.
        // TimeZone.getTimeZone falls back to GMT when it does not recognise the ID.
        GregorianCalendar gregoriancalendar= new GregorianCalendar(TimeZone.getTimeZone(driver.TimeZone()));
        formatter.setTimeZone(gregoriancalendar.getTimeZone());

        gregoriancalendar.setTimeInMillis(milliSeconds);

        holder.getMtvLogDate().setText(formatter.format(gregoriancalendar.getTime()));

        holder.getMcbSelected().setChecked(dates.get(position).getSelected());

        // Captures the bound position, stores the new checked state on that LogDate and asks
        // RecyclerView to rebind the row.
        holder.getMcbSelected().setOnCheckedChangeListener((buttonView, isChecked) -> {
            dates.get(position).setSelected(isChecked);
            notifyItemChanged(position);
        });
    }

    @Override
    public VsDatesOfLogBookToSendAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vs_recyclerview_logbook_to_send_dates, parent, false);

        return new VsDatesOfLogBookToSendAdapter.ViewHolder(view);
    }
    //endregion

    //region VIEW HOLDER CLASS
    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        private final MaterialTextView mtvLogDate;
        private final MaterialCheckBox mcbSelected;
        public ViewHolder(View view)
        {
            super(view);

            mtvLogDate = view.findViewById(R.id.mtvLogDate);
            mcbSelected = view.findViewById(R.id.mcbSelected);
        }

        public MaterialCheckBox getMcbSelected() { return mcbSelected; }

        public MaterialTextView getMtvLogDate() { return mtvLogDate; }
    }
    //endregion
}
