/*
 * Shows the active driver's hours of service: the drive, shift and cycle limits, the hours used,
 * the hours remaining, the next possible violation and how long the driver has been in the current
 * duty status. Init loads the driver, accumulators and last duty event. LoadingUI binds the views
 * and hides the cycle row for Mexico rule sets. LoadingEvents then does one refresh and starts a
 * Handler timer that repeats every refreshTime milliseconds. Each refresh writes to the views and
 * to the shared widget status held by MySingleton. onResume restarts the timer and onPause stops
 * it; a separate dialog shows the cycle recap.
 */
package vs.hos.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import apollo.hos.R;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.currentStatus.CurrentStatusManager;
import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.rulesets.canada.DayEventManagerCanada;
import bussinessLogic.violations.ViolationFactory;
import bussinessLogic.violations.ViolationManager;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Event;
import modelClasses.Violation;

import utils.LocaleManager;
import utils.MySingleton;
import utils.Utils;

import utilsGraph.TimeFormatter;

public class VsTimeRemainingActivity extends AppCompatActivity {
    /**
     * View references stay null until LoadingUI binds them, so UpdateRemainingTimes must not run
     * before LoadingUI.
     */
    private MaterialTextView mtvPossibleViolationLabel, mtvPossibleViolation, mtvTimeInCurrentStatus, mtvDriveAmount, mtvShiftAmount,
            mtvCycleAmount, mtvDriveUsed, mtvShiftUsed, mtvCycleUsed, mtvDriveRemaining, mtvShiftRemaining, mtvCycleRemaining,
            mtvViolationTimeRemaining;
    private MaterialButton mbBackToHome, mbViewRecap;
    private TimeFormatter timeFormatter = new TimeFormatter();
    private Driver activeDriver, coDriver;
    /**
     * Loaded once in Init and read only by the recap dialog; UpdateRemainingTimes fetches its own
     * accumulator on every refresh instead.
     */
    private DriverAcum activeDriverAcum;
    private MaterialTextView mtvCycleHeader;
    /**
     * Comes from the DEFERRAL_IS_CHECKED intent extra and defaults to false, which turns off the
     * Canada deferral day roll-over below.
     */
    private boolean deferralIsChecked;
    private boolean resetShift;
    /**
     * Comes from the ADV_COND intent extra and may be null; the value "NORMAL_COND" makes the
     * refresh recompute the shift limits with adverse conditions off.
     */
    private String advCond;
    private List<Driver> drivers;
    /**
     * Set to null in onPause; the timer runnable checks for null before it reposts, so a tick that
     * runs after a pause ends the chain.
     */
    private Handler handler;
    /**
     * Last active duty status event, cached from Init; if it is still null, each refresh tries to
     * fetch it again.
     */
    private Event lastDuty;
    /**
     * Delay between refreshes in milliseconds, so 60000 gives one refresh per minute.
     */
    private int refreshTime = 60000;
    /**
     * Timer body that refreshes the screen and then schedules itself again after refreshTime.
     */
    private Runnable UpdateUI = new Runnable() {
        @Override
        public void run() {
            try {
                // The new thread only calls UpdateRemainingTimes, which hands all of its work back
                // to the UI thread through runOnUiThread.
                new Thread(() -> UpdateRemainingTimes()).start();
                if (handler != null) {
                    handler.postDelayed(this, refreshTime);
                }
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().log(ex.getMessage());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vs_time_remaining);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        // Order matters: LoadingUI reads activeDriver, which Init sets, and LoadingEvents writes
        // to views that LoadingUI binds.
        Init();
        LoadingUI();
        LoadingEvents();
    }

    private void Init() {
        // A missing extra gives false here and null for advCond on the next line.
        deferralIsChecked = getIntent().getBooleanExtra("DEFERRAL_IS_CHECKED", false);
        advCond = getIntent().getStringExtra("ADV_COND");

        activeDriver = MySingleton.getInstance().getActiveDriver();

        // With no active driver every other field stays null, and UpdateRemainingTimes returns
        // early.
        if (activeDriver != null) {
            // One try covers all four loads, so a failure in an early call leaves the later fields
            // null; for example, if GetDriverAcum throws, lastDuty stays null until a refresh
            // fetches it.
            try {
                activeDriverAcum = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());
                lastDuty = EventBL.GetLastActiveDutyStatus(activeDriver, true);
                drivers = DriverBL.GetDrivers();
                coDriver = MySingleton.getInstance().getCoDriver();
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().log(ex.getMessage());
            }
        }
    }

