/*
 * Runs a driver logout on a background thread and turns the outcome into one IDelegateLogout
 * callback. execute takes one action: 1 builds a LOGOUT event, validates the logout and sends the
 * event to the server as a transfer; 2 sends a forced LOGOUT_DVIR transfer. doInBackground returns
 * a result code that onPostExecute maps to a callback. Local logout state changes only after the
 * server answers with code 1, and any caught exception leaves the code at 0, reported as a
 * failure. setListener and setNumberTries must be called before execute to take effect.
 */
package vs.hos.task;

import android.os.AsyncTask;

import java.util.ArrayList;

import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.ExecuteJsonResponse;
import bussinessLogic.MovementSnapshotBL;

import com.google.gson.Gson;

import dataAccess.WebServiceControl;

import modelClasses.Driver;
import modelClasses.Event;
import modelClasses.HosClient;
import modelClasses.Transfer;

import utils.Core;
import utils.MySingleton;
import utils.Utils;

import vs.hos.interfaces.IDelegateLogout;

public class LogoutTaskAsyncTask extends AsyncTask<Integer, Void, Integer> {

    private IDelegateLogout listener;
    /**
     * Retry count supplied by the caller; the task only passes it to onLogoutFailureByTransfers
     * and never changes it.
     */
    private int numberTries = 0;

    public LogoutTaskAsyncTask() {
    }

