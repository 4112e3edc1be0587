/*
 * Shows the active driver's shipments in a list and lets the driver add one through a dialog.
 * onCreate sends the user to login when there is no active driver; otherwise InitUI loads the
 * shipments, LoadingUI binds the views and LoadingEvent attaches the adapter and button handlers,
 * and onResume repeats the same three steps. In the dialog, each date field opens a date picker
 * and then a time picker. Both pickers share the calendar field and the isStartDate flag, and
 * onTimeSet writes the result back into startDateLong or endDateLong. Save validates the form,
 * builds a Shipment, stores it, queues it for transfer and reloads the list.
 */
package vs.hos.ui.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.LoginActivity;
import apollo.hos.R;

import bussinessLogic.EventBL;
import bussinessLogic.ShipmentBL;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.GPSLocation;
import modelClasses.Shipment;

import utils.Core;
import utils.LocaleManager;
import utils.MySingleton;
import utils.Utils;

import vs.hos.adapters.VsShipmentsAdapter;

/**
 * The activity is its own date and time picker listener, so every picker opened by the dialog
 * reports back to onDateSet and onTimeSet here.
 */
public class VsShipmentsActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    /**
     * Set in onCreate; the rest of the activity is only set up when it is non-null.
     */
    private Driver activeDriver;

    /**
     * The listeners on the Cancel and Save buttons read this field, which is assigned once the
     * builder has created the dialog, before the user can press either button.
     */
    private AlertDialog alertDialog;

    private Calendar calendar;

    private MaterialButton mbBack;

    private MaterialButton mbNewShipment;

    private RecyclerView rvShipments;

    /**
     * Start and end of the shipment in epoch milliseconds; they are divided by 1000 into seconds
     * when saved.
     */
    private long startDateLong;

    private long endDateLong;

    /**
     * May be null, in which case LoadingEvent leaves the list without an adapter.
     */
    private List<Shipment> shipments;

    private TextInputLayout tilComments, tilCommodity, tilDocNumber, tilEndDate, tilShipper,tilStartDate;

    /**
     * Tells onTimeSet which field the current date-then-time picker sequence updates; each field's
     * click listener sets it before opening the picker.
     */
    private boolean isStartDate;

    private VsShipmentsAdapter vsShipmentsAdapter;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so resources load in the language chosen through LocaleManager.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    private void InitUI() {
        // Reads the driver from the singleton rather than the activeDriver field, and passes
        // "DESC" as the ordering argument.
        shipments = ShipmentBL.GetShipments(MySingleton.getInstance().getActiveDriver().getHosDriverId(), "DESC");
    }

    /**
     * Builds a new adapter over the current list on each call, so it must run after InitUI, and
     * after LoadingUI or rvShipments is still null.
     */
    private void LoadingEvent() {
        if (shipments != null) {
            vsShipmentsAdapter = new VsShipmentsAdapter(this.shipments, this);
            rvShipments.setHasFixedSize(true);
            rvShipments.setLayoutManager(new LinearLayoutManager(this));
            rvShipments.setAdapter(vsShipmentsAdapter);
        }
        mbBack.setOnClickListener(v -> onBackPressed());

        mbNewShipment.setOnClickListener(view -> ShowAlertDialogAddShipment());
    }

    private void LoadingUI() {
        rvShipments = findViewById(R.id.rvShipments);
        mbBack = findViewById(R.id.mbBack);
        mbNewShipment = findViewById(R.id.mbNewShipment);
    }

    private void ShowAlertDialogAddShipment() {
        // The pattern gives a two-digit month and day, a four-digit year, a 12-hour clock and an
        // AM/PM marker whose text follows the app language.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a", new Locale(LocaleManager.getLanguage()));
        // Uses the driver's time zone, not the device's, so picked hours and minutes are read as
        // the driver's local time. Both pickers share this calendar, which is set to a field's
        // value when that field is tapped.
        calendar = new GregorianCalendar(TimeZone.getTimeZone(activeDriver.TimeZone()));
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Formats in the calendar's zone so the displayed text matches the driver's time zone, not
        // the device's.
        simpleDateFormat.setTimeZone(calendar.getTimeZone());

        View vi = getLayoutInflater().inflate(R.layout.dialog_vs_create_shipment, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(VsShipmentsActivity.this, R.style.CustomAlertDialog);
        // Back presses and outside taps do not close the dialog. It closes only through Cancel, a
        // successful save, or onPause and onDestroy.
        builder.setView(vi).setCancelable(false);

        tilStartDate = vi.findViewById(R.id.tilStartDate);
        tilEndDate = vi.findViewById(R.id.tilEndDate);
        tilShipper = vi.findViewById(R.id.tilShipper);
        tilDocNumber = vi.findViewById(R.id.tilDocNumber);
        tilCommodity = vi.findViewById(R.id.tilCommodity);
        tilComments = vi.findViewById(R.id.tilComments);

        // Both fields start at the same instant, so the start-before-end check rejects a save
        // until at least one of them is changed.
        tilStartDate.getEditText().setText(simpleDateFormat.format(calendar.getTime()));
        startDateLong = calendar.getTimeInMillis();

        tilEndDate.getEditText().setText(simpleDateFormat.format(calendar.getTime()));
        endDateLong = calendar.getTimeInMillis();

        // Sets the shared calendar to this field's value before the picker opens, so the picker
        // starts from it and a cancelled picker leaves the value as the field shows it.
        tilStartDate.getEditText().setOnClickListener(view -> {
            isStartDate = true;
            calendar.setTimeInMillis(startDateLong);
            new DatePickerDialog(this, this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
        });

        tilEndDate.getEditText().setOnClickListener(view -> {
            isStartDate = false;
            calendar.setTimeInMillis(endDateLong);
            new DatePickerDialog(this, this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
        });

        MaterialButton mbCancel = vi.findViewById(R.id.mbCancel);
        mbCancel.setOnClickListener(v -> alertDialog.dismiss());

        MaterialButton mbSave = vi.findViewById(R.id.mbSave);
        mbSave.setOnClickListener(v -> {
            // Clears errors left by an earlier attempt so that only the first failing rule is
            // shown.
            tilStartDate.setError("");
            tilEndDate.setError("");
            tilDocNumber.setError("");
            tilShipper.setError("");
            tilCommodity.setError("");
            try {
                if (tilStartDate.getEditText().getText().toString().isEmpty()) {
                    tilStartDate.setError(getString(R.string.please_provide_start_date));
                    return;
                }

                if (tilEndDate.getEditText().getText().toString().isEmpty()) {
                    tilEndDate.setError(getString(R.string.please_provide_end_date));
                    return;
                }

                // The end must be strictly later; equal times are rejected.
                if (startDateLong >= endDateLong) {
                    tilEndDate.setError(getString(R.string.validate_date_shipment));
                    return;
                }

                // A document number alone is enough. Without one, both shipper and commodity are
                // required. Example: with the number empty, shipper filled in and commodity empty,
                // this check and the next pass, and the third puts the error on commodity.
                if (tilDocNumber.getEditText().getText().toString().isEmpty() && tilShipper.getEditText().getText().toString().isEmpty() && tilCommodity.getEditText().getText().toString().isEmpty()) {
                    tilDocNumber.setError(getString(R.string.please_provide_shipment_number));
                    return;
                }
                if (tilDocNumber.getEditText().getText().toString().isEmpty() && tilShipper.getEditText().getText().toString().isEmpty()) {
                    tilShipper.setError(getString(R.string.please_provide_shipper));
                    return;
                }
                if (tilDocNumber.getEditText().getText().toString().isEmpty() && tilCommodity.getEditText().getText().toString().isEmpty()) {
                    tilCommodity.setError(getString(R.string.please_provide_commodity));
                    return;
                }

                if (activeDriver == null) {
                    Toast.makeText(VsShipmentsActivity.this, getString(R.string.shipment_not_saved), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Under a Mexico rule set a comment is also required.
                if (Utils.isMexico(activeDriver.getRuleSet()) && tilComments.getEditText().getText().toString().length() == 0) {
                    tilComments.setError(getString(R.string.error_description_empty));
                    return;
                }

                // One value in seconds is used for the timestamp, last-modified and original
                // timestamp, so the three always agree.
                long timeEvent = System.currentTimeMillis() / 1000;

                Shipment shipment = new Shipment();
                shipment.setMobileId(MySingleton.getInstance().getMobileId());
                shipment.setHosClientId(activeDriver.getHosClientId());
                shipment.setHosDriverId(activeDriver.getHosDriverId());

                Driver driverCoDriver = MySingleton.getInstance().getCoDriver();
                // 0 marks that there is no co-driver.
                shipment.setHosCoDriverId(driverCoDriver == null ? 0 : driverCoDriver.getHosDriverId());

                shipment.setTimestamp(timeEvent);
                EventBL.SetVehicleProfileInfo(shipment, Boolean.valueOf(true));

                GPSLocation gpsLocation = Utils.GetGPSLocation();
                shipment.setCity(gpsLocation.getCity());
                shipment.setState(gpsLocation.getState());
                shipment.setLatitude(String.valueOf(gpsLocation.getLatitude()));
                shipment.setLongitude(String.valueOf(gpsLocation.getLongitude()));

                shipment.setVehicleMiles(Utils.GetLastReadOdometer());
                // Integer division drops the milliseconds; for example, 90,500 ms becomes 90 s.
                shipment.setStartTimeStamp(startDateLong / 1000);
                shipment.setEndTimeStamp(endDateLong / 1000);
                shipment.setShipperName(tilShipper.getEditText().getText().toString());
                shipment.setShipmentNumber(tilDocNumber.getEditText().getText().toString());
                shipment.setCommodity(tilCommodity.getEditText().getText().toString());
                shipment.setDescription(tilComments.getEditText().getText().toString());
                shipment.setLastModified(timeEvent);
                // The enum ordinals are what get stored, so reordering those constants changes the
                // saved values.
                shipment.setType(Core.HeaderType.SHIPMENT.ordinal());
                shipment.setOriginalTimeStamp(timeEvent);
                shipment.setAction(Core.ShipmentAction.INSERT.ordinal());
                // The shipment is stored first and then queued for transfer, using the same object
                // for both calls.
                ShipmentBL.AddShipment(shipment);
                ShipmentBL.AddShipmentToTransfer(shipment);

                Toast.makeText(VsShipmentsActivity.this, getString(R.string.shipment_saved), Toast.LENGTH_SHORT).show();

                // Reloads and rebinds the list so the new shipment appears before the dialog
                // closes.
                InitUI();
                LoadingEvent();
                alertDialog.dismiss();
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().log(ex.getMessage());
                Toast.makeText(VsShipmentsActivity.this, getString(R.string.shipment_not_saved), Toast.LENGTH_SHORT).show();
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Throws if the theme provides no action bar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.shipments);

        activeDriver = MySingleton.getInstance().getActiveDriver();

        // Clears the task and goes to login. Returning before setContentView means no views are
        // ever bound in this case.
        if (activeDriver == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.push_out_right);
            return;
        }

        setContentView(R.layout.activity_vs_shipments);
        // onResume runs the same three calls again, so on first launch the list is loaded twice.
        InitUI();
        LoadingUI();
        LoadingEvent();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // Only the date changes; the hour and minute taken from the field stay, so the time picker
        // opens at the field's current time.
        calendar.set(year, month, dayOfMonth);
        // false makes the time picker use a 12-hour clock, matching the display format.
        new TimePickerDialog(this, this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (rvShipments != null) {
            rvShipments.setAdapter(null);
        }

        MySingleton.getInstance().setFlagStartActivity(false);

        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MySingleton.getInstance().setFlagStartActivity(true);

        MySingleton.getInstance().setCurrentForegroundActivity(this);
        // Closing the dialog on pause discards any input that has not been saved.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);

        // Reloads on every resume so shipments changed elsewhere are shown.
        InitUI();
        LoadingUI();
        LoadingEvent();
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int i, int i1) {
        // The first argument is the hour of day from 0 to 23 and the second is the minute; seconds
        // from the earlier value are kept.
        calendar.set(Calendar.HOUR_OF_DAY, i);
        calendar.set(Calendar.MINUTE, i1);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a", new Locale(LocaleManager.getLanguage()));
        simpleDateFormat.setTimeZone(calendar.getTimeZone());
        String data = simpleDateFormat.format(calendar.getTime());

        // For example, after the end field was tapped and 2:30 PM was picked, isStartDate is
        // false, so only endDateLong and the end field are updated.
        if (isStartDate) {
            startDateLong = calendar.getTimeInMillis();
            tilStartDate.getEditText().setText(data);
        } else {
            endDateLong = calendar.getTimeInMillis();
            tilEndDate.getEditText().setText(data);
        }
    }
}
