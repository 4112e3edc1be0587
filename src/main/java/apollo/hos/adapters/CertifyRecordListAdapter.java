/*
 * Shows each day (its start in seconds) as a row with its date and a checkbox. The date is
 * formatted in the driver's time zone and in the app's language. The checked days sit in one list
 * that both changeAllCheck and the row listeners edit. changeAllCheck swaps in a new list, so a
 * reference taken earlier from getSelectedIds stops following the selection.
 */
package apollo.hos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import apollo.hos.R;
import utils.LocaleManager;

/**
 * Days to certify (day starts in seconds) as checkable rows of a ListView, shown in the driver's
 * time zone; getSelectedIds() holds the checked days.
 */
public class CertifyRecordListAdapter extends BaseAdapter {
    private final Context context;
    private final List<Long> dates;
    private final SimpleDateFormat dateFormat;
    /**
     * Holds the day values themselves, not row positions.
     */
    private List<Long> selectedIds = new ArrayList<>();

    public CertifyRecordListAdapter(Context context, List<Long> dates, TimeZone timeZone) {
        this.context = context;
        this.dates = dates;
        dateFormat = new SimpleDateFormat("EEEE, MMM dd, yyyy", new Locale(LocaleManager.getLanguage()));
        dateFormat.setTimeZone(timeZone);
    }

    public List<Long> getSelectedIds() {
        return selectedIds;
    }

    public void changeAllCheck(boolean checkAll) {
        // Unchecking all leaves the list empty; checking all copies every day once.
        selectedIds = new ArrayList<>();
        if (checkAll)
            selectedIds.addAll(dates);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dates.size();
    }

    @Override
    public Object getItem(int position) {
        return dates.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the day's start in seconds.
        return dates.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_vs_recyclerview_certify_date_log, parent, false);
        Long date = dates.get(position);
        TextView mtvLogDate = view.findViewById(R.id.mtvLogDate);
        CheckBox cbLogDate = view.findViewById(R.id.cbLogDate);
        // Turns seconds into milliseconds; the Long is unboxed to long, so the product cannot
        // overflow an int.
        mtvLogDate.setText(dateFormat.format(new Date(date * 1000)));
        // The listener is removed first because a recycled row still carries the listener of
        // another day, and setChecked would fire it.
        cbLogDate.setOnCheckedChangeListener(null);
        cbLogDate.setChecked(selectedIds.contains(date));
        cbLogDate.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                // The contains check keeps a day from being added twice.
                if (!selectedIds.contains(date)) selectedIds.add(date);
            } else {
                // date is a Long, so this calls remove(Object) and removes by value, not by index.
                selectedIds.remove(date);
            }
        });
        return view;
    }
}
