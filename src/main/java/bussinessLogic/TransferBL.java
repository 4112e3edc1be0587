package bussinessLogic;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import dataAccess.DBHelper;
import modelClasses.Transfer;

/**
 * The upload queue. Each row is a Transfer (data = JSON of the object sent, motive = a
 * Core.TransferMotive ordinal) that services.TransferService sends to the server in id order.
 */
public class TransferBL {

    private static final Gson gson = new Gson();

    /**
     * Queues the transfer and returns its row id, which is also set on the transfer.
     */
    public static long AddTransferToTransfer(Transfer transfer) {
        ContentValues values = new ContentValues();
        values.put("hosDriverId", transfer.getHosDriverId());
        values.put("motive", transfer.getMotive());
        values.put("timestamp", transfer.getTimestamp());
        values.put("data", gson.toJson(transfer));
        long id = DBHelper.getInstance().insert(DBHelper.TABLE_TRANSFER, values);
        if (id > 0) {
            transfer.setId((int) id);
        }
        return id;
    }

    /**
     * Pending transfers of a driver, oldest first.
     */
    public static List<Transfer> GetTransfersFromTransfer(int hosDriverId) {
        return query("hosDriverId = ?", new String[]{String.valueOf(hosDriverId)});
    }

    /**
     * Every pending transfer, oldest first.
     */
    public static List<Transfer> GetTransfers() {
        return query(null, null);
    }

    /**
     * Removes a transfer the server accepted.
     */
    public static void DeleteTransfer(int id) {
        DBHelper.getInstance().delete(DBHelper.TABLE_TRANSFER, "id = ?", String.valueOf(id));
    }

    /**
     * Queues obj as JSON for the driver with the given motive (Core.TransferMotive ordinal).
     */
    static void AddObjectToTransfer(Object obj, int hosDriverId, int motive) {
        Transfer transfer = new Transfer();
        transfer.setData(gson.toJson(obj));
        transfer.setHosDriverId(hosDriverId);
        transfer.setMotive(motive);
        AddTransferToTransfer(transfer);
    }

    private static List<Transfer> query(String where, String[] args) {
        List<Transfer> result = new ArrayList<>();
        Cursor cursor = DBHelper.getInstance().getReadableDatabase().query(DBHelper.TABLE_TRANSFER,
                new String[]{"id", "data"}, where, args, null, null, "id ASC");
        try {
            while (cursor.moveToNext()) {
                Transfer transfer = gson.fromJson(cursor.getString(1), Transfer.class);
                transfer.setId(cursor.getInt(0));
                result.add(transfer);
            }
        } finally {
            cursor.close();
        }
        return result;
    }
}
