/*
 * Shows a shipment passed in the intent under "shipment" in the create-shipment layout and lets
 * the user change its two times and its text fields. On Save the input is checked, written back
 * into that object, and passed to ShipmentBL for storage and for transfer. The two times live in
 * range as epoch milliseconds, start then end. They are read from the shipment's second-based
 * timestamps or from saved instance state, edited by pickDate, and written back divided by 1000.
 * Formatting and picking both use the active driver's time zone, so the times shown and chosen are
 * the driver's local times.
 */
package vs.hos.ui.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import apollo.hos.R;
import bussinessLogic.ShipmentBL;
import modelClasses.Shipment;
import utils.LocaleManager;
import utils.MySingleton;
import utils.Utils;

/**
 * Edits one shipment (extra "shipment") with the fields of the create dialog and the same
 * checks; Save stores it and queues it for upload.
 */
public class VsShipmentDetailsActivity extends AppCompatActivity {
    private Shipment shipment;
    private TextInputLayout tilStartDate, tilEndDate, tilShipper, tilDocNumber, tilCommodity, tilComments;
    /**
     * range[0] is the start and range[1] the end, both in milliseconds; pickDate writes to
     * whichever index it is given.
     */
    private final long[] range = new long[2];
    /**
     * A 12-hour clock with an AM/PM marker, in the app language's locale.
     */
    private SimpleDateFormat dateFormat;
    private Calendar calendar;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleManager.setLocale(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_vs_create_shipment);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.shipments);
        // Everything below reads this object, so the activity cannot work without the extra.
        shipment = (Shipment) getIntent().getSerializableExtra("shipment");
        dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a", new Locale(LocaleManager.getLanguage()));
        TimeZone timeZone = TimeZone.getTimeZone(MySingleton.getInstance().getActiveDriver().TimeZone());
        dateFormat.setTimeZone(timeZone);
        calendar = new GregorianCalendar(timeZone);

        tilStartDate = findViewById(R.id.tilStartDate);
        tilEndDate = findViewById(R.id.tilEndDate);
        tilShipper = findViewById(R.id.tilShipper);
        tilDocNumber = findViewById(R.id.tilDocNumber);
        tilCommodity = findViewById(R.id.tilCommodity);
        tilComments = findViewById(R.id.tilComments);

        // Shipment times are in seconds; multiplying by 1000 gives milliseconds for the formatter
        // and the calendar, e.g. 1000 s becomes 1000000 ms.
        range[0] = shipment.getStartTimeStamp() * 1000;
        range[1] = shipment.getEndTimeStamp() * 1000;
        // A saved range takes priority over the shipment's values, so times picked before a
        // rotation are kept; only a two-element array is used.
        long[] savedRange = savedInstanceState != null ? savedInstanceState.getLongArray("range") : null;
        if (savedRange != null && savedRange.length == 2) {
            range[0] = savedRange[0];
            range[1] = savedRange[1];
        }
        tilStartDate.getEditText().setText(dateFormat.format(range[0]));
        tilEndDate.getEditText().setText(dateFormat.format(range[1]));
        tilShipper.getEditText().setText(shipment.getShipperName());
        tilDocNumber.getEditText().setText(shipment.getShipmentNumber());
        tilCommodity.getEditText().setText(shipment.getCommodity());
        tilComments.getEditText().setText(shipment.getDescription());
        tilStartDate.getEditText().setOnClickListener(v -> pickDate(0, tilStartDate.getEditText()));
        tilEndDate.getEditText().setOnClickListener(v -> pickDate(1, tilEndDate.getEditText()));

        MaterialButton mbCancel = findViewById(R.id.mbCancel);
        MaterialButton mbSave = findViewById(R.id.mbSave);
        mbCancel.setOnClickListener(v -> onBackPressed());
        mbSave.setOnClickListener(v -> save());
    }

    private void pickDate(int index, EditText field) {
        // The shared calendar is reset to the field's current value each time, so the pickers open
        // on it and an earlier pick does not carry over.
        calendar.setTimeInMillis(range[index]);
        new DatePickerDialog(this, (view, year, month, day) -> {
            // The date is set first and keeps the old time of day; the time picker then sets hours
            // and minutes, while seconds and milliseconds stay as they were in range[index].
            calendar.set(year, month, day);
            new TimePickerDialog(this, (picker, hour, minute) -> {
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                // range changes only once both pickers are confirmed; cancelling the time picker
                // leaves the old value even though the calendar already moved.
                range[index] = calendar.getTimeInMillis();
                field.setText(dateFormat.format(range[index]));
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false).show();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void save() {
        String shipper = tilShipper.getEditText().getText().toString();
        String docNumber = tilDocNumber.getEditText().getText().toString();
        String commodity = tilCommodity.getEditText().getText().toString();
        // Errors from an earlier attempt are cleared first, so only the current problem shows.
        tilEndDate.setError("");
        tilDocNumber.setError("");
        tilShipper.setError("");
        tilCommodity.setError("");
        // An end at or before the start is refused, so equal times are refused too.
        if (range[0] >= range[1]) {
            tilEndDate.setError(getString(R.string.validate_date_shipment));
            return;
        }
        // With no document number both shipper and commodity are needed; with a number, neither
        // is. For example, number empty, shipper "X" and commodity empty shows the commodity
        // error.
        if (docNumber.isEmpty() && shipper.isEmpty() && commodity.isEmpty()) {
            tilDocNumber.setError(getString(R.string.please_provide_shipment_number));
            return;
        }
        if (docNumber.isEmpty() && shipper.isEmpty()) {
            tilShipper.setError(getString(R.string.please_provide_shipper));
            return;
        }
        if (docNumber.isEmpty() && commodity.isEmpty()) {
            tilCommodity.setError(getString(R.string.please_provide_commodity));
            return;
        }
        tilComments.setError("");
        // Under a Mexico rule set the comments field is mandatory, as in the create dialog.
        if (Utils.isMexico(MySingleton.getInstance().getActiveDriver().getRuleSet()) && tilComments.getEditText().getText().toString().length() == 0) {
            tilComments.setError(getString(R.string.error_description_empty));
            return;
        }
        // Converted back to seconds by integer division, which drops any milliseconds the calendar
        // carried.
        shipment.setStartTimeStamp(range[0] / 1000);
        shipment.setEndTimeStamp(range[1] / 1000);
        shipment.setShipperName(shipper);
        shipment.setShipmentNumber(docNumber);
        shipment.setCommodity(commodity);
        shipment.setDescription(tilComments.getEditText().getText().toString());
        shipment.setLastModified(System.currentTimeMillis() / 1000);
        // The same edited object is stored and then queued for upload.
        ShipmentBL.AddShipment(shipment);
        ShipmentBL.AddShipmentToTransfer(shipment);
        Toast.makeText(this, getString(R.string.shipment_saved), Toast.LENGTH_SHORT).show();
        // Closes with the same slide animation as the back button.
        onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLongArray("range", range);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back, up and Cancel all end here, and this path saves nothing.
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }
}
