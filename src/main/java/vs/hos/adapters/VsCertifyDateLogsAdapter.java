/*
 * Shows a checkable list of log dates and tracks which ones the user has selected. Each date is
 * stored in seconds and shown in the active driver's time zone. The selection lives in
 * selectedDates: changeAllCheck rebuilds it, and each row's checkbox listener adds or removes one
 * value. getSelectedDates hands that same list to the caller. A row's checked state comes from
 * whether its date value is in the selection, not from its row index.
 */
package vs.hos.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textview.MaterialTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import utils.LocaleManager;
import utils.MySingleton;

public class VsCertifyDateLogsAdapter extends RecyclerView.Adapter<VsCertifyDateLogsAdapter.ViewHolder> {

    /**
     * One formatter serves every row. Its time zone is reset on each bind before formatting, so it
     * follows the driver's zone as it is at bind time.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MMM dd, yyyy", new Locale(LocaleManager.getLanguage()));
    private List<Long> selectedDates;
    private boolean checkBoxState[];

    private List<Long> dates;
    private Context context;

    public VsCertifyDateLogsAdapter(List<Long> dates, Context context) {
        this.dates = dates;
        this.context = context;
        checkBoxState = new boolean[dates.size()];
        selectedDates = new ArrayList<>();
    }

    /**
     * Replaces the selection with a new list, holding all dates when checkAll is true and none
     * when false, then rebinds every row so the checkboxes match. A list obtained earlier from
     * getSelectedDates is not updated by this call.
     */
    public void changeAllCheck(boolean checkAll) {
        selectedDates = new ArrayList<>();
        for (int i = 0; i < dates.size(); i++) {
            checkBoxState[i] = checkAll;
            if (checkAll) {
                selectedDates.add(dates.get(i));
            }
        }
        notifyDataSetChanged();
    }

    public long getItem(int position) {
        return dates.get(position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final LinearLayoutCompat llContainer;
        private final MaterialTextView mtvLogDate;
        private final MaterialCheckBox cbLogDate;

        public ViewHolder(View itemView) {
            super(itemView);
            llContainer = itemView.findViewById(R.id.llContainer);
            mtvLogDate = itemView.findViewById(R.id.mtvLogDate);
            cbLogDate = itemView.findViewById(R.id.cbLogDate);
        }

        public MaterialCheckBox getCbLogDate() {
            return cbLogDate;
        }

        public LinearLayoutCompat getLlContainer() {
            return llContainer;
        }

        public MaterialTextView getMtvLogDate() {
            return mtvLogDate;
        }

    }

    @NonNull
    @Override
    public VsCertifyDateLogsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vs_recyclerview_certify_date_log, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VsCertifyDateLogsAdapter.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        Long logDate = dates.get(position);
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone(MySingleton.getInstance().getActiveDriver().TimeZone()));
        // Dates are held in seconds, so multiplying by 1000 gives the milliseconds Calendar
        // expects; for example, 1,700,000,000 becomes 1,700,000,000,000.
        calendar.setTimeInMillis(logDate * 1000);

        dateFormat.setTimeZone(calendar.getTimeZone());
        holder.getMtvLogDate().setText(dateFormat.format(calendar.getTime()));
        // Detach the previous listener so restoring the checked state does not alter the selection
        holder.getCbLogDate().setOnCheckedChangeListener(null);
        // If the list holds the same date value more than once, every row with that value shows as
        // checked.
        holder.getCbLogDate().setChecked(selectedDates.contains(dates.get(position)));

        holder.getCbLogDate().setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                selectedDates.add(dates.get(position));
            } else {
                // The argument is a Long object, so this removes by value (the first equal
                // element), not by index.
                selectedDates.remove(dates.get(position));
            }
        });

    }

    @Override
    public int getItemCount() {
        return dates.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position as the view type gives each row its own type, so a holder is only
        // reused for the same position.
        return position;
    }

    public List<Long> getSelectedDates() {
        return selectedDates;
    }
}
