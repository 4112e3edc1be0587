/*
 * Keeps one shared instance that caches records from the local store and holds app-wide flags. The
 * driver, ELD, vehicle profile and client getters each load from their business-logic class on the
 * first call that finds the field null, then return the kept object until a setter replaces it.
 * Passing null to a setter clears the field, so the next get loads it again. The active driver and
 * the co-driver are both picked from the same stored driver list. Two nested holders, the widget
 * status and the movement process, are created with the instance and never replaced; only
 * getInstance is synchronized.
 */
package utils;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.ArrayList;

import bussinessLogic.DTCCodeBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EldBL;
import bussinessLogic.HosClientBL;
import bussinessLogic.VehicleProfileBL;
import modelClasses.Driver;
import modelClasses.ELD;
import modelClasses.HosClient;
import modelClasses.VehicleProfile;
import modelClasses.dtc.DTCReport;

/**
 * Process-wide state of the app. The stored state (drivers, ELD, vehicle profile, client) is
 * read from the local store the first time it is asked for and kept; the data layer hands the
 * new object in (or null, so that the next read loads it again) whenever it changes it.
 */
public class MySingleton {

    /**
     * Created on the first getInstance call and never cleared here, so every cached field lives as
     * long as the process.
     */
    private static MySingleton instance;

    /**
     * Returned unchanged by getAppSubVersion; nothing in this class changes it.
     */
    private static final int APP_SUB_VERSION = 0;

    /**
     * A null value means "load on next get". If the store has no matching driver, the field stays
     * null and every later get queries the store again.
     */
    private Driver activeDriver;
    private Driver coDriver;
    private ELD eld;
    private VehicleProfile vehicleProfile;
    private HosClient hosAppClient;

    /**
     * Final, so callers share this same object and change it through its setters.
     */
    private final WidgetStatus widgetStatus = new WidgetStatus();
    private final MovementProcess movementProcess = new MovementProcess();

    private Activity currentForegroundActivity;
    private boolean flagStartActivity;
    private boolean nightModeEnabled;
    private boolean loginSupport;
    private String messageFromServer = "";
    /**
     * Boxed, so setCodeLogin may store null, and callers unboxing it must allow for that.
     */
    private Integer codeLogin = 0;
    /**
     * -1 means both "not read yet" and "could not be read", so a failed read is tried again on the
     * next getAppVersion call.
     */
    private int appVersion = -1;

    private MySingleton() {
    }

    /**
     * Synchronized so that two threads making the first call still end up with one instance; the
     * other methods have no locking.
     */
    public static synchronized MySingleton getInstance() {
        if (instance == null)
            instance = new MySingleton();
        return instance;
    }

    /**
     * The driver using the ELD: the logged driver stored as active.
     */
    public Driver getActiveDriver() {
        // Takes the first stored driver whose active flag is 1. For example, with stored drivers A
        // (flag 0) and B (flag 1), B is kept.
        if (activeDriver == null) {
            for (Driver driver : GetLoggedDrivers()) {
                if (driver.getActive() == 1) {
                    activeDriver = driver;
                    break;
                }
            }
        }
        return activeDriver;
    }

    public void setActiveDriver(Driver activeDriver) {
        this.activeDriver = activeDriver;
    }

    /**
     * The second logged driver of a team: a stored driver that is not the active one.
     */
    public Driver getCoDriver() {
        // Takes the first stored driver whose flag is anything but 1. With A (flag 0) and B (flag
        // 1), A is kept. With only one active driver stored, the field stays null and the list is
        // read again on every call.
        if (coDriver == null) {
            for (Driver driver : GetLoggedDrivers()) {
                if (driver.getActive() != 1) {
                    coDriver = driver;
                    break;
                }
            }
        }
        return coDriver;
    }

    public void setCoDriver(Driver coDriver) {
        this.coDriver = coDriver;
    }

    /**
     * The active driver or the co-driver with this id, else the stored driver with this id
     * (null when there is none).
     */
    public Driver getDriverByHosDriverId(int hosDriverId) {
        // The two cached drivers are checked first, so a match returns the very object held here.
        // The DriverBL fallback result is not cached.
        Driver driver = getActiveDriver();
        if (driver != null && driver.getHosDriverId() == hosDriverId) {
            return driver;
        }
        driver = getCoDriver();
        if (driver != null && driver.getHosDriverId() == hosDriverId) {
            return driver;
        }
        return DriverBL.GetDriver(hosDriverId);
    }

