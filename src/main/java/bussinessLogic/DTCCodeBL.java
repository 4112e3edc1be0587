package bussinessLogic;

import android.content.ContentValues;

import com.google.gson.Gson;

import dataAccess.DBHelper;
import modelClasses.dtc.DTCReport;

/**
 * The engine fault (DTC) reports read from the ELD.
 */
public class DTCCodeBL {

    private static final Gson gson = new Gson();

    /**
     * Stores a report read from the engine.
     */
    public static void AddDTCReport(DTCReport report) {
        ContentValues values = new ContentValues();
        values.put("timestamp", report.getTimestamp());
        values.put("data", gson.toJson(report));
        DBHelper.getInstance().insert(DBHelper.TABLE_DTC_REPORT, values);
    }

    /**
     * The latest stored report, or null.
     */
    public static DTCReport GetLastDTCReport() {
        String data = DBHelper.getInstance().queryFirstData(DBHelper.TABLE_DTC_REPORT, null, null, "id DESC");
        return data != null ? gson.fromJson(data, DTCReport.class) : null;
    }

    /**
     * Deletes the stored reports (the tractor changed, or a new login).
     */
    public static void deleteDTCReport() {
        DBHelper.getInstance().delete(DBHelper.TABLE_DTC_REPORT, null);
    }
}
