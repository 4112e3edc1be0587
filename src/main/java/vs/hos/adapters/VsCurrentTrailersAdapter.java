/*
 * Lists the trailers currently attached and lets the user edit or drop each one in place. The
 * adapter works directly on the caller's ArrayList: a removal deletes from it, and a successful
 * edit replaces the element at the row's position with a newly built trailer. Editing takes one of
 * two routes. A trailer flagged as by-carrier sends the whole list to the trailer management
 * screen through the supplied result launcher. Any other trailer opens an edit dialog that
 * validates the fields and checks them against the client's stored assets before swapping the row.
 * Both routes cast the context to an Activity.
 */
package vs.hos.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import bussinessLogic.AssetBL;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;
import java.util.Objects;

import modelClasses.Asset;
import modelClasses.Driver;
import modelClasses.HosClient;

import utils.Core;
import utils.MySingleton;
import utils.Utils;

import vs.hos.ui.activity.VsManageTrailersActivity;

public class VsCurrentTrailersAdapter extends RecyclerView.Adapter<VsCurrentTrailersAdapter.ViewHolder> {

    private ArrayList<Asset> trailers;
    private Context context;
    /**
     * Supplied by the caller; this adapter only launches it, and any result is handled where it
     * was registered.
     */
    private ActivityResultLauncher<Intent> manageTrailersActivityResultLauncher;

    public VsCurrentTrailersAdapter(ArrayList<Asset> trailers, Context context, ActivityResultLauncher<Intent> manageTrailersActivityResultLauncher) {
        this.trailers = trailers;
        this.context = context;
        this.manageTrailersActivityResultLauncher = manageTrailersActivityResultLauncher;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final MaterialTextView mtvName;
        private final MaterialTextView mtvPlate;
        private final MaterialTextView mtvVin;
        private final AppCompatImageView acivEditTrailer;
        private final AppCompatImageView acivRemoveTrailer;

        public ViewHolder(View itemView) {
            super(itemView);
            mtvName = itemView.findViewById(R.id.mtTrailerName);
            mtvPlate = itemView.findViewById(R.id.mtTrailerPlate);
            mtvVin = itemView.findViewById(R.id.mtTrailerVin);

            acivEditTrailer = itemView.findViewById(R.id.acivEditTrailer);
            acivRemoveTrailer = itemView.findViewById(R.id.acivRemoveTrailer);
        }

        public AppCompatImageView getAcivEditTrailer() {
            return acivEditTrailer;
        }

        public AppCompatImageView getAcivRemoveTrailer() {
            return acivRemoveTrailer;
        }

        public MaterialTextView getMtvName() {
            return mtvName;
        }

        public MaterialTextView getMtvPlate() {
            return mtvPlate;
        }

        public MaterialTextView getMtvVin() {
            return mtvVin;
        }

    }

    @NonNull
    @Override
    public VsCurrentTrailersAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vs_recyclerview_current_trailers, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        Asset asset = trailers.get(position);
        holder.getMtvName().setText(asset.getNumber());
        holder.getMtvPlate().setText(asset.getPlate());
        holder.getMtvVin().setText(asset.getVin());

        // The lambda keeps the asset and position captured at bind time; rebinding after a change
        // refreshes both.
        holder.getAcivEditTrailer().setOnClickListener(view -> {
            if (asset.isByCarrier()) {
                openManageTrailersActivityForResult();
            } else {
                showAlertDialogEditTrailer(view.getContext(), asset, position);
            }
        });

