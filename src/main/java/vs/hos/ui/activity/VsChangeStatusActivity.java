/*
 * Lets the driver pick a new duty status (OFF, SB, D, ON, PS, PU or YM) and takes the change
 * through confirmation, remarks, location and odometer entry before the event is saved. A status
 * tile click first checks that the vehicle is not moving and reloads the last active duty status.
 * It then runs the deferral checks in checkConfirmationDeferral and routes through CallByNewStatus
 * to a per-status confirm dialog, which builds newDuty with buildNewEvent. showAnnotationsDialog
 * is a step machine driven by annotationCheck: step 1 asks remarks for the previous status, step 2
 * for the new one, step 3 for a missing location or odometer, and step 4 writes the remarks. Step
 * 4 then either runs a log adjustment for a rule set change or saves through
 * AddNewDutyStatusChange. Every dialog's OK handler advances annotationCheck and calls
 * showAnnotationsDialog again, so all steps share lastDuty, newDuty, activeDriver and
 * activeDriverAcum and must run in that order.
 */
package vs.hos.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;

import apollo.hos.CertifyRecordListActivity;
import apollo.hos.R;
import apollo.hos.jurisdiction.JurisdictionDataManager;
import apollo.hos.notification.LocalNotificationManager;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.ECMLinkUpgradeBL;
import bussinessLogic.EldBL;
import bussinessLogic.EventBL;
import bussinessLogic.HosClientBL;
import bussinessLogic.MovementSnapshotBL;
import bussinessLogic.RuleSetBL;
import bussinessLogic.ScheduleBL;
import bussinessLogic.VehicleProfileBL;
import bussinessLogic.controllers.PermissionController;
import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.rulesets.canada.DayEventManagerCanada;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import ecm.connection.BluetoothConnectionManager;
import ecm.connection.ConnectionManager;

import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IUpdateLocationSelected;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import modelClasses.Dashboard;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.ECMLinkUpgrade;
import modelClasses.Event;
import modelClasses.EventAdditionalData;
import modelClasses.GPSLocation;
import modelClasses.HosClient;
import modelClasses.RuleSet;
import modelClasses.VehicleProfile;
import modelClasses.Violation;
import modelClasses.geolocation.GeoLocation;
import modelClasses.requests.AdjusterTaskParams;
import modelClasses.viewObjects.RemarkONVO;
import modelClasses.viewObjects.RemarkPUVO;
import modelClasses.viewObjects.RemarkVO;
import modelClasses.viewObjects.RemarkYMVO;

import services.AlarmService;
import services.TransferService;

import tasks.AdjusterTaskController;

import utils.Core;
import utils.KeyValue;
import utils.KeyValueSpinner;
import utils.LocaleManager;
import utils.MySingleton;
import utils.RuleSetSpinner;
import utils.Utils;

/**
 * Screen for changing the active driver's duty status. It is the listener for
 * AdjusterTaskController, which calls back when logs are adjusted after a rule set change, and for
 * the location search, which returns a picked location for the location field.
 */
public class VsChangeStatusActivity extends AppCompatActivity implements IDelegateAdjusterTaskControl, IUpdateLocationSelected {

    /**
     * Reloaded from MySingleton in InitUI on every create and resume. Most methods dereference it
     * directly, so they expect a driver to be logged in.
     */
    private Driver activeDriver = null;
    /**
     * Accumulated hours for the active driver. The deferral checks and the dashboard read it, and
     * AddNewDutyStatusChange replaces it with the values returned by
     * EventManagerUtil.UpdateValuesForDutyStatusChange.
     */
    private DriverAcum activeDriverAcum = null;
    private Driver coDriver = null;
    /**
     * All drivers from DriverBL; activeButton enables the passenger tile only when there are
     * exactly two.
     */
    private List<Driver> drivers = null;
    /**
     * Last active duty status event of the active driver. Each tile click reloads it before
     * building a new event, and updateAfterAlgorithm reloads it after saving so it becomes the
     * event just stored.
     */
    private Event lastDuty;
    /**
     * Event being built for the new status. It stays null until a confirm dialog calls
     * buildNewEvent, and AddNewDutyStatusChange sets it back to null when a later event already
     * exists.
     */
    private Event newDuty;
    /**
     * One confirm dialog shared by all status tiles; an open one is dismissed before a new one
     * replaces it, so only one shows at a time.
     */
    private AlertDialog newDutyStatusAlert;
    /**
     * Shared by the certification dialog and the permission dialog; the buttons of each dismiss
     * whichever of the two was created last.
     */
    private AlertDialog alertDialog;
    private AlertDialog alertDialogCancelDeferral;
    /**
     * Built anew on each crossing-border spinner selection by CreateAlertDialogForJurisdiction and
     * shown by the spinner listener.
     */
    private AlertDialog alertDialogChangeRuleSet;
    private AlertDialog alertDialogDay2Confirmation;
    private LinearLayoutCompat llOffDuty;
    private LinearLayoutCompat llSleeper;
    private LinearLayoutCompat llOnDuty;
    private LinearLayoutCompat llDriving;
    private LinearLayoutCompat llPassenger;
    private LinearLayoutCompat llPU;
    private LinearLayoutCompat llYardMoves;
    private MaterialButton mbCancel;
    private MaterialButton mbSave;
    private TextInputLayout tilLocation;
    private TextInputLayout tilOdometer;
    private TextInputLayout tilOdometerConfirmation;
    private TextInputEditText tietOdometer;
    private TextInputEditText tietOdometerConfirmation;
    private MaterialTextView mtvMissingInformation;
    /**
     * Shared by the ON, PU and YM remark dialogs; each one dismisses an open remark dialog before
     * replacing it.
     */
    private AlertDialog remarkAlert;
    /**
     * Remark chosen at step 1 for lastDuty; cleared on entering step 1 and filled through
     * setRemark.
     */
    private RemarkVO previousDutyRemark = null;
    /**
     * Remark chosen at step 2 for newDuty; cleared on entering step 2 and filled through
     * setRemark.
     */
    private RemarkVO currentDutyRemark = null;
    /**
     * Rule set spinner inside the ON remark dialog, reassigned each time that dialog is inflated.
     */
    private Spinner spCrossingBorderSpinner;
    /**
     * Set when the jurisdiction dialog is cancelled, so the spinner callback caused by restoring
     * the old position does not open the dialog again.
     */
    private boolean makeBack = false;

