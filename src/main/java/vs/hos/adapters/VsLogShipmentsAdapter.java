/*
 * Shows shipments in a RecyclerView, with the shipment number, shipper name, commodity and a time
 * range on each row. Times are formatted in the active driver's time zone from timestamps in
 * seconds. The start time is always shown, and the end time is appended only when the shipment's
 * end timestamp is positive.
 */
package vs.hos.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import com.google.android.material.textview.MaterialTextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import modelClasses.Shipment;

import utils.MySingleton;

/**
 * This class help to show a list of log shipment in a recyclerview
 */
public class VsLogShipmentsAdapter extends RecyclerView.Adapter<VsLogShipmentsAdapter.ViewHolder> {

    private List<Shipment> shipments;
    private Context context;
    /**
     * One shared formatter for all rows uses a 12-hour clock without seconds, such as "09:05 AM".
     * Its zone is reset on every bind.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("hh:mm a");

    public VsLogShipmentsAdapter(List<Shipment> shipments, Context context) {
        this.shipments = shipments;
        this.context = context;
    }

    public Shipment getItem(int i) {
        return shipments.get(i);
    }

    @Override
    public int getItemCount() {
        return shipments.size();
    }

    @Override
    public long getItemId(int i) {
        // The row id is the position, not a shipment identifier.
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // Using the position as the view type means a holder is only reused for that same
        // position.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull VsLogShipmentsAdapter.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        Shipment s1 = shipments.get(position);

        GregorianCalendar cal;

        // The driver's zone is applied to the shared formatter before anything is formatted, so
        // each row reflects the current active driver.
        cal = new GregorianCalendar(TimeZone.getTimeZone(MySingleton.getInstance().getActiveDriver().TimeZone()));
        dateFormat.setTimeZone(cal.getTimeZone());
        // Timestamps are seconds, so they are multiplied by 1000 for milliseconds.
        cal.setTimeInMillis(s1.getStartTimeStamp() * 1000L);
        String timeString = dateFormat.format(cal.getTime());
        // An end timestamp of 0 or less means no end. A start of 08:00 AM with an end of 10:30 AM
        // gives "08:00 AM - 10:30 AM", while an end of 0 leaves just "08:00 AM".
        if (s1.getEndTimeStamp() > 0){
            cal.setTimeInMillis(s1.getEndTimeStamp() * 1000L);
            timeString = timeString + " - " + dateFormat.format(cal.getTime());
        }

        holder.getMtvShipmentNumber().setText(s1.getShipmentNumber());
        // The shipping-doc view is filled with the shipper name.
        holder.getMtvShippingDoc().setText(s1.getShipperName());
        holder.getMtvCommodity().setText(s1.getCommodity());

        holder.getMtvTime().setText(timeString);

    }

    @NonNull
    @Override
    public VsLogShipmentsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vs_recyclerview_log_shipments, parent, false);
        return new VsLogShipmentsAdapter.ViewHolder(view);
    }

    /**
     * Caches the four row text views once per holder, so binding only sets their text.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final MaterialTextView mtvShipmentNumber;
        private final MaterialTextView mtvShippingDoc;
        private final MaterialTextView mtvCommodity;
        private final MaterialTextView mtvTime;

        public ViewHolder(View itemView) {
            super(itemView);
            mtvShipmentNumber = itemView.findViewById(R.id.mtvShipmentNumber);
            mtvShippingDoc = itemView.findViewById(R.id.mtvShippingDoc);
            mtvCommodity = itemView.findViewById(R.id.mtvCommodity);
            mtvTime = itemView.findViewById(R.id.mtvTime);
        }

        public MaterialTextView getMtvCommodity() {
            return mtvCommodity;
        }

        public MaterialTextView getMtvShipmentNumber() {
            return mtvShipmentNumber;
        }

        public MaterialTextView getMtvShippingDoc() {
            return mtvShippingDoc;
        }
        public MaterialTextView getMtvTime() {
            return mtvTime;
        }

    }

}
