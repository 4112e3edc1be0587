/*
 * Displays diagnostic trouble code reports, one per row, with the code id, name and start time,
 * plus failure mode details when they are present. Timestamps are treated as milliseconds and
 * formatted in the driver's time zone, which is fixed at construction. Each row view has the
 * adapter as its click listener, and the adapter forwards clicks to the listener set through
 * setListener, so callers identify the row from the clicked view.
 */
package vs.hos.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.dtc.DTCCodeReport;

public class VsDTCCodesAdapter extends RecyclerView.Adapter<VsDTCCodesAdapter.DTCCodeViewHolder> implements View.OnClickListener {

    private List<DTCCodeReport> codes;
    private View.OnClickListener listener;

    /**
     * Uses a 12-hour clock with AM/PM and appends the zone abbreviation in parentheses; the zone
     * itself is set in the constructor.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a (z)", Locale.US);

    public VsDTCCodesAdapter(List<DTCCodeReport> codes, Driver driver) {
        this.codes = codes;
        dateFormat.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));
    }

    @Override
    public DTCCodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vs_list_dtc_code, parent, false);
        // Clicks go through onClick below and are ignored while no listener has been set.
        view.setOnClickListener(this);
        return new DTCCodeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DTCCodeViewHolder holder, int position) {
        holder.bind(codes.get(position));
    }

    @Override
    public int getItemCount() {
        return codes.size();
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick(v);
        }
    }

    /**
     * @param listener Establecer listener al item pulsado
     */
    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the list reference and redraws every row; the adapter then reads from the list that
     * was passed in.
     */
    public void setElements(List<DTCCodeReport> codes) {
        this.codes = codes;
        notifyDataSetChanged();
    }

    /**
     * The holder is a non-static inner class so that bind can reach the adapter's shared
     * dateFormat.
     */
    class DTCCodeViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvDTCCodeId;
        private final TextView tvDTCCodeName;
        private final TextView tvFMI;
        private final TextView tvFMIDesc;
        private final LinearLayout fmiLayout;
        private final LinearLayout fmiDescLayout;
        private final TextView tvStartDate;

        DTCCodeViewHolder(View itemView) {
            super(itemView);

            tvDTCCodeId = itemView.findViewById(R.id.tvDTCCodeId);
            tvDTCCodeName = itemView.findViewById(R.id.tvDTCCodeName);

            tvFMI = itemView.findViewById(R.id.tvFMI);
            tvFMIDesc = itemView.findViewById(R.id.tvFMIDesc);

            fmiLayout = itemView.findViewById(R.id.FMILayout);
            fmiDescLayout = itemView.findViewById(R.id.FMIDescLayout);

            tvStartDate = itemView.findViewById(R.id.tvStartDate);

        }

        void bind(DTCCodeReport dtc) {
            tvDTCCodeId.setText(dtc.getDtcCodeId());

            tvDTCCodeName.setText(dtc.getDtcCodeName());

            String date = dateFormat.format(new Date(dtc.getTimestamp()));
            tvStartDate.setText(date);

            // An FMI of 0 or more shows both FMI rows, while a value such as -1 hides them.
            // Visibility is set in both branches because holders are reused across rows.
            if (dtc.getFmi() > -1) {
                fmiLayout.setVisibility(View.VISIBLE);
                fmiDescLayout.setVisibility(View.VISIBLE);

                tvFMI.setText(String.valueOf(dtc.getFmi()));

                tvFMIDesc.setText(dtc.getFmiDesc());
            } else {
                fmiLayout.setVisibility(View.GONE);
                fmiDescLayout.setVisibility(View.GONE);
            }
        }
    }
}
