/*
 * Builds the search field and the result list in code and runs the geocoder search when the search
 * button is pressed. The found list and the adapter rows are filled together in the same order, so
 * a tapped row's position picks its GeoLocation. Picking a row passes it to the listener and
 * closes the dialog. Nothing is saved across recreation.
 */
package apollo.hos.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import interfaces.IUpdateLocationSelected;
import modelClasses.Driver;
import modelClasses.geolocation.GeoLocation;
import utils.Utils;

/**
 * Location search of Utils.ShowLocationAlert: the driver types a place, the matches of the
 * platform geocoder are listed, and the one picked goes to the listener as a GeoLocation.
 */
public class GeoLocationAlertDialogFragment extends DialogFragment {
    private int action;
    private String subject;
    private String body;
    private Driver driver;
    private IUpdateLocationSelected listener;
    private int expirationTime;
    /**
     * Index i here matches row i of the adapter.
     */
    private final List<GeoLocation> found = new ArrayList<>();

    public void setAction(int action) { this.action = action; }

    public void setSubject(String subject) { this.subject = subject; }

    public void setBody(String body) { this.body = body; }

    public void setDriver(Driver driver) { this.driver = driver; }

    public void setListener(IUpdateLocationSelected listener) { this.listener = listener; }

    public void setExpirationTime(int expirationTime) { this.expirationTime = expirationTime; }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText query = new EditText(getActivity());
        ListView results = new ListView(getActivity());
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<>());
        results.setAdapter(adapter);
        layout.addView(query);
        layout.addView(results);
        // position indexes found, which is valid because both lists are filled in one loop.
        results.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) listener.OnLocationSelected(found.get(position));
            dismiss();
        });
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(subject)
                .setMessage(body)
                .setView(layout)
                .setPositiveButton(android.R.string.search_go, null)
                .setNegativeButton(android.R.string.cancel, (d, which) -> dismiss())
                .create();
        // Setting the positive button's listener after the dialog is shown replaces the default
        // one, which would close the dialog. Search can then run many times, and the button exists
        // only once the dialog is shown.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            // Both lists are cleared together so they stay aligned; if the search fails they stay
            // empty or hold the matches added before the error.
            found.clear();
            adapter.clear();
            try {
                // Asks for up to 10 matches for the typed text in the device locale.
                List<Address> addresses = new Geocoder(getActivity(), Locale.getDefault()).getFromLocationName(query.getText().toString(), 10);
                for (Address address : addresses) {
                    GeoLocation location = new GeoLocation();
                    // Uses the town name, or the feature name when the address has no locality.
                    location.setGeoGraphicalName(address.getLocality() != null ? address.getLocality() : address.getFeatureName());
                    location.setProvince(address.getAdminArea());
                    found.add(location);
                    adapter.add(String.format("%s , %s", location.getGeoGraphicalName(), location.getProvince()));
                }
            } catch (Exception ex) {
                // The error is logged and shown on the search field, and the dialog stays open.
                Utils.CreateLogFile("GeoLocationAlertDialogFragment.search: " + ex.getMessage());
                query.setError("Location search is not available right now, please try again");
            }
        }));
        return dialog;
    }
}
