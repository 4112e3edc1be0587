/*
 * Home screen of the driver log: it shows the active driver, vehicle and trailers, the current
 * duty status, driving, shift and cycle hours used and remaining, and the next possible violation,
 * and it offers deferral, short haul and adverse condition switches. onCreateView and onResume run
 * InitUI, LoadingUI and LoadingEvent in that order: InitUI loads activeDriver, activeDriverAcum
 * and lastDuty, LoadingUI binds views and reads activeDriver, and LoadingEvent wires listeners
 * onto those views. Between onStart and onStop a Handler reposts UpdateUI every refreshTime; each
 * run calls UpdateRemainingTimes, which moves to the UI thread, recomputes the times, copies them
 * into MySingleton's widget status, and then refreshes the inbox, deferral and short haul views.
 * Broadcast receivers, the ECM odometer callback and dialogs reload the shared driver and duty
 * state or act on it.
 */
package vs.hos.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import apollo.hos.LoginActivity;
import apollo.hos.R;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EldBL;
import bussinessLogic.EventBL;
import bussinessLogic.VehicleProfileBL;
import bussinessLogic.adverseConditions.AdverseConditionFactory;
import bussinessLogic.adverseConditions.AdverseConditionsManager;
import bussinessLogic.controllers.PermissionController;
import bussinessLogic.currentStatus.CurrentStatusManager;
import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.rulesets.canada.DayEventManagerCanada;
import bussinessLogic.violations.ViolationFactory;
import bussinessLogic.violations.ViolationManager;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ecm.connection.ConnectionManager;
import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;

import interfaces.OnECMChangeListener;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.ELD;
import modelClasses.Event;
import modelClasses.HosClient;
import modelClasses.VehicleProfile;
import modelClasses.Violation;
import modelClasses.dtc.DTCReport;
import modelClasses.responses.CheckAppVersionResponse;

import services.TransferService;

import utils.Core;
import utils.LocaleManager;
import utils.MySingleton;
import utils.Utils;

import utilsGraph.TimeFormatter;

import vs.hos.interfaces.UIRefreshPage;
import vs.hos.ui.activity.VsCarrierEditListActivity;
import vs.hos.ui.activity.VsChangeStatusActivity;
import vs.hos.ui.activity.VsDVIRReportsActivity;
import vs.hos.ui.activity.VsLogBookRecapActivity;
import vs.hos.ui.activity.VsMainActivity;
import vs.hos.ui.activity.VsRoadSideInspectionActivity;
import vs.hos.ui.activity.VsShipmentsActivity;
import vs.hos.ui.activity.VsTimeRemainingActivity;
import vs.hos.ui.activity.VsVehicleProfileActivity;

/**
 * Implementing OnECMChangeListener lets ECMDataManager deliver odometer readings to
 * OnECMOdometerChange while onStart has registered this fragment. Implementing UIRefreshPage lets
 * VsMainActivity, which receives this instance in onCreateView, call refreshPage to rerun the
 * onResume setup.
 */
public class VsHomeFragment extends Fragment implements OnECMChangeListener, UIRefreshPage {

    /**
     * Both menu items are captured in onCreateOptionsMenu. checkOperatingMode changes their icons
     * only when they are non-null, so nothing happens to them before the menu has been inflated.
     */
    private MenuItem diagnosticMenuItem;
    private MenuItem malfunctionMenuItem;

    /**
     * Shared by ShowPermissionView and ShowDialogForLogin; each overwrites the reference. The
     * permission dialog's buttons dismiss whichever dialog the field holds at click time.
     */
    private AlertDialog alertDialog;
    /**
     * OnECMOdometerChange checks whether this dialog is showing, so repeated odometer readings do
     * not stack several odometer dialogs.
     */
    private AlertDialog alertDialogOdometer;

    private AppCompatImageView acivCurrentStatus;
    private AppCompatImageView acivInbox;
    private AppCompatImageView acivBluetoothConnection;
    private AppCompatImageView acivECMConnection;
    private AppCompatImageView acivCheckEngine;

    private TimeFormatter timeFormatter = new TimeFormatter();
    /**
     * Null while the refresh loop is stopped. UpdateUI reposts itself only when this is non-null,
     * so StopUIHandler setting it to null ends the chain after any run in progress.
     */
    private Handler handler;
    /**
     * Delay between UI refreshes in milliseconds: 1 * 60 * 1000 = 60000, one refresh per minute.
     */
    private int refreshTime = 1 * 60 * 1000;
    /**
     * Read from MySingleton in InitUI and again after a driver swap in refreshViewReceiver. Many
     * listeners and dialogs dereference it without a null check, so they rely on InitUI having run
     * with a logged-in driver.
     */
    private Driver activeDriver = null;
    private Driver coDriver;
    /**
     * Most recent active duty status event. It decides the status icon, the in-motion checks that
     * block actions, showMenu, and the time-in-status value; UpdateRemainingTimes loads it with a
     * second query when it is still null.
     */
    private Event lastDuty;
    /**
     * Accumulator record used by the cycle recap, the deferral views and the adverse condition
     * check. The deferral switch listener and ConfirmDeferralTime change it and save it through
     * DriverAcumBL.
     */
    private DriverAcum activeDriverAcum;
    private boolean resetShift;
    private int annotationCheck = 0;
    /**
     * Recomputed from zero on every refreshInbox call.
     */
    private int carrierEditsCount = 0;
    private LinearLayoutCompat llTimes;
    private LinearLayoutCompat llPossibleViolation;
    private LinearLayoutCompat llStartBreak;
    private LinearLayoutCompat llRoadInspection;
    private LinearLayoutCompat llDVIR;
    private LinearLayoutCompat llCycleRecap;
    private LinearLayoutCompat llShipments;
    private LinearLayoutCompat llVehicleAndTrailersProfile;
    private LinearLayoutCompat llViewLogs;
    private LinearLayoutCompat llCurrentStatus;

    private MaterialTextView mtvDriver;
    private MaterialTextView mtvTractorNumber;
    private MaterialTextView mtvTrailers;
    private MaterialTextView mtvRuleset;
    private LinearLayoutCompat llTrailers;
    private LinearLayoutCompat llDeferral;
    private LinearLayoutCompat llShortHaulExemption;
    private MaterialTextView mtvDeferral;
    private MaterialTextView mtvShortHaulExemption;
    private SwitchMaterial smDeferral;
    private SwitchMaterial smShortHaulExemption;
    /**
     * The deferral time picker currently shown. ConfirmDeferralTime dismisses it once the
     * confirmation is accepted.
     */
    private AlertDialog alertDialogDeferral;
    /**
     * Holds either the short haul notice or the confirmation dialog. ShortHaulExemptionDialog
     * dismisses a showing one before building a new one.
     */
    private AlertDialog shortHaulDialog;


    private ImageView closeViewDeferral;
    private ImageView ivLeft;
    private ImageView ivRight;

    // CYCLE TIMES
    private MaterialTextView mtvCycleHeader;
    private MaterialTextView mtvDriveAmount;
    private MaterialTextView mtvShiftAmount;
    private MaterialTextView mtvCycleAmount;
    private MaterialTextView mtvDriveUsed;
    private MaterialTextView mtvShiftUsed;
    private MaterialTextView mtvCycleUsed;
    private MaterialTextView mtvDriveRemaining;
    private MaterialTextView mtvShiftRemaining;
    private MaterialTextView mtvCycleRemaining;
    private MaterialTextView mtvPossibleViolation;
    private MaterialTextView mtvViolationTimeRemaing;
    private MaterialTextView mtvCurrentStatus;
    private MaterialTextView mtvTimeInCurrentStatus;

    private SwitchMaterial smAdverseConditions;
    private MaterialTextView mtvAdverseConditions;
    private List<Driver> drivers;

    /**
     * Result of the last checkAdverseConditionStatus call: "ENABLE_ADV_COND", "DISABLE_ADV_COND",
     * "NORMAL_COND", or empty when the ruleset has no adverse conditions manager or the status is
     * not one of these. The time remaining screen receives it as the ADV_COND extra.
     */
    private String advCondStatus;

    private View root;
    /**
     * Expanded deferral panel. viewTimeDeferredCollapse is the small tab that shows only the
     * difference value; ShowDeferralView, the close button and the tab click keep one of the two
     * visible at a time.
     */
    private View viewDeferralInfo;
    private TextView tvDeferralDay;
    private TextView tvOffDutyTimeValue;
    private TextView tvDeferralTimeValue;
    private TextView tvDiffTimeValue;
    private AlertDialog versionAlertDialog;

    // Views Deferral Collapse
    private View viewTimeDeferredCollapse;
    private TextView tvDiffTimeValueCollapse;

    /**
     * Refresh step run by the handler. The work runs on a new thread, but UpdateRemainingTimes
     * posts everything back to the UI thread through runOnUiThread, so views are touched on the
     * main thread. The repost happens right away on the handler thread, so runs are spaced by
     * refreshTime regardless of how long the update takes.
     */
    private Runnable UpdateUI = new Runnable() {
        public void run() {
            try {
                new Thread(() -> {
                    UpdateRemainingTimes();
                }).start();
                // Reposting only while a handler exists is what lets StopUIHandler end the loop by
                // clearing the field.
                if (handler != null)
                    handler.postDelayed(this, refreshTime);
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().log(ex.getMessage());
            }
        }
    };

