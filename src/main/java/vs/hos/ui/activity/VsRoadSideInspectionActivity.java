/*
 * Lists the active driver's log days as rows that can be ticked, and once at least one is ticked
 * opens a dialog for a comment, an e-mail address and a way of sending. Send turns the ticked days
 * into one time range and hands an ELDDataFile to ELDDataFileCreatorTaskController, with this
 * activity as its listener. The dialog's rows share one click listener that calls back into
 * onSendWayPicked, which writes sendAction. sendAction is then read both by the Send check and by
 * sendLogs. A single alertDialog field holds whichever dialog is showing: the review dialog, then
 * a loading dialog that cannot be cancelled, then the result dialog built in onResponse.
 */
package vs.hos.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.LoginActivity;
import apollo.hos.R;

import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

import interfaces.IDelegateELDDataFileCreatorTaskControl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.HosClient;
import modelClasses.LogDate;
import modelClasses.VehicleProfile;
import modelClasses.csv.ELDDataFile;
import modelClasses.csv.ELDDataFileResponse;

import tasks.ELDDataFileCreatorTaskController;

import utils.LocaleManager;
import utils.MySingleton;
import utils.Utils;
import utilsGraph.DataManager;

import vs.hos.adapters.VsDatesOfLogBookToSendAdapter;

/**
 * Roadside inspection: the officer ticks the log days to review, then in the start-review dialog
 * gives the output file comment and picks how the ELD output file goes out: to the FMCSA web
 * service, by e-mail, or (Canadian rule sets) as the Canada export by e-mail.
 */
public class VsRoadSideInspectionActivity extends AppCompatActivity implements IDelegateELDDataFileCreatorTaskControl {

    /**
     * Driver, client and vehicle profile are taken from MySingleton once in onCreate and used
     * again when the file is built.
     */
    private Driver activeDriver;
    private HosClient hosClient;
    private VehicleProfile vehicleProfile;

    /**
     * One entry per day offered for review, each starting unticked; the adapter is given this same
     * list, and sendLogs reads the ticks from it.
     */
    private ArrayList<LogDate> dates;

    private RecyclerView rvDates;
    private MaterialButton mbStartReview;
    private LineChart chart;

    /**
     * Whichever dialog is up now; after Send this is the loading dialog, which onResponse
     * dismisses.
     */
    private AlertDialog alertDialog;

    /** The way of sending picked in the dialog: one of the task's actions, 0 none yet. */
    private int sendAction;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleManager.setLocale(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activeDriver = MySingleton.getInstance().getActiveDriver();
        // Without an active driver there is nothing to review. The login screen starts as a new
        // task that clears this one, and return stops onCreate before any view or field is set.
        if (activeDriver == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;
        }
        hosClient = MySingleton.getInstance().getHosAppClient();
        vehicleProfile = MySingleton.getInstance().getVehicleProfile();

        setContentView(R.layout.activity_vs_road_side_inspection);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.roadside_inspection);

        MaterialTextView mtvDriverName = findViewById(R.id.mtvDriverName);
        rvDates = findViewById(R.id.rvDates);
        mbStartReview = findViewById(R.id.mbStartReview);
        chart = findViewById(R.id.chart);

        mtvDriverName.setText(activeDriver.getFirstName() + " " + activeDriver.getLastName());

        dates = new ArrayList<>();
        // Dates come as Long values that sendLogs multiplies by 1000, so they are seconds.
        for (Long date : EventBL.getDatesForLogbookRecap(activeDriver)) {
            dates.add(new LogDate(date, false));
        }
        rvDates.setLayoutManager(new LinearLayoutManager(this));
        rvDates.setAdapter(new VsDatesOfLogBookToSendAdapter(dates, activeDriver));

