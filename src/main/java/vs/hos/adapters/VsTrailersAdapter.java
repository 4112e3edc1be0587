/*
 * Lists trailer assets with a checkbox, supports text search and allows at most three trailers to
 * be selected. The constructor keeps a full copy in filteredTrailers, while trailers, the caller's
 * list, holds what is shown. The Filter searches the copy and publishResults rewrites trailers in
 * place. Selection lives in each Asset's selected flag, so it survives filtering. maxSelected is
 * recounted from the full copy on every bind and adjusted by the row click handler.
 */
package vs.hos.adapters;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Asset;

import vs.hos.interfaces.ItemClickListener;

public class VsTrailersAdapter extends RecyclerView.Adapter<VsTrailersAdapter.ViewHolder> implements Filterable {

    /**
     * Display list, cleared and refilled by publishResults, so the caller's list changes with each
     * search.
     */
    private ArrayList<Asset> trailers;
    /**
     * Snapshot of all trailers taken at construction; assets added to the caller's list later
     * never appear in searches.
     */
    private ArrayList<Asset> filteredTrailers;
    /**
     * Number of selected trailers across the whole snapshot, including trailers hidden by the
     * current filter.
     */
    private int maxSelected = 0;

    public VsTrailersAdapter(ArrayList<Asset> trailers) {
        this.trailers = trailers;
        this.filteredTrailers = new ArrayList<>(trailers);
    }

    @Override
    public Filter getFilter() {
        return filteredVehicle;
    }

    private Filter filteredVehicle = new Filter() {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            List<Asset> filteredList = new ArrayList<>();

            // A null or empty query restores the full snapshot.
            if (constraint == null || constraint.length() == 0)
                filteredList.addAll(filteredTrailers);
            else {
                // Case-insensitive substring match on number, VIN or plate, so number, VIN and
                // plate must not be null. Example: the query " ab " becomes "ab" and matches the
                // number "TAB-12".
                String filterPattern = constraint.toString().trim().toLowerCase();

                // Search the full copy, since "trailers" only holds the last filter's results
                for (Asset trailer : filteredTrailers) {
                    if (trailer.getNumber().toLowerCase().contains(filterPattern) || trailer.getVin().toLowerCase().contains(filterPattern) || trailer.getPlate().toLowerCase().contains(filterPattern))
                        filteredList.add(trailer);
                }
            }

            FilterResults filterResults = new FilterResults();
            filterResults.values = filteredList;

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // results.values is always the list built in performFiltering, so the raw cast holds.
            trailers.clear();
            trailers.addAll((List) results.values);
            notifyDataSetChanged();
        }
    };

    public Asset getItem(int index) {
        return trailers.get(index);
    }

    /**
     * Counts over the snapshot, so selected trailers hidden by a search still count toward the
     * limit.
     */
    private int countSelected() {
        int count = 0;
        for (Asset asset : filteredTrailers) {
            if (asset.isSelected())
                count += 1;
        }
        return count;
    }

    @Override
    public int getItemCount() {
        return trailers.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vs_recyclerview_manage_trailers, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        Asset trailer = trailers.get(position);

        holder.getMtvTrailerName().setText(trailer.getNumber());
        holder.getMtvTrailerPlate().setText(trailer.getPlate());
        holder.getMtvTrailerVin().setText(trailer.getVin());
        holder.getMcbSelected().setChecked(trailer.isSelected());

        // The recount on each bind brings maxSelected back in line with the flags; between binds
        // the click handler adjusts it one step at a time.
        maxSelected = countSelected();

        // Example: with 3 trailers selected, clicking an unselected one shows the error toast and
        // leaves it unchecked, while clicking a selected one clears it and drops the count to 2.
        // The checkbox is then set from the flag.
        holder.setItemClickListener((view, position1, longClick) -> {

            if (trailer.isSelected()) {
                trailer.setSelected(false);

                if (maxSelected > 0)
                    maxSelected -= 1;
            } else {
                if (maxSelected == 3) {
                    Toast.makeText(view.getContext(), view.getContext().getString(R.string.error_you_can_only_select_up_to_3_trailers), Toast.LENGTH_SHORT).show();
                } else {
                    trailer.setSelected(true);
                    maxSelected += 1;
                }
            }
            holder.getMcbSelected().setChecked(trailer.isSelected());
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final MaterialTextView mtvTrailerName, mtvTrailerPlate, mtvTrailerVin;
        private final MaterialCheckBox mcbSelected;

        public MaterialCheckBox getMcbSelected() {
            return mcbSelected;
        }

        public MaterialTextView getMtvTrailerName() {
            return mtvTrailerName;
        }

        public MaterialTextView getMtvTrailerPlate() {
            return mtvTrailerPlate;
        }

        public MaterialTextView getMtvTrailerVin() {
            return mtvTrailerVin;
        }

        private ItemClickListener itemClickListener;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            mtvTrailerName = itemView.findViewById(R.id.mtTrailerName);
            mtvTrailerPlate = itemView.findViewById(R.id.mtTrailerPlate);
            mtvTrailerVin = itemView.findViewById(R.id.mtTrailerVin);
            mcbSelected = itemView.findViewById(R.id.mcbSelected);

            itemView.setTag(itemView);
            itemView.setOnClickListener(this);
        }

        public void setItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        @Override
        public void onClick(View v) {
            // The listener is set on every bind; the handler works on the trailer captured at bind
            // time, not on the position passed here.
            this.itemClickListener.onClick(v, getPosition(), false);
        }
    }
}
