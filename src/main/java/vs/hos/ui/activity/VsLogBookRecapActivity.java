/*
 * Shows the active driver's logbook recap as a list of days, and offers a dialog that e-mails the
 * logs for a chosen date range. onCreate loads the driver, vehicle profile and client from
 * MySingleton through InitUI and returns to login when no driver is set. It then binds views in
 * Loading and wires the list and buttons in LoadingEvent. The static dates list holds millisecond
 * timestamps that feed the adapter and bound the dialog's date picker. Sending turns the picked
 * days into second-based start and end timestamps in the driver's time zone and runs an
 * ELDDataFileCreatorTaskController, whose result returns through onResponse.
 */
package vs.hos.ui.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.LoginActivity;
import apollo.hos.R;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateELDDataFileCreatorTaskControl;
import interfaces.IDelegateLogListOnclick;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Event;
import modelClasses.HosClient;
import modelClasses.VehicleProfile;
import modelClasses.csv.ELDDataFile;
import modelClasses.csv.ELDDataFileResponse;

import tasks.AdjusterTaskController;
import tasks.ELDDataFileCreatorTaskController;

import utils.LocaleManager;
import utils.MySingleton;
import utils.Utils;

import utilsGraph.DataManager;

import vs.hos.adapters.VsDatesOfLogBookAdapter;

/**
 * Acts as the listener for the adjuster task, for the data-file task and for the log list adapter,
 * so all their callbacks arrive on this activity.
 */
public class VsLogBookRecapActivity extends AppCompatActivity implements IDelegateAdjusterTaskControl, IDelegateELDDataFileCreatorTaskControl, IDelegateLogListOnclick {

    private Driver activeDriver;
    private VehicleProfile vehicleProfile;
    private HosClient hosClient;
    private DriverAcum driverAcum;

    private AdjusterTaskController task;

    private VsDatesOfLogBookAdapter adapter;

    private TimeZone timeZone;

    private MaterialTextView mtvDriverName, mtvDriverEmail;
    private MaterialButton mbBack, mbEmailLogs;


    /**
     * Static, so the list is shared by every instance of this activity. After InitUI it holds
     * millisecond values, and the send dialog reads its first and last entries as the picker
     * bounds.
     */
    public static List<Long> dates;

    /**
     * Holds whichever dialog is current: the send form, then the loading dialog, then the result
     * dialog. Each new dialog replaces the reference, so a dismiss call only reaches the latest
     * one.
     */
    private AlertDialog alertDialog;

    /**
     * Set by whichever date field was tapped, and read by the shared DatePickerDialog callback to
     * decide which field and which selected value it fills.
     */
    private boolean startDateRange;
    /**
     * The two selected values are epoch milliseconds at midnight of the picked day in the driver's
     * zone, and 0 means not picked yet. The two timestamps are epoch seconds computed at send
     * time.
     */
    private long startDateSelected, endDateSelected, startTimestamp, endTimestamp;

    private RecyclerView rvLogs;

    /**
     * Passed as the first argument of ELDDataFile to choose the e-mail output.
     */
    private final int PRINT_DISPLAY_LOGS_EMAIL = 6;

    /**
     * Handed to ELDDataFile in two argument slots when the send request is built.
     */
    private LineChart chart;

    private final int REQUEST_EDIT_LOG_CODE = 33;

