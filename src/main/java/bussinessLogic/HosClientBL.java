package bussinessLogic;

import android.content.ContentValues;

import com.google.gson.Gson;

import dataAccess.DBHelper;
import modelClasses.Driver;
import modelClasses.HosClient;
import utils.Core;

/**
 * The carrier (client) of the logged drivers; one row.
 */
public class HosClientBL {

    private static final Gson gson = new Gson();

    /**
     * Stores the client, replacing the stored one.
     */
    public static void ManageHosClient(HosClient hosClient) {
        ContentValues values = new ContentValues();
        values.put("id", 1);
        values.put("hosClientId", hosClient.getHosClientId());
        values.put("data", gson.toJson(hosClient));
        DBHelper.getInstance().replace(DBHelper.TABLE_HOS_CLIENT, values);
    }

    /**
     * The stored client, or null.
     */
    public static HosClient GetHosClient() {
        String data = DBHelper.getInstance().queryFirstData(DBHelper.TABLE_HOS_CLIENT, null, null, null);
        return data != null ? gson.fromJson(data, HosClient.class) : null;
    }

    /**
     * Queues the client (e.g. its Canada flag) for upload on behalf of the driver.
     */
    public static void AddHosClientToTransfer(HosClient hosClient, Driver driver) {
        TransferBL.AddObjectToTransfer(hosClient, driver.getHosDriverId(), Core.TransferMotive.ADD_HOS_CLIENT.ordinal());
    }
}