    /**
     * Builds a non-cancelable dialog that tells the driver how many cycle hours come back at the
     * next cycle boundary, or that no recap applies after a cycle reset. If activeDriverAcum is
     * null the text stays as the layout defines it.
     */
    public void showAlertDialogCycleRecap() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext(), R.style.CustomAlertDialog);
        LayoutInflater inflater = this.getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.dialog_vs_cycle_recap, null);
        alert.setView(alertLayout);
        alert.setCancelable(false);

        MaterialTextView mtvCycleRecap = alertLayout.findViewById(R.id.mtvCycleRecap);
        MaterialButton mbBack = alertLayout.findViewById(R.id.mbBack);

        try {
            if (activeDriverAcum != null) {

                // A cycle reset is possible only while the current status, taken from lastDuty, is
                // OFF or SB; any other status goes straight to the recap calculation.
                boolean reset = "OFF".equals(EventBL.GetNewDutyStatus(lastDuty)) ||
                        "SB".equals(EventBL.GetNewDutyStatus(lastDuty));

                if (reset) {
                    long now = System.currentTimeMillis() / 1000;
                    // The subtraction and division are done on long values, so whole hours are
                    // computed before the result becomes a double: 7199 seconds gives 1.0, and
                    // 7200 gives 2.0.
                    double fromLastTime = (now - lastDuty.getTimestamp()) / 3600;
                    int cycleReset = EventManagerUtil.getCycleResetHours(activeDriver.getRuleSet(), activeDriverAcum);
                    // The reset counts only when the ruleset reports a positive reset length and
                    // at least that many whole hours have passed. Example: cycleReset 34 and 40
                    // hours since the last status gives true, and the no_recap text is shown; 30
                    // hours gives false, and the recap is computed.
                    reset = cycleReset > 0 && fromLastTime >= cycleReset;
                }

                if (!reset) {

                    // Moment the current cycle window moves forward, in epoch seconds: the cycle
                    // start plus the ruleset's cycle days times 86400. With 8 days the start moves
                    // forward 691200 seconds.
                    long nextTimestamp = activeDriverAcum.getCycleStartTimestamp() + (EventManagerUtil.getDaysCycle(activeDriver.getRuleSet()) * 24 * 60 * 60);

                    // Difference between the on-duty total GetOnDutyCycle reports from the cycle
                    // start and the total it reports from 86400 seconds later, that is, the hours
                    // tied to the first day of the window. These are the hours the recap text
                    // presents.
                    double sejust = EventManagerUtil.GetOnDutyCycle(activeDriver, activeDriverAcum.getCycleStartTimestamp(), 0) - EventManagerUtil.GetOnDutyCycle(activeDriver, activeDriverAcum.getCycleStartTimestamp() + 86400, 0);

                    // The figure is capped at 24 hours before formatting: 26.5 becomes 24 and 9.25
                    // stays 9.25.
                    String fixedTime = Utils.FormatTimeToString(sejust > 24d ? 24d : sejust);

                    // The pattern uses a 12-hour clock with AM/PM and the zone name, in the app
                    // language and in the driver's own time zone.
                    @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a (z)", new Locale(LocaleManager.getLanguage()));
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone(activeDriver.TimeZone()));

                    // nextTimestamp is in seconds, while SimpleDateFormat.format expects
                    // milliseconds, so it is multiplied by 1000.
                    mtvCycleRecap.setText(getString(R.string.recap, fixedTime, simpleDateFormat.format(nextTimestamp * 1000)));
                } else {
                    mtvCycleRecap.setText(getString(R.string.no_recap));
                }

            }
        } catch (Exception e) {
            // On any exception the failure is logged and the dialog is still shown, with whatever
            // text was set before the exception or the layout default.
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }

        AlertDialog dialog = alert.create();
        // The dialog is not cancelable, so this Back button is the only way to close it.
        mbBack.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Break dialog with a Yes/No dropdown for the end of break alarm. Cancel dismisses it, and a
     * touch outside does not.
     */
    public void showAlertDialogStartBreak() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext(), R.style.CustomAlertDialog);
        LayoutInflater inflater = this.getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.dialog_vs_start_break, null);

        String[] items = new String[]{this.getContext().getString(R.string.yes), this.getContext().getString(R.string.no)};
        ArrayAdapter<String> adapterItems = new ArrayAdapter<>(this.getContext(), android.R.layout.simple_spinner_dropdown_item, items);

        AutoCompleteTextView actvEndofBreakAlarm = alertLayout.findViewById(R.id.actvEndofBreakAlarm);
        actvEndofBreakAlarm.setAdapter(adapterItems);

        alert.setView(alertLayout);

        AlertDialog dialog = alert.create();

        MaterialButton mbCancel = alertLayout.findViewById(R.id.mbCancel);
        mbCancel.setOnClickListener(v -> dialog.dismiss());

        MaterialButton mbSave = alertLayout.findViewById(R.id.mbSave);
        mbSave.setOnClickListener(v -> {

        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Shown in place of an action while the vehicle is in motion. The positive button closes it,
     * and a Handler on the calling thread's looper dismisses it after 5000 ms if it is still open.
     */
    public void showDrivingAlertDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext(), R.style.CustomAlertDialog);
        alert.setCancelable(false);
        alert.setTitle(R.string.warning);
        alert.setMessage(R.string.drive_carefully);
        alert.setPositiveButton(getContext().getString(R.string.accept), (dialog, which) -> {
            dialog.dismiss();
        });
        AlertDialog dialog = alert.create();
        dialog.show();

        Handler handler = new Handler();
        handler.postDelayed(() -> {
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        }, 5000);
    }

    /**
     * Decides whether the inbox may be opened. For Canada rulesets it depends only on whether
     * Utils.isVehicleInMotion says the vehicle is stopped; for other rulesets it needs a last duty
     * status whose new status is not "D". Example: a non-Canada driver with no lastDuty gets
     * false.
     */
    public boolean showMenu() {
        if (activeDriver != null && Utils.isCanada(activeDriver.getRuleSet()))
            return !Utils.isVehicleInMotion(activeDriver, lastDuty);
        else
            return !(lastDuty == null || ("D".equals(lastDuty.getNewDriverStatus())));
    }

    /**
     * Opens the odometer dialog when no odometer dialog is already showing, the vehicle is not in
     * motion, and the reading is positive. A null or zero reading is ignored.
     */
    @Override
    public void OnECMOdometerChange(ECMDoubleValue value) {
        if ((alertDialogOdometer == null || !alertDialogOdometer.isShowing()) && !Utils.isVehicleInMotion(activeDriver, lastDuty)) {
            if (value != null && value.getValue() > 0) {
                ShowLocationOdometer();
            }
        }
    }

    /**
     * Lets other components broadcast "showMessageServer" so that the stored server message is
     * shown again while this fragment is started.
     */
    private BroadcastReceiver messageServerViewReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "showMessageServer".equals(intent.getAction())) {
                ShowMessageFromServer();
            }
        }
    };

    /**
     * setHasOptionsMenu(true) makes the host call onCreateOptionsMenu and onOptionsItemSelected on
     * this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);
    }

    /**
     * Registered in a field initializer, so the launcher exists before the fragment is created, as
     * the Activity Result API requires. On RESULT_OK the STATUS extra chooses the icon and label;
     * a code not listed leaves both unchanged. ON and PU use different strings here than in
     * activeButton, which sets the label again on the next InitUI.
     */
    ActivityResultLauncher<Intent> ChangeStatusActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    String status = result.getData().getStringExtra("STATUS");

                    switch (status) {
                        case "OFF":
                            acivCurrentStatus.setImageDrawable(getContext().getDrawable(R.drawable.ic_rest));
                            mtvCurrentStatus.setText(R.string.off_duty2);
                            break;
                        case "D":
                            acivCurrentStatus.setImageDrawable(getContext().getDrawable(R.drawable.ic_driving));
                            mtvCurrentStatus.setText(R.string.driving);
                            break;
                        case "SB":
                            acivCurrentStatus.setImageDrawable(getContext().getDrawable(R.drawable.ic_sleep));
                            mtvCurrentStatus.setText(R.string.sleeper);
                            break;
                        case "ON":
                            acivCurrentStatus.setImageDrawable(getContext().getDrawable(R.drawable.ic_packaging));
                            mtvCurrentStatus.setText(R.string.on_duty);
                            break;
                        case "YM":
                            acivCurrentStatus.setImageDrawable(getContext().getDrawable(R.drawable.ic_parking));
                            mtvCurrentStatus.setText(R.string.yard_moves);
                            break;
                        case "PS":
                            acivCurrentStatus.setImageDrawable(getContext().getDrawable(R.drawable.ic_passenger));
                            mtvCurrentStatus.setText(R.string.passenger);
                            break;
                        case "PU":
                            acivCurrentStatus.setImageDrawable(getContext().getDrawable(R.drawable.ic_driver));
                            mtvCurrentStatus.setText(R.string.pu);
                            break;
                        case "ON-WT":
                            acivCurrentStatus.setImageDrawable(getContext().getDrawable(R.drawable.ic_packaging));
                            mtvCurrentStatus.setText(R.string.waiting_time);
                            break;
                    }
                }
            });

    /**
     * Registers this fragment as VsMainActivity.uiRefreshPage so the activity can call
     * refreshPage, then runs the three setup steps in the order they depend on each other.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_vs_home, container, false);
        VsMainActivity.uiRefreshPage = this;

        InitUI();
        LoadingUI();
        LoadingEvent();

        return root;
    }

    /**
     * Opens the status change screen through the result launcher, so the chosen status updates the
     * icon on return, and applies the same slide transition as the other screens.
     */
    public void openChangeStatusActivityForResult() {
        ChangeStatusActivityResultLauncher.launch(new Intent(getContext(), VsChangeStatusActivity.class));
        getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    /**
     * Fills the header and attaches every click and change listener. It must run after LoadingUI
     * because it uses the views that LoadingUI binds, and the driver name comes directly from
     * MySingleton rather than from the activeDriver field.
     */
    private void LoadingEvent() {

        mtvDriver.setText(MySingleton.getInstance().getActiveDriver().getFirstName() + " " + MySingleton.getInstance().getActiveDriver().getLastName());

        if (MySingleton.getInstance().getVehicleProfile() != null) {

            mtvTractorNumber.setText(MySingleton.getInstance().getVehicleProfile().getTractorNumber());

            // Trailer numbers are joined with ", ", skipping null or blank ones. Example: "T1",
            // blank, "T3" gives "T1, T3", and only a second trailer "T2" gives "T2". The row is
            // hidden when the result is empty.
            mtvTrailers.setText("");
            if (MySingleton.getInstance().getVehicleProfile().getTrailerNumber() != null && !MySingleton.getInstance().getVehicleProfile().getTrailerNumber().trim().isEmpty()) {
                mtvTrailers.setText(MySingleton.getInstance().getVehicleProfile().getTrailerNumber());
            }

            if (MySingleton.getInstance().getVehicleProfile().getTrailerNumber2() != null && !MySingleton.getInstance().getVehicleProfile().getTrailerNumber2().trim().isEmpty()) {
                mtvTrailers.setText(mtvTrailers.getText().toString().trim().isEmpty() ? MySingleton.getInstance().getVehicleProfile().getTrailerNumber2() : mtvTrailers.getText().toString().trim() + ", " + MySingleton.getInstance().getVehicleProfile().getTrailerNumber2());
            }
            if (MySingleton.getInstance().getVehicleProfile().getTrailerNumber3() != null && !MySingleton.getInstance().getVehicleProfile().getTrailerNumber3().trim().isEmpty()) {
                mtvTrailers.setText(mtvTrailers.getText().toString().trim().isEmpty() ? MySingleton.getInstance().getVehicleProfile().getTrailerNumber3() : mtvTrailers.getText().toString().trim() + ", " + MySingleton.getInstance().getVehicleProfile().getTrailerNumber3());
            }
            if (mtvTrailers.getText().toString().trim().isEmpty()) {
                llTrailers.setVisibility(View.GONE);
            } else {
                llTrailers.setVisibility(View.VISIBLE);
            }
        }

        // The Bluetooth icon is shown only when Utils.isConnectionStateDisponible holds.
        // checkBluetoothAndECMConnectionIcons changes the icon only while it is visible.
        if (!Utils.isConnectionStateDisponible()) {
            acivBluetoothConnection.setVisibility(View.GONE);
        } else {
            acivBluetoothConnection.setVisibility(View.VISIBLE);
        }

        acivCheckEngine.setOnClickListener(view -> Navigation.findNavController(root).navigate(R.id.action_nav_notifications_to_nav_home));

        // The ruleset code is kept as the view's tag and the readable name as its text.
        mtvRuleset.setTag(MySingleton.getInstance().getActiveDriver().getRuleSet());
        mtvRuleset.setText(MySingleton.getInstance().getActiveDriver().getRuleSetName());

        llCurrentStatus.setOnClickListener(view -> openChangeStatusActivityForResult());

        // Only the label changes here; the driver's stored adverse condition value is read in
        // LoadingUI and checked in checkAdverseConditionStatus.
        smAdverseConditions.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mtvAdverseConditions.setText(smAdverseConditions.isChecked() ? R.string.adverse_conditions : R.string.normal_conditions);
        });

        // The time remaining screen receives the deferral switch state and the last adverse
        // condition status that UpdateRemainingTimes computed.
        llTimes.setOnClickListener(view -> startActivity(new Intent(getContext(), VsTimeRemainingActivity.class)
                .putExtra("DEFERRAL_IS_CHECKED", smDeferral.isChecked()).putExtra("ADV_COND", advCondStatus)));

        llVehicleAndTrailersProfile = root.findViewById(R.id.llVehicleAndTrailersProfile);
        llVehicleAndTrailersProfile.setOnClickListener(view -> {

            Bundle dataBundle = new Bundle();
            dataBundle.putString("origin", "principal");

            Intent intent = new Intent(getContext(), VsVehicleProfileActivity.class).putExtras(dataBundle);
            startActivity(intent);

            VsHomeFragment.this.getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        });

        // Acts only for Alberta rulesets; for others the listener does nothing. CompoundButton
        // also calls this listener when code calls setChecked with a new state, so the switch
        // changes made in updateDeferral, UpdateRemainingTimes and the deferral dialogs reach
        // these branches too.
        smDeferral.setOnCheckedChangeListener((compoundButton, value) -> {

            if (Utils.isAlberta(activeDriver.getRuleSet())) {

                if (value) {

                    DriverAcum driverAcum;

                    driverAcum = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());

                    // The availability code from EventManagerUtil selects the branch: 1 opens the
                    // Alberta deferral time picker, and 2, 3 and 4 uncheck the switch, re-enable
                    // it and show a matching alert. Any other value does nothing, so the switch
                    // stays checked.
                    int state = EventManagerUtil.IsDeferralAvailableForAlbertaCanada(activeDriver, lastDuty, driverAcum);
                    switch (state) {
                        case 1:
                            this.ShowOffDutyTimeDeferredAlberta();
                            break;
                        case 4:
                            mtvDeferral.setText(R.string.deferral);
                            this.smDeferral.setChecked(false);
                            this.smDeferral.setEnabled(true);
                            Utils.ShowDialog(this.getActivity(), getString(R.string.alert), getString(R.string.text_off_hours_limit));
                            break;
                        case 2:
                            mtvDeferral.setText(R.string.deferral);
                            this.smDeferral.setChecked(false);
                            this.smDeferral.setEnabled(true);
                            Utils.ShowDialog(this.getActivity(), getString(R.string.alert), getString(R.string.not_mandatory_hours));
                            break;
                        case 3:
                            smDeferral.setChecked(false);
                            mtvDeferral.setText(R.string.deferral);
                            this.smDeferral.setEnabled(true);
                            Utils.ShowDialog(this.getActivity(), getString(R.string.alert), getString(R.string.min_deferral_hours));
                            break;
                    }
                } else {
                    // Unchecking reloads the accumulator. On deferral day 2 the switch is checked
                    // again and locked; otherwise the deferral day and timestamp are reset to 0,
                    // the record is saved and queued for transfer, a NONE deferral event is
                    // created with the current time, and both deferral panels are closed.
                    DriverAcum driverAcumLocal = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());
                    this.activeDriverAcum = driverAcumLocal;
                    if (activeDriverAcum != null) {
                        if (activeDriverAcum.getDeferralDay() == 2) {
                            this.smDeferral.setChecked(true);
                            mtvDeferral.setText(R.string.deferral_day_2);
                            smDeferral.setEnabled(false);
                        } else {
                            mtvDeferral.setText(R.string.deferral);
                            this.smDeferral.setEnabled(true);
                            activeDriverAcum.setDeferralDay(0);
                            activeDriverAcum.setDeferralTimestamp(0);
                            DriverAcumBL.UpdateDriverAcum(activeDriverAcum);
                            DriverAcumBL.AddDriverAcumToTransfer(activeDriverAcum);
                            EventBL.createDeferralEvent(Core.EventCodeDeferral.NONE.getCode(), Core.EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal(), getString(R.string.text_remark_none), System.currentTimeMillis() / 1000, 0);
                            this.CloseDeferralView();
                            this.CloseDeferralViewCollapse();
                        }
                    }
                }
            }
        });

        // While a deferral is active and the full panel is visible, the collapsed tab is hidden,
        // so only one of the two shows.
        if (this.activeDriverAcum != null)
            if (this.activeDriverAcum.getDeferralDay() >= 1)
                if (viewDeferralInfo.getVisibility() == View.VISIBLE)
                    viewTimeDeferredCollapse.setVisibility(View.GONE);

        // Closing the full panel brings back the collapsed tab, and tapping the tab expands the
        // panel again.
        closeViewDeferral.setOnClickListener(view -> {
            this.CloseDeferralView();
            viewTimeDeferredCollapse.setVisibility(View.VISIBLE);
        });

        viewTimeDeferredCollapse.setOnClickListener(view -> {
            viewTimeDeferredCollapse.setVisibility(View.GONE);
            ShowDeferralView();
        });

        // A click listener rather than a checked-change listener, so programmatic setChecked calls
        // do not open these dialogs. The switch has already toggled when this runs. enable is true
        // when the driver's stored short haul value is not 1.
        smShortHaulExemption.setOnClickListener(view -> {

            boolean enable = activeDriver.getShortHaulEnabled() != 1;

            if (enable) {
                // The 7-day check result selects the dialog: 1 leads to the confirmation, 2 and 3
                // show a notice and uncheck the switch. Any other value shows nothing and leaves
                // the switch in its toggled state.
                int state = EventBL.validateShortHaulIn7Days(activeDriver);

                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
                alert.setCancelable(false);
                alert.setTitle(R.string.alert);
                alert.setPositiveButton(getContext().getString(R.string.accept), (dialog, which) -> {
                    dialog.dismiss();
                });
                switch (state) {
                    case 2:
                        alert.setMessage(R.string.text_taken_short_haul);
                        shortHaulDialog = alert.create();
                        shortHaulDialog.show();

                        smShortHaulExemption.setChecked(false);

                        break;
                    case 3:
                        alert.setMessage(R.string.text_not_return_home_bases);
                        shortHaulDialog = alert.create();
                        shortHaulDialog.show();

                        smShortHaulExemption.setChecked(false);

                        break;
                    case 1:
                        ShortHaulExemptionDialog(true);
                        break;
                }
            } else {
                // Turning the exemption off needs no validation, only the confirmation.
                ShortHaulExemptionDialog(false);
            }

        });

        // Start break, road inspection, DVIR, cycle recap, shipments and logs all follow the same
        // rule: while Utils.isVehicleInMotion holds, the driving warning is shown instead of the
        // action.
        llStartBreak.setOnClickListener(view -> {
            if (Utils.isVehicleInMotion(activeDriver, lastDuty)) {
                showDrivingAlertDialog();
            } else {
                showAlertDialogStartBreak();
            }
        });

        llRoadInspection.setOnClickListener(view -> {
            if (Utils.isVehicleInMotion(activeDriver, lastDuty)) {
                showDrivingAlertDialog();
            } else {
                startActivity(new Intent(getContext(), VsRoadSideInspectionActivity.class));
                VsHomeFragment.this.getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });

        llDVIR.setOnClickListener(view -> {
            if (Utils.isVehicleInMotion(activeDriver, lastDuty)) {
                showDrivingAlertDialog();
            } else {
                startActivity(new Intent(getContext(), VsDVIRReportsActivity.class));
                VsHomeFragment.this.getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });

        llCycleRecap.setOnClickListener(view -> {
            if (Utils.isVehicleInMotion(activeDriver, lastDuty)) {
                showDrivingAlertDialog();
            } else {
                showAlertDialogCycleRecap();
            }
        });

        llShipments.setOnClickListener(view -> {
            if (Utils.isVehicleInMotion(activeDriver, lastDuty)) {
                showDrivingAlertDialog();
            } else {
                startActivity(new Intent(getContext(), VsShipmentsActivity.class));
                VsHomeFragment.this.getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });

        llViewLogs.setOnClickListener(view -> {
            if (Utils.isVehicleInMotion(activeDriver, lastDuty)) {
                showDrivingAlertDialog();
            } else {
                startActivity(new Intent(getContext(), VsLogBookRecapActivity.class));
                VsHomeFragment.this.getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });
    }

    /**
     * Binds every view field from root and sets the ruleset-dependent visibility. It reads
     * activeDriver without a null check, so it relies on InitUI having loaded a driver.
     */
    private void LoadingUI() {

        this.acivInbox = root.findViewById(R.id.acivInbox);
        this.acivBluetoothConnection = root.findViewById(R.id.acivBluetoothConnection);
        this.acivECMConnection = root.findViewById(R.id.acivECMConnection);
        this.acivCheckEngine = root.findViewById(R.id.acivCheckEngine);
        this.mtvTimeInCurrentStatus = root.findViewById(R.id.mtvTimeInCurrentStatus);
        this.llTimes = root.findViewById(R.id.llTimes);
        this.llPossibleViolation = root.findViewById(R.id.llPossibleViolation);
        this.acivCurrentStatus = root.findViewById(R.id.acivCurrentStatus);
        this.mtvDriver = root.findViewById(R.id.mtvDriver);
        this.mtvTractorNumber = root.findViewById(R.id.mtvTractorNumber);
        this.llTrailers = root.findViewById(R.id.llTrailers);
        this.mtvTrailers = root.findViewById(R.id.mtvTrailers);
        this.llDeferral = root.findViewById(R.id.llDeferral);
        this.mtvDeferral = root.findViewById(R.id.mtvDeferral);

        this.llShortHaulExemption = root.findViewById(R.id.llShortHaulExemption);
        this.mtvShortHaulExemption = root.findViewById(R.id.mtvShortHaulExemption);
        this.smShortHaulExemption = root.findViewById(R.id.smShortHaulExemption);
        this.mtvRuleset = root.findViewById(R.id.mtvRuleset);

        this.mtvCycleHeader = root.findViewById(R.id.mtvCycleHeader);
        this.mtvDriveAmount = root.findViewById(R.id.mtvDriveAmount);
        this.mtvShiftAmount = root.findViewById(R.id.mtvShiftAmount);
        this.mtvCycleAmount = root.findViewById(R.id.mtvCycleAmount);
        this.mtvDriveUsed = root.findViewById(R.id.mtvDriveUsed);
        this.mtvShiftUsed = root.findViewById(R.id.mtvShiftUsed);
        this.mtvCycleUsed = root.findViewById(R.id.mtvCycleUsed);
        this.mtvDriveRemaining = root.findViewById(R.id.mtvDriveRemaining);
        this.mtvShiftRemaining = root.findViewById(R.id.mtvShiftRemaining);
        this.mtvCycleRemaining = root.findViewById(R.id.mtvCycleRemaining);
        this.mtvViolationTimeRemaing = root.findViewById(R.id.mtvViolationTimeRemaing);
        this.mtvPossibleViolation = root.findViewById(R.id.mtvPossibleViolation);
        this.mtvCurrentStatus = root.findViewById(R.id.mtvCurrentStatus);
        this.llCurrentStatus = root.findViewById(R.id.llCurrentStatus);
        this.smAdverseConditions = root.findViewById(R.id.smAdverseConditions);
        this.mtvAdverseConditions = root.findViewById(R.id.mtvAdverseConditions);
        this.smDeferral = root.findViewById(R.id.smDeferral);
        llStartBreak = root.findViewById(R.id.llStartBreak);
        llRoadInspection = root.findViewById(R.id.llRoadInspection);
        llDVIR = root.findViewById(R.id.llDVIR);
        llCycleRecap = root.findViewById(R.id.llCycleRecap);
        llShipments = root.findViewById(R.id.llShipment);
        llViewLogs = root.findViewById(R.id.llViewLogs);

        this.viewDeferralInfo = root.findViewById(R.id.viewTimeDeferred);
        this.tvDeferralDay = viewDeferralInfo.findViewById(R.id.tvDeferralDay);
        this.tvOffDutyTimeValue = viewDeferralInfo.findViewById(R.id.tvOffDutyTimeValue);
        this.tvDeferralTimeValue = viewDeferralInfo.findViewById(R.id.tvDeferralTimeValue);
        this.tvDiffTimeValue = viewDeferralInfo.findViewById(R.id.tvDiffTimeValue);

        this.viewTimeDeferredCollapse = root.findViewById(R.id.viewTimeDeferredCollapse);
        this.closeViewDeferral = viewDeferralInfo.findViewById(R.id.ivCloseDeferral);
        this.tvDiffTimeValueCollapse = viewTimeDeferredCollapse.findViewById(R.id.tvDiffTimeValueCollapse);
        this.ivLeft = viewTimeDeferredCollapse.findViewById(R.id.ivLeft);
        this.ivLeft.setVisibility(View.GONE);
        this.ivRight = viewTimeDeferredCollapse.findViewById(R.id.ivRight);

        // The cycle column is shown for every ruleset except Mexico and Alberta.
        // UpdateRemainingTimes applies the same split on each refresh.
        if (!Utils.isMexico(activeDriver.getRuleSet()) && !Utils.isAlberta(activeDriver.getRuleSet())) {
            this.mtvCycleHeader.setVisibility(View.VISIBLE);
            this.mtvCycleAmount.setVisibility(View.VISIBLE);
            this.mtvCycleUsed.setVisibility(View.VISIBLE);
            this.mtvCycleRemaining.setVisibility(View.VISIBLE);
        } else {
            this.mtvCycleHeader.setVisibility(View.GONE);
            this.mtvCycleAmount.setVisibility(View.GONE);
            this.mtvCycleUsed.setVisibility(View.GONE);
            this.mtvCycleRemaining.setVisibility(View.GONE);
        }

        // The switch starts checked when the driver's stored adverse value is positive; the
        // checked-change listener attached in LoadingEvent then keeps the label matched to the
        // switch.
        this.smAdverseConditions.setChecked(activeDriver.getAdverseConditions() > 0);

        // Deferral exists only for Canada rulesets, so the row is hidden for all others.
        if (Utils.isCanada(activeDriver.getRuleSet())) {
            llDeferral.setVisibility(View.VISIBLE);
        } else {
            llDeferral.setVisibility(View.GONE);
        }

        // The collapsed tab's arrow depends on orientation: left in landscape and right in
        // portrait, the same choice CloseDeferralView makes.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.ivRight.setVisibility(View.GONE);
            this.ivLeft.setVisibility(View.VISIBLE);
        } else {
            this.ivRight.setVisibility(View.VISIBLE);
            this.ivLeft.setVisibility(View.GONE);
        }

        // For rulesets where Utils.isAsphalt holds and the driver already has short haul enabled,
        // the switch is checked without a dialog (setChecked does not fire the click listener),
        // and a tooltip explains the state. Once the switch is checked, later runs skip this
        // block.
        if (activeDriver != null && Utils.isAsphalt(activeDriver.getRuleSet()) && activeDriver.getShortHaulEnabled() == 1 && !smShortHaulExemption.isChecked()) {
            smShortHaulExemption.setChecked(true);
            new SimpleTooltip.Builder(getContext())
                    .anchorView(smShortHaulExemption)
                    .text(getString(R.string.text_under_short_haul))
                    .gravity(Gravity.BOTTOM)
                    .dismissOnOutsideTouch(true)
                    .dismissOnInsideTouch(true)
                    .modal(true)
                    .animated(true)
                    .transparentOverlay(true)
                    .contentView(R.layout.tooltip_custom, R.id.tv_text)
                    .focusable(true)
                    .build()
                    .show();
        }
    }

    /**
     * Confirmation for changing short haul. Cancel sets the switch back to !enable, the state
     * before the click. OK stores 1 with the current epoch seconds, or 0 with timestamp 0, saves
     * the driver, puts it back into MySingleton, recalculates times, and sets the switch to the
     * confirmed state.
     */
    private void ShortHaulExemptionDialog(boolean enable) {
        try {

            if (shortHaulDialog != null && shortHaulDialog.isShowing())
                shortHaulDialog.dismiss();

            final AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.CustomAlertDialog)
                    .setTitle(getString(R.string.warning))
                    .setMessage(enable ? getString(R.string.text_enabled_short_haul) : getString(R.string.text_disable_short_haul))
                    .setCancelable(true)
                    .setNegativeButton(getString(R.string.cancel), (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                        smShortHaulExemption.setChecked(!enable);
                    })
                    .setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> {

                        activeDriver.setShortHaulEnabled(enable ? 1 : 0);
                        activeDriver.setShortHaulTimestamp(enable ? System.currentTimeMillis() / 1000 : 0);
                        DriverBL.UpdateDriver(activeDriver);
                        MySingleton.getInstance().setActiveDriver(activeDriver);
                        // Called from the UI thread here; runOnUiThread then runs the update at
                        // once, so the short haul amounts change before the dialog closes.
                        UpdateRemainingTimes();
                        smShortHaulExemption.setChecked(enable);

                        if (enable) {
                            new SimpleTooltip.Builder(getContext())
                                    .anchorView(smShortHaulExemption)
                                    .text(getString(R.string.text_under_short_haul))
                                    .gravity(Gravity.BOTTOM)
                                    .dismissOnOutsideTouch(true)
                                    .dismissOnInsideTouch(true)
                                    .modal(true)
                                    .animated(true)
                                    .transparentOverlay(true)
                                    .contentView(R.layout.tooltip_custom, R.id.tv_text)
                                    .focusable(true)
                                    .build()
                                    .show();
                        }

                        dialogInterface.dismiss();
                    });
            shortHaulDialog = builder.create();
            shortHaulDialog.show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Shows the full deferral panel in place of the collapsed tab and slides it in. In an
     * orientation that is neither landscape nor portrait it returns without an animation, but the
     * panel is already visible.
     */
    public void ShowDeferralView() {

        this.viewTimeDeferredCollapse.setVisibility(View.GONE);
        viewDeferralInfo.setVisibility(View.VISIBLE);

        Animation animation;

        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.move_right_to_left);
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.move);
        } else {
            return;
        }

        viewDeferralInfo.startAnimation(animation);
    }

    public void CloseDeferralViewCollapse() {
        if (this.viewTimeDeferredCollapse.getVisibility() == View.VISIBLE) {
            this.viewTimeDeferredCollapse.setVisibility(View.GONE);
        }
    }

    /**
     * Slides the panel out and switches the tab arrow to match the orientation. The visibility is
     * set to GONE right after the animation starts; in other orientations the panel is hidden
     * without an animation.
     */
    public void CloseDeferralView() {

        if (this.viewDeferralInfo.getVisibility() == View.VISIBLE) {

            Animation animation;
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                animation = AnimationUtils.loadAnimation(getContext(), R.anim.move_out_right);
                this.ivRight.setVisibility(View.GONE);
                this.ivLeft.setVisibility(View.VISIBLE);
                viewDeferralInfo.startAnimation(animation);
            } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                animation = AnimationUtils.loadAnimation(getContext(), R.anim.move_out);
                viewDeferralInfo.startAnimation(animation);

                this.ivRight.setVisibility(View.VISIBLE);
                this.ivLeft.setVisibility(View.GONE);
            }

            this.viewDeferralInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Reloads the shared driver state from MySingleton and the BL classes, then refreshes the
     * status, the server message and the times. Any exception is logged, so the screen keeps
     * whatever state it had.
     */
    private void InitUI() {

        activeDriver = MySingleton.getInstance().getActiveDriver();

        try {
            if (activeDriver != null) {

                activeDriverAcum = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());
                lastDuty = EventBL.GetLastActiveDutyStatus(this.activeDriver, true);
                drivers = DriverBL.GetDrivers();
                coDriver = MySingleton.getInstance().getCoDriver();

                refreshUIAfterNewDutyStatusChange();

                if (activeDriverAcum != null)
                    if (activeDriverAcum.getDeferralDay() >= 1)
                        if (this.viewDeferralInfo.getVisibility() == View.VISIBLE)
                            this.viewTimeDeferredCollapse.setVisibility(View.GONE);

            }

            // When the ELD's automatic location flag is 1 it is set to 0 and the ELD is saved, so
            // later calls do not repeat the write.
            if (MySingleton.getInstance().getEld().getAutomaticLocation() == 1) {
                MySingleton.getInstance().getEld().setAutomaticLocation(0);
                EldBL.AddEld(MySingleton.getInstance().getEld());
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }

    /**
     * Requires both an active driver and a last duty status. The first time after login
     * (startedLogin == 1) the flag is cleared and saved and the information dialog is shown, so
     * later runs skip it. The time calculation is started on a background thread, which hands the
     * view work to the UI thread.
     */
    private void refreshUIAfterNewDutyStatusChange() {
        try {
            if (this.activeDriver != null && this.lastDuty != null) {
                if (this.activeDriverAcum != null) {
                    if (this.activeDriver.getStartedLogin() == 1) {
                        this.activeDriver.setStartedLogin(0);
                        ShowDialogForLogin();
                        DriverBL.UpdateDriver(this.activeDriver);
                    }
                    ShowMessageFromServer();
                }

                activeButton();

                new Thread(() -> {
                    this.UpdateRemainingTimes();
                }).start();

            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }

    /**
     * The short haul row is visible only for rulesets EventManagerUtil allows to use the 16-hour
     * short haul exemption.
     */
    private void updateShortHaulExemption() {
        try {
            if (activeDriver != null && EventManagerUtil.isRuleSetAllowToUse16ShortHaulExemption(activeDriver.getRuleSet())) {
                this.llShortHaulExemption.setVisibility(View.VISIBLE);
            } else
                this.llShortHaulExemption.setVisibility(View.GONE);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Matches the deferral label, switch state and panels to activeDriverAcum's deferral day.
     * Alberta works in shifts 1 and 2; other Canada rulesets work in days 1 and 2; all other
     * rulesets return at once. The branches for an active deferral return before the final
     * CloseDeferralViewCollapse, so the tab is hidden only when no deferral is shown.
     */
    private void updateDeferral() {
        try {
            if (this.activeDriver != null) {

                int ruleSetCode = this.activeDriver.getRuleSet();

                if (Utils.isAlberta(ruleSetCode)) {

                    if (smDeferral.isChecked()) {

                        int offDutyTimeDeferred;
                        if (this.activeDriverAcum.getDeferralDay() == 1) {
                            mtvDeferral.setText(R.string.deferral_shift_1);
                            smDeferral.setEnabled(true);
                            offDutyTimeDeferred = activeDriverAcum.getOffDutyTimeDeferred();
                            updateTimesOfDeferralAlberta(offDutyTimeDeferred);
                            return;
                        } else if (this.activeDriverAcum.getDeferralDay() == 2) {
                            mtvDeferral.setText(R.string.deferral_shift_2);
                            smDeferral.setChecked(true);
                            smDeferral.setEnabled(false);
                            offDutyTimeDeferred = activeDriverAcum.getOffDutyTimeDeferred();
                            updateTimesOfDeferralAlberta(offDutyTimeDeferred);
                            return;
                        } else {
                            mtvDeferral.setText(R.string.deferral);
                            smDeferral.setEnabled(true);
                            smDeferral.setChecked(false);
                            this.CloseDeferralView();
                        }
                    } else {
                        mtvDeferral.setText(R.string.deferral);
                        smDeferral.setEnabled(true);
                        smDeferral.setChecked(false);
                        this.CloseDeferralView();
                    }
                } else {
                    if (!Utils.isCanada(ruleSetCode))
                        return;

                    if (!smDeferral.isChecked()) {
                        mtvDeferral.setText(R.string.deferral);
                        smDeferral.setEnabled(true);
                        smDeferral.setChecked(false);
                        this.CloseDeferralView();
                    } else {
                        long currentTimestamp = System.currentTimeMillis() / 1000;

                        int offDutyTimeDeferred;
                        if (this.activeDriverAcum.getDeferralDay() == 1) {

                            mtvDeferral.setText(R.string.deferral_day_1);
                            smDeferral.setEnabled(true);

                            // Day 1 is shown as day 2 with the switch locked once 86400 seconds
                            // have passed since the deferral timestamp. Example: timestamp 1000
                            // and now 88000 differ by 87000, so the label becomes day 2.
                            if (currentTimestamp - activeDriverAcum.getDeferralTimestamp() >= 86400) {
                                mtvDeferral.setText(R.string.deferral_day_2);
                                smDeferral.setChecked(true);
                                smDeferral.setEnabled(false);
                            }

                            offDutyTimeDeferred = activeDriverAcum.getOffDutyTimeDeferred();
                            updateTimesOfDeferral(offDutyTimeDeferred);
                            return;

                        } else if (this.activeDriverAcum.getDeferralDay() == 2) {
                            mtvDeferral.setText(R.string.deferral_day_2);
                            smDeferral.setChecked(true);
                            smDeferral.setEnabled(false);

                            offDutyTimeDeferred = activeDriverAcum.getOffDutyTimeDeferred();
                            updateTimesOfDeferral(offDutyTimeDeferred);
                            return;

                        } else {
                            mtvDeferral.setText(R.string.deferral);
                            smDeferral.setEnabled(true);
                            smDeferral.setChecked(false);
                            this.CloseDeferralView();
                        }
                    }

                }

                // Reached only when no deferral is active, so the collapsed tab is hidden.
                this.CloseDeferralViewCollapse();
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }

    /**
     * Fills the Canada deferral panel. value is the deferred off-duty time in minutes, and
     * offDutyTimeValue starts as the accumulator's daily off-duty hours. While the current status
     * counts as off time, the time since the status change is added if it is at least half an
     * hour: 2 hours ago adds 2.0, and 20 minutes ago (0.33) adds nothing.
     */
    private void updateTimesOfDeferral(int value) {

        try {

            if (this.activeDriver != null && this.activeDriverAcum != null) {

                double offDutyTimeValue = activeDriverAcum.getOffDailyAcum();
                long newStatusTimestamp = System.currentTimeMillis() / 1000;
                long driverTimestamp = activeDriverAcum.getDayStartTimestamp();
                long externTimestamp = DayEventManagerCanada.GetDayStartTime(activeDriverAcum.getDayStartTimestamp(), newStatusTimestamp);

                double off = 0;

                if (lastDuty != null && EventBL.newStatusIsOffTime(lastDuty)) {

                    long timeDiference = newStatusTimestamp - driverTimestamp;

                    // This branch applies when at least a day has passed since the accumulator's
                    // day start and the current time is past the newly computed day start. A
                    // stretch under half an hour then sets the off-duty value to 0.
                    if (newStatusTimestamp > externTimestamp && timeDiference >= 86400) {

                        // a new day started: off duty time counts from the day start
                        off = (newStatusTimestamp - externTimestamp) / 3600.0;

                        if (off >= 0.5)
                            offDutyTimeValue = off;
                        else
                            offDutyTimeValue = 0;
                    } else {
                        off = (newStatusTimestamp - lastDuty.getTimestamp()) / 3600.0;
                        if (off >= .5)
                            offDutyTimeValue += off;
                    }
                }

                int deferralDay = this.activeDriverAcum.getDeferralDay();
                switch (deferralDay) {
                    case 1:

                        // On day 1, when the deferral timestamp differs from the day start, only
                        // the current off stretch is shown, otherwise the daily total. Hours are
                        // multiplied by 60 because getTimeInText takes minutes.
                        if (activeDriverAcum.getDeferralTimestamp() != activeDriverAcum.getDayStartTimestamp()) {
                            tvOffDutyTimeValue.setText(getTimeInText(off * 60));
                        } else {
                            tvOffDutyTimeValue.setText(getTimeInText(offDutyTimeValue * 60));
                        }

                        tvDeferralTimeValue.setText(getTimeInText(value));
                        // Day 1 shows 600 minus the deferred minutes and day 2 shows 600 plus
                        // them. Example: value 90 gives 510 = "08:30" on day 1 and 690 = "11:30"
                        // on day 2.
                        tvDiffTimeValue.setText(getTimeInText(600 - value));
                        tvDiffTimeValueCollapse.setText(getTimeInText(600 - value));
                        tvDeferralDay.setText(getString(R.string.deferral_day_1_toolbar));

                        // A day 1 record older than 86400 seconds from its deferral timestamp is
                        // shown as day 2, matching the label change in updateDeferral.
                        if (newStatusTimestamp - activeDriverAcum.getDeferralTimestamp() >= 86400) {
                            tvDeferralDay.setText(getString(R.string.deferral_day_2_toolbar));
                            tvDiffTimeValue.setText(getTimeInText(600 + value));
                            tvDiffTimeValueCollapse.setText(getTimeInText(600 + value));
                        }

                        break;
                    case 2:

                        tvOffDutyTimeValue.setText(getTimeInText(offDutyTimeValue * 60));
                        tvDeferralTimeValue.setText(getTimeInText(value));
                        tvDiffTimeValue.setText(getTimeInText(600 + value));
                        tvDiffTimeValueCollapse.setText(getTimeInText(600 + value));
                        tvDeferralDay.setText(getString(R.string.deferral_day_2_toolbar));

                        break;
                }
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }

    }

    /**
     * Alberta version, counted in shifts on a 480-minute base. The off-duty value is only the
     * current off stretch, not a daily total. Example: value 60 gives 420 = "07:00" for shift 1
     * and 540 = "09:00" for shift 2.
     */
    private void updateTimesOfDeferralAlberta(int value) {

        try {

            if (this.activeDriver != null && this.activeDriverAcum != null) {

                long nowTimeStamp = System.currentTimeMillis() / 1000;
                double off = 0;
                int isOff = lastDuty != null && EventBL.newStatusIsOffTime(lastDuty) ? 1 : 0;

                if (isOff == 1) {
                    off = (nowTimeStamp - lastDuty.getTimestamp()) / 3600.0;
                }

                int deferralDay = this.activeDriverAcum.getDeferralDay();
                switch (deferralDay) {
                    case 1:
                        tvOffDutyTimeValue.setText(getTimeInText(off * 60));
                        tvDeferralTimeValue.setText(getTimeInText(value));
                        tvDiffTimeValue.setText(getTimeInText(480 - value));
                        tvDiffTimeValueCollapse.setText(getTimeInText(480 - value));
                        tvDeferralDay.setText(getString(R.string.deferral_shift_1_toolbar));
                        break;
                    case 2:
                        tvOffDutyTimeValue.setText(getTimeInText(off * 60));
                        tvDeferralTimeValue.setText(getTimeInText(value));
                        tvDiffTimeValue.setText(getTimeInText(480 + value));
                        tvDiffTimeValueCollapse.setText(getTimeInText(480 + value));
                        tvDeferralDay.setText(getString(R.string.deferral_shift_2_toolbar));
                        break;
                }

            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }

    }

    /**
     * Formats a number of minutes as "HH:mm" through a Calendar. The cast binds before the
     * division, so 135.7 gives hours 2 and minutes (int)(135.7 - 120) = 15, which is "02:15".
     * Exactly 60 gives hours 1 and minutes 0, "01:00", and 45 gives "00:45".
     */
    private String getTimeInText(double value) {
        try {
            @SuppressLint("SimpleDateFormat") DateFormat formatter = new SimpleDateFormat("HH:mm");
            Calendar calendar = Calendar.getInstance();

            int hours = (int) value / 60;
            int minutes = value == 60 ? 0 : (int) (value <= 60 ? value : value - (hours * 60));

            calendar.set(Calendar.HOUR_OF_DAY, hours);
            calendar.set(Calendar.MINUTE, minutes);

            return formatter.format(calendar.getTime());
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
        // Reached only when formatting throws; the failure is logged and "00:00" is shown.
        return "00:00";
    }

    private void showAlertDialog(AlertDialog.Builder builder, AlertDialog alertDialog) {
        try {

            if (alertDialog != null)
                alertDialog.dismiss();

            alertDialog = builder.create();
            alertDialog.show();
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }

    /**
     * Counts pending carrier edits. Events of the four assign/unidentified/co-driver action types
     * count only when their event code is 3, and every other event counts. Example: one
     * ASSIGN_UNIDENTIFIED_DUTY_STATUS event with code 1 plus one other event gives 1.
     */
    private void refreshInbox() {
        try {
            carrierEditsCount = 0;
            List<Event> events = EventBL.GetCarrierEditEvents(activeDriver.getHosDriverId());
            boolean hasEvents = false;

            if (events.size() > 0) {
                for (Event event : events) {

                    if (event.getEventType() == Core.EventTypeAction.ASSIGN_UNIDENTIFIED_DUTY_STATUS.toValue()
                            || event.getEventType() == Core.EventTypeAction.CHANGE_DUTY_STATUS_TO_UNIDENTIFIED.toValue()
                            || event.getEventType() == Core.EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER.toValue()
                            || event.getEventType() == Core.EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER_LOCAL.toValue()) {
                        if (event.getEventCode() == 3)
                            carrierEditsCount++;
                    } else {
                        carrierEditsCount++;
                    }
                }

                hasEvents = true;

                acivInbox.setEnabled(true);
                acivInbox.setImageDrawable(getResources().getDrawable(R.drawable.ic_mail_notification));

                // The click listener is attached only when events exist and stays attached
                // afterwards; the enabled flag set below decides whether it can fire.
                acivInbox.setOnClickListener(view -> {
                    startActivity(new Intent(getActivity(), VsCarrierEditListActivity.class));
                    getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                });

            } else {
                acivInbox.setEnabled(false);
                acivInbox.setImageDrawable(getResources().getDrawable(R.drawable.ic_mail_without_notifications));
            }

            // This block overrides the one above: the inbox is enabled with the notification icon
            // only when showMenu allows it and at least one event exists, so while driving the
            // inbox stays disabled even with pending edits.
            if (showMenu() && hasEvents) {
                acivInbox.setEnabled(true);
                acivInbox.setImageDrawable(getResources().getDrawable(R.drawable.ic_mail_notification));
            } else {
                acivInbox.setEnabled(false);
                acivInbox.setImageDrawable(getResources().getDrawable(R.drawable.ic_mail_without_notifications));
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }

    /**
     * The drawer item opens or closes the navigation drawer. The diagnostic and malfunction items
     * show the codes EventBL has logged as one comma-separated toast, and an empty list shows
     * nothing.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.drawer_layout:

                DrawerLayout drawerLayout = getActivity().findViewById(R.id.drawer_layout);
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
                // falls through: the logged diagnostics are shown as well
            case R.id.diagnostic:
                // Diagnostics are queried for the mobile id and the active driver's id, or 0 when
                // no driver is loaded. Example: two codes give one toast with their values joined
                // by ", ".
                String diag = "";
                List<Core.DiagnosticCode> diags = EventBL.GetDiagnosticsLogged(MySingleton.getInstance().getMobileId(), activeDriver != null ? activeDriver.getHosDriverId() : 0);
                if (diags.size() > 0) {
                    for (Core.DiagnosticCode dc : diags) {
                        if (diag.length() > 0)
                            diag += ", ";
                        diag += dc.getValue();
                    }
                    Toast.makeText(getContext(), diag, Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.malfunction:
                String malfunction = "";
                List<Core.MalfunctionCode> malfunctions = EventBL.GetMalfunctionsLogged(MySingleton.getInstance().getMobileId());
                if (malfunctions.size() > 0) {
                    for (Core.MalfunctionCode mc : malfunctions) {
                        if (malfunction.length() > 0)
                            malfunction += ", ";
                        malfunction += mc.getValue();
                    }
                    Toast.makeText(getContext(), malfunction, Toast.LENGTH_LONG).show();
                }
                break;
        }

        // The result comes from the superclass, which returns false by default in Fragment, so
        // these items are not reported as consumed here.
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Core refresh, run on the UI thread. The steps in order: connection and check engine icons,
     * operating mode icons, a fallback load of lastDuty, a fresh DriverAcum, hour limits for the
     * ruleset, jurisdiction, adverse conditions and short haul, the next violation, the time in
     * the current status, used and remaining columns per ruleset family, the widget status, and
     * the deferral switch. The inbox, deferral and short haul views are refreshed even when no
     * driver is active.
     */
    private void UpdateRemainingTimes() {

        try {
            getActivity().runOnUiThread(() -> {
                String PossibleViolation = "";
                long nowTimestamp = System.currentTimeMillis() / 1000;

                this.checkBluetoothAndECMConnectionIcons();
                this.checkCheckEngineIcon();

                if (activeDriver != null) {

                    checkOperatingMode();

                    if (lastDuty == null) {
                        lastDuty = EventBL.GetLastActiveDutyStatusChangeWithDriver(activeDriver.getHosDriverId());
                    }

                    // Read fresh on every run and kept in a local variable; the activeDriverAcum
                    // field used by the deferral views and the adverse check is not replaced here.
                    DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());

                    int ruleSetCode = activeDriver.getRuleSet();

                    // For a Canada deferral on day 1 with the switch on, once 86400 seconds have
                    // passed since the deferral timestamp, the record moves to day 2 with a new
                    // day start. The change is made on the object returned above; this method does
                    // not save it.
                    if (driverAcum != null && Utils.isCanada(ruleSetCode) && smDeferral.isChecked() && driverAcum.getDeferralDay() == 1) {
                        if ((nowTimestamp - driverAcum.getDeferralTimestamp()) >= 86400) {
                            long newStatusTimestamp = DayEventManagerCanada.GetDayStartTime(driverAcum.getDayStartTimestamp(), nowTimestamp);
                            driverAcum.setDeferralDay(2);
                            driverAcum.setDayStartTimestamp(newStatusTimestamp);
                        }
                    }

                    String GPSLocation = Utils.getLatitude(lastDuty, ruleSetCode);
                    // The extended adverse amounts are used only when the ruleset allows adverse
                    // conditions and the driver's adverse value is exactly 1.
                    boolean useAdveverseCondition = EventManagerUtil.useAdveverseCondition(activeDriver.getRuleSet());
                    int CycleAmount = EventManagerUtil.getOnDutyCycleHoursAmount(ruleSetCode, activeDriver.getJurisdictionCode());
                    int ShiftAmount = EventManagerUtil.getOnDutyShiftHoursAmount(ruleSetCode, activeDriver.getJurisdictionCode(), useAdveverseCondition && activeDriver.getAdverseConditions() == 1, activeDriver.getShortHaulEnabled() == 1);
                    int DriveAmount = EventManagerUtil.getDrivingShiftHoursAmount(ruleSetCode, activeDriver.getJurisdictionCode(), useAdveverseCondition && activeDriver.getAdverseConditions() == 1);

                    String timeInCurrentStatus = "";
                    boolean isDeferral = false;

                    if (driverAcum != null && lastDuty != null) {

                        String currentDutyStatus = EventBL.GetNewDutyStatus(lastDuty);
                        resetShift = false;

                        int DriveDailyAmount = EventManagerUtil.getDrivingDailyHoursAmount(ruleSetCode, activeDriver.getJurisdictionCode(), driverAcum.getDeferralDay(), activeDriver.getAdverseConditions() == 1);
                        int ShiftDailyAmount = EventManagerUtil.getOnDutyDailyHoursAmount(ruleSetCode, activeDriver.getJurisdictionCode(), activeDriver.getAdverseConditions() == 1);

                        advCondStatus = checkAdverseConditionStatus(ruleSetCode, GPSLocation, currentDutyStatus);

                        // A "NORMAL_COND" result overrides the driver's stored adverse value: all
                        // four amounts are recomputed without the adverse extension, while short
                        // haul still applies to the shift amount.
                        if (advCondStatus.equals("NORMAL_COND")) {
                            DriveAmount = EventManagerUtil.getDrivingShiftHoursAmount(ruleSetCode, activeDriver.getJurisdictionCode(), false);
                            ShiftAmount = EventManagerUtil.getOnDutyShiftHoursAmount(ruleSetCode, activeDriver.getJurisdictionCode(), false, activeDriver.getShortHaulEnabled() == 1);
                            DriveDailyAmount = EventManagerUtil.getDrivingDailyHoursAmount(ruleSetCode, activeDriver.getJurisdictionCode(), driverAcum.getDeferralDay(), false);
                            ShiftDailyAmount = EventManagerUtil.getOnDutyDailyHoursAmount(ruleSetCode, activeDriver.getJurisdictionCode(), false);
                        }

                        mtvDriveAmount.setText(timeFormatter.getFormattedValue(DriveAmount));
                        mtvShiftAmount.setText(timeFormatter.getFormattedValue(ShiftAmount));
                        mtvCycleAmount.setText(timeFormatter.getFormattedValue(CycleAmount));

                        // Each ruleset provides its own violation manager. When there is none, or
                        // it returns no violation, the violation row is cleared and hidden.
                        ViolationManager violationManager = ViolationFactory.MakeViolationManager(ruleSetCode);
                        if (violationManager != null) {
                            Violation violation = violationManager.getNextViolation(
                                    activeDriver, lastDuty, driverAcum, ruleSetCode,
                                    DriveAmount, ShiftAmount, 0, CycleAmount, ruleSetCode);

                            if (violation != null) {
                                // Only a violation still in the future is shown. One at or before
                                // now clears and hides the row.
                                if (violation.getViolationTimestamp() > nowTimestamp) {
                                    String violationTimeStr = Utils.FormatDateToString(violation.getViolationTimestamp(), nowTimestamp, "h ", "m");
                                    mtvViolationTimeRemaing.setText(violationTimeStr);
                                    llPossibleViolation.setVisibility(View.VISIBLE);

                                    // A violation code of -1 selects the reset_in text, the
                                    // Alberta 10- and 30-minute break codes select the
                                    // text_not_go_driving message, and every other code selects
                                    // possible_violation_in. The formatted remaining time is
                                    // appended after a space.
                                    if (violation.getViolationCode() == -1)
                                        PossibleViolation = getResources().getString(R.string.reset_in);
                                    else if (violation.getViolationCode() == Core.ALBERTA_VIOLATION_CODE.MINUTES_BREAK_10.getCode() ||
                                            violation.getViolationCode() == Core.ALBERTA_VIOLATION_CODE.MINUTES_BREAK_30.getCode()) {
                                        PossibleViolation = getString(R.string.text_not_go_driving);
                                    } else
                                        PossibleViolation = getResources().getString(R.string.possible_violation_in);

                                    PossibleViolation += " " + violationTimeStr;
                                } else {
                                    mtvViolationTimeRemaing.setText("");
                                    mtvPossibleViolation.setText("");
                                    llPossibleViolation.setVisibility(View.GONE);
                                }
                            } else {
                                mtvViolationTimeRemaing.setText("");
                                mtvPossibleViolation.setText("");
                                llPossibleViolation.setVisibility(View.GONE);
                            }
                        } else {
                            mtvViolationTimeRemaing.setText("");
                            mtvPossibleViolation.setText("");
                            llPossibleViolation.setVisibility(View.GONE);
                        }

                        // Despite the name, this is the time elapsed since the last status change,
                        // in seconds.
                        long timeRemaining = nowTimestamp - lastDuty.getTimestamp();
                        double hours = timeRemaining / 3600.0;
                        // Differences of 400,000 hours (1,440,000,000 seconds) or more leave the
                        // time in status empty instead of formatting it.
                        if (hours < 4e5) {
                            timeInCurrentStatus = Utils.FormatSecondToString(timeRemaining);
                        }

                        // The switch stays checked while the accumulator has any deferral day or
                        // while it is already checked, for Canada rulesets only. Applying it below
                        // fires the deferral listener whenever it changes the switch state.
                        isDeferral = Utils.isCanada(ruleSetCode) && (driverAcum.getDeferralDay() != 0 || smDeferral.isChecked());
                    }

                    // Driving hours used, from CurrentStatusManager. It feeds the used column, the
                    // remaining calculation and the widget status.
                    double value = CurrentStatusManager.GetDrivingShift(driverAcum, lastDuty, ruleSetCode, activeDriver);


                    double OnDutyShiftValue = 0;
                    // Mexico shows hours since the last break in the shift column, with a
                    // displayed amount of 5.0, and hides the cycle column. The widget receives 0
                    // for the cycle values.
                    if (Utils.isMexico(activeDriver.getRuleSet())) {

                        OnDutyShiftValue = CurrentStatusManager.GetHoursSinceBreak(activeDriver, driverAcum, lastDuty);
                        mtvShiftAmount.setText(timeFormatter.getFormattedValue(5.0f));
                        mtvDriveUsed.setText(timeFormatter.getFormattedValue((float) value));
                        mtvShiftUsed.setText(timeFormatter.getFormattedValue((float) OnDutyShiftValue));
                        this.mtvCycleHeader.setVisibility(View.GONE);
                        this.mtvCycleAmount.setVisibility(View.GONE);
                        this.mtvCycleUsed.setVisibility(View.GONE);
                        this.mtvCycleRemaining.setVisibility(View.GONE);

                        double avalue = DriveAmount - value;
                        // Remainders below zero show as 0, so 11 - 12.5 shows 00:00; 11 - 8.75
                        // shows 02:15.
                        double aRemaining = (avalue) <= 0 ? 0 : avalue;
                        double bvalue = ShiftAmount - OnDutyShiftValue;
                        double bRemaining = (bvalue) <= 0 ? 0 : bvalue;

                        mtvDriveRemaining.setText(timeFormatter.getFormattedValue(aRemaining));
                        mtvShiftRemaining.setText(timeFormatter.getFormattedValue(bRemaining));

                        MySingleton.getInstance().getWidgetStatus().setCurrentAmountDriving(value);
                        MySingleton.getInstance().getWidgetStatus().setCurrentAmountShift(OnDutyShiftValue);
                        MySingleton.getInstance().getWidgetStatus().setCurrentAmountCycle(0);
                        MySingleton.getInstance().getWidgetStatus().setDrivingShiftHoursAmount(DriveAmount);
                        MySingleton.getInstance().getWidgetStatus().setOnDutyShiftHoursAmount(ShiftAmount);
                        MySingleton.getInstance().getWidgetStatus().setCycleHoursAmount(0);
                    } else {
                        // Every ruleset except Mexico and Alberta shows all three columns. Each
                        // remainder is its amount minus the used hours, floored at 0: a 70-hour
                        // cycle with 64.5 used leaves 5.5.
                        if (!Utils.isAlberta(activeDriver.getRuleSet())) {
                            OnDutyShiftValue = CurrentStatusManager.GetOnDutyShift(driverAcum, lastDuty, ruleSetCode, activeDriver);
                            double OnDutyCycleValue = CurrentStatusManager.GetOnDutyCycle(driverAcum, lastDuty, ruleSetCode);

                            mtvDriveUsed.setText(timeFormatter.getFormattedValue((float) value));
                            mtvShiftUsed.setText(timeFormatter.getFormattedValue((float) OnDutyShiftValue));
                            mtvCycleUsed.setText(timeFormatter.getFormattedValue((float) OnDutyCycleValue));

                            double avalue = DriveAmount - value;
                            double aRemaining = (avalue) <= 0 ? 0 : avalue;

                            double bvalue = ShiftAmount - OnDutyShiftValue;
                            double bRemaining = (bvalue) <= 0 ? 0 : bvalue;

                            double cvalue = CycleAmount - OnDutyCycleValue;
                            double cRemaining = (cvalue) <= 0 ? 0 : cvalue;

                            mtvDriveRemaining.setText(timeFormatter.getFormattedValue(aRemaining));
                            mtvShiftRemaining.setText(timeFormatter.getFormattedValue(bRemaining));
                            mtvCycleRemaining.setText(timeFormatter.getFormattedValue(cRemaining));

                            this.mtvCycleHeader.setVisibility(View.VISIBLE);
                            this.mtvCycleAmount.setVisibility(View.VISIBLE);
                            this.mtvCycleUsed.setVisibility(View.VISIBLE);
                            this.mtvCycleRemaining.setVisibility(View.VISIBLE);

                            MySingleton.getInstance().getWidgetStatus().setCurrentAmountDriving(value);
                            MySingleton.getInstance().getWidgetStatus().setCurrentAmountShift(OnDutyShiftValue);
                            MySingleton.getInstance().getWidgetStatus().setCurrentAmountCycle(OnDutyCycleValue);
                            MySingleton.getInstance().getWidgetStatus().setDrivingShiftHoursAmount(DriveAmount);
                            MySingleton.getInstance().getWidgetStatus().setOnDutyShiftHoursAmount(ShiftAmount);
                            MySingleton.getInstance().getWidgetStatus().setCycleHoursAmount(CycleAmount);
                        } else {
                            // Alberta also uses hours since break for the shift column and hides
                            // the cycle column, but unlike Mexico it keeps the computed
                            // ShiftAmount shown earlier.
                            OnDutyShiftValue = CurrentStatusManager.GetHoursSinceBreak(activeDriver, driverAcum, lastDuty);
                            mtvDriveUsed.setText(timeFormatter.getFormattedValue((float) value));
                            mtvShiftUsed.setText(timeFormatter.getFormattedValue((float) OnDutyShiftValue));
                            this.mtvCycleHeader.setVisibility(View.GONE);
                            this.mtvCycleAmount.setVisibility(View.GONE);
                            this.mtvCycleUsed.setVisibility(View.GONE);
                            this.mtvCycleRemaining.setVisibility(View.GONE);

                            double avalue = DriveAmount - value;
                            double aRemaining = (avalue) <= 0 ? 0 : avalue;
                            double bvalue = ShiftAmount - OnDutyShiftValue;
                            double bRemaining = (bvalue) <= 0 ? 0 : bvalue;

                            mtvDriveRemaining.setText(timeFormatter.getFormattedValue(aRemaining));
                            mtvShiftRemaining.setText(timeFormatter.getFormattedValue(bRemaining));

                            MySingleton.getInstance().getWidgetStatus().setCurrentAmountDriving(value);
                            MySingleton.getInstance().getWidgetStatus().setCurrentAmountShift(OnDutyShiftValue);
                            MySingleton.getInstance().getWidgetStatus().setCurrentAmountCycle(0);
                            MySingleton.getInstance().getWidgetStatus().setDrivingShiftHoursAmount(DriveAmount);
                            MySingleton.getInstance().getWidgetStatus().setOnDutyShiftHoursAmount(ShiftAmount);
                            MySingleton.getInstance().getWidgetStatus().setCycleHoursAmount(0);
                        }
                    }

                    // The text is written only when non-empty; the paths that hide the violation
                    // row have already cleared it.
                    if (!PossibleViolation.isEmpty())
                        mtvPossibleViolation.setText(PossibleViolation);

                    // The widget receives the violation text on every run, so an empty string
                    // clears a previous message there.
                    MySingleton.getInstance().getWidgetStatus().setNextViolation(PossibleViolation);

                    mtvTimeInCurrentStatus.setText(timeInCurrentStatus);
                    MySingleton.getInstance().getWidgetStatus().setTimeStatus(timeInCurrentStatus);

                    MySingleton.getInstance().getWidgetStatus().setUserName(activeDriver.getHosUserName());


                    if (smDeferral != null) {
                        smDeferral.setChecked(isDeferral);
                    }
                }

                this.refreshInbox();
                this.updateDeferral();
                this.updateShortHaulExemption();
            });
        } catch (Exception e) {
            // Exceptions from scheduling the UI work are logged with their message.
            FirebaseCrashlytics.getInstance().log(Objects.requireNonNull(e.getMessage()));
        }

    }

    /**
     * Acts only when Utils.isRuleSetCanada holds. A driver or co-driver on a Canada ruleset is
     * logged out, with a message prefixed "Driver" or "Co-Driver", when the build flavor does not
     * allow Canada use. Exceptions are ignored.
     */
    private void VerifyCanadaPermission() {
        try {
            if (!Utils.isRuleSetCanada())
                return;

            if (activeDriver != null && Utils.isCanada(activeDriver.getRuleSet()) && !Utils.isFlavorAllowToUseCanada())
                TransferService.Logout(getContext(), activeDriver.getHosDriverId(), "principal", "Driver " + getString(R.string.text_account_locked_canada));

            if (coDriver != null && Utils.isCanada(coDriver.getRuleSet()) && !Utils.isFlavorAllowToUseCanada())
                TransferService.Logout(getContext(), coDriver.getHosDriverId(), "principal", "Co-Driver " + getString(R.string.text_account_locked_canada));

        } catch (Exception ex) {
        }
    }

    /**
     * Marks this fragment's activity as the foreground one in MySingleton. Without an active
     * driver it opens the login screen as a new task that clears the old one; otherwise it reruns
     * the full setup. Permissions are requested only while the vehicle is stopped, and the refresh
     * loop is restarted.
     */
    @Override
    public void onResume() {
        try {
            super.onResume();
            MySingleton.getInstance().setFlagStartActivity(true);
            MySingleton.getInstance().setCurrentForegroundActivity(getActivity());

            if (MySingleton.getInstance().getActiveDriver() == null) {
                Intent mainIntent = new Intent(getContext(), LoginActivity.class);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mainIntent);
            } else {
                InitUI();
                LoadingUI();
                LoadingEvent();
            }

            if(!Utils.isVehicleInMotion(activeDriver, lastDuty)) {
                this.askPermissions();
            }

            VerifyCanadaPermission();
            StartUIHandler();
        } catch (Exception e) {
            Log.e("FleetHos", "VsHomeFragment: onResume: ", e);
        }
    }

    /**
     * Handles "refreshPrincipalView" broadcasts carrying hosDriverId and status. When the
     * co-driver has just gone to driving ("D"), DriverBL.ToggleDriver swaps the roles and both
     * fields are read again from MySingleton, so the driving driver becomes the active one. InitUI
     * then reloads the state for whoever is active.
     */
    private BroadcastReceiver refreshViewReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if ("refreshPrincipalView".equals(intent.getAction())) {

                    String status = "";

                    int userId = intent.getIntExtra("hosDriverId", 0);
                    status = intent.getStringExtra("status");
                    if (coDriver != null && coDriver.getHosDriverId() == userId && "D".equals(status)) {
                        DriverBL.ToggleDriver();

                        activeDriver = MySingleton.getInstance().getActiveDriver();
                        coDriver = MySingleton.getInstance().getCoDriver();
                    }

                    InitUI();
                }
            }
        }
    };

    /**
     * Explanation dialog shown before the system location request. Both buttons store the
     * background location key, so askPermissions skips this dialog afterwards and goes straight to
     * PermissionController. They then request the permissions and dismiss the dialog. The dialog
     * is not cancelable.
     */
    private void ShowPermissionView(String title, String message) {
        try {
            getActivity().runOnUiThread(() -> {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.vs_dialog_permissions, null, false);
                TextView tvTitle = view.findViewById(R.id.tvTitle);
                TextView tvMessage = view.findViewById(R.id.tvMessage);
                Button btnAgree = view.findViewById(R.id.btnAgree);
                ImageView ivClose = view.findViewById(R.id.ivClose);
                tvTitle.setText(title);
                tvMessage.setText(message);

                btnAgree.setOnClickListener(v -> {
                    Utils.SaveKey(android.Manifest.permission.ACCESS_BACKGROUND_LOCATION, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                    this.askPermissions();

                    if (alertDialog != null && alertDialog.isShowing())
                        alertDialog.dismiss();
                });

                ivClose.setOnClickListener(v -> {
                    Utils.SaveKey(android.Manifest.permission.ACCESS_BACKGROUND_LOCATION, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                    this.askPermissions();
                    if (alertDialog != null && alertDialog.isShowing())
                        alertDialog.dismiss();
                });

                alertDialog = new AlertDialog.Builder(getContext(), R.style.CustomAlertDialog)
                        .setView(view)
                        .setCancelable(false)
                        .create();

                // The window animation is set between create and show, and the keyboard mode after
                // show, on the dialog window created by create().
                alertDialog.getWindow().setWindowAnimations(R.style.DialogAnimationUp);

                alertDialog.show();
                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("LogbookActivity.ShowEditView: " + e.getMessage());
        }
    }

    /**
     * Pending UpdateUI posts are removed before a new Handler replaces the old one, so onStart and
     * onResume both calling this leave a single refresh chain. The Handler binds to the calling
     * thread's looper, the main thread here, and the first run comes after refreshTime.
     */
    private void StartUIHandler() {

        try {
            if (this.handler != null)
                this.handler.removeCallbacks(UpdateUI);

            this.handler = new Handler();
            this.handler.postDelayed(UpdateUI, refreshTime);
        } catch (Exception ex) {

        }
    }

    /**
     * Clearing the field also stops a run in progress from reposting itself.
     */
    private void StopUIHandler() {
        try {
            if (this.handler != null)
                this.handler.removeCallbacks(UpdateUI);

            this.handler = null;
        } catch (Exception ex) {

        }
    }

    /**
     * Shows a stored server message once. It is skipped while the vehicle is in motion and for the
     * configurations tested by the Utils helpers. The saved "UpdateAppData" JSON is parsed with
     * Gson, its code and message are copied into MySingleton, and a required update that the
     * installed version already satisfies is cleared.
     */
    private void ShowMessageFromServer() {
        try {
            if (Utils.isVehicleInMotion(activeDriver, lastDuty) || Utils.isVeosphereConfig() || Utils.isGarminConfig() || Utils.isDVIRConfig())
                return;

            String responseData = "";

            responseData = Utils.GetValue("UpdateAppData");
            if (responseData != null && responseData.length() > 0) {
                Gson gson = new Gson();
                CheckAppVersionResponse updateApp = gson.fromJson(responseData, new TypeToken<CheckAppVersionResponse>() {
                }.getType());
                if (updateApp != null) {
                    MySingleton.getInstance().setCodeLogin(updateApp.getCode());
                    MySingleton.getInstance().setMessageFromServer(updateApp.getMessage());

                    if (updateApp.getCode().equals(Core.LoginCodeType.LOGIN_ERROR_REQUIRED_UPDATE.getCode()) && updateApp.getMinAppVersion() <= Utils.GetVersionCode()) {
                        this.clearMessageFromServer();
                    }
                }
            }

            if (MySingleton.getInstance().getMessageFromServer() != null && MySingleton.getInstance().getMessageFromServer().length() > 0 && MySingleton.getInstance().getCodeLogin() != 0) {
                // Optional update: the driver can choose Next or Update. The Update button opens
                // the app store page for this package and falls back to a web page when no store
                // app can handle the intent.
                if (MySingleton.getInstance().getCodeLogin().equals(Core.LoginCodeType.LOGIN_SUCCESS_OPTIONAL_UPDATE.getCode())) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
                    alert.setCancelable(false);
                    alert.setMessage(MySingleton.getInstance().getMessageFromServer());
                    alert.setNegativeButton(getActivity().getString(R.string.next), (dialog, which) -> {
                        dialog.dismiss();
                    });
                    alert.setPositiveButton(getActivity().getString(R.string.update), (dialog, which) -> {
                        final String appPackageName = getActivity().getPackageName();
                        try {
                            getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                    });
                    versionAlertDialog = alert.create();
                    versionAlertDialog.show();
                } else if (MySingleton.getInstance().getCodeLogin().equals(Core.LoginCodeType.LOGIN_ERROR_REQUIRED_UPDATE.getCode())) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
                    alert.setCancelable(false);
                    alert.setMessage(MySingleton.getInstance().getMessageFromServer());
                    alert.setPositiveButton(getActivity().getString(R.string.update), (dialog, which) -> {
                        final String appPackageName = getActivity().getPackageName();
                        try {
                            getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                    });
                    versionAlertDialog = alert.create();
                    versionAlertDialog.show();
                    // a required update keeps its message until the update happens
                    return;
                } else if (MySingleton.getInstance().getCodeLogin().equals(Core.LoginCodeType.FORCED_LOGOUT_UNAUTHORIZED.getCode())) {
                    // A forced logout uses the server's message as the logout reason. A plain
                    // success code shows the message in a simple alert, and any other code returns
                    // without clearing the message.
                    TransferService.Logout(getContext(), activeDriver.getHosDriverId(), "principal", MySingleton.getInstance().getMessageFromServer());
                } else if (MySingleton.getInstance().getCodeLogin().equals(Core.LoginCodeType.LOGIN_SUCCESS.getCode())) {
                    Utils.ShowDialog(this.getActivity(), getString(R.string.alert), MySingleton.getInstance().getMessageFromServer());
                } else {
                    return;
                }
            }

            // Reached for the handled codes other than a required update, and when there is no
            // message, so the message is not shown twice.
            this.clearMessageFromServer();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Empties the message and the stored JSON and resets the code to 0, so the next
     * ShowMessageFromServer call finds nothing to parse or show.
     */
    private void clearMessageFromServer() {
        try {
            MySingleton.getInstance().setMessageFromServer("");
            MySingleton.getInstance().setCodeLogin(0);
            Utils.SaveKey("UpdateAppData", "");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Alberta deferral picker, counted in minutes. The maximum is 240; when the driver has been
     * off between 4 and 8 hours it becomes the minutes still missing to 8 hours. Example: 5.5
     * hours off gives ceil(480 - 330) = 150, shown as "02:30". The picker starts at its maximum.
     */
    private void ShowOffDutyTimeDeferredAlberta() {

        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    LayoutInflater inflater = (LayoutInflater) VsHomeFragment.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View myView = inflater.inflate(R.layout.custom_off_duty_time_deferred_alberta, null, false);
                    SeekBar seekBar = myView.findViewById(R.id.seekBar);
                    TextView tvHoursValue = myView.findViewById(R.id.tvHoursValue);
                    TextView tvHours = myView.findViewById(R.id.tvHours);
                    TextView tvError = myView.findViewById(R.id.tvError);
                    tvError.setVisibility(View.INVISIBLE);

                    final SimpleDateFormat df = new SimpleDateFormat("HH:mm");
                    final Calendar calendar = Calendar.getInstance();

                    long nowTimeStamp = System.currentTimeMillis() / 1000;
                    double offHours = 0;

                    // Elapsed off time counts only when the last status is an off-time status;
                    // otherwise the maximum stays 240.
                    boolean isOffTime = EventBL.newStatusIsOffTime(lastDuty);
                    int max = 240;

                    if (isOffTime) {
                        offHours = (nowTimeStamp - lastDuty.getTimestamp()) / 3600.0;
                        if (offHours > 4 && offHours < 8) {
                            max = (int) Math.ceil((8 * 60) - (offHours * 60));
                        }
                    }

                    seekBar.setMax(max);
                    seekBar.setProgress(max);
                    // The unit label switches to hours at 60 minutes or more, and the value is
                    // split into hours and minutes: 150 gives 2 and 30.
                    tvHours.setText(VsHomeFragment.this.getString(max >= 60 ? R.string.hours : R.string.minutes));
                    int hours = max / 60;
                    int minutes = max % 60;

                    calendar.set(Calendar.HOUR_OF_DAY, hours);
                    calendar.set(Calendar.MINUTE, minutes);

                    tvHoursValue.setText(df.format(calendar.getTime()));

                    // A maximum of 0 leaves nothing to defer, so the error is shown immediately.
                    if (max == 0) {
                        tvError.setVisibility(View.VISIBLE);
                    }

                    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                            tvError.setVisibility(View.INVISIBLE);
                            tvHours.setText(getString(i >= 60 ? R.string.hours : R.string.minutes));

                            int hours = i / 60;
                            int minutes = i % 60;

                            calendar.set(Calendar.HOUR_OF_DAY, hours);
                            calendar.set(Calendar.MINUTE, minutes);

                            String value = df.format(calendar.getTime());

                            tvHoursValue.setText(value);

                            if (i == 0) {
                                tvError.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    });

                    alertDialogDeferral = new AlertDialog.Builder(VsHomeFragment.this.getActivity(), R.style.CustomAlertDialog)
                            .setView(myView)
                            .setTitle(VsHomeFragment.this.getString(R.string.enter_deferred_time_information))
                            .setCancelable(false)
                            .setPositiveButton(VsHomeFragment.this.getString(R.string.ok), null)
                            .setNegativeButton(VsHomeFragment.this.getString(R.string.cancel), null).create();

                    // The button listeners are attached after show because AlertDialog creates its
                    // buttons only when shown. Replacing the default listeners keeps the dialog
                    // open when the value is rejected.
                    alertDialogDeferral.show();


                    VsHomeFragment.this.alertDialogDeferral.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Cancel unchecks the switch, which for Alberta rulesets runs the
                            // unchecked branch of the switch listener.
                            VsHomeFragment.this.smDeferral.setChecked(false);
                            VsHomeFragment.this.smDeferral.setEnabled(true);

                            if (VsHomeFragment.this.alertDialogDeferral.isShowing()) {
                                VsHomeFragment.this.alertDialogDeferral.dismiss();

                            }
                        }
                    });

                    VsHomeFragment.this.alertDialogDeferral.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // A value of 0 is rejected with the error message, and the dialog
                            // stays open.
                            if (seekBar.getProgress() == 0) {
                                tvError.setVisibility(View.VISIBLE);
                                return;
                            }

                            // The deferral timestamp passed on is the moment this picker was
                            // built, not the moment OK is pressed.
                            ConfirmDeferralTime(
                                    seekBar.getProgress(),
                                    tvHoursValue.getText().toString(),
                                    tvHours.getText().toString(),
                                    nowTimeStamp,
                                    VsHomeFragment.this.getString(R.string.deferral_shift_1),
                                    VsHomeFragment.this.getString(R.string.text_remark_deferral_shift, String.valueOf(1))
                            );
                        }
                    });
                }
            });
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }

    /**
     * Canada deferral picker, counted in minutes. The maximum is 120, reduced by the accumulated
     * off time toward the daily 2-hour figure when that is under 2 hours. Example: 0.75 hours
     * gives 120 - 45 = 75, shown as "01:15". At 120 minutes the minutes part becomes 60 and is
     * reset to 0, giving "02:00".
     */
    private void ShowOffDutyTimeDeferred(DriverAcum driverAcum) {

        try {
            getActivity().runOnUiThread(() -> {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View myView = inflater.inflate(R.layout.dialog_vs_off_duty_time_deferred, null, false);
                SeekBar seekBar = myView.findViewById(R.id.seekBar);
                TextView tvHoursValue = myView.findViewById(R.id.tvHoursValue);
                TextView tvHours = myView.findViewById(R.id.tvHours);
                TextView tvError = myView.findViewById(R.id.tvError);
                tvError.setVisibility(View.INVISIBLE);

                final SimpleDateFormat df = new SimpleDateFormat("HH:mm");
                final Calendar calendar = Calendar.getInstance();

                int max = 120;
                if (driverAcum != null && driverAcum.getOff2HDailyAcum() < 2)
                    max = (int) Math.ceil(120 - (driverAcum.getOff2HDailyAcum() * 60));

                seekBar.setMax(max);
                seekBar.setProgress(max);
                tvHours.setText(getString(max >= 60 ? R.string.hours : R.string.minutes));
                int hours = max / 60;
                int minutes = max < 60 ? max : max - 60;
                minutes = minutes == 60 ? 0 : minutes;
                calendar.set(Calendar.HOUR_OF_DAY, hours);
                calendar.set(Calendar.MINUTE, minutes);

                tvHoursValue.setText(df.format(calendar.getTime()));

                if (max == 0) {
                    tvError.setVisibility(View.VISIBLE);
                }

                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                        tvError.setVisibility(View.INVISIBLE);
                        tvHours.setText(getString(i >= 60 ? R.string.hours : R.string.minutes));

                        int hours = i / 60;
                        int minutes = i < 60 ? i : i - 60;
                        minutes = minutes == 60 ? 0 : minutes;

                        calendar.set(Calendar.HOUR_OF_DAY, hours);
                        calendar.set(Calendar.MINUTE, minutes);

                        String value = df.format(calendar.getTime());

                        tvHoursValue.setText(value);

                        if (i == 0) {
                            tvError.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });

                alertDialogDeferral = new AlertDialog.Builder(getContext(), R.style.CustomAlertDialog)
                        .setView(myView)
                        .setTitle(getString(R.string.enter_deferred_time_information))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok), null)
                        .setNegativeButton(getString(R.string.cancel), null).create();

                alertDialogDeferral.show();

                alertDialogDeferral.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(view -> {
                    smDeferral.setChecked(false);
                    smDeferral.setEnabled(true);

                    if (alertDialogDeferral.isShowing())
                        alertDialogDeferral.dismiss();
                });

                alertDialogDeferral.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view -> {

                    if (seekBar.getProgress() == 0) {
                        tvError.setVisibility(View.VISIBLE);
                        return;
                    }

                    // The deferral timestamp is the current day's start, computed from the
                    // accumulator's day start and the current time.
                    long now = System.currentTimeMillis() / 1000;
                    long dayStart = DayEventManagerCanada.GetDayStartTime(activeDriverAcum.getDayStartTimestamp(), now);

                    ConfirmDeferralTime(
                            seekBar.getProgress(),
                            tvHoursValue.getText().toString(),
                            tvHours.getText().toString(),
                            dayStart,
                            getString(R.string.deferral_day_1),
                            getString(R.string.text_remark_deferral_day, String.valueOf(1))
                    );
                });
            });
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }

    /**
     * Second confirmation for a chosen deferral. OK marks the accumulator as deferral day 1 with
     * the given timestamp and minutes, updates the switch and label, saves the record and queues
     * it for transfer, creates a DAY_1 deferral event with the current time, opens the panel and
     * fills it for the ruleset. Cancel closes only this confirmation, leaving the picker open.
     */
    private void ConfirmDeferralTime(int value, String time, String timeValue, long dayStartTimestamp, String viewDeferral, String remark) {

        try {
            AlertDialog alertDialog = new AlertDialog.Builder(getContext(), R.style.CustomAlertDialog)
                    .setTitle(getString(R.string.alert))
                    .setMessage(getString(R.string.text_confirm_deferred_time, time, timeValue))
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> {

                        long now = System.currentTimeMillis() / 1000;

                        activeDriverAcum.setDeferralDay(1);
                        activeDriverAcum.setDeferralTimestamp(dayStartTimestamp);
                        activeDriverAcum.setOffDutyTimeDeferred(value);

                        mtvDeferral.setText(viewDeferral);
                        smDeferral.setEnabled(true);
                        smDeferral.setChecked(true);

                        activeDriverAcum.setOffDutyTimeDeferred(value);

                        DriverAcumBL.UpdateDriverAcum(activeDriverAcum);
                        DriverAcumBL.AddDriverAcumToTransfer(activeDriverAcum);
                        EventBL.createDeferralEvent(Core.EventCodeDeferral.DAY_1.getCode(), Core.EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal(), remark, now, value);

                        ShowDeferralView();

                        if (Utils.isAlberta(activeDriver.getRuleSet())) {
                            updateTimesOfDeferralAlberta(value);
                        } else {
                            updateTimesOfDeferral(value);
                        }

                        if (alertDialogDeferral.isShowing()) {
                            alertDialogDeferral.dismiss();
                        }

                        dialogInterface.dismiss();
                    }).create();

            alertDialog.show();

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }

    /**
     * Read-only information dialog shown once after login. Personal use, yard move and exemption
     * are checked when the driver's value is 1, and the exemption reason appears only when the
     * exemption is on.
     */
    public void ShowDialogForLogin() {
        try {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View myView = inflater.inflate(R.layout.dialog_vs_information, null, false);
            MaterialCheckBox mcbPU = myView.findViewById(R.id.mcbPU);
            MaterialCheckBox mcbYM = myView.findViewById(R.id.mcbYM);
            MaterialCheckBox mcbExemption = myView.findViewById(R.id.mcbExemption);
            LinearLayoutCompat llReasonExemption = myView.findViewById(R.id.llReasonExemption);
            MaterialTextView mtvReasonExemption = myView.findViewById(R.id.mtvReasonExemption);

            if (activeDriver.getPersonalUse() == 1)
                mcbPU.setChecked(true);
            else
                mcbPU.setChecked(false);

            if (activeDriver.getYardMove() == 1)
                mcbYM.setChecked(true);
            else
                mcbYM.setChecked(false);

            if (activeDriver.getExemption() == 1) {
                mcbExemption.setChecked(true);
                llReasonExemption.setVisibility(View.VISIBLE);
                mtvReasonExemption.setText(activeDriver.getReasonExemption());
            } else {
                mcbExemption.setChecked(false);
                llReasonExemption.setVisibility(View.GONE);
            }

            alertDialog = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog)
                    .setTitle(getString(R.string.exemption_mode_title))
                    .setView(myView)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();

            alertDialog.show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("VsHomeFragment.showDialogForLogin: " + e.getMessage());
        }
    }

    /**
     * On Android 10 and later, when the background location key has not been stored and
     * permissions are still missing, the explanation dialog is shown and true is returned.
     * Otherwise, and on older versions, the result comes from PermissionController.
     */
    private boolean askPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String[] permissions = PermissionController.getPermissions();

            if (Utils.GetValue(android.Manifest.permission.ACCESS_BACKGROUND_LOCATION).equals("") && PermissionController.needPermission(this.getContext(), permissions)) {
                String textMessage = this.getString(R.string.text_information_location);

                if (Utils.isDVIRConfig())
                    textMessage = this.getString(R.string.text_information_location_dvir);

                ShowPermissionView(this.getString(R.string.text_title_information_location), textMessage);
                return true;
            } else {
                return PermissionController.askPermissions(this.getActivity());
            }
        } else {
            return PermissionController.askPermissions(this.getActivity());
        }
    }

    /**
     * Maps the current status code from lastDuty to the status icon and label; a code not listed
     * leaves both unchanged.
     */
    private void activeButton() {
        String currentDutyStatus = EventBL.GetNewDutyStatus(lastDuty);
        switch (currentDutyStatus) {
            case "OFF":
                acivCurrentStatus.setImageDrawable(getContext().getDrawable(R.drawable.ic_rest));
                mtvCurrentStatus.setText(R.string.off_duty2);
                break;
            case "D":
                acivCurrentStatus.setImageDrawable(getContext().getDrawable(R.drawable.ic_driving));
                mtvCurrentStatus.setText(R.string.driving);
                break;
            case "ON":
                acivCurrentStatus.setImageDrawable(getContext().getDrawable(R.drawable.ic_packaging));
                mtvCurrentStatus.setText(R.string.on_duty2);
                break;
            case "SB":
                acivCurrentStatus.setImageDrawable(getContext().getDrawable(R.drawable.ic_sleep));
                mtvCurrentStatus.setText(R.string.sleeper);
                break;
            case "YM":
                acivCurrentStatus.setImageDrawable(getContext().getDrawable(R.drawable.ic_parking));
                mtvCurrentStatus.setText(R.string.yard_moves);
                break;
            case "PS":
                acivCurrentStatus.setImageDrawable(getContext().getDrawable(R.drawable.ic_passenger));
                mtvCurrentStatus.setText(R.string.passenger);
                break;
            case "PU":
                acivCurrentStatus.setImageDrawable(getContext().getDrawable(R.drawable.ic_driver));
                mtvCurrentStatus.setText(R.string.personal);
                break;
            case "ON-WT":
                acivCurrentStatus.setImageDrawable(getContext().getDrawable(R.drawable.ic_packaging));
                mtvCurrentStatus.setText(R.string.waiting_time);
                break;
        }
    }

    /**
     * The check engine icon is visible only with a Bluetooth configuration, an active driver, a
     * client whose DTC flag is 1, and a last DTC report that contains at least one code.
     */
    private void checkCheckEngineIcon() {
        if (acivCheckEngine != null) {

            HosClient hosClient = MySingleton.getInstance().getHosAppClient();
            if (Utils.isBluetoothConfig() && activeDriver != null && hosClient != null &&
                    hosClient.getDtcCodes() == 1) {
                DTCReport dtcReport = MySingleton.getInstance().getLastDTCReport();
                if (dtcReport != null && dtcReport.getCodes().size() != 0) {
                    acivCheckEngine.setVisibility(View.VISIBLE);
                } else
                    acivCheckEngine.setVisibility(View.GONE);
            } else
                acivCheckEngine.setVisibility(View.GONE);
        }
    }

    /**
     * The widget status is updated only when a widget id other than INVALID_APPWIDGET_ID is
     * stored. The Bluetooth icon changes only while it is visible. Each branch checks
     * getActivity() first because getResources on a detached fragment throws.
     */
    private void checkBluetoothAndECMConnectionIcons() {
        boolean existWidget = MySingleton.getInstance().getWidgetStatus().getmAppWidgetId() != AppWidgetManager.INVALID_APPWIDGET_ID;

        if (acivBluetoothConnection != null) {
            if (acivBluetoothConnection.getVisibility() == View.VISIBLE) {
                if (ConnectionManager.getInstance().isDeviceConnected()) {
                    if (getActivity() != null) {
                        acivBluetoothConnection.setImageDrawable(getResources().getDrawable(R.drawable.ic_bluetooth_connection_ok));
                        if (existWidget)
                            MySingleton.getInstance().getWidgetStatus().setActiveBluetooth(true);
                    }
                } else {
                    if (getActivity() != null) {
                        acivBluetoothConnection.setImageDrawable(getResources().getDrawable(R.drawable.ic_bluetooth_connection_fail));
                        if (existWidget)
                            MySingleton.getInstance().getWidgetStatus().setActiveBluetooth(false);
                    }
                }
            }
        }

        if (acivECMConnection != null) {
            if (ECMDataManager.getInstance().isECMConnected()) {
                if (getActivity() != null) {
                    acivECMConnection.setImageDrawable(getResources().getDrawable(R.drawable.ic_ecm_connection_ok));
                    if (existWidget)
                        MySingleton.getInstance().getWidgetStatus().setActiveECM(true);
                }
            } else {
                if (getActivity() != null) {
                    acivECMConnection.setImageDrawable(getResources().getDrawable(R.drawable.ic_ecm_connection_fail));
                    if (existWidget)
                        MySingleton.getInstance().getWidgetStatus().setActiveECM(false);
                }
            }
        }

    }

    /**
     * Applies the ruleset's adverse condition status to the switch and returns it. Without a
     * manager, or for an unknown status, it returns an empty string, and the caller keeps the
     * amounts based on the driver's stored value.
     */
    private String checkAdverseConditionStatus(int ruleSetCode, String GPSLocation, String currentDutyStatus) {

        AdverseConditionsManager adverseConditionsManager = AdverseConditionFactory.MakeAdverseConditionsManager(ruleSetCode);
        if (adverseConditionsManager != null) {
            String adverseConditionsStatusCode = adverseConditionsManager.getAdverseConditionStatus(ruleSetCode, activeDriverAcum, activeDriver.getJurisdictionCode(), lastDuty);

            switch (adverseConditionsStatusCode) {
                case "ENABLE_ADV_COND":
                    // When adverse conditions become available, the switch is enabled with a
                    // tooltip only in D or ON status; in any other status it stays disabled and is
                    // unchecked. An already enabled switch is left alone.
                    if (!smAdverseConditions.isEnabled()) {
                        if (currentDutyStatus.equals("D") || currentDutyStatus.equals("ON")) {
                            smAdverseConditions.setEnabled(true);
                            new SimpleTooltip.Builder(getContext())
                                    .anchorView(smAdverseConditions)
                                    .text(getString(R.string.adverse_conditions_allowed))
                                    .gravity(Gravity.TOP)
                                    .animated(true)
                                    .transparentOverlay(false)
                                    .build()
                                    .show();
                        } else {
                            if (smAdverseConditions.isChecked())
                                smAdverseConditions.setChecked(false);
                        }
                    }

                    return "ENABLE_ADV_COND";

                // Disabled but kept on: the switch is checked again when the driver's stored value
                // equals the factory's code for this ruleset. While checked, the last duty event
                // gets the adverse flag if it lacks it, and is then saved and queued for transfer.
                case "DISABLE_ADV_COND":
                    if (smAdverseConditions.isEnabled()) {
                        smAdverseConditions.setEnabled(false);
                    }

                    if (activeDriver.getAdverseConditions() == AdverseConditionFactory.getRuleSetCode(ruleSetCode) && !smAdverseConditions.isChecked())
                        smAdverseConditions.setChecked(true);

                    if (smAdverseConditions.isChecked()) {
                        boolean isAdverseStatusEnable = EventManagerUtil.isAdverseConditionEnable(ruleSetCode, lastDuty.getAdverseConditions());
                        if (!isAdverseStatusEnable) {
                            lastDuty.setAdverseConditions(EventManagerUtil.enableAdverseCondition(ruleSetCode, lastDuty.getAdverseConditions()));
                            EventBL.UpdateEvent(lastDuty);
                            EventBL.AddEventToTransfer(lastDuty, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                        }
                    }

                    return "DISABLE_ADV_COND";

                // Normal conditions disable and uncheck the switch.
                case "NORMAL_COND":
                    if (smAdverseConditions.isEnabled())
                        smAdverseConditions.setEnabled(false);
                    if (smAdverseConditions.isChecked())
                        smAdverseConditions.setChecked(false);

                    return "NORMAL_COND";
            }
        }

        return "";
    }

    private void checkOperatingMode() {
        ELD eld = MySingleton.getInstance().getEld();
        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
        Driver coDriver = MySingleton.getInstance().getCoDriver();

        if ((eld != null && eld.getOperatingMode() != 0) || (activeDriver != null && activeDriver.getEldOperatingMode() != 0) || (coDriver != null && coDriver.getEldOperatingMode() != 0)) {

            TimeZone timeZone = TimeZone.getTimeZone(MySingleton.getInstance().getActiveDriver().TimeZone());

            Calendar cal = Calendar.getInstance();
            cal.setTimeZone(timeZone);
            cal.set(Calendar.YEAR, 2019);
            cal.set(Calendar.MONTH, 11);
            cal.set(Calendar.DAY_OF_MONTH, 16);
            cal.set(Calendar.HOUR_OF_DAY, 1);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
        }

        // The diagnostic and malfunction menu icons follow EventBL's current state only while the
        // ELD's operating mode is 0; in other modes they keep the icons set in
        // onCreateOptionsMenu. Without an attached activity the method returns before setting
        // icons.
        if (MySingleton.getInstance().getEld() != null && MySingleton.getInstance().getEld().getOperatingMode() == 0) {
            boolean hasDiagnostic = EventBL.IsDiagnostic(MySingleton.getInstance().getMobileId(), activeDriver != null ? activeDriver.getHosDriverId() : 0);

            if (this.diagnosticMenuItem != null) {
                if (hasDiagnostic) {
                    if (getActivity() != null)
                        this.diagnosticMenuItem.setIcon(getResources().getDrawable(R.drawable.ic_diagnostic_notification));
                } else {
                    if (getActivity() != null)
                        this.diagnosticMenuItem.setIcon(getResources().getDrawable(R.drawable.ic_diagnostic_ok));
                }
            }

            boolean hasMalFunction = EventBL.IsMalFunction(MySingleton.getInstance().getMobileId());

            if (this.malfunctionMenuItem != null) {
                if (hasMalFunction) {
                    if (getActivity() != null)
                        this.malfunctionMenuItem.setIcon(getResources().getDrawable(R.drawable.ic_malfunction_notification));
                    else
                        return;
                } else {
                    if (getActivity() != null)
                        this.malfunctionMenuItem.setIcon(getResources().getDrawable(R.drawable.ic_malfunction_ok));
                    else
                        return;
                }
            }
        }
    }

    /**
     * Asks the driver to type the visual odometer twice. The fields are prefilled with the last
     * ECM reading plus the stored offset, or with the stored visual value when there is no
     * positive ECM reading, converted to kilometres for distance unit 2. The dialog can be
     * cancelled, and its OK listener is attached after show so that invalid input keeps it open.
     */
    private void ShowLocationOdometer() {
        try {
            getActivity().runOnUiThread(() -> {
                if (MySingleton.getInstance().getVehicleProfile() == null)
                    return;
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View viewLayout = inflater.inflate(R.layout.dialog_vs_odometer, null, false);
                TextInputLayout tilOdometer = viewLayout.findViewById(R.id.tilOdometer);
                TextInputLayout tilOdometerConfirmation = viewLayout.findViewById(R.id.tilOdometerConfirmation);

                Double lastReadOdometer = Utils.GetLastReadOdometer();
                Double visualMiles = lastReadOdometer > 0 ? lastReadOdometer + MySingleton.getInstance().getVehicleProfile().getOffsetVehicleMile() : MySingleton.getInstance().getVehicleProfile().getVisualVehicleMile();

                if (this.activeDriver != null && this.activeDriver.getDistanceUnitCode() == 2)
                    visualMiles = Utils.ConvertMilesToKm(visualMiles);

                setEditTextFilter(Objects.requireNonNull(tilOdometer.getEditText()));
                setEditTextFilter(Objects.requireNonNull(tilOdometerConfirmation.getEditText()));

                tilOdometer.getEditText().setText(visualMiles.toString());
                tilOdometerConfirmation.getEditText().setText(visualMiles.toString());

                // The label says miles only for unit code 1 and kilometres for any other code,
                // while the conversion above applies only to code 2.
                String unitText = getString(this.activeDriver.getDistanceUnitCode() == 1 ? R.string.miles : R.string.kilometers);

                tilOdometer.getEditText().setHint(getString(R.string.visual_odometer, unitText));
                tilOdometerConfirmation.getEditText().setHint(getString(R.string.visual_odometer_confirmation, unitText));

                alertDialogOdometer = new AlertDialog.Builder(getContext(), R.style.CustomAlertDialog)
                        .setView(viewLayout)
                        .setTitle(getString(R.string.enter_missing_information))
                        .setCancelable(true)
                        .setPositiveButton(getString(R.string.ok), null)
                        .setNegativeButton(getString(R.string.cancel), null).create();

                alertDialogOdometer.show();

                alertDialogOdometer.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view -> {

                    int message = 0;

                    tilOdometer.setError(null);
                    tilOdometerConfirmation.setError(null);

                    // Checks in order: an empty first field, two fields that differ, then a zero
                    // value. The first failure puts its message on the first field and keeps the
                    // dialog open.
                    if (tilOdometer.getEditText().getText().toString().trim().length() == 0) {
                        message = R.string.field_required;
                    } else if (!tilOdometer.getEditText().getText().toString().trim().equals(tilOdometerConfirmation.getEditText().getText().toString().trim())) {
                        message = R.string.error_not_valid_odometer_confirmation;
                    } else if (tilOdometer.getVisibility() == View.VISIBLE && (Double.parseDouble(tilOdometer.getEditText().getText().toString().trim()) == 0 || Double.parseDouble(tilOdometerConfirmation.getEditText().getText().toString().trim()) == 0))
                        message = R.string.error_not_valid_odometer;

                    if (message > 0) {
                        tilOdometer.setError(getString(message));
                        return;
                    }

                    if (tilOdometer.getVisibility() == View.VISIBLE) {

                        double visualMiles1 = Double.parseDouble(tilOdometer.getEditText().getText().toString());
                        double offset = MySingleton.getInstance().getVehicleProfile().getOffsetVehicleMile();

                        // The entry is converted back to miles for unit 2, so the stored profile
                        // is in miles.
                        if (this.activeDriver.getDistanceUnitCode() == 2)
                            visualMiles1 = Utils.ConvertKmToMiles(visualMiles1);

                        VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();

                        // With a recorded odometer-by-time reading, a positive ECM value and a
                        // positive entry, the offset is stored as visual minus ECM: 120500 typed
                        // with ECM 120000 gives an offset of 500. If either value is not positive,
                        // nothing is saved, but the dialog still closes.
                        if (Utils.GetLastOdometerByTime() > 0) {
                            double lastECMOdometer = Utils.GetLastReadOdometer();
                            if (lastECMOdometer > 0 && visualMiles1 > 0) {

                                vehicleProfile.setEcmVehicleMiles(lastECMOdometer);
                                vehicleProfile.setOffsetVehicleMile(visualMiles1 - lastECMOdometer);
                                vehicleProfile.setVisualVehicleMile(visualMiles1);

                                VehicleProfileBL.AddVehicleProfile(vehicleProfile);
                            }
                        } else {
                            // Without a recorded odometer-by-time reading, only the visual value
                            // is stored, and the last ECM mileage value is reset to 0.
                            vehicleProfile.setVisualVehicleMile(visualMiles1);
                            vehicleProfile.getLastEcmVehicleMiles().setValue(0d);

                            VehicleProfileBL.AddVehicleProfile(vehicleProfile);
                        }
                    }

                    if (annotationCheck == 3) {
                        annotationCheck++;
                    }

                    if (alertDialogOdometer.isShowing())
                        alertDialogOdometer.dismiss();
                });
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Limits odometer input to unsigned decimals with at most 7 digits before the point and 2
     * after. The candidate text is built by inserting the typed source at the cursor and split on
     * the point: "1234567" plus "8" is rejected, and so is "12.34" plus "5". Any exception rejects
     * the input.
     */
    private void setEditTextFilter(EditText editText) {
        editText.setFilters(new InputFilter[]{
                new DigitsKeyListener(Boolean.FALSE, Boolean.TRUE) {
                    int beforeDecimal = 7, afterDecimal = 2;

                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                        try {

                            String temp = source.toString();
                            String actualText = editText.getText().toString();

                            // While the field is empty, or when the source equals the whole
                            // current text, as when setText assigns the same value, the source
                            // passes unchanged except that a lone "." becomes "0.".
                            if (actualText.equals(source.toString()) || dest.length() == 0) {
                                if (temp.equals(".")) return "0.";

                                return temp;
                            }

                            temp = actualText.subSequence(0, dstart) + source.toString();
                            temp += actualText.subSequence(dstart, actualText.length()).toString();

                            String[] decimalNumber = (temp.split("\\."));

                            if (decimalNumber.length >= 1) {

                                if (decimalNumber[0].length() > beforeDecimal)
                                    return "";
                                else if (decimalNumber.length >= 2 && decimalNumber[1].length() > afterDecimal)
                                    return "";
                            }


                            // The length checks passed, so DigitsKeyListener still rejects
                            // characters other than digits and a single decimal point.
                            return super.filter(source, start, end, dest, dstart, dend);
                        } catch (Exception ex) {
                        }

                        return "";
                    }
                }
        });

        final int viewId = editText.getId();
        // Turn on/off masking if view has focus.
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            editText.setTransformationMethod(!hasFocus ?
                    PasswordTransformationMethod.getInstance() :
                    HideReturnsTransformationMethod.getInstance());
        });
    }

    /**
     * Both receivers are registered as not exported, so only broadcasts from this app reach them,
     * and onStop unregisters them. This fragment also becomes the ECM listener, the widget is told
     * the main screen is showing, and the refresh loop starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        ContextCompat.registerReceiver(getActivity(), refreshViewReceiver, new IntentFilter("refreshPrincipalView"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), messageServerViewReceiver, new IntentFilter("showMessageServer"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ECMDataManager.getInstance().setOnECMChangeListener(this);
        MySingleton.getInstance().getWidgetStatus().setPrincipalActivityShow(true);
        this.StartUIHandler();
    }

    /**
     * Reverses every step of onStart, so no broadcasts, ECM callbacks or refreshes reach this
     * fragment while it is stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(refreshViewReceiver);
        getActivity().unregisterReceiver(messageServerViewReceiver);
        ECMDataManager.getInstance().setOnECMChangeListener(null);
        MySingleton.getInstance().getWidgetStatus().setPrincipalActivityShow(false);
        this.StopUIHandler();

    }

    /**
     * Keeps the diagnostic and malfunction items for checkOperatingMode. ELD operating mode 1
     * starts them with the notification icons and any other mode with the ok icons, and the
     * connection and check engine icons are refreshed at once.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.main, menu);
        diagnosticMenuItem = menu.findItem(R.id.diagnostic);
        malfunctionMenuItem = menu.findItem(R.id.malfunction);

        ELD eld = MySingleton.getInstance().getEld();
        if (eld != null && eld.getOperatingMode() == 1) {
            diagnosticMenuItem.setIcon(getResources().getDrawable(R.drawable.ic_diagnostic_notification));
            malfunctionMenuItem.setIcon(getResources().getDrawable(R.drawable.ic_malfunction_notification));
        } else {
            diagnosticMenuItem.setIcon(getResources().getDrawable(R.drawable.ic_diagnostic_ok));
            malfunctionMenuItem.setIcon(getResources().getDrawable(R.drawable.ic_malfunction_ok));
        }

        this.checkBluetoothAndECMConnectionIcons();
        this.checkCheckEngineIcon();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called through VsMainActivity.uiRefreshPage; it reruns the whole onResume setup, including
     * the permission check and a restart of the refresh handler.
     */
    @Override
    public void refreshPage() {
        this.onResume();
    }
}