    /**
     * Nothing else is loaded when there is no driver. Without a DriverAcum for the driver, dates
     * is not rebuilt and keeps whatever the static field already held.
     */
    private void InitUI() {
        activeDriver = MySingleton.getInstance().getActiveDriver();
        vehicleProfile = MySingleton.getInstance().getVehicleProfile();
        hosClient = MySingleton.getInstance().getHosAppClient();

        if(activeDriver != null){
            timeZone = TimeZone.getTimeZone(activeDriver.TimeZone());
            driverAcum = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());
            if(driverAcum != null) {

                dates = new ArrayList<>();
                dates = EventBL.getDatesForLogbookRecap(activeDriver);

                // Each value is multiplied by 1000, so a value of 1,000,000 becomes 1,000,000,000.
                // This gives the millisecond scale that DatePicker.setMinDate/setMaxDate and
                // Calendar.setTimeInMillis use.
                for(int i = 0; i < dates.size(); i++){
                    dates.set(i, dates.get(i) * 1000);
                }
            }
        }
    }

    /**
     * Must run after setContentView, because each lookup reads the layout inflated in onCreate.
     */
    private void Loading() {
        mtvDriverName = (MaterialTextView) findViewById(R.id.mtvDriverName);
        mtvDriverEmail = (MaterialTextView) findViewById(R.id.mtvDriverEmail);
        rvLogs = (RecyclerView) findViewById(R.id.rvLogs);
        mbBack = (MaterialButton) findViewById(R.id.mbBack);
        mbEmailLogs = (MaterialButton) findViewById(R.id.mbEmailLogs);
        chart = findViewById(R.id.chart);

    }

    /**
     * Depends on Loading having bound the views and on InitUI having set activeDriver, so onCreate
     * calls it last.
     */
    private void LoadingEvent() {
        mtvDriverName.setText(activeDriver.getFirstName() + " " + activeDriver.getLastName());
        mtvDriverEmail.setText(activeDriver.getFirstName() + " " + activeDriver.getLastName());

        adapter = new VsDatesOfLogBookAdapter(dates, activeDriver, this);
        rvLogs.setLayoutManager(new LinearLayoutManager(this));
        rvLogs.setAdapter(adapter);

        mbBack.setOnClickListener(v -> onBackPressed());
        mbEmailLogs.setOnClickListener( v -> {
            ShowDialogToSendLogs();
        });
    }

    /**
     * Returns without a dialog when there are no days, because the picker bounds below read
     * dates.get(0).
     */
    private void ShowDialogToSendLogs() {
        if (dates == null || dates.isEmpty()) {
            return;
        }
        // Resets both picks, so each time the dialog opens both dates have to be chosen again.
        startDateSelected = 0;
        endDateSelected = 0;

        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_vs_emails_logs, null);
        // Not cancelable, so the dialog closes only through the Cancel or Send buttons.
        dialog.setView(layout).setCancelable(false);

        TextInputLayout tilStartDate = (TextInputLayout) layout.findViewById(R.id.tilStartDate);
        TextInputLayout tilEndDate = (TextInputLayout) layout.findViewById(R.id.tilEndDate);
        TextInputLayout tilComments = (TextInputLayout) layout.findViewById(R.id.tilFileComments);
        TextInputLayout tilEmail = (TextInputLayout) layout.findViewById(R.id.tilFileEmail);
        MaterialButton mbCancel = (MaterialButton) layout.findViewById(R.id.mbCancel);
        MaterialButton mbSend = (MaterialButton) layout.findViewById(R.id.mbSend);

        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);// zero-based
        int day = now.get(Calendar.DAY_OF_MONTH);

        // One picker serves both fields, and startDateRange picks the target. The picker opens on
        // today's date in the device's default zone, while parsing uses the driver's zone.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (view, year1, monthOfYear, dayOfMonth) -> {

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            SimpleDateFormat sd = new SimpleDateFormat("EEEE, MMMM dd, yyyy");
            sdf.setTimeZone(timeZone);
            sd.setTimeZone(timeZone);

            // DatePicker months are zero-based, so an index of 2 becomes 3 and is padded to "03"
            // to fit the dd/MM/yyyy pattern.
            monthOfYear = monthOfYear + 1;
            String monthString = String.valueOf(monthOfYear);
            if(monthOfYear < 10) {
                monthString = "0" + monthOfYear;
            }

            try {
                if (startDateRange) {
                    // The parse uses the driver's time zone, so the stored value is midnight of
                    // the picked day in that zone.
                    Date date1 = sdf.parse(dayOfMonth + "/" + monthString + "/" + year1);
                    startDateSelected = date1.getTime();
                    tilStartDate.getEditText().setText(sd.format(date1.getTime()));
                } else {
                    Date date2 = sdf.parse(dayOfMonth + "/" + monthString + "/" + year1);
                    endDateSelected = date2.getTime();
                    tilEndDate.getEditText().setText(sd.format(date2.getTime()));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }, year, month, day);

        // Takes the first stored day as the lower bound and the last as the upper bound, so days
        // outside the recap cannot be chosen.
        datePickerDialog.getDatePicker().setMinDate(dates.get(0));
        datePickerDialog.getDatePicker().setMaxDate(dates.get(dates.size() - 1));

        tilStartDate.getEditText().setOnClickListener( v -> {
            startDateRange = true;
            datePickerDialog.show();
        });

        tilEndDate.getEditText().setOnClickListener( v -> {
            startDateRange = false;
            datePickerDialog.show();
        });

        mbCancel.setOnClickListener( v -> {
            alertDialog.dismiss();
        });

        // The checks run in order and stop at the first failure: start picked, end picked, start
        // not after end, comments at least 4 characters after trimming, and email not blank. The
        // form stays open until all of them pass.
        mbSend.setOnClickListener( v -> {
            String message;

            SimpleDateFormat sfd = new SimpleDateFormat("yyyy/MM/dd");
            GregorianCalendar calendarAux = new GregorianCalendar(timeZone);
            calendarAux.setTimeInMillis(startDateSelected);
            sfd.format(calendarAux.getTime());

            calendarAux.setTimeInMillis(dates.get(0));
            calendarAux.set(Calendar.HOUR_OF_DAY, 0);
            calendarAux.set(Calendar.MINUTE, 0);
            calendarAux.set(Calendar.SECOND, 0);
            sfd.format(calendarAux.getTime());

            calendarAux.setTimeInMillis(endDateSelected);
            sfd.format(calendarAux.getTime());

            calendarAux.setTimeInMillis(dates.get(dates.size() - 1));
            sfd.format(calendarAux.getTime());

            if (startDateSelected == 0) {
                message = getString(R.string.field_required);
                tilStartDate.setError(message);
            } else if (endDateSelected == 0) {
                message = getString(R.string.field_required);
                tilEndDate.setError(message);
            } else if (startDateSelected > endDateSelected) {
                Toast.makeText(VsLogBookRecapActivity.this, R.string.startdate_greater_enddate, Toast.LENGTH_LONG).show();
            } else if (tilComments.getEditText().getText().toString().trim().length() < 4) {
                tilComments.setError(getString(R.string.field_between, 4, 60));
            } else if (tilEmail.getEditText().getText().toString().trim().isEmpty()) {
                tilEmail.setError(getString(R.string.field_required));
            } else {

                Utils.hideKeyboard(this);

                message = tilComments.getEditText().getText().toString().trim();
                String email = tilEmail.getEditText().getText().toString().trim();

                // The form is dismissed before showDialogLoading runs, because that call
                // overwrites alertDialog and the form could no longer be reached.
                alertDialog.dismiss();
                showDialogLoading();

                ELDDataFileCreatorTaskController task = new ELDDataFileCreatorTaskController();
                task.setListener(this);

                Date startDate = new Date(startDateSelected);
                Date endDate = new Date(endDateSelected);

                // Moves the start back to 00:00:00 of its day in the driver's zone, then divides
                // by 1000 to get epoch seconds.
                GregorianCalendar calendar = new GregorianCalendar(timeZone);
                calendar.setTime(startDate);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);

                new SimpleDateFormat("yyyy/MM/dd");
                sfd.format(calendar.getTime());

                startTimestamp = calendar.getTimeInMillis() / 1000;
                startDate = calendar.getTime();

                calendar = new GregorianCalendar(timeZone);
                calendar.setTime(endDate);
                // Moves the end to 23:59:59 of its day. From a midnight pick that adds 86,399
                // seconds on a regular 24-hour day, so the range covers the whole last day.
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 59);
                calendar.set(Calendar.SECOND, 59);
                sfd.format(calendar.getTime());

                endTimestamp = calendar.getTimeInMillis() / 1000;
                endDate = calendar.getTime();

                Driver unidentifiedDriver = DriverBL.GetDriverUnidentified(hosClient, activeDriver, vehicleProfile);

                // DataManager is a shared instance. setData must run with the same driver and
                // second-based range before calcMilesAtDate computes the mileage for that range.
                DataManager dataManager = DataManager.getInstance();
                dataManager.setData(activeDriver.getHosDriverId(), startTimestamp, endTimestamp, timeZone);
                double milesAtDatesDates = dataManager.calcMilesAtDate(startTimestamp, endTimestamp, activeDriver.getHosDriverId());

                // The task reports back through onResponse, because setListener(this) was called
                // above.
                task.execute(new ELDDataFile(PRINT_DISPLAY_LOGS_EMAIL, hosClient, activeDriver, unidentifiedDriver, message, startDate, endDate, chart, chart, milesAtDatesDates, false, email));
            }
        });

        alertDialog = dialog.create();
        alertDialog.show();
    }

    /**
     * Stored in alertDialog so that onResponse can dismiss it when the task finishes.
     */
    private void showDialogLoading() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.CustomAlertDialog);

        dialog.setView(R.layout.dialog_vs_loading).setCancelable(false);

        alertDialog = dialog.create();
        alertDialog.show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }


    /**
     * The list adapter's assign, remove, edit and annotation callbacks, along with onAdjustedTask,
     * have empty bodies and do nothing on this screen.
     */
    @Override
    public void eventOnAssignClick(int position, Event event, Driver driver, String origin) {

    }

    @Override
    public void eventOnRemoveClick(int position) {

    }

    @Override
    public void eventOnClickEditLog(int position) {

    }

    @Override
    public void eventOnClickAddAnnotation(int position) {

    }

    @Override
    public void onAdjustedTask() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vs_log_book_recap);

        // requireNonNull throws if the theme supplies no action bar, so the screen needs one to
        // show the up arrow.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.logs);

        InitUI();
        if (activeDriver == null) {
            // Without a driver the screen goes back to the login, with this screen off the stack.
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;
        }
        Loading();
        LoadingEvent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow leads to the same close path as the Back button, and the item is still
        // passed on to super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs when the data-file task finishes. It first dismisses the loading dialog, then shows a
     * result dialog when there is a response.
     */
    @Override
    public void onResponse(ELDDataFileResponse response) {
        try {
            if(alertDialog != null) {
                alertDialog.dismiss();
            }
            if(response != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
                builder.setCancelable(false)
                        .setTitle(getString(R.string.warning))
                        .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                            dialog.dismiss();
                        });
                String message;
                // Negative codes are failures, and PRINT_DISPLAY_LOGS_EMAIL means the e-mail was
                // sent. Any other value shows the warning dialog with a title and no message.
                switch (response.getResponse()) {
                    case -5 -> {
                        message = getString(R.string.error_sending_email);
                        builder.setMessage(message);
                    }
                    case -4 -> {
                        message = getString(R.string.error_copying_file);
                        builder.setMessage(message);
                    }
                    case -3 -> {
                        message = getString(R.string.fmcsa_usb_not_space);
                        builder.setMessage(message);
                    }
                    case -2 -> {
                        message = getString(R.string.no_fmcsa_usb_detected);
                        builder.setMessage(message);
                    }
                    case -1 -> {
                        message = getString(R.string.error_generating_file);
                        builder.setMessage(message);
                    }
                    case ELDDataFileCreatorTaskController.PRINT_DISPLAY_LOGS_EMAIL -> {
                        message = getString(R.string.email_sent);
                        builder.setMessage(message);
                    }
                }
                // The result dialog replaces the loading dialog in alertDialog. Any exception here
                // is logged to Crashlytics by its message only and is not rethrown.
                alertDialog = builder.create();
                alertDialog.show();
            }
        } catch (Exception e) {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.log(e.getMessage());
        }
    }
}
