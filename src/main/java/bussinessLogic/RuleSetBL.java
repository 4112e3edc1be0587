package bussinessLogic;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Driver;
import modelClasses.RuleSet;
import utils.Utils;

/**
 * The rule sets (cycles) the app knows; the id is Driver.ruleSet (see the Utils.isXxx(ruleSet)
 * predicates).
 */
public class RuleSetBL {

    private static final String[] NAMES = {
            "USA 60 hour / 7 day",                  // 0
            "USA 70 hour / 8 day",                  // 1
            "California 80 hour / 8 day",           // 2
            "USA Oilfield 60 hour / 7 day",         // 3
            "USA Oilfield 70 hour / 8 day",         // 4
            "Canada Cycle 1 (70 hour / 7 day)",     // 5
            "Canada Cycle 2 (120 hour / 14 day)",   // 6
            "Texas 70 hour / 7 day",                // 7
            "Mexico",                               // 8
            "USA Passenger 60 hour / 7 day",        // 9
            "USA Passenger 70 hour / 8 day",        // 10
            "Florida 70 hour / 7 day",              // 11
            "Florida 80 hour / 8 day",              // 12
            "USA Asphalt 60 hour / 7 day",          // 13
            "USA Asphalt 70 hour / 8 day",          // 14
            "California Passenger 80 hour / 8 day", // 15
            "Texas Oilfield 70 hour / 7 day",       // 16
            "Alaska 70 hour / 7 day",               // 17
            "Alaska 80 hour / 8 day",               // 18
            "Canada Oilfield",                      // 19
            "Alberta"                               // 20
    };

    /**
     * The rule set with this id, or null for an unknown id.
     */
    public static RuleSet getRuleSetName(int ruleSetId) {
        if (ruleSetId < 0 || ruleSetId >= NAMES.length) {
            return null;
        }
        return new RuleSet(ruleSetId, NAMES[ruleSetId]);
    }

    /**
     * The rule sets the driver may choose: all of them, the Canadian ones only when Canada is
     * enabled for the driver or allowed for the carrier.
     */
    public static List<RuleSet> getRuleSetsForDriver(Driver driver) {
        boolean canada = driver.getCanadaEnabled() == 1 || Utils.isAllowToUseCanada();
        List<RuleSet> result = new ArrayList<>();
        for (int id = 0; id < NAMES.length; id++) {
            if (!Utils.isCanada(id) || canada) {
                result.add(getRuleSetName(id));
            }
        }
        return result;
    }

    /**
     * The rule sets offered when crossing a border: the current one first, then those of the
     * other side (USA 60/70 from Canada or Mexico; Canada cycle 1/2 from the USA when Canada is
     * allowed). A list of one means there is nothing to switch to.
     */
    public static List<RuleSet> getRulesetsForCrossingBorder(int currentRuleSet) {
        List<RuleSet> result = new ArrayList<>();
        result.add(getRuleSetName(currentRuleSet));
        if (Utils.isCanada(currentRuleSet) || Utils.isMexico(currentRuleSet)) {
            result.add(getRuleSetName(0));
            result.add(getRuleSetName(1));
        } else if (Utils.isAllowToUseCanada()) {
            result.add(getRuleSetName(5));
            result.add(getRuleSetName(6));
        }
        return result;
    }
}
