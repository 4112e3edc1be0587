/*
 * Holds one driver's profile and device-side flags as a mutable serializable bean.
 * ConvertResponseToValues overwrites the server-supplied part from a HosDriverResponse. It also
 * leaves ruleSetTimestamp and shortHaulTimestamp untouched, so those change only through their
 * setters. TimeZone() maps the stored timeZone text to a java zone id, and TimeZoneName() passes
 * that id to java.util.TimeZone, so whatever sets timeZone decides both results. Gson names JSON
 * keys after the fields by default, so renaming a field changes what the server receives.
 */
package modelClasses;

import java.io.Serializable;
import java.util.TimeZone;
import modelClasses.responses.HosDriverResponse;

/**
 * A driver account on this device: the profile the server sends at login plus the local state
 * (active, logged, startedLogin). Kept by DriverBL and sent to the server as Gson JSON.
 */
public class Driver implements Serializable {

    /**
     * Ids and every other number start at 0 on a new Driver and stay 0 until
     * ConvertResponseToValues or a setter runs.
     */
    private int hosDriverId;
    private int hosClientId;
    /**
     * The empty-string defaults hold only for a freshly built Driver. ConvertResponseToValues and
     * the setters store whatever they are given, null included, which is why TimeZone() tests for
     * null before trimming.
     */
    private String hosUserName = "";
    private String firstName = "";
    private String lastName = "";
    private String licenseNumber = "";
    private String licenseState = "";
    /**
     * Raw server text, either a zone id or a short name. Read it through TimeZone() when a java
     * zone id is needed, since getTimeZone() returns it unconverted.
     */
    private String timeZone = "";
    /**
     * ruleSet and ruleSetName are filled by the same ConvertResponseToValues call, so they only go
     * out of step when one of their setters is used alone.
     */
    private int ruleSet;
    private String ruleSetName = "";
    private int jurisdictionCode;
    private int distanceUnitCode;
    private int fuelUnitCode;
    private int starting24hTime;
    private int adverseConditions;
    private int exemption;
    private String reasonExemption = "";
    /**
     * These int settings are stored exactly as received, and this class checks no range, so
     * callers compare them against the values the server uses.
     */
    private int allowExemptionSelection;
    private int canadaEnabled;
    private int eldOperatingMode;
    private int personalUse;
    private int yardMove;
    private int shortHaulEnabled;
    private int takeDVIRPhotoEnabled;
    private int wiFi;
    /**
     * Starts as a new HomeBase so getHomeBase() is not null on a fresh Driver.
     * ConvertResponseToValues replaces it with whatever object the response returns.
     */
    private HomeBase homeBase = new HomeBase();
    /**
     * Unlike the other strings it has no initializer, so it is null until setHosPassword runs;
     * ConvertResponseToValues never sets it.
     */
    private String hosPassword;
    /**
     * Both timestamps are 0 on a new Driver, and ConvertResponseToValues never writes either of
     * them.
     */
    private long ruleSetTimestamp;
    private long shortHaulTimestamp;
    /**
     * active, logged and startedLogin are device-side ints, all 0 on a new Driver; only their
     * setters change them.
     */
    private int active;
    private int logged;
    private int startedLogin;

    /**
     * Leaves every field at its declared default, to be filled through ConvertResponseToValues or
     * the setters.
     */
    public Driver() {
    }

