package bussinessLogic;

import android.content.ContentValues;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

import dataAccess.DBHelper;
import modelClasses.Driver;
import modelClasses.VehicleProfile;
import utils.Core;
import utils.MySingleton;

/**
 * The tractor and trailers the drivers use now (one row).
 */
public class VehicleProfileBL {

    private static final Gson gson = new Gson();

    /**
     * Stores the profile (replacing the stored one) and hands it to MySingleton. True when stored.
     */
    public static boolean AddVehicleProfile(VehicleProfile vehicleProfile) {
        ContentValues values = new ContentValues();
        values.put("id", 1);
        values.put("data", gson.toJson(vehicleProfile));
        boolean saved = DBHelper.getInstance().replace(DBHelper.TABLE_VEHICLE_PROFILE, values) != -1;
        if (saved) {
            MySingleton.getInstance().setVehicleProfile(vehicleProfile);
        }
        return saved;
    }

    /**
     * The stored profile, or null before the first one.
     */
    public static VehicleProfile GetVehicleProfile() {
        String data = DBHelper.getInstance().queryFirstData(DBHelper.TABLE_VEHICLE_PROFILE, null, null, null);
        return data != null ? gson.fromJson(data, VehicleProfile.class) : null;
    }

    /**
     * Queues the new tractor VIN of the drivers for upload.
     */
    public static void addNewVINToTransfer(int hosDriverId, int hosCoDriverId, String vin, int hosClientId) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("hosDriverId", hosDriverId);
        data.put("hosCoDriverId", hosCoDriverId);
        data.put("vin", vin);
        data.put("hosClientId", hosClientId);
        TransferBL.AddObjectToTransfer(data, hosDriverId, Core.TransferMotive.ADD_VIN.ordinal());
    }

    /**
     * Records the logged drivers as drivers of the profile's tractor (read by
     * EventBL.VerifyDriversInCurrentCMV). The server has no call for the drivers of a CMV, so
     * nothing is downloaded.
     */
    public static void DownloadDriversByCMV(VehicleProfile vehicleProfile) {
        RecordDriversInCMV(vehicleProfile);
    }

    /**
     * As DownloadDriversByCMV; the server has no call for the events of a CMV either.
     */
    public static void DownloadEventsAndDriversByCMV(VehicleProfile vehicleProfile) {
        RecordDriversInCMV(vehicleProfile);
    }

    private static void RecordDriversInCMV(VehicleProfile vehicleProfile) {
        Driver[] drivers = {MySingleton.getInstance().getActiveDriver(), MySingleton.getInstance().getCoDriver()};
        for (Driver driver : drivers) {
            if (driver == null) {
                continue;
            }
            String tractorNumber = vehicleProfile.getTractorNumber() == null ? "" : vehicleProfile.getTractorNumber();
            String tractorVin = vehicleProfile.getTractorVin() == null ? "" : vehicleProfile.getTractorVin();
            DBHelper.getInstance().delete(DBHelper.TABLE_DRIVER_CMV, "hosDriverId = ? AND tractorNumber = ? AND tractorVin = ?",
                    String.valueOf(driver.getHosDriverId()), tractorNumber, tractorVin);
            ContentValues values = new ContentValues();
            values.put("hosDriverId", driver.getHosDriverId());
            values.put("tractorNumber", tractorNumber);
            values.put("tractorVin", tractorVin);
            DBHelper.getInstance().insert(DBHelper.TABLE_DRIVER_CMV, values);
        }
    }
}
