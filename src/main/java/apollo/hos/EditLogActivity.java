/*
 * Lets a driver add a new duty-status event to the log or edit an existing one. onCreate reads the
 * active driver (sending the user to login if there is none) and optional start/end timestamps and
 * an Event from the intent extras. With an Event it loads the events before and after it and fills
 * the form for editing; without one it fills the form for adding. The date and time pickers change
 * startCalendar only after validateEvent accepts the new timestamp. The confirm button goes
 * through editEvent or addEvent, which build an event, check it with
 * EditLogController.checkFromApp, and on code 200 create or update it, sometimes after a
 * confirmation dialog. An AdjusterTaskController then runs, and its callback onAdjustedTask closes
 * the screen with RESULT_OK.
 */
package apollo.hos;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
import bussinessLogic.controllers.EditLogController;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateDatePicker;
import interfaces.IUpdateLocationSelected;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.Event;
import modelClasses.geolocation.GeoLocation;
import modelClasses.requests.AdjusterTaskParams;

import services.FloatingSmallViewService;

import tasks.AdjusterTaskController;

import utils.CustomDatePicker;
import utils.CustomTimePicker;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;

/**
 * Implements three callbacks: the adjuster task reports completion, the date and time pickers
 * report the chosen values, and the location search reports the chosen place.
 */
public class EditLogActivity extends MyActivity implements IDelegateAdjusterTaskControl, IDelegateDatePicker, IUpdateLocationSelected {

    private EditText etLocation, etTextAreaReason;
    private Button confirmChangesButton;
    private TextView tvStartDate, tvStartTime, tvEndDate, tvEndTime, tvElapsedTime, tvDrivenMiles, tvDrivenMilesLabel, elapsedTimeTitle;
    private Spinner statusesSpinner;
    private ImageView ivSearchLocation;

    private RelativeLayout startDateRelativeLayout, startTimeRelativeLayout;

    private Driver driver;

    /**
     * event is the event being edited and stays null in add mode; next and before are its
     * neighbouring events, loaded in onCreate only in edit mode.
     */
    private Event event, next, before;

    /**
     * startCalendar holds the chosen start in the driver's time zone. Only initEditUI assigns
     * endCalendar, so it is null in add mode.
     */
    private Calendar startCalendar, endCalendar;
    private List<String> statusList;
    private TimeZone timeZone;
    private LinearLayout llDrivenMiles, endDateTimeLinearLayout;

    /**
     * Both are in seconds (multiplied by 1000L before use); 0 means the extra was not supplied.
     */
    private long startTimestampLogbook = 0, endTimestampLogbook = 0;
    private SimpleDateFormat dateFormatter, timeFormatter;

