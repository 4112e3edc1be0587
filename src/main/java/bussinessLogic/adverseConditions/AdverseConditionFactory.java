package bussinessLogic.adverseConditions;

import bussinessLogic.rulesets.EventManagerUtil;

/**
 * Adverse-condition managers of the rule sets that allow adverse driving conditions
 * (EventManagerUtil.useAdveverseCondition).
 */
public class AdverseConditionFactory {

    private static final AdverseConditionsManager shiftManager = new ShiftAdverseConditionsManager();

    /**
     * Null for a rule set without adverse conditions.
     */
    public static AdverseConditionsManager MakeAdverseConditionsManager(int ruleSet) {
        if (EventManagerUtil.useAdveverseCondition(ruleSet))
            return shiftManager;
        return null;
    }

    /**
     * Value of Driver.adverseConditions while adverse conditions are on for the rule set: 1, or
     * -1 for a rule set without adverse conditions.
     */
    public static int getRuleSetCode(int ruleSet) {
        return EventManagerUtil.useAdveverseCondition(ruleSet) ? 1 : -1;
    }
}