    private void LoadingUI() {
        mtvPossibleViolationLabel = findViewById(R.id.mtvPossibleViolationLabel);
        mtvPossibleViolation = findViewById(R.id.mtvPossibleViolation);
        mtvViolationTimeRemaining = findViewById(R.id.mtvViolationTimeRemaining);
        mtvTimeInCurrentStatus = findViewById(R.id.mtvTimeInCurrentStatus);

        mtvCycleHeader = findViewById(R.id.mtvCycleHeader);
        mtvDriveAmount = findViewById(R.id.mtvDriveAmount);
        mtvShiftAmount = findViewById(R.id.mtvShiftAmount);
        mtvCycleAmount = findViewById(R.id.mtvCycleAmount);
        mtvDriveUsed = findViewById(R.id.mtvDriveUsed);
        mtvShiftUsed = findViewById(R.id.mtvShiftUsed);
        mtvCycleUsed = findViewById(R.id.mtvCycleUsed);
        mtvDriveRemaining = findViewById(R.id.mtvDriveRemaining);
        mtvShiftRemaining = findViewById(R.id.mtvShiftRemaining);
        mtvCycleRemaining = findViewById(R.id.mtvCycleRemaining);
        mbBackToHome = findViewById(R.id.mbBackToHome);
        mbViewRecap = findViewById(R.id.mbViewRecap);

        // The cycle row is hidden for Mexico rule sets; each refresh sets this visibility again
        // from the current rule set.
        int visibility = View.VISIBLE;

        if (activeDriver != null && Utils.isMexico(activeDriver.getRuleSet())) {
            visibility = View.GONE;
        }

        mtvCycleHeader.setVisibility(visibility);
        mtvCycleAmount.setVisibility(visibility);
        mtvCycleUsed.setVisibility(visibility);
        mtvCycleRemaining.setVisibility(visibility);
    }

    private void LoadingEvents() {
        // Fills the screen at once instead of leaving it blank until the first timer tick a minute
        // later.
        UpdateRemainingTimes();
        StartUIHandler();

        mbBackToHome.setOnClickListener(view -> onBackPressed());

        mbViewRecap.setOnClickListener(view -> showAlertDialogCycleRecap());
    }

    private void StartUIHandler() {
        try {
            // Removing the pending callback before replacing the handler keeps a single timer
            // chain; onCreate and then onResume both call this, and without the removal two chains
            // would run.
            if (handler != null) {
                handler.removeCallbacks(UpdateUI);
            }
            // The handler binds to the calling thread's looper, here the main thread, so UpdateUI
            // runs there.
            handler = new Handler();
            handler.postDelayed(UpdateUI, refreshTime);
        } catch (Exception ignored) {

        }
    }