    /**
     * Turns a null list from DriverBL into an empty one, so the loops above simply run zero times.
     */
    private ArrayList<Driver> GetLoggedDrivers() {
        ArrayList<Driver> drivers = DriverBL.GetDrivers();
        return drivers != null ? drivers : new ArrayList<Driver>();
    }

    public ELD getEld() {
        if (eld == null) {
            eld = EldBL.GetEld();
        }
        return eld;
    }

    public void setEld(ELD eld) {
        this.eld = eld;
    }

    /**
     * The id of this ELD (stored on the ELD row); the first call on a new device makes and stores
     * it. "" when the device gives none.
     */
    public String getMobileId() {
        // A missing ELD, or an id that is null or empty, asks Utils.GetMobileId to supply one.
        // getEld is then read again; because the ELD is cached, the new id is seen only if that
        // call changed the cached object or cleared or replaced it through setEld.
        ELD current = getEld();
        if (current == null || current.getMobileId() == null || current.getMobileId().length() == 0) {
            Utils.GetMobileId();
            current = getEld();
        }
        // Still no ELD or a null id gives "" rather than null; an empty id from the store is
        // passed through as "".
        if (current == null || current.getMobileId() == null) {
            return "";
        }
        return current.getMobileId();
    }

    public VehicleProfile getVehicleProfile() {
        if (vehicleProfile == null) {
            vehicleProfile = VehicleProfileBL.GetVehicleProfile();
        }
        return vehicleProfile;
    }

    public void setVehicleProfile(VehicleProfile vehicleProfile) {
        this.vehicleProfile = vehicleProfile;
    }

    public HosClient getHosAppClient() {
        if (hosAppClient == null) {
            hosAppClient = HosClientBL.GetHosClient();
        }
        return hosAppClient;
    }

    public void setHosAppClient(HosClient hosAppClient) {
        this.hosAppClient = hosAppClient;
    }

    /**
     * The last DTC report of the engine, as stored (null when there is none).
     */
    public DTCReport getLastDTCReport() {
        // Not cached: each call reads from DTCCodeBL again.
        return DTCCodeBL.GetLastDTCReport();
    }

    public WidgetStatus getWidgetStatus() {
        return widgetStatus;
    }

    public MovementProcess getMovementProcess() {
        return movementProcess;
    }

    public Activity getCurrentForegroundActivity() {
        return currentForegroundActivity;
    }

    public void setCurrentForegroundActivity(Activity currentForegroundActivity) {
        this.currentForegroundActivity = currentForegroundActivity;
    }

    public boolean isFlagStartActivity() {
        return flagStartActivity;
    }

    public void setFlagStartActivity(boolean flagStartActivity) {
        this.flagStartActivity = flagStartActivity;
    }

    public boolean isNightModeEnabled() {
        return nightModeEnabled;
    }

    public void setNightModeEnabled(boolean nightModeEnabled) {
        this.nightModeEnabled = nightModeEnabled;
    }

    public boolean isLoginSupport() {
        return loginSupport;
    }

    public void setLoginSupport(boolean loginSupport) {
        this.loginSupport = loginSupport;
    }

    public String getMessageFromServer() {
        return messageFromServer;
    }

    public void setMessageFromServer(String messageFromServer) {
        this.messageFromServer = messageFromServer;
    }

    public Integer getCodeLogin() {
        return codeLogin;
    }

    public void setCodeLogin(Integer codeLogin) {
        this.codeLogin = codeLogin;
    }

    /**
     * The version code of the installed app, -1 when it can not be read.
     */
    @SuppressWarnings("deprecation")
    public int getAppVersion() {
        // Reads versionCode from the package manager once and keeps it; the field is deprecated,
        // hence the suppression.
        if (appVersion == -1) {
            try {
                Context context = MyApplication.GetAppContext();
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                appVersion = packageInfo.versionCode;
            } catch (Exception ex) {
                // Any failure, such as a null context or a missing package, leaves the value at
                // -1, so the next call tries again.
                appVersion = -1;
            }
        }
        return appVersion;
    }

