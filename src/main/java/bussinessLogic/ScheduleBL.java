/*
 * Keeps timed jobs in the schedule table, one JSON row each with type, driver id and due timestamp
 * as columns. AddSchedule inserts a row and sets its id, and the private query reads rows back
 * ordered by due time. UpdateChangeStatusSchedule rebuilds a driver's violation warnings after a
 * duty change: it deletes the old ones, asks the rule set's managers for the next violations, and
 * stores a schedule for each through AddSchedule.
 */
package bussinessLogic;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.schedules.ScheduleFactory;
import bussinessLogic.schedules.ScheduleManager;
import bussinessLogic.violations.ViolationFactory;
import bussinessLogic.violations.ViolationManager;
import dataAccess.DBHelper;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Event;
import modelClasses.Schedule;
import modelClasses.Violation;
import utils.Core;

/**
 * Timed jobs (violation warnings, firmware and DTC checks, malfunction re-checks) that the
 * AlarmService runs when they fall due. type is a Core.ScheduleType ordinal.
 */
public class ScheduleBL {

    private static final Gson gson = new Gson();

    /**
     * Stores the schedule and sets its id.
     */
    public static void AddSchedule(Schedule schedule) {
        ContentValues values = new ContentValues();
        values.put("type", schedule.getType());
        values.put("hosDriverId", schedule.getHosDriverId());
        values.put("timestamp", schedule.getScheduleTimestamp());
        // The JSON is written before the insert, so it holds whatever id the schedule had then;
        // query therefore takes the id from the id column, not from the JSON.
        values.put("data", gson.toJson(schedule));
        long id = DBHelper.getInstance().insert(DBHelper.TABLE_SCHEDULE, values);
        schedule.setId((int) id);
    }

    public static void DeleteSchedule(int id) {
        DBHelper.getInstance().delete(DBHelper.TABLE_SCHEDULE, "id = ?", String.valueOf(id));
    }

    public static void DeleteDTCReportSchedule() {
        DBHelper.getInstance().delete(DBHelper.TABLE_SCHEDULE, "type = ?", String.valueOf(Core.ScheduleType.DTC_REPORT.ordinal()));
    }

    /**
     * Deletes the malfunction and diagnostic re-check schedules of the ELD.
     */
    public static void DeleteSchedulesForELD() {
        // Only these seven re-check types are removed; DTC_REPORT, VIOLATION and
        // POSSIBLE_VIOLATION rows stay.
        Core.ScheduleType[] types = {Core.ScheduleType.POWER_DIAGNOSTIC, Core.ScheduleType.ENGINE_SYNC_DIAGNOSTIC,
                Core.ScheduleType.UNIDENTIFIED_DRIVING_RECORDS_DIAGNOSTIC, Core.ScheduleType.POWER_MALFUNCTION,
                Core.ScheduleType.ENGINE_SYNC_MALFUNCTION, Core.ScheduleType.DATA_RECORDING_MALFUNCTION,
                Core.ScheduleType.POSITIONING_MALFUNCTION};
        for (Core.ScheduleType type : types) {
            DBHelper.getInstance().delete(DBHelper.TABLE_SCHEDULE, "type = ?", String.valueOf(type.ordinal()));
        }
    }

    /**
     * The schedules of a type, earliest due first.
     */
    public static List<Schedule> GetSchedulesByType(int type) {
        return query("type = ?", new String[]{String.valueOf(type)});
    }

    /**
     * After a duty status change: replaces the driver's violation warnings with those for the
     * violations now coming under the driver's rule set.
     */
    public static void UpdateChangeStatusSchedule(Event newDuty, Driver driver, boolean adverseConditions) {
        // The old warnings are deleted before the null check below, so a driver whose rule set has
        // no manager, or who has no accumulated totals, ends up with no violation warnings at all.
        DBHelper.getInstance().delete(DBHelper.TABLE_SCHEDULE, "hosDriverId = ? AND (type = ? OR type = ?)",
                String.valueOf(driver.getHosDriverId()), String.valueOf(Core.ScheduleType.VIOLATION.ordinal()),
                String.valueOf(Core.ScheduleType.POSSIBLE_VIOLATION.ordinal()));

        int ruleSet = driver.getRuleSet();
        ViolationManager violationManager = ViolationFactory.MakeViolationManager(ruleSet);
        ScheduleManager scheduleManager = ScheduleFactory.MakeScheduleManager(ruleSet);
        DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
        // Returns without new schedules when either factory gives no manager for this rule set or
        // the driver has no stored totals.
        if (violationManager == null || scheduleManager == null || driverAcum == null) {
            return;
        }

        int jurisdiction = driver.getJurisdictionCode();
        // Adverse conditions count only when the caller reports them and the rule set allows them;
        // either being false uses the normal driving and shift limits.
        boolean adverse = EventManagerUtil.useAdveverseCondition(ruleSet) && adverseConditions;
        int driveAmount = EventManagerUtil.getDrivingShiftHoursAmount(ruleSet, jurisdiction, adverse);
        int shiftAmount = EventManagerUtil.getOnDutyShiftHoursAmount(ruleSet, jurisdiction, adverse, driver.getShortHaulEnabled() == 1);
        int cycleAmount = EventManagerUtil.getOnDutyCycleHoursAmount(ruleSet, jurisdiction);

        List<Violation> violations = violationManager.getNextViolations(driver, newDuty, driverAcum, 0,
                driveAmount, shiftAmount, 0, cycleAmount, ruleSet);
        // Each schedule the manager builds from the violations and the new duty event is stored,
        // which also sets its id.
        for (Schedule schedule : scheduleManager.getSchedules(violations, newDuty)) {
            AddSchedule(schedule);
        }
    }

    private static List<Schedule> query(String where, String[] args) {
        List<Schedule> result = new ArrayList<>();
        Cursor cursor = DBHelper.getInstance().getReadableDatabase().query(DBHelper.TABLE_SCHEDULE,
                new String[]{"id", "data"}, where, args, null, null, "timestamp ASC, id ASC");
        try {
            while (cursor.moveToNext()) {
                Schedule schedule = gson.fromJson(cursor.getString(1), Schedule.class);
                schedule.setId(cursor.getInt(0));
                result.add(schedule);
            }
        } finally {
            cursor.close();
        }
        return result;
    }
}
