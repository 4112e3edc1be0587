package bussinessLogic;

import dataAccess.DBHelper;

/**
 * The header table shared by events and shipments.
 */
public class HeaderBL {

    /**
     * Deletes every event and shipment.
     */
    public static void DeleteAllHeaders() {
        DBHelper.getInstance().delete(DBHelper.TABLE_HEADER, null);
    }
}
