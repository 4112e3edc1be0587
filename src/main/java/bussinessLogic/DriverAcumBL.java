/*
 * Stores each DriverAcum as JSON in one row keyed by hosDriverId, and reads it back by parsing
 * that JSON. The two transfer methods only queue objects through TransferBL under their
 * TransferMotive ordinal; they do not touch the table.
 */
package bussinessLogic;

import android.content.ContentValues;

import com.google.gson.Gson;

import dataAccess.DBHelper;
import modelClasses.Dashboard;
import modelClasses.DriverAcum;
import utils.Core;

/**
 * The hours accumulators of each driver (one row per driver).
 */
public class DriverAcumBL {

    private static final Gson gson = new Gson();

    /**
     * The driver's accumulators, or null when none is stored.
     */
    public static DriverAcum GetDriverAcum(int hosDriverId) {
        // Takes the first row for the driver; with no order given, which row that is depends on
        // the database.
        String data = DBHelper.getInstance().queryFirstData(DBHelper.TABLE_DRIVER_ACUM, "hosDriverId = ?",
                new String[]{String.valueOf(hosDriverId)}, null);
        return data != null ? gson.fromJson(data, DriverAcum.class) : null;
    }

    public static void AddDriverAcum(DriverAcum driverAcum) {
        // Add and Update both go through replace, so they behave the same.
        DBHelper.getInstance().replace(DBHelper.TABLE_DRIVER_ACUM, values(driverAcum));
    }

    public static void UpdateDriverAcum(DriverAcum driverAcum) {
        DBHelper.getInstance().replace(DBHelper.TABLE_DRIVER_ACUM, values(driverAcum));
    }

    public static void AddDriverAcumToTransfer(DriverAcum driverAcum) {
        TransferBL.AddObjectToTransfer(driverAcum, driverAcum.getHosDriverId(), Core.TransferMotive.ADD_DRIVER_ACUM.ordinal());
    }

    /**
     * Queues the dashboard figures (hours used, status, next break) of the driver.
     */
    public static void AddDriverAcumDashboardToTransfer(DriverAcum driverAcum, Dashboard dashboard) {
        // The dashboard is what gets uploaded; driverAcum only supplies the driver id the item is
        // queued under.
        TransferBL.AddObjectToTransfer(dashboard, driverAcum.getHosDriverId(), Core.TransferMotive.ADD_DRIVER_ACUM_DASHBOARD.ordinal());
    }

    private static ContentValues values(DriverAcum driverAcum) {
        ContentValues values = new ContentValues();
        // hosDriverId is the only column besides the JSON, so other fields can be read only by
        // parsing data.
        values.put("hosDriverId", driverAcum.getHosDriverId());
        values.put("data", gson.toJson(driverAcum));
        return values;
    }
}
