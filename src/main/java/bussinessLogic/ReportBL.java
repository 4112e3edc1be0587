package bussinessLogic;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import dataAccess.DBHelper;
import modelClasses.ReportService;
import modelClasses.VehicleCondition;
import modelClasses.VehicleProfile;
import utils.Core;
import utils.MySingleton;

/**
 * DVIR reports of this ELD (made here or downloaded at login).
 */
public class ReportBL {

    private static final Gson gson = new Gson();

    /**
     * Stores the report and returns it with its local id set. A server report (hosDVIRReportId
     * above 0) that is already held replaces that row, so each server report has one row.
     */
    public static ReportService addDVIRReport(ReportService reportService) {
        if (reportService.getHosDVIRReportId() > 0) {
            for (ReportService held : query(null, null, null)) {
                if (held.getHosDVIRReportId() == reportService.getHosDVIRReportId()) {
                    reportService.setLocalDVIRReportId(held.getLocalDVIRReportId());
                    updateDVIRReport(reportService);
                    return reportService;
                }
            }
        }
        long id = DBHelper.getInstance().insert(DBHelper.TABLE_REPORT, values(reportService));
        reportService.setLocalDVIRReportId((int) id);
        updateDVIRReport(reportService);
        return reportService;
    }

    public static void updateDVIRReport(ReportService reportService) {
        DBHelper.getInstance().update(DBHelper.TABLE_REPORT, values(reportService), "localDVIRReportId = ?",
                String.valueOf(reportService.getLocalDVIRReportId()));
    }

    public static void delete(int localDVIRReportId) {
        DBHelper.getInstance().delete(DBHelper.TABLE_REPORT, "localDVIRReportId = ?", String.valueOf(localDVIRReportId));
    }

    /**
     * The report with this local id, or null.
     */
    public static ReportService GeDVIRReportById(int localDVIRReportId) {
        List<ReportService> reports = query("localDVIRReportId = ?", new String[]{String.valueOf(localDVIRReportId)}, null);
        return reports.size() > 0 ? reports.get(0) : null;
    }

    /**
     * The reports of a tractor, newest first.
     */
    public static List<ReportService> getItems(String tractorNumber) {
        return query("tractorNumber = ?", new String[]{tractorNumber == null ? "" : tractorNumber}, "timestamp DESC, localDVIRReportId DESC");
    }

    /**
     * The newest report of the current tractor that must be finished or reviewed before a new
     * DVIR: one still in progress, or one certified by a driver whose defects need correcting.
     * Null when there is none.
     */
    public static ReportService ValidateNotExistPendingInspection() {
        VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
        for (ReportService report : getItems(vehicleProfile.getTractorNumber())) {
            int progress = report.getReportProgress();
            if (progress == Core.DVIRStatus.IN_PROGRESS.getCode()) {
                return report;
            }
            if ((progress == Core.DVIRStatus.CERTIFIED_BY_DRIVER.getCode() || progress == Core.DVIRStatus.CERTIFIED_BY_CO_DRIVER.getCode())
                    && report.getCondition() == VehicleCondition.getValue(VehicleCondition.DEFECTS_NEED_BE_CORRECTED)) {
                return report;
            }
        }
        return null;
    }

    private static List<ReportService> query(String where, String[] args, String orderBy) {
        List<ReportService> result = new ArrayList<>();
        Cursor cursor = DBHelper.getInstance().getReadableDatabase().query(DBHelper.TABLE_REPORT,
                new String[]{"localDVIRReportId", "data"}, where, args, null, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                ReportService report = gson.fromJson(cursor.getString(1), ReportService.class);
                report.setLocalDVIRReportId(cursor.getInt(0));
                result.add(report);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    private static ContentValues values(ReportService reportService) {
        ContentValues values = new ContentValues();
        values.put("tractorNumber", reportService.getTractorNumber() == null ? "" : reportService.getTractorNumber());
        values.put("reportProgress", reportService.getReportProgress());
        values.put("timestamp", reportService.getTimestamp());
        values.put("data", gson.toJson(reportService));
        return values;
    }
}
