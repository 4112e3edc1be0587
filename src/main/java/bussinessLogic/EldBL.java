package bussinessLogic;

import android.content.ContentValues;

import com.google.gson.Gson;

import dataAccess.DBHelper;
import modelClasses.ELD;
import utils.MySingleton;

/**
 * The one ELD row of this device: mobile id, language, configuration, Bluetooth device.
 */
public class EldBL {

    private static final Gson gson = new Gson();

    /**
     * Stores the ELD (insert or replace) and hands it to MySingleton.
     */
    public static void AddEld(ELD eld) {
        ContentValues values = new ContentValues();
        values.put("id", 1);
        values.put("data", gson.toJson(eld));
        DBHelper.getInstance().replace(DBHelper.TABLE_ELD, values);
        MySingleton.getInstance().setEld(eld);
    }

    /**
     * The stored ELD, or null before the first save.
     */
    public static ELD GetEld() {
        String data = DBHelper.getInstance().queryFirstData(DBHelper.TABLE_ELD, null, null, null);
        return data != null ? gson.fromJson(data, ELD.class) : null;
    }

    /**
     * True once the ELD's events were downloaded (first-run configuration).
     */
    public static boolean isELDConfigured() {
        ELD eld = GetEld();
        return eld != null && eld.getConfigured() == 1;
    }

    /**
     * True when the carrier forces the link with the tractor's ECM device.
     */
    public static boolean forceECMLinkConnection() {
        ELD eld = GetEld();
        return eld != null && eld.getForceECMLinkConnection() == 1;
    }

    /**
     * Records the Bluetooth address the driver connected the ELD to. status is "CON" for a
     * connection. The server has no call for it, so it is kept on the ELD row. The device type is
     * not kept: the screens work it out from the device's name (ConnectionManager.getDeviceType).
     */
    public static void updateEldConnection(int hosDriverId, int hosClientId, String deviceAddress, String deviceTypeName, String status) {
        ELD eld = MySingleton.getInstance().getEld();
        if (eld == null) {
            eld = new ELD();
        }
        eld.setDeviceAddress(deviceAddress);
        AddEld(eld);
    }
}