    private AdjusterTaskController task;
    private ProgressDialog dialog;
    /**
     * Step of the change sequence: 0 idle, 1 previous remark, 2 new remark, 3 location and
     * odometer, 4 save. The dialogs, the Save button and setRemark all branch on it.
     */
    private int annotationCheck = 0;
    private Spinner spinJurisdiction;
    /**
     * Jurisdiction code picked in the jurisdiction dialog. It is 0 until OK stores the spinner's
     * id, cancel resets it to 0, and step 4 forces the USA code for a non-Canada rule set.
     */
    private int newJurisdictionSelected = 0;
    /**
     * Spinner position accepted last; positionBackSelectedRuleSet keeps the one before it so a
     * cancel can restore it.
     */
    private int positionSelectedRuleSet = 0;
    private int positionBackSelectedRuleSet = 0;
    /**
     * Stored value of the "showDay2" key. When it equals "1", ShowDay2DeferralConfirmation skips
     * its dialog and goes straight to the status change.
     */
    private String showDay2DeferralConfirmation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // InitUI must run before activeButton because it loads activeDriver, drivers and lastDuty.
        // LoadingUI must run before LoadingEvent because it binds the views that LoadingEvent
        // wires.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vs_change_status);
        setTitle(R.string.change_status);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(VsChangeStatusActivity.this);
        InitUI();
        LoadingUI();
        LoadingEvent();
        activeButton(lastDuty);
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Wraps the base context with LocaleManager's locale so every getString in this screen
        // resolves in the chosen language.
        super.attachBaseContext(LocaleManager.setLocale(context));
    }

    @Override
    protected void onResume() {
        // Refreshes driver state through InitUI on every resume. Permissions are only requested
        // while the vehicle is stopped, and any exception is logged to Crashlytics.
        try {
            super.onResume();
            MySingleton.getInstance().setFlagStartActivity(true);
            MySingleton.getInstance().setCurrentForegroundActivity(VsChangeStatusActivity.this);
            InitUI();

            if (!Utils.isVehicleInMotion(activeDriver, lastDuty)) {
                askPermissions();
            }

            VerifyCanadaPermission();
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(Objects.requireNonNull(ex.getMessage()));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation finishes with the slide-out animation and sets no result, so the caller
        // receives the default RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs after AddNewDutyStatusChange has updated the accumulators. It updates the schedule,
     * queues a dashboard snapshot, shows the DVIR, certification, violation and firmware prompts,
     * and resets the movement snapshot.
     */
    private void updateAfterAlgorithm(String newStatus, List<Violation> lstViolations) {
        ScheduleBL.UpdateChangeStatusSchedule(newDuty, activeDriver, (activeDriver.getAdverseConditions() == 1));

        Dashboard dashboard = new Dashboard(activeDriver.getHosDriverId(), activeDriverAcum.getOnShiftAcum(),
                activeDriverAcum.getDrvShiftAcum(), activeDriverAcum.getOnCycleAcum(),
                activeDriverAcum.getLastBreakTimestamp(), newStatus, newDuty.getTimestamp(), newDuty.getLocation());
        // The next 30-minute break is only set when the new status is driving, as the last break
        // plus 28800 seconds (8 hours). For example, a last break at 1000 gives 29800.
        if (newStatus.equals("D"))
            dashboard.setNext30Break(activeDriverAcum.getLastBreakTimestamp() + 28800L);

        DriverAcumBL.AddDriverAcumDashboardToTransfer(activeDriverAcum, dashboard);

        // ShowDVIR and ShowCertifyingLog2 read lastDuty as the previous status, so they must run
        // before the reload below replaces it with the new event.
        ShowDVIR(newDuty);
        ShowCertifyingLog2(activeDriver, activeDriverAcum, lastDuty.getTimestamp(), newDuty.getTimestamp());


        // For a Canada rule set, leaving YM or PU cancels notification id 4.
        if (Utils.isCanada(activeDriver.getRuleSet())) {
            if ("YM".equals(lastDuty.getNewDriverStatus()) || "PU".equals(lastDuty.getNewDriverStatus())) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) notificationManager.cancel(4);
            }
        }

        // Reloads lastDuty so it now holds the event just saved.
        lastDuty = EventBL.GetLastActiveDutyStatus(activeDriver, true);

        //muestro las violaciones si hay
        String violations = "";
        for (Violation item : lstViolations)
            violations += item.getViolation() + "\n";
        if (violations.length() > 0)
            Utils.ShowDialogAppCompatDialog(VsChangeStatusActivity.this, getString(R.string.violation), violations);

        checkFirmwareUpgrade(newStatus);

        MovementSnapshotBL.resetProcess(MySingleton.getInstance().getMovementProcess());
        AlarmService.lockedDriver = null;
    }

    /**
     * Offers a firmware upgrade only when the connected device is upgradeable and the new status
     * is OFF or SB. It counts each "not ready" answer in ECMLinkUpgrade.numberTries.
     */
    private void checkFirmwareUpgrade(String newStatus) {
        if (BluetoothConnectionManager.getInstance().isDeviceUpgradeable() && BluetoothConnectionManager.getInstance().isDeviceConnected()) {
            if (newStatus.equals("OFF") || newStatus.equals("SB")) {
                ECMLinkUpgrade ecmLinkUpgrade = ECMLinkUpgradeBL.GetECMLinkUpgrade();
                if (ecmLinkUpgrade != null) {
                    if (ecmLinkUpgrade.getUpgradeAvailable() == 1) {
                        // Once numberTries exceeds 2, the driver is sent straight to the firmware
                        // page. Counts 0, 1 and 2 show the prompt; 3 or more skip it.
                        if (ecmLinkUpgrade.getNumberTries() > 2) {
                            startActivity(new Intent(VsChangeStatusActivity.this, VsMainActivity.class).putExtra("page", R.id.nav_firmware));
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
                            builder.setCancelable(false)
                                    .setTitle(getString(R.string.ecm_upgrade_available))
                                    .setMessage(getString(R.string.want_upgrade_firmware))
                                    .setNegativeButton(getString(R.string.not_ready), new DialogInterface.OnClickListener() {
                                        // Declining counts one more try and persists the count, so
                                        // the fourth offer no longer asks.
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                            ecmLinkUpgrade.setNumberTries(ecmLinkUpgrade.getNumberTries() + 1);
                                            ECMLinkUpgradeBL.UpdateECMLinkUpgrade(ecmLinkUpgrade);
                                        }
                                    }).setPositiveButton(getString(R.string.agree), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    startActivity(new Intent(VsChangeStatusActivity.this, VsMainActivity.class).putExtra("page", R.id.nav_firmware));
                                }
                            });
                            builder.create().show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Step machine of the change sequence. A step that needs no input increments annotationCheck,
     * and the following if block in the same call sees the new value and runs at once. A step that
     * shows a dialog or form returns instead; that dialog's OK handler (or the Save button at step
     * 3) increments annotationCheck and calls this method again.
     */
    private void showAnnotationsDialog() {
        // Capture de previous remarks
        if (annotationCheck == 1) {
            previousDutyRemark = null;

            // These type and code pairs pick the ON, PU and YM remark dialogs. clientData1 < 2
            // leaves out passenger-seat events, which buildNewEvent stores as ON with clientData1
            // 2.
            if (lastDuty.getEventType() == 1 && lastDuty.getEventCode() == 4 && lastDuty.getClientData1() < 2) {
                // Passing lastDuty prefills the checkboxes from its stored remark, and for ON it
                // also shows the fuel fields.
                ShowAnnotationForON(lastDuty);
            } else if (lastDuty.getEventType() == 3 && lastDuty.getEventCode() == 1) {
                ShowAnnotationForPU(lastDuty);
            } else if (lastDuty.getEventType() == 3 && lastDuty.getEventCode() == 2) {
                ShowAnnotationForYM(lastDuty);
            } else {
                annotationCheck++;
            }
        }

        //capture of current remarks
        if (annotationCheck == 2) {
            currentDutyRemark = null;

            if (newDuty.getEventType() == 1 && newDuty.getEventCode() == 4 && newDuty.getClientData1() < 2) {
                // Passing null shows an empty dialog for the new event, without the fuel fields.
                ShowAnnotationForON(null);
            } else if (newDuty.getEventType() == 3 && newDuty.getEventCode() == 1) {
                ShowAnnotationForPU(null);
            } else if (newDuty.getEventType() == 3 && newDuty.getEventCode() == 2) {
                ShowAnnotationForYM(null);
            } else {
                annotationCheck++;
            }
        }

        //ask location and odometer
        if (annotationCheck == 3) {
            // Fills newDuty from GPS and the last odometer. If the mileage is still 0 or the city
            // is empty, the inline form is shown and the Save button finishes this step.
            setLocationAndOdometer();
            if (newDuty.getVehicleMiles() == 0 || newDuty.getCity().length() == 0) {
                ShowLocationOdometer();
            } else
                annotationCheck++;
        }

        //save annotations
        if (annotationCheck == 4) {
            // Holds the last ON remark handled. A current-duty ON remark overwrites a
            // previous-duty one, and only this value is checked below for a rule set change.
            RemarkONVO remarkON = null;

            if (previousDutyRemark != null) {
                String remarks = "";
                boolean updatePrevious = false;

                if (previousDutyRemark instanceof RemarkPUVO || previousDutyRemark instanceof RemarkYMVO) {
                    remarks = previousDutyRemark.getRemark();
                } else if (previousDutyRemark instanceof RemarkONVO) {
                    remarkON = (RemarkONVO) previousDutyRemark;
                    remarks = previousDutyRemark.getRemark();

                    // Keeps the waiting-time flag in step with the remark. For example, a previous
                    // ON remark with waiting time ticked while lastDuty.clientData1 is 0 sets
                    // lastDuty.clientData1 and newDuty.clientData0 to 1 and forces lastDuty to be
                    // rewritten.
                    if (remarkON.isWaitingTime() && lastDuty.getClientData1() != 1) {
                        lastDuty.setClientData1(1);
                        newDuty.setClientData0(1);
                        updatePrevious = true;
                    } else if (!remarkON.isWaitingTime() && lastDuty.getClientData1() == 1) {
                        lastDuty.setClientData1(0);
                        newDuty.setClientData0(0);
                        updatePrevious = true;
                    }

                    // A fueling remark with a positive amount records an IFTA fuel entry against
                    // the previous duty event.
                    if (remarkON.isFueling() && remarkON.getFuelGallonsAmount() > 0)
                        EventBL.createIftaFuel(lastDuty, remarkON.getFuelGallonsAmount());
                }

                // lastDuty is only written and queued for transfer when its waiting-time flag
                // changed or its remark text differs from the one chosen.
                if (updatePrevious || !lastDuty.getRemark().equals(previousDutyRemark.getRemark())) {
                    lastDuty.setRemark(remarks);
                    EventBL.UpdateEvent(lastDuty);
                    //add event to transfer
                    EventBL.AddEventToTransfer(lastDuty, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                }
            }

            if (currentDutyRemark != null) {
                String remarks = "";
                if (currentDutyRemark instanceof RemarkPUVO || currentDutyRemark instanceof RemarkYMVO) {
                    remarks = currentDutyRemark.getRemark();
                } else if (currentDutyRemark instanceof RemarkONVO) {
                    remarkON = (RemarkONVO) currentDutyRemark;
                    remarks = currentDutyRemark.getRemark();

                    // Waiting time on the new ON remark marks newDuty with clientData1 1.
                    if (remarkON.isWaitingTime())
                        newDuty.setClientData1(1);
                }
                newDuty.setRemark(remarks);
            }

            // Rule set change branch: taken only when an ON remark carries a rule set that differs
            // from the driver's current one.
            int activeDriverActualRuleSet = activeDriver.getRuleSet();
            if (remarkON != null && remarkON.getRuleSet() != null && remarkON.getRuleSet().getRulesetId() != activeDriverActualRuleSet) {

                int driverRuleSetSelected = remarkON.getRuleSet().getRulesetId();

                // Leaving Canada forces the USA jurisdiction. For a Canada rule set, the value set
                // at the end of this block is what the jurisdiction dialog stored, or 0 if it was
                // cancelled.
                if (!Utils.isCanada(driverRuleSetSelected)) {
                    activeDriver.setJurisdictionCode(Core.JurisdictionCode.USA.getCode());
                    newJurisdictionSelected = Core.JurisdictionCode.USA.getCode();
                }
                // A new rule set clears adverse conditions and records the new name and a
                // timestamp in seconds.
                activeDriver.setAdverseConditions(0);
                activeDriver.setRuleSet(driverRuleSetSelected);
                activeDriver.setRuleSetName(RuleSetBL.getRuleSetName(activeDriver.getRuleSet()).getRulesetName());
                activeDriver.setRuleSetTimestamp(System.currentTimeMillis() / 1000);
                activeDriver.setJurisdictionCode(newJurisdictionSelected);
                //Verificar si es DOT o Canada y marcar el HosClient según el tipo
                if (Utils.isCanada(activeDriver.getRuleSet())) {
                    if (activeDriver.getCanadaEnabled() == 0)
                        activeDriver.setCanadaEnabled(1);

                    HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                    if (hosClient != null && hosClient.getCanadaEnabled() == 0) {
                        hosClient.setCanadaEnabled(1);
                        HosClientBL.AddHosClientToTransfer(hosClient, activeDriver);

                        MySingleton.getInstance().setHosAppClient(hosClient);
                        HosClientBL.ManageHosClient(hosClient);
                    }
                }

                //set new active driver on singleton
                MySingleton.getInstance().setActiveDriver(activeDriver);

                // The driver is stored locally and queued for transfer after the singleton update,
                // so later reads of the active driver see the new rule set.
                DriverBL.UpdateDriver(activeDriver);
                DriverBL.AddDriverToTransfer(activeDriver);

                //create event to user remarks
                if (Utils.isCanada(activeDriverActualRuleSet) || Utils.isCanada(driverRuleSetSelected)) {
                    Event jurisdictionEvent = EventBL.buildJurisdictionEvent(newJurisdictionSelected, Core.EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal(),
                            getString(R.string.text_remark_jurisdiction, String.valueOf(newJurisdictionSelected)), System.currentTimeMillis() / 1000,
                            driverRuleSetSelected, newDuty.getDriverLocationDesc());

                    if (jurisdictionEvent != null) {
                        EventBL.AddEventToTransfer(jurisdictionEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                        EventBL.AddEvent(jurisdictionEvent);
                    }

                    //set null to jurisdiction Data Manager
                    LocalNotificationManager.getInstance().removeNotifications(7);
                    JurisdictionDataManager.getInstance().setLastJurisdiction(null);
                }


                // Progress dialog kept in the dialog field, which onAdjustedTask dismisses.
                dialog = new ProgressDialog(this);
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.setMessage(getString(R.string.updating_logs));
                dialog.setCancelable(false);

                // The save is deferred: AdjusterTaskController runs with the driver and the cycle
                // start timestamp for the new rule set, and onAdjustedTask saves the status and
                // finishes when it reports back.
                task = new AdjusterTaskController();
                task.setListener(this);
                AdjusterTaskParams taskParams = new AdjusterTaskParams(activeDriver, EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId()), activeDriver.getRuleSet()));
                task.execute(taskParams);
            } else {
                // Without a rule set change the status is saved at once and the step state is
                // reset. The result carries the new status only when newDuty survived, since
                // AddNewDutyStatusChange clears it when a later event exists.
                AddNewDutyStatusChange();
                annotationCheck = 0;
                positionSelectedRuleSet = 0;
                positionBackSelectedRuleSet = 0;
                makeBack = false;
                if (newDuty != null)
                    setResult(RESULT_OK, new Intent().putExtra("STATUS", EventBL.GetNewDutyStatus(newDuty)));
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        }
    }

    /**
     * Fills newDuty with the distance from the last coordinates, the last odometer by time, the
     * vehicle profile's offset and visual mileage, and the location from the GPS fix. Step 3 reads
     * these to decide whether the form is needed.
     */
    private void setLocationAndOdometer() {
        GPSLocation gpsLocation = Utils.GetGPSLocation();
        newDuty.setDistanceLastCoordinates(gpsLocation.getDistanceLastCoordinates());
        newDuty.setVehicleMiles(Utils.GetLastOdometerByTime());

        VehicleProfile profile = MySingleton.getInstance().getVehicleProfile();
        if (profile != null) {
            newDuty.setOffsetVehicleMiles(profile.getOffsetVehicleMile());
            newDuty.setVisualVehicleMiles(profile.getVisualVehicleMile());
        }

        String mobileId = MySingleton.getInstance().getMobileId();
        EventBL.SetLocationInfo(newDuty, mobileId, gpsLocation, "");
    }

    /**
     * Shows the inline form for the data step 3 still needs: the location field only when the city
     * is empty, and the odometer fields only when newDuty has no mileage.
     */
    private void ShowLocationOdometer() {
        mtvMissingInformation.setVisibility(View.VISIBLE);
        if (annotationCheck == 3 && newDuty != null && newDuty.getCity().length() > 0) {
            tilLocation.clearFocus();
            tilLocation.setVisibility(View.GONE);
        } else {
            tilLocation.setVisibility(View.VISIBLE);
            tilLocation.requestFocus();
        }

        // Under a Canada rule set the location cannot be typed; the end icon opens the location
        // search, and OnLocationSelected writes the choice into the field.
        if (Utils.isCanada(activeDriver.getRuleSet())) {
            Objects.requireNonNull(tilLocation.getEditText()).setKeyListener(null);
            tilLocation.setEndIconMode(TextInputLayout.END_ICON_CUSTOM);
        } else {
            tilLocation.setEndIconMode(TextInputLayout.END_ICON_NONE);
        }

        tilLocation.setErrorIconOnClickListener(v -> {
            if (Utils.isCanada(activeDriver.getRuleSet())) {
                tilLocation.setError(null);
                tilLocation.clearFocus();
                Utils.ShowLocationAlert(getString(R.string.text_hin_search_location), "", 0, 0, activeDriver, this, this);
            }
        });

        tilLocation.setEndIconOnClickListener(v -> {
            if (Utils.isCanada(activeDriver.getRuleSet())) {
                tilLocation.setError(null);
                tilLocation.clearFocus();
                Utils.ShowLocationAlert(getString(R.string.text_hin_search_location), "", 0, 0, activeDriver, this, this);
            }
        });

        // Prefills the odometer as the ECM reading plus the stored offset, or the stored visual
        // mileage when no reading exists. For example, 1000.0 read with an offset of 25.5 gives
        // 1025.5. The vehicle profile must be set here.
        Double odometerMiles = Utils.GetLastReadOdometer();
        Double visualOdometer;
        if (odometerMiles > 0) {
            //el ECM tiene un odometro leido, se calcula la visualMile con odometerMiles y el offsetMile leido anteriormente
            double visualOdometerMiles = odometerMiles + MySingleton.getInstance().getVehicleProfile().getOffsetVehicleMile();
            visualOdometer = visualOdometerMiles;
        } else {
            visualOdometer = MySingleton.getInstance().getVehicleProfile().getVisualVehicleMile();
        }

        // Show visual odometer in km is the driver usual km
        if (activeDriver != null && activeDriver.getDistanceUnitCode() == 2)
            visualOdometer = Utils.ConvertMilesToKm(visualOdometer);

        // Both fields get the same 7.2-digit filter and focus masking.
        setEditTextFilter(Objects.requireNonNull(tilOdometer.getEditText()));
        setEditTextFilter(Objects.requireNonNull(tilOdometerConfirmation.getEditText()));

        // Both fields start with the same value, so the confirmation matches unless the driver
        // edits one of them; the cursor is placed at the end.
        tilOdometer.getEditText().setText(visualOdometer.toString());
        tilOdometer.getEditText().setSelection(visualOdometer.toString().length());

        tilOdometerConfirmation.getEditText().setText(visualOdometer.toString());
        tilOdometerConfirmation.getEditText().setSelection(visualOdometer.toString().length());

        // Unit code 1 labels the fields in miles; any other code labels them in kilometres.
        final String currentDistanceLabel = getString(activeDriver.getDistanceUnitCode() == 1 ? R.string.miles : R.string.kilometers);

        tilOdometer.setHint(getString(R.string.visual_odometer, currentDistanceLabel));
        tilOdometerConfirmation.setHint(getString(R.string.visual_odometer_confirmation, currentDistanceLabel));

        //If the current status has a registered odometer, it will not be necessary to ask again
        if (newDuty != null && newDuty.getVehicleMiles() > 0) {
            tilOdometer.setVisibility(View.GONE);
            tilOdometerConfirmation.setVisibility(View.GONE);
        } else {
            tilOdometer.setVisibility(View.VISIBLE);
            tilOdometerConfirmation.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Limits odometer input to at most 7 digits before the decimal point and 2 after it. It also
     * masks the value whenever the field loses focus.
     */
    private void setEditTextFilter(EditText editText) {
        editText.setFilters(new InputFilter[]{new DigitsKeyListener(Boolean.FALSE, Boolean.TRUE) {
            int beforeDecimal = 7, afterDecimal = 2;

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                try {
                    String input = source.toString();
                    String oldText = editText.getText().toString();
                    if (!oldText.equals(source.toString()) && dest.length() != 0) {
                        String tempText = Objects.requireNonNull(oldText.subSequence(0, dstart)).toString() + source.toString();
                        String actualText = tempText + oldText.subSequence(dstart, oldText.length()).toString();

                        String[] auxText = actualText.split("\\.");

                        if (auxText.length >= 1) {

                            if (auxText[0].length() > beforeDecimal) {
                                return "";
                            }
                            if (auxText.length >= 2) {
                                if (auxText[1].length() > afterDecimal)
                                    return "";
                            }
                        }

                        return super.filter(source, start, end, dest, dstart, dend);
                    } else {
                        if (input.equals(".")) {
                            return "0" + ".";
                        }
                    }
                    return input;
                } catch (Exception e) {
                    return "";
                }
            }
        }});

        // Shows the value in plain text while focused and masked with password dots once focus
        // leaves.
        editText.requestFocus();
        editText.setOnFocusChangeListener((v, hasFocus) -> editText
                .setTransformationMethod(!hasFocus ? PasswordTransformationMethod.getInstance()
                        : HideReturnsTransformationMethod.getInstance()));
    }

    /**
     * Fills the crossing-border spinner with the rule sets RuleSetBL allows from the driver's
     * current one. With exactly one entry, the spinner and its checkbox are hidden.
     */
    private void loadRuleSetForAnnotationON(CheckBox cbCrossingBorder) {
        //Obtengo los rulesets que se pueden mostrar
        List<RuleSet> lstRulesets = RuleSetBL.getRulesetsForCrossingBorder(activeDriver.getRuleSet());
        if (lstRulesets.size() == 1) {
            //No tiene rulesets para jurisdiccion
            spCrossingBorderSpinner.setVisibility(View.GONE);
            cbCrossingBorder.setVisibility(View.GONE);
        } else {
            //Cargar valores al spinner
            ArrayList<RuleSet> ruleSets = new ArrayList<>();
            ruleSets.addAll(lstRulesets);

            RuleSetSpinner adapter = new RuleSetSpinner(this, ruleSets);
            spCrossingBorderSpinner.setAdapter(adapter);
            spCrossingBorderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // Position 0 never opens a confirmation, so selecting it, including the selection
                // the spinner reports when first attached, only updates the saved positions.
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // makeBack is true only for the callback caused by the cancel handler's
                    // setSelection, which must not reopen the dialog.
                    if (position != 0 && !makeBack) {

                        //Obtengo jurisdiccion
                        boolean showJurisdictionOptions = true;
                        RuleSet selectedRuleSet = (RuleSet) spCrossingBorderSpinner.getSelectedItem();
                        // For a Canada rule set, a connected device whose type is not allowed for
                        // Canada shows the device validation instead of the jurisdiction choice.
                        // This applies when Utils.isAllowToUseCanada and the item id passes
                        // isCanada.
                        if (selectedRuleSet != null && Utils.isCanada(selectedRuleSet.getRulesetId())) {
                            //verificar si el dispositivo y el flavor esta habilitado para canada
                            BluetoothDevice currentDevice = BluetoothConnectionManager.getInstance().getDevice();
                            if (currentDevice != null) {
                                Core.BTDeviceType deviceType = ConnectionManager.getInstance().getDeviceType(currentDevice.getName());
                                if (Utils.isAllowToUseCanada() && Utils.isCanada((int) id) && !Utils.isDeviceAllowToUseCanada(deviceType)) {
                                    showJurisdictionOptions = false;
                                    ShowDeviceValidation();
                                }
                            }
                            // Canada rule sets get a dialog with a jurisdiction spinner; other
                            // rule sets get a plain confirmation with no view.
                            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            @SuppressLint("InflateParams") View customViewFuel = inflater.inflate(R.layout.custom_select_jurisdiction, null, false);
                            CreateAlertDialogForJurisdiction(customViewFuel);
                            fillJurisdictionView(customViewFuel);
                        } else {
                            CreateAlertDialogForJurisdiction(null);
                        }

                        if (showJurisdictionOptions)
                            alertDialogChangeRuleSet.show();
                    }

                    // Shifts the saved positions. For example, moving from 0 to 2 leaves back 0
                    // and current 2; a cancel then restores 0, and the callback for 0 sets both
                    // back to 0 and clears makeBack.
                    makeBack = false;
                    positionBackSelectedRuleSet = positionSelectedRuleSet;
                    positionSelectedRuleSet = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // The checkbox only toggles spinner visibility. INVISIBLE keeps the spinner's space in
            // the layout, and its selection is read on OK only when the box is checked.
            cbCrossingBorder.setOnCheckedChangeListener((compoundButton, b) -> {
                if (b)
                    spCrossingBorderSpinner.setVisibility(View.VISIBLE);
                else
                    spCrossingBorderSpinner.setVisibility(View.INVISIBLE);
            });
        }
    }

    /**
     * Builds the rule set confirmation into alertDialogChangeRuleSet for the spinner listener to
     * show. A null view gives the plain confirmation, and newJurisdictionSelected is then left as
     * it is.
     */
    private void CreateAlertDialogForJurisdiction(View customView) {
        try {
            alertDialogChangeRuleSet = new AlertDialog.Builder(this, R.style.CustomAlertDialog)
                    .setView(customView)
                    .setTitle(getString(R.string.confirm_changes))
                    .setMessage(getString(R.string.confirm_changes_rule_set))
                    .setCancelable(true)
                    .setNegativeButton(getString(R.string.cancel), (dialog, id) -> {
                        //para ver si se marco alguna jurisdiccion
                        spCrossingBorderSpinner.setSelection(positionBackSelectedRuleSet);
                        // Cancel restores the previous position, clears the jurisdiction, and sets
                        // makeBack so the spinner callback from setSelection is ignored.
                        positionSelectedRuleSet = positionBackSelectedRuleSet;
                        makeBack = true;
                        newJurisdictionSelected = 0;
                    })
                    .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                        if (alertDialogChangeRuleSet.isShowing())
                            alertDialogChangeRuleSet.dismiss();

                        // OK accepts the new position as the one to restore next time and, when
                        // the jurisdiction spinner was shown, stores the id of its selected
                        // KeyValue.
                        positionBackSelectedRuleSet = positionSelectedRuleSet;
                        if (customView != null)
                            if (spinJurisdiction != null)
                                newJurisdictionSelected = ((KeyValue) spinJurisdiction.getSelectedItem()).getId();
                    }).create();
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log("VsConnectionStatusActivity: CreateAlertDialogForJurisdiction" + ex.getMessage());
        }
    }

    /**
     * Shown when the connected device type cannot be used with Canada rule sets. Cancel resets the
     * rule set spinner to its first entry.
     */
    private void ShowDeviceValidation() {
        try {
            new AlertDialog.Builder(this, R.style.CustomAlertDialog)
                    .setTitle(getString(R.string.alert))
                    .setMessage(Html.fromHtml(getString(R.string.text_not_device_for_canada)))
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.cancel), (dialog, id) -> {
                        dialog.dismiss();
                        spCrossingBorderSpinner.setSelection(0);
                    })
                    .setPositiveButton(getString(R.string.scan_devices), (dialog, which) -> {
                        // Scanning opens the device list with origin "principal" and finishes this
                        // screen, which drops the status change in progress.
                        dialog.dismiss();
                        Intent deviceIntent = new Intent(this, VsDevicesListActivity.class);
                        deviceIntent.putExtra("origin", "principal");
                        startActivity(deviceIntent);
                        finish();
                    }).show();
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }

    /**
     * Fills the jurisdiction spinner with the CANADA_SOUTH and CANADA_NORTH entries and preselects
     * the driver's current jurisdiction.
     */
    private void fillJurisdictionView(View customView) {
        try {
            spinJurisdiction = customView.findViewById(R.id.spinJurisdiction);

            ArrayList<KeyValue> items = new ArrayList<>();

            //Obtengo la jurisdiccion para los rulesset de canada
            items.add(new KeyValue(Core.JurisdictionCoordinates.CANADA_SOUTH.getCode(), Core.JurisdictionCoordinates.CANADA_SOUTH.getValue()));
            items.add(new KeyValue(Core.JurisdictionCoordinates.CANADA_NORTH.getCode(), Core.JurisdictionCoordinates.CANADA_NORTH.getValue()));

            KeyValueSpinner adapter = new KeyValueSpinner(this, items);
            spinJurisdiction.setAdapter(adapter);

            // Posted so the selection is applied after the adapter is attached. A jurisdiction
            // code not in the list (index -1) falls back to the first entry.
            spinJurisdiction.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        int spinnerPosition = ((KeyValueSpinner) spinJurisdiction.getAdapter()).getIndexById(activeDriver.getJurisdictionCode());
                        if (spinnerPosition != -1)
                            spinJurisdiction.setSelection(spinnerPosition);
                        else
                            spinJurisdiction.setSelection(0);
                    } catch (Exception ex) {
                        FirebaseCrashlytics.getInstance().log(ex.getMessage());
                    }
                }
            });

            // The selection is only read when OK is pressed in CreateAlertDialogForJurisdiction,
            // so this listener does nothing.
            spinJurisdiction.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("VSChangeStatusActivity: fillJurisdictionView" + e.getMessage());
        }
    }

    /**
     * ON remark dialog. A non-null event means step 1 for the previous duty, which prefills from
     * its remark and shows the fuel fields; null means step 2 for the new duty. Waiting time is
     * offered only for asphalt or oilfield rule sets.
     */
    private void ShowAnnotationForON(final Event event) {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams") View customViewON = inflater.inflate(R.layout.dialog_vs_list_onduty, null, false);

            CheckBox cb_pre_ti = customViewON.findViewById(R.id.cbPreTi);
            CheckBox cb_post_ti = customViewON.findViewById(R.id.cbPostTi);
            CheckBox cb_fueling = customViewON.findViewById(R.id.cbFueling);
            CheckBox cb_loading = customViewON.findViewById(R.id.cbLoading);
            CheckBox cb_unloading = customViewON.findViewById(R.id.cbUnloading);
            CheckBox cb_hooking = customViewON.findViewById(R.id.cbHooking);
            CheckBox cb_dropping = customViewON.findViewById(R.id.cbDropping);
            CheckBox cb_repairing = customViewON.findViewById(R.id.cbRepairing);
            CheckBox cb_dot_inspection = customViewON.findViewById(R.id.cbDotInspection);
            CheckBox cb_waiting_time = customViewON.findViewById(R.id.cbWaitingTime);
            TextInputLayout tilOther = customViewON.findViewById(R.id.tilOther);
            TextInputLayout tilFuelPurchased = customViewON.findViewById(R.id.tilFuelPurchased);
            TextView tvError = customViewON.findViewById(R.id.tvError);
            CheckBox cb_crossing_border = customViewON.findViewById(R.id.cbCrossingBorder);
            spCrossingBorderSpinner = customViewON.findViewById(R.id.spCrossingBorderSpinner);
            // Rule sets are loaded before the prefill below, so a stored crossing-border remark
            // can show the spinner.
            loadRuleSetForAnnotationON(cb_crossing_border);

            tvError.setVisibility(View.GONE);
            cb_fueling.setVisibility(View.GONE);
            tilFuelPurchased.setVisibility(View.GONE);
            cb_waiting_time.setVisibility(View.GONE);

            if (event != null) {
                cb_fueling.setVisibility(View.VISIBLE);
                tilFuelPurchased.setVisibility(View.VISIBLE);
                EditText etFuelPurchased = tilFuelPurchased.getEditText();
                // Fuel input allows at most 3 digits before the decimal point and 2 after it,
                // checked on the current text with source appended. For example, "123" then "4"
                // gives "1234" and is rejected, "12.3" then "4" is accepted, and a further "5" is
                // rejected.
                etFuelPurchased.setFilters(new InputFilter[]{new DigitsKeyListener(Boolean.FALSE, Boolean.TRUE) {
                    int beforeDecimal = 3, afterDecimal = 2;

                    @Override
                    public CharSequence filter(CharSequence source, int start, int end,
                                               Spanned dest, int dstart, int dend) {
                        String temp = tilFuelPurchased.getEditText().getText() + source.toString();

                        if (temp.equals(".")) {
                            return "0" + ".";
                        } else if (temp.contains(".")) {
                            if (temp.substring(temp.indexOf(".") + 1).length() > afterDecimal)
                                return "";
                        } else if (temp.length() > beforeDecimal) {
                            return "";
                        }

                        return super.filter(source, start, end, dest, dstart, dend);
                    }
                }});

                // Leaving the fuel field ticks the fueling box when it holds text and clears it
                // when empty.
                tilFuelPurchased.getEditText().setOnFocusChangeListener((view, hasFocus) -> {
                    if (!hasFocus) {
                        boolean hasValue = tilFuelPurchased.getEditText().getText().toString().length() > 0;
                        cb_fueling.setChecked(hasValue);
                    }
                });

                if (activeDriver.getFuelUnitCode() == 2)
                    tilFuelPurchased.getEditText().setText(getString(R.string.liters));
            }

            if (Utils.isAsphalt(activeDriver.getRuleSet()) || Utils.isOilfield(activeDriver.getRuleSet())) {
                cb_waiting_time.setVisibility(View.VISIBLE);
            }

            // Prefill splits the stored remark on commas, trims each part and matches it against
            // the localized labels. Parts that match no label are joined with ", " into the Other
            // field, so "Loading, call office" ticks loading and puts "call office" in Other.
            if (event != null && event.getRemark().length() > 0) {
                String[] checks = event.getRemark().split(",");
                for (String check : checks) {
                    check = check.trim();
                    if (check.equals(getString(R.string.pre_ti))) {
                        cb_pre_ti.setChecked(true);
                    } else if (check.equals(getString(R.string.post_ti))) {
                        cb_post_ti.setChecked(true);
                    } else if (check.equals(getString(R.string.loading))) {
                        cb_loading.setChecked(true);
                    } else if (check.equals(getString(R.string.unloading))) {
                        cb_unloading.setChecked(true);
                    } else if (check.equals(getString(R.string.hooking))) {
                        cb_hooking.setChecked(true);
                    } else if (check.equals(getString(R.string.dropping))) {
                        cb_dropping.setChecked(true);
                    } else if (check.equals(getString(R.string.repairing))) {
                        cb_repairing.setChecked(true);
                    } else if (check.equals(getString(R.string.dot_inspection))) {
                        cb_dot_inspection.setChecked(true);
                    } else if (check.equals(getString(R.string.waiting_time))) {
                        cb_waiting_time.setChecked(true);
                    } else if (check.equals(getString(R.string.text_crossing_border))) {
                        cb_crossing_border.setChecked(true);
                        spCrossingBorderSpinner.setVisibility(View.VISIBLE);
                    } else {
                        //aca tengo el other
                        if (tilOther.getEditText().getText().length() > 0)
                            check = tilOther.getEditText().getText() + ", " + check;
                        tilOther.getEditText().setText(check);
                    }
                }
            }

            // Only one remark dialog is kept in remarkAlert, so an open one is closed before it is
            // replaced.
            if (remarkAlert != null && remarkAlert.isShowing())
                remarkAlert.dismiss();

            // OK gets a null listener here and a real one after show(), so validation errors keep
            // the dialog open. Cancel only restores the tile selection and leaves annotationCheck
            // where it was, which stops the sequence.
            remarkAlert = new AlertDialog.Builder(this, R.style.CustomAlertDialog)
                    .setView(customViewON)
                    .setTitle(getString(R.string.remark_title, getString(R.string.on_duty_not_driving)))
                    .setPositiveButton(getString(R.string.ok), null)
                    .setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                        resetTextButtonColors();
                        activeButton(event);
                    }).create();
            remarkAlert.show();
            // Keeps the soft keyboard hidden when the dialog opens.
            remarkAlert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            remarkAlert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
                // Builds the remark as the ticked labels in a fixed order joined with ", ", with
                // Other last, and sets the matching flags on RemarkONVO.
                RemarkONVO remarkONVO = new RemarkONVO();
                String checkSelected = "";
                tvError.setText("");
                tilFuelPurchased.setError(null);

                //si tiene valor en fuel, lo paso a true
                if (event != null && !cb_fueling.isChecked() && tilFuelPurchased.getEditText().getText().toString().length() > 0)
                    cb_fueling.setChecked(true);

                if (cb_pre_ti.isChecked()) {
                    checkSelected += (checkSelected.length() > 0 ? ", " : "") + getString(R.string.pre_ti);
                    remarkONVO.setPreti(true);
                }
                if (cb_post_ti.isChecked()) {
                    checkSelected += (checkSelected.length() > 0 ? ", " : "") + getString(R.string.post_ti);
                    remarkONVO.setPostti(true);
                }
                if (event != null && cb_fueling.isChecked()) {
                    checkSelected += (checkSelected.length() > 0 ? ", " : "") + getString(R.string.fueling);
                    remarkONVO.setFueling(true);
                }
                if (cb_loading.isChecked()) {
                    checkSelected += (checkSelected.length() > 0 ? ", " : "") + getString(R.string.loading);
                    remarkONVO.setLoading(true);
                }
                if (cb_unloading.isChecked()) {
                    checkSelected += (checkSelected.length() > 0 ? ", " : "") + getString(R.string.unloading);
                    remarkONVO.setUnloading(true);
                }
                if (cb_hooking.isChecked()) {
                    checkSelected += (checkSelected.length() > 0 ? ", " : "") + getString(R.string.hooking);
                    remarkONVO.setHooking(true);
                }
                if (cb_dropping.isChecked()) {
                    checkSelected += (checkSelected.length() > 0 ? ", " : "") + getString(R.string.dropping);
                    remarkONVO.setDropping(true);
                }
                if (cb_repairing.isChecked()) {
                    checkSelected += (checkSelected.length() > 0 ? ", " : "") + getString(R.string.repairing);
                    remarkONVO.setRepairing(true);
                }
                if (cb_dot_inspection.isChecked()) {
                    checkSelected += (checkSelected.length() > 0 ? ", " : "") + getString(R.string.dot_inspection);
                    remarkONVO.setDotInspection(true);
                }
                if (cb_waiting_time.isChecked()) {
                    checkSelected += (checkSelected.length() > 0 ? ", " : "") + getString(R.string.waiting_time);
                    remarkONVO.setWaitingTime(true);
                }
                if (tilOther.getEditText().getText().length() > 0) {
                    checkSelected += (checkSelected.length() > 0 ? ", " : "") + tilOther.getEditText().getText();
                    remarkONVO.setOther(tilOther.getEditText().getText().toString());
                }

                //Selecciono jurisdiccion
                RuleSet newRuleSet = (RuleSet) spCrossingBorderSpinner.getSelectedItem();
                if (cb_crossing_border.isChecked()) {
                    checkSelected += (checkSelected.length() > 0 ? ", " : "") + getString(R.string.text_crossing_border);
                    remarkONVO.setCrossingBorder(true);
                    if (activeDriver.getRuleSet() != newRuleSet.getRulesetId()) {
                        remarkONVO.setRuleSet(newRuleSet);
                        if (!Utils.isCanada(newRuleSet.getRulesetId())) remarkONVO.setJurisdictionCode(Core.JurisdictionCode.USA);
                    } else remarkONVO.setRuleSet(null);
                }

                // Validation order: a fueling remark needs an amount, then a non-empty remark must
                // be 4 to 60 characters. Unlike PU and YM, an empty ON remark is accepted. For
                // example, a 61-character remark shows the range error.
                if (event != null && cb_fueling.isChecked() && tilFuelPurchased.getEditText().getText().toString().length() == 0) {
                    tilFuelPurchased.setError(getString(R.string.insert_fuel_gallons));
                } else if (checkSelected.length() > 0 && (checkSelected.length() < 4 || checkSelected.length() > 60)) {
                    tvError.setVisibility(View.VISIBLE);
                    tvError.setText(getString(R.string.field_between, 4, 60));
                    tvError.setTextColor(Color.RED);
                } else {
                    if (remarkAlert != null && remarkAlert.isShowing())
                        remarkAlert.dismiss();

                    // Save fuel for on duty
                    if (cb_fueling.isChecked()) {
                        double fuelPurchased = Double.parseDouble(tilFuelPurchased.getEditText().getText().toString());
                        remarkONVO.setFuelGallonsAmount(activeDriver.getFuelUnitCode() == 2 ? Utils.ConvertLitersToGallons(fuelPurchased) : fuelPurchased);
                    }

                    // Stores the remark for the current step, moves to the next step and re-enters
                    // the step machine.
                    remarkONVO.setRemark(checkSelected);
                    setRemark(remarkONVO);
                    annotationCheck++;
                    showAnnotationsDialog();
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * PU remark dialog. It follows the ON dialog's pattern with four fixed reasons plus Other, and
     * refuses an empty remark.
     */
    private void ShowAnnotationForPU(final Event event) {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams") View customViewPU = inflater.inflate(R.layout.dialog_vs_list_pu, null, false);

            TextView tvError = customViewPU.findViewById(R.id.tvError);
            CheckBox cbDrivingBobtail = customViewPU.findViewById(R.id.cb_driving_bobtail);
            CheckBox cbGoingWorkLocation = customViewPU.findViewById(R.id.cb_going_work_location);
            CheckBox cbReturningHome = customViewPU.findViewById(R.id.cb_returning_home);
            CheckBox cbGoingRestArea = customViewPU.findViewById(R.id.cb_going_rest_area);
            TextInputLayout tilOther = customViewPU.findViewById(R.id.tilOther);

            tvError.setVisibility(View.GONE);

            // Prefill from the previous PU event: matched labels tick their box, and any other
            // part is appended to Other with ", ".
            if (event != null && event.getRemark().length() > 0) {
                String[] checks = event.getRemark().split(",");
                for (String check : checks) {
                    check = check.trim();
                    if (check.equals(getString(R.string.driving_bobtail))) {
                        cbDrivingBobtail.setChecked(true);
                    } else if (check.equals(getString(R.string.going_work_location))) {
                        cbGoingWorkLocation.setChecked(true);
                    } else if (check.equals(getString(R.string.returning_home))) {
                        cbReturningHome.setChecked(true);
                    } else if (check.equals(getString(R.string.going_rest_area))) {
                        cbGoingRestArea.setChecked(true);
                    } else {
                        //aca tengo el other
                        if (tilOther.getEditText().getText().length() > 0)
                            check = tilOther.getEditText().getText() + ", " + check;
                        tilOther.getEditText().setText(check);
                    }
                }
            }

            if (remarkAlert != null && remarkAlert.isShowing())
                remarkAlert.dismiss();

            remarkAlert = new AlertDialog.Builder(this, R.style.CustomAlertDialog)
                    .setView(customViewPU)
                    .setTitle(getString(R.string.remark_title, getString(R.string.personal_use)))
                    .setPositiveButton(getString(R.string.ok), null)
                    .setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                        resetTextButtonColors();
                        activeButton(event);
                    }).create();
            remarkAlert.show();
            remarkAlert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            // The remark joins the ticked reasons in a fixed order with ", ", then Other. Empty
            // shows a toast; otherwise it must be 4 to 60 characters before the step advances.
            remarkAlert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                RemarkPUVO remarkPUVO = new RemarkPUVO();
                String checkSelected = "";

                if (cbDrivingBobtail.isChecked()) {
                    remarkPUVO.setDrivingBobtail(true);
                    checkSelected += getString(R.string.driving_bobtail);
                }
                if (cbGoingWorkLocation.isChecked()) {
                    remarkPUVO.setGoingWork(true);
                    checkSelected += (checkSelected.length() > 0 ? ", " : "") + getString(R.string.going_work_location);
                }
                if (cbReturningHome.isChecked()) {
                    remarkPUVO.setReturningHome(true);
                    checkSelected += (checkSelected.length() > 0 ? ", " : "") + getString(R.string.returning_home);
                }
                if (cbGoingRestArea.isChecked()) {
                    remarkPUVO.setGoingRest(true);
                    checkSelected += (checkSelected.length() > 0 ? ", " : "") + getString(R.string.going_rest_area);
                }
                if (tilOther.getEditText().getText().length() > 0) {
                    checkSelected += (checkSelected.length() > 0 ? ", " : "") + tilOther.getEditText().getText();
                    remarkPUVO.setOther(tilOther.getEditText().getText().toString());
                }

                if (checkSelected.length() > 0) {
                    if (checkSelected.length() < 4 || checkSelected.length() > 60) {
                        tvError.setVisibility(View.VISIBLE);
                        tvError.setText(getString(R.string.field_between, 4, 60));
                        tvError.setTextColor(Color.RED);
                    } else {
                        if (remarkAlert != null && remarkAlert.isShowing())
                            remarkAlert.dismiss();

                        remarkPUVO.setRemark(checkSelected);
                        setRemark(remarkPUVO);
                        annotationCheck++;
                        showAnnotationsDialog();
                    }
                } else {
                    Toast.makeText(VsChangeStatusActivity.this, getString(R.string.select_an_option_or_insert_remark_text), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * YM remark dialog with loading, unloading and working inside the yard plus Other, validated
     * the same way as PU.
     */
    private void ShowAnnotationForYM(final Event event) {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams") View customViewYM = inflater.inflate(R.layout.dialog_vs_list_ym, null, false);

            TextView tvError = customViewYM.findViewById(R.id.tvError);
            CheckBox cbLoading = customViewYM.findViewById(R.id.cb_loading);
            CheckBox cbUnloading = customViewYM.findViewById(R.id.cb_unloading);
            CheckBox cb_inside_yard = customViewYM.findViewById(R.id.cb_inside_yard);
            TextInputLayout tilOther = customViewYM.findViewById(R.id.tilOther);

            tvError.setVisibility(View.GONE);

            // Prefill from the previous YM event: matched labels tick their box, and any other
            // part is appended to Other with ", ".
            if (event != null && event.getRemark().length() > 0) {
                String[] checks = event.getRemark().split(",");
                for (String check : checks) {
                    check = check.trim();
                    if (check.equals(getString(R.string.loading))) {
                        cbLoading.setChecked(true);
                    } else if (check.equals(getString(R.string.unloading))) {
                        cbUnloading.setChecked(true);
                    } else if (check.equals(getString(R.string.working_inside_yard))) {
                        cb_inside_yard.setChecked(true);
                    } else {
                        //aca tengo el other
                        if (tilOther.getEditText().getText().length() > 0)
                            check = tilOther.getEditText().getText() + ", " + check;
                        tilOther.getEditText().setText(check);
                    }
                }
            }

            if (remarkAlert != null && remarkAlert.isShowing())
                remarkAlert.dismiss();

            remarkAlert = new AlertDialog.Builder(this, R.style.CustomAlertDialog)
                    .setView(customViewYM)
                    .setTitle(getString(R.string.remark_title, getString(R.string.yard_moves)))
                    .setPositiveButton(getString(R.string.ok), null)
                    .setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                        resetTextButtonColors();
                        activeButton(event);
                    }).create();
            remarkAlert.show();

            remarkAlert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            remarkAlert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RemarkYMVO remarkYMVO = new RemarkYMVO();

                    String checkSelected = "";
                    if (cbLoading.isChecked()) {
                        checkSelected += getString(R.string.loading);
                        remarkYMVO.setLoading(true);
                    }
                    if (cbUnloading.isChecked()) {
                        checkSelected += (checkSelected.length() > 0 ? ", " : "") + getString(R.string.unloading);
                        remarkYMVO.setUnloading(true);
                    }
                    if (cb_inside_yard.isChecked()) {
                        checkSelected += (checkSelected.length() > 0 ? ", " : "") + getString(R.string.working_inside_yard);
                        remarkYMVO.setWorkingYard(true);

                    }
                    if (tilOther.getEditText().getText().length() > 0) {
                        checkSelected += (checkSelected.length() > 0 ? ", " : "") + tilOther.getEditText().getText();
                        remarkYMVO.setOther(tilOther.getEditText().getText().toString());
                    }

                    if (checkSelected.length() > 0) {
                        if (checkSelected.length() < 4 || checkSelected.length() > 60) {
                            tvError.setVisibility(View.VISIBLE);
                            tvError.setText(getString(R.string.field_between, 4, 60));
                            tvError.setTextColor(Color.RED);
                        } else {
                            if (remarkAlert != null && remarkAlert.isShowing())
                                remarkAlert.dismiss();

                            remarkYMVO.setRemark(checkSelected);
                            setRemark(remarkYMVO);
                            annotationCheck++;
                            showAnnotationsDialog();
                        }
                    } else {
                        Toast.makeText(VsChangeStatusActivity.this, getString(R.string.select_an_option_or_insert_remark_text), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Routes a remark to the event of the current step: step 1 to the previous duty, step 2 to the
     * new one; other steps drop it.
     */
    private void setRemark(RemarkVO remark) {
        if (annotationCheck == 1)
            previousDutyRemark = remark;
        else if (annotationCheck == 2)
            currentDutyRemark = remark;
    }

    /**
     * Shows a one-button DVIR reminder for a new D or ON status when lastDuty has timestamp 0, the
     * new event has a reset type above 0, or the vehicle profile's tractor number or VIN differs
     * from lastDuty's.
     */
    private void ShowDVIR(Event newDuty) {
        try {
            String eventStatus = EventBL.GetNewDutyStatus(newDuty);
            VehicleProfile profile = MySingleton.getInstance().getVehicleProfile();

            if ((eventStatus.equals("D") || eventStatus.equals("ON")) && (lastDuty.getTimestamp() == 0 || newDuty.getResetType() > 0 || (profile != null && !EventBL.isSameVehicleProfileCMV(profile.getTractorNumber(), profile.getTractorVin(), lastDuty.getTractorNumber(), lastDuty.getTractorVin()))))
                new AlertDialog.Builder(this, R.style.CustomAlertDialog)
                        .setTitle(getString(R.string.alert))
                        .setMessage(getString(R.string.require_dvir))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Offers to certify the previous day's log when EventManagerUtil finds a day to certify
     * between the previous and the new event timestamps. It does nothing when driverAcum is null.
     */
    private void ShowCertifyingLog2(Driver driver, DriverAcum driverAcum, long initTimestamp, long endTimestamp) {
        if (driverAcum != null) {
            try {
                long timestampCertification2;
                // timestamp del dia a certificar del log 2 sin homologar
                timestampCertification2 = EventManagerUtil.GetStartDayInsideStatus(driver, driverAcum, initTimestamp, endTimestamp);

                // A positive timestamp, in seconds, marks the day to certify. The window runs from
                // one calendar day before it up to it; for example, a value at midnight of the
                // 10th gives the range from midnight of the 9th to midnight of the 10th.
                if (timestampCertification2 > 0) {
                    Date auxDate = new Date(timestampCertification2 * 1000);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(auxDate);
                    cal.add(Calendar.DATE, -1);
                    Date fromDate2 = cal.getTime(); //se resta un dia porque el timestampCertification2 apunta al dia que se debe certificar
                    List<Event> listNotCertified = EventBL.GetEventsForCertifiying(activeDriver.getHosDriverId(), fromDate2.getTime() / 1000, auxDate.getTime() / 1000);

                    if (listNotCertified.size() > 0) {
                        //al menos un evento debe ser certificado
                        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        @SuppressLint("InflateParams") View customView = inflater.inflate(R.layout.custom_dialog, null, false);
                        TextView tvTitle = customView.findViewById(R.id.tvTitle);
                        TextView tvMessage = customView.findViewById(R.id.tvMessage);
                        Button btNotReady = customView.findViewById(R.id.btAction2);
                        Button btCertify24h = customView.findViewById(R.id.btAction3);
                        Button btCertify = customView.findViewById(R.id.btAction4);

                        // Uncertified events before the window show the Certify button, which
                        // opens CertifyRecordListActivity for the full list.
                        List<Event> eventVerified = EventBL.GetEventsForCertifiying(activeDriver.getHosDriverId(), 0, fromDate2.getTime() / 1000);
                        if (eventVerified.size() > 0)
                            //Si ya tiene certificado un evento, mostrar el boton
                            btCertify.setVisibility(View.VISIBLE);
                        else
                            //no ha certificado aun, no mostrar el boton
                            btCertify.setVisibility(View.GONE);

                        //setear el lenguaje
                        tvTitle.setText(getString(R.string.warning));
                        tvMessage.setText(getString(R.string.hereby_certify_2));
                        btNotReady.setText(getString(R.string.not_ready));
                        btNotReady.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertDialog.dismiss();
                            }
                        });
                        btCertify24h.setText(getString(R.string.text_button_certification_24h));
                        btCertify24h.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertDialog.dismiss();

                                String mobileId = MySingleton.getInstance().getMobileId();
                                long currentTimestamp = System.currentTimeMillis() / 1000;
                                HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                                int hosClientId = 0;

                                if (activeDriver != null)
                                    hosClientId = activeDriver.getHosClientId();
                                else if (hosClient != null)
                                    hosClientId = hosClient.getHosClientId();


                                Event event = new Event();
                                event.setMobileId(mobileId);
                                event.setHosClientId(hosClientId);
                                event.setTimestamp(currentTimestamp);
                                //si no hay driver le asigno el id en 0
                                event.setHosDriverId(driver == null ? 0 : driver.getHosDriverId());
                                event.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
                                event.setHosRuleSetId(driver == null ? 0 : driver.getRuleSet());
                                event.setJurisdictionCode(driver == null ? 0 : driver.getJurisdictionCode());
                                EventBL.SetVehicleProfileInfo(event, false);
                                event.setCity("");
                                event.setState("");
                                event.setLatitude("");
                                event.setLongitude("");
                                event.setDistanceLastCoordinates(0);
                                event.setVehicleMiles(0.0);
                                event.setElapsedEngineHours(0.0);
                                event.setType(Core.HeaderType.EVENT.ordinal());
                                event.setOldDriverStatus("");
                                event.setNewDriverStatus("CERT");
                                event.setVerifiedTime(fromDate2.getTime() / 1000);
                                event.setClientData0(0);
                                event.setClientData1(0);
                                event.setEventSequenceId(EventBL.GetEventSequenceId(mobileId));
                                event.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
                                event.setEventOrigin(Core.EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
                                event.setEventType(Core.EventType.CERTIFICATION.ordinal());
                                // The event code counts certifications in the window; for example,
                                // two earlier ones give code 3.
                                event.setEventCode(EventBL.GetLastNCertification(activeDriver.getHosDriverId(), fromDate2.getTime() / 1000, auxDate.getTime() / 1000) + 1);
                                event.setDataCheckValue(Utils.CalculateDataCheckValue(event, activeDriver));
                                event.setExemption(activeDriver.getExemption());

                                for (Event eventCertified : listNotCertified) {
                                    eventCertified.setVerifiedTime(event.getTimestamp());
                                    EventBL.UpdateEvent(eventCertified);
                                }

                                //agrego el evento de certificacion
                                long newEventId = EventBL.AddEvent(event);
                                if (newEventId > 0)
                                    //agrego a la cola de transferencia para enviarlo al backend
                                    EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                            }
                        });
                        btCertify.setText(getString(R.string.text_button_certification));
                        btCertify.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent myIntent = new Intent(VsChangeStatusActivity.this, CertifyRecordListActivity.class);
                                VsChangeStatusActivity.this.startActivity(myIntent);
                            }
                        });
                        // Not cancelable, so the driver must choose a button. The buttons dismiss
                        // through alertDialog, which ShowPermissionView also assigns.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
                        builder.setCancelable(false).setView(customView);
                        alertDialog = builder.create();
                        alertDialog.show();
                    }
                }
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().log(ex.getMessage());
            }
        }
    }

    /**
     * Binds the tiles and the inline location and odometer form; LoadingEvent and activeButton
     * depend on these fields.
     */
    private void LoadingUI() {
        llOffDuty = this.findViewById(R.id.llOffDuty);
        llSleeper = this.findViewById(R.id.llSleeper);
        llDriving = this.findViewById(R.id.llDriving);
        llOnDuty = this.findViewById(R.id.llOnDuty);
        llPU = this.findViewById(R.id.llPU);
        llYardMoves = this.findViewById(R.id.llYardMoves);
        llPassenger = this.findViewById(R.id.llPassenger);
        mtvMissingInformation = this.findViewById(R.id.mtvMissingInformation);
        tilLocation = this.findViewById(R.id.tilLocation);
        tilOdometer = this.findViewById(R.id.tilOdometer);
        tilOdometerConfirmation = this.findViewById(R.id.tilOdometerConfirmation);
        tietOdometer = this.findViewById(R.id.tietOdometer);
        tietOdometerConfirmation = this.findViewById(R.id.tietOdometerConfirmation);
        mbCancel = this.findViewById(R.id.mbCancel);
        mbSave = this.findViewById(R.id.mbSave);
    }

    /**
     * Loads the driver, co-driver, driver list and the stored "showDay2" value. lastDuty and
     * activeDriverAcum are only loaded when a driver is active, and exceptions are logged.
     */
    private void InitUI() {
        try {
            activeDriver = MySingleton.getInstance().getActiveDriver();
            drivers = DriverBL.GetDrivers();
            coDriver = MySingleton.getInstance().getCoDriver();

            showDay2DeferralConfirmation = Utils.GetValue("showDay2");

            if (activeDriver != null) {
                lastDuty = EventBL.GetLastActiveDutyStatus(activeDriver, true);
                activeDriverAcum = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());
            }

            //Active Automatic Location if is disable it
            if (MySingleton.getInstance().getEld().getAutomaticLocation() == 1) {
                MySingleton.getInstance().getEld().setAutomaticLocation(0);
                EldBL.AddEld(MySingleton.getInstance().getEld());
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(Objects.requireNonNull(e.getMessage()));
        }
    }

    /**
     * Wires the tiles, the odometer masking and the Save and Cancel buttons. Each tile refuses to
     * act while the vehicle moves, reloads lastDuty and starts the deferral check, which leads to
     * the status change.
     */
    private void LoadingEvent() {
        llOnDuty.setOnClickListener(view -> {
            try {
                if (Utils.isVehicleInMotion(activeDriver, lastDuty)) {
                    Utils.ShowDialogAppCompatDialog(VsChangeStatusActivity.this, getString(R.string.alert), getString(R.string.drive_carefully));
                    return;
                }

                lastDuty = EventBL.GetLastActiveDutyStatus(activeDriver, true);
                checkConfirmationDeferral("ON", true);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log(Objects.requireNonNull(e.getMessage()));
            }
        });

        llDriving.setOnClickListener(view -> {
            try {
                if (Utils.isVehicleInMotion(activeDriver, lastDuty)) {
                    Utils.ShowDialogAppCompatDialog(VsChangeStatusActivity.this, getString(R.string.alert), getString(R.string.drive_carefully));
                    return;
                }

                lastDuty = EventBL.GetLastActiveDutyStatus(activeDriver, true);
                checkConfirmationDeferral("D", true);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log(Objects.requireNonNull(e.getMessage()));
            }
        });

        llSleeper.setOnClickListener(view -> {
            try {
                if (Utils.isVehicleInMotion(activeDriver, lastDuty)) {
                    Utils.ShowDialogAppCompatDialog(VsChangeStatusActivity.this, getString(R.string.alert), getString(R.string.drive_carefully));
                    return;
                }

                lastDuty = EventBL.GetLastActiveDutyStatus(activeDriver, true);
                checkConfirmationDeferral("SB", true);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log(Objects.requireNonNull(e.getMessage()));
            }
        });

        llPassenger.setOnClickListener(view -> {
            try {
                if (Utils.isVehicleInMotion(activeDriver, lastDuty)) {
                    Utils.ShowDialogAppCompatDialog(VsChangeStatusActivity.this, getString(R.string.alert), getString(R.string.drive_carefully));
                    return;
                }

                lastDuty = EventBL.GetLastActiveDutyStatus(activeDriver, true);
                checkConfirmationDeferral("PS", true);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log(Objects.requireNonNull(e.getMessage()));
            }
        });

        llOffDuty.setOnClickListener(view -> {
            try {
                if (Utils.isVehicleInMotion(activeDriver, lastDuty)) {
                    Utils.ShowDialogAppCompatDialog(VsChangeStatusActivity.this, getString(R.string.alert), getString(R.string.drive_carefully));
                    return;
                }

                lastDuty = EventBL.GetLastActiveDutyStatus(activeDriver, true);
                checkConfirmationDeferral("OFF", true);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log(Objects.requireNonNull(e.getMessage()));
            }
        });

        llPU.setOnClickListener(view -> {
            try {
                if (Utils.isVehicleInMotion(activeDriver, lastDuty)) {
                    Utils.ShowDialogAppCompatDialog(VsChangeStatusActivity.this, getString(R.string.alert), getString(R.string.drive_carefully));
                    return;
                }

                lastDuty = EventBL.GetLastActiveDutyStatus(activeDriver, true);
                checkConfirmationDeferral("PU", true);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log(Objects.requireNonNull(e.getMessage()));
            }
        });

        llYardMoves.setOnClickListener(view -> {
            try {
                if (Utils.isVehicleInMotion(activeDriver, lastDuty)) {
                    Utils.ShowDialogAppCompatDialog(VsChangeStatusActivity.this, getString(R.string.alert), getString(R.string.drive_carefully));
                    return;
                }

                lastDuty = EventBL.GetLastActiveDutyStatus(activeDriver, true);
                checkConfirmationDeferral("YM", true);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log(Objects.requireNonNull(e.getMessage()));
            }
        });

        // Masks the odometer with password dots when focus leaves and shows plain text while
        // focused.
        tietOdometer.setOnFocusChangeListener((v, hasFocus) -> tietOdometer
                .setTransformationMethod(!hasFocus ? PasswordTransformationMethod.getInstance()
                        : HideReturnsTransformationMethod.getInstance()));

        tietOdometerConfirmation.setOnFocusChangeListener((v, hasFocus) -> tietOdometerConfirmation
                .setTransformationMethod(!hasFocus ? PasswordTransformationMethod.getInstance()
                        : HideReturnsTransformationMethod.getInstance()));

        // Cancel finishes without a result, so any event built so far is dropped.
        mbCancel.setOnClickListener(view -> {
            finish();
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        });

        // Validates the inline form in order: location, required odometer, matching confirmation,
        // then nonzero values. For example, 1025.5 against 1025.0 shows the confirmation error,
        // and "0." parses to 0 and is refused. Location only counts when newDuty has no city,
        // needing 5 to 60 characters.
        mbSave.setOnClickListener(view -> {
            tilLocation.setError(null);
            tilOdometer.setError(null);
            tilOdometerConfirmation.setError(null);

            //It validates the location if the event has not been generated with an automatic location
            if (newDuty != null && newDuty.getCity().length() == 0 && (tilLocation.getEditText().getText().toString().trim().length() < 5 || tilLocation.getEditText().getText().toString().length() > 60)) {
                tilLocation.setError(getString(R.string.field_between, 5, 60));
            } else if (newDuty != null && newDuty.getVehicleMiles() == 0 && tilOdometer.getEditText().getText().toString().trim().length() == 0) {
                tilOdometer.setError(getString(R.string.field_required));
            } else if (!tilOdometer.getEditText().getText().toString().trim().equals(tilOdometerConfirmation.getEditText().getText().toString().trim()))
                tilOdometer.setError(getString(R.string.error_not_valid_odometer_confirmation));
            else if ((!tilOdometer.getEditText().getText().toString().trim().isEmpty() && Double.parseDouble(tilOdometer.getEditText().getText().toString().trim()) == 0))
                tilOdometer.setError(getString(R.string.error_not_valid_odometer));
            else if ((!tilOdometerConfirmation.getEditText().getText().toString().trim().isEmpty() && Double.parseDouble(tilOdometerConfirmation.getEditText().getText().toString().trim()) == 0))
                tilOdometerConfirmation.setError(getString(R.string.error_not_valid_odometer));
            else {
                // A typed location becomes newDuty's driver location description only at step 3
                // and only when GPS gave no city.
                if (annotationCheck == 3 && newDuty != null && newDuty.getCity().length() == 0) {
                    newDuty.setDriverLocationDesc(tilLocation.getEditText().getText().toString());
                }

                // A visible odometer is converted to miles when the distance unit code is 2. With
                // an ECM reading, offset = visual minus ECM, so 1025.5 over 1000.0 stores an
                // offset of 25.5 in the vehicle profile and, at step 3, in newDuty.
                if (tilOdometer.getVisibility() == View.VISIBLE) {
                    double odometer = Double.parseDouble(tilOdometer.getEditText().getText().toString());
                    double offset = MySingleton.getInstance().getVehicleProfile().getOffsetVehicleMile();
                    if (activeDriver.getDistanceUnitCode() == 2) odometer = Utils.ConvertKmToMiles(odometer);

                    double visualOdometer = odometer;
                    VehicleProfile profile = MySingleton.getInstance().getVehicleProfile();
                    Double lastOdometerByTime = Utils.GetLastOdometerByTime();
                    if (lastOdometerByTime > 0) {
                        double ecmOdometer = Utils.GetLastReadOdometer();
                        if (ecmOdometer > 0) {
                            if (visualOdometer > 0) {
                                double offsetOdometer = visualOdometer - ecmOdometer;
                                profile.setEcmVehicleMiles(ecmOdometer);
                                profile.setOffsetVehicleMile(offsetOdometer);
                                profile.setVisualVehicleMile(visualOdometer);

                                VehicleProfileBL.AddVehicleProfile(profile);

                                if (annotationCheck == 3) {
                                    newDuty.setVehicleMiles(ecmOdometer);
                                    newDuty.setOffsetVehicleMiles(offsetOdometer);
                                    newDuty.setVisualVehicleMiles(visualOdometer);
                                }
                            }
                        }
                    } else {
                        // Without a time-based odometer, newDuty keeps 0 ECM miles with the typed
                        // visual value and the stored offset. The profile stores the visual value
                        // and resets its last ECM reading to 0.
                        if (annotationCheck == 3) {
                            newDuty.setVehicleMiles(0.0);
                            newDuty.setVisualVehicleMiles(visualOdometer);
                            newDuty.setOffsetVehicleMiles(offset);
                        }

                        profile.setVisualVehicleMile(visualOdometer);
                        profile.getLastEcmVehicleMiles().setValue(0.0);
                        VehicleProfileBL.AddVehicleProfile(profile);
                    }
                } else {
                    // Hidden odometer fields mean newDuty already has mileage, so only the
                    // profile's offset and visual values are copied; with no newDuty the screen
                    // just closes.
                    if (newDuty == null) {
                        finish();
                        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                    } else {
                        newDuty.setOffsetVehicleMiles(MySingleton.getInstance().getVehicleProfile().getOffsetVehicleMile());
                        newDuty.setVisualVehicleMiles(MySingleton.getInstance().getVehicleProfile().getVisualVehicleMile());
                    }
                }

                // Only step 3 advances the sequence, so Save pressed at any other step stores the
                // values but starts no further dialogs.
                if (annotationCheck == 3) {
                    annotationCheck++;
                    //launch another dialog
                    showAnnotationsDialog();
                }
            }
        });
    }

    /**
     * Completes and stores newDuty, then runs the HOS update and updateAfterAlgorithm. If any
     * event exists after the current time, nothing is stored and newDuty becomes null, which
     * callers check before returning a result.
     */
    private void AddNewDutyStatusChange() {
        try {
            int hosClientId = 0;
            Event eventAfter = EventBL.GetAfter(activeDriver.getHosDriverId(), (System.currentTimeMillis() / 1000));
            if (eventAfter != null) {
                newDuty = null;
                Toast.makeText(this, getString(R.string.error_future_event_exist), Toast.LENGTH_LONG).show();
            } else {
                String mobileId = MySingleton.getInstance().getMobileId();
                long timestamp = System.currentTimeMillis() / 1000;
                double elapsedEngineHours = Utils.GetElapsedEngineHours();
                HosClient hosAppClient = MySingleton.getInstance().getHosAppClient();

                if (activeDriver != null)
                    hosClientId = activeDriver.getHosClientId();
                else if (hosAppClient != null)
                    hosClientId = hosAppClient.getHosClientId();

                newDuty.setMobileId(mobileId);
                newDuty.setHosClientId(hosClientId);
                newDuty.setTimestamp(timestamp);
                newDuty.setHosDriverId(activeDriver.getHosDriverId());
                newDuty.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
                // Step 4 may have changed lastDuty.clientData1 for waiting time, so copying it
                // here carries that flag into the new event.
                newDuty.setClientData0(lastDuty.getClientData1());

                EventBL.SetVehicleProfileInfo(newDuty, false);

                newDuty.setType(Core.HeaderType.EVENT.ordinal());
                newDuty.setVerifiedTime(0);
                newDuty.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
                newDuty.setEventOrigin(Core.EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
                newDuty.setElapsedEngineHours(elapsedEngineHours);
                newDuty.setDrivenMiles(0);
                newDuty.setDataCheckValue(Utils.CalculateDataCheckValue(newDuty, activeDriver));
                newDuty.setExemption(activeDriver.getExemption());

                String oldEventStatus = EventBL.GetNewDutyStatus(lastDuty);
                String newDutyStatus = EventBL.GetNewDutyStatus(newDuty);

                // Driven miles are only set when leaving D and both events have an odometer; for
                // example, 1200 after 1150 gives 50.
                if ("D".equals(oldEventStatus)) {
                    //si viene de driving, se le calcula la distancia solo si el cuenta con el campo de la odometer
                    if (newDuty.getVehicleMiles() > 0 && lastDuty.getVehicleMiles() > 0)
                        newDuty.setDrivenMiles(newDuty.getVehicleMiles() - lastDuty.getVehicleMiles());
                }

                // Diagnostic and malfunction indicators are taken from the device and driver state
                // when the event is built.
                EventBL.CheckDiagnosticForEvent(newDuty, activeDriver, coDriver);
                boolean isDiagnostic = EventBL.IsDiagnostic(mobileId, activeDriver.getHosDriverId());
                newDuty.setDiagnosticIndicator(isDiagnostic ? 1 : 0);
                boolean isMalFunction = EventBL.IsMalFunction(mobileId);
                newDuty.setMalFunctionIndicator(isMalFunction ? 1 : 0);

                newDuty.setEventSequenceId(EventBL.GetEventSequenceId(mobileId));

                if (lastDuty != null) {
                    String additionalData = EventBL.GetAdditionalData(activeDriver, activeDriverAcum, newDuty, lastDuty);
                    newDuty.setAdditionalData(additionalData);
                }

                List<Violation> lstViolations = new ArrayList<>();

                // Returns the updated accumulators, which replace activeDriverAcum, and fills
                // lstViolations for updateAfterAlgorithm to show.
                activeDriverAcum = EventManagerUtil.UpdateValuesForDutyStatusChange(
                        newDuty, lastDuty, activeDriver, lstViolations, Core.TransferMotive.ADD_EVENT.ordinal(), null);

                // Florida rule sets warn to document driving time when on-shift accumulation is 12
                // or more and the change goes into or out of D.
                if (Utils.isFlorida(activeDriver.getRuleSet())) {
                    double timeOn = activeDriverAcum.getOnShiftAcum();

                    //Muestro la alerta si esta en 12hs de Servicio o mas
                    if (timeOn >= 12 && (newDutyStatus.equals("D") || "D".equals(oldEventStatus)))
                        Utils.ShowDialogAppCompatDialog(this, getString(R.string.document_driving_time_title), getString(R.string.document_driving_time_content));
                }

                updateAfterAlgorithm(newDutyStatus, lstViolations);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Decides whether the tile's status change first needs a deferral notice or confirmation;
     * callChangeStatus says whether to continue to CallByNewStatus. Alberta works from the time
     * since the last off event; other rule sets work from the day-2 deferral window.
     */
    private void checkConfirmationDeferral(String newStatus, boolean callChangeStatus) {
        try {
            long currentTimestamp = System.currentTimeMillis() / 1000;
            boolean isAlbertaJurisdiction = Utils.isAlberta(activeDriver.getRuleSet());

            if (isAlbertaJurisdiction) {
                boolean callNewStatus = true;
                String errorMessage;
                //Validar en que condicion se encuentra
                boolean isLastEventOffTime = lastDuty != null && EventBL.newStatusIsOffTime(lastDuty);

                // Alberta on deferral day 1 after an off event: hoursOffDuty counts from that
                // event, and the deferred minutes are turned into hours.
                if (activeDriverAcum.getDeferralDay() == 1 && isLastEventOffTime) {
                    double hoursOffDuty = (currentTimestamp - lastDuty.getTimestamp()) / 3600.0;
                    double hoursDeferred = (double) activeDriverAcum.getOffDutyTimeDeferred() / 60;

                    if (hoursOffDuty >= 8) {
                        errorMessage = getString(R.string.min_deferral_hours_for_shift);
                        CancelDeferral(newStatus, currentTimestamp, callChangeStatus, errorMessage);
                    } else {
                        double totalLogged = hoursOffDuty + hoursDeferred;

                        // Alberta asks for a day-2 shift deferral when off time plus deferred time
                        // reaches 8. For example, 5.2 hours off gives ceil(2.8) = 3 and shows the
                        // confirmation; 7.5 gives 1 and shows the cancel notice. Under 8 in total
                        // nothing is shown.
                        if (totalLogged >= 8) {
                            int hours = (int) Math.ceil(8 - hoursOffDuty);
                            if (hours > 1) {
                                String displayValue = hours >= 60 ? getString(R.string.hours) : getString(R.string.minutes);
                                ShowDay2DeferralConfirmation(newStatus, currentTimestamp, callChangeStatus, hours, displayValue, getString(R.string.deferral_shift_2), getString(R.string.text_remark_deferral_shift, String.valueOf(2)));
                                callNewStatus = false;
                            } else {
                                errorMessage = getString(R.string.min_deferral_hours_for_shift);
                                CancelDeferral(newStatus, currentTimestamp, callChangeStatus, errorMessage);
                            }
                        }
                    }
                }

                // callNewStatus is cleared only when the day-2 confirmation is shown, because that
                // dialog's OK calls CallByNewStatus itself.
                if (callChangeStatus && callNewStatus) {
                    CallByNewStatus(newStatus);
                }
            } else {
                // nextUserDay needs at least 86400 seconds since the deferral timestamp. A
                // deferral is only worked out for a non-D status under a Canada rule set on
                // deferral day 1.
                boolean nextUserDay = (currentTimestamp - activeDriverAcum.getDeferralTimestamp()) >= 86400L;
                boolean applyDeferral = !"D".equals(newStatus) && Utils.isCanada(activeDriver.getRuleSet()) && activeDriverAcum.getDeferralDay() == 1 && nextUserDay;

                if ((applyDeferral) || activeDriverAcum.getDeferralDay() == 2) {
                    int deferredTime = 0;
                    long currentDayStartTime;
                    // On day 1 the window is the day after the stored day start; on day 2 it is
                    // the stored day itself, ending 86400 seconds later minus one second.
                    if (activeDriverAcum.getDeferralDay() == 1) currentDayStartTime = activeDriverAcum.getDayStartTimestamp() + 86400L;
                    else currentDayStartTime = activeDriverAcum.getDayStartTimestamp();
                    // The deferred minutes are only computed when applyDeferral holds; on day 2
                    // alone it stays 0 and the status change goes ahead.
                    if (applyDeferral) deferredTime = CalculateNewDeferredTime(currentTimestamp);

                    String displayValue = deferredTime >= 60 ? getString(R.string.hours) : getString(R.string.minutes);
                    String title;
                    if (activeDriverAcum.getDeferralDay() == 1) title = getString(R.string.deferral_day_2);
                    else title = getString(R.string.deferral_day_2);

                    long endDeferralDay = currentDayStartTime + 86400L - 1;
                    Event isDeferral = EventBL.existDeferralEventForCanada(activeDriver.getHosDriverId(), currentDayStartTime, endDeferralDay);

                    // An existing deferral event with code 2 in the window skips the prompt.
                    // Otherwise a positive value asks for confirmation, and on day 1 a negative
                    // value shows a notice: -1 for too little daily off time, -2 otherwise.
                    if (isDeferral == null || isDeferral.getEventCode() != 2) {
                        if (deferredTime > 0) {
                            String remark = getString(R.string.text_remark_deferral_day, String.valueOf(2));
                            ShowDay2DeferralConfirmation(newStatus, currentTimestamp, callChangeStatus, deferredTime, displayValue, title, remark);
                        } else if (deferredTime < 0 && activeDriverAcum.getDeferralDay() == 1) {
                            String errorMessage;
                            if (deferredTime == -1)
                                errorMessage = getString(R.string.required_off_daily_hours_day_1);
                            else
                                errorMessage = getString(R.string.min_deferral_hours_reset);

                            CancelDeferral(newStatus, currentTimestamp, callChangeStatus, errorMessage);
                        } else if (callChangeStatus) {
                            CallByNewStatus(newStatus);
                        }
                    } else {
                        if (callChangeStatus) {
                            CallByNewStatus(newStatus);
                        }
                    }
                } else if (callChangeStatus) {
                    CallByNewStatus(newStatus);
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Non-cancelable notice about the deferral; its OK continues to the status change when
     * changeStatus is true.
     */
    private void CancelDeferral(String newStatus, long currentTimestamp, boolean changeStatus, String message) {
        try {
            if (alertDialogCancelDeferral != null && alertDialogCancelDeferral.isShowing())
                alertDialogCancelDeferral.dismiss();

            alertDialogCancelDeferral = new AlertDialog.Builder(this, R.style.CustomAlertDialog)
                    .setTitle(getString(R.string.alert))
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            if (changeStatus)
                                CallByNewStatus(newStatus);
                        }
                    }).show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Returns the minutes still needed to reach 10 off-duty hours, -1 when under 8 hours, and -2
     * when over 10 hours or on error. For example, 7.0 hours plus 1.5 hours from the last off
     * event to the day start gives 8.5 and returns 90.
     */
    private int CalculateNewDeferredTime(long currentTimestamp) {
        try {
            double timeOffDuty = activeDriverAcum.getOffDailyAcum();
            long currentDayStartTimestamp = activeDriverAcum.getDayStartTimestamp();

            currentDayStartTimestamp = DayEventManagerCanada.GetDayStartTime(activeDriverAcum.getDayStartTimestamp(), currentTimestamp);

            //validar si el ultimo evento fue un off duty o sleeper cuando se inicia el nuevo dia para contar las horas off duty
            boolean isLastEventOffTime = lastDuty != null && EventBL.newStatusIsOffTime(lastDuty);

            // Time from an ongoing off event to the start of the day is only added when it is at
            // least half an hour.
            if (isLastEventOffTime) {
                double hoursLogToOffDuty = (currentDayStartTimestamp - lastDuty.getTimestamp()) / 3600.0;
                if (hoursLogToOffDuty >= 0.5)
                    //si tiene minimo media hora para agregar lo sumo como offDuty
                    timeOffDuty += hoursLogToOffDuty;
            }

            if (timeOffDuty >= 8 && timeOffDuty <= 10) {
                double minutesLeftToLog = 10 - timeOffDuty;
                return (int) (minutesLeftToLog * 60);
            } else if (timeOffDuty < 8) {
                //error el log se partio y solo registro menos de 8 hs
                return -1;
            } else
                return -2;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
            return -2;
        }
    }

    /**
     * Asks the driver to confirm a day-2 deferral of amount minutes, shown as HH:mm. The dialog
     * only appears while the stored "showDay2" value is not "1"; once shown, that value is saved
     * and later calls go straight to the status change.
     */
    private void ShowDay2DeferralConfirmation(String newStatus, long currentTimestamp, boolean changeStatus, int amount, String displayValue, String title, String remark) {
        try {
            if (!"1".equals(showDay2DeferralConfirmation)) {
                String message = getString(R.string.text_confirm_deferred_time, getTimeInText((double) amount), displayValue);

                if (alertDialogDay2Confirmation != null && alertDialogDay2Confirmation.isShowing())
                    alertDialogDay2Confirmation.dismiss();

                alertDialogDay2Confirmation = new AlertDialog.Builder(this, R.style.CustomAlertDialog)
                        .setTitle(getString(R.string.alert))
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            // OK stores the amount as deferred off-duty time, creates the DAY_2
                            // deferral event with the given remark, persists and queues the
                            // accumulators, then continues to the status change.
                            public void onClick(DialogInterface dialog, int id) {
                                activeDriverAcum.setOffDutyTimeDeferred(amount);
                                EventBL.createDeferralEvent(Core.EventCodeDeferral.DAY_2.getCode(), Core.EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal(), remark, currentTimestamp, amount);
                                DriverAcumBL.UpdateDriverAcum(activeDriverAcum);
                                DriverAcumBL.AddDriverAcumToTransfer(activeDriverAcum);
                                dialog.dismiss();
                                if (changeStatus)
                                    CallByNewStatus(newStatus);
                            }
                        }).create();
                alertDialogDay2Confirmation.show();
                // The key is written here, but the field is only reread in InitUI, so the skip
                // takes effect after the next resume.
                Utils.SaveKey("showDay2", "1");
            } else {
                if (changeStatus)
                    CallByNewStatus(newStatus);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Maps the tile's status code to its confirm dialog; an unknown code does nothing.
     */
    private void CallByNewStatus(String newstatus) {
        try {
            switch (newstatus) {
                case "ON":
                    ONClickStatusChange();
                    break;
                case "D":
                    DClickStatusChange();
                    break;
                case "OFF":
                    OFFClickStatusChange();
                    break;
                case "SB":
                    SBClickStatusChange();
                    break;
                case "PS":
                    PSClickStatusChange();
                    break;
                case "YM":
                    YMClickStatusChange();
                    break;
                case "PU":
                    PUClickStatusChange();
                    break;
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }

    /**
     * Formats a minute count as HH:mm through a Calendar. For example, 90 gives hours 1 and
     * minutes 30, so "01:30"; 60 gives "01:00"; 45 gives "00:45".
     */
    private String getTimeInText(double minutes) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
            Calendar calendar = Calendar.getInstance();
            int hours = ((int) minutes) / 60;
            int mins = minutes == 60 ? 0 : (int) (minutes > 60 ? minutes - hours * 60 : minutes);
            calendar.set(Calendar.HOUR_OF_DAY, hours);
            calendar.set(Calendar.MINUTE, mins);
            return formatter.format(calendar.getTime());
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
        return "00:00";
    }

    /**
     * Asks to confirm OFF unless the driver is already OFF.
     */
    private void OFFClickStatusChange() {
        try {
            if (!EventBL.GetNewDutyStatus(lastDuty).equals("OFF")) {
                if (newDutyStatusAlert != null && newDutyStatusAlert.isShowing())
                    newDutyStatusAlert.dismiss();
                newDutyStatusAlert = new AlertDialog.Builder(this, R.style.CustomAlertDialog)
                        .setTitle(getString(R.string.warning))
                        .setMessage(getString(R.string.change_status_quetion, getString(R.string.off_duty2)))
                        .setCancelable(true)
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                newDutyStatusAlert.dismiss();
                            }
                        }).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            // The check is repeated because lastDuty may change while the dialog
                            // is open. On success it builds the event and starts the sequence at
                            // step 1, and the tile is marked only after the first step's dialog or
                            // form is up.
                            public void onClick(DialogInterface dialog, int id) {
                                if (!EventBL.GetNewDutyStatus(lastDuty).equals("OFF")) {
                                    newDuty = buildNewEvent("OFF", Core.EventType.DUTY_STATUS.ordinal(), 1);
                                    if (newDuty != null) {
                                        annotationCheck = 1;
                                        showAnnotationsDialog();
                                        resetTextButtonColors();
                                        llOffDuty.setSelected(true);
                                    }
                                }
                            }
                        }).create();

                newDutyStatusAlert.show();
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }

    /**
     * Asks to confirm SB unless the driver is already in sleeper.
     */
    private void SBClickStatusChange() {
        try {
            if (!EventBL.GetNewDutyStatus(lastDuty).equals("SB")) {
                if (newDutyStatusAlert != null && newDutyStatusAlert.isShowing())
                    newDutyStatusAlert.dismiss();
                newDutyStatusAlert = new AlertDialog.Builder(this, R.style.CustomAlertDialog)
                        .setTitle(getString(R.string.warning))
                        .setMessage(getString(R.string.change_status_quetion, getString(R.string.sleeper)))
                        .setCancelable(true)
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                newDutyStatusAlert.dismiss();
                            }
                        }).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            // Rechecks the status, builds the SB event and starts the sequence at
                            // step 1.
                            public void onClick(DialogInterface dialog, int id) {
                                if (!EventBL.GetNewDutyStatus(lastDuty).equals("SB")) {
                                    newDuty = buildNewEvent("SB", Core.EventType.DUTY_STATUS.ordinal(), 2);
                                    if (newDuty != null) {
                                        annotationCheck = 1;
                                        showAnnotationsDialog();
                                        resetTextButtonColors();
                                        llSleeper.setSelected(true);
                                    }
                                }
                            }
                        }).create();
                newDutyStatusAlert.show();
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }

    /**
     * Asks to confirm D, refused while either the driver or the co-driver is already driving.
     */
    private void DClickStatusChange() {
        try {
            String newDutyStatus = EventBL.GetNewDutyStatus(lastDuty);
            String coDriverDutyStatus = "";
            if (coDriver != null)
                coDriverDutyStatus = DriverBL.GetNewDutyStatus(coDriver.getHosDriverId());
            if (!newDutyStatus.equals("D") && !coDriverDutyStatus.equals("D")) {
                if (newDutyStatusAlert != null && newDutyStatusAlert.isShowing())
                    newDutyStatusAlert.dismiss();
                newDutyStatusAlert = new AlertDialog.Builder(this, R.style.CustomAlertDialog)
                        .setTitle(getString(R.string.warning))
                        .setMessage(getString(R.string.change_status_quetion, getString(R.string.driving)))
                        .setCancelable(true)
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            // Cancel also clears the tile selection.
                            public void onClick(DialogInterface dialog, int id) {
                                newDutyStatusAlert.dismiss();
                                resetTextButtonColors();
                            }
                        }).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            // Both statuses are read again when OK is pressed, since either driver
                            // may have started driving while the dialog was open.
                            public void onClick(DialogInterface dialog, int id) {
                                String newDutyStatus = EventBL.GetNewDutyStatus(lastDuty);
                                String coDriverDutyStatus = "";

                                if (coDriver != null)
                                    coDriverDutyStatus = DriverBL.GetNewDutyStatus(coDriver.getHosDriverId());


                                if (!newDutyStatus.equals("D") && !coDriverDutyStatus.equals("D")) {
                                    newDuty = buildNewEvent("D", Core.EventType.DUTY_STATUS.ordinal(), 3);

                                    if (newDuty != null) {
                                        annotationCheck = 1;
                                        showAnnotationsDialog();
                                        resetTextButtonColors();
                                        llDriving.setSelected(true);
                                    }
                                }
                            }
                        }).create();

                newDutyStatusAlert.show();
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }

    /**
     * Asks to confirm ON unless the driver is already on duty.
     */
    private void ONClickStatusChange() {
        try {
            if (!EventBL.GetNewDutyStatus(lastDuty).equals("ON")) {
                if (newDutyStatusAlert != null && newDutyStatusAlert.isShowing())
                    newDutyStatusAlert.dismiss();
                newDutyStatusAlert = new AlertDialog.Builder(this, R.style.CustomAlertDialog)
                        .setTitle(getString(R.string.warning))
                        .setMessage(getString(R.string.change_status_quetion, getString(R.string.on_duty_not_driving)))
                        .setCancelable(true)
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                newDutyStatusAlert.dismiss();
                            }
                        }).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            // Rechecks the status, builds the ON event and starts the sequence at
                            // step 1.
                            public void onClick(DialogInterface dialog, int id) {
                                if (!EventBL.GetNewDutyStatus(lastDuty).equals("ON")) {
                                    newDuty = buildNewEvent("ON", Core.EventType.DUTY_STATUS.ordinal(), 4);
                                    if (newDuty != null) {
                                        annotationCheck = 1;
                                        showAnnotationsDialog();
                                        resetTextButtonColors();
                                        llOnDuty.setSelected(true);
                                    }
                                }
                            }
                        }).create();
                newDutyStatusAlert.show();
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }

    /**
     * Asks to confirm YM, built as an allowed-conditions event, unless the driver is already in
     * yard moves.
     */
    private void YMClickStatusChange() {
        try {
            if (!EventBL.GetNewDutyStatus(lastDuty).equals("YM")) {
                if (newDutyStatusAlert != null && newDutyStatusAlert.isShowing())
                    newDutyStatusAlert.dismiss();
                newDutyStatusAlert = new AlertDialog.Builder(this, R.style.CustomAlertDialog)
                        .setTitle(getString(R.string.warning))
                        .setMessage(getString(R.string.change_status_quetion, getString(R.string.yard_moves)))
                        .setCancelable(true)
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                newDutyStatusAlert.dismiss();
                            }
                        }).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            // Rechecks the status, builds the YM event and starts the sequence at
                            // step 1.
                            public void onClick(DialogInterface dialog, int id) {
                                if (!EventBL.GetNewDutyStatus(lastDuty).equals("YM")) {
                                    newDuty = buildNewEvent("YM", Core.EventType.ALLOWED_CONDITIONS.ordinal(), 2);
                                    if (newDuty != null) {
                                        annotationCheck = 1;
                                        showAnnotationsDialog();
                                        resetTextButtonColors();
                                        llYardMoves.setSelected(true);
                                    }
                                }
                            }
                        }).create();
                newDutyStatusAlert.show();
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }

    /**
     * Asks to confirm PU, built as an allowed-conditions event, unless the driver is already in
     * personal use.
     */
    private void PUClickStatusChange() {
        try {
            if (!EventBL.GetNewDutyStatus(lastDuty).equals("PU")) {
                if (newDutyStatusAlert != null && newDutyStatusAlert.isShowing())
                    newDutyStatusAlert.dismiss();
                newDutyStatusAlert = new AlertDialog.Builder(this, R.style.CustomAlertDialog)
                        .setTitle(getString(R.string.warning))
                        .setMessage(getString(R.string.change_status_quetion, getString(R.string.personal_use)))
                        .setCancelable(true)
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        }).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            // Rechecks the status, builds the PU event and starts the sequence at
                            // step 1.
                            public void onClick(DialogInterface dialog, int id) {
                                if (!EventBL.GetNewDutyStatus(lastDuty).equals("PU")) {
                                    newDuty = buildNewEvent("PU", Core.EventType.ALLOWED_CONDITIONS.ordinal(), 1);
                                    if (newDuty != null) {
                                        annotationCheck = 1;
                                        showAnnotationsDialog();
                                        resetTextButtonColors();
                                        llPU.setSelected(true);
                                    }
                                }
                            }
                        }).create();
                newDutyStatusAlert.show();
            }

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }

    /**
     * Asks to confirm passenger seat unless the driver is already in PS.
     */
    private void PSClickStatusChange() {
        try {
            if (!EventBL.GetNewDutyStatus(lastDuty).equals("PS")) {
                if (newDutyStatusAlert != null && newDutyStatusAlert.isShowing())
                    newDutyStatusAlert.dismiss();

                newDutyStatusAlert = new AlertDialog.Builder(this, R.style.CustomAlertDialog)
                        .setTitle(getString(R.string.warning)).setMessage(getString(R.string.change_status_quetion, getString(R.string.passenger))).setCancelable(true)
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                newDutyStatusAlert.dismiss();
                            }
                        }).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            // Rechecks the status, builds the PS event and starts the sequence at
                            // step 1.
                            public void onClick(DialogInterface dialog, int id) {
                                if (!EventBL.GetNewDutyStatus(lastDuty).equals("PS")) {
                                    newDuty = buildNewEvent("PS", Core.EventType.DUTY_STATUS.ordinal(), 4);
                                    if (newDuty != null) {
                                        annotationCheck = 1;
                                        showAnnotationsDialog();
                                        resetTextButtonColors();
                                        llPassenger.setSelected(true);
                                    }
                                }
                            }
                        }).create();
                newDutyStatusAlert.show();
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }

    /**
     * Clears the selected state of every tile before one is marked again.
     */
    private void resetTextButtonColors() {
        llDriving.setSelected(false);
        llOnDuty.setSelected(false);
        llOffDuty.setSelected(false);
        llSleeper.setSelected(false);
        llPassenger.setSelected(false);
        llPU.setSelected(false);
        llYardMoves.setSelected(false);
    }

    /**
     * Builds the bare event for a status change from lastDuty: the old status, and clientData0
     * taken from lastDuty's clientData1. Any exception, such as a null lastDuty, returns null, and
     * every caller then stops.
     */
    private Event buildNewEvent(String eventStatus, int eventType, int eventCode) {
        try {
            Event event = new Event();
            event.setOldDriverStatus(lastDuty.getNewDriverStatus());
            event.setClientData0(lastDuty.getClientData1());
            event.setNewDriverStatus(eventStatus);

            // Passenger seat is stored as an ON status with clientData1 2 and a fixed passenger
            // remark, which showAnnotationsDialog uses to skip the ON remark dialog.
            if ("PS".equals(eventStatus)) {
                event.setClientData1(2);
                event.setNewDriverStatus("ON");
                event.setRemark(getString(R.string.text_passenger_seat_remark));
            } else
                event.setClientData1(0);

            event.setEventType(eventType);
            event.setEventCode(eventCode);
            event.setHosRuleSetId(activeDriver == null ? 0 : activeDriver.getRuleSet());
            event.setJurisdictionCode(activeDriver == null ? 0 : activeDriver.getJurisdictionCode());

            // Starts the additional data as the JSON of an empty EventAdditionalData;
            // AddNewDutyStatusChange later replaces it.
            EventAdditionalData defaultAdditionalData = new EventAdditionalData();
            Gson gson = new Gson();
            String strDefaultAdditionalData = gson.toJson(defaultAdditionalData);

            event.setAdditionalData(strDefaultAdditionalData);

            return event;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * On Android 10 and later, while the stored background-location value is empty and permissions
     * are still needed, shows an explanation first and returns true. Otherwise it returns the
     * result of PermissionController.askPermissions.
     */
    private boolean askPermissions() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String[] permissions = PermissionController.getPermissions();
            if (Utils.GetValue(Manifest.permission.ACCESS_BACKGROUND_LOCATION).equals("") && PermissionController.needPermission(this, permissions)) {
                String information = getString(R.string.text_information_location);
                if (Utils.isDVIRConfig())
                    information = getString(R.string.text_information_location_dvir);

                ShowPermissionView(getString(R.string.text_title_information_location), information);
                return true;
            }
        }

        return PermissionController.askPermissions(this);
    }

    /**
     * Explanation dialog shown before the system permission request. Both buttons store the
     * background-location key and ask again; Agree stores the key first, so its ask goes straight
     * to PermissionController.
     */
    private void ShowPermissionView(String title, String message) {
        try {
            runOnUiThread(() -> {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                @SuppressLint("InflateParams") View customView = inflater.inflate(R.layout.view_alert_dialog, null, false);

                TextView tvTitle = customView.findViewById(R.id.tvTitle);
                TextView tvMessage = customView.findViewById(R.id.tvMessage);
                Button btnAgree = customView.findViewById(R.id.btnAgree);
                ImageView ivClose = customView.findViewById(R.id.ivClose);

                tvTitle.setText(title);
                tvMessage.setText(message);

                btnAgree.setOnClickListener(v -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        Utils.SaveKey(Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                    }

                    askPermissions();

                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                });

                ivClose.setOnClickListener(v -> {
                    askPermissions();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        Utils.SaveKey(Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                    }

                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                });

                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
                builder.setView(customView).setCancelable(false);

                alertDialog = builder.create();
                // The slide-up animation is set before show() so it applies to the opening.
                alertDialog.getWindow().setWindowAnimations(R.style.DialogAnimationUp);
                alertDialog.show();
                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            });
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log("VsChangeStatusActivity.ShowPermissionView: " + ex.getMessage());
        }
    }

    /**
     * When Canada rule sets are in use but the app flavor is not allowed them, logs out the driver
     * and co-driver who are on a Canada rule set.
     */
    private void VerifyCanadaPermission() {
        try {
            if (Utils.isRuleSetCanada()) {
                if (activeDriver != null && Utils.isCanada(activeDriver.getRuleSet()) && !Utils.isFlavorAllowToUseCanada()) {
                    TransferService.Logout(this, activeDriver.getHosDriverId(), "principal", "Driver " + getString(R.string.text_account_locked_canada));
                }

                if (coDriver != null && Utils.isCanada(coDriver.getRuleSet()) && !Utils.isFlavorAllowToUseCanada()) {
                    TransferService.Logout(this, coDriver.getHosDriverId(), "principal", "Co-Driver " + getString(R.string.text_account_locked_canada));
                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(Objects.requireNonNull(ex.getMessage()));
        }
    }

    /**
     * Disables every status tile; activeButton then re-enables only the one the driver is still
     * in.
     */
    private void DisableAllButton() {
        llOffDuty.setEnabled(false);
        llPassenger.setEnabled(false);
        llSleeper.setEnabled(false);
        llDriving.setEnabled(false);
        llOnDuty.setEnabled(false);
        llPU.setEnabled(false);
        llYardMoves.setEnabled(false);
    }

    private void EnableAllButton() {
        llOffDuty.setEnabled(true);
        llPassenger.setEnabled(true);
        llSleeper.setEnabled(true);
        llDriving.setEnabled(true);
        llOnDuty.setEnabled(true);
        llPU.setEnabled(true);
        llYardMoves.setEnabled(true);
    }

    private void UnSelectAllButton() {
        llOffDuty.setSelected(false);
        llPassenger.setSelected(false);
        llSleeper.setSelected(false);
        llDriving.setSelected(false);
        llOnDuty.setSelected(false);
        llPU.setSelected(false);
        llYardMoves.setSelected(false);
    }

    /**
     * Sets which tiles are enabled and selected for the given status event. It always starts from
     * all tiles enabled, then applies the co-driver, driver-count, vehicle-profile, yard-move and
     * personal-use rules.
     */
    private void activeButton(Event statusEvent) {
        try {
            EnableAllButton();

            //se maneja el caso en caso que hayan dos drivers
            if (coDriver != null) {
                if ("YM".equals(statusEvent.getNewDriverStatus()) || "D".equals(statusEvent.getNewDriverStatus()) || "PU".equals(statusEvent.getNewDriverStatus()))
                    llDriving.setEnabled(false);
                else
                    llDriving.setEnabled(true);
            } else
                llDriving.setEnabled(true);


            //Se desactivan o activan estados dependiendo de la cantidad de drivers
            if (drivers.size() == 2) //si son mas no se activan
                llPassenger.setEnabled(true);
            else
                llPassenger.setEnabled(false);


            if (MySingleton.getInstance().getVehicleProfile() != null) {
                llSleeper.setEnabled(true);
            } else {
                llSleeper.setEnabled(false);
            }

            boolean isYmAvailable = EventManagerUtil.activateYardMoveButton(activeDriver, coDriver);
            llYardMoves.setEnabled(isYmAvailable);

            // Under a Canada rule set, a driver in YM that is no longer allowed loses every tile
            // when no device is connected; YM itself stays enabled so the status can still be
            // changed.
            if (Utils.isCanada(activeDriver.getRuleSet()) && "YM".equals(statusEvent.getNewDriverStatus()) && !isYmAvailable) {
                if (!ConnectionManager.getInstance().isDeviceConnected())
                    DisableAllButton();
                llYardMoves.setEnabled(true);
            }

            DriverAcum lastDriverAcum = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());
            // Personal use availability needs the stored accumulators and a status event; the
            // Canada rule mirrors the yard-move case.
            if (lastDriverAcum != null && statusEvent != null) {
                boolean isPUAvailable = EventManagerUtil.ActivatePersonalUse(activeDriver, coDriver, lastDriverAcum, statusEvent);
                llPU.setEnabled(isPUAvailable);

                if (Utils.isCanada(activeDriver.getRuleSet()) && "PU".equals(statusEvent.getNewDriverStatus()) && !isPUAvailable) {
                    if (!ConnectionManager.getInstance().isDeviceConnected())
                        DisableAllButton();

                    llPU.setEnabled(true);
                }
            }

            UnSelectAllButton();

            String currentStatus = EventBL.GetNewDutyStatus(statusEvent);
            // OFF is selected by default. Each case moves the selection to its tile, and a status
            // not listed leaves OFF selected.
            llOffDuty.setSelected(true);

            switch (currentStatus) {
                case "D":
                    llDriving.setSelected(true);
                    llOffDuty.setSelected(false);
                    break;

                case "ON":
                    llOnDuty.setSelected(true);
                    llOffDuty.setSelected(false);
                    break;

                case "SB":
                    llSleeper.setSelected(true);
                    llOffDuty.setSelected(false);
                    break;

                case "PU":
                    llPU.setSelected(true);
                    // Under a Canada rule set, PU keeps OFF selected as well.
                    llOffDuty.setSelected(Utils.isCanada(activeDriver.getRuleSet()));
                    break;

                case "YM":
                    llYardMoves.setSelected(true);
                    // Under a Canada rule set, YM also selects ON.
                    if (Utils.isCanada(activeDriver.getRuleSet()))
                        llOnDuty.setSelected(true);
                    llOffDuty.setSelected(false);
                    break;

                case "PS":
                    llPassenger.setSelected(true);
                    llOffDuty.setSelected(false);
                    break;

                case "ON-WT":
                    llOnDuty.setSelected(true);
                    llOffDuty.setSelected(false);
                    break;

            }

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }


    @Override
    public void onAdjustedTask() {
        dialog.dismiss();
        AddNewDutyStatusChange();
        annotationCheck = 0;
        positionSelectedRuleSet = 0;
        positionBackSelectedRuleSet = 0;
        makeBack = false;
        onResume();

        setResult(RESULT_OK, new Intent().putExtra("STATUS", EventBL.GetNewDutyStatus(newDuty)));
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public void OnLocationSelected(GeoLocation geoLocation) {
        if (geoLocation != null && tilLocation != null) {
            tilLocation.getEditText().setText(String.format("%s , %s", geoLocation.getGeoGraphicalName(), geoLocation.getProvince()));
        }
    }
}
