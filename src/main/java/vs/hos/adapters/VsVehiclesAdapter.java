/*
 * A RecyclerView adapter lists Asset vehicles with single-choice radio selection. It keeps the
 * list passed in plus a working copy, filteredVehicles, which animateTo reshapes toward a new list
 * through removals, additions and moves, each followed by a matching fine-grained notification.
 * The selected vehicle is tracked both by each Asset's selected flag and by tractorSelected; a row
 * click moves the flag and refreshes the new and previous rows. ECM address views appear only for
 * assets that have an address, and the force-link section depends on the shared HosClient setting.
 */
package vs.hos.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Asset;
import modelClasses.HosClient;

import utils.MySingleton;

import vs.hos.interfaces.ItemClickListener;

public class VsVehiclesAdapter extends RecyclerView.Adapter<VsVehiclesAdapter.ViewHolder> {
    private List<Asset> vehicles;
    /**
     * A separate copy, so the insertions, removals and moves done by animateTo change only this
     * list, not the caller's.
     */
    private List<Asset> filteredVehicles;
    private Asset tractorSelected;
    private int prevPosition = -1;

    public VsVehiclesAdapter(List<Asset> vehicles) {
        this.vehicles = vehicles;
        this.filteredVehicles = new ArrayList<>(vehicles);
    }

    private void addItem(int position, Asset vehicle) {
        filteredVehicles.add(position, vehicle);
        notifyItemInserted(position);
    }

    /**
     * The order matters: removals first leave only surviving items, additions insert at their
     * target index, and moves fix the rest. For example, current [A,B,C] and new [C,A,D]: removal
     * gives [A,C], addition gives [A,C,D], then moving A from 0 to 1 gives [C,A,D].
     */
    public void animateTo(List<Asset> vehicles) {
        applyAndAnimateRemovals(vehicles);
        applyAndAnimateAdditions(vehicles);
        applyAndAnimateMovedItems(vehicles);
    }

