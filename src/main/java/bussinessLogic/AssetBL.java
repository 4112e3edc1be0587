package bussinessLogic;

import android.content.ContentValues;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import dataAccess.DBHelper;
import modelClasses.Asset;
import modelClasses.requests.AddAssetRequest;
import utils.Core;

/**
 * Tractors and trailers of the carrier (and those the driver added), as the server sends them.
 */
public class AssetBL {

    private static final Gson gson = new Gson();

    public static void AddAsset(Asset asset) {
        DBHelper.getInstance().insert(DBHelper.TABLE_ASSET, values(asset));
    }

    public static void DeleteAll() {
        DBHelper.getInstance().delete(DBHelper.TABLE_ASSET, null);
    }

    /**
     * Merges downloaded assets into the stored ones: an asset with a stored assetId replaces that
     * row, any other is added.
     */
    public static void ManageAsset(List<Asset> assets) {
        for (Asset asset : assets) {
            int updated = DBHelper.getInstance().update(DBHelper.TABLE_ASSET, values(asset), "assetId = ?",
                    String.valueOf(asset.getAssetId()));
            if (updated == 0) {
                AddAsset(asset);
            }
        }
    }

    /**
     * Queues the assets the driver added for upload.
     */
    public static void AddAssetToTransfer(AddAssetRequest addAssetRequest) {
        TransferBL.AddObjectToTransfer(addAssetRequest, addAssetRequest.getHosDriverId(), Core.TransferMotive.ADD_ASSET.ordinal());
    }

    public static ArrayList<Asset> GetAssets(int hosClientId) {
        return query("hosClientId = ?", new String[]{String.valueOf(hosClientId)}, "number ASC", null);
    }

    /**
     * The client's asset with this number, VIN, plate and registration, or null.
     */
    public static Asset GetAssetsByFields(int hosClientId, String number, String vin, String plate, String registration) {
        List<Asset> assets = query("hosClientId = ? AND number = ? AND vin = ? AND plate = ? AND registrationState = ?",
                new String[]{String.valueOf(hosClientId), text(number), text(vin), text(plate), text(registration)}, null, "1");
        return assets.size() > 0 ? assets.get(0) : null;
    }

    /**
     * The most recently modified asset, or null when none is stored.
     */
    public static Asset GetLastAssets() {
        List<Asset> assets = query(null, null, "timestamp DESC", "1");
        return assets.size() > 0 ? assets.get(0) : null;
    }

    private static ArrayList<Asset> query(String where, String[] args, String orderBy, String limit) {
        ArrayList<Asset> result = new ArrayList<>();
        for (String data : DBHelper.getInstance().queryData(DBHelper.TABLE_ASSET, where, args, orderBy, limit)) {
            result.add(gson.fromJson(data, Asset.class));
        }
        return result;
    }

    private static ContentValues values(Asset asset) {
        ContentValues values = new ContentValues();
        values.put("assetId", asset.getAssetId());
        values.put("hosClientId", asset.getHosClientId());
        values.put("number", text(asset.getNumber()));
        values.put("vin", text(asset.getVin()));
        values.put("plate", text(asset.getPlate()));
        values.put("registrationState", text(asset.getRegistrationState()));
        values.put("type", asset.getType());
        values.put("timestamp", asset.getTimestamp());
        values.put("data", gson.toJson(asset));
        return values;
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