        mbStartReview.setOnClickListener(v -> showAlertDialogStartReviews());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showAlertDialogStartReviews() {
        // OR-ed over every row, so the flag is true once any day is ticked.
        boolean anySelected = false;
        for (LogDate date : dates) {
            anySelected |= date.getSelected();
        }
        if (!anySelected) {
            Toast.makeText(this, R.string.roadside_select_days, Toast.LENGTH_LONG).show();
            return;
        }

        View layout = getLayoutInflater().inflate(R.layout.dialog_vs_start_reviews, null);
        TextInputLayout tilFileComment = layout.findViewById(R.id.tilFileComment);
        TextInputLayout tilEmail = layout.findViewById(R.id.tilEmail);
        LinearLayoutCompat llSendFMCSA = layout.findViewById(R.id.llSendFMCSA);
        LinearLayoutCompat llSendEmail = layout.findViewById(R.id.llSendEmail);
        LinearLayoutCompat llSendCanada = layout.findViewById(R.id.llSendCanada);
        MaterialButton mbSend = layout.findViewById(R.id.mbSend);

        // Each new dialog starts with no way picked. The Send button's enabled state is left to
        // the layout and is set true only in onSendWayPicked.
        sendAction = 0;
        // The Canada row shows only under a Canadian rule set.
        llSendCanada.setVisibility(Utils.isCanada(activeDriver.getRuleSet()) ? View.VISIBLE : View.GONE);

        VsRoadSideInspectionActivityClickListener rowListener = new VsRoadSideInspectionActivityClickListener(this,
                tilFileComment, tilEmail, llSendFMCSA, llSendEmail, llSendCanada, mbSend);
        llSendFMCSA.setOnClickListener(rowListener);
        llSendEmail.setOnClickListener(rowListener);
        llSendCanada.setOnClickListener(rowListener);

        mbSend.setOnClickListener(v -> {
            String comment = tilFileComment.getEditText().getText().toString().trim();
            String email = tilEmail.getEditText().getText().toString().trim();

            tilFileComment.setError(null);
            tilEmail.setError(null);
            // A trimmed comment shorter than 4 characters is refused; for example "abc" shows the
            // length error.
            if (comment.length() < 4) {
                tilFileComment.setError(getString(R.string.field_between, 4, 60));
            } else if (sendAction != ELDDataFileCreatorTaskController.SEND_FMCSA_WEB_SERVICE && email.isEmpty()) {
                tilEmail.setError(getString(R.string.field_required));
            } else {
                Utils.hideKeyboard(this);
                // The review dialog is dismissed before showDialogLoading reassigns alertDialog,
                // so the loading dialog is the one onResponse later dismisses.
                alertDialog.dismiss();
                showDialogLoading();
                sendLogs(comment, email);
            }
        });

        alertDialog = new AlertDialog.Builder(this, R.style.CustomAlertDialog)
                .setTitle(R.string.roadside_start_review)
                .setView(layout)
                .create();
        alertDialog.show();
    }

    /**
     * A way of sending was picked: that row is marked, the e-mail field shows for the e-mail ways
     * only, and Send is enabled.
     */
    void onSendWayPicked(TextInputLayout tilFileComment, TextInputLayout tilEmail,
                         LinearLayoutCompat llSendFMCSA, LinearLayoutCompat llSendEmail,
                         LinearLayoutCompat llSendCanada, MaterialButton mbSend, View view) {
        // Rows are told apart by identity; any view other than the first two counts as the Canada
        // row.
        if (view == llSendFMCSA) {
            sendAction = ELDDataFileCreatorTaskController.SEND_FMCSA_WEB_SERVICE;
        } else if (view == llSendEmail) {
            sendAction = ELDDataFileCreatorTaskController.PRINT_DISPLAY_LOGS_EMAIL;
        } else {
            sendAction = ELDDataFileCreatorTaskController.EXPORT_CANADA_EMAIL;
        }

        // Exactly one row stays selected. Each row's first child is cast to CompoundButton and
        // checked only for the clicked row, so every row must have a checkable view first.
        for (LinearLayoutCompat row : new LinearLayoutCompat[]{llSendFMCSA, llSendEmail, llSendCanada}) {
            row.setSelected(row == view);
            ((CompoundButton) row.getChildAt(0)).setChecked(row == view);
        }

        // Hiding the e-mail field for FMCSA matches the Send check, which skips the e-mail rule
        // for that way.
        tilEmail.setVisibility(sendAction == ELDDataFileCreatorTaskController.SEND_FMCSA_WEB_SERVICE ? View.GONE : View.VISIBLE);
        mbSend.setEnabled(true);
    }

