/*
 * Holds the choices made on an on duty remark as flags on top of RemarkVO's remark and other text.
 * The screen sets each flag on its own. No setter checks the others, so the flags, the fuel
 * amount, the jurisdiction and the rule set can be in any combination. Whatever reads this object
 * decides how they combine.
 */
package modelClasses.viewObjects;

import modelClasses.RuleSet;
import utils.Core;

/**
 * Annotation of an on duty status: the tasks done, the fuel bought (gallons), waiting time, and a rule set
 * (with its jurisdiction) picked when crossing the border (null: no change).
 */
public class RemarkONVO extends RemarkVO {

    /**
     * Each flag starts false and may be true together with any other; none clears another.
     */
    private boolean preti;
    private boolean postti;
    private boolean fueling;
    /**
     * Gallons bought. It stays 0.0 unless set. It is not tied to the fueling flag, so it can hold
     * a value while fueling is false.
     */
    private double fuelGallonsAmount;
    private boolean loading;
    private boolean unloading;
    private boolean hooking;
    private boolean dropping;
    private boolean repairing;
    private boolean dotInspection;
    private boolean crossingBorder;
    private boolean waitingTime;
    /**
     * Set apart from ruleSet and crossingBorder. Nothing here keeps the three consistent, so a
     * reader should check each one.
     */
    private Core.JurisdictionCode jurisdictionCode;
    private RuleSet ruleSet;

    /**
     * All flags start false, the fuel amount at 0.0, and the jurisdiction and rule set at null.
     */
    public RemarkONVO() {
    }

    public boolean isPreti() {
        return preti;
    }

    public void setPreti(boolean preti) {
        this.preti = preti;
    }

    public boolean isPostti() {
        return postti;
    }

    public void setPostti(boolean postti) {
        this.postti = postti;
    }

    public boolean isFueling() {
        return fueling;
    }

    public void setFueling(boolean fueling) {
        this.fueling = fueling;
    }

    public double getFuelGallonsAmount() {
        return fuelGallonsAmount;
    }

    public void setFuelGallonsAmount(double fuelGallonsAmount) {
        this.fuelGallonsAmount = fuelGallonsAmount;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isUnloading() {
        return unloading;
    }

    public void setUnloading(boolean unloading) {
        this.unloading = unloading;
    }

    public boolean isHooking() {
        return hooking;
    }

    public void setHooking(boolean hooking) {
        this.hooking = hooking;
    }

    public boolean isDropping() {
        return dropping;
    }

    public void setDropping(boolean dropping) {
        this.dropping = dropping;
    }

    public boolean isRepairing() {
        return repairing;
    }

    public void setRepairing(boolean repairing) {
        this.repairing = repairing;
    }

    public boolean isDotInspection() {
        return dotInspection;
    }

    public void setDotInspection(boolean dotInspection) {
        this.dotInspection = dotInspection;
    }

    public boolean isCrossingBorder() {
        return crossingBorder;
    }

    public void setCrossingBorder(boolean crossingBorder) {
        this.crossingBorder = crossingBorder;
    }

    public boolean isWaitingTime() {
        return waitingTime;
    }

    public void setWaitingTime(boolean waitingTime) {
        this.waitingTime = waitingTime;
    }

    public Core.JurisdictionCode getJurisdictionCode() {
        return jurisdictionCode;
    }

    public void setJurisdictionCode(Core.JurisdictionCode jurisdictionCode) {
        this.jurisdictionCode = jurisdictionCode;
    }

    public RuleSet getRuleSet() {
        return ruleSet;
    }

    public void setRuleSet(RuleSet ruleSet) {
        this.ruleSet = ruleSet;
    }

}
