package bussinessLogic.adverseConditions;

import modelClasses.DriverAcum;
import modelClasses.Event;

/**
 * Tells whether the driver may switch adverse driving conditions on now.
 */
public interface AdverseConditionsManager {

    String ENABLE_ADV_COND = "ENABLE_ADV_COND";
    String DISABLE_ADV_COND = "DISABLE_ADV_COND";
    String NORMAL_COND = "NORMAL_COND";

    /**
     * ENABLE_ADV_COND: the driver may switch adverse conditions on; DISABLE_ADV_COND: the normal
     * limits are already passed, so the choice is locked as it is; NORMAL_COND: normal limits apply
     * (no accumulator, or the running rest has reset the shift).
     */
    String getAdverseConditionStatus(int ruleSet, DriverAcum driverAcum, int jurisdiction, Event lastDuty);
}
