/*
 * Shows discovered Bluetooth devices with their name, address and device-type icon, and turns a
 * tap on a row into a connection attempt. A tap first checks that the Bluetooth adapter is on,
 * then ignores unnamed or unrecognised devices and records the connection through
 * postBluetoothData. After that it either asks the user to pair an unbonded ATBS device in system
 * settings, or resets ECM state, connects, and opens the diagnostic screen while finishing the
 * hosting activity. The context passed in must therefore be an Activity.
 */
package vs.hos.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import bussinessLogic.EldBL;
import bussinessLogic.MovementSnapshotBL;

import com.google.android.material.textview.MaterialTextView;

import ecm.connection.BluetoothConnectionManager;
import ecm.connection.ConnectionManager;
import ecm.data.ECMDataManager;

import java.util.List;

import modelClasses.Driver;
import modelClasses.HosClient;

import services.BluetoothService;

import utils.Core;
import utils.MySingleton;
import utils.Utils;

import vs.hos.interfaces.ItemClickListener;
import vs.hos.ui.activity.VsDiagnosticActivity;

public class VsDevicesListAdapter extends RecyclerView.Adapter<VsDevicesListAdapter.ViewHolder>{

    private List<BluetoothDevice> devices;
    /**
     * Forwarded to the diagnostic screen as the "login" extra.
     */
    private boolean isFromLogin;
    private Context context;


    public VsDevicesListAdapter(List<BluetoothDevice> list, boolean fromLogin, Context context) {
        devices = list;
        isFromLogin = fromLogin;
        this.context = context;
    }

    public void addDevice(BluetoothDevice device){
        devices.add(device);
        // Redraws the whole list for each added device.
        this.notifyDataSetChanged();
    }
    /**
     * Does not notify the adapter, so the rows on screen stay until the next notify call.
     */
    public void clearDevices(){ this.devices.clear();}
    //region STANDARD OVERRIDES
    public BluetoothDevice getItem(int position) { return devices.get(position); }

    @Override
    public int getItemCount() { return devices.size(); }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public int getItemViewType(int position) { return position; }

    @Override
    public void onBindViewHolder(VsDevicesListAdapter.ViewHolder holder, int position)
    {
        BluetoothDevice device = devices.get(position);

        String deviceName = device.getName();

        if ((deviceName != null) && (deviceName.length() > 0)) {
            holder.getMtName().setText(deviceName);
        } else {
            holder.getMtName().setText("Unknown");
        }

        holder.getMtAdress().setText(device.getAddress());

        // The device type is resolved from the advertised name. The same value drives both the
        // icon and the connection logic in the click handler.
        Core.BTDeviceType deviceType = ConnectionManager.getInstance().getDeviceType(device.getName());

        holder.getAcivDevice().setImageResource(Utils.getDeviceImageFromDevice(deviceType));

        // A new listener is installed on each bind, capturing this row's device and type.
        holder.setItemClickListener((v, pos, isLongClick) -> {

            AlertDialog.Builder dialog = null;

            // With Bluetooth off, the only action offered is a dialog whose button enables the
            // adapter. No connection is attempted on this tap.
            if (!BluetoothConnectionManager.getInstance().isAdapterEnabled())
            {
                dialog = new AlertDialog.Builder(v.getContext(), R.style.CustomAlertDialog);
                dialog.setCancelable(false).setTitle(v.getContext().getString(R.string.action_required))
                        .setMessage(v.getContext().getString(R.string.bt_adapter_disabled))
                        .setPositiveButton(v.getContext().getString(R.string.accept), (dialog1, id) ->
                                BluetoothConnectionManager.getInstance().enableAdapter());
            }
            else
            {
                // Devices without a name, or of UNKNOWN type, are ignored silently, with no
                // dialog.
                if ((device == null) || (device.getName() == null) ||
                        (device.getName().length() <= 0) || (deviceType == Core.BTDeviceType.UNKNOWN)) {
                    return;
                }

                // The connection is posted before the pairing check, so it is also recorded for
                // ATBS devices that still need pairing.
                postBluetoothData(device.getAddress(), deviceType);

                // An ATBS device that is not bonded sends the user to the system Bluetooth
                // settings instead of connecting.
                if ((deviceType == Core.BTDeviceType.ATBS) && (device.getBondState() != BluetoothDevice.BOND_BONDED)) {
                    dialog = new AlertDialog.Builder(v.getContext(), R.style.CustomAlertDialog);
                    dialog.setCancelable(false).setTitle(v.getContext().getString(R.string.action_required))
                            .setMessage(v.getContext().getString(R.string.bt_pair_requiered))
                            .setPositiveButton(v.getContext().getString(R.string.ok), (dialog1, id) ->
                            {
                                v.getContext().startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                            });
                } else {

                    // ECM counters and the last odometer are reset, and discovery is cancelled,
                    // before the new device is connected, so the readings from the previous device
                    // do not carry over.
                    BluetoothService.ResetECMVariables();
                    ECMDataManager.getInstance().resetLastOdometer();

                    BluetoothConnectionManager.getInstance().cancelDiscovery();

                    ConnectionManager.getInstance().connectDevice(device);

                    MovementSnapshotBL.resetECMProcess(MySingleton.getInstance().getMovementProcess());

                    context.startActivity(new Intent(v.getContext(), VsDiagnosticActivity.class)
                            .putExtra("origin", "devices_list")
                            .putExtra("login", isFromLogin));

                    ((Activity) context).finish();
                    ((Activity) context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
            }

            // Only the two dialog branches set a builder, so a successful connect path shows
            // nothing here.
            if (dialog != null) {
                dialog.create().show();
            }
        });
    }

    @Override
    public VsDevicesListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vs_recyclerview_device, parent, false);

        return new VsDevicesListAdapter.ViewHolder(view);
    }
    //endregion

    //region VIEW HOLDER CLASS
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private final LinearLayoutCompat llContainerItem;
        private final MaterialTextView mtName;
        private final MaterialTextView mtAddress;
        private final AppCompatImageView acivDevice;
        private ItemClickListener itemClickListener;


        public ViewHolder(View view)
        {
            super(view);

            llContainerItem = view.findViewById(R.id.llContainerItem);
            mtName = view.findViewById(R.id.mtName);
            mtAddress = view.findViewById(R.id.mtAddress);
            acivDevice = view.findViewById(R.id.acivDevice);

            itemView.setTag(view);

            itemView.setOnClickListener(this);
        }

        public AppCompatImageView getAcivDevice() { return acivDevice; }

        public MaterialTextView getMtAdress() { return mtAddress; }

        public MaterialTextView getMtName() { return mtName; }

        @Override
        public void onClick(View view) {
            // Only short clicks are reported, with the holder's current position. The listener
            // comes from onBindViewHolder.
            itemClickListener.onClick(view, getPosition(), false);
        }

        public void setItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }
    }
    //endregion

    // region API POST
    public void postBluetoothData(String address, Core.BTDeviceType btDeviceType) {

        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
        HosClient hosClient = MySingleton.getInstance().getHosAppClient();
        // Uses the active driver's client ID first, then the app client's, and stays 0 when
        // neither is set.
        int clientID = 0;
        if (activeDriver != null) {
            clientID = activeDriver.getHosClientId();
        } else if (hosClient != null) {
            clientID = hosClient.getHosClientId();
        }

        // The connection is recorded only when a driver is active, sending the device type's enum
        // name and the status "CON".
        if (activeDriver != null) {
            EldBL
            .updateEldConnection(activeDriver.getHosDriverId(), clientID,address, btDeviceType.name(),"CON");
        }
    }
    //endregion
}
