package bussinessLogic;

import android.content.ContentValues;

import com.google.gson.Gson;

import dataAccess.DBHelper;
import modelClasses.ECMLinkUpgrade;

/**
 * The one pending firmware upgrade of the ELD (whether one is available and how often the driver
 * declined it).
 */
public class ECMLinkUpgradeBL {

    private static final Gson gson = new Gson();

    /**
     * The stored upgrade state, or null when there is none.
     */
    public static ECMLinkUpgrade GetECMLinkUpgrade() {
        String data = DBHelper.getInstance().queryFirstData(DBHelper.TABLE_ECM_LINK_UPGRADE, null, null, null);
        return data != null ? gson.fromJson(data, ECMLinkUpgrade.class) : null;
    }

    public static void UpdateECMLinkUpgrade(ECMLinkUpgrade ecmLinkUpgrade) {
        ContentValues values = new ContentValues();
        values.put("id", 1);
        values.put("data", gson.toJson(ecmLinkUpgrade));
        DBHelper.getInstance().replace(DBHelper.TABLE_ECM_LINK_UPGRADE, values);
    }

    /**
     * Forgets the upgrade state (device changed, disconnected or upgraded).
     */
    public static void CleanECMLinkUpgrade() {
        DeleteAll();
    }

    public static void DeleteAll() {
        DBHelper.getInstance().delete(DBHelper.TABLE_ECM_LINK_UPGRADE, null);
    }
}
