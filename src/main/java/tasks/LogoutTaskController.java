/*
 * Logs a driver out in the background and reports the outcome as an integer code that
 * onPostExecute turns into a listener callback. Action 1 blocks on pending carrier edits, builds a
 * LOGOUT event and asks DriverBL whether logout may finish. Only then does it send the event to
 * the server as a transfer. The driver is logged out locally and the event stored only after the
 * server answers code 1. Action 2 sends an empty DVIR-logout transfer for the active driver. Any
 * exception is swallowed and reported as failure (0). numberTries is never changed here; callers
 * set it and it is only echoed back on transfer failure.
 */
package tasks;

import android.os.AsyncTask;

import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.ExecuteJsonResponse;
import bussinessLogic.MovementSnapshotBL;

import com.google.gson.Gson;

import dataAccess.WebServiceControl;

import interfaces.IDelegateLogoutTaskController;

import modelClasses.Driver;
import modelClasses.Event;
import modelClasses.HosClient;
import modelClasses.Transfer;

import utils.Core;
import utils.MySingleton;
import utils.Utils;

public class LogoutTaskController extends AsyncTask<Integer, Void, Integer>
{
    /**
     * May be null; every callback below checks it first.
     */
    private IDelegateLogoutTaskController listener;
    /**
     * Maintained by the caller between attempts and passed to onLogoutFailureByTransfers
     * unchanged.
     */
    private int numberTries = 0;
    @Override
    protected Integer doInBackground(Integer... params)
    {
        int action = params[0];
        // Stays 0 (failure) when there is no active driver or validation returns an unexpected
        // value. It also stays 0 when the server reply is null or not code 1, the action is
        // unknown, or an exception is thrown.
        int logoutCodeResponse = 0;
        try
        {
            switch (action)
            {
                case 1://Logout
                    Driver driver = MySingleton.getInstance().getActiveDriver();
                    Driver coDriver = MySingleton.getInstance().getCoDriver();

                    if (driver != null)
                    {
                        // Pending carrier edit events stop logout with code 2 before any event is
                        // built or sent.
                        if(EventBL.GetCarrierEditEvents(driver.getHosDriverId()).size() == 0){

                            String mobileId = MySingleton.getInstance().getMobileId();
                            // Epoch seconds, not milliseconds.
                            long timestamp = System.currentTimeMillis() / 1000;
                            double odometer = Utils.GetLastReadOdometer();
                            double engineHours = Utils.GetElapsedEngineHours();
                            HosClient hosAppClient = MySingleton.getInstance().getHosAppClient();
                            int hosClientId = 0;
                            if(driver != null) hosClientId = driver.getHosClientId();
                            else if (hosAppClient != null) hosClientId = hosAppClient.getHosClientId();

                            Event event = new Event();
                            event.setMobileId(mobileId);
                            event.setHosClientId(hosClientId);
                            event.setTimestamp(timestamp);
                            event.setHosDriverId(driver.getHosDriverId());
                            event.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
                            EventBL.SetVehicleProfileInfo(event, true);
                            event.setHosRuleSetId(driver.getRuleSet());
                            event.setJurisdictionCode(driver.getJurisdictionCode());

                            event.setCity("");
                            event.setState("");
                            event.setLatitude("");
                            event.setLongitude("");
                            event.setDistanceLastCoordinates(0);
                            event.setVehicleMiles(odometer);
                            event.setElapsedEngineHours(engineHours);
                            event.setType(Core.HeaderType.EVENT.ordinal());
                            event.setOldDriverStatus("");
                            event.setNewDriverStatus("LOGOUT");
                            event.setVerifiedTime(0);
                            event.setClientData0(0);
                            event.setClientData1(0);
                            event.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
                            event.setEventOrigin(Core.EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
                            event.setEventType(Core.EventType.LOG_IN_OUT.ordinal());
                            event.setEventCode(2);
                            event.setDriverLocationDesc("");
                            event.setDrivenMiles(0);
                            event.setDataCheckValue(Utils.CalculateDataCheckValue(event, driver));
                            event.setExemption(driver.getExemption());
                            EventBL.CheckDiagnosticForEvent(event, driver, coDriver);
                            // Returns a status string: "VALID_LOGOUT" continues,
                            // "TRANSFERS_PENDING" yields 4, and anything else, null included,
                            // leaves 0.
                            String result = DriverBL.ValidateLogoutComplete(driver, coDriver);

                            if("VALID_LOGOUT".equals(result))
                            {
                                // Sequence id is fetched only on the valid path, after all other
                                // event fields are set.
                                int eventSequenceId = EventBL.GetEventSequenceId(mobileId);
                                event.setEventSequenceId(eventSequenceId);

                                Gson gson = new Gson();
                                Transfer transfer = new Transfer();
                                // The whole event travels as JSON in the transfer payload, tagged
                                // with the LOGOUT motive and the driver's id.
                                transfer.setData(gson.toJson(event));
                                transfer.setHosDriverId(event.getHosDriverId());
                                transfer.setMotive(Core.TransferMotive.LOGOUT.ordinal());

                                ExecuteJsonResponse executeJsonResponse = WebServiceControl.ExecuteJSON(transfer);
                                // Nothing changes locally unless the server confirms with code 1,
                                // so a failed send can be retried with the same state.
                                if(executeJsonResponse != null)
                                {
                                    if (executeJsonResponse.getCode() == 1)
                                    {
                                        // After confirmation the movement process is reset, the
                                        // driver is logged out and the event is saved locally, in
                                        // that order.
                                        MovementSnapshotBL.resetProcess(MySingleton.getInstance().getMovementProcess());

                                        DriverBL.Logout(driver.getHosDriverId());
                                        EventBL.AddEvent(event);
                                        logoutCodeResponse = 1;//Logged out Successfully
                                    }
                                }
                            }
                            else if(result !=null && result.equals("TRANSFERS_PENDING")) logoutCodeResponse = 4;//Logout Failure by pending transfers
                        }
                        else logoutCodeResponse = 2;//Carrier edit events pending
                    }
                    break;
                case 2://DVIR logout
                    // DVIR logout sends no event data. With no active driver the call below
                    // throws, and the catch turns that into code 0.
                    Transfer transfer = new Transfer();
                    transfer.setData("");
                    transfer.setHosDriverId(MySingleton.getInstance().getActiveDriver().getHosDriverId());
                    transfer.setMotive(Core.TransferMotive.LOGOUT_DVIR.ordinal());
                    ExecuteJsonResponse response = WebServiceControl.ExecuteJSON(transfer);
                    if(response != null && response.getCode() == 1){
                        DriverBL.Logout(MySingleton.getInstance().getActiveDriver().getHosDriverId());
                        // Code 3 is set only after the server confirms and the driver is logged
                        // out locally.
                        logoutCodeResponse = 3;
                    }
                    break;
            }

        }
        catch (Exception ex)
        {

        }
        // Always a value from 0 to 4, so the unboxing in onPostExecute cannot meet null.
        return logoutCodeResponse;
    }

    @Override
    protected void onPostExecute(Integer result)
    {
        super.onPostExecute(result);
        switch(result){
            case 0://LOGOUT FAILURE
                if (listener != null) listener.onLogoutFailure();
                break;
            case 1://Logged out Successfully
                // Code 1 means the driver was removed. If no drivers remain the session ends,
                // otherwise another driver is still logged in.
                if(DriverBL.GetDrivers().size() == 0){
                    if(listener != null) listener.onLogout();
                }
                else{
                    if(listener != null) listener.onAnotherDriverLogged();
                }
                break;
            case 2://Carrier edit events pending
                if(listener != null) listener.onCarrierEdit();
                break;
            case 3://Logged out DVIR success
                if(listener != null) listener.onLogout();
                break;
            case 4://Logout Failure by pending transfers
                // Pending transfers blocked logout. The caller's retry count is handed back so it
                // can decide whether to try again.
                if(listener != null) listener.onLogoutFailureByTransfers(numberTries);
                break;
        }
    }

    public void setListener(IDelegateLogoutTaskController listener)
    {
        this.listener = listener;
    }

    public int getNumberTries() {
        return numberTries;
    }

    public void setNumberTries(int numberTries) {
        this.numberTries = numberTries;
    }
}
