/*
 * Maps rule-set numbers 0 to 20 to schedule managers built once when the class loads. Several
 * numbers map to the same manager type, but each put creates its own instance.
 */
package bussinessLogic.schedules;

import android.util.SparseArray;

public class ScheduleFactory
{
    private static final SparseArray<ScheduleManager> factory;

    static
    {
        factory = new SparseArray<>();
        factory.put(0, new USAScheduleManager());
        factory.put(1, new USAScheduleManager());
        factory.put(5, new CanadaScheduleManager());
        factory.put(6, new CanadaScheduleManager());
        factory.put(19, new OilfieldCanadaScheduleManager());
        factory.put(20, new AlbertaScheduleManager());
        factory.put(7, new USAScheduleManager());
        factory.put(16, new USAScheduleManager());
        factory.put(8, new MexicoScheduleManager());
        factory.put(9, new PassengerScheduleManager());
        factory.put(10, new PassengerScheduleManager());
        factory.put(11, new USAScheduleManager());
        factory.put(12, new USAScheduleManager());
        factory.put(13, new AsphaltScheduleManager());
        factory.put(14, new AsphaltScheduleManager());
        factory.put(3, new OilfieldScheduleManager());
        factory.put(4, new OilfieldScheduleManager());
        factory.put(2, new CaliforniaScheduleManager());
        factory.put(15, new CaliforniaScheduleManager());
        factory.put(17, new AlaskaScheduleManager());
        factory.put(18, new AlaskaScheduleManager());
    }

    /**
     * SparseArray.get returns null for a key that was never put, so any rule set outside 0–20
     * gives null and callers must check for it.
     */
    public static ScheduleManager MakeScheduleManager(int ruleSet)
    {
        return factory.get(ruleSet);
    }
}
