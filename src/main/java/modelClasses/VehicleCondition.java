package modelClasses;

/**
 * The condition of the vehicle stated on a DVIR.
 */
public enum VehicleCondition {
    SATISFACTORY, DEFECTS_CORRECTED, DEFECTS_NOT_CORRECTED, DEFECTS_NEED_BE_CORRECTED;

    /**
     * The code stored and sent for a condition: 0 satisfactory, 1 defects corrected, 2 defects not corrected,
     * 3 defects need to be corrected (2 and up: defects remain).
     */
    public static int getValue(VehicleCondition condition) {
        return condition.ordinal();
    }
}