    /**
     * Copies the driver profile of a login answer; the local state (password, active, logged,
     * startedLogin) is left as it is.
     */
    public void ConvertResponseToValues(HosDriverResponse response) {
        // Each assignment is independent, so their order does not matter. A value added to
        // HosDriverResponse reaches Driver only if a line for it is added here.
        this.hosDriverId = response.getHosDriverId();
        this.hosClientId = response.getHosClientId();
        this.hosUserName = response.getHosUserName();
        this.firstName = response.getFirstName();
        this.lastName = response.getLastName();
        this.licenseNumber = response.getLicenseNumber();
        this.licenseState = response.getLicenseState();
        this.timeZone = response.getTimeZone();
        this.ruleSet = response.getRuleSet();
        this.ruleSetName = response.getRuleSetName();
        this.jurisdictionCode = response.getJurisdictionCode();
        this.distanceUnitCode = response.getDistanceUnitCode();
        this.fuelUnitCode = response.getFuelUnitCode();
        this.starting24hTime = response.getStarting24hTime();
        this.adverseConditions = response.getAdverseConditions();
        this.exemption = response.getExemption();
        this.reasonExemption = response.getReasonExemption();
        this.allowExemptionSelection = response.getAllowExemptionSelection();
        this.canadaEnabled = response.getCanadaEnabled();
        this.eldOperatingMode = response.getEldOperatingMode();
        this.personalUse = response.getPersonalUse();
        this.yardMove = response.getYardMove();
        this.shortHaulEnabled = response.getShortHaulEnabled();
        this.takeDVIRPhotoEnabled = response.getTakeDVIRPhotoEnabled();
        this.wiFi = response.getWiFi();
        // Stores the object the response getter returns, so unless that getter hands back a copy,
        // later changes made through either reference are seen by both.
        this.homeBase = response.getHomeBase();
    }

    /**
     * The java time zone id of the driver's home terminal. The server sends either a zone id
     * ("America/Chicago") or one of the short zone names below; an empty value gives the device zone.
     */
    public String TimeZone() {
        // Null, empty or blank text falls back to the device's own zone id, so the result is never
        // empty. For example "  " trims to length 0 and returns TimeZone.getDefault().getID().
        if (timeZone == null || timeZone.trim().length() == 0)
            return TimeZone.getDefault().getID();
        // Matching uses the trimmed, upper-cased text, so " cdt" and "CST" both give
        // America/Chicago. Each standard and daylight pair shares one region id because that id
        // switches between standard and daylight time by itself.
        switch (timeZone.trim().toUpperCase()) {
            case "AST":
            case "ADT":
                return "America/Halifax";
            case "NST":
            case "NDT":
                return "America/St_Johns";
            case "EST":
            case "EDT":
                return "America/New_York";
            case "CST":
            case "CDT":
                return "America/Chicago";
            case "MST":
            case "MDT":
                return "America/Denver";
            case "PST":
            case "PDT":
                return "America/Los_Angeles";
            case "AKST":
            case "AKDT":
                return "America/Anchorage";
            case "HST":
                return "Pacific/Honolulu";
            default:
                // Anything else, including a full zone id, is returned trimmed but in its original
                // case, since zone ids such as America/Chicago are case sensitive. An id java does
                // not know still passes through here, and TimeZone.getTimeZone turns it into GMT
                // later.
                return timeZone.trim();
        }
    }

    /**
     * The display name of TimeZone(), e.g. "Central Standard Time".
     */
    public String TimeZoneName() {
        // getDisplayName() with no arguments gives the long standard-time name in the device's
        // default locale, even while daylight time is in effect. Text that TimeZone() passes
        // through but java does not know yields the GMT name.
        return TimeZone.getTimeZone(TimeZone()).getDisplayName();
    }

    public int getHosDriverId() {
        return hosDriverId;
    }

    public void setHosDriverId(int hosDriverId) {
        this.hosDriverId = hosDriverId;
    }

    public int getHosClientId() {
        return hosClientId;
    }

    public void setHosClientId(int hosClientId) {
        this.hosClientId = hosClientId;
    }

    public String getHosUserName() {
        return hosUserName;
    }

