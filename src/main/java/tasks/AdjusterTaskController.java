package tasks;

import android.os.AsyncTask;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
import bussinessLogic.rulesets.EventManagerUtil;

import interfaces.IDelegateAdjusterTaskControl;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Event;
import modelClasses.Violation;
import modelClasses.requests.AdjusterTaskParams;

import utils.Core;
import utils.Utils;

/**
 * Recalculates a driver's logs after a change to them or to the rule set: the duty status events
 * from the cycle start on (with the status in force at that moment) go again, oldest first,
 * through the event manager of the driver's rule set (EventManagerUtil.ReplayDutyStatusChange),
 * which rebuilds the accumulator, the events' hours and the violations. Then the cycle hours are
 * counted again. The listener is told on the UI thread.
 */
public class AdjusterTaskController extends AsyncTask<AdjusterTaskParams, Void, Boolean>
{
    private static final String TAG = AdjusterTaskController.class.getSimpleName();

    private IDelegateAdjusterTaskControl listener;

    @Override
    protected Boolean doInBackground(AdjusterTaskParams... params)
    {
        try
        {
            Driver driver = params[0].getDriver();
            long cycleInit = params[0].getCycleInit();
            int driverId = driver.getHosDriverId();

            List<Event> events = new ArrayList<>();
            // The status in force at the cycle start opens the replay.
            Event anchor = EventBL.GetBefore(driverId, cycleInit);
            if (anchor != null && isActiveDutyStatus(anchor))
                events.add(anchor);
            List<Event> cycleEvents = EventBL.GetEventsByTimestamps(driverId, cycleInit, 0);
            if (cycleEvents != null)
            {
                for (Event event : cycleEvents)
                {
                    if (isActiveDutyStatus(event) && (anchor == null || event.getTimestamp() > anchor.getTimestamp()))
                        events.add(event);
                }
            }

            Event lastStatus = null;
            for (Event event : events)
            {
                if (isCancelled())
                    return false;
                event.setResetType(0);
                event.setDurationTime(0);
                event.setOnDuty(0);
                event.setOffDuty(0);
                event.setDriving(0);
                event.setOnAcum(0);
                event.setOffAcum(0);
                event.setdAcum(0);
                List<Violation> violations = new ArrayList<>();
                EventManagerUtil.ReplayDutyStatusChange(event, lastStatus, driver, violations);
                lastStatus = event;
            }

            DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(driverId);
            if (driverAcum != null)
            {
                long cycleStart = Math.max(driverAcum.getCycleStartTimestamp(),
                        EventManagerUtil.GetDaysCycleTimestamp(driverAcum, driver.getRuleSet()));
                driverAcum.setCycleStartTimestamp(cycleStart);
                driverAcum.setOnCycleAcum(EventManagerUtil.GetOnDutyCycle(driver, cycleStart, 0));
                DriverAcumBL.UpdateDriverAcum(driverAcum);
                DriverAcumBL.AddDriverAcumToTransfer(driverAcum);
            }
            return true;
        }
        catch (Exception ex)
        {
            Utils.CreateLogFile(TAG + ".doInBackground: " + ex.getMessage());
        }
        return false;
    }

    private static boolean isActiveDutyStatus(Event event)
    {
        String status = EventBL.GetNewDutyStatus(event);
        return event.getEventStatus() == Core.EventStatus.ACTIVE.ordinal() &&
                (EventManagerUtil.isOnDutyStatus(status) || EventManagerUtil.isOffDutyStatus(status) || "ON-WT".equals(status));
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        super.onPostExecute(result);
        if (listener != null)
            listener.onAdjustedTask();
    }

    public void setListener(IDelegateAdjusterTaskControl listener)
    {
        this.listener = listener;
    }
}
