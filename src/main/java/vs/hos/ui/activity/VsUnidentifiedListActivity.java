/*
 * Shows the active driver's unidentified driving events and lets the driver take ownership of the
 * ones they tick. onCreate sends the user to login when no driver is active. Otherwise it binds
 * the views, wires the assume button and loads the list. Assuming a selection rewrites each chosen
 * event, and the intermediate and code-4 logs that directly follow it, to this driver, and queues
 * every change for transfer. It then runs AdjusterTaskController, whose onAdjustedTask callback
 * lists any stored violations before leaving for the carrier-edit list or the main screen.
 */
package vs.hos.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import apollo.hos.LoginActivity;
import apollo.hos.R;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
import bussinessLogic.ViolationBL;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import interfaces.IDelegateAdjusterTaskControl;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Dashboard;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Event;
import modelClasses.Violation;
import modelClasses.requests.AdjusterTaskParams;

import tasks.AdjusterTaskController;

import utils.Core;
import utils.LocaleManager;
import utils.MySingleton;
import utils.Utils;

import vs.hos.adapters.VsUnidentifiedListAdapter;

public class VsUnidentifiedListActivity extends AppCompatActivity implements IDelegateAdjusterTaskControl {

    /**
     * Assigned in LoadingUI; LoadData calls setAdapter on it, so it must be bound first.
     */
    private ListView unidentifiedListView = null;
    private VsUnidentifiedListAdapter adapter;
    private Driver activeDriver;
    private Button btnAssume;
    /**
     * Backs the adapter. The adapter's checkbox-state array is read by index against this same
     * list.
     */
    private List<Event> activeDutiesDriving = new ArrayList<>();
    /**
     * The full unidentified list in stored order. The follow-on and next-event lookups walk it by
     * position.
     */
    private List<Event> allDuties = new ArrayList<>();
    /**
     * Appended to by checkViolations and replaced wholesale in onAdjustedTask.
     */
    private List<Violation> violations = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with the locale chosen through LocaleManager before any resources
        // are resolved.
        super.attachBaseContext(LocaleManager.setLocale(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.unidentified_logs);

        activeDriver = MySingleton.getInstance().getActiveDriver();
        // With no active driver, the task is cleared and login starts a fresh task. finish()
        // removes this screen so Back cannot return to it.
        if (activeDriver == null){
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
        else {
            setContentView(R.layout.activity_vs_unidentified_list);
            // LoadingUI must run first, because LoadingEvent uses btnAssume and LoadData uses the
            // list view.
            LoadingUI();
            LoadingEvent();
            LoadData();
        }
    }

    /**
     * Builds a Dashboard from the driver's stored accumulators and this event's status, time and
     * place, then queues it for transfer. Nothing is queued if no accumulator is stored. Any
     * exception is only logged.
     */
    private void CreateDashboard(Event evt){
        try{
            DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());
            if (driverAcum != null) {
                // An empty location description falls back to city and state joined by a comma
                // with no space.
                String locationDesc = (evt.getDriverLocationDesc().length() > 0)? evt.getDriverLocationDesc(): evt.getCity() + "," + evt.getState();
                String statusCode = EventBL.GetNewDutyStatus(evt);
                Dashboard dashboard = new Dashboard(driverAcum.getHosDriverId(), driverAcum.getOnShiftAcum(), driverAcum.getDrvShiftAcum(),
                        driverAcum.getOnCycleAcum(), driverAcum.getLastBreakTimestamp(), statusCode, evt.getTimestamp(), locationDesc);

                if (statusCode.equals("D")){
                    // Next break time = last break timestamp + breakHours * 3600. For example,
                    // breakHours 8 and a last break at 1000 give 1000 + 28800 = 29800.
                    int breakHours = EventManagerUtil.GetShiftBreakHoursAmount(activeDriver.getRuleSet());

                    dashboard.setNext30Break(driverAcum.getLastBreakTimestamp() + (breakHours * 3600));
                }

                DriverAcumBL.AddDriverAcumDashboardToTransfer(driverAcum, dashboard);
            }
        }
        catch (Exception ex){
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }

    private void GoToNextActivity(){
        // Carrier-edit events take priority. The list screen opens if the driver has at least one,
        // otherwise the main screen. finish() keeps this screen off the back stack.
        startActivity((EventBL.GetCarrierEditEvents(activeDriver.getHosDriverId()).size() > 0) ?
                (new Intent(this, VsCarrierEditListActivity.class)):(new Intent(this, VsMainActivity.class)));
        finish();
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    private void checkViolations(Event newEvent, Event oldEvent) {
        ArrayList<Violation> violations = new ArrayList<>();

        // Violations are gathered into a local list first, then appended, so earlier entries in
        // the field are kept.
        EventManagerUtil.UpdateValuesForDutyStatusChange(newEvent, oldEvent, activeDriver, violations, Core.TransferMotive.ADD_EVENT.ordinal(), null);
        this.violations.addAll(violations);

    }

    /**
     * Hands each follow-on log over to the driver. One flavor deactivates the original row and
     * inserts a copy; the other updates the row in place. When isLastEvent is set, every
     * non-intermediate item also retires a directly following event of the same type and code, and
     * rebuilds the dashboard.
     */
    public void AssumeOthersUnidentified(Event evt, boolean isLastEvent, List<Event> events){
        try{
            for(Event item : events){
                if (!Utils.isFlavorAllowToUseAllPermission()){
                    // The server id is read before it is zeroed, so the new copy can point back to
                    // the original through its reference id.
                    int hosEventId = item.getHosEventId();

                    // The same object is first saved as inactive and queued, then relabelled and
                    // added again as a new active record with zeroed event and header ids.
                    item.setEventStatus(Core.EventStatus.INACTIVE_CHANGED.ordinal());
                    EventBL.UpdateEvent(item);
                    EventBL.AddEventToTransfer(item, Core.TransferMotive.ADD_EVENT.ordinal(), null);

                    item.setHosDriverId(activeDriver.getHosDriverId());
                    item.setHosClientId(activeDriver.getHosClientId());
                    item.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
                    item.setEventOrigin(Core.EventOrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER.ordinal());
                    item.setHosEventId(0);
                    item.setHosHeaderId(0);
                    item.setHosEventReferenceId(hosEventId);
                    // The check value is computed after the driver, client, status and origin are
                    // changed, so it reflects the new owner.
                    item.setDataCheckValue(Utils.CalculateDataCheckValue(item, activeDriver));

                    EventBL.AddEvent(item);
                    EventBL.AddEventToTransfer(item, Core.TransferMotive.ADD_EVENT.ordinal(), null);

                    if (isLastEvent && (item.getEventType() != Core.EventType.INTERMEDIATE_LOG.ordinal())){
                        // Looks up the driver's event after this item's timestamp. It is retired
                        // only when both its type and its code match the item.
                        Event lastDuty = EventBL.GetAfter(activeDriver.getHosDriverId(), item.getTimestamp());
                        if (lastDuty != null){
                            if ((lastDuty.getEventType() == item.getEventType()) && (lastDuty.getEventCode() == item.getEventCode())){
                                lastDuty.setEventStatus(Core.EventStatus.INACTIVE_CHANGED.ordinal());

                                EventBL.AddEventToTransfer(lastDuty, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                                EventBL.UpdateEvent(lastDuty);
                            }
                        }
                    }
                }
                else{
                    // In this flavor ids are not reset: the same row is updated and queued,
                    // keeping its server identity.
                    item.setHosDriverId(activeDriver.getHosDriverId());
                    item.setHosClientId(activeDriver.getHosClientId());
                    item.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
                    item.setEventOrigin(Core.EventOrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER.ordinal());
                    item.setDataCheckValue(Utils.CalculateDataCheckValue(item, activeDriver));

                    EventBL.UpdateEvent(item);
                    EventBL.AddEventToTransfer(item, Core.TransferMotive.ADD_EVENT.ordinal(), null);

                    if (isLastEvent && (item.getEventType() != Core.EventType.INTERMEDIATE_LOG.ordinal())){
                        Event lastDuty = EventBL.GetAfter(activeDriver.getHosDriverId(), item.getTimestamp());
                        if (lastDuty != null){
                            if ((lastDuty.getEventType() == item.getEventType()) && (lastDuty.getEventCode() == item.getEventCode())){
                                // Here the matching later event is retired through
                                // EventBL.disableEvent rather than by setting its status by hand.
                                EventBL.disableEvent(lastDuty);
                            }
                        }
                    }
                }

                // The dashboard is only rebuilt for the last non-intermediate log
                if (isLastEvent && (item.getEventType() != Core.EventType.INTERMEDIATE_LOG.ordinal())){
                    CreateDashboard(item);
                }
            }
        }
        catch (Exception e){
            // An exception stops the loop. Items already processed keep their stored and queued
            // changes.
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * checkboxState is read in parallel with values. For example, values [A, B, C] and states
     * [true, false, true] give [A, C], with C as the last one. A state array shorter than values
     * throws; the exception is caught and logged, and nothing is assumed.
     */
    public void AssumeUnidentifiedDrivingSelected(boolean[] checkboxState, List<Event> values){
        try{
            List<Event> supportList = new ArrayList<>();

            for(int i = 0; i < values.size(); i++){
                Event evt = values.get(i);
                if(checkboxState[i]){
                    supportList.add(evt);
                }
            }

            if (supportList.size() > 0){
                for(int i = 0; i < supportList.size(); i++){
                    Event evt = supportList.get(i);
                    boolean isLastOne = false;
                    if (i == (supportList.size() - 1)){
                        isLastOne = true;
                    }

                    // Follow-on logs are located by evt's position in allDuties before evt is
                    // modified.
                    List<Event> moveOnLogs =  getAllEventMoveOn(evt);

                    if (!Utils.isFlavorAllowToUseAllPermission()){
                        int hosEventId = evt.getHosEventId();

                        evt.setEventStatus(Core.EventStatus.INACTIVE_CHANGED.ordinal());
                        EventBL.UpdateEvent(evt);
                        EventBL.AddEventToTransfer(evt, Core.TransferMotive.ADD_EVENT.ordinal(), null);

                        // The old status comes from the driver's latest active status change, or
                        // "OFF" with client data 0 when there is none.
                        Event lastStatusChange = EventBL.GetLastActiveDutyStatusChangeWithDriver(activeDriver.getHosDriverId());

                        evt.setOldDriverStatus((lastStatusChange != null) ? lastStatusChange.getNewDriverStatus() : "OFF");
                        evt.setClientData0((lastStatusChange == null) ? 0 : lastStatusChange.getClientData1());
                        evt.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
                        evt.setEventOrigin(Core.EventOrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER.ordinal());
                        evt.setHosEventId(0);
                        evt.setHosHeaderId(0);
                        evt.setHosEventReferenceId(hosEventId);
                        evt.setHosDriverId(activeDriver.getHosDriverId());
                        evt.setHosClientId(activeDriver.getHosClientId());
                        evt.setDataCheckValue(Utils.CalculateDataCheckValue(evt, activeDriver));
                        // Only the inserted copy gets a fresh sequence id from the mobile id. The
                        // in-place branch keeps the existing one.
                        evt.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));

                        EventBL.AddEvent(evt);
                        EventBL.AddEventToTransfer(evt, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                    }
                    else{
                        Event lastStatusChange = EventBL.GetLastActiveDutyStatusChangeWithDriver(activeDriver.getHosDriverId());

                        evt.setOldDriverStatus((lastStatusChange != null) ? lastStatusChange.getNewDriverStatus() : "OFF");
                        evt.setClientData0((lastStatusChange == null) ? 0 : lastStatusChange.getClientData1());
                        evt.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
                        evt.setEventOrigin(Core.EventOrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER.ordinal());
                        evt.setHosDriverId(activeDriver.getHosDriverId());
                        evt.setHosClientId(activeDriver.getHosClientId());
                        evt.setDataCheckValue(Utils.CalculateDataCheckValue(evt, activeDriver));

                        EventBL.UpdateEvent(evt);
                        EventBL.AddEventToTransfer(evt, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                    }

                    // With follow-on logs, the dashboard is left to AssumeOthersUnidentified. If
                    // they are all intermediate logs, no dashboard is queued for this selection.
                    if (moveOnLogs.size() > 0){
                        AssumeOthersUnidentified(evt, isLastOne, moveOnLogs);
                    }

                    if (isLastOne && (moveOnLogs.size() == 0)){
                        CreateDashboard(evt);
                    }
                }

                // Runs once after all selections. The cycle start comes from the driver's
                // accumulator and rule set. This activity is the listener, so the flow resumes in
                // onAdjustedTask.
                DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());

                long fromDaysCycleTimestamp = EventManagerUtil.GetDaysCycleTimestamp(driverAcum, activeDriver.getRuleSet());

                AdjusterTaskController adjusterTaskController = new AdjusterTaskController();

                adjusterTaskController.setListener(this);

                adjusterTaskController.execute(
                        new AdjusterTaskParams(activeDriver, fromDaysCycleTimestamp)
                );
            }
            else{
                // With nothing ticked, the list is reloaded, which raises the review prompt again
                // when driving events remain.
                LoadData();
            }
        }
        catch (Exception e){
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Rebuilds both lists from storage on every call. A new adapter is created, so earlier
     * checkbox ticks are lost. Nothing runs when no driver is active.
     */
    public void LoadData() {
        if (activeDriver != null){
            allDuties = EventBL.GetUnidentifiedEvents(activeDriver.getHosDriverId());
            activeDutiesDriving = new ArrayList<>();

            for(Event evt : allDuties){
                if (evt.getEventStatus() == Core.EventStatus.ACTIVE.ordinal()){
                    // Event code 3 marks driving
                    if (evt.getEventCode() == 3){
                        activeDutiesDriving.add(evt);
                    }
                }
            }

            adapter = new VsUnidentifiedListAdapter(this, activeDutiesDriving, activeDriver);
            unidentifiedListView.setAdapter(adapter);

            if (activeDutiesDriving.size() > 0){
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
                // The prompt cannot be cancelled. Skip leaves the screen without assuming
                // anything, while Review only closes the prompt so items can be ticked.
                alertDialog.setCancelable(false)
                        .setMessage(getString(R.string.there_are_unidentified_logs))
                        .setNegativeButton(getString(R.string.skip), (dialog, which) -> {
                            dialog.dismiss();
                            GoToNextActivity();
                        })
                        .setPositiveButton(getString(R.string.review_logs), (dialog, which) -> {
                            dialog.dismiss();
                        });

                AlertDialog alert = alertDialog.create();
                alert.show();
            }
            else{
                // With no active driving events, the screen is left at once.
                GoToNextActivity();
            }
        }
    }

    /**
     * The Assume button asks for confirmation first. Cancel leaves the screen with nothing
     * assumed, and confirm passes the adapter's ticks along with the list the adapter was built
     * from, so indices line up.
     */
    public void LoadingEvent(){
        btnAssume.setOnClickListener(v -> {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
            alertDialog.setCancelable(false)
                    .setTitle(getString(R.string.warning))
                    .setMessage(getString(R.string.assuming_unidentified))
                    .setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                        dialog.dismiss();
                        GoToNextActivity();
                    })
                    .setPositiveButton(getString(R.string.i_am_sure), (dialog, which) -> {
                        dialog.dismiss();
                        AssumeUnidentifiedDrivingSelected(adapter.getCheckBoxState(), activeDutiesDriving);
                    });

            AlertDialog alert = alertDialog.create();
            alert.show();
        });
    }

    public void LoadingUI(){
        unidentifiedListView = findViewById(R.id.lvUnidentifiedLogs);
        btnAssume = findViewById(R.id.btnAssume);
    }

    /**
     * Returns the run of intermediate logs directly after the event in allDuties, stopping at the
     * first other type. For example, [D1, I1, I2, D2] for D1 gives [I1, I2]. The result is empty
     * when the event is not found or nothing follows it.
     */
    public List<Event> getAllEventMove(Event event){
        List<Event> events = new ArrayList<>();
        try {
            int position = allDuties.indexOf(event);
            if (position >= 0){
                for (int i = position + 1; i < allDuties.size(); i++){
                    Event item = allDuties.get(i);
                    if (item.getEventType() == Core.EventType.INTERMEDIATE_LOG.ordinal()){
                        events.add(item);
                    }
                    else{
                        break;
                    }
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
        return events;
    }

    /**
     * Like getAllEventMove, but duty-status events with code 4 also continue the run. For example,
     * [D1, I1, S4, I2, D2] for D1 gives [I1, S4, I2].
     */
    public List<Event> getAllEventMoveOn(Event event){
        List<Event> events = new ArrayList<>();
        try {
            int position = allDuties.indexOf(event);
            if (position >= 0){
                for (int i = position + 1; i < allDuties.size(); i++){
                    Event item = allDuties.get(i);
                    if ((item.getEventType() == Core.EventType.INTERMEDIATE_LOG.ordinal()) || (item.getEventType() == Core.EventType.DUTY_STATUS.ordinal() && item.getEventCode() == 4)){
                        events.add(item);
                    }
                    else{
                        break;
                    }
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
        return events;
    }

    /**
     * Returns the first event in list order whose type matches and whose timestamp is strictly
     * later, or null if none does. That is the earliest such event only if allDuties is in time
     * order.
     */
    public Event getNextEvent(long currentEventTimestamp, int eventType){
        Event selectedEvt = null;
        try {

            for(Event event : allDuties){
                if((event.getTimestamp() > currentEventTimestamp) && (event.getEventType() == eventType)){
                    return event;
                }
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }

        return selectedEvt;
    }

    @Override
    public void onAdjustedTask(){
        try{
            String message = "";

            // Violations are re-read from storage for the driver, replacing anything
            // checkViolations had collected. Each violation text goes on its own line.
            violations = ViolationBL.GetViolations(activeDriver.getHosDriverId());

            for(Violation violation : violations){
                message += violation.getViolation() + "\n";
            }

            if (message.length() > 0){
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
                alertDialog.setCancelable(false)
                        .setTitle(getString(R.string.violation))
                        .setMessage(message)
                        .setPositiveButton(getString(android.R.string.ok), (dialog, which) -> {
                            dialog.dismiss();
                            GoToNextActivity();
                        });

                AlertDialog alert = alertDialog.create();
                alert.show();
            }
            else{
                // Moves on right away when no violations were found; otherwise after the dialog.
                GoToNextActivity();
            }
        }
        catch (Exception e){}
    }

    /**
     * Back does not finish into the previous screen. It moves on the same way Skip does, with
     * nothing assumed.
     */
    @Override
    public void onBackPressed() {
        GoToNextActivity();
    }
}
