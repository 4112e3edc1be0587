package bussinessLogic.violations;

import android.util.SparseArray;

/**
 * Maps rule-set ids to violation managers, as ScheduleFactory does for schedules. The Canada rule
 * sets use the Alberta manager (shift frame with off time, deferral, waiting time); the others use
 * the Alaska manager (shift on-duty, driving and cycle limits with the rule set's values).
 */
public class ViolationFactory
{
    private static final SparseArray<ViolationManager> factory;

    static
    {
        factory = new SparseArray<>();
        factory.put(0, new AlaskaViolationManager());
        factory.put(1, new AlaskaViolationManager());
        factory.put(5, new AlbertaViolationManager());
        factory.put(6, new AlbertaViolationManager());
        factory.put(19, new AlbertaViolationManager());
        factory.put(20, new AlbertaViolationManager());
        factory.put(7, new AlaskaViolationManager());
        factory.put(16, new AlaskaViolationManager());
        factory.put(8, new AlaskaViolationManager());
        factory.put(9, new AlaskaViolationManager());
        factory.put(10, new AlaskaViolationManager());
        factory.put(11, new AlaskaViolationManager());
        factory.put(12, new AlaskaViolationManager());
        factory.put(13, new AlaskaViolationManager());
        factory.put(14, new AlaskaViolationManager());
        factory.put(3, new AlaskaViolationManager());
        factory.put(4, new AlaskaViolationManager());
        factory.put(2, new AlaskaViolationManager());
        factory.put(15, new AlaskaViolationManager());
        factory.put(17, new AlaskaViolationManager());
        factory.put(18, new AlaskaViolationManager());
    }

    /**
     * Returns the same instance on every call for a given id, and null for an unknown id.
     */
    public static ViolationManager MakeViolationManager(int ruleSet)
    {
        return factory.get(ruleSet);
    }
}