    /**
     * Does all of its work inside runOnUiThread, so it can be called from the timer's background
     * thread. When called on the UI thread the lambda runs at once inside this try; when posted
     * from another thread it runs later, outside the try.
     */
    private void UpdateRemainingTimes() {
        try {
            runOnUiThread(() -> {
                // Epoch seconds; every timestamp compared in this method is in seconds.
                long currentDateTimeTimestamp = System.currentTimeMillis() / 1000;

                if (activeDriver == null) {
                    return;
                }

                if (lastDuty == null) {
                    lastDuty = EventBL.GetLastActiveDutyStatusChangeWithDriver(activeDriver.getHosDriverId());
                }

                // A fresh accumulator on each refresh, separate from activeDriverAcum, so the
                // hours used follow new events.
                DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());

                int variation = activeDriver.getRuleSet();

                // The rule set must allow adverse conditions, and the driver's own flag must equal
                // 1, before the relaxed limits below are used.
                boolean isAdvCond = EventManagerUtil.useAdveverseCondition(activeDriver.getRuleSet());

                // Canada deferral roll-over: on day 1, once 24 hours have passed since the
                // deferral timestamp, the object moves to day 2 with a recomputed day start. For
                // example, a deferral at T and now at T+86400 gives 86400 >= 86400, so day 2. Only
                // this refresh's driverAcum object is changed here.
                if (driverAcum != null && Utils.isCanada(variation) && deferralIsChecked) {
                    if (driverAcum.getDeferralDay() == 1) {
                        if (currentDateTimeTimestamp - driverAcum.getDeferralTimestamp() >= 24 * 60 * 60) {
                            long deferralDayStartTime = DayEventManagerCanada.GetDayStartTime(driverAcum.getDayStartTimestamp(), currentDateTimeTimestamp);
                            driverAcum.setDeferralDay(2);
                            driverAcum.setDayStartTimestamp(deferralDayStartTime);
                        }
                    }
                }

                int cycleHourAmount = EventManagerUtil.getOnDutyCycleHoursAmount(variation, activeDriver.getJurisdictionCode());

                int shiftDrivingHoursAmount = 0;

                // Driving and on-duty shift limits, relaxed only when isAdvCond and the driver's
                // adverse flag are both true.
                shiftDrivingHoursAmount = EventManagerUtil.getDrivingShiftHoursAmount(variation, activeDriver.getJurisdictionCode(), isAdvCond && activeDriver.getAdverseConditions() == 1);

                int shiftWorkingHoursAmount = 0;

                shiftWorkingHoursAmount = EventManagerUtil.getOnDutyShiftHoursAmount(variation, activeDriver.getJurisdictionCode(),
                        isAdvCond && activeDriver.getAdverseConditions() == 1, activeDriver.getShortHaulEnabled() == 1);

                String possibleNextViolation = "";
                String namePossibleNextViolation = "";
                String time = "";

                // Without both an accumulator and a last duty event, the limits text and violation
                // text are not updated, and time and namePossibleNextViolation stay empty.
                if (driverAcum != null && lastDuty != null) {
                    resetShift = false;

                    int dailyDrivingHoursAmount = 0;

                    dailyDrivingHoursAmount = EventManagerUtil.getDrivingDailyHoursAmount(variation, activeDriver.getJurisdictionCode(), driverAcum.getDeferralDay(), activeDriver.getAdverseConditions() == 1);

                    int dailyWorkingHoursAmount = 0;

                    dailyWorkingHoursAmount = EventManagerUtil.getOnDutyDailyHoursAmount(variation, activeDriver.getJurisdictionCode(), activeDriver.getAdverseConditions() == 1);

                    // "NORMAL_COND" recomputes the limits with adverse conditions off, overriding
                    // the driver's flag for this screen.
                    if (advCond != null && advCond.equals("NORMAL_COND")) {
                        shiftDrivingHoursAmount = EventManagerUtil.getDrivingShiftHoursAmount(variation, activeDriver.getJurisdictionCode(), false);

                        shiftWorkingHoursAmount = EventManagerUtil.getOnDutyShiftHoursAmount(variation, activeDriver.getJurisdictionCode(), false,
                                activeDriver.getShortHaulEnabled() == 1);
                        dailyDrivingHoursAmount = EventManagerUtil.getDrivingDailyHoursAmount(variation, activeDriver.getJurisdictionCode(), driverAcum.getDeferralDay(), false);

                        dailyWorkingHoursAmount = EventManagerUtil.getOnDutyDailyHoursAmount(variation, activeDriver.getJurisdictionCode(), false);
                    }

                    // For Mexico rule sets the shift amount written here is overwritten with 5.0
                    // further down.
                    mtvDriveAmount.setText(timeFormatter.getFormattedValue(shiftDrivingHoursAmount));

                    mtvShiftAmount.setText(timeFormatter.getFormattedValue(shiftWorkingHoursAmount));

                    mtvCycleAmount.setText(timeFormatter.getFormattedValue(cycleHourAmount));

                    // The factory picks a manager by rule set and may return null, in which case
                    // no next violation is looked up.
                    ViolationManager violationManager = ViolationFactory.MakeViolationManager(variation);
                    Violation nextViolation = null;

                    if (violationManager != null) {
                        // A violation is shown only if its timestamp is still in the future; one
                        // already reached is ignored.
                        if ((nextViolation = violationManager.getNextViolation(activeDriver, lastDuty, driverAcum, variation, shiftDrivingHoursAmount, shiftWorkingHoursAmount,
                                0, cycleHourAmount, variation)) != null && nextViolation.getViolationTimestamp() > currentDateTimeTimestamp) {
                            // The text is built from the violation timestamp and the current time,
                            // with "h " and "m" as unit labels. If no future violation is found,
                            // the view keeps its previous text.
                            possibleNextViolation = Utils.FormatDateToString(nextViolation.getViolationTimestamp(), currentDateTimeTimestamp, "h ", "m");
                            mtvViolationTimeRemaining.setText(possibleNextViolation);

                            // A code of -1 leaves the name empty, and the empty name hides the
                            // violation label further down.
                            if (nextViolation.getViolationCode() != -1) {
                                namePossibleNextViolation = nextViolation.getViolation();
                            }
                        }
                    }

                    // Seconds since the last duty status began.
                    long timeStatus = currentDateTimeTimestamp - lastDuty.getTimestamp();

                    // Very large gaps are not shown; for example, 1.5e9 seconds is about 416,667
                    // hours, which is over the 400000 limit, so time stays empty.
                    if (timeStatus / (60.0 * 60.0) < 400000) {
                        time = Utils.FormatSecondToString(timeStatus);
                    }
                }

                // Computed outside the null check above, so driverAcum and lastDuty can be null
                // here.
                double currentDriving = CurrentStatusManager.GetDrivingShift(driverAcum, lastDuty, variation, activeDriver);

                double currentWorking, currentCycle;

                // For Mexico rule sets, hours since the last break take the place of on-duty shift
                // hours, and the cycle columns are hidden and written as zero to the widget.
                if (Utils.isMexico(activeDriver.getRuleSet())) {
                    currentWorking = CurrentStatusManager.GetHoursSinceBreak(activeDriver, driverAcum, lastDuty);

                    mtvShiftAmount.setText(timeFormatter.getFormattedValue(5.0F));

                    mtvDriveUsed.setText(timeFormatter.getFormattedValue((float) currentDriving));
                    mtvShiftUsed.setText(timeFormatter.getFormattedValue((float) currentWorking));

                    mtvCycleHeader.setVisibility(View.GONE);
                    mtvCycleAmount.setVisibility(View.GONE);
                    mtvCycleUsed.setVisibility(View.GONE);
                    mtvCycleRemaining.setVisibility(View.GONE);

                    // Negative results clamp to 0. For example, a limit of 11 with 3.75 used
                    // gives 07:15, and 12.2 used gives 00:00.
                    double remainingDriving = shiftDrivingHoursAmount - currentDriving <= 0.0 ? 0 : shiftDrivingHoursAmount - currentDriving;
                    double remainingWorking = shiftWorkingHoursAmount - currentWorking <= 0.0 ? 0 : shiftWorkingHoursAmount - currentWorking;

                    mtvDriveRemaining.setText(timeFormatter.getFormattedValue(remainingDriving));
                    mtvShiftRemaining.setText(timeFormatter.getFormattedValue(remainingWorking));

                    // The widget status in MySingleton is shared state, and this refresh
                    // overwrites all of its hour fields.
                    MySingleton.getInstance().getWidgetStatus().setCurrentAmountDriving(currentDriving);
                    MySingleton.getInstance().getWidgetStatus().setCurrentAmountShift(currentWorking);
                    MySingleton.getInstance().getWidgetStatus().setCurrentAmountCycle(0.0);

                    MySingleton.getInstance().getWidgetStatus().setDrivingShiftHoursAmount(shiftDrivingHoursAmount);
                    MySingleton.getInstance().getWidgetStatus().setOnDutyShiftHoursAmount(shiftWorkingHoursAmount);
                    MySingleton.getInstance().getWidgetStatus().setCycleHoursAmount(0);
                } else {
                    // For other rule sets all three columns are filled from the on-duty shift and
                    // cycle totals.
                    currentWorking = CurrentStatusManager.GetOnDutyShift(driverAcum, lastDuty, variation, activeDriver);
                    currentCycle = CurrentStatusManager.GetOnDutyCycle(driverAcum, lastDuty, variation);

                    mtvDriveUsed.setText(timeFormatter.getFormattedValue((float) currentDriving));
                    mtvShiftUsed.setText(timeFormatter.getFormattedValue((float) currentWorking));
                    mtvCycleUsed.setText(timeFormatter.getFormattedValue((float) currentCycle));

                    // Same clamping as the Mexico branch. Cycle remaining follows the same rule,
                    // so 70 − 65.5 shows 04:30.
                    double remainingDriving = shiftDrivingHoursAmount - currentDriving <= 0.0 ? 0 : shiftDrivingHoursAmount - currentDriving;
                    double remainingWorking = shiftWorkingHoursAmount - currentWorking <= 0.0 ? 0 : shiftWorkingHoursAmount - currentWorking;
                    double remainingCycle = cycleHourAmount - currentCycle <= 0.0 ? 0 : cycleHourAmount - currentCycle;

                    mtvDriveRemaining.setText(timeFormatter.getFormattedValue(remainingDriving));
                    mtvShiftRemaining.setText(timeFormatter.getFormattedValue(remainingWorking));
                    mtvCycleRemaining.setText(timeFormatter.getFormattedValue(remainingCycle));

                    // The cycle row is made visible again on every refresh, which reverses the
                    // hiding if the rule set is no longer a Mexico one.
                    mtvCycleHeader.setVisibility(View.VISIBLE);
                    mtvCycleAmount.setVisibility(View.VISIBLE);
                    mtvCycleUsed.setVisibility(View.VISIBLE);
                    mtvCycleRemaining.setVisibility(View.VISIBLE);

                    MySingleton.getInstance().getWidgetStatus().setCurrentAmountDriving(currentDriving);
                    MySingleton.getInstance().getWidgetStatus().setCurrentAmountShift(currentWorking);
                    MySingleton.getInstance().getWidgetStatus().setCurrentAmountCycle(currentCycle);

                    MySingleton.getInstance().getWidgetStatus().setDrivingShiftHoursAmount(shiftDrivingHoursAmount);
                    MySingleton.getInstance().getWidgetStatus().setOnDutyShiftHoursAmount(shiftWorkingHoursAmount);
                    MySingleton.getInstance().getWidgetStatus().setCycleHoursAmount(cycleHourAmount);
                }

                int visibility;

                // Possible violation label
                if (!namePossibleNextViolation.isEmpty()) {
                    // The name is set only when one was found; otherwise the old text stays but
                    // both views are hidden.
                    mtvPossibleViolation.setText(namePossibleNextViolation);
                    visibility = View.VISIBLE;
                } else {
                    visibility = View.GONE;
                }

                mtvPossibleViolationLabel.setVisibility(visibility);
                mtvPossibleViolation.setVisibility(visibility);

                // An empty name clears the widget's next violation.
                MySingleton.getInstance().getWidgetStatus().setNextViolation(namePossibleNextViolation);

                // time may be empty, and then the view shows only a leading space and the status
                // label.
                setMtvTimeInCurrentStatus(time);

                MySingleton.getInstance().getWidgetStatus().setTimeStatus(time);

                // activeDriver is non-null here because of the early return at the start of the
                // lambda.
                MySingleton.getInstance().getWidgetStatus().setUserName(activeDriver.getHosUserName());
            });

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(Objects.requireNonNull(e.getMessage()));
        }

    }

    /**
     * Turns the last event's duty status code into a localized label after the elapsed time; a
     * code not in the switch leaves the previous text unchanged.
     */
    private void setMtvTimeInCurrentStatus(String time) {
        String newDutyStatus = EventBL.GetNewDutyStatus(lastDuty);

        switch (newDutyStatus) {
            case "D":
                mtvTimeInCurrentStatus.setText(time + " " + getString(R.string.driving));
                break;
            case "ON":
                mtvTimeInCurrentStatus.setText(time + " " + getString(R.string.on_duty2));
                break;
            case "OFF":
                mtvTimeInCurrentStatus.setText(time + " " + getString(R.string.off_duty2));
                break;
            case "SB":
                mtvTimeInCurrentStatus.setText(time + " " + getString(R.string.sleeper));
                break;
            case "PU":
                mtvTimeInCurrentStatus.setText(time + " " + getString(R.string.personal_use));
                break;
            case "YM":
                mtvTimeInCurrentStatus.setText(time + " " + getString(R.string.yard_moves));
                break;
            case "PS":
                mtvTimeInCurrentStatus.setText(time + " " + getString(R.string.passenger));
                break;
            case "ON-WT":
                mtvTimeInCurrentStatus.setText(time + " " + getString(R.string.waiting_time));
                break;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context in the app's chosen locale before resources load, so getString
        // calls return strings in that language.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Closes the screen with a slide animation that replaces the default transition.
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes at once and restarts the timer, so the values are up to date whenever the
        // screen comes back to the foreground.
        UpdateRemainingTimes();
        StartUIHandler();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes the pending tick and clears the handler, so a tick that is already running does
        // not reschedule itself.
        if (handler != null) {
            handler.removeCallbacks(UpdateUI);
            handler = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar up arrow goes through onBackPressed, so it uses the same closing
        // animation.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the cycle recap dialog from activeDriverAcum loaded in Init. The dialog cannot be
     * cancelled, so only its Back button closes it.
     */
    public void showAlertDialogCycleRecap() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);

        View mView = getLayoutInflater().inflate(R.layout.dialog_vs_cycle_recap, null);

        builder.setView(mView);
        builder.setCancelable(false);

        MaterialTextView mtvCycleRecap = mView.findViewById(R.id.mtvCycleRecap);
        MaterialButton mbBack = mView.findViewById(R.id.mbBack);

        try {
            if (activeDriverAcum != null) {

                boolean isCycleReset = false;

                // The cycle counts as reset only while the driver is OFF or SB for at least the
                // rule set's reset hours.
                if ("OFF".equals(EventBL.GetNewDutyStatus(lastDuty)) || "SB".equals(EventBL.GetNewDutyStatus(lastDuty))) {
                    long currentDateTimeTimestamp = System.currentTimeMillis() / 1000;

                    // The division is done in long before the value becomes a double, so hours are
                    // truncated; 122399 seconds gives 33, not 33.99.
                    double hoursOff = (currentDateTimeTimestamp - lastDuty.getTimestamp()) / 3600;
                    int resetHours = EventManagerUtil.getCycleResetHours(activeDriver.getRuleSet(), activeDriverAcum);

                    // A reset value of 0 or less turns off the reset check.
                    if (resetHours > 0 && hoursOff >= resetHours) {
                        mtvCycleRecap.setText(getString(R.string.no_recap));
                        isCycleReset = true;
                    }
                }

                if (!isCycleReset) {
                    // The cycle expires a whole number of days after it starts; for example, 8
                    // days adds 691200 seconds to the cycle start.
                    long expirationTimeCurrentDayTimestamp = activeDriverAcum.getCycleStartTimestamp() + EventManagerUtil.getDaysCycle(activeDriver.getRuleSet()) * 24 * 60 * 60;

                    long startTimeCurrentDay = activeDriverAcum.getCycleStartTimestamp();

                    // Difference between the on-duty cycle totals computed from the cycle start
                    // and from one day later; for example, 62.5 minus 52 gives 10.5 hours, and any
                    // result over 24 is capped at 24.
                    double dayLeft = ((EventManagerUtil.GetOnDutyCycle(activeDriver, startTimeCurrentDay, 0)
                            - EventManagerUtil.GetOnDutyCycle(activeDriver, startTimeCurrentDay + 24 * 60 * 60, 0)));

                    if (dayLeft > 24)
                        dayLeft = 24;

                    String stringDayLeft = Utils.FormatTimeToString(dayLeft);

                    // The date is formatted in the driver's time zone and the app's language, and
                    // seconds are multiplied by 1000 because the formatter takes milliseconds.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a (z)", new Locale(LocaleManager.getLanguage()));
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone(activeDriver.TimeZone()));

                    String date = simpleDateFormat.format(expirationTimeCurrentDayTimestamp * 1000L);

                    mtvCycleRecap.setText(getString(R.string.recap, stringDayLeft, date));
                }
            }
        } catch (Exception ex) {
            // An exception is logged and the dialog still opens, with whatever text the layout
            // started with.
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }

        AlertDialog cycleRecapDialog = builder.create();

        // The dialog variable is captured by the lambda, so the listener can only be set after
        // create.
        mbBack.setOnClickListener(view -> cycleRecapDialog.dismiss());

        cycleRecapDialog.show();
    }
}
