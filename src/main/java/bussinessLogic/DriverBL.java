package bussinessLogic;

import android.content.ContentValues;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import dataAccess.DBHelper;
import modelClasses.CoDriverReport;
import modelClasses.Driver;
import modelClasses.Event;
import modelClasses.HosClient;
import modelClasses.VehicleProfile;
import utils.Core;
import utils.MySingleton;

/**
 * Drivers that logged in on this ELD. A logged driver has logged = 1; of the (at most two) logged
 * drivers, the one using the ELD has active = 1, the other is the co-driver.
 */
public class DriverBL {

    private static final Gson gson = new Gson();

    /**
     * Stores a new driver. A driver stored as active makes the other logged driver the co-driver.
     */
    public static void AddDriver(Driver driver) {
        DBHelper.getInstance().insert(DBHelper.TABLE_DRIVER, values(driver));
        if (driver.getActive() == 1) {
            DeactivateOthers(driver.getHosDriverId());
        }
    }

    /**
     * Stores the driver. A driver stored as active makes the other logged driver the co-driver.
     */
    public static void UpdateDriver(Driver driver) {
        DBHelper.getInstance().replace(DBHelper.TABLE_DRIVER, values(driver));
        if (driver.getActive() == 1) {
            DeactivateOthers(driver.getHosDriverId());
        }
    }

    private static void DeactivateOthers(int hosDriverId) {
        for (Driver other : GetDrivers()) {
            if (other.getHosDriverId() != hosDriverId && other.getActive() == 1) {
                other.setActive(0);
                DBHelper.getInstance().replace(DBHelper.TABLE_DRIVER, values(other));
            }
        }
    }

    /**
     * The stored driver with this id, or null.
     */
    public static Driver GetDriver(int hosDriverId) {
        String data = DBHelper.getInstance().queryFirstData(DBHelper.TABLE_DRIVER, "hosDriverId = ?",
                new String[]{String.valueOf(hosDriverId)}, null);
        return data != null ? gson.fromJson(data, Driver.class) : null;
    }

    /**
     * The logged drivers, the active one first.
     */
    public static ArrayList<Driver> GetDrivers() {
        ArrayList<Driver> result = new ArrayList<>();
        for (String data : DBHelper.getInstance().queryData(DBHelper.TABLE_DRIVER, "logged = 1", null, "active DESC, hosDriverId ASC", null)) {
            result.add(gson.fromJson(data, Driver.class));
        }
        return result;
    }

    /**
     * The co-driver of an event: a driver stored here, else one of the carrier's co-drivers
     * downloaded at login; null when unknown.
     */
    public static Driver GetCoDriver(Event event) {
        Driver driver = GetDriver(event.getHosCoDriverId());
        if (driver == null) {
            String data = DBHelper.getInstance().queryFirstData(DBHelper.TABLE_CO_DRIVER, "hosDriverId = ?",
                    new String[]{String.valueOf(event.getHosCoDriverId())}, null);
            if (data != null) {
                CoDriverReport coDriver = gson.fromJson(data, CoDriverReport.class);
                driver = new Driver();
                driver.setHosDriverId(coDriver.getHosDriverId());
                driver.setHosUserName(coDriver.getHosUserName());
                driver.setFirstName(coDriver.getFirstName());
                driver.setLastName(coDriver.getLastName());
            }
        }
        return driver;
    }

    /**
     * The driver profile under which unidentified driving (hosDriverId 0) is reported: the
     * carrier, rule set and time zone of the active driver.
     */
    public static Driver GetDriverUnidentified(HosClient hosClient, Driver activeDriver, VehicleProfile vehicleProfile) {
        Driver driver = new Driver();
        driver.setHosDriverId(0);
        driver.setHosClientId(hosClient != null ? hosClient.getHosClientId() : activeDriver.getHosClientId());
        driver.setHosUserName("");
        driver.setFirstName("Unidentified");
        driver.setLastName("Driver");
        driver.setLicenseNumber("");
        driver.setLicenseState("");
        driver.setRuleSet(activeDriver.getRuleSet());
        driver.setRuleSetName(activeDriver.getRuleSetName());
        driver.setJurisdictionCode(activeDriver.getJurisdictionCode());
        driver.setTimeZone(activeDriver.getTimeZone());
        driver.setDistanceUnitCode(activeDriver.getDistanceUnitCode());
        driver.setEldOperatingMode(activeDriver.getEldOperatingMode());
        return driver;
    }

    /**
     * The current duty status of the driver ("OFF", "SB", "D", "ON", ...; "" without one).
     */
    public static String GetNewDutyStatus(int hosDriverId) {
        return EventBL.GetNewDutyStatus(EventBL.GetLastActiveDutyStatusChangeWithDriver(hosDriverId));
    }

    /**
     * Ends the driver's session on this ELD. When it was the active driver, the other logged
     * driver (if any) becomes active.
     */
    public static void Logout(int hosDriverId) {
        Driver driver = GetDriver(hosDriverId);
        if (driver == null) {
            return;
        }
        boolean wasActive = driver.getActive() == 1;
        driver.setLogged(0);
        driver.setActive(0);
        driver.setStartedLogin(0);
        UpdateDriver(driver);

        ArrayList<Driver> drivers = GetDrivers();
        Driver other = drivers.size() > 0 ? drivers.get(0) : null;
        if (wasActive && other != null) {
            other.setActive(1);
            UpdateDriver(other);
        }
        MySingleton.getInstance().setActiveDriver(other);
        MySingleton.getInstance().setCoDriver(null);
    }

