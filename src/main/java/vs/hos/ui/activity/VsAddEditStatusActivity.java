/*
 * Screen for adding a duty-status event for the active driver, or for editing one passed in the
 * intent. onCreate runs Init, which loads the driver, the time zone, the event and its neighbours,
 * then binds the views and fills them in LoadingEvent, which also wires the status tiles, the time
 * picker and Save. Save checks the inputs and goes through editEvent (edit only) to addEvent,
 * which validates against nearby events and EditLogController before createEvent or updateEvent
 * runs. Every add, and any edit that changes status or time, starts an AdjusterTaskController
 * whose callback onAdjustedTask returns RESULT_OK and closes the screen.
 */
package vs.hos.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;

import apollo.hos.LoginActivity;
import apollo.hos.R;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
import bussinessLogic.controllers.EditLogController;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IUpdateLocationSelected;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.Event;
import modelClasses.geolocation.GeoLocation;
import modelClasses.requests.AdjusterTaskParams;

import tasks.AdjusterTaskController;

import utils.Core;
import utils.LocaleManager;
import utils.MySingleton;
import utils.Utils;

/**
 * Acts as listener for two callbacks: AdjusterTaskController reports completion through
 * onAdjustedTask, and the location search alert reports its pick through OnLocationSelected.
 */
public class VsAddEditStatusActivity extends AppCompatActivity implements IDelegateAdjusterTaskControl, IUpdateLocationSelected {
    /**
     * Both formatters are set to the driver's time zone in Init. format(Date) does not take the
     * zone from the Calendar built in LoadingEvent.
     */
    DateFormat dateFormat = new SimpleDateFormat("EEEE, MMMM dd, yyyy", new Locale(LocaleManager.getLanguage()));
    /**
     * Twelve-hour clock with seconds and an AM/PM marker; no locale is given, so the marker
     * follows the device default locale.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm:ss a");
    private MaterialTextView mtvStatusDate;
    /**
     * The event being edited, read from the intent; null means the screen is adding a new event.
     */
    private Event event;
    /**
     * Events right after and right before the edited event, fetched once in Init; both stay null
     * in add mode.
     */
    private Event next;
    private Event before;
    private TimeZone timeZone;
    private Driver activeDriver;
    /**
     * Day being added to, in milliseconds, from the intent; 0 when the extra is absent. Event
     * timestamps elsewhere are in seconds.
     */
    private long eventDate;
    private MaterialTextView mtvDuration;
    private TextInputLayout tilStartTime;
    private TextInputLayout tilEndTime;
    private TextInputLayout tilLocation;
    private TextInputLayout tilRemark;
    private LinearLayoutCompat llOnDuty;
    private LinearLayoutCompat llSleeper;
    private LinearLayoutCompat llDriving;
    private LinearLayoutCompat llOffDuty;
    private LinearLayoutCompat llPersonalUse;
    private LinearLayoutCompat llYardMoves;
    private MaterialButton mbCancel;
    private MaterialButton mbSave;
    /**
     * Start stays null in add mode until the time picker is opened, which is what makes Save
     * report the start field as required.
     */
    private Date startTimeSelected;
    private Date endTimeSelected;
    /**
     * Duty status code chosen on the tiles or taken from the edited event: OFF, ON, SB, D, PU or
     * YM.
     */
    private String status;
    /**
     * Static, so these are shared by every instance and keep their values across launches; only
     * editEvent assigns them, and addEvent reads them for adds as well.
     */
    private static boolean isLocationUpdated = false;
    private static boolean isStatusUpdated = false;
    private static boolean isDateUpdated = false;

