/*
 * Lets the active driver certify logged days: it lists the days from EventBL.getDatesForCertifying
 * and lets the driver tick them, one by one or all at once with the floating button. On agreement
 * it stamps each chosen day's events with a verified time and records one certification event per
 * day, queued for transfer. onCreate binds the views, wires the buttons and loads the list, in
 * that order, because the listeners and LoadData use the bound views. When the screen was opened
 * from a logout and no days remain, it either logs out at once through LogoutTaskController or
 * first polls every five seconds for pending transfers. onPause and onResume pause and restart
 * that poll.
 */
package apollo.hos;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import apollo.hos.adapters.CertifyRecordListAdapter;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.DriverCMVBL;
import bussinessLogic.ECMLinkUpgradeBL;
import bussinessLogic.EventBL;
import bussinessLogic.TransferBL;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import interfaces.IDelegateLogoutTaskController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Event;
import modelClasses.HosClient;
import modelClasses.VehicleProfile;

import tasks.LogoutTaskController;

import utils.Core;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;

/**
 * Registers itself as the listener of LogoutTaskController, so the delegate callbacks below run
 * when that task ends.
 */
public class CertifyRecordListActivity extends MyActivity
        implements IDelegateLogoutTaskController {

    /**
     * Driver being certified, read once in onCreate from MySingleton; when it is null the activity
     * leaves for the login screen before any view is bound.
     */
    private Driver activeDriver;

    private ListView lvRecords = null;
    private FloatingActionButton fab;
    private Button btnVerify;
    private Button btnCancel;

    private CertifyRecordListAdapter adapter;
    private LogoutTaskController logoutTaskController;
    /**
     * Progress dialog of the logout task only; the transfer-wait dialog is a separate local
     * instance handed to getRunnable.
     */
    private ProgressDialog dialog;

    /**
     * Pending transfer poll; it is non-null only while transfers are awaited, which lets onResume
     * post it again after onPause removed it.
     */
    private Runnable runnable;

    /**
     * Events of the last day handled by the certify loop, replaced on each pass.
     */
    private List<Event> events = null;
    /**
     * Days still awaiting certification, as epoch-second values given to the adapter; every
     * LoadData call first resets it to an empty list, so its size can be read even when no
     * DriverAcum exists.
     */
    private List<Long> dates = null;
    private Toolbar toolbar;
    /**
     * Number of poll runs that still found pending transfers; reset to 0 before each new poll
     * starts.
     */
    private int logoutTries;
    /**
     * True only when the launching intent carried origin "logout"; then certifying the last
     * remaining day continues into logout.
     */
    private boolean isLogoutOrigin;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM / dd / yyyy", Locale.US);
    private final Handler handler = new Handler();
    /**
     * Whether the floating button last selected every row; LoadData resets it to false because it
     * rebuilds the adapter.
     */
    private boolean allChecked = false;
    private TextView emptyTextView;

    /**
     * Shows a non-cancelable spinner and starts the logout task with this activity as listener.
     * The result arrives through the delegate methods below, each of which dismisses this dialog.
     * Exceptions are only logged.
     */
    private void executeLogout() {
        try {
            dialog = new ProgressDialog(CertifyRecordListActivity.this);
            dialog.setMessage(getString(R.string.logging_out));
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(false);
            dialog.show();
            logoutTaskController = new LogoutTaskController();
            logoutTaskController.setListener(this);
            logoutTaskController.execute(1);
        } catch (Exception e) {
            android.util.Log.i("CertifyRecordList", "executeLogout exception");
        }
    }

    /**
     * Builds the transfer poll. Each run checks the driver's pending transfers and posts itself
     * again after five seconds while any remain, then logs out once none are left. Starting from
     * logoutTries = 0, runs 1 to 9 post again and run 10 gives up with the cannot-logout toast,
     * about 50 seconds after the poll was first posted.
     */
    private Runnable getRunnable(ProgressDialog dialog) {
        return new Runnable() {
            @Override
            public void run() {
                if (TransferBL.GetTransfersFromTransfer(activeDriver.getHosDriverId()).size() > 0) {
                    logoutTries++;
                    if (logoutTries < 10) {
                        handler.postDelayed(this, 5000);
                    } else {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // Clearing the field keeps onResume from restarting a poll that has
                        // finished.
                        runnable = null;
                        Toast.makeText(CertifyRecordListActivity.this, getString(R.string.cannot_logout), Toast.LENGTH_LONG).show();
                    }
                } else {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    runnable = null;
                    executeLogout();
                }
            }
        };
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.certify_records);
    }

    /**
     * Rebuilds the list from the driver's accumulated data. When GetDriverAcum returns null, the
     * previous adapter stays on screen and dates stays empty. An empty result hides the list and
     * both buttons and shows the empty-view text.
     */
    public void LoadData(){
        dates = new ArrayList<>();
        events = new ArrayList<>();

        if(activeDriver == null){
            return;
        }

        DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());
        if(driverAcum != null){
            dates = EventBL.getDatesForCertifying(driverAcum, activeDriver);
            // Days are shown in the driver's own time zone, not the device's.
            TimeZone tz = TimeZone.getTimeZone(activeDriver.TimeZone());
            adapter = new CertifyRecordListAdapter(this, dates, tz);
            lvRecords.setAdapter(adapter);
            allChecked = false;
            // The icon and the flag are reset together, so the next FAB tap selects all rows.
            fab.setImageResource(R.drawable.ic_check_box_white_24dp);
            if(dates.size() == 0){
                emptyTextView.setVisibility(View.VISIBLE);
                lvRecords.setVisibility(View.GONE);
                btnCancel.setVisibility(View.GONE);
                btnVerify.setVisibility(View.GONE);
            }
        }
    }

    public void LoadingEvent(){
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Certifying needs at least one selected day; otherwise a toast reports that there
                // is nothing to certify.
                if(adapter != null && adapter.getSelectedIds().size() > 0) {
                    AlertDialog.Builder dialogo = new AlertDialog.Builder(CertifyRecordListActivity.this);

                    dialogo.setCancelable(false)
                            .setTitle(getString(R.string.warning))
                            .setMessage(getString(R.string.hereby_certify))
                            .setNegativeButton(getString(R.string.not_ready), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Declining also leaves the screen.
                                    onBackPressed();
                                }
                            })
                            .setPositiveButton(getString(R.string.agree), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialogInterface.dismiss();
                                    VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
                                    // Nothing is written without a vehicle profile, but the list
                                    // is still reloaded and the logout path below still runs.
                                    if (adapter.getSelectedIds().size() > 0 && vehicleProfile != null) {

                                        String phoneId = MySingleton.getInstance().getMobileId();
                                        // Epoch seconds; this one value is shared by every
                                        // certification event and is the verified time stamped on
                                        // the certified days' events.
                                        long currentTimestamp = System.currentTimeMillis() / 1000;
                                        HosClient client = MySingleton.getInstance().getHosAppClient();
                                        // The client id falls back from the active driver to the
                                        // app client and then to 0.
                                        int clientId = activeDriver != null ? activeDriver.getHosClientId() :
                                                client != null ? client.getHosClientId() : 0;

                                        // One Event instance is filled once with the fields common
                                        // to every day. The loop below changes only the sequence
                                        // id, event code, data check value and verified time
                                        // before each insert.
                                        Event newEvent = new Event();
                                        newEvent.setMobileId(phoneId);
                                        newEvent.setHosClientId(clientId);
                                        newEvent.setTimestamp(currentTimestamp);
                                        newEvent.setHosDriverId(activeDriver.getHosDriverId());
                                        Driver currentCoDriver = MySingleton.getInstance().getCoDriver();
                                        newEvent.setHosCoDriverId(currentCoDriver == null ? 0 : currentCoDriver.getHosDriverId());
                                        EventBL.SetVehicleProfileInfo(newEvent, false);
                                        newEvent.setCity("");
                                        newEvent.setState("");
                                        newEvent.setLatitude("");
                                        newEvent.setLongitude("");
                                        newEvent.setDistanceLastCoordinates(0);
                                        newEvent.setVehicleMiles(0);
                                        newEvent.setElapsedEngineHours(0);
                                        newEvent.setType(Core.HeaderType.EVENT.ordinal());
                                        newEvent.setOldDriverStatus("");
                                        newEvent.setNewDriverStatus("CERT");
                                        newEvent.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
                                        newEvent.setEventOrigin(Core.EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
                                        newEvent.setEventType(Core.EventType.CERTIFICATION.ordinal());
                                        newEvent.setExemption(activeDriver.getExemption());

                                        for (Long timeStamp : adapter.getSelectedIds()) {
                                            // Selected ids are epoch seconds, hence the multiply
                                            // by 1000. The window ends one calendar day later in
                                            // the device's default zone; for example, a day
                                            // starting at 1,700,000,000 normally ends at
                                            // 1,700,086,400.
                                            Date date = new Date(timeStamp*1000);
                                            Calendar cal = Calendar.getInstance();
                                            cal.setTime(date);
                                            cal.add(Calendar.DATE, 1);

                                            events = EventBL.GetEventsForCertifiying(activeDriver.getHosDriverId(), date.getTime() / 1000, cal.getTime().getTime() / 1000);

                                            for (Event event : events) {
                                                // Both bounds are inclusive, so an event exactly at
                                                // the next day's start is also stamped in this pass.
                                                if (timeStamp <= event.getTimestamp() && event.getTimestamp() <= cal.getTimeInMillis() / 1000) {
                                                    event.setVerifiedTime(newEvent.getTimestamp());
                                                    EventBL.UpdateEvent(event);
                                                }
                                            }

                                            newEvent.setEventSequenceId(EventBL.GetEventSequenceId(phoneId));
                                            // The event code is one more than the value
                                            // GetLastNCertification returns for this day's window;
                                            // for example, 0 gives code 1.
                                            newEvent.setEventCode(EventBL.GetLastNCertification(activeDriver.getHosDriverId(), timeStamp, cal.getTimeInMillis() / 1000) + 1);
                                            // Runs after the per-day fields above are set, so the
                                            // check value is computed again for every day.
                                            newEvent.setDataCheckValue(Utils.CalculateDataCheckValue(newEvent, activeDriver));
                                            // Here the verified time holds the certified day's
                                            // start, not the certification moment.
                                            newEvent.setVerifiedTime(timeStamp);

                                            int eventId = EventBL.AddEvent(newEvent);

                                            // The event is queued for transfer only when the
                                            // insert returned a positive id.
                                            if(eventId > 0) {
                                                EventBL.AddEventToTransfer(newEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                                            }
                                        }
                                    }
                                    // Reloading refreshes dates, whose size decides whether the
                                    // logout can continue.
                                    LoadData();
                                    if(dates.size() == 0 && isLogoutOrigin) {
                                        Driver coDriver = MySingleton.getInstance().getCoDriver();

                                        // Only the "TRANSFERS_PENDING" result waits on transfers;
                                        // any other result goes straight to the logout task.
                                        if ("TRANSFERS_PENDING".equals(DriverBL.ValidateLogoutComplete(activeDriver, coDriver))) {
                                            Utils.StartTransferService();
                                            ProgressDialog dialog = new ProgressDialog(CertifyRecordListActivity.this);
                                            dialog.setMessage(getString(R.string.data_to_transfer));
                                            dialog.setCancelable(false);
                                            dialog.show();
                                            // The first poll check runs five seconds after the
                                            // transfer service is started.
                                            logoutTries = 0;
                                            runnable = getRunnable(dialog);

                                            handler.postDelayed(runnable, 5000);
                                        } else {
                                            executeLogout();
                                        }
                                    }
                                }
                            });

                    AlertDialog dialogAlert = dialogo.create();

                    dialogAlert.show();
                } else {
                    Toast.makeText(CertifyRecordListActivity.this,
                            getString(R.string.there_are_no_certify_log),
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Binds the views that LoadData and the button listeners use, so it must run before both.
     */
    public void LoadingUI(){
        lvRecords = findViewById(R.id.lvRecords);
        lvRecords.setDivider(new ColorDrawable(ContextCompat.getColor(this, R.color.listDivider)));
        lvRecords.setDividerHeight(1);
        btnVerify = findViewById(R.id.btnVerify);
        btnCancel = findViewById(R.id.btnCancel);
        emptyTextView = findViewById(R.id.tv_empty_view);
        setupToolbar();

        fab = findViewById(R.id.fab);
        fab.bringToFront();
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before any adapter exists are ignored.
                if (adapter == null) {
                    return;
                }
                // Toggles every row through the adapter; the icon then shows the opposite action,
                // a blank box once all rows are selected.
                allChecked = !allChecked;
                adapter.changeAllCheck(allChecked);

                if (allChecked) {
                    fab.setImageResource(R.drawable.ic_check_box_outline_blank_white_24dp);
                }else {
                    fab.setImageResource(R.drawable.ic_check_box_white_24dp);
                }
            }
        });
    }

    @Override
    public void onAnotherDriverLogged() {
        // Each delegate callback dismisses the logout dialog before leaving, so it does not stay
        // over the next screen.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        onBackPressed();
    }

    @Override
    public void onCarrierEdit() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activeDriver = MySingleton.getInstance().getActiveDriver();

        // Without an active driver, the login screen replaces the whole task and no layout is
        // inflated.
        if(activeDriver == null){
            Intent intent = new Intent(CertifyRecordListActivity.this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;
        }

        setContentView(R.layout.activity_certify_record_list);

        if (getIntent().hasExtra("origin")) {
            isLogoutOrigin = "logout".equals(getIntent().getStringExtra("origin"));
        }

        LoadingUI();
        LoadingEvent();
        LoadData();
    }

    @Override
    public void onLogout() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // After a successful logout, local ECM link upgrade and driver CMV rows are deleted and
        // the widget is updated before the login screen replaces the task.
        ECMLinkUpgradeBL.DeleteAll();
        DriverCMVBL.DeleteAllDriverCMV();
        updateWidgetLogout();

        Intent intent = new Intent(CertifyRecordListActivity.this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onLogoutFailure() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        Toast.makeText(CertifyRecordListActivity.this, getString(R.string.cannot_logout), Toast.LENGTH_LONG).show();
        onBackPressed();
    }

    @Override
    public void onLogoutFailureByTransfers(int numberTries) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        Toast.makeText(CertifyRecordListActivity.this, getString(R.string.cannot_logout), Toast.LENGTH_LONG).show();
        onBackPressed();
    }

    /**
     * Leaving the screen cancels an in-flight logout task and pauses any pending transfer poll,
     * which onResume starts again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (logoutTaskController != null) {
            logoutTaskController.cancel(true);
            logoutTaskController = null;
        }

        handler.removeCallbacks(runnable);
        // Only the logout dialog is dismissed here; the transfer-wait dialog stays up while its
        // poll is paused.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (runnable != null) {
            // The restarted poll waits a fresh five seconds and keeps its current logoutTries
            // count.
            handler.postDelayed(runnable, 5000);
        }
    }
}
