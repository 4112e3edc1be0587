/*
 * Stores the violations the rules engine reports as JSON rows, with the driver id and violation
 * time as columns. It also queues them for upload, reads them back for a driver, and drops
 * repeats. AddViolation writes each row twice: the insert gives the local id, and an update then
 * rewrites the JSON so it carries that id. This matters because GetViolations rebuilds violations
 * from the data column alone.
 */
package bussinessLogic;

import android.content.ContentValues;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import dataAccess.DBHelper;
import modelClasses.Driver;
import modelClasses.Violation;
import utils.Core;
import utils.MySingleton;

/**
 * Violations the rules engine found when a duty status changed.
 */
public class ViolationBL {

    private static final Gson gson = new Gson();

    /**
     * Stores the violation, stamped with its driver's rule set, and returns its local id.
     */
    public static int AddViolation(Violation violation) {
        Driver driver = MySingleton.getInstance().getDriverByHosDriverId(violation.getHosDriverId());
        // When no logged driver has this id, the violation keeps the rule set id it already had.
        if (driver != null) {
            violation.setHosRuleSetId(driver.getRuleSet());
        }
        ContentValues values = new ContentValues();
        values.put("hosDriverId", violation.getHosDriverId());
        values.put("violationTimestamp", violation.getViolationTimestamp());
        values.put("data", gson.toJson(violation));
        int id = (int) DBHelper.getInstance().insert(DBHelper.TABLE_VIOLATION, values);
        violation.setLocalViolationId(id);
        // The values are cleared so the update rewrites only the data column, now holding the
        // local id.
        values.clear();
        values.put("data", gson.toJson(violation));
        DBHelper.getInstance().update(DBHelper.TABLE_VIOLATION, values, "localViolationId = ?", String.valueOf(id));
        return id;
    }

    public static void AddViolationToTransfer(Violation violation) {
        TransferBL.AddObjectToTransfer(violation, violation.getHosDriverId(), Core.TransferMotive.ADD_VIOLATION.ordinal());
    }

    /**
     * The driver's violations, oldest first.
     */
    public static List<Violation> GetViolations(int hosDriverId) {
        List<Violation> result = new ArrayList<>();
        for (String data : DBHelper.getInstance().queryData(DBHelper.TABLE_VIOLATION, "hosDriverId = ?",
                new String[]{String.valueOf(hosDriverId)}, "violationTimestamp ASC, localViolationId ASC", null)) {
            result.add(gson.fromJson(data, Violation.class));
        }
        return result;
    }

    /**
     * The list without repeats: a violation with the same code and time as an earlier one is
     * dropped.
     */
    public static List<Violation> RemoveTwiceViolations(List<Violation> violations) {
        // The first of each code and timestamp pair is kept and the input order is preserved. For
        // example, code A at 100, code A at 100 and code B at 100 give the first and third. The
        // check is a linear scan of the kept list, so it costs quadratic time.
        List<Violation> result = new ArrayList<>();
        for (Violation violation : violations) {
            boolean repeated = false;
            for (Violation kept : result) {
                if (kept.getViolationCode() == violation.getViolationCode()
                        && kept.getViolationTimestamp() == violation.getViolationTimestamp()) {
                    repeated = true;
                    break;
                }
            }
            if (!repeated) {
                result.add(violation);
            }
        }
        return result;
    }
}