    /**
     * Sends the logs from the start of the first ticked day to the end of the last one.
     */
    private void sendLogs(String comment, String email) {
        // first starts at Long.MAX_VALUE and last at 0, so the first ticked day replaces both. The
        // dialog opens only when a day is ticked, so neither keeps its starting value.
        long first = Long.MAX_VALUE;
        long last = 0;
        for (LogDate date : dates) {
            if (date.getSelected()) {
                first = Math.min(first, date.getDate());
                last = Math.max(last, date.getDate());
            }
        }

        // The end is the last ticked day moved to 23:59:59 in the driver's time zone. For example,
        // ticking days 3 and 5 gives a range from day 3's stored value to 23:59:59 on day 5. The
        // start keeps the first day's stored value unchanged.
        TimeZone timeZone = TimeZone.getTimeZone(activeDriver.TimeZone());
        GregorianCalendar calendar = new GregorianCalendar(timeZone);
        calendar.setTimeInMillis(last * 1000);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        long end = calendar.getTimeInMillis() / 1000;

        // The unidentified driver is looked up for the same client and vehicle and goes into the
        // file alongside the active driver.
        Driver unidentifiedDriver = DriverBL.GetDriverUnidentified(hosClient, activeDriver, vehicleProfile);

        // DataManager is a shared instance: setData loads the driver's range before
        // calcMilesAtDate reads miles over that same range.
        DataManager dataManager = DataManager.getInstance();
        dataManager.setData(activeDriver.getHosDriverId(), first, end, timeZone);
        double miles = dataManager.calcMilesAtDate(first, end, activeDriver.getHosDriverId());

        // For FMCSA the e-mail goes as an empty string even if one was typed; the boolean tells
        // the task where the file goes.
        boolean sendToFMCSA = sendAction == ELDDataFileCreatorTaskController.SEND_FMCSA_WEB_SERVICE;

        ELDDataFileCreatorTaskController task = new ELDDataFileCreatorTaskController();
        task.setListener(this);
        // Start and end go into the file as Date objects, with the seconds turned back into
        // milliseconds; the same chart is passed for both chart arguments.
        task.execute(new ELDDataFile(sendAction, hosClient, activeDriver, unidentifiedDriver, comment, new Date(first * 1000),
                new Date(end * 1000), chart, chart, miles, sendToFMCSA, sendToFMCSA ? "" : email));
    }

    private void showDialogLoading() {
        alertDialog = new AlertDialog.Builder(this, R.style.CustomAlertDialog)
                .setView(R.layout.dialog_vs_loading)
                .setCancelable(false)
                .create();
        alertDialog.show();
    }

    @Override
    public void onResponse(ELDDataFileResponse response) {
        // Null is checked because alertDialog stays unset until a dialog has been shown.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        // A null response only closes the loading dialog and shows no message.
        if (response == null) {
            return;
        }

        String message;
        // On success the response code equals the action that was sent. -6 maps to the FMCSA
        // failure text, -5 to the e-mail failure text, and any other value to the file generation
        // error.
        switch (response.getResponse()) {
            case ELDDataFileCreatorTaskController.SEND_FMCSA_WEB_SERVICE:
                message = getString(R.string.roadside_fmcsa_sent);
                break;
            case ELDDataFileCreatorTaskController.PRINT_DISPLAY_LOGS_EMAIL:
            case ELDDataFileCreatorTaskController.EXPORT_CANADA_EMAIL:
                message = getString(R.string.email_sent);
                break;
            case -6:
                message = getString(R.string.roadside_fmcsa_not_sent);
                break;
            case -5:
                message = getString(R.string.error_sending_email);
                break;
            default:
                message = getString(R.string.error_generating_file);
                break;
        }

        alertDialog = new AlertDialog.Builder(this, R.style.CustomAlertDialog)
                .setTitle(R.string.warning)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                .create();
        alertDialog.show();
    }
}