    @Override
    protected Integer doInBackground(Integer... integers) {
        // An action other than 1 or 2 matches no case, so the result stays 0 and onLogoutFailure
        // is called.
        int action = integers[0];
        // 0 means failure; it stays 0 whenever a step breaks out early, the server rejects the
        // transfer or an exception is caught.
        int result = 0; // 1:Logout, 2:Carrier Edit Event, 3:Force Logout, 4:Transfers Pending

        switch (action) {
            case 1: // Normal
                try {
                    Driver driver = MySingleton.getInstance().getActiveDriver();
                    Driver coDriver = MySingleton.getInstance().getCoDriver();
                    // With no active driver the task ends with result 0.
                    if (driver == null)
                        break;

                    // Carrier event validation
                    ArrayList<Event> carrierEvents = EventBL.GetCarrierEditEvents(driver.getHosDriverId());
                    // Pending carrier edit events block the logout: result 2 makes onPostExecute
                    // call onCarrierEdit instead.
                    if (carrierEvents.size() != 0) {
                        result = 2;
                        break;
                    }

                    // Logout event
                    String mobileId = MySingleton.getInstance().getMobileId();
                    // Seconds since the epoch: 1700000000123 ms becomes 1700000000.
                    long timestamp = System.currentTimeMillis() / 1000;
                    double odometer = Utils.GetLastReadOdometer();
                    double engineHours = Utils.GetElapsedEngineHours();

                    HosClient client = MySingleton.getInstance().getHosAppClient();
                    // driver is non-null here because of the earlier check, so the client id
                    // always comes from the driver.
                    int clientId = driver != null ? driver.getHosClientId() : client != null ? client.getHosClientId() : 0;

                    Event accountEvent = new Event();
                    accountEvent.setMobileId(mobileId);
                    accountEvent.setHosClientId(clientId);
                    accountEvent.setTimestamp(timestamp);
                    accountEvent.setHosDriverId(driver.getHosDriverId());
                    accountEvent.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
                    EventBL.SetVehicleProfileInfo(accountEvent, true);
                    accountEvent.setHosRuleSetId(driver.getRuleSet());
                    accountEvent.setJurisdictionCode(driver.getJurisdictionCode());
                    accountEvent.setCity("");
                    accountEvent.setState("");
                    accountEvent.setLatitude("");
                    accountEvent.setLongitude("");
                    accountEvent.setDistanceLastCoordinates(0);
                    accountEvent.setVehicleMiles(odometer);
                    accountEvent.setElapsedEngineHours(engineHours);

                    accountEvent.setType(Core.HeaderType.EVENT.ordinal());
                    accountEvent.setOldDriverStatus("");
                    accountEvent.setNewDriverStatus("LOGOUT");
                    accountEvent.setVerifiedTime(0);
                    accountEvent.setClientData0(0);
                    accountEvent.setClientData1(0);

                    accountEvent.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
                    accountEvent.setEventOrigin(Core.EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
                    accountEvent.setEventType(Core.EventType.LOG_IN_OUT.ordinal());
                    accountEvent.setEventCode(2);

                    accountEvent.setDriverLocationDesc("");
                    accountEvent.setDrivenMiles(0.0);
                    // The check value is computed over the event as filled in so far, so any field
                    // it reads must be set before this call.
                    accountEvent.setDataCheckValue(Utils.CalculateDataCheckValue(accountEvent, driver));
                    accountEvent.setExemption(driver.getExemption());

                    // Check diagnostics for the logout event
                    EventBL.CheckDiagnosticForEvent(accountEvent, driver, coDriver);

                    String validation = DriverBL.ValidateLogoutComplete(driver, coDriver);
                    // Only VALID_LOGOUT leads to sending the event; TRANSFERS_PENDING gives result
                    // 4 and any other value, null included, leaves result 0.
                    if ("VALID_LOGOUT".equals(validation)) {
                        // The sequence id is taken only on the path where the logout is sent.
                        int sequenceId = EventBL.GetEventSequenceId(mobileId);
                        accountEvent.setEventSequenceId(sequenceId);

                        Gson gson = new Gson();
                        Transfer t = new Transfer();
                        t.setData(gson.toJson(accountEvent));
                        t.setHosDriverId(accountEvent.getHosDriverId());
                        t.setMotive(Core.TransferMotive.LOGOUT.ordinal());

                        ExecuteJsonResponse jsonResponse = WebServiceControl.ExecuteJSON(t);
                        // Anything but a non-null response with code 1 leaves result 0 and changes
                        // no local state.
                        boolean onlineTransfer = jsonResponse != null && jsonResponse.getCode() == 1;
                        if (onlineTransfer) {
                            // Local cleanup runs only after the server accepted the transfer: the
                            // movement process is reset, the driver is logged out and the event is
                            // stored locally.
                            MovementSnapshotBL.resetProcess(MySingleton.getInstance().getMovementProcess());
                            DriverBL.Logout(driver.getHosDriverId());
                            EventBL.AddEvent(accountEvent);
                            result = 1;
                        }
                    } else if (validation != null && validation.equals("TRANSFERS_PENDING")) {
                        result = 4;
                    } else {
                        break;
                    }
                } catch (Exception ignored) {
                }
                break;
            case 2: // Forzar logout
                try {
                    Transfer t = new Transfer();
                    // The forced logout sends no event data, only the driver id and motive; a null
                    // active driver throws here and is caught, giving result 0.
                    t.setData("");
                    t.setHosDriverId(MySingleton.getInstance().getActiveDriver().getHosDriverId());
                    t.setMotive(Core.TransferMotive.LOGOUT_DVIR.ordinal());

                    ExecuteJsonResponse jsonResponse = WebServiceControl.ExecuteJSON(t);
                    if (jsonResponse != null && jsonResponse.getCode() == 1) {
                        DriverBL.Logout(MySingleton.getInstance().getActiveDriver().getHosDriverId());
                        // Result 3 always leads to onLogout, with no check for other drivers as
                        // result 1 has.
                        result = 3;
                    }
                } catch (Exception ignored) {
                }
                break;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        // Runs on the UI thread; each callback is skipped when no listener is set.
        switch (integer) {
            case 1:
                // After a normal logout, any driver still returned by GetDrivers means another
                // driver remains logged in, so onAnotherDriverLogged is called instead of
                // onLogout.
                ArrayList<Driver> drivers = DriverBL.GetDrivers();
                if (drivers.size() == 0) {
                    if (listener != null) {
                        listener.onLogout();
                    }
                } else {
                    if (listener != null) {
                        listener.onAnotherDriverLogged();
                    }
                }
                break;
            case 2:
                if (listener != null) {
                    listener.onCarrierEdit();
                }
                break;
            case 3:
                if (listener != null) {
                    listener.onLogout();
                }
                break;
            case 4:
                if (listener != null) {
                    listener.onLogoutFailureByTransfers(numberTries);
                }
                break;
            case 0:
                if (listener != null) {
                    listener.onLogoutFailure();
                }
                break;
        }
    }

    public void setListener(IDelegateLogout listener) {
        this.listener = listener;
    }

    public void setNumberTries(int tries){
        this.numberTries = tries;
    }
}