    private void applyAndAnimateAdditions(List<Asset> newVehicles) {
        for (int i = 0, count = newVehicles.size(); i < count; i++) {
            final Asset model = newVehicles.get(i);
            // Membership uses Asset.equals, so an equal but distinct object counts as already
            // present.
            if (!filteredVehicles.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<Asset> newModels) {
        // Walks target positions from the end; each move uses the item's current index in
        // filteredVehicles, so earlier moves are taken into account.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final Asset model = newModels.get(toPosition);
            final int fromPosition = filteredVehicles.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    private void applyAndAnimateRemovals(List<Asset> newModels) {
        // Walks backwards so removing index i never shifts the indices still to be visited.
        for (int i = filteredVehicles.size() - 1; i >= 0; i--) {
            final Asset model = filteredVehicles.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    public Asset getItem(int position) {
        return filteredVehicles.get(position);
    }

    @Override
    public int getItemCount() {
        return filteredVehicles.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when items move and do not identify an Asset.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position as the view type gives every row its own type, so a holder is
        // only reused for the same position.
        return position;
    }

    private void moveItem(int fromPosition, int toPosition) {
        // Removes and then reinserts in the same list, matching the single notifyItemMoved that
        // follows.
        final Asset model = filteredVehicles.remove(fromPosition);
        filteredVehicles.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onBindViewHolder(final VsVehiclesAdapter.ViewHolder holder, int position) {
        final Asset vehicle = filteredVehicles.get(position);
        holder.getMtvVehicleName().setText(vehicle.getNumber());
        holder.getMtvVehiclePlate().setText(vehicle.getPlate());
        holder.getMtvVehicleVin().setText(vehicle.getVin());
        // A null or empty ECM address hides both the address row and its label.
        if (vehicle.getEcmAddress() != null && vehicle.getEcmAddress().length() > 0){
            holder.getMtvEcmMac().setText(vehicle.getEcmAddress());
            holder.getLlEcmMac().setVisibility(View.VISIBLE);
            HosClient client = MySingleton.getInstance().getHosAppClient();
            // The force-link section appears only when the shared client exists and its setting
            // equals 1.
            if(client != null && client.getForceECMLinkConnection() == 1){
                holder.getmtvEcmMacLabel().setVisibility(View.VISIBLE);
                holder.getLlForceEcmLink().setVisibility(View.VISIBLE);
            }else{
                holder.getLlForceEcmLink().setVisibility(View.GONE);
            }
        } else {
            holder.getLlEcmMac().setVisibility(View.GONE);
            holder.getmtvEcmMacLabel().setVisibility(View.GONE);
        }
        // Binding copies the selection from the Asset's flag, so tractorSelected ends up as the
        // selected vehicle bound most recently.
        if (vehicle.isSelected()) {
            prevPosition = position;
            tractorSelected = vehicle;
            holder.getRbSelectVehicle().setChecked(true);
        }else{
            holder.getRbSelectVehicle().setChecked(false);
        }
        // The listener is replaced on every bind and captures this bind's vehicle; pos is the
        // holder's position at click time.
        holder.setItemClickListener((view, pos, isLongClick) -> {
            // Compared by reference; clicking the vehicle already selected does nothing, so the
            // radio button cannot be cleared by a click.
            if (vehicle != tractorSelected) {
                final Asset previous = tractorSelected;
                vehicle.setSelected(true);
                tractorSelected = vehicle;
                holder.getRbSelectVehicle().setChecked(true);
                notifyItemChanged(pos);
                if (previous != null) {
                    previous.setSelected(false);
                    // The previous vehicle's flag is cleared even when it is not in the filtered
                    // list; only a visible row needs a refresh.
                    final int previousIndex = filteredVehicles.indexOf(previous);
                    if (previousIndex >= 0) {
                        notifyItemChanged(previousIndex);
                    }
                }
            }
        });
    }

    @Override
    public VsVehiclesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_vs_recyclerview_manage_vehicles, parent, false);
        return new ViewHolder(view);
    }

    private Asset removeItem(int position) {
        final Asset model = filteredVehicles.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private final MaterialTextView mtvVehicleName;
        private final MaterialTextView mtvVehiclePlate;
        private final MaterialTextView mtvVehicleVin;
        private final MaterialRadioButton rbSelectVehicle;
        private final MaterialTextView mtvEcmMacLabel;
        private final MaterialTextView mtvEcmMac;
        private final LinearLayoutCompat llEcmMac;
        private final LinearLayoutCompat llForceEcmLink;
        private ItemClickListener itemClickListener;

        public ViewHolder(View itemView) {
            super(itemView);
            mtvVehicleName = itemView.findViewById(R.id.mtVehicleName);
            mtvVehiclePlate = itemView.findViewById(R.id.mtVehiclePlate);
            mtvVehicleVin = itemView.findViewById(R.id.mtVehicleVin);
            rbSelectVehicle = itemView.findViewById(R.id.rbSelectVehicle);
            mtvEcmMacLabel = itemView.findViewById(R.id.ecmMacLabel);
            mtvEcmMac = itemView.findViewById(R.id.mtvEcmMac);
            llEcmMac = itemView.findViewById(R.id.llEcmMac);
            llForceEcmLink = itemView.findViewById(R.id.llForceEcmLink);
            // The tag holds the row view itself.
            itemView.setTag(itemView);
            itemView.setOnClickListener(this);
        }

        public LinearLayoutCompat getLlEcmMac() {
            return llEcmMac;
        }
        public LinearLayoutCompat getLlForceEcmLink() {
            return llForceEcmLink;
        }
        public MaterialTextView getMtvEcmMac() {
            return mtvEcmMac;
        }

        public MaterialTextView getMtvVehicleName() {
            return mtvVehicleName;
        }

        public MaterialTextView getMtvVehiclePlate() {
            return mtvVehiclePlate;
        }

        public MaterialTextView getMtvVehicleVin() {
            return mtvVehicleVin;
        }

        public MaterialRadioButton getRbSelectVehicle() {return rbSelectVehicle; }

        public MaterialTextView getmtvEcmMacLabel() {return mtvEcmMacLabel;}

        @Override
        public void onClick(View v) {
            // Delegates to the listener set in onBindViewHolder, passing false for the long-click
            // argument.
            itemClickListener.onClick(v, getPosition(), false);
        }

        public void setItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }
    }
}
