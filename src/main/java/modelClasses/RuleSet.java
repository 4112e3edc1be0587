/*
 * Pairs a numeric rule set id with its display name.
 */
package modelClasses;

import java.io.Serializable;

/**
 * A rule set (cycle) a driver may use.
 */
public class RuleSet implements Serializable {

    private int rulesetId;
    private String rulesetName;

    public RuleSet() {
    }

    public RuleSet(int rulesetId, String rulesetName) {
        this.rulesetId = rulesetId;
        this.rulesetName = rulesetName;
    }

    /**
     * Yields only the name, so wherever a RuleSet is turned into text, the name is what appears.
     * An object made with the empty constructor yields null.
     */
    @Override
    public String toString() {
        return rulesetName;
    }

    public int getRulesetId() {
        return rulesetId;
    }

    public void setRulesetId(int rulesetId) {
        this.rulesetId = rulesetId;
    }

    public String getRulesetName() {
        return rulesetName;
    }

    public void setRulesetName(String rulesetName) {
        this.rulesetName = rulesetName;
    }

}
