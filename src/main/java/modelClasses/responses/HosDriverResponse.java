/*
 * Holds a driver's profile as sent by the server: ids, names, license data, a time zone, a rule
 * set, unit codes, a set of int flags, a HomeBase and a HosClient. Every String field and homeBase
 * start non-null, so a freshly built object can be read without null checks on those members;
 * hosClient starts null. Each getter returns what its setter last stored, and no setter checks or
 * converts its argument.
 */
package modelClasses.responses;

import java.io.Serializable;
import modelClasses.HomeBase;
import modelClasses.HosClient;

/**
 * The driver part of a login answer: the driver profile and the carrier (hosClient).
 * Driver.ConvertResponseToValues copies the profile into the local Driver.
 */
public class HosDriverResponse implements Serializable {

    /**
     * Plain ints default to 0, and with no separate presence flag a 0 here cannot be told apart
     * from an id that was never set.
     */
    private int hosDriverId;
    private int hosClientId;
    /**
     * The empty-string defaults hold only until a setter runs. setHosUserName(null) and the other
     * String setters store null as given, so code reading these fields after a setter call may
     * still see null.
     */
    private String hosUserName = "";
    private String firstName = "";
    private String lastName = "";
    private String licenseNumber = "";
    private String licenseState = "";
    /**
     * Kept as raw text; nothing here parses it or checks it against known zone ids.
     */
    private String timeZone = "";
    /**
     * The int code and ruleSetName are set separately and nothing keeps them matching, so changing
     * one means updating the other as well.
     */
    private int ruleSet;
    private String ruleSetName = "";
    /**
     * The jurisdiction and unit codes are bare ints with no enum or range check; any int the
     * caller sets is kept.
     */
    private int jurisdictionCode;
    private int distanceUnitCode;
    private int fuelUnitCode;
    /**
     * An int that defaults to 0; this class does not fix its unit.
     */
    private int starting24hTime;
    /**
     * The int flags from here through wiFi have no boolean type, and nothing in this class limits
     * them to 0 and 1, so readers should compare against the exact values they expect.
     */
    private int adverseConditions;
    private int exemption;
    /**
     * Set independently of exemption, so the two can disagree. The text defaults to empty rather
     * than null.
     */
    private String reasonExemption = "";
    private int allowExemptionSelection;
    private int canadaEnabled;
    private int eldOperatingMode;
    private int personalUse;
    private int yardMove;
    private int shortHaulEnabled;
    private int takeDVIRPhotoEnabled;
    private int wiFi;
    /**
     * Created eagerly, so getHomeBase returns an object even if no home base was ever set.
     * setHomeBase replaces it with the given reference, null included.
     */
    private HomeBase homeBase = new HomeBase();
    /**
     * Unlike homeBase, this has no default, so getHosClient returns null until setHosClient is
     * called.
     */
    private HosClient hosClient;

    public HosDriverResponse() {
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

    public String getTimeZone() {
        return timeZone;
    }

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

    public HomeBase getHomeBase() {
        return homeBase;
    }

    public void setHomeBase(HomeBase homeBase) {
        this.homeBase = homeBase;
    }

    public HosClient getHosClient() {
        return hosClient;
    }

    public void setHosClient(HosClient hosClient) {
        this.hosClient = hosClient;
    }

}