    @SuppressLint("NonConstantResourceId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vs_add_edit_status);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        // Marks this screen as started and in the foreground in the shared singleton; onPause sets
        // the same, and onDestroy clears the flag.
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);
        Init();
        // checkLogout has already opened the login screen and finished this one, so no views are
        // bound.
        if (activeDriver == null) return;
        LoadingUI();
        LoadingEvent();
    }

    private void Init() {
        checkLogout();
        // Without a driver there is no time zone, so setup stops here.
        if (activeDriver == null) return;
        timeZone = TimeZone.getTimeZone(activeDriver.TimeZone());
        // Both formatters must use the driver's zone so shown times match the zone used by the
        // picker calendar.
        dateFormat.setTimeZone(timeZone);
        timeFormat.setTimeZone(timeZone);
        eventDate = getIntent().getLongExtra("EVENT_DATE", 0);
        event = (Event) getIntent().getSerializableExtra("EVENT");

        if (event != null) {
            setTitle(R.string.edit_status);
            // Neighbours are looked up by the event's timestamp in seconds; they bound how far the
            // start time may move in editEvent.
            next = EventBL.GetAfter(activeDriver.getHosDriverId(), event.getTimestamp());
            before = EventBL.GetBefore(activeDriver.getHosDriverId(), event.getTimestamp());
            startTimeSelected = new Date(event.getTimestamp() * 1000L);
            // End of the edited span is the next event's start; for the latest event, or in add
            // mode, it is the current time.
            endTimeSelected = next != null ? new Date(next.getTimestamp() * 1000L) : new Date(System.currentTimeMillis());
        } else {
            setTitle(R.string.add_status);
            endTimeSelected = new Date(System.currentTimeMillis());
        }
    }

    /**
     * Load UI.
     */
    private void LoadingUI() {
        mtvStatusDate = findViewById(R.id.mtvStatusDate);
        mtvDuration = findViewById(R.id.mtvDuration);
        tilStartTime = findViewById(R.id.tilStartTime);
        tilEndTime = findViewById(R.id.tilEndTime);
        tilLocation = findViewById(R.id.tilLocation);
        tilRemark = findViewById(R.id.tilRemark);

        llOffDuty = findViewById(R.id.llOffDuty);
        llOnDuty = findViewById(R.id.llOnDuty);
        llSleeper = findViewById(R.id.llSleeper);
        llDriving = findViewById(R.id.llDriving);
        llPersonalUse = findViewById(R.id.llPersonalUse);
        llYardMoves = findViewById(R.id.llYardMoves);

        mbCancel = findViewById(R.id.mbCancel);
        mbSave = findViewById(R.id.mbSave);
    }

    /**
     * Loading event.
     */

    @SuppressLint("SetTextI18n")
    private void LoadingEvent() {
        Calendar calendar = new GregorianCalendar(timeZone);

        if (event != null) {
            // Seconds are converted to milliseconds, as everywhere an event timestamp becomes a
            // Date.
            calendar.setTimeInMillis(event.getTimestamp() * 1000L);

            mtvStatusDate.setText(getString(R.string.event_on) + " " + dateFormat.format(calendar.getTime()));
            tilStartTime.getEditText().setText(timeFormat.format(startTimeSelected));
            tilEndTime.setVisibility(View.VISIBLE);
            setEventStatus();
            tilLocation.getEditText().setText(event.getLocation());
            if (event.getRemark() != null && !event.getRemark().isEmpty()) {
                tilRemark.getEditText().setText(event.getRemark());
            }
        } else {
            // A new event has no shown end; endTimeSelected is still set below and used by the
            // Save check.
            tilEndTime.setVisibility(View.GONE);

            calendar.setTimeInMillis(eventDate);
            mtvStatusDate.setText(getString(R.string.event_on) + " " + dateFormat.format(calendar.getTime()));

            // A new event's location is prefilled from the current position, and ShowLocation
            // decides whether it can be changed.
            String geoLocation = utils.Utils.getGeoLocation();
            tilLocation.getEditText().setText(geoLocation);
            ShowLocation();
        }
        tilEndTime.getEditText().setText(timeFormat.format(endTimeSelected));
        // In add mode start is null here, so the duration stays hidden until a time is picked.
        if (startTimeSelected != null && endTimeSelected != null && startTimeSelected.before(endTimeSelected)) {
            mtvDuration.setText(printDifference(startTimeSelected, endTimeSelected));
            mtvDuration.setVisibility(View.VISIBLE);
        } else {
            mtvDuration.setVisibility(View.INVISIBLE);
        }
        tilStartTime.getEditText().setOnClickListener(view -> showTimePicker());

        llOffDuty.setOnClickListener(view -> {
            // Each tile clears the others first so exactly one reads as selected, then records its
            // code in status.
            resetSeledtedStatus();
            llOffDuty.setSelected(true);
            status = "OFF";
        });
        llOnDuty.setOnClickListener(view -> {
            resetSeledtedStatus();
            llOnDuty.setSelected(true);
            status = "ON";
        });
        llSleeper.setOnClickListener(view -> {
            resetSeledtedStatus();
            llSleeper.setSelected(true);
            status = "SB";
        });
        llDriving.setOnClickListener(view -> {
            resetSeledtedStatus();
            llDriving.setSelected(true);
            status = "D";
        });
        llPersonalUse.setOnClickListener(view -> {
            resetSeledtedStatus();
            llPersonalUse.setSelected(true);
            status = "PU";
        });
        llYardMoves.setOnClickListener(view -> {
            resetSeledtedStatus();
            llYardMoves.setSelected(true);
            status = "YM";
        });

        mbCancel.setOnClickListener(view -> onBackPressed());
        boolean isAllFleetilla = utils.Utils.isAllFleetillaConfig();
        boolean isAutomatic = EventBL.isEventDrivingAutomatic(event);
        // Automatic driving events, or any edit under the all-fleet configuration, lock status and
        // start time.
        if (event != null && (isAutomatic || isAllFleetilla)) {
            llOffDuty.setEnabled(false);
            llOnDuty.setEnabled(false);
            llSleeper.setEnabled(false);
            llDriving.setEnabled(false);
            llPersonalUse.setEnabled(false);
            llYardMoves.setEnabled(false);
            tilStartTime.setEnabled(false);
        }
        // before is only set when editing, so this lock applies only to an event that follows a
        // driving event.
        if (before != null && "D".equals(EventBL.GetNewDutyStatus(before)) && isAllFleetilla) {
            tilStartTime.setEnabled(false);
        }
        // This runs after the two locks above. For this flavor, when editing, the statuses stay
        // locked, but the start time is enabled again even where those locks disabled it.
        if (event != null && utils.Utils.isFlavorAllowToUseAllPermission()) {
            llOffDuty.setEnabled(false);
            llOnDuty.setEnabled(false);
            llSleeper.setEnabled(false);
            llDriving.setEnabled(false);
            llPersonalUse.setEnabled(false);
            llYardMoves.setEnabled(false);
            tilStartTime.setEnabled(true);
        }
        mbSave.setOnClickListener(view -> {
            // Checks run in order and the first failure stops Save: missing start, end not after
            // start, then no status.
            if (startTimeSelected == null)
                tilStartTime.setError(getString(R.string.field_required));
            else if (!endTimeSelected.after(startTimeSelected))
                Toast.makeText(this, R.string.endtime_greater_starttime, Toast.LENGTH_SHORT).show();
            else if (status == null || status.isEmpty())
                Toast.makeText(this, R.string.select_status_for_event_please, Toast.LENGTH_SHORT).show();
            else {
                // Adds go straight to addEvent; edits first work out what changed in editEvent.
                if (event == null)
                    addEvent();
                else {
                    editEvent();
                }

            }
        });

    }

    private void ShowLocation() {
        if (utils.Utils.isCanada(activeDriver.getRuleSet())) {
            // Both branches make the field non-typeable; only the Canadian rule set gets the
            // custom end icon, and only there do the click handlers open the location search.
            Objects.requireNonNull(tilLocation.getEditText()).setKeyListener(null);
            tilLocation.setEndIconMode(TextInputLayout.END_ICON_CUSTOM);
        } else {
            Objects.requireNonNull(tilLocation.getEditText()).setKeyListener(null);
            tilLocation.setEndIconMode(TextInputLayout.END_ICON_NONE);
        }
        // The error icon and the end icon both clear the error and open the same search alert,
        // whose result comes back through OnLocationSelected.
        tilLocation.setErrorIconOnClickListener(view -> {
            if (utils.Utils.isCanada(activeDriver.getRuleSet())) {
                tilLocation.setError(null);
                tilLocation.clearFocus();
                utils.Utils.ShowLocationAlert(getString(R.string.text_hin_search_location), "", 0, 0, activeDriver, VsAddEditStatusActivity.this, VsAddEditStatusActivity.this);
            }
        });
        tilLocation.setEndIconOnClickListener(view -> {
            if (utils.Utils.isCanada(activeDriver.getRuleSet())) {
                tilLocation.setError(null);
                tilLocation.clearFocus();
                utils.Utils.ShowLocationAlert(getString(R.string.text_hin_search_location), "", 0, 0, activeDriver, VsAddEditStatusActivity.this, VsAddEditStatusActivity.this);
            }
        });
    }

    @Override
    public void OnLocationSelected(GeoLocation geolocation) {
        if (geolocation != null && tilLocation != null) {
            // Shown as the place name and province joined by " , ".
            String location = String.format("%s , %s", geolocation.getGeoGraphicalName(), geolocation.getProvince());
            tilLocation.getEditText().setText(location);
        }
    }

    private void addEvent() {
        // Built from the raw location and remark text; editEvent compared trimmed copies. Start
        // time is passed in seconds.
        Event newEvent = EventBL.buildNewEvent(event, before, startTimeSelected.getTime() / 1000L, status, isLocationUpdated, isDateUpdated, tilLocation.getEditText().getText().toString(), tilRemark.getEditText().getText().toString());
        if (validateEvent(startTimeSelected.getTime() / 1000L)) {
            // EditLogController returns a status code; 0 is passed as the original timestamp when
            // adding. Any code not listed here leaves the screen as is with no message.
            switch (EditLogController.checkFromApp(newEvent, event != null ? event.getTimestamp() : 0)) {
                case 502: // Wrong Status
                case 503:
                    Toast.makeText(this, getString(R.string.error_not_valid_status), Toast.LENGTH_SHORT).show();
                    break;
                case 504: //Invalid Location!
                    // The location error is formatted with 5 and 60 as its length bounds.
                    tilLocation.setError(getString(R.string.field_between, 5, 60));
                    break;
                case 505: // Invalid Remark!
                    tilRemark.setError(getString(R.string.remark_validation));
                    break;
                case 506: // Wrong date
                    Toast.makeText(this, getString(R.string.error_not_valid_date), Toast.LENGTH_SHORT).show();
                    break;
                case 200:
                    if (event == null) {
                        createEvent(newEvent);
                    } else {
                        updateEvent(newEvent);
                        // Diagnostics are checked only for edits, right after the update path
                        // starts.
                        EventBL.CheckDiagnosticForEvent(newEvent, activeDriver, MySingleton.getInstance().getCoDriver());
                    }
                    break;
            }
        }
    }

    private void updateEvent(Event newEvent) {
        // Moving the time of a driving event, or of an event that follows driving, needs
        // confirmation; Cancel only closes the dialog and nothing is saved.
        if (("D".equals(EventBL.GetNewDutyStatus(event)) || "D".equals(EventBL.GetNewDutyStatus(before))) && isDateUpdated) {
            AlertDialog.Builder builder = new AlertDialog.Builder(VsAddEditStatusActivity.this, R.style.CustomAlertDialog);

            builder.setTitle(getString(R.string.edit_driving_title));
            builder.setMessage(getString(R.string.edit_driving_message));
            builder.setCancelable(false);

            builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> confirmUpdateEvent(newEvent));

            builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.cancel());

            builder.show();
        } else {
            confirmUpdateEvent(newEvent);
        }
    }

    private void createEvent(Event newEvent) {
        String timeDiff = getString(R.string.current_status_driving);
        // For a new driving event, the message shows the span up to the next event when a
        // later event exists. Otherwise it shows the current-driving text.
        if ("D".equals(EventBL.GetNewDutyStatus(newEvent))) {
            // Example: new driving event at 10:00 with the next event at 12:30 gives a message
            // span of 0 days 2 hours and 30 minutes.
            Event nextEvent = EventBL.GetAfter(activeDriver.getHosDriverId(), newEvent.getTimestamp());
            if (nextEvent != null) {
                timeDiff = printDifference(startTimeSelected, new Date(nextEvent.getTimestamp() * 1000L));
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(VsAddEditStatusActivity.this, R.style.CustomAlertDialog);

            builder.setTitle(getString(R.string.create_driving_title));
            builder.setMessage(getString(R.string.create_driving_message) + " " + timeDiff);
            builder.setCancelable(false);

            builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> confirmAddEvent(newEvent));
            // Cancel only closes the dialog; the new event is not stored and the screen stays
            // open.
            builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.cancel());
            builder.show();
        } else {
            confirmAddEvent(newEvent);
        }
    }

    private void confirmAddEvent(Event newEvent) {
        //Creation proccess
        EventBL.ConfirmAddEvent(newEvent);

        //Request adjuster

        AdjusterTaskController adjusterTaskController = new AdjusterTaskController();
        // The screen stays open until the adjuster calls back onAdjustedTask.
        adjusterTaskController.setListener(this);
        adjusterTaskController.execute(new AdjusterTaskParams(activeDriver, EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId()), activeDriver.getRuleSet())));
    }

    private void confirmUpdateEvent(Event newEvent) {
        //Disable the old event
        EventBL.disableEvent(event);

        // The old event is disabled on both branches. Status or time changes go through the full
        // update with neighbours and the adjuster.
        if (isStatusUpdated || isDateUpdated) {
            EventBL.confirmUpdateEvent(newEvent, event, next, before, isStatusUpdated, isLocationUpdated);

            //Request adjuster
            AdjusterTaskController adjusterTaskController = new AdjusterTaskController();
            adjusterTaskController.setListener(this);
            adjusterTaskController.execute(new AdjusterTaskParams(activeDriver, EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId()), activeDriver.getRuleSet())));
        } else {
            //Update like edit event transfer
            EventBL.AddEvent(newEvent);
            // A change of location or remark only: the new event is stored and queued for transfer
            // as an add, with no adjuster run, and the screen closes at once.
            EventBL.AddEventToTransfer(newEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
            setResult(Activity.RESULT_OK, getIntent());
            finish();
        }

    }

    private void setEventStatus() {
        // An unknown status code selects no tile but is kept in status, so Save still accepts it.
        status = event.getNewDriverStatus();
        switch (status) {
            case "OFF":
                llOffDuty.setSelected(true);
                break;
            case "ON":
                llOnDuty.setSelected(true);
                break;
            case "D":
                llDriving.setSelected(true);
                break;
            case "SB":
                llSleeper.setSelected(true);
                break;
            case "PU":
                llPersonalUse.setSelected(true);
                break;
            case "YM":
                llYardMoves.setSelected(true);
                break;
        }
    }

    private void showTimePicker() {
        final Calendar myCalendar = new GregorianCalendar(timeZone);

        // Each opening resets the start to the event's time or the day being added, so picks do
        // not build on an earlier pick.
        myCalendar.setTimeInMillis(event != null ? event.getTimestamp() * 1000L : eventDate);
        startTimeSelected = myCalendar.getTime();

        TimePickerDialog.OnTimeSetListener time = (view, hour, minute) -> {
            // Only hour and minute change; date, seconds and milliseconds stay. Example: base
            // 08:15:30, pick 09:00, result 09:00:30 in the driver's zone.
            myCalendar.set(Calendar.HOUR_OF_DAY, hour);
            myCalendar.set(Calendar.MINUTE, minute);

            startTimeSelected = myCalendar.getTime();
            tilStartTime.getEditText().setText(timeFormat.format(startTimeSelected));
            if (endTimeSelected.after(startTimeSelected)) {
                mtvDuration.setText(printDifference(startTimeSelected, endTimeSelected));
                mtvDuration.setVisibility(View.VISIBLE);
            } else {
                mtvDuration.setText("");
                mtvDuration.setVisibility(View.INVISIBLE);
                // The bad start is still kept; Save repeats the same check and refuses it.
                Toast.makeText(VsAddEditStatusActivity.this, R.string.endtime_greater_starttime, Toast.LENGTH_SHORT).show();
            }
        };

        // Not cancelable, so the dialog closes only through its time-set button; false selects the
        // 12-hour picker.
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, time, myCalendar.get(Calendar.HOUR_OF_DAY), myCalendar.get(Calendar.MINUTE), false);
        timePickerDialog.setCancelable(false);
        timePickerDialog.show();
    }

    private void resetSeledtedStatus() {
        // Clears every tile before a tile click selects its own.
        llOffDuty.setSelected(false);
        llOnDuty.setSelected(false);
        llSleeper.setSelected(false);
        llDriving.setSelected(false);
        llPersonalUse.setSelected(false);
        llYardMoves.setSelected(false);
    }

    /**
     * Splits the span in milliseconds into whole days, hours and minutes; seconds are left out of
     * the text.
     */
    public String printDifference(Date startDate, Date endDate) {
        //milliseconds
        long different = endDate.getTime() - startDate.getTime();

        // These traces go to standard output.
        System.out.println("startDate : " + startDate);
        System.out.println("endDate : " + endDate);
        System.out.println("different : " + different);

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        // Example: 93,930,000 ms gives 1 day, remainder 7,530,000, then 2 hours, remainder
        // 330,000, then 5 minutes; the leftover 30 s is not shown.
        long elapsedDays = different / daysInMilli;
        different = different % daysInMilli;

        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;

        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;

        long elapsedSeconds = different / secondsInMilli;
        return (getString(R.string.duration) + " " + elapsedDays + " " + getString(R.string.days) + " " + elapsedHours + " " + getString(R.string.hours) + " " + getString(R.string.and) + " " + elapsedMinutes + " " + getString(R.string.minutes));
    }

    private void editEvent() {
        String location = tilLocation.getEditText().getText().toString().trim();
        String remark = tilRemark.getEditText().getText().toString().trim();
        String msg = "";
        // Change flags are written to the static fields so addEvent and the confirm methods can
        // read them.
        isLocationUpdated = EditLogController.isLocationUpdated(event, location);
        isStatusUpdated = EditLogController.isStatusUpdated(event, status);
        long startTime = startTimeSelected.getTime() / 1000L;
        isDateUpdated = EditLogController.isDateUpdated(event, startTime);
        boolean isRemarkUpdate = EditLogController.isRemarkUpdated(event, remark);
        // With nothing changed the user only gets a toast and the screen stays open.
        if (isLocationUpdated || isStatusUpdated || isDateUpdated || isRemarkUpdate) {
            if (!isDateUpdated) {
                addEvent();
            } else {
                // A new start is allowed only strictly after the previous event and strictly
                // before the next. Example: before at 1000 s, next at 2000 s: 1500 passes, 2000
                // fails. An event with no previous or no next event cannot have its time changed.
                if (before != null && next != null && before.getTimestamp() < startTime) {
                    if (next != null && next.getTimestamp() <= startTime)
                        msg = getString(R.string.date_time_wrong);
                    else
                        addEvent();
                } else {
                    msg = getString(R.string.date_time_wrong);
                }
            }
        } else {
            msg = getString(R.string.event_no_edited);
        }
        // An empty message means addEvent ran and gave its own feedback.
        if (!msg.isEmpty())
            Toast.makeText(VsAddEditStatusActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The parameter is the new start in seconds and shadows the millisecond field of the same
     * name.
     */
    private boolean validateEvent(long eventDate) {
        try {
            // When adding, the previous event is looked up from the new start time itself.
            Event beforeLoc = before != null ? before : EventBL.GetBefore(activeDriver.getHosDriverId(), eventDate);
            if (beforeLoc != null) {
                boolean canRemoveEvent = EventBL.canRemoveEvent(beforeLoc, event, null);
                if (!canRemoveEvent) {
                    // When the previous event cannot be removed, the new start must not come after
                    // the first event that follows it.
                    Event afterEventWithoutStatus = EventBL.GetAfterWithOutStatus(activeDriver.getHosDriverId(), beforeLoc.getTimestamp());
                    if (afterEventWithoutStatus != null && afterEventWithoutStatus.getTimestamp() > eventDate) {
                        Toast.makeText(VsAddEditStatusActivity.this, getString(R.string.error_driving_time_altered), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
                // An edited event may not move later when its previous event cannot be removed.
                if (event != null && !canRemoveEvent && event.getTimestamp() < eventDate) {
                    Toast.makeText(VsAddEditStatusActivity.this, getString(R.string.error_driving_time_altered), Toast.LENGTH_SHORT).show();
                    return false;
                }
                // A new or moved event must have some later event; a start after the last recorded
                // event is refused.
                if (EventBL.GetAfter(activeDriver.getHosDriverId(), eventDate) == null) {
                    Toast.makeText(VsAddEditStatusActivity.this, getString(R.string.error_valid_not_create_event), Toast.LENGTH_SHORT).show();
                    return false;
                }
            } else {
                // No earlier event means the time is outside the recorded log.
                Toast.makeText(VsAddEditStatusActivity.this, getString(R.string.date_time_wrong), Toast.LENGTH_SHORT).show();
                return false;
            }
        } catch (Exception e) {
            // Any exception is only logged, and the event is then treated as valid.
            FirebaseCrashlytics.getInstance().log(Objects.requireNonNull(e.getMessage()));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The action bar up arrow behaves exactly like Back.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
        // Slide animation applied as the screen closes.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MySingleton.getInstance().setFlagStartActivity(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing writes the same singleton state as onCreate.
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onAdjustedTask() {
        // Returns the original intent as the result once the adjuster finishes after an add or a
        // status or time change.
        setResult(Activity.RESULT_OK, getIntent());
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so resources and strings load in the app's chosen language.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    private void checkLogout() {
        activeDriver = MySingleton.getInstance().getActiveDriver();
        if (activeDriver == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            // Clearing the task keeps the user from navigating back into screens that need a
            // driver.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }
}
