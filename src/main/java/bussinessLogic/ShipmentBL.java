package bussinessLogic;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import dataAccess.DBHelper;
import modelClasses.Shipment;
import utils.Core;

/**
 * Shipments (bills of lading) of the drivers, kept in the header table with type SHIPMENT.
 */
public class ShipmentBL {

    private static final Gson gson = new Gson();

    /**
     * Stores the shipment: a stored one (its hosHeaderId names a shipment row) is replaced in
     * place, any other is added and gets its local id (hosHeaderId).
     */
    public static void AddShipment(Shipment shipment) {
        ContentValues values = new ContentValues();
        values.put("type", Core.HeaderType.SHIPMENT.ordinal());
        values.put("hosDriverId", shipment.getHosDriverId());
        values.put("hosCoDriverId", shipment.getHosCoDriverId());
        values.put("mobileId", shipment.getMobileId());
        values.put("timestamp", shipment.getTimestamp());
        values.put("data", gson.toJson(shipment));
        if (shipment.getHosHeaderId() > 0 && DBHelper.getInstance().update(DBHelper.TABLE_HEADER, values, "hosHeaderId = ? AND type = ?",
                String.valueOf(shipment.getHosHeaderId()), String.valueOf(Core.HeaderType.SHIPMENT.ordinal())) > 0) {
            return;
        }
        long id = DBHelper.getInstance().insert(DBHelper.TABLE_HEADER, values);
        shipment.setHosHeaderId((int) id);
    }

    public static void DeleteShipment(int hosHeaderId) {
        DBHelper.getInstance().delete(DBHelper.TABLE_HEADER, "hosHeaderId = ? AND type = ?",
                String.valueOf(hosHeaderId), String.valueOf(Core.HeaderType.SHIPMENT.ordinal()));
    }

    public static void AddShipmentToTransfer(Shipment shipment) {
        AddShipmentToTransferForDriver(shipment, shipment.getHosDriverId());
    }

    public static void AddShipmentToTransferForDriver(Shipment shipment, int hosDriverId) {
        TransferBL.AddObjectToTransfer(shipment, hosDriverId, Core.TransferMotive.ADD_SHIPMENT.ordinal());
    }

    /**
     * The shipments of the driver (as driver or co-driver), by time, order "ASC" or "DESC".
     */
    public static List<Shipment> GetShipments(int hosDriverId, String order) {
        String direction = "ASC".equalsIgnoreCase(order) ? "ASC" : "DESC";
        List<Shipment> result = new ArrayList<>();
        Cursor cursor = DBHelper.getInstance().getReadableDatabase().query(DBHelper.TABLE_HEADER,
                new String[]{"hosHeaderId", "data"}, "type = ? AND (hosDriverId = ? OR hosCoDriverId = ?)",
                new String[]{String.valueOf(Core.HeaderType.SHIPMENT.ordinal()), String.valueOf(hosDriverId), String.valueOf(hosDriverId)},
                null, null, "timestamp " + direction + ", hosHeaderId " + direction);
        try {
            while (cursor.moveToNext()) {
                Shipment shipment = gson.fromJson(cursor.getString(1), Shipment.class);
                shipment.setHosHeaderId(cursor.getInt(0));
                result.add(shipment);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * The driver's shipments whose period (start to end; an open shipment, end 0, runs on) overlaps
     * [start, end] (seconds).
     */
    public static List<Shipment> GetShipmentsForADay(int hosDriverId, String order, long start, long end) {
        List<Shipment> result = new ArrayList<>();
        for (Shipment shipment : GetShipments(hosDriverId, order)) {
            if (shipment.getStartTimeStamp() <= end && (shipment.getEndTimeStamp() == 0 || shipment.getEndTimeStamp() >= start)) {
                result.add(shipment);
            }
        }
        return result;
    }
}