    public void setHosUserName(String hosUserName) {
        this.hosUserName = hosUserName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getLicenseNumber() {
        return licenseNumber;
    }

    public void setLicenseNumber(String licenseNumber) {
        this.licenseNumber = licenseNumber;
    }

    public String getLicenseState() {
        return licenseState;
    }

    public void setLicenseState(String licenseState) {
        this.licenseState = licenseState;
    }

    /**
     * Returns the raw stored text, not the converted id that TimeZone() gives.
     */
    public String getTimeZone() {
        return timeZone;
    }

    /**
     * Changes what TimeZone() and TimeZoneName() return; nothing is validated here.
     */
    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public int getRuleSet() {
        return ruleSet;
    }

    public void setRuleSet(int ruleSet) {
        this.ruleSet = ruleSet;
    }

    public String getRuleSetName() {
        return ruleSetName;
    }

    public void setRuleSetName(String ruleSetName) {
        this.ruleSetName = ruleSetName;
    }

    public int getJurisdictionCode() {
        return jurisdictionCode;
    }

    public void setJurisdictionCode(int jurisdictionCode) {
        this.jurisdictionCode = jurisdictionCode;
    }

    public int getDistanceUnitCode() {
        return distanceUnitCode;
    }

    public void setDistanceUnitCode(int distanceUnitCode) {
        this.distanceUnitCode = distanceUnitCode;
    }

    public int getFuelUnitCode() {
        return fuelUnitCode;
    }

    public void setFuelUnitCode(int fuelUnitCode) {
        this.fuelUnitCode = fuelUnitCode;
    }

    public int getStarting24hTime() {
        return starting24hTime;
    }

    public void setStarting24hTime(int starting24hTime) {
        this.starting24hTime = starting24hTime;
    }

    public int getAdverseConditions() {
        return adverseConditions;
    }

    public void setAdverseConditions(int adverseConditions) {
        this.adverseConditions = adverseConditions;
    }

    public int getExemption() {
        return exemption;
    }

    public void setExemption(int exemption) {
        this.exemption = exemption;
    }

    public String getReasonExemption() {
        return reasonExemption;
    }

    public void setReasonExemption(String reasonExemption) {
        this.reasonExemption = reasonExemption;
    }

    public int getAllowExemptionSelection() {
        return allowExemptionSelection;
    }

    public void setAllowExemptionSelection(int allowExemptionSelection) {
        this.allowExemptionSelection = allowExemptionSelection;
    }

    public int getCanadaEnabled() {
        return canadaEnabled;
    }

    public void setCanadaEnabled(int canadaEnabled) {
        this.canadaEnabled = canadaEnabled;
    }

    public int getEldOperatingMode() {
        return eldOperatingMode;
    }

    public void setEldOperatingMode(int eldOperatingMode) {
        this.eldOperatingMode = eldOperatingMode;
    }

    public int getPersonalUse() {
        return personalUse;
    }

    public void setPersonalUse(int personalUse) {
        this.personalUse = personalUse;
    }

    public int getYardMove() {
        return yardMove;
    }

    public void setYardMove(int yardMove) {
        this.yardMove = yardMove;
    }

    public int getShortHaulEnabled() {
        return shortHaulEnabled;
    }

    public void setShortHaulEnabled(int shortHaulEnabled) {
        this.shortHaulEnabled = shortHaulEnabled;
    }

    public int getTakeDVIRPhotoEnabled() {
        return takeDVIRPhotoEnabled;
    }

    public void setTakeDVIRPhotoEnabled(int takeDVIRPhotoEnabled) {
        this.takeDVIRPhotoEnabled = takeDVIRPhotoEnabled;
    }

    public int getWiFi() {
        return wiFi;
    }

    public void setWiFi(int wiFi) {
        this.wiFi = wiFi;
    }

    /**
     * Returns the held object itself, so edits made through it change this Driver.
     */
    public HomeBase getHomeBase() {
        return homeBase;
    }

    public void setHomeBase(HomeBase homeBase) {
        this.homeBase = homeBase;
    }

    public String getHosPassword() {
        return hosPassword;
    }

    public void setHosPassword(String hosPassword) {
        this.hosPassword = hosPassword;
    }

    public long getRuleSetTimestamp() {
        return ruleSetTimestamp;
    }

    public void setRuleSetTimestamp(long ruleSetTimestamp) {
        this.ruleSetTimestamp = ruleSetTimestamp;
    }

    public long getShortHaulTimestamp() {
        return shortHaulTimestamp;
    }

    public void setShortHaulTimestamp(long shortHaulTimestamp) {
        this.shortHaulTimestamp = shortHaulTimestamp;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public int getLogged() {
        return logged;
    }

    public void setLogged(int logged) {
        this.logged = logged;
    }

    public int getStartedLogin() {
        return startedLogin;
    }

    /**
     * Together with setActive and setLogged, this is the only place in this class where that local
     * state changes.
     */
    public void setStartedLogin(int startedLogin) {
        this.startedLogin = startedLogin;
    }

}
