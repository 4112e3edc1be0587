package modelClasses;

import java.io.Serializable;

/**
 * The rule set and jurisdiction a driver had on the last event (old) and has now (new).
 */
public class DriverConfig implements Serializable {

    private int hosDriverId;
    private int newRuleSet;
    private int oldRuleSet;
    private int newJurisdiction;
    private int oldJurisdiction;

    public DriverConfig() {
    }

    public boolean changeRuleSet() {
        return newRuleSet != oldRuleSet;
    }

    public boolean changeJurisdiction() {
        return newJurisdiction != oldJurisdiction;
    }

    /**
     * A new rule set starts a new cycle; it outranks a jurisdiction change made with it.
     */
    public boolean changeCycle() {
        return changeRuleSet();
    }

    public int getHosDriverId() {
        return hosDriverId;
    }

    public void setHosDriverId(int hosDriverId) {
        this.hosDriverId = hosDriverId;
    }

    public int getNewRuleSet() {
        return newRuleSet;
    }

    public void setNewRuleSet(int newRuleSet) {
        this.newRuleSet = newRuleSet;
    }

    public int getOldRuleSet() {
        return oldRuleSet;
    }

    public void setOldRuleSet(int oldRuleSet) {
        this.oldRuleSet = oldRuleSet;
    }

    public int getNewJurisdiction() {
        return newJurisdiction;
    }

    public void setNewJurisdiction(int newJurisdiction) {
        this.newJurisdiction = newJurisdiction;
    }

    public int getOldJurisdiction() {
        return oldJurisdiction;
    }

    public void setOldJurisdiction(int oldJurisdiction) {
        this.oldJurisdiction = oldJurisdiction;
    }

}
