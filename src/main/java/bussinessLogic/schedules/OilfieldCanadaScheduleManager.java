package bussinessLogic.schedules;

/**
 * Same notifications as AlbertaScheduleManager (they depend only on the violations and the next
 * status).
 */
public class OilfieldCanadaScheduleManager extends AlbertaScheduleManager
{
}
