package bussinessLogic;

import dataAccess.DBHelper;

/**
 * Which drivers have used which tractor (CMV) on this ELD; VehicleProfileBL records them and
 * EventBL.VerifyDriversInCurrentCMV reads them.
 */
public class DriverCMVBL {

    public static void DeleteAllDriverCMV() {
        DBHelper.getInstance().delete(DBHelper.TABLE_DRIVER_CMV, null);
    }
}
