/*
 * Shows a driver's shipments as cards in a RecyclerView and lets the user open or delete each one.
 * onBindViewHolder fills a card from one Shipment. It formats the start and end timestamps in the
 * active driver's time zone and gets a status from the current clock through getShipmentStatus.
 * The edit icon starts VsShipmentDetailsActivity with the shipment as an extra. The delete icon
 * asks for confirmation, then removes the stored shipment through ShipmentBL, queues a DELETE
 * record for transfer and drops the item from the backing list. The context must be an Activity
 * for the edit handler's cast to succeed.
 */
package vs.hos.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.ShipmentBL;

import com.google.android.material.textview.MaterialTextView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.GPSLocation;
import modelClasses.Shipment;

import utils.Core;
import utils.LocaleManager;
import utils.MySingleton;
import utils.Utils;

import vs.hos.ui.activity.VsShipmentDetailsActivity;

public class VsShipmentsAdapter extends RecyclerView.Adapter<VsShipmentsAdapter.ViewHolder> {

    /**
     * Holds the caller's list itself, so a confirmed delete removes the item from the owner's list
     * too.
     */
    private List<Shipment> shipments;
    private Context context;

    /**
     * One formatter is shared by all rows; onBindViewHolder sets its time zone before each use,
     * and its language comes from LocaleManager when the adapter is created.
     */
    private final DateFormat dateFormat =  new SimpleDateFormat("MM/dd/yy hh:mm a", new Locale(LocaleManager.getLanguage()));

    public VsShipmentsAdapter(List<Shipment> shipments, Context context) {
        this.shipments = shipments;
        this.context = context;
    }

    /**
     * Compares now in milliseconds with the start and end, which are stored in seconds and scaled
     * by 1000L. Example: a start of 1,000 s and an end of 5,000 s give bounds of 1,000,000 and
     * 5,000,000 ms, and a clock at 3,000,000 ms yields the working status. An end of 0 counts as
     * already past, so a started shipment with no end reads as completed.
     */
    private String getShipmentStatus(Shipment shipment) {

        if (System.currentTimeMillis() < (shipment.getStartTimeStamp() * 1000L))
            return this.context.getString(R.string.status_open);
        else if (System.currentTimeMillis() > (shipment.getStartTimeStamp() * 1000L) && System.currentTimeMillis() < (shipment.getEndTimeStamp() * 1000L))
            return this.context.getString(R.string.status_working);
        else if (System.currentTimeMillis() > (shipment.getEndTimeStamp() * 1000L))
            return this.context.getString(R.string.status_completed);

        // Reached when now equals the start instant without being past the end, or equals the end
        // after the start; both cases count as open.
        return this.context.getString(R.string.status_open);
    }

    public Shipment getItem(int index) {
        return shipments.get(index);
    }

    @Override
    public int getItemCount() {
        return shipments.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vs_recyclerview_shipments, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        final Shipment shipment = shipments.get(position);

        // Rebuilt on each bind from the active driver's zone, so binding assumes MySingleton has
        // an active driver.
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone(MySingleton.getInstance().getActiveDriver().TimeZone()));
        dateFormat.setTimeZone(calendar.getTimeZone());

        // Working cards get the green tint, and the else branch resets the colour so that a
        // rebound card loses the tint once its status changes.
        if (getShipmentStatus(shipment).equalsIgnoreCase(this.context.getString(R.string.status_working)))
            holder.getCvShipment().setCardBackgroundColor(this.context.getResources().getColor(R.color.light_green_200));
        else
            holder.getCvShipment().setCardBackgroundColor(this.context.getResources().getColor(R.color.backgroundColor));

        holder.getMtvShipper().setText(shipment.getShipperName());

