package bussinessLogic.adverseConditions;

import bussinessLogic.currentStatus.CurrentStatusManager;
import bussinessLogic.rulesets.EventManagerUtil;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Event;

import utils.MySingleton;

/**
 * Adverse driving conditions extend the shift driving and on-duty limits (EventManagerUtil adds
 * the extra hours). They can be chosen while the driver is inside the normal limits of the shift,
 * and are locked once the normal limits are passed.
 */
public class ShiftAdverseConditionsManager implements AdverseConditionsManager {

    @Override
    public String getAdverseConditionStatus(int ruleSet, DriverAcum driverAcum, int jurisdiction, Event lastDuty) {
        if (driverAcum == null || lastDuty == null)
            return NORMAL_COND;

        Driver driver = MySingleton.getInstance().getActiveDriver();
        double drivingUsed = CurrentStatusManager.GetDrivingShift(driverAcum, lastDuty, ruleSet, driver);
        double onDutyUsed = CurrentStatusManager.GetOnDutyShift(driverAcum, lastDuty, ruleSet, driver);

        // The running rest has reset the shift: nothing used, normal limits.
        if (drivingUsed == 0 && onDutyUsed == 0)
            return NORMAL_COND;

        boolean shortHaul = driver != null && driver.getShortHaulEnabled() == 1;
        int drivingLimit = EventManagerUtil.getDrivingShiftHoursAmount(ruleSet, jurisdiction, false);
        int onDutyLimit = EventManagerUtil.getOnDutyShiftHoursAmount(ruleSet, jurisdiction, false, shortHaul);
        if (drivingUsed > drivingLimit || onDutyUsed > onDutyLimit)
            return DISABLE_ADV_COND;

        return ENABLE_ADV_COND;
    }
}