        holder.getAcivRemoveTrailer().setOnClickListener(view -> {
            // Removes from the caller's list, at the row's position as of the tap.
            int currentPosition = holder.getAdapterPosition();
            // The holder reports NO_POSITION while it is not tied to a row, for example during a
            // pending layout after another removal; ignoring the tap then avoids removing the
            // wrong index.
            if (currentPosition == RecyclerView.NO_POSITION) {
                return;
            }
            trailers.remove(currentPosition);
            notifyItemRemoved(currentPosition);
            // Rebinds the rows from the removed index onward so their listeners capture the
            // shifted positions; for example, removing row 1 of 4 moves the old row 2 to index 1.
            notifyItemRangeChanged(currentPosition, trailers.size());
        });
    }

    /**
     * Builds and shows a modal edit dialog prefilled from the asset. Save closes it only after the
     * row at position has been replaced; validation failures appear as field errors and leave it
     * open. The context must be an Activity, because the layout is inflated through its inflater.
     */
    private void showAlertDialogEditTrailer(Context context, Asset asset, int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAlertDialog);
        View promptsView = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_vs_information_asset, null);
        MaterialTextView textView = promptsView.findViewById(R.id.mtvTitle);
        textView.setText(R.string.edit_trailer);

        TextInputLayout tilName = promptsView.findViewById(R.id.tilName);
        TextInputLayout tilVin = promptsView.findViewById(R.id.tilVin);
        TextInputLayout tilPlateNumber = promptsView.findViewById(R.id.tilPlateNumber);
        TextInputLayout tilPlateState = promptsView.findViewById(R.id.tilPlateStateProv);
        AutoCompleteTextView plateState = promptsView.findViewById(R.id.actvPlateStateProv);

        ArrayList<String> stringsState = new ArrayList<>();
        // The dropdown offers the full name of every registration state, in enum declaration
        // order.
        Core.RegistrationState[] registrationStates = Core.RegistrationState.values();

        for (Core.RegistrationState registrationState : registrationStates) {
            stringsState.add(registrationState.getFullName());
        }

        ArrayAdapter<String> adapterState = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, stringsState);
        plateState.setAdapter(adapterState);

        tilName.getEditText().setText(asset.getNumber());
        tilVin.getEditText().setText(asset.getVin());
        tilPlateNumber.getEditText().setText(asset.getPlate());
        // Passing false sets the text without filtering, so the dropdown does not pop open by
        // itself when the dialog appears.
        plateState.setText(asset.getRegistrationState(), false);

        builder.setView(promptsView);
        AlertDialog dialog = builder.create();

        // Cancel button
        MaterialButton mbCancel = promptsView.findViewById(R.id.mbCancel);
        mbCancel.setOnClickListener(v -> {
            dialog.dismiss();
        });

        // Save button
        MaterialButton mbSave = promptsView.findViewById(R.id.mbSave);

        // Checks run in a fixed order and stop at the first failure: empty name, VIN, plate and
        // state; then a name length of 1 to 10; then a VIN of exactly 17 characters after
        // trimming; then a lookup against the client's stored assets.
        mbSave.setOnClickListener(view -> {
            String message;
            if (tilName.getEditText().getText().toString().trim().isEmpty()) {
                tilName.setError(promptsView.getContext().getString(R.string.insert_trailer_number));
            } else if (tilVin.getEditText().getText().toString().trim().isEmpty()) {
                tilVin.setError(view.getContext().getString(R.string.insert_vin_number));
            } else if (tilPlateNumber.getEditText().getText().toString().trim().isEmpty()) {
                tilPlateNumber.setError(view.getContext().getString(R.string.insert_plate_number));
            } else if (Objects.requireNonNull(tilPlateState.getEditText()).getText().toString().trim().isEmpty()) {
                tilPlateState.setError(view.getContext().getString(R.string.Select_Plate_state_prov));
            } else {
                // For example, an 11-character name builds the "between 1 and 10" message, which
                // is then set on the name field below.
                if (tilName.getEditText().getText().toString().trim().length() == 0 || tilName.getEditText().getText().toString().trim().length() > 10) {
                    message = view.getContext().getString(R.string.field_between, 1, 10);
                } else {
                    // Any other VIN length after trimming skips the lookup and sets the length
                    // error below.
                    if (tilVin.getEditText().getText().toString().trim().length() == 17) {
                        Asset newTrailer = findToValidateTractor(tilName.getEditText().getText().toString(), tilVin.getEditText().getText().toString(), tilPlateNumber.getEditText().getText().toString());
                        // A null result means no stored asset shares the number, VIN or plate, or
                        // no client is loaded.
                        if (newTrailer == null) {

                            String assetNumber = tilName.getEditText().getText().toString(),
                                    assetVin = tilVin.getEditText().getText().toString(),
                                    assetPlate = tilPlateNumber.getEditText().getText().toString(),
                                    assetRegistrationState = tilPlateState.getEditText().getText().toString();

                            Asset assetToSendServer = new Asset();
                            assetToSendServer.setType(0);
                            assetToSendServer.setNumber(assetNumber);
                            assetToSendServer.setVin(assetVin);
                            assetToSendServer.setPlate(assetPlate);
                            assetToSendServer.setRegistrationState(assetRegistrationState);

                            // If the VIN fails Utils.validateVin, the user is asked to confirm:
                            // Continue saves it anyway, and Cancel leaves the edit dialog open.
                            if (Utils.validateVin(assetToSendServer.getVin())) {

                                // CreateNewTractor replaces the row, then the rows from this one
                                // onward are rebound so the new values and listeners appear.
                                CreateNewTractor(assetToSendServer.getNumber(), assetToSendServer.getVin(), assetToSendServer.getPlate(), assetToSendServer.getRegistrationState(), position);
                                notifyItemRangeChanged(position, trailers.size());
                                dialog.dismiss();

                            } else {
                                AlertDialog.Builder builderAlertDialog = new AlertDialog.Builder(context);
                                builderAlertDialog.setCancelable(true)
                                        .setTitle(R.string.confirmation)
                                        .setMessage(view.getContext().getString(R.string.invalid_vin))
                                        .setPositiveButton(view.getContext().getString(R.string.continue_tag), (paramDialogInterface, paramInt) -> {
                                            paramDialogInterface.dismiss();

                                            CreateNewTractor(assetToSendServer.getNumber(), assetToSendServer.getVin(), assetToSendServer.getPlate(), assetToSendServer.getRegistrationState(), position);
                                            notifyItemRangeChanged(position, trailers.size());
                                            dialog.dismiss();

                                        })
                                        .setNegativeButton(view.getContext().getString(R.string.cancel), (paramDialogInterface, paramInt) -> paramDialogInterface.dismiss());
                                builderAlertDialog.create().show();
                            }

                        } else {
                            // Reached when the entered values collide with a stored asset. If the
                            // plates differ and the number or dash-free VIN matches, the stored
                            // asset is flagged as by-carrier and selected and a notice is shown,
                            // but the row itself is not replaced. Equal plates set a plate error
                            // instead.
                            if (!newTrailer.getPlate().equals(tilPlateNumber.getEditText().getText().toString())) {

                                if (newTrailer.getNumber().equals(tilName.getEditText().getText().toString()) || newTrailer.getVin().replace("-", "").equals(tilVin.getEditText().getText().toString().replace("-", ""))) {
                                    newTrailer.setByCarrier(true);
                                    newTrailer.setSelected(true);
                                    AlertDialog.Builder builderAlertDialog = new AlertDialog.Builder(context);
                                    builderAlertDialog.setCancelable(true)
                                            .setTitle(R.string.confirmation)
                                            .setMessage(view.getContext().getString(R.string.text_tractor_by_carrier))
                                            .setPositiveButton(view.getContext().getString(R.string.continue_tag), (paramDialogInterface, paramInt) -> {
                                                // Continue only closes the notice; the edit dialog
                                                // stays open.
                                                paramDialogInterface.dismiss();
                                            })
                                            .setNegativeButton(view.getContext().getString(R.string.cancel), (paramDialogInterface, paramInt) -> paramDialogInterface.dismiss());
                                    builderAlertDialog.create().show();
                                }
                            } else {
                                tilPlateNumber.setError(view.getContext().getString(R.string.text_plate_error));
                            }
                        }
                    } else {
                        tilVin.setError(view.getContext().getString(R.string.vin_length_required));
                    }
                    // Returning here keeps every other path away from the name error below. The
                    // name-length branch is the only one that assigns message, and Java requires
                    // it to be assigned before use.
                    return;
                }
                tilName.setError(message);
            }
        });

        // Taps outside the dialog do not close it; it closes through Cancel, the back key or a
        // successful save.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Returns the first stored asset of the current client whose trimmed number, trimmed dash-free
     * VIN or trimmed plate equals the input; a match on any one field is enough. For example, a
     * stored VIN "ABC-123" matches the input " ABC123 ". Returns null when no client is loaded.
     */
    private Asset findToValidateTractor(String number, String vin, String plate) {
        HosClient client = MySingleton.getInstance().getHosAppClient();
        if (client == null)
            return null;
        ArrayList<Asset> list;
        // The client's assets are fetched through AssetBL on every save tap that reaches this
        // lookup.
        list = AssetBL.GetAssets(client.getHosClientId());

        for (Asset assetGeneral : list) {

            if (assetGeneral.getNumber().trim().equals(number.trim()) || assetGeneral.getVin().trim().replace("-", "").equals(vin.trim().replace("-", "")) || assetGeneral.getPlate().trim().equals(plate.trim())) {
                return assetGeneral;
            }
        }

        return null;
    }

    /**
     * Builds a new trailer from the dialog values and puts it into the caller's list at position,
     * replacing the old element. The client id comes from the active driver if there is one,
     * otherwise from the app's client, and otherwise stays 0.
     */
    private void CreateNewTractor(String assetNumber, String assetVin, String assetPlate, String assetRegistrationState, int position) {

        HosClient hosClientLocal = MySingleton.getInstance().getHosAppClient();
        Driver driver = MySingleton.getInstance().getActiveDriver();
        int clientId = 0;

        if (driver != null) {
            clientId = driver.getHosClientId();
        } else {
            if (hosClientLocal != null) {
                clientId = hosClientLocal.getHosClientId();
            }
        }

        Asset newAsset = new Asset();
        newAsset.setAssetId(-1);
        newAsset.setHosClientId(clientId);
        newAsset.setSelected(true);
        newAsset.setType(Core.AssetType.ASSET_TRAILER.ordinal());
        newAsset.setNumber(assetNumber);
        newAsset.setVin(assetVin);
        newAsset.setPlate(assetPlate);
        newAsset.setRegistrationState(assetRegistrationState);
        // With byCarrier set to false, a later tap on this row's edit icon opens the dialog again
        // rather than the management screen.
        newAsset.setByCarrier(false);

        trailers.set(position, newAsset);
    }

    @Override
    public int getItemCount() {
        return trailers.size();
    }

    /**
     * Sends the whole current list as the "CurrentTrailers" extra, starts the management screen
     * through the caller's launcher, then applies the slide transition; this requires the context
     * to be an Activity.
     */
    public void openManageTrailersActivityForResult() {
        Intent intent = new Intent(context, VsManageTrailersActivity.class)
                .putExtra("CurrentTrailers", trailers);
        manageTrailersActivityResultLauncher.launch(intent);
        Activity activity = (Activity) context;
        activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

}
