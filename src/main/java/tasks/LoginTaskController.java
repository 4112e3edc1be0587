/*
 * Runs one of three background jobs, chosen by the action in the first LoginRequest: fetching
 * server configuration, a full driver login, or reloading the ELD's event history from the server.
 * Login sends the credentials and then downloads events, co-drivers, assets, shipments and DVIR
 * reports as a chain. The first piece that is missing stops the chain with its own error message.
 * Only when every piece arrives does it rewrite local tables, record the login events and reset
 * schedules. The shared loginTaskResponse carries the outcome from doInBackground to
 * onPostExecute, and both callbacks must be set before execute() because each thread reads them.
 */
package tasks;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import apollo.hos.R;

import bussinessLogic.AssetBL;
import bussinessLogic.CoDriverBL;
import bussinessLogic.DTCCodeBL;
import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.ECMLinkUpgradeBL;
import bussinessLogic.EldBL;
import bussinessLogic.EventBL;
import bussinessLogic.HeaderBL;
import bussinessLogic.HosClientBL;
import bussinessLogic.MovementSnapshotBL;
import bussinessLogic.ReportBL;
import bussinessLogic.ScheduleBL;
import bussinessLogic.ShipmentBL;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.gson.Gson;

import dataAccess.WebServiceControl;

import ecm.connection.BluetoothConnectionManager;
import ecm.connection.ConnectionManager;
import ecm.data.ECMDataManager;

import interfaces.IDelegateGetServerConfig;
import interfaces.IDelegateLoginTaskControl;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Asset;
import modelClasses.CoDriverReport;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.DriverConfig;
import modelClasses.ELD;
import modelClasses.Event;
import modelClasses.GPSLocation;
import modelClasses.HosClient;
import modelClasses.ReportService;
import modelClasses.Schedule;
import modelClasses.Shipment;
import modelClasses.VehicleProfile;
import modelClasses.requests.AppLoginRequest;
import modelClasses.requests.DVIRReportsRequest;
import modelClasses.requests.LoginRequest;
import modelClasses.responses.ActionResponse;
import modelClasses.responses.EventsResponse;
import modelClasses.responses.LoginDataResponse;
import modelClasses.responses.LoginResponse;
import modelClasses.responses.LoginTaskResponse;

import services.AlarmService;
import services.BluetoothService;
import services.GPSService;

import utils.Core;
import utils.LocaleManager;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/**
 * Result type is LoginTaskResponse. Only the first request passed to execute() is read, and an
 * action matching none of the constants returns a response with successful still false.
 */
public class LoginTaskController extends AsyncTask<LoginRequest, Void, LoginTaskResponse> {

    /**
     * Action codes compared against LoginRequest.getAction(); they decide which branch of
     * doInBackground runs.
     */
    private static final int LOGIN_REQUEST = 2;
    private static final int CONFIG_ELD_REQUEST = 3;
    private static final int CONFIG_SERVER = 4;

    /**
     * Created per instance and filled in place by doInBackground. AsyncTask runs an instance only
     * once, so it holds exactly one run's outcome.
     */
    private LoginTaskResponse loginTaskResponse = new LoginTaskResponse();
    /**
     * Assigned only by the login branch; both branches copy its code into the result, falling back
     * to 0 while it is null.
     */
    private LoginResponse response = null;
    /**
     * Receives the result on the main thread for every action except CONFIG_SERVER.
     */
    private IDelegateLoginTaskControl listener;
    /**
     * Handed to WebServiceControl.GetServerConfig in the background, so it is how a CONFIG_SERVER
     * run reports back.
     */
    private IDelegateGetServerConfig delegateGetServerConfig;

