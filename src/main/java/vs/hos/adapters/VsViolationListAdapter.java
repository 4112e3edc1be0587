/*
 * Shows one row per Violation, with its text and its timestamp formatted in the driver's time
 * zone.
 */
package vs.hos.adapters;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import apollo.hos.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.Violation;

public class VsViolationListAdapter extends BaseAdapter {


    private AppCompatActivity context;
    private List<Violation> items;
    /**
     * The US locale keeps month names, AM/PM markers and zone names in English whatever the app's
     * language is.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a (z)", Locale.US);

    public VsViolationListAdapter(AppCompatActivity context, List<Violation> items, Driver driver) {
        this.context = context;
        this.items = items;
        this.dateFormat.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (convertView == null) {
            rowView = context.getLayoutInflater().inflate(R.layout.item_vs_list_violation, parent, false);
        }
        // Alternate ripple background per row
        rowView.setBackground(i % 2 == 0 ? rowView.getResources().getDrawable(R.drawable.ripple) : rowView.getResources().getDrawable(R.drawable.ripple_different_color));
        // Null entries are skipped, so the fields are written only for a non-null violation.
        Violation violation = items.get(i);
        if (violation != null) {
            TextView tvViolation = (TextView) rowView.findViewById(R.id.tvViolation);
            TextView tvViolationTime = (TextView) rowView.findViewById(R.id.tvViolationTime);
            // Violation timestamps are seconds; multiplying by 1000L yields the long milliseconds
            // Date expects, e.g. 60 becomes 60000.
            String violationTime = dateFormat.format(new Date(violation.getViolationTimestamp() * 1000L));
            tvViolation.setText(violation.getViolation());
            tvViolationTime.setText(violationTime);
        }

        return rowView;
    }
}
