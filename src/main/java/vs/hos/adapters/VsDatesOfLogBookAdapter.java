/*
 * Lists logbook dates, each formatted in the driver's time zone, and opens the log details screen
 * when a row is tapped. Dates are used as millisecond values. The tapped row's index is passed on
 * as the "POSITION" extra, so the receiving screen gets an index into this list rather than the
 * date itself.
 */
package vs.hos.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import com.google.android.material.textview.MaterialTextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.Driver;

import utils.LocaleManager;

import vs.hos.ui.activity.VsLogDetailsActivity;

public class VsDatesOfLogBookAdapter extends RecyclerView.Adapter<VsDatesOfLogBookAdapter.ViewHolder> {

    private List<Long> dates;
    private Context context;
    private Driver driver;

    public VsDatesOfLogBookAdapter(List<Long> dates, Driver driver, Context context) {
        this.dates = dates;
        this.driver = driver;
        this.context = context;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final MaterialTextView mtvLogDate;
        private final AppCompatImageView llViewLog;

        public ViewHolder(View itemView) {
            super(itemView);
            mtvLogDate = itemView.findViewById(R.id.mtvLogDate);
            llViewLog = itemView.findViewById(R.id.llViewLog);
        }

        public AppCompatImageView getLlViewLog() {
            return llViewLog;
        }

        public MaterialTextView getMtvLogDate() {
            return mtvLogDate;
        }

    }

    @NonNull
    @Override
    public VsDatesOfLogBookAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vs_recyclerview_logbook_dates, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A new formatter is built on each bind, with the full weekday and full month name in the
        // app's language. It is set to the driver's zone before formatting.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE, MMMM dd, yyyy", new Locale(LocaleManager.getLanguage()));
        Long logDate = dates.get(position);
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone(driver.TimeZone()));
        simpleDateFormat.setTimeZone(calendar.getTimeZone());
        // Values are used directly as milliseconds, with no scaling.
        calendar.setTimeInMillis(logDate);

        holder.getMtvLogDate().setText(simpleDateFormat.format(calendar.getTime()));
        holder.getLlViewLog().setOnClickListener(v -> {
            // Sends the position captured at bind time, which is this row's index in dates. The
            // context must be an Activity for the transition call below.
            context.startActivity(new Intent(context, VsLogDetailsActivity.class).putExtra("POSITION", position));
            Activity activity = (Activity) context;
            activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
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
        // Each position gets its own view type, so a holder is only reused for the same position.
        return position;
    }

    public Long getItem(int position) {
        return dates.get(position);
    }

}
