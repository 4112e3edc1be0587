package dataAccess;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import utils.MyApplication;

/**
 * The local store of the app: one SQLite file ("hos.db") for every table the bussinessLogic *BL
 * classes use. Each table keeps the columns its queries filter or sort on, plus a "data" column
 * with the Gson JSON of the whole object, which the BL classes read back.
 */
public class DBHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "hos.db";
    public static final int DATABASE_VERSION = 1;

    // Events and shipments share the header table; the type column holds Core.HeaderType.
    public static final String TABLE_HEADER = "Header";
    public static final String TABLE_DRIVER = "Driver";
    public static final String TABLE_DRIVER_ACUM = "DriverAcum";
    public static final String TABLE_TRANSFER = "Transfer";
    public static final String TABLE_VIOLATION = "Violation";
    public static final String TABLE_SCHEDULE = "Schedule";
    public static final String TABLE_ASSET = "Asset";
    public static final String TABLE_CO_DRIVER = "CoDriver";
    public static final String TABLE_DTC_REPORT = "DTCReport";
    public static final String TABLE_DRIVER_CMV = "DriverCMV";
    public static final String TABLE_ECM_LINK_UPGRADE = "ECMLinkUpgrade";
    public static final String TABLE_ELD = "ELD";
    public static final String TABLE_HOS_CLIENT = "HosClient";
    public static final String TABLE_REPORT = "Report";
    public static final String TABLE_VEHICLE_PROFILE = "VehicleProfile";

    private static DBHelper instance;

    public static synchronized DBHelper getInstance() {
        if (instance == null) {
            instance = new DBHelper();
        }
        return instance;
    }

    private DBHelper() {
        super(MyApplication.GetAppContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_HEADER + " (hosHeaderId INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, "
                + "hosEventId INTEGER, hosDriverId INTEGER, hosCoDriverId INTEGER, hosRuleSetId INTEGER, mobileId TEXT, "
                + "timestamp INTEGER, eventType INTEGER, eventCode INTEGER, eventStatus INTEGER, eventOrigin INTEGER, "
                + "newDriverStatus TEXT, tractorNumber TEXT, tractorVin TEXT, verifiedTime INTEGER, data TEXT)");
        db.execSQL("CREATE INDEX idx_header_driver ON " + TABLE_HEADER + " (hosDriverId, timestamp)");
        db.execSQL("CREATE INDEX idx_header_mobile ON " + TABLE_HEADER + " (mobileId, eventType, eventCode)");

        db.execSQL("CREATE TABLE " + TABLE_DRIVER + " (hosDriverId INTEGER PRIMARY KEY, active INTEGER, logged INTEGER, data TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_DRIVER_ACUM + " (hosDriverId INTEGER PRIMARY KEY, data TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_TRANSFER + " (id INTEGER PRIMARY KEY AUTOINCREMENT, hosDriverId INTEGER, "
                + "motive INTEGER, timestamp INTEGER, data TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_VIOLATION + " (localViolationId INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "hosDriverId INTEGER, violationTimestamp INTEGER, data TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_SCHEDULE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, "
                + "hosDriverId INTEGER, timestamp INTEGER, data TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_ASSET + " (localAssetId INTEGER PRIMARY KEY AUTOINCREMENT, assetId INTEGER, "
                + "hosClientId INTEGER, number TEXT, vin TEXT, plate TEXT, registrationState TEXT, type INTEGER, "
                + "timestamp INTEGER, data TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_CO_DRIVER + " (hosDriverId INTEGER PRIMARY KEY, data TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_DTC_REPORT + " (id INTEGER PRIMARY KEY AUTOINCREMENT, timestamp INTEGER, data TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_DRIVER_CMV + " (id INTEGER PRIMARY KEY AUTOINCREMENT, hosDriverId INTEGER, "
                + "tractorNumber TEXT, tractorVin TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_ECM_LINK_UPGRADE + " (id INTEGER PRIMARY KEY, data TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_ELD + " (id INTEGER PRIMARY KEY, data TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_HOS_CLIENT + " (id INTEGER PRIMARY KEY, hosClientId INTEGER, data TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_REPORT + " (localDVIRReportId INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "tractorNumber TEXT, reportProgress INTEGER, timestamp INTEGER, data TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_VEHICLE_PROFILE + " (id INTEGER PRIMARY KEY, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String[] tables = {TABLE_HEADER, TABLE_DRIVER, TABLE_DRIVER_ACUM, TABLE_TRANSFER, TABLE_VIOLATION,
                TABLE_SCHEDULE, TABLE_ASSET, TABLE_CO_DRIVER, TABLE_DTC_REPORT, TABLE_DRIVER_CMV,
                TABLE_ECM_LINK_UPGRADE, TABLE_ELD, TABLE_HOS_CLIENT, TABLE_REPORT, TABLE_VEHICLE_PROFILE};
        for (String table : tables) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }

    /**
     * Inserts a row and returns its row id (-1 on failure).
     */
    public long insert(String table, ContentValues values) {
        return getWritableDatabase().insert(table, null, values);
    }

    /**
     * Inserts or replaces a row (by its primary key) and returns its row id.
     */
    public long replace(String table, ContentValues values) {
        return getWritableDatabase().replace(table, null, values);
    }

    public int update(String table, ContentValues values, String where, String... whereArgs) {
        return getWritableDatabase().update(table, values, where, whereArgs);
    }

    public int delete(String table, String where, String... whereArgs) {
        return getWritableDatabase().delete(table, where, whereArgs);
    }

    /**
     * Returns the "data" column of the selected rows, in the given order (null for none), at most
     * limit rows (null for all).
     */
    public List<String> queryData(String table, String where, String[] whereArgs, String orderBy, String limit) {
        List<String> result = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(table, new String[]{"data"}, where, whereArgs, null, null, orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                result.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Returns the "data" column of the first selected row, or null.
     */
    public String queryFirstData(String table, String where, String[] whereArgs, String orderBy) {
        List<String> rows = queryData(table, where, whereArgs, orderBy, "1");
        return rows.size() > 0 ? rows.get(0) : null;
    }

    /**
     * Counts the selected rows.
     */
    public int count(String table, String where, String... whereArgs) {
        Cursor cursor = getReadableDatabase().query(table, new String[]{"COUNT(*)"}, where, whereArgs, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns the long value of the first column of the first row of a parameterised query, or
     * defaultValue when there is no row or the value is null.
     */
    public long queryLong(String sql, String[] args, long defaultValue) {
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        try {
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getLong(0);
            }
            return defaultValue;
        } finally {
            cursor.close();
        }
    }
}
