package bussinessLogic;

import android.content.ContentValues;

import com.google.gson.Gson;

import java.util.List;

import dataAccess.DBHelper;
import modelClasses.CoDriverReport;

/**
 * Drivers of the carrier that may team with the logged driver, as downloaded at login.
 */
public class CoDriverBL {

    private static final Gson gson = new Gson();

    public static void DeleteAll() {
        DBHelper.getInstance().delete(DBHelper.TABLE_CO_DRIVER, null);
    }

    /**
     * Stores the list; a driver already stored is replaced.
     */
    public static void ManageCoDriver(List<CoDriverReport> coDrivers) {
        for (CoDriverReport coDriver : coDrivers) {
            ContentValues values = new ContentValues();
            values.put("hosDriverId", coDriver.getHosDriverId());
            values.put("data", gson.toJson(coDriver));
            DBHelper.getInstance().replace(DBHelper.TABLE_CO_DRIVER, values);
        }
    }
}
