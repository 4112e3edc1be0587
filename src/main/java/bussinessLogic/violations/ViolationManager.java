package bussinessLogic.violations;

import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Event;
import modelClasses.Violation;

/**
 * Predicts the violations a driver will reach from the last duty status on. Limits are hours,
 * timestamps epoch seconds.
 */
public interface ViolationManager
{
    /**
     * The earliest coming violation, or null.
     */
    Violation getNextViolation(Driver driver,
                               Event lastEvent,
                               DriverAcum driverAcum,
                               int shift_off,
                               int shift_driving,
                               int shift_on_duty,
                               int shift_sleeper,
                               int cycle_on_duty,
                               int ruleSet);

    /**
     * Every coming violation found.
     */
    List<Violation> getNextViolations(Driver driver,
                                      Event lastEvent,
                                      DriverAcum driverAcum,
                                      int shift_off,
                                      int shift_driving,
                                      int shift_on_duty,
                                      int shift_sleeper,
                                      int cycle_on_duty,
                                      int ruleSet);
}