    /**
     * Swaps the active driver and the co-driver.
     */
    public static void ToggleDriver() {
        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
        Driver coDriver = MySingleton.getInstance().getCoDriver();
        if (coDriver == null) {
            return;
        }
        coDriver.setActive(1);
        UpdateDriver(coDriver);
        if (activeDriver != null) {
            activeDriver.setActive(0);
        }
        MySingleton.getInstance().setActiveDriver(coDriver);
        MySingleton.getInstance().setCoDriver(activeDriver);
    }

    /**
     * Makes this logged driver the active one; the previous active driver becomes the co-driver.
     */
    public static void ToggleDriverNew(Driver driver) {
        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
        driver.setActive(1);
        UpdateDriver(driver);
        if (activeDriver != null && activeDriver.getHosDriverId() != driver.getHosDriverId()) {
            activeDriver.setActive(0);
            MySingleton.getInstance().setCoDriver(activeDriver);
        } else {
            MySingleton.getInstance().setCoDriver(null);
        }
        MySingleton.getInstance().setActiveDriver(driver);
    }

    public static void AddDriverToTransfer(Driver driver) {
        TransferBL.AddObjectToTransfer(driver, driver.getHosDriverId(), Core.TransferMotive.ADD_DRIVER.ordinal());
    }

    /**
     * Before a login downloads the driver's data again: drops what is stored locally for that
     * driver (events, shipments, accumulators, violations, violation warnings). Pending transfers
     * stay queued. exceptHeaderId (-1: none) is a header row to keep.
     */
    public static void CleanDataForDriver(int hosDriverId, int exceptHeaderId) {
        String driverId = String.valueOf(hosDriverId);
        DBHelper.getInstance().delete(DBHelper.TABLE_HEADER, "hosDriverId = ? AND hosHeaderId <> ?", driverId, String.valueOf(exceptHeaderId));
        DBHelper.getInstance().delete(DBHelper.TABLE_DRIVER_ACUM, "hosDriverId = ?", driverId);
        DBHelper.getInstance().delete(DBHelper.TABLE_VIOLATION, "hosDriverId = ?", driverId);
        DBHelper.getInstance().delete(DBHelper.TABLE_SCHEDULE, "hosDriverId = ? AND (type = ? OR type = ?)", driverId,
                String.valueOf(Core.ScheduleType.VIOLATION.ordinal()), String.valueOf(Core.ScheduleType.POSSIBLE_VIOLATION.ordinal()));
    }

    /**
     * Before a login: forgets the drivers that are no longer logged on this ELD and their
     * accumulators.
     */
    public static void CleanDataForLogin() {
        List<String> ids = new ArrayList<>();
        android.database.Cursor cursor = DBHelper.getInstance().getReadableDatabase().query(DBHelper.TABLE_DRIVER,
                new String[]{"hosDriverId"}, "logged <> 1", null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                ids.add(String.valueOf(cursor.getInt(0)));
            }
        } finally {
            cursor.close();
        }
        for (String id : ids) {
            DBHelper.getInstance().delete(DBHelper.TABLE_DRIVER_ACUM, "hosDriverId = ?", id);
            DBHelper.getInstance().delete(DBHelper.TABLE_DRIVER, "hosDriverId = ?", id);
        }
    }

    /**
     * "VALID_LOGOUT" when nothing of the driver waits in the upload queue, else
     * "TRANSFERS_PENDING".
     */
    public static String ValidateLogoutComplete(Driver driver, Driver coDriver) {
        if (TransferBL.GetTransfersFromTransfer(driver.getHosDriverId()).size() > 0) {
            return "TRANSFERS_PENDING";
        }
        return "VALID_LOGOUT";
    }

    /**
     * Makes the stored state consistent after a restart: of the logged drivers exactly one is
     * active, and MySingleton holds the active driver and the co-driver.
     */
    public static void VerifyDriverStatus() {
        ArrayList<Driver> drivers = GetDrivers();
        Driver activeDriver = drivers.size() > 0 ? drivers.get(0) : null;
        Driver coDriver = drivers.size() > 1 ? drivers.get(1) : null;
        if (activeDriver != null && activeDriver.getActive() != 1) {
            activeDriver.setActive(1);
            UpdateDriver(activeDriver);
        }
        if (coDriver != null && coDriver.getActive() != 0) {
            coDriver.setActive(0);
            UpdateDriver(coDriver);
        }
        MySingleton.getInstance().setActiveDriver(activeDriver);
        MySingleton.getInstance().setCoDriver(coDriver);
    }

    /**
     * True when a notification may open a screen for the active driver: there is one and it is
     * not driving.
     */
    public static boolean canCheckNotification() {
        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
        return activeDriver != null && !"D".equals(GetNewDutyStatus(activeDriver.getHosDriverId()));
    }

    /**
     * How many logged drivers on this ELD have this id (0 or 1), leaving out exceptHosDriverId
     * (-1: none).
     */
    public static int isDriverLoggedInThisELD(int hosDriverId, int exceptHosDriverId) {
        return DBHelper.getInstance().count(DBHelper.TABLE_DRIVER, "hosDriverId = ? AND hosDriverId <> ? AND logged = 1",
                String.valueOf(hosDriverId), String.valueOf(exceptHosDriverId));
    }

    private static ContentValues values(Driver driver) {
        ContentValues values = new ContentValues();
        values.put("hosDriverId", driver.getHosDriverId());
        values.put("active", driver.getActive());
        values.put("logged", driver.getLogged());
        values.put("data", gson.toJson(driver));
        return values;
    }
}