    @Override
    protected LoginTaskResponse doInBackground(LoginRequest... params) {
        // Calling execute() with no requests throws here, since params[0] is read unconditionally.
        int action = params[0].getAction();
        loginTaskResponse.setAction(action);
        // Starts as failure; only the fully completed login path and a received ELD event list set
        // it true, so every early exit reports failure.
        loginTaskResponse.setSuccessful(false);
        if (action == LOGIN_REQUEST) {
            // Speed checks are switched off for the whole login and switched back on after the
            // login branch finishes, whatever its outcome.
            MovementSnapshotBL.resetProcess(MySingleton.getInstance().getMovementProcess());
            BluetoothService.canCheckSpeed = false;
        }
        // Not part of the if/else-if chain below, but because action holds a single value, a
        // CONFIG_SERVER run skips both later branches and returns a result with successful false,
        // which onPostExecute does not forward.
        if (action == CONFIG_SERVER) {
            String hosUserName = params[0].getHosUsername();
            String password = params[0].getPassword();
            // Unlike the login request, this one carries no device token, client id or asset
            // fields, only credentials and device/app identification.
            AppLoginRequest appLoginRequest = new AppLoginRequest();
            appLoginRequest.setHOSUserName(hosUserName);
            appLoginRequest.setPassword(password);
            appLoginRequest.setMobileId(MySingleton.getInstance().getMobileId());
            appLoginRequest.setAndroidSDKVersion(Build.VERSION.SDK_INT);
            appLoginRequest.setLanguage(LocaleManager.getLanguage());
            appLoginRequest.setAppVersion(Utils.GetVersionCode());
            appLoginRequest.setPackageName(MyApplication.GetAppContext().getPackageName());
            WebServiceControl.GetServerConfig(appLoginRequest, delegateGetServerConfig);
        }
        if (action == LOGIN_REQUEST) {
            String userName = params[0].getHosUsername();
            String password = params[0].getPassword();
            // Stays empty when nothing goes wrong; otherwise it ends up holding either the
            // server's message or a local error string.
            String message = "";
            // Returned in the result even when the login is rejected, in which case it keeps only
            // the fields set by its constructor.
            final Driver driver = new Driver();

            HosClient hosClient = null;
            List<Event> events = null;
            List<CoDriverReport> coDrivers = null;
            List<Shipment> shipments = null;
            List<Asset> assets = null;
            // Starts as an empty list so the report loop later still works when no report fetch is
            // attempted.
            List<ReportService> reports = new ArrayList<>();

            SharedPreferences mainSharedPreferences = MyApplication.GetAppContext().getSharedPreferences("TOKEN", Context.MODE_PRIVATE);
            // An empty string is sent when no token has been stored under "token" in the "TOKEN"
            // preferences.
            String deviceToken = mainSharedPreferences.getString("token", "");
            // The most recent locally stored asset supplies the client id and timestamp sent with
            // the request, or 0 for both when the table is empty. It is compared again later to
            // choose between merging and replacing the asset table.
            Asset lastAsset = AssetBL.GetLastAssets();

            AppLoginRequest appLoginRequest = new AppLoginRequest();
            appLoginRequest.setHOSUserName(userName);
            appLoginRequest.setPassword(password);
            appLoginRequest.setMobileId(MySingleton.getInstance().getMobileId());
            appLoginRequest.setHOSClientId(0);
            appLoginRequest.setDeviceToken(deviceToken);
            appLoginRequest.setAndroidSDKVersion(Build.VERSION.SDK_INT);
            appLoginRequest.setFirebaseSenderId("YOUR_FIREBASE_SENDER_ID");
            appLoginRequest.setHOSClientIdAsset(lastAsset != null ? lastAsset.getHosClientId() : 0);
            appLoginRequest.setLastModifiedAssetTimestamp(lastAsset != null ? lastAsset.getTimestamp() : 0);
            appLoginRequest.setLanguage(LocaleManager.getLanguage());
            appLoginRequest.setAppVersion(Utils.GetVersionCode());
            appLoginRequest.setPackageName(MyApplication.GetAppContext().getPackageName());

            // The DVIR configuration uses a different login endpoint; the rest of the request is
            // identical.
            if (!Utils.isDVIRConfig()) {
                response = WebServiceControl.LogInCanada(appLoginRequest);
            } else {
                response = WebServiceControl.LogInDVIR(appLoginRequest);
            }
            // The server's message becomes the default text for the caller. Later local errors
            // overwrite it, and a full success clears it.
            if (response != null && response.getMessage() != null && !response.getMessage().isEmpty()) {
                message = response.getMessage();
            }
            // Only the two success codes with a non-null driver payload proceed. Any other code
            // leaves the server message as the result and skips the logout call below, since that
            // call sits inside this block.
            if (response != null && response.getHosDriverResponse() != null &&
                    (response.getCode().equals(Core.LoginCodeType.LOGIN_SUCCESS.getCode()) ||
                            response.getCode().equals(Core.LoginCodeType.LOGIN_SUCCESS_OPTIONAL_UPDATE.getCode()))) {
                driver.ConvertResponseToValues(response.getHosDriverResponse());
                driver.setHosPassword(password);
                // Local data for this driver and for login is cleared before any download. A later
                // download failure therefore leaves these tables emptied.
                DriverBL.CleanDataForDriver(driver.getHosDriverId(), -1);
                DriverBL.CleanDataForLogin();
                // A Canada rule set on a build not allowed to use it ends here with the locked
                // message. Because successful stays false, the server logout below still runs.
                if (Utils.isCanada(driver.getRuleSet()) && !Utils.isFlavorAllowToUseCanada()) {
                    message = MyApplication.GetAppContext().getString(R.string.text_account_locked_canada);
                } else {
                    hosClient = response.getHosDriverResponse().getHosClient();
                    // A null client skips both the Canada flag updates and the singleton update,
                    // but the rest of the login continues.
                    if (hosClient != null) {
                        if (Utils.isCanada(driver.getRuleSet())) {
                            // Each of the driver and client Canada flags is switched on locally
                            // and queued for transfer only when it was 0, so repeated logins do
                            // not queue duplicates.
                            if (driver.getCanadaEnabled() == 0) {
                                driver.setCanadaEnabled(1);
                                DriverBL.AddDriverToTransfer(driver);
                            }
                            if (hosClient.getCanadaEnabled() == 0) {
                                hosClient.setCanadaEnabled(1);
                                HosClientBL.AddHosClientToTransfer(hosClient, driver);
                            }
                        }
                        MySingleton.getInstance().setHosAppClient(hosClient);
                        HosClientBL.ManageHosClient(hosClient);
                    }
                    // When a Bluetooth device is connected and the driver uses Canada rules, a
                    // device type not allowed for Canada is disconnected and all cached ECM state,
                    // including the last odometer, is reset.
                    BluetoothDevice bluetoothDevice = BluetoothConnectionManager.getInstance().getDevice();
                    if (bluetoothDevice != null) {
                        Core.BTDeviceType deviceType = ConnectionManager.getInstance().getDeviceType(bluetoothDevice.getName());
                        if (Utils.isAllowToUseCanada() && Utils.isCanada(driver.getRuleSet())) {
                            if (!Utils.isDeviceAllowToUseCanada(deviceType)) {
                                ECMLinkUpgradeBL.CleanECMLinkUpgrade();
                                BluetoothConnectionManager.getInstance().disconnectDevice(!EldBL.forceECMLinkConnection());
                                Utils.SaveKey("ECM_CONNECTION_REPORTED", "0");
                                BluetoothService.ResetECMVariables();
                                ECMDataManager.getInstance().resetLastOdometer();
                            }
                        }
                    }
                    // Stays true unless a report fetch is attempted and returns null.
                    boolean allowToDownload = true;
                    if (!Utils.isDVIRConfig()) {
                        // Events and co-drivers come from one call. Each list is kept only when
                        // its size equals the code of its ActionResponse, which acts as the
                        // expected count. For example, code 12 with 11 events discards the list
                        // and produces the events error.
                        LoginDataResponse loginDataResponse = WebServiceControl.GetEventsByHOSDriver(driver.getHosDriverId(), driver.getRuleSet());
                        if (loginDataResponse != null) {
                            ActionResponse<Event> eventsResponse = loginDataResponse.getEvents();
                            if (eventsResponse != null && eventsResponse.getData() != null) {
                                events = eventsResponse.getData();
                                if (events != null && events.size() != eventsResponse.getCode()) {
                                    events = null;
                                }
                            }
                            ActionResponse<CoDriverReport> codriversResponse = loginDataResponse.getCoDrivers();
                            if (codriversResponse != null && codriversResponse.getData() != null) {
                                coDrivers = codriversResponse.getData();
                                if (coDrivers != null && coDrivers.size() != codriversResponse.getCode()) {
                                    coDrivers = null;
                                }
                            }
                        }
                    } else {
                        // DVIR mode downloads no events or co-drivers; empty mutable lists let the
                        // checks below pass and let the logged-in driver be appended later.
                        events = new ArrayList<>();
                        coDrivers = new ArrayList<>();
                    }
                    // The nested checks report only the first missing piece, in the order events,
                    // co-drivers, assets, shipments, reports. Each matching else sets that piece's
                    // error message.
                    if (events != null) {
                        if (coDrivers != null) {
                            DriverAcum driverAcum = response.getDriverAcum();
                            shipments = response.getShipments();
                            assets = response.getAssets();
                            if (assets != null) {
                                if (shipments != null) {
                                    // Reports are fetched only when the vehicle profile has a
                                    // non-empty tractor number. Otherwise reports stays the empty
                                    // list and downloading is allowed.
                                    VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
                                    if (vehicleProfile != null && vehicleProfile.getTractorNumber() != null && vehicleProfile.getTractorNumber().length() > 0) {
                                        DVIRReportsRequest dvirReportsRequest = new DVIRReportsRequest();
                                        dvirReportsRequest.setHOSClientId(hosClient != null ? hosClient.getHosClientId() : 0);
                                        dvirReportsRequest.setHOSDriverId(driver != null ? driver.getHosDriverId() : 0);
                                        dvirReportsRequest.setTractorId(vehicleProfile.getHosAssetId());
                                        dvirReportsRequest.setTractorNumber(vehicleProfile.getTractorNumber());
                                        reports = WebServiceControl.GetReports(dvirReportsRequest);
                                        allowToDownload = reports != null;
                                    }
                                    if (allowToDownload) {
                                        // Events are adjusted before the backward search below, so
                                        // the last matching event is taken from the adjusted list.
                                        EventBL.adjustEventsForLogin(events, driver);
                                        // Cleared on every login and written again only when a
                                        // cycle change is detected, so a stale config from an
                                        // earlier login never survives.
                                        Utils.SaveKey("DriverConfigKey", "");
                                        DriverConfig driverConfig = null;
                                        if (Utils.isAllowToUseCanada() && events.size() > 0) {
                                            Event lastEvent = null;
                                            // Scans from the end for the last event belonging to
                                            // this driver. With driver 7 and events whose driver
                                            // ids are [7, 9, 7, 9], it stops at index 2.
                                            for (int i = events.size() - 1; i >= 0; i--) {
                                                if (events.get(i).getHosDriverId() == driver.getHosDriverId()) {
                                                    lastEvent = events.get(i);
                                                    break;
                                                }
                                            }
                                            if (lastEvent != null) {
                                                driverConfig = new DriverConfig();
                                                driverConfig.setHosDriverId(driver.getHosDriverId());
                                                driverConfig.setNewRuleSet(driver.getRuleSet());
                                                driverConfig.setOldRuleSet(lastEvent.getHosRuleSetId());
                                                driverConfig.setNewJurisdiction(driver.getJurisdictionCode());
                                                driverConfig.setOldJurisdiction(lastEvent.getJurisdictionCode());
                                                // The cycle check runs first, so when both cycle and
                                                // jurisdiction differ only the cycle path runs; a
                                                // jurisdiction-change event is created only when the
                                                // cycle is unchanged.
                                                if (driverConfig.changeCycle()) {
                                                    // Change cycle
                                                    Utils.SaveKey("DriverConfigKey", new Gson().toJson(driverConfig));
                                                } else if (driverConfig.changeJurisdiction()) {
                                                    // Change jurisdiction
                                                    EventBL.CreateChangeJurisdiction(driverConfig, Utils.getGeoLocation());
                                                }
                                            }
                                        }
                                        // The server's accumulator is used only when it belongs to
                                        // this driver, and it updates or inserts depending on
                                        // whether a local row exists. Otherwise a fresh one is
                                        // inserted with zero counters, timestamps set to now and
                                        // three cycle starts computed from the same current time.
                                        if (driverAcum != null && driverAcum.getHosDriverId() == driver.getHosDriverId()) {
                                            DriverAcum hosDriverAcum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
                                            if (hosDriverAcum != null) {
                                                DriverAcumBL.UpdateDriverAcum(driverAcum);
                                            } else {
                                                DriverAcumBL.AddDriverAcum(driverAcum);
                                            }
                                        } else {
                                            // Seconds since the epoch, the unit used by every
                                            // timestamp in this method.
                                            long currentTimestamp = System.currentTimeMillis() / 1000;
                                            driverAcum = new DriverAcum(driver.getHosDriverId(), 0, 0, 0, currentTimestamp, EventManagerUtil.GetStartingCycleTimestamp(driver, currentTimestamp),
                                                    0, 0, 0, 0, 0, currentTimestamp, 0, currentTimestamp, 0, currentTimestamp, 0, currentTimestamp, 0, 0, 0, 0,
                                                    0, 0, 0, EventManagerUtil.GetStartingCycleTimestamp(driver, currentTimestamp), EventManagerUtil.GetStartingCycleTimestamp(driver, currentTimestamp),
                                                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
                                            DriverAcumBL.AddDriverAcum(driverAcum);
                                        }
                                        // Shipments is non-null here because of the enclosing
                                        // check. Reports is either the initial empty list or a
                                        // fetched list that passed the allowToDownload check.
                                        for (Shipment shipment : shipments) {
                                            ShipmentBL.AddShipment(shipment);
                                        }
                                        for (ReportService report: reports ) {
                                            ReportBL.addDVIRReport(report);
                                        }
                                        // The same client as the last stored asset lets
                                        // ManageAsset reconcile the existing table. A different
                                        // client, or no stored asset, wipes the table and inserts
                                        // the downloaded assets one by one.
                                        if (lastAsset != null && lastAsset.getHosClientId().equals(driver.getHosClientId())) {
                                            AssetBL.ManageAsset(assets);
                                        } else {
                                            AssetBL.DeleteAll();
                                            for (Asset asset : assets) {
                                                AssetBL.AddAsset(asset);
                                            }
                                        }
                                        // The co-driver table is rebuilt from the downloaded list
                                        // plus the logged-in driver, who is appended to it. The
                                        // list must therefore be mutable.
                                        CoDriverBL.DeleteAll();
                                        CoDriverReport codriver = new CoDriverReport();
                                        codriver.setHosDriverId(driver.getHosDriverId());
                                        codriver.setHosUserName(driver.getHosUserName());
                                        codriver.setFirstName(driver.getFirstName());
                                        codriver.setLastName(driver.getLastName());
                                        coDrivers.add(codriver);
                                        CoDriverBL.ManageCoDriver(coDrivers);
                                        // The ELD record is created when none is cached, and its
                                        // operating mode always follows the driver's.
                                        ELD eld = MySingleton.getInstance().getEld();
                                        if (eld == null) {
                                            eld = new ELD();
                                        }
                                        eld.setOperatingMode(driver.getEldOperatingMode());
                                        EldBL.AddEld(eld);
                                        // Time, GPS position, odometer and engine hours are
                                        // captured once and shared by the automatic event and the
                                        // login event.
                                        long currentTimestamp = System.currentTimeMillis() / 1000;
                                        GPSLocation gpsLocation = Utils.GetGPSLocation();
                                        double odometer = Utils.GetLastReadOdometer();
                                        double elapsedEngieHours = Utils.GetElapsedEngineHours();
                                        // A second reset after the local data has been rewritten;
                                        // the locked driver held by AlarmService is also cleared.
                                        MovementSnapshotBL.resetProcess(MySingleton.getInstance().getMovementProcess());
                                        AlarmService.lockedDriver = null;

                                        // Re-read from the singleton. With no vehicle profile,
                                        // lastEvent stays null and is passed as such to
                                        // GetNewDutyStatus.
                                        vehicleProfile = MySingleton.getInstance().getVehicleProfile();
                                        Event lastEvent = null;
                                        if (vehicleProfile != null) {
                                            lastEvent = EventBL.GetLastActiveDutyStatusChangeUnidentified(vehicleProfile.getTractorNumber(), vehicleProfile.getTractorVin());
                                        }
                                        String newStatus = EventBL.GetNewDutyStatus(lastEvent);
                                        // A "D" result makes the code write an automatic event
                                        // closing that status. The event has client and driver ids
                                        // of 0, old status D and new status ON, and takes vehicle
                                        // info, offset miles and visual miles from lastEvent.
                                        if (newStatus.equals("D")) {
                                            Event hosEvent = new Event();
                                            hosEvent.setMobileId(MySingleton.getInstance().getMobileId());
                                            hosEvent.setHosClientId(0);
                                            hosEvent.setTimestamp(currentTimestamp);
                                            hosEvent.setHosDriverId(0);
                                            hosEvent.setHosCoDriverId(0);
                                            EventBL.SetVehicleProfileInfo(hosEvent, lastEvent);
                                            EventBL.SetLocationInfoAutomatic(hosEvent, MySingleton.getInstance().getMobileId(), gpsLocation);
                                            hosEvent.setDistanceLastCoordinates(gpsLocation.getDistanceLastCoordinates());
                                            hosEvent.setVehicleMiles(odometer);
                                            hosEvent.setElapsedEngineHours(elapsedEngieHours);
                                            hosEvent.setOffsetVehicleMiles(lastEvent.getOffsetVehicleMiles());
                                            hosEvent.setVisualVehicleMiles(lastEvent.getVisualVehicleMiles());
                                            hosEvent.setType(Core.HeaderType.EVENT.ordinal());
                                            hosEvent.setOldDriverStatus("D");
                                            hosEvent.setNewDriverStatus("ON");
                                            hosEvent.setVerifiedTime(0);
                                            hosEvent.setClientData0(0);
                                            hosEvent.setClientData1(0);
                                            hosEvent.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
                                            hosEvent.setEventOrigin(Core.EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                                            hosEvent.setEventType(Core.EventType.DUTY_STATUS.ordinal());
                                            hosEvent.setEventCode(4);

                                            // Keep the old rule set id and jurisdiction code if the driver changed cycle
                                            if (driverConfig != null && driverConfig.changeCycle()) {
                                                //Sets the old ruleset id
                                                hosEvent.setHosRuleSetId(driverConfig.getOldRuleSet());
                                                hosEvent.setJurisdictionCode(driverConfig.getOldJurisdiction());
                                            } else {
                                                hosEvent.setHosRuleSetId(driver.getRuleSet());
                                                hosEvent.setJurisdictionCode(driver.getJurisdictionCode());
                                            }

                                            // Duration in hours since lastEvent; 7200 seconds
                                            // between them gives 2.0.
                                            hosEvent.setDurationTime((currentTimestamp - lastEvent.getTimestamp()) / 3600.0);
                                            hosEvent.setDriverLocationDesc("");
                                            // Driven miles are set only when both odometers are
                                            // positive and the new one is larger. For example,
                                            // 1200.5 against 1150 gives 50.5; otherwise the field
                                            // keeps its default.
                                            if (hosEvent.getVehicleMiles() > 0 &&
                                                    lastEvent.getVehicleMiles() > 0 &&
                                                    lastEvent.getVehicleMiles() < hosEvent.getVehicleMiles()) {
                                                hosEvent.setDrivenMiles(hosEvent.getVehicleMiles() - lastEvent.getVehicleMiles());
                                            }
                                            // The check value is computed without a driver because
                                            // this event belongs to no driver.
                                            hosEvent.setDataCheckValue(Utils.CalculateDataCheckValue(hosEvent, null));
                                            hosEvent.setExemption(0);
                                            EventBL.CheckDiagnosticForEvent(hosEvent, null, null);
                                            // Indicators are looked up for driver id 0, matching
                                            // the event's driver id.
                                            hosEvent.setDiagnosticIndicator(EventBL.IsDiagnostic(MySingleton.getInstance().getMobileId(), hosEvent.getHosDriverId()) ? 1 : 0);
                                            hosEvent.setMalFunctionIndicator(EventBL.IsMalFunction(MySingleton.getInstance().getMobileId()) ? 1 : 0);
                                            hosEvent.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
                                            // Queued for transfer only when the local insert
                                            // returns a positive id.
                                            long eventId = EventBL.AddEvent(hosEvent);
                                            if (eventId > 0) {
                                                EventBL.AddEventToTransfer(hosEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                                            }

                                            // Refreshed so the login event below is timestamped at
                                            // or after the automatic event.
                                            currentTimestamp = System.currentTimeMillis() / 1000;
                                        }
                                        // Active, started-login and logged flags are set before
                                        // the driver is inserted or updated, so the stored row
                                        // reflects the logged-in state.
                                        driver.setActive(1);
                                        driver.setStartedLogin(1);
                                        driver.setLogged(1);
                                        if (DriverBL.GetDriver(driver.getHosDriverId()) == null) {
                                            DriverBL.AddDriver(driver);
                                        } else {
                                            DriverBL.UpdateDriver(driver);
                                        }
                                        // The new driver becomes the only active driver, and any
                                        // co-driver held in the singleton is dropped.
                                        MySingleton.getInstance().setActiveDriver(driver);
                                        MySingleton.getInstance().setCoDriver(null);
                                        // A non-empty server message is kept with the login code
                                        // for later use. Otherwise both are reset to empty and 0,
                                        // so an earlier login's message does not carry over.
                                        if (response.getMessage() != null && response.getMessage().length() > 0) {
                                            MySingleton.getInstance().setMessageFromServer(response.getMessage());
                                            MySingleton.getInstance().setCodeLogin(response.getCode());
                                        } else {
                                            MySingleton.getInstance().setMessageFromServer("");
                                            MySingleton.getInstance().setCodeLogin(0);
                                        }
                                        // The login event for this driver; it reuses the GPS,
                                        // odometer and engine-hour readings captured above, with
                                        // zero distance and zero driven miles.
                                        Event hosEvent = new Event();
                                        hosEvent.setMobileId(MySingleton.getInstance().getMobileId());
                                        hosEvent.setHosClientId(driver.getHosClientId());
                                        hosEvent.setTimestamp(currentTimestamp);
                                        hosEvent.setHosDriverId(driver.getHosDriverId());
                                        hosEvent.setHosCoDriverId(0);
                                        EventBL.SetVehicleProfileInfo(hosEvent, true);
                                        // Keep the old rule set id and jurisdiction code if the driver changed cycle
                                        if (driverConfig != null && driverConfig.changeCycle()) {
                                            //Sets the old ruleset id
                                            hosEvent.setHosRuleSetId(driverConfig.getOldRuleSet());
                                            hosEvent.setJurisdictionCode(driverConfig.getOldJurisdiction());
                                        } else {
                                            hosEvent.setHosRuleSetId(driver.getRuleSet());
                                            hosEvent.setJurisdictionCode(driver.getJurisdictionCode());
                                        }
                                        EventBL.SetLocationInfoAutomatic(hosEvent, MySingleton.getInstance().getMobileId(), gpsLocation);
                                        hosEvent.setDistanceLastCoordinates(0);
                                        hosEvent.setVehicleMiles(odometer);
                                        hosEvent.setElapsedEngineHours(elapsedEngieHours);
                                        hosEvent.setType(Core.HeaderType.EVENT.ordinal());
                                        hosEvent.setOldDriverStatus("");
                                        hosEvent.setNewDriverStatus("LOG_IN");
                                        hosEvent.setVerifiedTime(0);
                                        hosEvent.setClientData0(0);
                                        hosEvent.setClientData1(0);
                                        hosEvent.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
                                        hosEvent.setEventOrigin(Core.EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
                                        hosEvent.setEventType(Core.EventType.LOG_IN_OUT.ordinal());
                                        hosEvent.setEventCode(1);
                                        hosEvent.setDriverLocationDesc("");
                                        hosEvent.setDrivenMiles(0);
                                        // Unlike the automatic event, the check value here is
                                        // computed with the driver, and the exemption comes from
                                        // the driver.
                                        hosEvent.setDataCheckValue(Utils.CalculateDataCheckValue(hosEvent, driver));
                                        hosEvent.setExemption(driver.getExemption());
                                        EventBL.CheckDiagnosticForEvent(hosEvent, driver, null);
                                        // The sequence id is taken right before the insert, after
                                        // any automatic event has already consumed one.
                                        hosEvent.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
                                        long eventId = EventBL.AddEvent(hosEvent);
                                        if (eventId > 0) {
                                            EventBL.AddEventToTransfer(hosEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                                        }
                                        // A firmware-upgrade schedule is added only on API 23 or
                                        // later, after earlier upgrade state is cleared.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            ECMLinkUpgradeBL.CleanECMLinkUpgrade();
                                            Schedule schedule = new Schedule(Core.ScheduleType.UPGRADE_FIRMWARE.ordinal(), 0, currentTimestamp, 0, "", "");
                                            ScheduleBL.AddSchedule(schedule);
                                        }
                                        // DTC report schedules and data are cleared on every login
                                        // and rescheduled only when the client's dtcCodes flag
                                        // equals 1.
                                        ScheduleBL.DeleteDTCReportSchedule();
                                        DTCCodeBL.deleteDTCReport();
                                        HosClient appClient = MySingleton.getInstance().getHosAppClient();
                                        if (appClient != null && appClient.getDtcCodes() == 1) {
                                            Schedule schedule = new Schedule(Core.ScheduleType.DTC_REPORT.ordinal(), 0, currentTimestamp, 0, "", "");
                                            ScheduleBL.AddSchedule(schedule);
                                        }
                                        currentTimestamp = System.currentTimeMillis() / 1000;
                                        // Existing app-update schedules are removed first so
                                        // exactly one remains after the add below.
                                        List<Schedule> updateSchedules = ScheduleBL.GetSchedulesByType(Core.ScheduleType.UPDATE_APP_VERSION.ordinal());
                                        for (Schedule schedule : updateSchedules) {
                                            ScheduleBL.DeleteSchedule(schedule.getId());
                                        }
                                        // Check for an app update again in 24 hours
                                        Schedule schedule = new Schedule(Core.ScheduleType.UPDATE_APP_VERSION.ordinal(), 0, currentTimestamp + 86400L, 0, "", "");
                                        ScheduleBL.AddSchedule(schedule);
                                        // Only the VT7 configuration resets the GPS service's
                                        // ECM-reported flag.
                                        if (Utils.isVT7Config()) {
                                            GPSService.setEcmConnectionReported("0");
                                        }

                                        // The only point where a login is marked successful. The
                                        // message is cleared so the caller receives no text on
                                        // success.
                                        loginTaskResponse.setSuccessful(true);
                                        message = "";
                                    } else {
                                        message = MyApplication.GetAppContext().getString(R.string.downloading_reports_error);
                                    }
                                } else {
                                    message = MyApplication.GetAppContext().getString(R.string.downloading_shipments_error);
                                }
                            } else {
                                message = MyApplication.GetAppContext().getString(R.string.downloading_assets_error);
                            }
                        } else {
                            message = MyApplication.GetAppContext().getString(R.string.downloading_codrivers_error);
                        }
                    } else {
                        message = MyApplication.GetAppContext().getString(R.string.downloading_events_error);
                    }
                }
                // Any failure after the server accepted the credentials, including the Canada lock
                // and every download error, logs the driver out on the server.
                if (!loginTaskResponse.getSuccessful()) {
                    WebServiceControl.Logout(driver.getHosDriverId(), MySingleton.getInstance().getMobileId());
                }
            }
            // Runs for every login outcome, including a rejected login, and restores the speed
            // checks disabled at the start.
            MovementSnapshotBL.resetProcess(MySingleton.getInstance().getMovementProcess());
            BluetoothService.canCheckSpeed = true;
            loginTaskResponse.setDriver(driver);
            loginTaskResponse.setMessage(message);
            // The server's code, or 0 when no response arrived at all.
            loginTaskResponse.setCode(response != null ? response.getCode() : 0);
        } else if (action == CONFIG_ELD_REQUEST) {
            // The same error text is used whether the call returned nothing or returned no event
            // list.
            String errorMessage = MyApplication.GetAppContext().getString(R.string.downloading_eld_events_error);
            String message = "";

            EventsResponse eventsResponse = WebServiceControl.GetEventsByELD(MySingleton.getInstance().getMobileId());
            if (eventsResponse != null) {
                List<Event> events = eventsResponse.getEvents();
                if (events != null) {
                    // All local events and headers are deleted before the downloaded ones are
                    // inserted, so the server's list fully replaces local history. An empty list
                    // still wipes both tables and counts as success.
                    EventBL.DeleteAllEvents();
                    HeaderBL.DeleteAllHeaders();
                    for (Event nextEvent : events) {
                        EventBL.AddEvent(nextEvent);
                    }
                    loginTaskResponse.setSuccessful(true);
                    ELD eld = MySingleton.getInstance().getEld();
                    if (eld == null) {
                        eld = new ELD();
                    }
                    // The ELD is marked configured and remembers the server's last sequence id,
                    // whether or not any events arrived.
                    eld.setConfigured(1);
                    eld.setLastSequenceId(eventsResponse.getLastSequenceId());
                    EldBL.AddEld(eld);
                    Event event;
                    long currentTimestamp = System.currentTimeMillis() / 1000;
                    if (events.size() > 0) {
                        // Schedules are rebuilt only when at least one event was downloaded; with
                        // none, existing ELD schedules are left untouched.
                        ScheduleBL.DeleteSchedulesForELD();
                        // The diagnostic code is wrapped in single quotes before it is passed to
                        // the lookup.
                        Event diagnosticForPower = EventBL.GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "'" + Core.DiagnosticCode.POWER.getCode() + "'");
                        // Each diagnostic whose last event has code 3 gets a schedule of its own
                        // type, starting now.
                        if (diagnosticForPower != null && diagnosticForPower.getEventCode() == 3) {
                            Schedule schedule = new Schedule(Core.ScheduleType.POWER_DIAGNOSTIC.ordinal(), 0, currentTimestamp, currentTimestamp, "", "");
                            ScheduleBL.AddSchedule(schedule);
                        }
                        Event diagnosticForEngineSync = EventBL.GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "'" + Core.DiagnosticCode.ENGINE_SYNC.getCode() + "'");
                        if (diagnosticForEngineSync != null && diagnosticForEngineSync.getEventCode() == 3) {
                            Schedule schedule = new Schedule(Core.ScheduleType.ENGINE_SYNC_DIAGNOSTIC.ordinal(), 0, currentTimestamp, currentTimestamp, "", "");
                            ScheduleBL.AddSchedule(schedule);
                        }
                        Event diagnosticForUnidentifiedDrivingRecords = EventBL.GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "'" + Core.DiagnosticCode.UNIDENTIFIED_DRIVING_RECORDS.getCode() + "'");
                        if (diagnosticForUnidentifiedDrivingRecords != null && diagnosticForUnidentifiedDrivingRecords.getEventCode() == 3) {
                            Schedule schedule = new Schedule(Core.ScheduleType.UNIDENTIFIED_DRIVING_RECORDS_DIAGNOSTIC.ordinal(), 0, currentTimestamp, currentTimestamp, "", "");
                            ScheduleBL.AddSchedule(schedule);
                        }
                        event = EventBL.GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "'" + Core.MalfunctionCode.POWER.getCode() + "'");
                        // && binds tighter than ||, so the power-malfunction schedule is added
                        // when either the last power malfunction has code 1 or the power
                        // diagnostic found above has code 3.
                        if (event != null && event.getEventCode() == 1 || diagnosticForPower != null && diagnosticForPower.getEventCode() == 3) {
                            Schedule schedule = new Schedule(Core.ScheduleType.POWER_MALFUNCTION.ordinal(), 0, currentTimestamp, currentTimestamp, "", "");
                            ScheduleBL.AddSchedule(schedule);
                        }
                        event = EventBL.GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "'" + Core.MalfunctionCode.ENGINE_SYNC.getCode() + "'");
                        if (event != null && event.getEventCode() == 1 || diagnosticForEngineSync != null && diagnosticForEngineSync.getEventCode() == 3) {
                            Schedule schedule = new Schedule(Core.ScheduleType.ENGINE_SYNC_MALFUNCTION.ordinal(), 0, currentTimestamp, currentTimestamp, "", "");
                            ScheduleBL.AddSchedule(schedule);
                        }
                        event = EventBL.GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "'" + Core.MalfunctionCode.DATA_RECORDING.getCode() + "'");
                        // Unlike the others, this schedule depends only on the malfunction event
                        // and has no paired diagnostic.
                        if (event != null && event.getEventCode() == 1) {
                            Schedule schedule = new Schedule(Core.ScheduleType.DATA_RECORDING_MALFUNCTION.ordinal(), 0, currentTimestamp, currentTimestamp, "", "");
                            ScheduleBL.AddSchedule(schedule);
                        }
                        Event diagnosticForMissingData = EventBL.GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "'" + Core.DiagnosticCode.MISSING_DATA.getCode() + "'");
                        event = EventBL.GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "'" + Core.MalfunctionCode.POSITIONING.getCode() + "'");
                        // The positioning-malfunction schedule is also triggered by the
                        // missing-data diagnostic having code 3.
                        if (event != null && event.getEventCode() == 1 || diagnosticForMissingData != null && diagnosticForMissingData.getEventCode() == 3) {
                            Schedule schedule = new Schedule(Core.ScheduleType.POSITIONING_MALFUNCTION.ordinal(), 0, currentTimestamp, currentTimestamp, "", "");
                            ScheduleBL.AddSchedule(schedule);
                        }
                    }
                } else {
                    message = errorMessage;
                }
            } else {
                message = errorMessage;
            }
            // Stays empty when the event list arrived, even if the list was empty.
            loginTaskResponse.setMessage(message);
            loginTaskResponse.setCode(response != null ? response.getCode() : 0);
        }
        return loginTaskResponse;
    }

    @Override
    protected void onPostExecute(LoginTaskResponse loginTaskResponse) {
        // Runs on the main thread. Server-config results are not forwarded because they were
        // already delivered through delegateGetServerConfig, and a null listener drops the result.
        if (loginTaskResponse != null && loginTaskResponse.getAction() != CONFIG_SERVER && listener != null) {
            listener.onLogin(loginTaskResponse);
        }
    }

    /**
     * Must be set before execute(), since onPostExecute reads it once the background work
     * completes.
     */
    public void setListener(IDelegateLoginTaskControl listener) {
        this.listener = listener;
    }

    /**
     * Must be set before execute() for CONFIG_SERVER runs, since the background thread passes it
     * on to WebServiceControl.
     */
    public void setDelegateGetServerConfig(IDelegateGetServerConfig delegateGetServerConfig) {
        this.delegateGetServerConfig = delegateGetServerConfig;
    }

    public IDelegateGetServerConfig getDelegateGetServerConfig() {
        return delegateGetServerConfig;
    }
}