    public int getAppSubVersion() {
        return APP_SUB_VERSION;
    }

    /**
     * What the home-screen widget shows, as the screens last computed it.
     */
    public static class WidgetStatus {
        /**
         * Starts as the platform's invalid widget id until a real id is set.
         */
        private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
        private boolean activeBluetooth;
        private boolean activeECM;
        private boolean principalActivityShow;
        /**
         * The amounts and hour counts are stored as given, with no checks on range or units.
         */
        private double currentAmountDriving;
        private double currentAmountShift;
        private double currentAmountCycle;
        private int drivingShiftHoursAmount;
        private int onDutyShiftHoursAmount;
        private int cycleHoursAmount;
        /**
         * The strings start as "" rather than null; the setters accept any value, including null.
         */
        private String nextViolation = "";
        private String timeStatus = "";
        private String userName = "";

        public int getmAppWidgetId() {
            return mAppWidgetId;
        }

        public void setmAppWidgetId(int mAppWidgetId) {
            this.mAppWidgetId = mAppWidgetId;
        }

        public boolean isActiveBluetooth() {
            return activeBluetooth;
        }

        public void setActiveBluetooth(boolean activeBluetooth) {
            this.activeBluetooth = activeBluetooth;
        }

        public boolean isActiveECM() {
            return activeECM;
        }

        public void setActiveECM(boolean activeECM) {
            this.activeECM = activeECM;
        }

        public boolean isPrincipalActivityShow() {
            return principalActivityShow;
        }

        public void setPrincipalActivityShow(boolean principalActivityShow) {
            this.principalActivityShow = principalActivityShow;
        }

        public double getCurrentAmountDriving() {
            return currentAmountDriving;
        }

        public void setCurrentAmountDriving(double currentAmountDriving) {
            this.currentAmountDriving = currentAmountDriving;
        }

        public double getCurrentAmountShift() {
            return currentAmountShift;
        }

        public void setCurrentAmountShift(double currentAmountShift) {
            this.currentAmountShift = currentAmountShift;
        }

        public double getCurrentAmountCycle() {
            return currentAmountCycle;
        }

        public void setCurrentAmountCycle(double currentAmountCycle) {
            this.currentAmountCycle = currentAmountCycle;
        }

        public int getDrivingShiftHoursAmount() {
            return drivingShiftHoursAmount;
        }

        public void setDrivingShiftHoursAmount(int drivingShiftHoursAmount) {
            this.drivingShiftHoursAmount = drivingShiftHoursAmount;
        }

        public int getOnDutyShiftHoursAmount() {
            return onDutyShiftHoursAmount;
        }

        public void setOnDutyShiftHoursAmount(int onDutyShiftHoursAmount) {
            this.onDutyShiftHoursAmount = onDutyShiftHoursAmount;
        }

        public int getCycleHoursAmount() {
            return cycleHoursAmount;
        }

        public void setCycleHoursAmount(int cycleHoursAmount) {
            this.cycleHoursAmount = cycleHoursAmount;
        }

        public String getNextViolation() {
            return nextViolation;
        }

        public void setNextViolation(String nextViolation) {
            this.nextViolation = nextViolation;
        }

        public String getTimeStatus() {
            return timeStatus;
        }

        public void setTimeStatus(String timeStatus) {
            this.timeStatus = timeStatus;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }

    /**
     * State of the automatic movement detection (vehicle moving while the driver is not in D):
     * when it started, and the odometer reading at the start. MovementSnapshotBL.resetProcess
     * clears it.
     */
    public static class MovementProcess {
        /**
         * The three fields are set independently; nothing here keeps them consistent, so callers
         * must set and clear them together.
         */
        private boolean started;
        private long startTimestamp;
        private double startOdometer;

        public boolean isStarted() {
            return started;
        }

        public void setStarted(boolean started) {
            this.started = started;
        }

        public long getStartTimestamp() {
            return startTimestamp;
        }

        public void setStartTimestamp(long startTimestamp) {
            this.startTimestamp = startTimestamp;
        }

        public double getStartOdometer() {
            return startOdometer;
        }

        public void setStartOdometer(double startOdometer) {
            this.startOdometer = startOdometer;
        }
    }
}