        // A start of zero or less means unset and leaves the pickup text empty; otherwise seconds
        // are scaled to milliseconds, e.g. 1,000 s becomes 1,000,000 ms.
        if (shipment.getStartTimeStamp() > 0){
            calendar.setTimeInMillis(shipment.getStartTimeStamp() * 1000L);
            holder.getMtvPickup().setText(dateFormat.format(calendar.getTime()));
        }else{
            holder.getMtvPickup().setText("");
        }

        // Unlike pickup, a missing end shows the not_defined string rather than an empty field.
        if (shipment.getEndTimeStamp() > 0){
            calendar.setTimeInMillis(shipment.getEndTimeStamp() * 1000L);
            holder.getMtvDelivery().setText(dateFormat.format(calendar.getTime()));
        }else{
            holder.getMtvDelivery().setText(this.context.getString(R.string.not_defined));
        }

        holder.getMtvDocNumber().setText(shipment.getShipmentNumber());
        holder.getMtvStatus().setText(getShipmentStatus(shipment));

        holder.getAcivEdit().setOnClickListener(v -> {
            // The shipment goes in as an Intent extra, and the cast on the next line requires the
            // adapter's context to be an Activity.
            this.context.startActivity(new Intent(this.context, VsShipmentDetailsActivity.class).putExtra("shipment", shipment));
            ((Activity) this.context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        });

        holder.getAcivDelete().setOnClickListener(v -> {
            try {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(VsShipmentsAdapter.this.context, R.style.CustomAlertDialog);

                alertDialogBuilder.setCancelable(false)
                        .setTitle(R.string.confirmation)
                        .setMessage(R.string.delete_shipment_confirmation_message)
                        .setNegativeButton(this.context.getString(R.string.cancel), (dialog, which) -> dialog.dismiss())
                        .setPositiveButton(this.context.getString(R.string.accept), (dialog, which) -> {

                            // Deletion goes ahead only when the shipment's driver, or failing that
                            // its co-driver, is logged in on this ELD; that id then owns the
                            // queued DELETE record.
                            int hosDriverId;
                            if (MySingleton.getInstance().getActiveDriver() != null){
                                // Seconds since the epoch, used for both the record's timestamp
                                // and its last-modified time.
                                final long currentTimestamp = System.currentTimeMillis() / 1000;
                                // A new record is built instead of changing the shipment. It gets
                                // the current mobile id, client id, vehicle info, GPS position and
                                // odometer, and copies the original timestamp and the shipment's
                                // own fields.
                                Shipment deletedShipment = new Shipment();
                                deletedShipment.setMobileId(MySingleton.getInstance().getMobileId());
                                deletedShipment.setHosClientId(MySingleton.getInstance().getActiveDriver().getHosClientId());
                                deletedShipment.setTimestamp(currentTimestamp);
                                deletedShipment.setHosDriverId(shipment.getHosDriverId());
                                deletedShipment.setHosCoDriverId(shipment.getHosCoDriverId());
                                EventBL.SetVehicleProfileInfo(deletedShipment, true);

                                GPSLocation gpsLocation = Utils.GetGPSLocation();
                                deletedShipment.setCity(gpsLocation.getCity());
                                deletedShipment.setState(gpsLocation.getState());
                                deletedShipment.setLatitude(String.valueOf(gpsLocation.getLatitude()));
                                deletedShipment.setLongitude(String.valueOf(gpsLocation.getLongitude()));
                                deletedShipment.setVehicleMiles(Utils.GetLastReadOdometer());
                                // Type and action are stored as enum ordinals, so reordering
                                // Core.HeaderType or Core.ShipmentAction changes the stored
                                // values.
                                deletedShipment.setType(Core.HeaderType.SHIPMENT.ordinal());

                                deletedShipment.setOriginalTimeStamp(shipment.getTimestamp());
                                deletedShipment.setStartTimeStamp(shipment.getStartTimeStamp());
                                deletedShipment.setEndTimeStamp(shipment.getEndTimeStamp());
                                deletedShipment.setShipperName(shipment.getShipperName());
                                deletedShipment.setShipmentNumber(shipment.getShipmentNumber());
                                deletedShipment.setCommodity(shipment.getCommodity());
                                deletedShipment.setDescription(shipment.getDescription());
                                deletedShipment.setLastModified(currentTimestamp);
                                deletedShipment.setAction(Core.ShipmentAction.DELETE.ordinal());

                                // The local row is removed by its header id before the DELETE
                                // record is queued for the matching driver.
                                if (DriverBL.isDriverLoggedInThisELD(deletedShipment.getHosDriverId(), -1) > 0){
                                    ShipmentBL.DeleteShipment(shipment.getHosHeaderId());

                                    hosDriverId = deletedShipment.getHosDriverId();
                                    ShipmentBL.AddShipmentToTransferForDriver(deletedShipment, hosDriverId);
                                }else if (DriverBL.isDriverLoggedInThisELD(deletedShipment.getHosCoDriverId(), -1) > 0){
                                    ShipmentBL.DeleteShipment(shipment.getHosHeaderId());

                                    hosDriverId = deletedShipment.getHosCoDriverId();
                                    ShipmentBL.AddShipmentToTransferForDriver(deletedShipment, hosDriverId);
                                }else{
                                    // When neither person is logged in, nothing is deleted or
                                    // queued, and the return skips the list update below.
                                    Toast.makeText(this.context, context.getString(R.string.shipment_not_deleted), Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                    return;
                                }


                                // position is the one captured when this row was bound;
                                // notifyDataSetChanged rebinds every visible row, which gives each
                                // row's listeners fresh positions.
                                shipments.remove(position);
                                notifyDataSetChanged();

                                Toast.makeText(this.context, context.getString(R.string.shipment_deleted), Toast.LENGTH_SHORT).show();
                            }else{
                                // With no active driver the shipment stays and only the failure
                                // toast appears.
                                Toast.makeText(this.context, context.getString(R.string.shipment_not_deleted), Toast.LENGTH_SHORT).show();
                            }

                            dialog.dismiss();
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }catch (Exception error){
                FirebaseCrashlytics.getInstance().log(error.getMessage());
                Toast.makeText(this.context, context.getString(R.string.shipment_not_deleted), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Ids are positions, so every id after a removed item shifts down by one.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position is its own view type, so RecyclerView only reuses a holder for the same
     * position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Looks up the card's views once per inflation so that each bind works from cached references.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final CardView cvShipment;
        private final MaterialTextView mtvShipper, mtvPickup, mtvDelivery, mtvDocNumber, mtvStatus;
        private final AppCompatImageView acivEdit, acivDelete;


        public AppCompatImageView getAcivDelete() {
            return acivDelete;
        }

        public AppCompatImageView getAcivEdit() {
            return acivEdit;
        }

        public CardView getCvShipment() {
            return cvShipment;
        }

        public MaterialTextView getMtvDelivery() {
            return mtvDelivery;
        }

        public MaterialTextView getMtvDocNumber() {
            return mtvDocNumber;
        }

        public MaterialTextView getMtvPickup() {
            return mtvPickup;
        }

        public MaterialTextView getMtvShipper() {
            return mtvShipper;
        }

        public MaterialTextView getMtvStatus() {
            return mtvStatus;
        }

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            cvShipment = itemView.findViewById(R.id.cvShipment);

            mtvShipper = itemView.findViewById(R.id.mtvShipper);
            mtvPickup = itemView.findViewById(R.id.mtvPickup);
            mtvDelivery = itemView.findViewById(R.id.mtvDelivery);
            mtvDocNumber = itemView.findViewById(R.id.mtvDocNumber);
            mtvStatus = itemView.findViewById(R.id.mtvStatus);

            acivEdit = itemView.findViewById(R.id.acivEdit);
            acivDelete = itemView.findViewById(R.id.acivDelete);
        }
    }
}