    /**
     * These are static and only editEvent assigns them. addEvent passes isLocationUpdated and
     * isDateUpdated to buildNewEvent as they stand, and confirmUpdateEvent reads them after the
     * dialogs.
     */
    private static boolean isLocationUpdated = false, isStatusUpdated = false, isDateUpdated = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate and setContentView so the layout inflates with the chosen
        // theme.
        Utils.setViewAppTheme(this, R.style.AppTheme, R.style.AppThemeDayNight);
        super.onCreate(savedInstanceState);

        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);

        setContentView(R.layout.activity_edit_log);

        driver = MySingleton.getInstance().getActiveDriver();
        // Without an active driver, checkLogout opens LoginActivity and finishes. The return stops
        // setup, because the time zone, the spinner and the location button all read the driver.
        if (driver == null) {
            checkLogout();
            return;
        }
        timeZone = TimeZone.getTimeZone(driver.TimeZone());

        checkLogout();
        initUI();

        if (getIntent().getExtras() != null && getIntent().hasExtra("startTimeStamp")) {
            // The extra is cast straight to long, so it must have been stored as a long value.
            startTimestampLogbook = (long) getIntent().getExtras().get("startTimeStamp");
        }

        if (getIntent().getExtras() != null && getIntent().hasExtra("endTimeStamp")) {
            endTimestampLogbook = (long) getIntent().getExtras().get("endTimeStamp");
        }

        if (getIntent().getExtras() != null && getIntent().hasExtra("event")) {
            event = (Event) getIntent().getExtras().get("event");
        }


        // Both formatters use the driver's zone, so the shown date and time agree with
        // startCalendar whatever the device zone is.
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
        dateFormatter.setTimeZone(timeZone);
        timeFormatter = new SimpleDateFormat("HH:mm");
        timeFormatter.setTimeZone(timeZone);

        // Whether an event was passed chooses between edit mode and add mode. The neighbours are
        // looked up from the edited event's timestamp.
        if (event != null) {
            next = EventBL.GetAfter(driver.getHosDriverId(), event.getTimestamp());
            before = EventBL.GetBefore(driver.getHosDriverId(), event.getTimestamp());
            initEditUI();
        } else {
            initAddUI();
        }

        // Listeners are attached last because the picker handlers read startCalendar, which
        // initEditUI or initAddUI has just created.
        initEvents();
    }


    /**
     * Acts only when driver is null: opens login as a fresh task and finishes this screen.
     */
    private void checkLogout() {
        if (driver == null) {
            Intent i = new Intent(this, LoginActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        }

    }

    private void initUI() {
        statusesSpinner = findViewById(R.id.spStatus);
        // Keeps the remark in step with the status. Choosing ON-WT puts the waiting-time text in
        // front of the remark, e.g. "Fuel" becomes "<waiting text>,Fuel". Choosing any other
        // status removes that text again through createRemarkForNotONWT.
        statusesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String statusSelected = String.valueOf(statusesSpinner.getSelectedItem());
                String textOntWT = getString(R.string.waiting_time);
                String reason = etTextAreaReason.getText().toString();
                if (statusSelected.equals("ON-WT")) {
                    // The contains check stops a second copy from being added when ON-WT is
                    // selected again.
                    if (!reason.contains(textOntWT)) {
                        if (reason.length() > 0) {
                            reason = textOntWT + "," + reason;
                        } else {
                            reason = textOntWT;
                        }
                    }
                } else if (reason.contains(textOntWT)) {
                    // contains matches a substring, but createRemarkForNotONWT drops only
                    // comma-separated entries that match exactly.
                    reason = createRemarkForNotONWT(reason, textOntWT);
                }
                etTextAreaReason.setText(reason);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        startDateRelativeLayout = (RelativeLayout) findViewById(R.id.rl_start_date);
        startTimeRelativeLayout = (RelativeLayout) findViewById(R.id.rl_start_time);
        tvStartDate = (TextView) findViewById(R.id.tvPickStartDate);
        tvStartTime = (TextView) findViewById(R.id.tvPickStartTime);
        tvEndDate = (TextView) findViewById(R.id.tvPickEndDate);
        tvEndTime = (TextView) findViewById(R.id.tvPickEndTime);
        tvElapsedTime = (TextView) findViewById(R.id.tvTimeElapsed);
        tvDrivenMiles = (TextView) findViewById(R.id.tvDrivenMiles2);
        tvDrivenMilesLabel = (TextView) findViewById(R.id.tvDrivenMilesLabel);
        llDrivenMiles = (LinearLayout) findViewById(R.id.llDrivenMiles);
        etLocation = (EditText) findViewById(R.id.etLocation);
        etTextAreaReason = (EditText) findViewById(R.id.etReasonTextArea);
        confirmChangesButton = (Button) findViewById(R.id.btConfirmChanges);
        endDateTimeLinearLayout = (LinearLayout) findViewById(R.id.llEndDateTime);
        elapsedTimeTitle = (TextView) findViewById(R.id.tv_time_elapsed_title);
        if (MySingleton.getInstance().isNightModeEnabled())
            etTextAreaReason.setBackgroundColor(Color.TRANSPARENT);

        //init view for select location for canadian drivers.
        ivSearchLocation = (ImageView) findViewById(R.id.ivSearchLocation);

        // The location search icon is shown only for Canadian rule sets; the click handler checks
        // the rule set again.
        ivSearchLocation.setVisibility(
                Utils.isCanada(driver.getRuleSet()) ?
                        View.VISIBLE :
                        View.GONE);

        ivSearchLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isCanada(driver.getRuleSet())) {
                    etLocation.clearFocus();
                    String locText = getString(R.string.text_hin_search_location);
                    // The activity implements IUpdateLocationSelected and passes itself in, so the
                    // chosen place can come back through OnLocationSelected.
                    Utils.ShowLocationAlert(locText,"", 0, 0, driver, EditLogActivity.this, EditLogActivity.this);
                }
            }
        });
    }

    /**
     * In add mode there is no end point yet, so the end date/time, the elapsed time and the driven
     * distance are hidden.
     */
    private void initAddUI() {
        endDateTimeLinearLayout.setVisibility(View.GONE);
        tvElapsedTime.setVisibility(View.GONE);
        elapsedTimeTitle.setVisibility(View.GONE);
        llDrivenMiles.setVisibility(View.GONE);

        fillStatusSpinner();

        startCalendar = Calendar.getInstance();
        startCalendar.setTimeZone(timeZone);

        // A positive logbook start timestamp (seconds) overrides the default of now.
        if (startTimestampLogbook > 0) {
            startCalendar.setTimeInMillis(startTimestampLogbook * 1000L);
        }

        tvStartDate.setText(dateFormatter.format(startCalendar.getTime()));
        tvStartTime.setText(timeFormatter.format(startCalendar.getTime()));

        // The location field is prefilled with the current geolocation text.
        String location = Utils.getGeoLocation();
        etLocation.setText(location);
    }

    private void initEditUI() {
        fillStatusSpinner();
        // The spinner is set to the event's status by its index in statusList. indexOf gives -1
        // when that status is not in the list built for this rule set.
        statusesSpinner.setSelection(statusList.indexOf(EventBL.GetNewDutyStatus(event)));

        startCalendar = Calendar.getInstance();
        startCalendar.setTimeZone(timeZone);
        startCalendar.setTimeInMillis(event.getTimestamp() * 1000L);
        tvStartDate.setText(dateFormatter.format(startCalendar.getTime()));
        tvStartTime.setText(timeFormatter.format(startCalendar.getTime()));

        etLocation.setText(event.getLocation());
        etTextAreaReason.setText(event.getRemark());
        // Order matters. Date and time are enabled first, then locked for automatic driving events
        // or when the Utils config flag is set. Date and time are also locked when the previous
        // event is driving under that flag. The final block re-enables all three controls for
        // flavors allowed every permission, overriding both locks.
        startDateRelativeLayout.setEnabled(true);
        startTimeRelativeLayout.setEnabled(true);

        boolean isAllFleetillaConfig = Utils.isAllFleetillaConfig();
        boolean isAutomaticEvent = EventBL.isEventDrivingAutomatic(event);

        if (event != null && (isAutomaticEvent || isAllFleetillaConfig)) {
            statusesSpinner.setEnabled(false);
            startDateRelativeLayout.setEnabled(false);
            startTimeRelativeLayout.setEnabled(false);
        }

        if (before != null && "D".equals(EventBL.GetNewDutyStatus(before)) && isAllFleetillaConfig) {
            startDateRelativeLayout.setEnabled(false);
            startTimeRelativeLayout.setEnabled(false);
        }

        if (Utils.isFlavorAllowToUseAllPermission()) {
            statusesSpinner.setEnabled(true);
            startDateRelativeLayout.setEnabled(true);
            startTimeRelativeLayout.setEnabled(true);
        }

        // The end is the start of the next event, or the current time when there is none.
        endCalendar = Calendar.getInstance();
        if (next != null) {
            endCalendar.setTimeInMillis(next.getTimestamp() * 1000L);
            tvEndDate.setText(dateFormatter.format(endCalendar.getTime()));
            tvEndTime.setText(timeFormatter.format(endCalendar.getTime()));

            // Driven distance is shown only when the edited event is driving and the next event
            // carries miles above 0, because the miles are read from the next event. With distance
            // unit code 2 they are converted to kilometres and the label changes; the value is
            // rounded, e.g. 16.6 shows 17.
            if ("D".equals(EventBL.GetNewDutyStatus(event)) && next.getDrivenMiles() > 0) {
                double convertedMiles = next.getDrivenMiles();
                String distanceUnitName = getString(R.string.miles);
                if (driver != null && driver.getDistanceUnitCode() == 2) {
                    distanceUnitName = getString(R.string.kilometers);
                    convertedMiles = Utils.ConvertMilesToKm(convertedMiles);
                }
                tvDrivenMiles.setText(String.valueOf(Math.round(convertedMiles)));
                tvDrivenMilesLabel.setText(getString(R.string.driven_distance, distanceUnitName));
            } else {
                llDrivenMiles.setVisibility(View.GONE);
            }

            // Elapsed time runs from this event's start to the next event's start, formatted in
            // hours and minutes.
            tvElapsedTime.setText(Utils.FormatDateToString(event.getTimestamp(), next.getTimestamp(), "h", "m"));
        } else {
            llDrivenMiles.setVisibility(View.GONE);
            tvEndDate.setText(dateFormatter.format(endCalendar.getTime()));
            tvEndTime.setText(timeFormatter.format(endCalendar.getTime()));
            // With no next event, the elapsed time runs up to now (milliseconds divided into
            // seconds).
            tvElapsedTime.setText(Utils.FormatDateToString(event.getTimestamp(), endCalendar.getTimeInMillis() / 1000L, "h", "m"));
        }
    }

    private void initEvents() {
        setStartDateEvent();
        setStartTimeEvent();
        setConfirmChangesEvent();
    }

    /**
     * The list order fixes the spinner indexes that initEditUI relies on. ON-WT is added only for
     * asphalt, oilfield and Canadian oilfield rule sets.
     */
    private void fillStatusSpinner() {
        statusList = new ArrayList<>();
        statusList.add("ON");
        statusList.add("OFF");
        statusList.add("SB");
        statusList.add("PS");
        statusList.add("YM");
        statusList.add("PU");
        statusList.add("D");
        if (Utils.isAsphalt(driver.getRuleSet()) || Utils.isOilfield(driver.getRuleSet()) || Utils.isOilfieldCanada(driver.getRuleSet())) {
            statusList.add("ON-WT");
        }

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, statusList);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        statusesSpinner.setAdapter(arrayAdapter);
    }

    /**
     * Removes every comma separated entry equal to {@code entryToRemove} from {@code remark}.
     */
    public static String createRemarkForNotONWT(String remark, String entryToRemove) {
        String newString = "";
        if (remark.length() > 0) {
            // split drops trailing empty entries, so removing "W" from "a,W," gives "a"; "a,W,b"
            // gives "a,b" and "W" alone gives "".
            String[] parts = remark.split(",");
            if (null != parts) {
                for (String element : parts) {
                    if (!element.equals(entryToRemove)) {
                        // A comma goes in only between kept entries, so no leading or doubled
                        // separators come from the removed ones.
                        if (newString.length() > 0) {
                            newString += ",";
                        }
                        newString += element;
                    }
                }
            }
        }
        return newString;
    }

    //region Calendar
    private void setStartDateEvent() {
        startDateRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker starts from a copy of startCalendar. startCalendar itself changes
                // only in eventDatePicked, after validation.
                CustomDatePicker datePicker = new CustomDatePicker();
                Calendar dateToShow = Calendar.getInstance();
                dateToShow.setTimeInMillis(startCalendar.getTimeInMillis());
                dateToShow.setTimeZone(timeZone);
                datePicker.initValues(dateToShow);
                datePicker.setObserver(EditLogActivity.this);
                datePicker.show(getSupportFragmentManager(), "datePicker");
            }
        });
    }

    private void setStartTimeEvent() {
        startTimeRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // As with the date picker, a copy is shown so a rejected time leaves startCalendar
                // unchanged.
                CustomTimePicker timePicker = new CustomTimePicker();
                Calendar timeToShow = Calendar.getInstance();
                timeToShow.setTimeInMillis(startCalendar.getTimeInMillis());
                timeToShow.setTimeZone(timeZone);
                timePicker.initValues(timeToShow);
                timePicker.setObserver(EditLogActivity.this);
                timePicker.show(getSupportFragmentManager(), "timePicker");
            }
        });
    }

    @Override
    public void eventDatePicked(DatePicker datePicker, int year, int month, int day, String tag) {
        // Builds the candidate start from the picked day plus the current hour and minute, then
        // checks it before changing startCalendar.
        Calendar newDate = GregorianCalendar.getInstance();
        newDate.setTimeZone(timeZone);
        newDate.set(year, month, day);
        newDate.set(Calendar.HOUR_OF_DAY, startCalendar.get(Calendar.HOUR_OF_DAY));
        newDate.set(Calendar.MINUTE, startCalendar.get(Calendar.MINUTE));

        // If validation fails, validateEvent has already shown a toast and the old date stays.
        if (validateEvent(newDate.getTimeInMillis() / 1000L)) {
            startCalendar.set(year, month, day);
            tvStartDate.setText(dateFormatter.format(startCalendar.getTime()));
            updateTimeElapsed();
        }
    }

    @Override
    public void eventTimePicked(TimePicker timePicker, int hour, int minute, String tag) {
        // Builds the candidate from the current day plus the picked hour and minute, and validates
        // it the same way as a picked date.
        Calendar newDate = GregorianCalendar.getInstance();
        newDate.setTimeZone(timeZone);
        newDate.set(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DATE));
        newDate.set(Calendar.HOUR_OF_DAY, hour);
        newDate.set(Calendar.MINUTE, minute);

        if (validateEvent(newDate.getTimeInMillis() / 1000L)) {
            startCalendar.set(Calendar.HOUR_OF_DAY, hour);
            startCalendar.set(Calendar.MINUTE, minute);
            tvStartTime.setText(timeFormatter.format(startCalendar.getTime()));
            updateTimeElapsed();
        }
    }

    @Override
    public void onAdjustedTask() {
        setResult(RESULT_OK, getIntent());
        finish();
    }

    /**
     * Works only while the elapsed-time view is visible. initAddUI hides it, so the null
     * endCalendar of add mode is never read here. Any failure is logged to Crashlytics and not
     * rethrown.
     */
    private void updateTimeElapsed() {
        try {
            if (tvElapsedTime != null && tvElapsedTime.getVisibility() == View.VISIBLE) {
                tvElapsedTime.setText(Utils.FormatDateToString(startCalendar.getTimeInMillis() / 1000L, endCalendar.getTimeInMillis() / 1000L, "h ", "m"));
            }

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }

    /**
     * Accepts a candidate start in seconds. In edit mode it uses the stored previous event;
     * otherwise it looks up the event before the candidate. With no previous event the candidate
     * is rejected. If canRemoveEvent refuses, the candidate may not be earlier than the event
     * found after the previous one. For example, with previous at 1000 and that event at 1600,
     * 1500 is rejected and 1700 passes. In edit mode it may also not be later than the edited
     * event's own timestamp.
     */
    private boolean validateEvent(long timestampToCheck) {
        try {
            Event before = this.before != null ? this.before : EventBL.GetBefore(driver.getHosDriverId(), timestampToCheck);
            if (before != null) {
                boolean canEdit = EventBL.canRemoveEvent(before, event, null);
                if (!canEdit) {
                    Event after = EventBL.GetAfterWithOutStatus(driver.getHosDriverId(), before.getTimestamp());
                    if (after != null) {
                        if (after.getTimestamp() <= timestampToCheck) {
                            //The event is allowed
                        } else {
                            Toast.makeText(this, getString(R.string.error_driving_time_altered), Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }
                }

                if (event != null) {
                    if (!canEdit) {
                        if (event.getTimestamp() < timestampToCheck) {
                            Toast.makeText(this, getString(R.string.error_driving_time_altered), Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }
                }

                // Some event must follow the candidate, so a start after the last recorded event
                // is rejected.
                Event after = EventBL.GetAfter(driver.getHosDriverId(), timestampToCheck);
                if (after == null) {
                    Toast.makeText(this, getString(R.string.error_valid_not_create_event), Toast.LENGTH_SHORT).show();
                    return false;
                }
            } else {
                Toast.makeText(this, getString(R.string.date_time_wrong), Toast.LENGTH_SHORT).show();
                return false;
            }
        } catch (Exception ex2) {

        }
        // Any exception thrown above skips the remaining checks and also ends here, so the
        // timestamp is accepted.
        return true;
    }

    //endregion
    //region add and edit event
    private void setConfirmChangesEvent() {
        // The mode chosen in onCreate picks the path: add mode goes straight to addEvent, while
        // edit mode goes through editEvent's change checks first.
        confirmChangesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (event == null) {
                    addEvent();
                } else {
                    editEvent();
                }
            }
        });
    }

    private void addEvent() {
        // Builds the candidate from the form for both new and edited events; event and before are
        // null in add mode.
        Event eventToAddOrEdit = EventBL.buildNewEvent(
                event,
                before,
                startCalendar.getTimeInMillis() / 1000L,
                String.valueOf(statusesSpinner.getSelectedItem()),
                isLocationUpdated,
                isDateUpdated,
                etLocation.getText().toString(),
                etTextAreaReason.getText().toString());

        // Validates again with the final start, since the start may never have gone through a
        // picker.
        if (validateEvent(startCalendar.getTimeInMillis() / 1000L)) {
            // checkFromApp gets the original timestamp, or 0 in add mode, and returns a code. 200
            // saves; the other handled codes show a field error or a toast; any other code does
            // nothing.
            switch (EditLogController.checkFromApp(eventToAddOrEdit,
                    (event != null) ? event.getTimestamp() : 0)) {
                case 200:
                    // With 200, add mode creates the event, while edit mode updates it and then
                    // runs the diagnostic check with both driver and co-driver.
                    if (event == null) {
                        createEvent(eventToAddOrEdit);
                    } else {
                        updateEvent(eventToAddOrEdit);
                        EventBL.CheckDiagnosticForEvent(eventToAddOrEdit, driver, MySingleton.getInstance().getCoDriver());
                    }
                    break;

                case 502:
                case 503:
                    Toast.makeText(this, getString(R.string.error_not_valid_status), Toast.LENGTH_SHORT).show();
                    break;
                case 504:
                    // The message is formatted with the bounds 5 and 60.
                    etLocation.setError(getString(R.string.field_between, 5, 60));
                    break;
                case 505:
                    etTextAreaReason.setError(getString(R.string.remark_validation));
                    break;
                case 506:
                    Toast.makeText(this, getString(R.string.error_not_valid_date), Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    }

    /**
     * A new driving event needs confirmation first. The dialog shows the driving span up to the
     * next event, e.g. "2h 15m", or the current-driving text when no event follows.
     */
    private void createEvent(Event eventToAddOrEdit) {
        if ("D".equals(EventBL.GetNewDutyStatus(eventToAddOrEdit))) {
            String message = getString(R.string.current_status_driving);
            Event next = EventBL.GetAfter(driver.getHosDriverId(), eventToAddOrEdit.getTimestamp());

            if (null != next) {
                message = Utils.FormatDateToString(eventToAddOrEdit.getTimestamp(), next.getTimestamp(), "h ", "m");
            }

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(getString(R.string.create_driving_title));
            alertDialogBuilder.setMessage(getString(R.string.create_driving_message) + " " + message);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    confirmAddEvent(eventToAddOrEdit);
                }
            });

            alertDialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                }
            });
            alertDialogBuilder.show();
        } else {
            confirmAddEvent(eventToAddOrEdit);
        }
    }


    /**
     * Saves the event, then runs the adjuster task over the driver's cycle window; completion
     * comes back through onAdjustedTask.
     */
    private void confirmAddEvent(Event eventToAddOrEdit) {
        EventBL.ConfirmAddEvent(eventToAddOrEdit);
        AdjusterTaskController adjusterTaskController = new AdjusterTaskController();
        adjusterTaskController.setListener(this);
        adjusterTaskController.execute(new AdjusterTaskParams(driver, EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(driver.getHosDriverId()), driver.getRuleSet())));
    }

    /**
     * Works out which fields differ from the stored event. With no change it shows the no-edit
     * toast. An unchanged date goes on to addEvent. A changed date needs both neighbours and must
     * lie strictly between them: with before at 1000 and next at 2000, 1500 proceeds, while 1000
     * or 2000 gives the wrong-date toast.
     */
    private void editEvent() {

        String location = etLocation.getText().toString().trim();
        String status = String.valueOf(statusesSpinner.getSelectedItem());
        String remark = etTextAreaReason.getText().toString().trim();
        String message = getString(R.string.event_no_edited);

        // These static flags are what addEvent, updateEvent and confirmUpdateEvent read later.
        isLocationUpdated = EditLogController.isLocationUpdated(event, location);
        isStatusUpdated = EditLogController.isStatusUpdated(event, status);
        long timestamp = startCalendar.getTimeInMillis() / 1000L;
        isDateUpdated = EditLogController.isDateUpdated(event,timestamp);
        boolean isRemarkUpdated = EditLogController.isRemarkUpdated(event, remark);

        if (isLocationUpdated || isStatusUpdated || isDateUpdated || isRemarkUpdated) {
            if (!isDateUpdated) {
                addEvent();
                return;
            } else if (before != null && next != null && before.getTimestamp() < timestamp && (next == null || next.getTimestamp() > timestamp)) {
                addEvent();
                return;
            }else{
                message = getString(R.string.date_time_wrong);
            }
        }

        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void updateEvent(Event eventToAddOrEdit) {

        // The confirmation dialog appears only when the date moved and driving is involved, either
        // as the edited status or as the previous status.
        if ("D".equals(EventBL.GetNewDutyStatus(event)) || "D".equals(EventBL.GetNewDutyStatus(before))) {
            if (isDateUpdated) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle(getString(R.string.edit_driving_title));
                alertDialogBuilder.setMessage(getString(R.string.edit_driving_message));
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        confirmUpdateEvent(eventToAddOrEdit);
                    }
                });

                alertDialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });
                alertDialogBuilder.show();
            } else
                confirmUpdateEvent(eventToAddOrEdit);
        } else
            confirmUpdateEvent(eventToAddOrEdit);
    }

    /**
     * runTask is taken from the change flags before saving. Flavors without every permission
     * disable the old event and save a new one. Other flavors update in place, keeping the
     * original sequence and header ids.
     */
    private void confirmUpdateEvent(Event eventFromUI) {
        boolean runTask =  isStatusUpdated || isDateUpdated;

        if (!Utils.isFlavorAllowToUseAllPermission()) {
            EventBL.disableEvent(event);
            EventBL.confirmAddEvent(eventFromUI, event, next, before, isStatusUpdated, isLocationUpdated);
        } else {
            eventFromUI.setEventSequenceId(event.getEventSequenceId());
            eventFromUI.setHosHeaderId(event.getHosHeaderId());
            EventBL.confirmUpdateEvent(eventFromUI, event, next, before, isStatusUpdated, isLocationUpdated);
        }

        // Only status or date changes run the adjuster task, which finishes through
        // onAdjustedTask. Location or remark-only edits return RESULT_OK straight away.
        if (runTask) {
            AdjusterTaskController adjusterTaskController = new AdjusterTaskController();
            adjusterTaskController.setListener(this);
            adjusterTaskController.execute(new AdjusterTaskParams(driver, EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(driver.getHosDriverId()), driver.getRuleSet())));
        } else {
            setResult(RESULT_OK, getIntent());
            finish();
        }
    }
    //endregion

    @Override
    public void OnLocationSelected(GeoLocation geoLocation) {
        // Writes the chosen place as "name , province".
        if (geoLocation != null && etLocation != null) {
            etLocation.setText(String.format("%s , %s", geoLocation.getGeoGraphicalName(), geoLocation.getProvince()));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onPause sets the same singleton state as onResume, so this activity stays registered as
        // the foreground activity while paused.
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);

        //stop floating service
        Intent stopFloatingService = new Intent(this, FloatingSmallViewService.class);
        // The floating service is stopped whenever this screen comes to the front.
        stopService(stopFloatingService);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the start flag that onCreate, onPause and onResume set.
        MySingleton.getInstance().setFlagStartActivity(false);
    }
}
