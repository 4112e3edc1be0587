/*
 * Static helpers shared across the app: check-value strings for ELD records, unit conversions and
 * range guards for odometer and engine-hour values, reads of the latest ECM, GPS and distance
 * values that only count when fresh, log files on external storage, alerts, sounds and
 * notifications, service start-up, and flavor and rule-set predicates. State lives outside the
 * class: the private preferences file "data" through GetValue and SaveKey, the drivers, ELD and
 * vehicle held by MySingleton, and files under Core.STORAGE_PATH_HOS. Many methods catch their own
 * exceptions, pass the message to CreateLogFile and return a default such as 0, "" or "00", so
 * callers rarely see a failure. Each log writer appends to a main file and, when the ELD's
 * logEcmData flag is 1, to a temp copy; ReadFilesToSend lists the temp copies and
 * DeleteTempLogFile clears them. The check-value methods chain ConvertStringToDecimal, DecToHex,
 * LeftPad and rotateLeftByte.
 */
package utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import apollo.hos.R;
import apollo.hos.fragments.AlertDialogFragment;
import apollo.hos.fragments.GeoLocationAlertDialogFragment;
import apollo.hos.notification.LocalNotificationManager;

import bussinessLogic.DriverBL;
import bussinessLogic.EldBL;
import bussinessLogic.EventBL;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.itextpdf.text.Element;
import com.itextpdf.text.Image;

import distance.DistanceDataManager;
import distance.DistanceDoubleValue;
import distance.PUDistanceDataManager;

import ecm.connection.BluetoothConnectionManager;
import ecm.connection.ConnectionManager;
import ecm.data.ECMDoubleValue;

import interfaces.IUpdateLocationSelected;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import modelClasses.Driver;
import modelClasses.ELD;
import modelClasses.Event;
import modelClasses.GPSLocation;
import modelClasses.HosClient;
import modelClasses.System_Notification;

import receivers.NotificationReceiver;

import services.AlarmService;
import services.BluetoothService;
import services.GPSService;
import services.ReportTransferService;
import services.TransferService;

public class Utils {

    /**
     * Uppercase hex digits indexed by nibble value; byteToHex and bytesToHex look up each half of
     * a byte here, so index 10 yields 'A'.
     */
    private static char[] hexArray = "0123456789ABCDEF".toCharArray();
    /**
     * The carriage return that cleanString turns into ';'. It is public and not final, so any code
     * that reassigns it changes what cleanString replaces.
     */
    public static String endLine = "\r";

    /**
     * Returns false, so validateVin (which ORs it in) and isDeviceAllowToUseCanada (which checks
     * it first) are decided by their own tests alone.
     */
    public static boolean AurelioCertification() {
        return false;
    }

    public static int BatteryLevel() {
        int level = 0;

        try {
            // Passing a null receiver returns the last sticky battery broadcast without
            // registering anything, so there is nothing to unregister; if no such broadcast exists
            // the intent is null and the level stays 0.
            Intent intent = MyApplication.GetAppContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

            if (intent != null) {
                int level1 = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // Integer percent: a level of 45 on a scale of 50 gives 4500 / 50 = 90. A scale of
                // 0 throws ArithmeticException, which is logged and leaves 0; a missing scale
                // extra defaults to 100.
                level = (level1 * 100) / scale;
            }
        } catch (Exception ex) {
            Utils.CreateLogFile("Utils.BatteryLevel: " + ex.getMessage());
        }
        return level;
    }

    /**
     * Calculates the data check value of an event
     */
    public static String CalculateDataCheckValue(Event event, Driver driver) {
        // "00" is returned if anything below throws, and a null driver contributes an empty user
        // name, which adds nothing to the sum.
        String value = "00";
        String userName = (driver == null) ? "" : driver.getHosUserName();

        try {
            // Each field is turned into text and fed through ConvertStringToDecimal, which adds
            // (char - '0') for every letter or digit and skips everything else, so dots and minus
            // signs in numbers add nothing; event type 1 adds 1 and event code 12 adds 1 + 2 = 3.
            int total = ConvertStringToDecimal(String.valueOf(event.getEventType()))
                    + ConvertStringToDecimal(String.valueOf(event.getEventCode()));

            // No time zone is set on either formatter, so the date and time digits come from the
            // device's default zone; the same event can give different check values on devices set
            // to different zones.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMddyy", Locale.US);
            // The event timestamp is in seconds, hence the multiply; the long literal keeps the
            // product from overflowing int.
            Date date = new Date(event.getTimestamp() * 1000L);
            total = total + ConvertStringToDecimal(String.valueOf(simpleDateFormat.format(date)));

            SimpleDateFormat simpleDateFormat_2 = new SimpleDateFormat("HHmmss", Locale.US);
            total = total + ConvertStringToDecimal(String.valueOf(simpleDateFormat_2.format(date)));

            total = total + ConvertStringToDecimal(String.valueOf(event.getVehicleMiles()));
            total = total + ConvertStringToDecimal(String.valueOf(event.getElapsedEngineHours()));
            total = total + ConvertStringToDecimal(event.getLatitude());
            total = total + ConvertStringToDecimal(event.getLongitude());
            total = total + ConvertStringToDecimal(event.getTractorVin());
            total = total + ConvertStringToDecimal(userName);

            // Only the low byte of the sum is kept: a total of 300 gives "012C", whose last two
            // digits "2C" are 44. That byte is rotated left three bits (00101100 becomes 01100001
            // = 97), XORed with 195 (97 ^ 195 = 162) and written as two hex digits, "A2".
            String totalHex = DecToHex(total);
            total = Integer.valueOf(totalHex.substring(totalHex.length() - 2), 16);
            total = rotateLeftByte(total);
            total = total ^ 195;
            // The rotated, XORed value fits in one byte and DecToHex pads to an even length, so
            // the substring always keeps exactly two characters.
            value = DecToHex(total);
            value = value.substring(value.length() - 2);
        } catch (Exception ex) {
            Utils.CreateLogFile("Utils.CalculateDataCheckValue: " + ex.getMessage());
        }

        return value;
    }

    /**
     * Calculates the file check value from the sum of the line check values
     */
    public static String CalculateFileCheckValue(int rcpSum) {
        // Four hex digits come back; "00" is only the value left when something throws.
        String value = "00";

        try {
            // The sum is cut to its low 16 bits: 300 becomes "012C" and stays four digits after
            // LeftPad, while a larger sum such as 70000 gives "011170" and loses its high digits
            // to the substring, leaving "1170".
            String rcpSumHex = DecToHex(rcpSum);
            rcpSumHex = LeftPad(rcpSumHex, 4);
            rcpSumHex = rcpSumHex.substring(rcpSumHex.length() - 4, rcpSumHex.length());
            // Each byte is rotated on its own: 0x01 becomes 0x08 and 0x2C becomes 0x61, and
            // DecToHex gives each two digits, so the joined string for 300 is "0861".
            int part1 = Integer.valueOf(rcpSumHex.substring(0, 2), 16);
            int part2 = Integer.valueOf(rcpSumHex.substring(2, 4), 16);
            part1 = rotateLeftByte(part1);
            part2 = rotateLeftByte(part2);
            String total = DecToHex(part1) + DecToHex(part2);
            int totalHex = Integer.valueOf(total, 16);

            // 0x0861 XOR 38556 (0x969C) is 0x9EFD, returned as "9EFD"; LeftPad and the last-four
            // substring keep the result at exactly four digits even when the XOR leaves leading
            // zeros.
            int hexResult = totalHex ^ 38556;
            value = DecToHex(hexResult);
            value = LeftPad(value, 4);
            value = value.substring(value.length() - 4, value.length());
        } catch (Exception ex) {
            Utils.CreateLogFile("Utils.CalculateFileCheckValue: " + ex.getMessage());
        }
        return value;
    }

    /**
     * Calculates the line check value of a line
     */
    public static String CalculateLineCheckValue(String value) {
        // A null line does not reach this fallback: ConvertStringToDecimal logs the error and
        // returns 0, DecToHex gives "00", the rotation keeps 0 and 0 ^ 150 = 150, so the result is
        // "96".
        String checkValue = "00";

        try {
            // Same scheme as the data check value but over arbitrary text and with XOR 150: "AB1"
            // sums to 17 + 18 + 1 = 36, hex "24", rotated 00100100 to 00100001 = 33, and 33 ^ 150
            // = 183, returned as "B7".
            value = DecToHex(ConvertStringToDecimal(value));
            value = value.substring(value.length() - 2, value.length()); // Take last two digits
            int finalValue = Integer.valueOf(value, 16);
            finalValue = rotateLeftByte(finalValue);
            finalValue = finalValue ^ 150;
            checkValue = DecToHex(finalValue);
            checkValue = checkValue.substring(checkValue.length() - 2, checkValue.length());
        } catch (Exception ex) {
            Utils.CreateLogFile("Utils.CalculateLineCheckValue: " + ex.getMessage());
        }
        return checkValue;
    }

    public static boolean CanPlaySound() {
        // Starts true, so an empty driver list allows sound; the loop stops at the first driver
        // whose new duty status is "SB", and any exception, such as a null status, also returns
        // false.
        boolean result = true;
        List<Driver> driverList;

        try {
            driverList = DriverBL.GetDrivers();
            for (int i = 0; i < driverList.size() && result; i++) {
                Driver curDriver = driverList.get(i);
                String dutyStatus = DriverBL.GetNewDutyStatus(curDriver.getHosDriverId());
                if (dutyStatus.equals("SB")) {
                    result = false;
                }
            }
        } catch (Exception ex) {
            Utils.CreateLogFile("Utils.PlayBeep: " + ex.getMessage());
            result = false;
        }
        return result;
    }

    /**
     * Cancels the notification and then broadcasts its delete action after a delay of
     * getTimeOutAfterSeconds() seconds. On a thread without a Looper, new Handler()
     * throws; that is caught and logged, and nothing is cancelled.
     */
    public static void CancelNotification(final System_Notification systemNotification) {
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Context context = MyApplication.GetAppContext();
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (notificationManager != null) {
                        notificationManager.cancel(systemNotification.getNotificationId());
                    }

                    Intent intent = new Intent(context, NotificationReceiver.class);
                    intent.setAction(systemNotification.getActionDeleteNotification());
                    MyApplication.GetAppContext().sendBroadcast(intent);
                }
            }, systemNotification.getTimeOutAfterSeconds() * 1000L);
        } catch (Exception ex) {
            Utils.CreateLogFile("Utils.CancelNotification: " + ex.getMessage());
        }
    }

    public static Bitmap CompressBitmap(File outputFile, int cameraSensorDegrees, Context context) {
        Bitmap bitmap = null;
        FileOutputStream out = null;

        try {
            // The file is decoded, rotated by getRotation's mapping of the sensor code, then
            // overwritten in place as JPEG at quality 14, so the original image data is gone once
            // this succeeds. The returned bitmap is the rotated one held in memory.
            int rotateDegrees = getRotation(context, cameraSensorDegrees);
            bitmap = BitmapFactory.decodeFile(outputFile.getPath());
            if (0 != rotateDegrees)
                bitmap = RotateBitmap(bitmap, rotateDegrees);
            out = new FileOutputStream(outputFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 14, out);
            out.flush();
            out.close();
        } catch (Exception ex) {
            // Any failure, including a file BitmapFactory cannot decode (a null bitmap then throws
            // on rotate or compress), makes the method return null.
            Utils.CreateLogFile("Utils.CompressBitmap: " + ex.getMessage());
            bitmap = null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
        return bitmap;
    }

    public static double ConvertGallonsToLiters(double gallons) {
        // Rounded to two decimals: 2 gallons gives 7.57082, returned as 7.57. The zero check only
        // skips rounding a value that would stay 0 anyway.
        double liters = gallons * 3.78541;
        if (liters != 0) {
            try {
                liters = (double) Math.round(liters * 100d) / 100d;
            } catch (Exception ex) {
            }
        }
        return liters;
    }

    public static double ConvertKmToMiles(double km) {
        // Same factor as ConvertKmhToMPH: 10 km gives 6.21371, returned as 6.21.
        double miles = km * 0.621371;
        if (miles != 0) {
            try {
                miles = (double) Math.round(miles * 100d) / 100d;
            } catch (Exception ex) {
            }
        }
        return miles;
    }

    public static double ConvertKmhToMPH(double speed) {
        // 100 km/h gives 62.1371, returned as 62.14.
        double mph = speed * 0.621371;
        if (mph != 0) {
            try {
                mph = (double) Math.round(mph * 100d) / 100d;
            } catch (Exception ex) {
            }
        }
        return mph;
    }

    public static double ConvertLitersToGallons(double liters) {
        // 10 liters gives 2.64172, returned as 2.64.
        double gallons = liters * 0.264172;
        if (gallons != 0) {
            try {
                gallons = (double) Math.round(gallons * 100d) / 100d;
            } catch (Exception ex) {
            }
        }
        return gallons;
    }

    public static double ConvertMPHToKMH(double speed) {
        // 60 mph gives 96.5604, returned as 96.56.
        double kmh = speed * 1.60934;
        if (kmh != 0) {
            try {
                kmh = (double) Math.round(kmh * 100d) / 100d;
            } catch (Exception ex) {
            }
        }
        return kmh;
    }

    public static double ConvertMilesToKm(double miles) {
        // 10 miles gives 16.0934, returned as 16.09; ValidateAccumulatedVehicleKm gets its
        // two-decimal value from this rounding.
        double km = miles * 1.60934;
        if (km != 0) {
            try {
                km = (double) Math.round(km * 100d) / 100d;
            } catch (Exception ex) {
            }
        }
        return km;
    }

    /**
     * Gets the degrees
     */
    public static int ConvertRadianToDegrees(double radian) {
        // The sign is dropped and the fraction truncated: -1.0 radian is about -57.3 degrees and
        // is returned as 57.
        return (int) Math.abs(Math.toDegrees(radian));
    }

    /**
     * Letters count by their character code minus that of '0', not by any digit value: 'A' adds
     * 17, 'Z' adds 42 and lowercase 'a' adds 49, while '7' adds 7. A null string is logged and
     * gives 0.
     */
    private static int ConvertStringToDecimal(String value) {
        int total = 0;
        char c;

        try {
            for (int i = 0; i < value.length(); i++) {
                c = value.charAt(i);
                if (Character.isLetter(c) || Character.isDigit(c)) {
                    total = total + (c - '0');
                }
            }
        } catch (Exception ex) {
            Utils.CreateLogFile("Utils.ConvertStringToDecimal: " + ex.getMessage());
        }
        return total;
    }

    public static void CreateECMLogFile(String message) {
        // Nothing is written unless the singleton's ELD has logEcmData equal to 1 and external
        // storage is mounted writable; a folder that cannot be created ends the call without any
        // log.
        ELD eld = MySingleton.getInstance().getEld();
        if (eld != null && eld.getLogEcmData() == 1) {
            if (Utils.isExternalStorageAvailable() && !Utils.isExternalStorageReadOnly()) {
                File path = new File(Core.STORAGE_PATH_HOS);
                if (!path.exists()) {
                    if (!path.mkdirs()) {
                        return;
                    }
                }

                // Each call appends one line of the form "GMT: yyyy-MM-dd HH:mm Msg: <message>",
                // then repeats it into HOSECMLogsTemp.csv, the copy that ReadFilesToSend lists and
                // DeleteTempLogFile removes.
                String log = path.toString() + "/HOSECMLogs.csv";
                File logFile = new File(log);
                logFile.setReadOnly();


                try {
                    FileWriter fileWriter = new FileWriter(log, true);
                    Calendar calendar = Calendar.getInstance();
                    Date today = calendar.getTime();

                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
                    fileWriter.append("GMT: " + dateFormat.format(today) + " Msg: " + message);
                    fileWriter.append("\n");
                    fileWriter.close();

                    CreateECMLogFileTemp(message);
                } catch (IOException e) {
                    // Write failures here go only to logcat, not to CreateLogFile or Crashlytics.
                    Log.d("Util:Error", e.getMessage());
                }
            }
        }
    }

    private static void CreateECMLogFileTemp(String message) {
        // Repeats the flag and storage checks, so calling it directly behaves the same as going
        // through CreateECMLogFile; its file is the ECM temp log listed by ReadFilesToSend.
        ELD eld = MySingleton.getInstance().getEld();
        if (eld != null && eld.getLogEcmData() == 1) {
            if (Utils.isExternalStorageAvailable() && !Utils.isExternalStorageReadOnly()) {
                File path = new File(Core.STORAGE_PATH_HOS);
                if (!path.exists()) {
                    if (!path.mkdirs()) {
                        return;
                    }
                }

                String log = path.toString() + "/HOSECMLogsTemp.csv";
                File logFile = new File(log);
                logFile.setReadOnly();


                try {
                    FileWriter fileWriter = new FileWriter(log, true);
                    Calendar calendar = Calendar.getInstance();
                    Date today = calendar.getTime();

                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
                    fileWriter.append("GMT: " + dateFormat.format(today) + " Msg: " + message);
                    fileWriter.append("\n");
                    fileWriter.close();
                } catch (IOException e) {
                    Log.d("Util:Error", e.getMessage());
                }
            }
        }
    }

    public static void CreateLogFile(String message) {

        // Unlike the ECM log, this writes whenever storage is writable, with no ELD flag check;
        // the temp copy still depends on logEcmData being 1 because CreateLogFileTemp checks it.
        // Many catch blocks in this class end here.
        if (Utils.isExternalStorageAvailable() && !Utils.isExternalStorageReadOnly()) {
            File path = new File(Core.STORAGE_PATH_HOS);
            if (!path.exists()) {
                if (!path.mkdirs()) {
                    return;
                }
            }

            String log = path.toString() + "/HOSLogs.csv";
            File logFile = new File(log);
            logFile.setReadOnly();


            try {
                // Append mode keeps earlier lines; the writer is opened and closed on every call,
                // so each message reaches the file before the method returns.
                FileWriter fileWriter = new FileWriter(log, true);
                Calendar calendar = Calendar.getInstance();
                Date today = calendar.getTime();

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
                fileWriter.append("GMT: " + dateFormat.format(today) + " Msg: " + message);
                fileWriter.append("\n");
                fileWriter.close();

                CreateLogFileTemp(message);


                // After the file writes, the same message goes to Crashlytics as a breadcrumb;
                // when the append throws, the IOException text is sent to Crashlytics instead of
                // the message.
                FirebaseCrashlytics.getInstance().log("Utils:CreateLogFile:" + message);

            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().log("Utils:CreateLogFile:" + e.getMessage());
            }
        }
    }

    private static void CreateLogFileTemp(String message) {

        // Writes HOSLogsTemp.csv only when the ELD's logEcmData flag is 1, so with the flag off
        // ReadFilesToSend finds no general temp log; write errors are dropped without a trace.
        ELD eld = MySingleton.getInstance().getEld();
        if (eld != null && eld.getLogEcmData() == 1) {
            if (Utils.isExternalStorageAvailable() && !Utils.isExternalStorageReadOnly()) {
                File path = new File(Core.STORAGE_PATH_HOS);
                if (!path.exists()) {
                    if (!path.mkdirs()) {
                        return;
                    }
                }

                String log = path.toString() + "/HOSLogsTemp.csv";
                File logFile = new File(log);
                logFile.setReadOnly();


                try {
                    FileWriter fileWriter = new FileWriter(log, true);
                    Calendar calendar = Calendar.getInstance();
                    Date today = calendar.getTime();

                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
                    fileWriter.append("GMT: " + dateFormat.format(today) + " Msg: " + message);
                    fileWriter.append("\n");
                    fileWriter.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Uppercase hex padded to an even length: 0 gives "00", 10 gives "0A", 255 gives "FF" and 256
     * gives "0100". A negative input gives its two's-complement digits, so -1 gives "FFFFFFFF".
     */
    public static String DecToHex(int decValue) {

        if (decValue == 0)
            return "00";

        String hexValue = String.format("%X", decValue);

        if (hexValue.length() % 2 != 0)
            return "0" + hexValue;

        return hexValue;
    }

    public static void DeleteECMLogFile() {
        // Returns early only on read-only storage; otherwise a missing folder is created first.
        // Removes HOSECMLogs.csv and then both temp logs through DeleteTempLogFile, ignoring
        // failed deletes.
        if (Utils.isExternalStorageReadOnly()) return;

        File path = new File(Core.STORAGE_PATH_HOS);
        if (!path.exists()) {
            if (!path.mkdirs()) {
                return;
            }
        }

        try {
            String log = path.toString() + "/HOSECMLogs.csv";
            File logFile = new File(log);
            logFile.delete();

            DeleteTempLogFile();
        } catch (Exception ex) {
        }
    }

    /**
     * A missing path is ignored, and whether the delete worked is not reported.
     */
    public static void DeleteFile(String path) {
        File file = new File(path);
        if (file.exists())
            file.delete();
    }


    public static void DeleteSignatures(List<File> files) {
        // Starts at index 1, so the first file in the list is kept and only the later ones are
        // deleted.
        for (int i = 1; i < files.size(); i++) {
            File file = files.get(i);
            if (file.exists())
                file.delete();
        }
    }

    /**
     * Clears both temp logs that CreateLogFileTemp and CreateECMLogFileTemp append to, so the next
     * ReadFilesToSend only lists lines written after this call.
     */
    public static void DeleteTempLogFile() {
        if (Utils.isExternalStorageReadOnly()) return;

        File path = new File(Core.STORAGE_PATH_HOS);
        if (!path.exists()) {
            if (!path.mkdirs()) {
                return;
            }
        }

        try {
            String log = path.toString() + "/HOSLogsTemp.csv";
            File logFile = new File(log);
            logFile.delete();

            String logECM = path.toString() + "/HOSECMLogsTemp.csv";
            File logFileECM = new File(logECM);
            logFileECM.delete();
        } catch (Exception ex) {
        }
    }

    public static String FormatDateToString(long startTime, long endTime, String hourLabel, String minLabel) {
        // Argument order does not matter because the difference is made absolute. With 3725
        // seconds, hours = 1 and minutes = 62 - 60 = 2, giving "1" + hourLabel + "2" + minLabel
        // with no zero padding; the padded "00" default appears only if the try block throws.
        String time = "00" + hourLabel + " 00" + minLabel;

        long diffTime = startTime - endTime;

        try {
            diffTime = Math.abs(diffTime);
            int hours = (int) (diffTime / 3600);
            int minutes = (int) ((diffTime / 60) - (hours * 60));

            time = String.valueOf(hours) + hourLabel + String.valueOf(minutes) + minLabel;


        } catch (Exception ex) {
            Utils.CreateLogFile("Utils.FormatDateToString: " + ex.getMessage());
        }

        return time;
    }

    public static String FormatDateWithDaysToString(long startTime, long endTime, String dayLabel, String hourLabel, String minLabel) {
        // Splits the absolute difference in seconds: 90061 gives 1 day, 25 - 24 = 1 hour and 1501
        // - 25 * 60 = 1 minute, returned as "1" + dayLabel + " 1" + hourLabel + " 1" + minLabel;
        // the computed text has no leading space.
        String time = " 00 " + dayLabel + " 00 " + hourLabel + " 00 " + minLabel;

        long diffTime = startTime - endTime;

        try {

            diffTime = Math.abs(diffTime);
            int days = (int) (diffTime / 86400);
            int hours = (int) ((diffTime / 3600) - (days * 24));
            int minutes = (int) ((diffTime / 60) - (diffTime / 3600) * 60);

            time = String.valueOf(days) + dayLabel + " " + String.valueOf(hours) + hourLabel + " " + String.valueOf(minutes) + minLabel;

        } catch (Exception ex) {
            Utils.CreateLogFile("Utils.FormatDateToString: " + ex.getMessage());
        }

        return time;
    }

    public static String FormatSecondToString(long second) {
        int hours = 0;
        int minutes = 0;

        // Zero or negative input keeps both parts at 0, giving "00:00". 3725 gives "01:02"; hours
        // are not capped, so 360000 seconds gives "100:00".
        if (second > 0) {
            try {
                hours = (int) (second / 3600);
                minutes = (int) ((second / 60) - (hours * 60));
            } catch (Exception ex) {
                Utils.CreateLogFile("Utils.FormatSecondToString: " + ex.getMessage());
            }
        }
        return String.format("%02d:%02d", hours, minutes);
    }

    public static String FormatTimeToString(double time) {
        // The input is decimal hours: 2.75 splits into 2 hours and 0.75 * 60 = 45 minutes, giving
        // "02h 45m". Minutes are truncated, so 1.999 gives "01h 59m".
        int hours = (int) time;
        double decimal = time - hours;
        int minutes = (int) (decimal * 60);

        String timeFormatted = "00h 00m";

        try {
            timeFormatted = String.format("%sh %sm", String.format("%02d", hours), String.format("%02d", minutes));
        } catch (Exception ex) {
        }

        return timeFormatted;
    }

    /**
     * Returns the compressed bytes of a bitmap
     *
     * @return byte array
     */
    public static byte[] GeByteFromBitmap(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        // Compression happens in memory; quality goes straight to Bitmap.compress, which ignores
        // it for lossless PNG.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(format, quality, stream);

        return stream.toByteArray();
    }

    public static void GetCurrentLocationDVIR() {
        Context context = MyApplication.GetAppContext();
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Returns without doing anything when the GPS provider is off, neither location
            // permission is granted, or no cached GPS reading exists; it never waits for a new
            // one. The last known location goes to GPSService.getAddressFromGoogleDVIR, since this
            // method returns nothing.
            if (locationManager == null || !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) return;

            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                return;

            }

            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) return;

            GPSService.getAddressFromGoogleDVIR(location);
        } catch (Exception e) {
            CreateLogFile("Utils.GetCurrentLocationDVIR: " + e.getMessage());
        }
    }

    public static long GetDateFromServer() {
        long dateServer = 0;

        try {
            // The server time in seconds is stored under "date_server". An empty or missing key
            // falls back to the constant below, while a stored value that is not a number throws
            // in Long.valueOf and leaves 0.
            String key = Utils.GetValue("date_server");
            if (key != null && !key.equals("")) {
                dateServer = Long.valueOf(key);
            } else {
                dateServer = 1601337600; // Default Date 09-29-2020
            }
        } catch (Exception ex) {
        }
        return dateServer;
    }

    public static String GetELDAuthenticationValue(String mobileId, String obfiVin1, String obfiVin2) {
        String authenticationCode = "";

        // Builds a 20-character string: a fixed 16-character prefix plus the last four characters
        // of GetNumericDigits(mobileId). With fewer than four digit characters the substring
        // throws, the error is logged and "" is returned.
        try {
            // numeric digits of the mobile id
            String mobileIdDigits = GetNumericDigits(mobileId);
            String shortPhoneNumber = "0000000000000068"
                    + mobileIdDigits.substring(mobileIdDigits.length() - 4, mobileIdDigits.length());

            // The two VIN parts are repeated five times so the seed can pair with all 20
            // positions; if the combined parts are shorter than four characters, seed.substring
            // fails partway and only the code built so far is returned.
            String seed = obfiVin1 + obfiVin2;
            seed = seed + seed + seed + seed + seed; // seed * 5

            String phoneNibble, seedNibble;
            int phoneNibble10, seedNibble10;

            // The app identifier from the package name chooses AND or XOR for every position.
            String ident = getAppIdentifierPath();

            // Each position reads one phone character and one seed character as hex digits and
            // writes one hex digit: with phone '6' and seed 'A', AND gives 2 (identifier "in") and
            // XOR gives 12, written "C". A seed character that is not a hex digit throws, and the
            // partial code is returned.
            for (int i = 0; i < shortPhoneNumber.length(); i++) {
                phoneNibble = shortPhoneNumber.substring(i, i + 1);
                seedNibble = seed.substring(i, i + 1);
                phoneNibble10 = Integer.valueOf(phoneNibble, 16);
                seedNibble10 = Integer.valueOf(seedNibble, 16);

                if (ident.equals("in"))
                    authenticationCode += String.format("%01X", seedNibble10 & phoneNibble10);
                else
                    authenticationCode += String.format("%01X", seedNibble10 ^ phoneNibble10);

            }
        } catch (Exception ex) {
            Utils.CreateLogFile("Utils.GetELDAuthenticationValue: " + ex.getMessage());
        }

        return authenticationCode;
    }

    public static double GetElapsedEngineHours() {
        return GetElapsedEngineHoursByTime();
    }

    public static double GetElapsedEngineHoursByTime() {
        double hours = 0;
        try {
            // Only an ECM engine-hours reading under 120 seconds old counts: at now = 1000 s a
            // reading stamped 890 s passes (880 < 890), one stamped 870 s does not, and 0 is
            // returned.
            ECMDoubleValue ecmValue = BluetoothService.getLastTotalEngineHoursValue();

            if (ecmValue != null) {
                if ((System.currentTimeMillis() / 1000) - 120 < ecmValue.getTimestamp().getTime() / 1000) {
                    return ecmValue.getValue();
                }
            }
        } catch (Exception ex) {
            hours = 0;
            Utils.CreateLogFile("Utils.GetElapsedEngineHours: " + ex.getMessage());
        }
        return hours;
    }

    public static GPSLocation GetGPSLocation() {

        // Starts from a placeholder with "Unknown" text and zero coordinates; getLatitude treats a
        // zero latitude as no usable reading.
        GPSLocation lastGPSLocation = new GPSLocation("Unknown", "Unknown", "Unknown", "Unknown",
                0.0, 0.0,
                0L, 0.0, 5, "Unknown");
        long actualTime = System.currentTimeMillis() / 1000; // Get current time in UTC

        try {
            // When the active driver or co-driver uses a Canadian rule set,
            // GPSService.getAddressFromCanada is called before the current reading is taken.
            if (Utils.isRuleSetCanada()) {
                GPSService.getAddressFromCanada();
            }

            GPSLocation gpsLocation = GPSService.getGpsLocation();
            if (gpsLocation != null) {
                // The reading is copied only if its time lies within 150 seconds of now in either
                // direction, since the difference is absolute; coordinates are rounded to two
                // decimals, so 45.12345 becomes 45.12.
                if (Math.abs(actualTime - gpsLocation.getDatetime()) < 150) { // 2:30 minutes
                    lastGPSLocation.setCity(gpsLocation.getCity());
                    lastGPSLocation.setState(gpsLocation.getState());
                    lastGPSLocation.setCountry(gpsLocation.getCountry());
                    lastGPSLocation.setCountryCode(gpsLocation.getCountryCode());
                    lastGPSLocation.setLatitude(Math.round(gpsLocation.getLatitude() * 100d) / 100d);
                    lastGPSLocation.setLongitude(Math.round(gpsLocation.getLongitude() * 100d) / 100d);
                    lastGPSLocation.setDatetime(gpsLocation.getDatetime());
                    lastGPSLocation.setSpeed(gpsLocation.getSpeed());
                    lastGPSLocation.setDistanceLastCoordinates(gpsLocation.getDistanceLastCoordinates());
                    lastGPSLocation.setGeoLocationDescription(gpsLocation.getGeoLocationDescription());
                    lastGPSLocation.setGeoLocation(gpsLocation.getGeoLocation());
                }
            }
        } catch (Exception ex) {
            Utils.CreateLogFile("Utils.GetGPSLocation: " + ex.getMessage());
        }

        return lastGPSLocation;
    }


    public static DistanceDoubleValue GetLastDistanceByECMByTime() {
        // Distance readings use a 180-second window, longer than the 120 seconds used for the ECM
        // odometer, speed and engine hours. The fallback is a zero distance tagged with the ECM
        // provider ordinal, so callers always get an object.
        DistanceDoubleValue value = new DistanceDoubleValue(0, Core.DistanceProvider.ECM.ordinal());

        try {
            DistanceDoubleValue ecmValue = DistanceDataManager.getInstance().getLastDistanceByECM();

            if (ecmValue != null) {
                if ((System.currentTimeMillis() / 1000) - 180 < ecmValue.getTimestamp().getTime() / 1000) {
                    return ecmValue;
                }
            }
        } catch (Exception ex) {
            Utils.CreateLogFile("Utils.GetLastDistanceByECMByTime: " + ex.getMessage());
        }

        return value;
    }

    public static DistanceDoubleValue GetLastDistanceByGPSByTime() {
        // Same 180-second rule for the GPS distance; its zero fallback carries the GPS provider
        // ordinal.
        DistanceDoubleValue value = new DistanceDoubleValue(0, Core.DistanceProvider.GPS.ordinal());

        try {
            DistanceDoubleValue gpsValue = DistanceDataManager.getInstance().getLastDistanceGPS();

            if (gpsValue != null) {
                if ((System.currentTimeMillis() / 1000) - 180 < gpsValue.getTimestamp().getTime() / 1000) {
                    return gpsValue;
                }
            }

        } catch (Exception ex) {
            Utils.CreateLogFile("Utils.GetLastDistanceByGPSByTime: " + ex.getMessage());
        }
        return value;
    }

    public static DistanceDoubleValue GetLastDistanceInPuByTime() {
        // Reads the personal-use distance from PUDistanceDataManager under the same 180-second
        // rule; the zero fallback carries the ECM provider ordinal.
        DistanceDoubleValue value = new DistanceDoubleValue(0, Core.DistanceProvider.ECM.ordinal());

        try {
            DistanceDoubleValue ecmValue = PUDistanceDataManager.getInstance().getLastDistanceInPU();

            if (ecmValue != null) {
                if ((System.currentTimeMillis() / 1000) - 180 < ecmValue.getTimestamp().getTime() / 1000) {
                    return ecmValue;
                }
            }
        } catch (Exception ex) {
            Utils.CreateLogFile("Utils.GetLastDistanceInPuByTime: " + ex.getMessage());
        }

        return value;
    }

    /**
     * Get last odometer read
     *
     * @return last odometer
     */
    public static Double GetLastOdometerByTime() {
        // Returns the ECM odometer value if it is under 120 seconds old, else 0.0; the boxed
        // result is never null.
        double value = 0.0;

        try {
            ECMDoubleValue odometerValue = BluetoothService.getLastOdometerValue();
            if (odometerValue != null) {
                if ((System.currentTimeMillis() / 1000) - 120 < odometerValue.getTimestamp().getTime() / 1000) {
                    return odometerValue.getValue();
                }
            }

        } catch (Exception ex) {
            Utils.CreateLogFile("Utils.GetLastSpeed: " + ex.getMessage());
        }
        return value;
    }

    /**
     * Get last odometer read
     *
     * @return last odometer
     */
    public static Double GetLastReadOdometer() {
        return GetLastOdometerByTime();
    }

    /**
     * Get last odometer read
     *
     * @return last odometer
     */
    public static ECMDoubleValue GetLastReadOdometerValueByTime() {
        // The fallback carries value 0 and a timestamp at the epoch, Date(0), so a caller that
        // checks the timestamp sees it as older than any real reading.
        ECMDoubleValue value = new ECMDoubleValue(0, new Date(0));

        try {
            ECMDoubleValue odometerValue = BluetoothService.getLastOdometerValue();
            if (odometerValue != null) {
                if ((System.currentTimeMillis() / 1000) - 120 < odometerValue.getTimestamp().getTime() / 1000) {
                    return odometerValue;
                }
            }

        } catch (Exception ex) {
            Utils.CreateLogFile("Utils.GetLastReadOdometerTime: " + ex.getMessage());
        }
        return value;
    }

    /**
     * Get last speed read
     *
     * @return last speed
     */
    public static Integer GetLastSpeed() {
        // The ECM speed is cast to int, which truncates: 54.9 becomes 54. A reading 120 seconds
        // old or more gives 0; isVehicleInMotion compares this value with Core.VELOCITY_IN_MOTION.
        int value = 0;

        try {
            ECMDoubleValue ecmValue = BluetoothService.getLastSpeed();

            if (ecmValue != null) {
                if ((System.currentTimeMillis() / 1000) - 120 < ecmValue.getTimestamp().getTime() / 1000) {
                    return (int) ecmValue.getValue();
                }
            }

        } catch (Exception ex) {
            Utils.CreateLogFile("Utils.GetLastSpeed: " + ex.getMessage());
        }
        return value;
    }

    public static void GetMobileId() {
        try {
            // Acts only when the stored ELD has no mobile id. With no ELD in the singleton a new
            // ELD object is made, and once an id is found it is saved through EldBL.AddEld. The id
            // is ANDROID_ID, or Build.SERIAL when that is empty or "unknown"; nothing is saved
            // when both are unusable.
            ELD eld = MySingleton.getInstance().getEld();

            if (eld == null) {
                eld = new ELD();
            }

            String mobileId = eld.getMobileId();
            if (mobileId == null || mobileId.length() == 0) {
                mobileId = Settings.Secure.getString(MyApplication.GetAppContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                if (mobileId == null || mobileId.length() == 0 || mobileId.toLowerCase().equals("unknown")) {
                    mobileId = Build.SERIAL;
                }

                if (mobileId != null && (mobileId.length() > 0) && !mobileId.toLowerCase().equals("unknown")) {
                    eld.setMobileId(mobileId);
                    EldBL.AddEld(eld);
                }
            }
        } catch (Exception ex) {
            Utils.CreateLogFile("Utils.GetMobileId: " + ex.getMessage());
        }
    }

    public static String GetMobileIdValue() {
        // Same lookup as GetMobileId but it only returns the id and never touches the ELD record;
        // "" means neither source gave a usable value.
        String value = "";

        try {
            String mobileId = Settings.Secure.getString(MyApplication.GetAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);

            if (mobileId == null || mobileId.length() == 0 || mobileId.toLowerCase().equals("unknown")) {
                mobileId = Build.SERIAL;
            }

            if (mobileId != null && (mobileId.length() > 0) && !mobileId.toLowerCase().equals("unknown")) {
                value = mobileId;
            }

        } catch (Exception ex) {
            Utils.CreateLogFile("Utils.GetMobileIdValue: " + ex.getMessage());
        }

        return value;
    }

    /**
     * Writes each letter or digit as the decimal value of (char - '0'): '5' gives "5" and 'A'
     * gives "17", so "A5" becomes "175". Other characters are skipped; a null value is logged and
     * gives "".
     */
    private static String GetNumericDigits(String value) {
        String newValue = "";
        int number;
        char c;

        try {
            for (int i = 0; i < value.length(); i++) {
                c = value.charAt(i);
                if (Character.isLetter(c) || Character.isDigit(c)) {
                    c = (char) (c - '0');
                    number = (int) c;
                    newValue += String.valueOf(number);
                }
            }
        } catch (Exception ex) {
            Utils.CreateLogFile("Utils.GetNumericDigits: " + ex.getMessage());
        }
        return newValue;
    }

    public static String GetNumericDigitsOfDriverLicense(String value) {
        int number;
        int total = 0;
        char c;

        // Adds only digit characters and returns exactly two characters: "D123" sums to 6 and
        // gives "06", a sum of 45 gives "45", and 105 keeps its last two digits, "05". A null
        // value is logged and gives "00".
        try {
            for (int i = 0; i < value.length(); i++) {
                c = value.charAt(i);
                if (Character.isDigit(c)) {
                    number = c - '0';
                    total = total + number;
                }
            }
        } catch (Exception ex) {
            Utils.CreateLogFile("Utils.GetNumericDigitsOfDriverLicense: " + ex.getMessage());
        }

        if (total > 99)
            return String.valueOf(total).substring(String.valueOf(total).length() - 2, String.valueOf(total).length());
        else if (total < 10)
            return "0" + String.valueOf(total);

        return String.valueOf(total);
    }

    public static Resources GetResourceByLocale(String lang, Context context, WindowManager wm, AssetManager am) {
        // Builds a separate Resources object from a copied configuration whose locale is lang,
        // using the current display metrics; the context's own resources and locale are left as
        // they were.
        Configuration conf = new Configuration(context.getResources().getConfiguration());
        conf.locale = new Locale(lang);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        // changing language at run-time
        return new Resources(am, metrics, conf);
    }

    public static String GetSubVersionCode() {
        // A sub-version of 3 gives ".3"; 0 or a negative value gives "", so callers can append the
        // result without checking.
        int value = MySingleton.getInstance().getAppSubVersion();
        if (value > 0)
            return "." + String.valueOf(value);

        return "";
    }

    public static Core.BTDeviceType GetTypeDeviceConnected() {
        Core.BTDeviceType type = Core.BTDeviceType.UNKNOWN;

        try {
            // Stays UNKNOWN unless isBluetoothConfig is true and the Bluetooth manager reports a
            // connected device; the type is then looked up by the device's advertised name. Any
            // exception also leaves UNKNOWN.
            if (Utils.isBluetoothConfig() && BluetoothConnectionManager.getInstance().isDeviceConnected()) {
                BluetoothDevice device = BluetoothConnectionManager.getInstance().getDevice();
                if (device != null) {
                    type = ConnectionManager.getInstance().getDeviceType(device.getName());
                }
            }
        } catch (Exception ex) {
        }

        return type;
    }

    public static String GetValue(String key) {
        String value = "";
        try {
            // Every key lives in the private preferences file "data", the same file SaveKey
            // writes; a missing key gives "".
            SharedPreferences sharedPreferences = MyApplication.GetAppContext().getSharedPreferences("data", Context.MODE_PRIVATE);
            value = sharedPreferences.getString(key, "");
        } catch (Exception ex) {
            Utils.CreateLogFile("Utils.GetValue: key: " + key + " error: " + ex.getMessage());
        }

        return value;
    }

    /**
     * The "SERVER_HOST" setting (host:port) points every server address of the app at one host;
     * while it is empty the given address stays.
     */
    public static String serverHost(String hostAndPort) {
        String value = GetValue("SERVER_HOST");
        return value.isEmpty() ? hostAndPort : value;
    }

    public static int GetVersionCode() {
        return MySingleton.getInstance().getAppVersion();
    }

    public static boolean IsGPSProviderEnabled() {
        try {
            LocationManager locationManager = (LocationManager) MyApplication.GetAppContext().getSystemService(Context.LOCATION_SERVICE);
            // A null LocationManager throws inside the try and counts as disabled; StartGPSService
            // returns early on false.
            boolean isGPSProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            return isGPSProvider;
        } catch (Exception ex) {
            Utils.CreateLogFile("Utils.IsGPSProviderEnabled: " + ex.getMessage());
            return false;
        }
    }

    public static boolean IsOnline() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) MyApplication.GetAppContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            // True only when an active network reports itself connected; it does not test whether
            // any server is reachable.
            NetworkInfo network = connectivityManager.getActiveNetworkInfo();
            return network != null && network.isConnected();
        } catch (Exception e) {
            Utils.CreateLogFile("Utils.IsOnline: " + e.getMessage());
            return false;
        }
    }

    public static boolean IsWifiConnected() {
        boolean isWiFi = false;

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) MyApplication.GetAppContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivityManager != null) {
                // Asks for the Wi-Fi network type directly instead of the active network, so the
                // result depends only on the Wi-Fi connection state.
                NetworkInfo activeNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                isWiFi = (activeNetwork != null) && activeNetwork.isConnected();

            }
        } catch (Exception ex) {
            Utils.CreateLogFile("Utils.IsWifiConnected: " + ex.getMessage());
        }
        return isWiFi;
    }

    /**
     * Prepends zeros until the length reaches padSize: "A" with 4 gives "000A" and "10110" with 8
     * gives "00010110". Longer input comes back unchanged, which is why callers needing an exact
     * width also take a suffix.
     */
    private static String LeftPad(String origin, int padSize) {
        String binary = origin;

        if (binary.length() < padSize) {
            int shift = padSize - binary.length();

            for (int i = 0; i < shift; i++) {
                binary = "0" + binary;
            }
        }
        return binary;
    }

    public static void PlayBeep() {
        List<Driver> driverList;
        Ringtone r;

        try {
            // Same standby rule as CanPlaySound: the default notification sound plays once, only
            // if no driver's new duty status is "SB"; an exception while reading statuses means no
            // sound.
            driverList = DriverBL.GetDrivers();
            boolean sinOff = true;

            for (int i = 0; i < driverList.size() && sinOff; i++) {
                Driver curDriver = driverList.get(i);
                String dutyStatus = DriverBL.GetNewDutyStatus(curDriver.getHosDriverId());
                if (dutyStatus.equals("SB")) {
                    sinOff = false;
                }
            }

            if (sinOff) {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                r = RingtoneManager.getRingtone(MyApplication.GetAppContext(), notification);
                r.play();
            }
        } catch (Exception ex) {
            Utils.CreateLogFile("Utils.PlayBeep: " + ex.getMessage());
        }
    }

    public static void PlaySound() {

        try {
            // Releasing the previous player first means only one alarm loops at a time; the new
            // looping player is stored in MyApplication, where StopSound finds it. The Handler
            // uses the calling thread's Looper, so the six-second stop is scheduled only when this
            // runs on a thread that has one.
            StopSound();
            MyApplication.setMediaPlayer(MediaPlayer.create(MyApplication.GetAppContext(), R.raw.alarm));
            MyApplication.getMediaPlayer().setLooping(true);
            MyApplication.getMediaPlayer().start();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    StopSound();
                }
            }, 6000);
        } catch (Exception ex) {
            Utils.CreateLogFile("Utils.PlaySound: " + ex.getMessage());
        }
    }

    public static List<File> ReadFilesToSend(Integer transferChoice) {
        File logFiles;
        File logFilesECM;
        List<File> files = new ArrayList<>();

        try {
            // Returns null, not an empty list, when storage is not mounted writable. Choice 0 or 3
            // lists the ECM temp log then the general temp log, 1 only the ECM one, 2 only the
            // general one, and any other value nothing; files that do not exist are left out, and
            // a null choice fails on unboxing and gives an empty list.
            if (!Utils.isExternalStorageAvailable() || Utils.isExternalStorageReadOnly()) {
                return null;
            }

            String log = Core.STORAGE_PATH_HOS + "/HOSECMLogsTemp.csv";
            String logLocal = Core.STORAGE_PATH_HOS + "/HOSLogsTemp.csv";

            logFilesECM = new File(log);
            logFiles = new File(logLocal);

            if (transferChoice == 0 || transferChoice == 3) {
                if (logFilesECM.exists())
                    files.add(logFilesECM);

                if (logFiles.exists())
                    files.add(logFiles);
            } else if (transferChoice == 1) {
                if (logFilesECM.exists())
                    files.add(logFilesECM);
            } else if (transferChoice == 2) {
                if (logFiles.exists())
                    files.add(logFiles);
            }
        } catch (Exception ex) {
            Utils.CreateLogFile("Utils.ReadFilesToSend: " + ex.getMessage());
        }
        return files;
    }

    // Removes the allowed-conditions events with event code 0 from the list.
    public static void RemoveEventFromCanada(List<Event> eventList) {
        try {
            // Matches are collected first and removed afterwards, because removing from eventList
            // inside the for-each loop would throw ConcurrentModificationException. Errors such as
            // a null list are swallowed.
            List<Event> eventsToRemove = new ArrayList<>();
            for (Event event : eventList) {
                if (event.getEventType() == Core.EventType.ALLOWED_CONDITIONS.getCode()
                        && event.getEventCode() == 0) {
                    eventsToRemove.add(event);
                }
            }

            if (eventsToRemove.size() > 0)
                eventList.removeAll(eventsToRemove);

        } catch (Exception ex) { }
    }

    public static String RightPad(String value, int padSize, char padChar) {
        // Left-justifies value in a field of padSize, then turns every space into padChar,
        // including spaces already in value: ("AB", 5, '_') gives "AB___" and ("A B", 4, '_')
        // gives "A_B_". Longer input is not cut.
        return String.format("%1$-" + padSize + "s", value).replace(' ', padChar);
    }

    public static Bitmap RotateBitmap(Bitmap source, float angle) {
        // Returns a new filtered bitmap; a turn of 90 or -90 degrees swaps width and height. The
        // source bitmap is not recycled here.
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    public static void SaveKey(String key, String value) {
        try {
            SharedPreferences sharedPreferences = MyApplication.GetAppContext().getSharedPreferences("data", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, value);
            // commit() writes to disk synchronously on the calling thread before returning;
            // failures are only logged.
            editor.commit();
        } catch (Exception ex) {
            Utils.CreateLogFile("Utils.SaveKey: " + ex.getMessage());
        }
    }

    public static void ShowDialog(final Activity context, String title, String message) {
        try {
            // The beep follows PlayBeep's standby rule. The dialog ignores back presses and
            // outside taps and closes only through OK.
            Utils.PlayBeep();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(false).setMessage(message).setPositiveButton(context.getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            if (title != null && title.length() > 0) {
                builder.setTitle(title);
            }

            try {
                // Ringer mode is forced to normal and a full wake lock that turns the screen on is
                // taken; the dismiss listener releases it. If this block throws, the dialog is
                // still shown, only without the wake lock.
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                final PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");

                wakeLock.acquire();
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (wakeLock.isHeld()) {
                            wakeLock.release();
                        }
                    }
                });
            } catch (Exception ex) {
                Utils.CreateLogFile("Utils.ShowDialog: " + ex.getMessage());
            }

            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception ex) {
            Utils.CreateLogFile("Utils.ShowDialog: " + ex.getMessage());
        }
    }

    public static void ShowDialogAppCompatDialog(final Activity context, String title, String message) {
        try {
            // Same as ShowDialog but with the CustomAlertDialog style, and OK also finishes the
            // given activity with a slide transition, so pass the activity that should close.
            Utils.PlayBeep();
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context, R.style.CustomAlertDialog);
            builder.setCancelable(false)
                    .setMessage(message).setPositiveButton(context.getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            context.finish();
                            context.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                        }
                    });

            if (title != null && title.length() > 0) {
                builder.setTitle(title);
            }

            try {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                final PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");

                wakeLock.acquire();
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (wakeLock.isHeld()) {
                            wakeLock.release();
                        }
                    }
                });
            } catch (Exception ex) {
                Utils.CreateLogFile("Utils.ShowDialog: " + ex.getMessage());
            }

            androidx.appcompat.app.AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception ex) {
            Utils.CreateLogFile("Utils.ShowDialog: " + ex.getMessage());
        }
    }

    public static void ShowLocationAlert(String title, String message, int timeOut, int action,
                                         Driver driver, IUpdateLocationSelected listener, Activity activity) {
        FragmentManager fragmentManager = null;

        try {
            // Nothing is shown for a null activity. The fragment gets the timeout through
            // setExpirationTime and is shown with the framework FragmentManager, not the support
            // one.
            if (activity != null) {
                fragmentManager = activity.getFragmentManager();

                GeoLocationAlertDialogFragment alertDialog = new GeoLocationAlertDialogFragment();
                alertDialog.setAction(action);
                alertDialog.setSubject(title);
                alertDialog.setBody(message);
                alertDialog.setDriver(driver);
                alertDialog.setListener(listener);
                alertDialog.setExpirationTime(timeOut);
                alertDialog.show(fragmentManager, "GeoLocationAlertDialogFragment");
            }
        } catch (Exception ex) {
            Utils.CreateLogFile("Utils.ShowLocationAlert: " + ex.getMessage());
        }
    }

    public static void ShowSystemAlert(String title, String message, int timeOut, int action,
                                       Driver driver, Driver codriver) {
        Activity activity;
        FragmentManager fragmentManager;

        try {
            // Music and notification streams are raised to maximum and a screen-waking wake lock
            // is taken before anything is shown; a failure in this block is ignored so the alert
            // still goes out.
            AudioManager audioManager = (AudioManager) MyApplication.GetAppContext().getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
            audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), 0);

            PowerManager powerManager = (PowerManager) MyApplication.GetAppContext().getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                    PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
            wakeLock.acquire();
        } catch (Exception ex) {
        }
        try {
            // With a tracked foreground activity the alert is an AlertDialogFragment on it;
            // otherwise the driver-selection notification from getNotification is posted, and
            // drivingNotification may also start the alarm.
            if (MySingleton.getInstance().getCurrentForegroundActivity() != null) {
                activity = MySingleton.getInstance().getCurrentForegroundActivity();
                fragmentManager = activity.getFragmentManager();

                AlertDialogFragment alertDialog = new AlertDialogFragment();
                alertDialog.setAction(action);
                alertDialog.setSubject(title);
                alertDialog.setBody(message);
                alertDialog.setDriver(driver);
                alertDialog.setCoDriver(codriver);
                alertDialog.setExpirationTime(timeOut);
                alertDialog.show(fragmentManager, "AlertDialogFragment");
            } else {
                Utils.drivingNotification(Utils.getNotification());
            }
        } catch (Exception ex) {
            Utils.CreateLogFile("Utils.ShowSystemAlert: " + ex.getMessage());
        }
    }

    public static void StartAlarmService() {
        try {
            // Starts only when AlarmService reports it is not running and isDVIRConfig is false.
            if (!AlarmService.isRunning() && !Utils.isDVIRConfig()) {
                MyApplication.GetAppContext().startService(
                        new Intent(MyApplication.GetAppContext(), AlarmService.class));
            }
        } catch (Exception ex) {
            Utils.CreateLogFile("Utils.StartAlarmService: " + ex.getMessage());
        }
    }


    public static void StartBluetoothService() {
        try {
            // The intent carries the action "START_SERVICE"; nothing is sent while
            // BluetoothService reports it is running.
            if (!BluetoothService.isRunning()) {
                Intent intent = new Intent(MyApplication.GetAppContext(), BluetoothService.class);
                intent.setAction("START_SERVICE");
                MyApplication.GetAppContext().startService(intent);
            }
        } catch (Exception ex) {
            Utils.CreateLogFile("Utils.StartBluetoothService: " + ex.getMessage());
        }
    }

    public static void StartGPSService() {
        try {
            // Returns before looking at the service when the GPS provider is off, so enabling GPS
            // later needs another call.
            if (!Utils.IsGPSProviderEnabled()) return;

            if (!GPSService.isRunning()) {
                MyApplication.GetAppContext().startService(
                        new Intent(MyApplication.GetAppContext(), GPSService.class));
            }
        } catch (Exception ex) {
            Utils.CreateLogFile("Utils.StartGPSService: " + ex.getMessage());
        }
    }

    public static void StartReportService() {
        try {
            // From Build.VERSION_CODES.O on, startService throws IllegalStateException while the
            // app is in the background; here, as in the other Start methods, such an exception is
            // only logged.
            if (!ReportTransferService.isRunning()) {
                Intent intent = new Intent(MyApplication.GetAppContext(), ReportTransferService.class);
                MyApplication.GetAppContext().startService(intent);
            }

        } catch (Exception ex) {
            Utils.CreateLogFile("Utils.StartReportService: " + ex.getMessage());
        }
    }

    public static void StartTransferService() {
        try {
            if (!TransferService.isRunning()) {
                Intent intent = new Intent(MyApplication.GetAppContext(), TransferService.class);
                MyApplication.GetAppContext().startService(intent);
            }
        } catch (Exception ex) {
            Utils.CreateLogFile("Utils.StartTransferService: " + ex.getMessage());
        }
    }

    public static void StopSound() {
        try {
            // Releases the shared player but leaves the reference in MyApplication, so that stored
            // player must not be started again; PlaySound always replaces it with a new one.
            if (MyApplication.getMediaPlayer() != null) {
                MyApplication.getMediaPlayer().release();
            }

        } catch (Exception ex) {
            Utils.CreateLogFile("Utils.StopSound: " + ex.getMessage());
        }
    }

    public static long StorageAvailable() {
        long available = 0;
        try {
            File internalStorage = Environment.getDataDirectory();
            // Free space of the internal data partition in KiB: 2147483648 free bytes gives
            // 2097152.
            available = internalStorage.getFreeSpace() / 1024;
        } catch (Exception ex) {
            Utils.CreateLogFile("Utils.BatteryLevel: " + ex.getMessage());
        }

        return available;
    }

    public static boolean UpdateLastOffsetByECM() {
        boolean result = false;

        try {
            ECMDoubleValue odometerValue = BluetoothService.getLastOdometerValue();
            if (odometerValue != null) {
                // True when the ECM odometer reading is under an hour (3600 s) old, a far wider
                // window than the 120 seconds GetLastOdometerByTime accepts; any error gives
                // false.
                if ((System.currentTimeMillis() / 1000) - 3600 < odometerValue.getTimestamp().getTime() / 1000) {
                    return true;
                }
            }
        } catch (Exception ex) {
        }

        return result;
    }

    public static double ValidateAccumulatedEngineHours(Event previousEvent, Event currentEvent) {
        double value = 0;
        if (previousEvent != null) {

            try {
                // Gives 0 with no previous event; otherwise the increase in engine hours, where a
                // decrease or a jump above 99 hours becomes 0. Rounded to one decimal: 1200.37 -
                // 1199.5 = 0.87 gives 0.9. A null current event throws inside the try and gives 0.
                value = currentEvent.getElapsedEngineHours() - previousEvent.getElapsedEngineHours();

                if (value > 0)
                    value = currentEvent.getElapsedEngineHours() - previousEvent.getElapsedEngineHours();
                else
                    value = 0;

                if (value > 99 || value < 0)
                    value = 0;
            } catch (Exception ex) {
            }
        }

        return (double) Math.round(value * 10d) / 10d;
    }

    public static double ValidateAccumulatedVehicleKm(Event previousEvent, Event currentEvent) {
        double value = 0;
        if (previousEvent != null) {
            try {

                // The mile difference goes through ConvertMilesToKm, which already rounds to two
                // decimals; a non-positive difference or more than 9999 km becomes 0. A 10-mile
                // increase gives 16.09 km.
                value = Utils.ConvertMilesToKm(currentEvent.getVehicleMiles() - previousEvent.getVehicleMiles());

                if (currentEvent.getVehicleMiles() - previousEvent.getVehicleMiles() > 0)
                    value = Utils.ConvertMilesToKm(currentEvent.getVehicleMiles() - previousEvent.getVehicleMiles());
                else
                    value = 0;

                if (value > 9999 || value < 0)
                    value = 0;
            } catch (Exception ex) {
            }
        }

        return (double) Math.round(value * 100d) / 100d;
    }

    public static double ValidateAccumulatedVehicleMiles(Event previousEvent, Event currentEvent) {
        double value = 0;
        if (previousEvent != null) {
            try {
                // A non-positive difference or one above 9999 miles gives 0; otherwise it is
                // rounded to two decimals, so 1000.126 - 990 gives 10.13.
                value = currentEvent.getVehicleMiles() - previousEvent.getVehicleMiles();

                if (value > 0)
                    value = currentEvent.getVehicleMiles() - previousEvent.getVehicleMiles();
                else
                    value = 0;

                if (value > 9999 || value < 0)
                    value = 0;
            } catch (Exception ex) {
            }
        }

        return (double) Math.round(value * 100d) / 100d;
    }

    public static double ValidateEngineHours(double engineHours) {
        // Values outside 0 to 99999 hours are replaced by 0, not clamped to the nearest limit.
        if (engineHours > 99999 || engineHours < 0)
            engineHours = 0;
        return engineHours;
    }

    public static long ValidateVehicleKM(double vehicleKm) {
        long value = 0;

        // Values outside 0 to 9999999 become 0, then the value is rounded to a whole number: 123.5
        // gives 124 and 123.4 gives 123. NaN passes both comparisons, and Math.round turns it into
        // 0.
        if (vehicleKm > 9999999 || vehicleKm < 0)
            vehicleKm = 0;

        try {
            value = Math.round(vehicleKm);
        } catch (Exception ex) {
        }
        return value;
    }

    public static long ValidateVehicleMiles(double vehicleMiles) {
        long value = 0;

        // Same range test and rounding as ValidateVehicleKM.
        if (vehicleMiles > 9999999 || vehicleMiles < 0)
            vehicleMiles = 0;

        try {
            value = Math.round(vehicleMiles);
        } catch (Exception ex) {
        }
        return value;
    }

    public static AlertDialog.Builder buildVersionControlDialog(String message, final Context context, String actionLabel,
                                                                boolean cancelable) {

        // Update opens this package's page in the store app and falls back to the web store page
        // when no activity handles the store URI. The dialog is non-cancelable in both cases; the
        // cancelable flag only adds a button labelled actionLabel that dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message).setCancelable(false)
                .setPositiveButton(context.getString(R.string.update), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String packageName = context.getPackageName();
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                                    + packageName)));
                        } catch (ActivityNotFoundException e) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                    .parse("https://play.google.com/store/apps/details?id=" + packageName)));
                        }
                    }
                });

        if (cancelable) {
            builder.setNegativeButton(actionLabel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setCancelable(false);
        }

        return builder;
    }

    public static String byteToHex(byte b) {
        String result = "";

        try {
            char hexChars[] = new char[2];
            // Masking with 0xFF maps negative bytes to 128 to 255: (byte) -1 gives "FF" and 10
            // gives "0A"; the high nibble selects the first character.
            int v = b & 0xFF;
            hexChars[0] = hexArray[v >>> 4];
            hexChars[1] = hexArray[v & 0x0F];
            result = new String(hexChars);
        } catch (Exception ex) {
        }

        return result;
    }

    public static String bytesToHex(byte[] bytes) {
        String result = "";
        try {
            // Two characters per byte in order: {0x1F, (byte) 0xA0} gives "1FA0"; an empty array
            // gives "", and a null array throws inside the try and also gives "".
            char[] hexChars = new char[bytes.length * 2];
            for (int j = 0; j < bytes.length; j++) {
                int v = bytes[j] & 0xFF;
                hexChars[j * 2] = hexArray[v >>> 4];
                hexChars[j * 2 + 1] = hexArray[v & 0x0F];
            }

            result = new String(hexChars);
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Verifies if driver canada can transition to DRIVING from
     * On Duty
     * Personal Use
     * Yard Use
     */
    public static boolean canDriverGoToDriving(Driver tempDriver, long driveToTime) {
        boolean result = false;

        try {
            // A null driver, a vehicle whose asset id equals Core.ASSET_ID_NOME, or any exception
            // gives false.
            if (tempDriver != null) {

                if (MySingleton.getInstance().getVehicleProfile() != null && MySingleton.getInstance().getVehicleProfile().getHosAssetId().equals(Core.ASSET_ID_NOME)) {
                    return false;
                }

                // Any event for this driver stamped after the current time blocks the change.
                Event eventAfter = EventBL.GetAfter(tempDriver.getHosDriverId(), System.currentTimeMillis() / 1000);

                if (eventAfter != null) {
                    return false;
                }

                Event lastEventDriver = EventBL.GetLastActiveDutyStatusChangeWithDriver(tempDriver.getHosDriverId());

                if (lastEventDriver != null) {

                    // The last active duty status must be strictly older than driveToTime; an
                    // equal timestamp also blocks the change. With no such event the result stays
                    // false.
                    if (lastEventDriver.getTimestamp() >= driveToTime) {
                        return false;
                    }

                    String currentStatus = EventBL.GetNewDutyStatus(lastEventDriver);

                    // Side effect before the decision: a last status of "D" with a driver-edited
                    // origin is rewritten as automatically recorded, saved and queued for
                    // transfer, even though "D" itself yields false below.
                    if(currentStatus.equals("D") && lastEventDriver.getEventOrigin() == Core.EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal()){
                        lastEventDriver.setEventOrigin(Core.EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                        EventBL.UpdateEvent(lastEventDriver);
                        EventBL.AddEventToTransfer(lastEventDriver, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                    }

                    // The base rule allows driving only from a status other than D, PU and YM;
                    // "SB" allows it, "PU" does not.
                    boolean conditionOne = !currentStatus.equals("D") &&
                            !currentStatus.equals("PU") &&
                            !currentStatus.equals("YM");
                    // Under a Canadian rule set the driver may also move from YM or PU, but only
                    // when exitNotificationsForPU_YM does not return -1.
                    if (Utils.isCanada(tempDriver.getRuleSet())) {


                        boolean notificationNotIgnored = false;
                        notificationNotIgnored = LocalNotificationManager.getInstance().exitNotificationsForPU_YM(tempDriver) != -1;

                        boolean conditionTwo = currentStatus.equals("YM") && notificationNotIgnored;
                        boolean conditionThree = currentStatus.equals("PU") && notificationNotIgnored;

                        result = conditionTwo || conditionThree || conditionOne;
                    } else {
                        result = conditionOne;
                    }
                }
            }
        } catch (Exception ex) {
        }

        return result;
    }

    private boolean canToggleGPS() {
        // Returns true only when the system settings package has an exported receiver with the
        // widget provider class name; a missing settings package gives false.
        PackageManager pacman = MyApplication.GetAppContext().getPackageManager();
        PackageInfo pacInfo = null;

        try {
            pacInfo = pacman.getPackageInfo("com.android.settings", PackageManager.GET_RECEIVERS);
        } catch (PackageManager.NameNotFoundException e) {
            return false; //package not found
        }

        if (pacInfo != null) {
            for (ActivityInfo actInfo : pacInfo.receivers) {
                //test if recevier is exported. if so, we can toggle GPS.
                if (actInfo.name.equals("com.android.settings.widget.SettingsAppWidgetProvider") && actInfo.exported) {
                    return true;
                }
            }
        }

        return false; //default
    }

    /**
     * Utils to check the bit mask property
     *
     * @param n     the number
     * @param mask  the bit mask
     * @return true if the bit mask property exists false otherwise
     */
    public static boolean checkBitMask(int n, int mask) {
        // (6, 4) is true; (6, 5) is false because 6 AND 5 is 4. A mask of 0 is always true.
        return ((n & mask) == mask);
    }

    public static String cleanString(String str) {
        // Commas and the endLine carriage return become ';', the ends are trimmed, then NFD splits
        // accented letters and every non-ASCII character is removed: "Montréal, QC" gives
        // "Montreal; QC". Line feeds are left as they are, and a null str throws.
        str = str.replace(",", ";");
        str = str.replace(endLine, ";");
        str = str.trim();

        return Normalizer.normalize(str, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
    }

    public static boolean copyFileToUSBMemory(File inputFile, String destFolderPath) {
        boolean result = false;
        try {

            // Returns false for a null or empty input file and when the folder cannot be created.
            // The destination is built by plain string concatenation, so destFolderPath must end
            // with a separator.
            if (inputFile != null && inputFile.length() > 0) {

                File folder = new File(destFolderPath);
                if (!folder.exists()) {
                    if (!folder.mkdirs()) {
                        return result;
                    }
                }

                Utils.CreateLogFile("outputFile " + destFolderPath + inputFile.getName());

                // Copies in 1 KiB chunks, and the finally block closes both streams even when a
                // read or write throws. Success is judged only by equal file lengths afterwards;
                // the progress lines go to HOSLogs.csv through CreateLogFile.
                InputStream in = new FileInputStream(inputFile);
                File outputFile = new File(destFolderPath + inputFile.getName());

                OutputStream out = null;
                try {
                    out = new FileOutputStream(outputFile);

                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    out.flush();
                } finally {
                    in.close();
                    if (out != null) {
                        out.close();
                    }
                }

                File outFile = new File(destFolderPath + inputFile.getName());

                Utils.CreateLogFile("inputFile space " + String.valueOf(inputFile.length()));
                Utils.CreateLogFile("outputFile space " + String.valueOf(outFile.length()));

                if (inputFile.length() == outFile.length())
                    result = true;
            }
        } catch (Exception ex) {
            Utils.CreateLogFile(ex.getMessage());
        }
        return result;
    }

    public static void drivingNotification(Notification notification) {
        Context context = MyApplication.GetAppContext();
        String channelId = context.getString(R.string.default_notification_channel_id);

        // From Build.VERSION_CODES.O on, the high-importance channel is created on every call;
        // creating a channel whose id already exists keeps the user's settings for it.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            //Create Android O Notification Channel
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = context.getString(R.string.app_name);
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
                mChannel.setShowBadge(false);
                notificationManager.createNotificationChannel(mChannel);
            }

            // The fixed id 2 makes each driving notification replace the previous one instead of
            // stacking. The alarm then plays unless a driver's new duty status is "SB", per
            // CanPlaySound.
            notificationManager.notify(2, notification);
        }

        if (Utils.CanPlaySound()) {
            PlaySound();
        }
    }

    public static String flipHEX(String data) {
        // flip a two-byte wise hex value (big => little)
        StringBuilder flipped = new StringBuilder(data.length());

        // Reverses byte order two characters at a time from the end: "A1B2C3" gives "C3B2A1". The
        // input needs an even length; with "ABC" the loop stops before the first character and
        // returns "BC".
        for (int i = data.length(); i > 1; i -= 2) {
            flipped.append(data.substring(i - 2, i));
        }
        return flipped.toString();
    }

    public static String formatDate(Date date, TimeZone timeZone) {
        // 12-hour clock with an AM/PM marker; no locale is passed, so the marker text follows the
        // device's default locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm aa");
        dateFormat.setTimeZone(timeZone);
        return dateFormat.format(date);
    }

    public static String formatReport(Date date, TimeZone timeZone) {
        // Underscores stand in for spaces and colons; hh gives hours on the 12-hour clock.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_hh_mm_ss");
        dateFormat.setTimeZone(timeZone);
        return dateFormat.format(date);
    }

    public static SSLContext getATSSLContext() throws NoSuchAlgorithmException {
        // The TLSv1.2 context is created before the try, so it is returned even if loading the key
        // fails; an SSLContext that was never initialized throws when it is used.
        SSLContext sslContext = SSLContext.getInstance("TLSv1.2");

        try {
            KeyStore tks = KeyStore.getInstance("PKCS12");

            // The client certificate is a PKCS12 asset named after the app identifier plus ".p12";
            // if that asset cannot be opened, the other asset name below is used instead.
            String privateKey = Utils.getFMCSAPrivateKeyName();

            InputStream stream;
            try{
                stream = MyApplication.GetAppContext().getAssets().open(privateKey);
            }catch(Exception ex){
                stream = MyApplication.GetAppContext().getAssets().open("apollo.p12");
            }

            try {
                tks.load(stream, "KEYSTORE_PASSWORD".toCharArray());
            } finally {
                stream.close();
            }

            KeyManagerFactory kmf = KeyManagerFactory.getInstance("X509");
            kmf.init(tks, "KEYSTORE_PASSWORD".toCharArray());

            // Only key managers are supplied; null trust managers mean the platform's default
            // trust store checks the server. After this, a new CookieManager is installed as the
            // process-wide CookieHandler each time this method runs.
            sslContext.init(kmf.getKeyManagers(), null, null);

            //handle cookies
            CookieHandler.setDefault(new CookieManager());

        } catch (Exception ex) {
            Utils.CreateLogFile("Utils.getATSSLContext: " + ex.getMessage());
        }

        return sslContext;
    }

    public static File getAlbumStorageDirHOS() {
        File albumDir;

        // Returns null, not a File, when the folder is missing and cannot be created.
        albumDir = new File(Core.STORAGE_PATH_HOS);

        if (!albumDir.exists()) {
            if (!albumDir.mkdirs()) {
                return null;
            }
        }

        return albumDir;
    }

    public static String getAppIdentifierPath() {
        String ident = "";

        try {
            String packageName = MyApplication.GetAppContext().getPackageName();
            // Splits the package name on literal dots. Only a two-part name is used: its first
            // part is kept if it is in the list below, any other first part becomes the literal
            // fallback identifier, and a name with more or fewer parts returns "". So "fl.x" gives
            // "fl" and "com.a.b" gives "".
            String[] res = packageName.split(Pattern.quote("."));

            if (packageName.length() > 0 && res.length == 2) {
                ident = res[0];

                if (!(ident.equals("in") ||
                        ident.equals("fl") ||
                        ident.equals("ag") ||
                        ident.equals("su") ||
                        ident.equals("ct") ||
                        ident.equals("se") ||
                        ident.equals("tt") ||
                        ident.equals("as") ||
                        ident.equals("ats") ||
                        ident.equals("mt") ||
                        ident.equals("e7") ||
                        ident.equals("fh") ||
                        ident.equals("pi") ||
                        ident.equals("fz") ||
                        ident.equals("is") ||
                        ident.equals("bs") ||
                        ident.equals("kt") ||
                        ident.equals("gp") ||
                        ident.equals("pp") ||
                        ident.equals("ep") ||
                        ident.equals("ch") ||
                        ident.equals("ez") ||
                        ident.equals("rd") ||
                        ident.equals("em") ||
                        ident.equals("hl"))) {

                    ident = "apollo";
                }
            }

        } catch (Exception ex) {
            Utils.CreateLogFile("Utils.getAppIndentifierPath: " + ex.getMessage());
        }

        return ident;
    }

    /**
     * fmiCount - Octets in [4]
     *
     * @param dtcHex code that contains a hex value of the error code
     * @return return the count of the hex data byte
     */
    public static int getCountFromHexDTC(String dtcHex) {

        // Reads the fourth byte (characters 6 and 7) and keeps its low seven bits: "00000085"
        // gives 0x85 & 0x7F = 5. Shorter or null input gives 0.
        if (dtcHex != null && dtcHex.length() >= 8) {
            int intMask = Integer.valueOf("7F", 16);
            String countHex = dtcHex.substring(6, 8);
            return Integer.valueOf(countHex, 16) & intMask;
        }

        return 0;
    }

    public static String getDNSByFlavor() {
        // Returns a fixed host name when isBlueStartConfig is true and "" otherwise.
        if (Utils.isBlueStartConfig()) {
            return "livetrack.example";
        }

        return "";

    }

    public static int getDeviceImageFromDevice(Core.BTDeviceType type) {
        // Drawables are looked up by name at run time, so a missing drawable yields 0 rather than
        // a build error; several device types share one image, and any unlisted type gets the app
        // icon. A null type throws in the switch.
        Context ctx = MyApplication.GetAppContext();
        switch (type) {

            case HARPBT_XIRGO_6300:
                return ctx.getResources().getIdentifier("harpbt", "drawable", ctx.getPackageName());
            case PT:
            case PT40:
                return ctx.getResources().getIdentifier("pt", "drawable", ctx.getPackageName());
            case SYRUS:
                return ctx.getResources().getIdentifier("syrus", "drawable", ctx.getPackageName());
            case LMU:
            case LMUSerial:
                return ctx.getResources().getIdentifier("lmu", "drawable", ctx.getPackageName());
            case LMU3640:
            case LMU3640M:
                return ctx.getResources().getIdentifier("lmu3640", "drawable", ctx.getPackageName());
            case BLUE_LINK:
                return ctx.getResources().getIdentifier("bluelink", "drawable", ctx.getPackageName());
            case ST20:
                return ctx.getResources().getIdentifier("st20", "drawable", ctx.getPackageName());
            case VEOSPEHRE:
                return ctx.getResources().getIdentifier("veoshpere", "drawable", ctx.getPackageName());
            case ATBS:
                return ctx.getResources().getIdentifier("atbs", "drawable", ctx.getPackageName());
            case IOSIX:
                return ctx.getResources().getIdentifier("mini", "drawable", ctx.getPackageName());
            case GNX:
                return ctx.getResources().getIdentifier("gnx", "drawable", ctx.getPackageName());
            case AK:
                return ctx.getResources().getIdentifier("ak", "drawable", ctx.getPackageName());
            case TELTONIKA:
            case GEOMETRIS:
                return ctx.getResources().getIdentifier("teltonika", "drawable", ctx.getPackageName());
            case VT7:
                return ctx.getResources().getIdentifier("vt7", "drawable", ctx.getPackageName());
            case AX:
                return ctx.getResources().getIdentifier("ax", "drawable", ctx.getPackageName());
            case AX11:
                return ctx.getResources().getIdentifier("ax11", "drawable", ctx.getPackageName());
            case LX:
                return ctx.getResources().getIdentifier("lx", "drawable", ctx.getPackageName());
            case ELD4U:
                return ctx.getResources().getIdentifier("eld4u", "drawable", ctx.getPackageName());
            case XIRGO_2500:
                return ctx.getResources().getIdentifier("xirgo2500", "drawable", ctx.getPackageName());
            default:
                return ctx.getResources().getIdentifier("app_icon", "drawable", ctx.getPackageName());
        }
    }

    private static String getFMCSAPrivateKeyName() {
        String privateKey;

        try {
            // The asset name is the identifier from getAppIdentifierPath plus ".p12"; when that
            // identifier is "" the name is just ".p12".
            String ident = Utils.getAppIdentifierPath();
            privateKey = ident + ".p12";
        } catch (Exception ex) {
            privateKey = "apollo.p12";
            Utils.CreateLogFile("Utils.getFMCSAPrivateKeyName: " + ex.getMessage());
        }

        return privateKey;
    }

    public static String getFMCSAUSBDir() {
        String folderPath = "";

        // Checks each entry under /storage for a marker file ELDUSBTX.txt and returns the path of
        // the first volume whose marker text equals the expected text, or "" when none does or
        // /storage cannot be listed. Lines are joined without separators before comparing, and
        // unreadable markers are skipped.
        File file = new File("/storage");
        File[] listFiles = file.listFiles();
        if (listFiles == null)
            return folderPath;
        for (File f : listFiles) {
            File usbText = new File(f.getPath() + "/ELDUSBTX.txt");
            if (usbText.exists()) {
                StringBuilder text = new StringBuilder();

                try {
                    BufferedReader br = new BufferedReader(new FileReader(usbText));
                    String line;

                    while ((line = br.readLine()) != null) {
                        text.append(line);
                    }
                    br.close();
                    line = text.toString();

                    String expectedLine = "xx3nydypV5xG1sg1mD3HylVsP5djhyICYNxCf7oHl8BuzcGMccs730PGG9bkuC6V1AGn6IRtxUPYvlvDxfbOkSpaTMV8hXsCVDEnmsMedi1D6zAYvBHRcktEkv3mxHLHlG1bN3vMSm2VIAh4EZXMmH430yt5BT5cuaskMIVvHpK45QKLGNVYq207NEzv1WGfsaR7vfvydV3hWrgJ2VwdSpml98ASRyifrgXq1UsMMtZq6ZvgvS41ou4BmgwnyVGEWB0PtVNKa9kXLlYLNWVgyc1rjB2LbPThLZPHFLylBRhGgbFCDsyNbZ89SQJKHdXT6k2GvdUd93c0rAaLAEOgprKuMAYFl3whIaKF6YkqkqaIpvTdvZJjaDIzUn4tqxcA4MqjbRiyKF1JIyIWNuZaxPu8ozn4UTULdsxiNiOfd5aW4iwGUPFJF2GJaxHk8kahFjFNIooOgKMv2nyG5wjtMrMIGlRxfY8Fo3MxRTyAk9tA8EhtT53CYwojCTOis0k2FEOrNKztLAwkWOsmpqxEJ0WeRJosUeAGQxj1htP9pPVFDQG5Ivn4KIjRXAiYjrdk6TxbJwCmgugVKgACdZE004fBaVXvv97IwFhFo8dV6tyTdR6xu1QipqKpIJU9Na7YWK9FGHjQ4C3Yymk8AlUnLwO0HpJOy5sxKHJrHVhIhMpTa1NflWAIjuRFnNrZWeGJUJYk8jWXVSPjW4XOvXqwhByxzylvpNETJVNEiPxIU30BszQCYK7vuQofyL8rXuFoxhWYscByeHZJAJ6yMc0bsbtrRUcQJpmzsnm9uZ2gwiK1Sy8RyLFHuiStKJag3qL2dmKClUvFIUiAVzUwRA16SoshjTOlPN3FBGdkJwr8ZYzJCSCedxVvdTGcqCqFETrhAZzRZFB4KG3xhMzQbbV2bOdugUlRmxIr3WVr3Z0Yfe1O9cNTjHqtAhZVMwztVLgqII1e8jw9UkJw1EEU0Pp8JDRXSS93eUePTqFKBDHPtJXkwsP3U2b5S6wNqVlJJA3Jtgx9tA1v2cK2nFFjjyxY7mCxPGpZHL2TztgBfUDB6LYLH0mAizh6IEjcEhy6nG3bfU8Tgdg1zgqGBW9sO3tZ3jv7F4wb3RjUiTC9eBfo8u7CnSEVqTnVx0GafaHcLjYwhEzOQMuugWTJYKlA2zO852INEuGJQ1OiWC9AKkk0DuPMQc2azRzrUnGZkPKLWqLw4hjYcB826QBn2M63Q01b6WfXaRaOkcOVsKgPiocSmk0Vx2PvgcK40JLp7dsquITiGeMzWghGQXRKDIIpOCbctOhy7cWtiB4Fo48Kc3zQhV6od2ILIsh1lPBsHpxGdqgHXRilM5SkKaLttuzj3qIdNBPscWKJQk766lAX4i7UFwyL9SAo2uzeIC610Cr2zCxbdezIWGq3iH0rLGZZaNhkotLTlDnbsl4hduCYfbuBnZBCLVnCvl0QI2AdCSgSDmUmdoBNwblEWnJnUPLNQ963jSYsdCK3kN3yJf7FiBK534blc8PxKhtogKpnufExWlVN2eW8b8RnwEdWqX88CfREUfRNTjK5FDDI5UHWSDAMngOTNTtTy4imAewpVmcTg378y1ynTp3is9vgsiwD3uWhmXDJz39EnlS5BcyvvpK2Vk2PtZ6pU4Y4x78iY8bISv0B4SRhwg8sr0uRrOzKlYt62j6yvpGNylINjMwfSOmSEPVaAZlvLfU6CLsgk5DjYcSbAprZewjMM39C4K3i1Y8vqOqCUjoX8LBnBx631ewMWAc285Kqq3hPPhoinzm7a85lpm7aL6nu6mq9xjMzcEvXyc7AKDgEz8fwVEanYBmddcR5lkVJBk4Wtm4PQL3CAOo2W5KMbuHGnUpQ2qIPmx0iRar3fsTqhLPLH5chIsRdTbPkVBPn3ESImsWUeb8520P2gSCSIPmM6UTbtPSzu1SbeoWVwwFcTZPJx1srz7ulHYsSw8m3yxyaJv7KjhPtTv54bB4eAbR7WvguB7nL";

                    if (line.equals(expectedLine)) {
                        return f.getPath();
                    }
                } catch (Exception ex) {
                }
            }
        }

        return folderPath;
    }

    /**
     * fmi - Octets in [3]
     *
     * @param dtcHex code that contains a hex value of the error code
     * @return return the fmi of the hex data byte
     */
    public static int getFMIFromHexDTC(String dtcHex) {

        // Reads the third byte (characters 4 and 5) and keeps its low five bits: "0000E5" gives
        // 0xE5 & 0x1F = 5. The top three bits of that byte belong to the SPN in getSPNFromHexDTC.
        // Shorter or null input gives -1.
        if (dtcHex != null && dtcHex.length() >= 6) {
            int intMask = Integer.valueOf("1F", 16);
            String fmiHex = dtcHex.substring(4, 6);
            return Integer.valueOf(fmiHex, 16) & intMask;
        }

        return -1;
    }

    public static String getGeoLocation() {
        GPSLocation location = GPSService.getGpsLocation();

        // "" covers no reading, no description and the "Unknown" placeholder, so callers need only
        // one check.
        if (location == null || location.getGeoLocationDescription() == null ||
                location.getGeoLocationDescription().length() <= 0 ||
                "Unknown".equals(location.getGeoLocationDescription()))
            return "";


        return location.getGeoLocationDescription();
    }

    public static String getIPByFlavor() {
        // The first matching flavor decides. For one group the address comes from the "URL_HOS"
        // preference, and when that is empty the default is both returned and saved there, so
        // later reads find it.
        String value = "203.0.113.10";

        if (Utils.isBlueStartConfig())
            value = "203.0.113.20";
        else if (Utils.isEldTestConfig())
            value = "203.0.113.30";
        else if (Utils.isApolloAllConfig()) {
            value = Utils.GetValue("URL_HOS");
            if (value != null && value.length() > 0) {
            } else {
                value = "203.0.113.10";
                SaveKey("URL_HOS", value);
            }
        } else if (Utils.isFlavorInEnvironment2())
            value = "203.0.113.40";

        return value;
    }

    public static String getIPByFlavorDVIR() {
        // Same scheme as getIPByFlavor with its own default and the "URL_DVIR" preference.
        String value = "203.0.113.50";

        if (Utils.isBlueStartConfig())
            value = "203.0.113.20";
        else if (Utils.isEldTestConfig())
            value = "203.0.113.30";
        else if (Utils.isApolloAllConfig()) {
            value = Utils.GetValue("URL_DVIR");
            if (value != null && value.length() > 0) {
            } else {
                value = "203.0.113.50";
                SaveKey("URL_DVIR", value);
            }
        } else if (Utils.isFlavorInEnvironment2())
            value = "203.0.113.40";

        return value;
    }

    public static String getLastDigitVin(String value) {
        String lastDigitsVin = "";
        try {
            // Dashes are removed, then the first six characters are taken; shorter values are
            // padded on the right with '_': "AB-12" gives "AB12__". A null value gives "".
            value = value.replace("-", "");

            if (value.length() < 6)
                lastDigitsVin = RightPad(value, 6, '_');
            else
                lastDigitsVin = value.substring(0, 6);
        } catch (Exception ex) {
        }

        return lastDigitsVin;
    }

    /**
     * Gets the latitude of the current GPS location, or else of the event, for Canadian rule sets
     *
     * @param event   fallback event
     * @param ruleSet the driver's rule set
     * @return the latitude, or an empty string
     */
    public static String getLatitude(Event event, int ruleSet) {
        String latitude = "";

        if (Utils.isCanada(ruleSet)) {
            GPSLocation lastGPSLocation = GetGPSLocation();
            // A latitude of 0 is the placeholder GetGPSLocation returns when the reading is more
            // than 150 seconds from now, so the event's stored latitude is used then; rule sets
            // outside Canada always give "".
            if (lastGPSLocation != null && lastGPSLocation.getLatitude() != 0) {
                latitude = String.valueOf(lastGPSLocation.getLatitude());
            } else if (event != null) {
                latitude = event.getLatitude();
            }
        }

        return latitude;
    }

    public static String getLocalizedResources(Context mContext, Locale desiredLocale, int resId) {
        // Reads one string in desiredLocale through a configuration context, leaving the app's
        // current locale as it was.
        Configuration conf = mContext.getResources().getConfiguration();
        Configuration newConfig = new Configuration(conf);
        newConfig.setLocale(desiredLocale);
        Context localizedContext = mContext.createConfigurationContext(newConfig);
        return localizedContext.getResources().getString(resId);
    }

    public static String getNameDVIR(Core.DVIRFormTemplate dvirFormTemplate, Context context) {
        int idName;

        // Templates not listed here, including null, give "".
        if (dvirFormTemplate == Core.DVIRFormTemplate.CANADA_SCHEDULE_1)
            idName = R.string.item_dvir_name_canada;
        else if (dvirFormTemplate == Core.DVIRFormTemplate.CANADA_SCHEDULE_2)
            idName = R.string.item_dvir_name_canada_2;
        else if (dvirFormTemplate == Core.DVIRFormTemplate.CANADA_SCHEDULE_3)
            idName = R.string.item_dvir_name_canada_3;
        else if (dvirFormTemplate == Core.DVIRFormTemplate.CANADA_QUEBEC_LIST_1)
            idName = R.string.item_dvir_quebec_title_lista1;
        else if (dvirFormTemplate == Core.DVIRFormTemplate.CANADA_QUEBEC_LIST_2)
            idName = R.string.item_dvir_quebec_title_lista2;
        else if (dvirFormTemplate == Core.DVIRFormTemplate.CANADA_QUEBEC_LIST_3)
            idName = R.string.item_dvir_quebec_title_lista3;
        else if (dvirFormTemplate == Core.DVIRFormTemplate.CRANE)
            idName = R.string.item_dvir_name_crane;
        else if (dvirFormTemplate == Core.DVIRFormTemplate.UNITED_STATES)
            idName = R.string.item_dvir_name_eu;
        else
            return "";

        return context.getString(idName);
    }

    public static Notification getNotification() {
        NotificationCompat.Builder mNotifyBuilder;
        Context context = MyApplication.GetAppContext();
        String channelId = context.getString(R.string.default_notification_channel_id);
        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.setAction("ACTION_DELETE_NOTIFICATION");
        // All three PendingIntents use request code 0 but different actions, so Android keeps them
        // distinct; tapping or dismissing sends ACTION_DELETE_NOTIFICATION, and each driver button
        // sends its own lock action to NotificationReceiver.
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context,
                0, intent, PendingIntent.FLAG_IMMUTABLE);

        Intent lockDriverIntent = new Intent(context, NotificationReceiver.class);
        lockDriverIntent.setAction("ACTION_LOCK_DRIVER");

        Intent lockCoDriverIntent = new Intent(context, NotificationReceiver.class);
        lockCoDriverIntent.setAction("ACTION_LOCK_CODRIVER");

        PendingIntent lockDriverPendingIntent = PendingIntent.getBroadcast(context,
                0, lockDriverIntent, PendingIntent.FLAG_IMMUTABLE);

        PendingIntent lockCoDriverPendingIntent = PendingIntent.getBroadcast(context,
                0, lockCoDriverIntent, PendingIntent.FLAG_IMMUTABLE);

        Uri soundUri = Uri.parse("android.resource://" + MyApplication.GetAppContext().getPackageName() + "/2131820545");

        Driver coDriver = MySingleton.getInstance().getCoDriver();

        // The first action reads the user name from the active driver, so a null active driver
        // throws here; ShowSystemAlert catches and logs that. The co-driver action is added only
        // when there is a co-driver. The notification removes
        // itself after 60000 ms, and tapping it sends the same broadcast as dismissing it.
        mNotifyBuilder = new NotificationCompat.Builder(context, channelId)
                .setContentTitle(context.getString(R.string.warning))
                .setContentText(context.getString(R.string.select_driver_driving))
                .setPriority(Notification.PRIORITY_HIGH)
                .setSmallIcon(R.drawable.app_icon)
                .setTicker(context.getString(R.string.app_name))
                .addAction(R.drawable.ic_drive_eta_pink_32dp, MySingleton.getInstance().getActiveDriver().getHosUserName(), lockDriverPendingIntent)
                .setTimeoutAfter(60000L)
                .setSound(soundUri)
                .setDeleteIntent(deletePendingIntent)
                .setContentIntent(deletePendingIntent)
                .setOnlyAlertOnce(true)
                .setWhen(System.currentTimeMillis());

        if (coDriver != null) {
            mNotifyBuilder.addAction(R.drawable.ic_drive_eta_pink_32dp, coDriver.getHosUserName(), lockCoDriverPendingIntent);
        }

        return mNotifyBuilder.build();
    }

    public static int getPortByFlavor() {
        // The first matching flavor wins, and each later branch runs only when every earlier check
        // failed; the default port applies when none matches.
        int value = 9498;

        if (Utils.is2BroConfig() || Utils.is305EldConfig())
            value = 9496;
        else if (Utils.isFleetillaConfig() || Utils.isTranksmartConfig())
            value = 9497;
        else if (Utils.isApolloAllConfig())
            value = 9498;
        else if (Utils.isTopTrackingConfig())
            value = 9499;
        else if (Utils.isBlueStartConfig())
            value = 9498;
        else if (Utils.isEldTestConfig())
            value = 9498;
        else if (Utils.isRandEldConfig())
            value = 9494;
        else if (Utils.isFlavorInEnvironment2())
            value = 9495;

        return value;
    }

    public static int getPortByFlavorDVIR() {
        // Same first-match rule as getPortByFlavor with the DVIR defaults.
        int value = 9196;

        if (Utils.isBlueStartConfig())
            value = 9196;
        else if (Utils.isEldTestConfig())
            value = 9196;
        else if (Utils.isRandEldConfig())
            value = 9394;
        else if (Utils.isFlavorInEnvironment2())
            value = 9395;

        return value;
    }

    public static int getRotation(Context context, int cameraSensorOrientation) {
        // Maps the camera sensor code to degrees: 0 gives 90, 2 gives -90, 3 gives 180, and any
        // other code, including 1, gives 0, which CompressBitmap treats as no rotation. The
        // context is not used.
        if (cameraSensorOrientation == 0)
            return 90;
        if (cameraSensorOrientation == 2)
            return -90;
        if (cameraSensorOrientation == 3)
            return 180;

        return 0;
    }

    /**
     * Extracts the SPN from the DTC hex value
     *
     * @param dtcHex code that contains a hex value of the error code
     * @return return the spn of the hex data byte
     */
    public static String getSPNFromHexDTC(String dtcHex) {
        if (dtcHex != null && dtcHex.length() >= 6) {
            // Bytes are in little-endian order: the SPN is the top three bits of the third byte,
            // then the second byte, then the first. For "1A2BE5": E5 & E0 = E0, shifted right 5
            // gives 7, written "07"; "07" + "2B" + "1A" = 0x072B1A = 469786. DecToHex writes 0 as
            // "00", so the string always has six digits.
            String thirdByteHex = dtcHex.substring(4, 6);
            String secondByteHex = dtcHex.substring(2, 4);
            String firstByteHex = dtcHex.substring(0, 2);

            int intMask = Integer.valueOf("E0", 16);
            int intSource = Integer.valueOf(thirdByteHex, 16);
            intSource = intSource & intMask;
            String spnHex = DecToHex((intSource >> 5)) + secondByteHex + firstByteHex;

            return String.valueOf(Integer.valueOf(spnHex, 16));
        }

        return "";
    }

    public static ComponentName getTopActivityInForeground(Context context) {
        ComponentName cn;

        // Before Lollipop the top task's activity is read; from Lollipop on only this process's
        // own memory state is queried, and its importanceReasonComponent may be null, so callers
        // must handle null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            List<ActivityManager.RunningTaskInfo> runningTaskInfo = am.getRunningTasks(1);

            cn = runningTaskInfo.get(0).topActivity;
        } else {
            ActivityManager.RunningAppProcessInfo foregroundAppProcessInfo = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(foregroundAppProcessInfo);
            cn = foregroundAppProcessInfo.importanceReasonComponent;
        }

        return cn;
    }

    public static Notification getUnidentifiedNotification() {
        NotificationCompat.Builder mNotifyBuilder;
        Context context = MyApplication.GetAppContext();
        String channelId = context.getString(R.string.default_notification_channel_id);

        // Same channel, timeout and delete handling as getNotification, but with the
        // vehicle-moving text and no driver buttons; it does not read the active driver, so it
        // works when none is set.
        Intent deleteIntent = new Intent(context, NotificationReceiver.class);
        deleteIntent.setAction("ACTION_DELETE_NOTIFICATION");
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context,
                0, deleteIntent, PendingIntent.FLAG_IMMUTABLE);

        Uri soundUri = Uri.parse("android.resource://" + MyApplication.GetAppContext().getPackageName() + "/2131820545");

        mNotifyBuilder = new NotificationCompat.Builder(context, channelId)
                .setContentTitle(context.getString(R.string.warning))
                .setContentText(context.getString(R.string.vehicle_moving))
                .setPriority(Notification.PRIORITY_HIGH)
                .setSmallIcon(R.drawable.app_icon)
                .setTicker(context.getString(R.string.app_name))
                .setTimeoutAfter(60000L)
                .setSound(soundUri)
                .setDeleteIntent(deletePendingIntent)
                .setContentIntent(deletePendingIntent)
                .setOnlyAlertOnce(true)
                .setWhen(System.currentTimeMillis());

        return mNotifyBuilder.build();
    }

    public static byte[] hexStringToByteArray(String s) {
        // Two characters per byte: "0AFF" gives {10, -1}. The length must be even, since an odd
        // length reads past the end and throws.
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    public static String hexToAscii(String hexStr) {
        // Each pair of hex digits becomes one char: "4869" gives "Hi". The length must be even.
        StringBuilder output = new StringBuilder();

        for (int i = 0; i < hexStr.length(); i += 2) {
            String str = hexStr.substring(i, i + 2);
            output.append((char) Integer.parseInt(str, 16));
        }

        return output.toString();
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // With nothing focused, a new unattached View stands in so there is an object to take a
        // window token from.
        View focusView = activity.getCurrentFocus();
        if (focusView == null) {
            focusView = new View(activity);
        }
        inputManager.hideSoftInputFromWindow(focusView.getWindowToken(),
                InputMethodManager.RESULT_UNCHANGED_SHOWN);
    }

    public static boolean is2BroConfig() {
        // Like every check of this form below, this tests the fixed text "vsapp" in lower case;
        // "vsapp" does not contain "b2", so this returns false.
        if ("vsapp".toLowerCase().contains("b2"))
            return true;

        return false;
    }

    public static boolean is305EldConfig() {
        if ("vsapp".toLowerCase().contains("eld305"))
            return true;

        return false;
    }

    public static boolean isATSVeosphereConfig() {
        if ("vsapp".toLowerCase().contains("atsveosphere")) {
            return true;
        }
        return false;
    }

    public static boolean isAlaska(int ruleSet) {
        if (ruleSet == 17 || ruleSet == 18) {
            return true;
        }
        return false;
    }

    public static boolean isAlberta(int ruleSet) {
        if (ruleSet == 20) {
            return true;
        }
        return false;
    }

    public static boolean isAllFleetillaConfig() {
        // Decided by the package-name identifier "fl", since isFleetillaLXConfig returns false.
        if (Utils.getAppIdentifierPath().equals("fl") || Utils.isFleetillaLXConfig()) {
            return true;
        }

        return false;
    }

    public static boolean isAllowToUseCanada() {
        boolean result = false;

        // Needs both the flavor permission and the client's canadaEnabled flag equal to 1; with no
        // client loaded it is false.
        HosClient client = MySingleton.getInstance().getHosAppClient();

        if (Utils.isFlavorAllowToUseCanada() && client != null && client.getCanadaEnabled() == 1) {
            result = true;
        }

        return result;
    }

    public static boolean isApolloAllConfig() {
        // None of these patterns occur in the fixed text "vsapp", so this returns false and
        // getIPByFlavor never reads the stored addresses.
        return "vsapp".toLowerCase().contains("apollo") ||
                "vsapp".toLowerCase().contains("genericForVideo") ||
                "vsapp".toLowerCase().contains("apolloSuntech") ||
                "vsapp".toLowerCase().contains("apolloVeosphere") ||
                "vsapp".toLowerCase().contains("apolloGarmin")
                ||
                "vsapp".toLowerCase().contains("apolloDVIR") ||
                "vsapp".toLowerCase().contains("apolloVT7");

    }

    public static boolean isApolloConfig() {
        if ("vsapp".toLowerCase().contains("apollo")) {
            return true;
        }
        return false;
    }

    public static boolean isAppInForeground(Context context) {
        // Before Lollipop, compares the top task's package with this app's; from Lollipop on,
        // checks this process's importance and counts both foreground and visible as in front.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            List<ActivityManager.RunningTaskInfo> runningTaskInfo = am.getRunningTasks(1);

            ComponentName cn = runningTaskInfo.get(0).topActivity;
            String currentPackage = cn.getPackageName();

            if (currentPackage.toLowerCase().equals(context.getPackageName().toLowerCase())) {
                return true;
            }
        } else {
            ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(appProcessInfo);

            return appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    || appProcessInfo.importance
                    == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
        }

        return false;
    }

    public static boolean isAsphalt(int ruleSet) {
        if (ruleSet == 13 || ruleSet == 14) {
            return true;
        }
        return false;
    }

    public static boolean isBlueAgentConfig() {
        if ("vsapp".toLowerCase().contains("blueagent")) {
            return true;
        }
        return false;
    }

    public static boolean isBlueStartConfig() {
        if ("vsapp".toLowerCase().contains("bluestart")) {
            return true;
        }
        return false;
    }

    public static boolean isBluetoothConfig() {
        // True unless one of the five listed checks matches; with the fixed flavor text every one
        // of them is false, so this returns true.
        if (isFleetillaLXConfig() || isSuntechConfig() || isVeosphereConfig() || isVT7Config() || isLMUSerialConfig()) {
            return false;
        }

        return true;
    }

    public static boolean isCalifornia(int ruleset) {
        if (ruleset == 2 || ruleset == 15) {
            return true;
        }
        return false;
    }

    public static boolean isCanada(int ruleSet) {
        // Canadian rule sets are 5, 6, 19 (isOilfieldCanada) and 20 (isAlberta); isCanadaOnly
        // accepts only 5 and 6.
        return ruleSet == 5 ||
                ruleSet == 6 || isOilfieldCanada(ruleSet) || isAlberta(ruleSet);
    }

    public static boolean isCanadaDVIR(Core.DVIRFormTemplate dvirFormTemplate) {
        if (dvirFormTemplate == Core.DVIRFormTemplate.CANADA_QUEBEC_LIST_1
                || dvirFormTemplate == Core.DVIRFormTemplate.CANADA_QUEBEC_LIST_2
                || dvirFormTemplate == Core.DVIRFormTemplate.CANADA_QUEBEC_LIST_3
                || dvirFormTemplate == Core.DVIRFormTemplate.CANADA_SCHEDULE_1
                || dvirFormTemplate == Core.DVIRFormTemplate.CANADA_SCHEDULE_2
                || dvirFormTemplate == Core.DVIRFormTemplate.CANADA_SCHEDULE_3)
            return true;

        return false;
    }

    public static boolean isCanadaOnly(int ruleset) {
        if (ruleset == 5 ||
                ruleset == 6) {
            return true;
        }
        return false;
    }

    public static boolean isCloudHawkConfig() {
        if ("vsapp".toLowerCase().contains("cloudhawk")) {
            return true;
        }
        return false;
    }

    public static boolean isConnect247Config() {
        if ("vsapp".toLowerCase().contains("connect247")) {
            return true;
        }
        return false;
    }

    public static boolean isConnectionStateDisponible() {
        if (isFleetillaLXConfig() || Utils.isVT7Config() || isLMUSerialConfig()) {
            return false;
        }

        return true;
    }

    public static boolean isDVIRConfig() {
        if ("vsapp".toLowerCase().contains("dvir")) {
            return true;
        }
        return false;
    }

    /**
     * Checks if a date is before the current date
     *
     * @param utcDateToCompare timestamp to compare (UTC)
     * @return boolean value (true: if utcDate is before date server or false if not)
     */
    public static boolean isDateBeforeDateServer(long utcDateToCompare) {
        try {
            // Shifts the UTC timestamp by the device zone's current offset before comparing it
            // with the stored server date: at UTC-5 the offset is -18000 seconds, so the test is
            // utcDateToCompare - 18000 < server date. Any error gives false.
            long utcServerDate = GetDateFromServer();
            TimeZone tz = TimeZone.getDefault();
            Calendar c1 = GregorianCalendar.getInstance(tz);
            int offset = tz.getOffset(c1.getTimeInMillis()); // get offset in milliseconds
            offset = offset / 1000; // convert offset to seconds

            return (utcDateToCompare + offset) < utcServerDate;

        } catch (Exception ex) {

        }
        return false;
    }

    /**
     * Describes whether a date is before the server date
     *
     * @param utcDateToCompare timestamp to compare (UTC)
     * @return text with both dates and the result of the comparison
     */
    public static String isDateBeforeDateServer2(long utcDateToCompare) {
        // Runs the same comparison as isDateBeforeDateServer but returns text: "before FALSE"
        // marks the case where the shifted time is earlier than the server date, and "NOT before
        // TRUE" the other case.
        long utcServerDate = GetDateFromServer();


        TimeZone tz = TimeZone.getDefault();
        Calendar c1 = GregorianCalendar.getInstance(tz);
        int offset = tz.getOffset(c1.getTimeInMillis()); // get offset in milliseconds
        offset = offset / 1000; // convert offset to seconds

        if((utcDateToCompare + offset) < utcServerDate){
            try {
                String value = "Today is " + new Date(utcDateToCompare * 1000L) + " and Server Date (GMT) is:" + new Date((utcServerDate - offset) * 1000L) + " Today is before FALSE";

                return value;
            } catch (Exception ex) {
            }
        }



        return "Today is " + new Date(utcDateToCompare * 1000L) + " and Server Date (GMT) is:" + new Date((utcServerDate - offset) * 1000L) + " Today is NOT before TRUE";
    }

    public static boolean isDeviceAllowToUseCanada(Core.BTDeviceType deviceConnected){
        boolean result = false;

        // The first check returns false. After it, the first matching flavor decides which device
        // types are accepted; the last branch's check returns true and accepts any device, so a
        // flavor matching none of the earlier checks is allowed.
        if (Utils.AurelioCertification())
            return true;

        if (Utils.isApolloConfig()) {
            result = deviceConnected == Core.BTDeviceType.IOSIX ||
                    deviceConnected == Core.BTDeviceType.GEOMETRIS;
        } else if (Utils.isFleetHawksConfig()) {
            result = deviceConnected == Core.BTDeviceType.IOSIX;
        } else if (Utils.isPioneersConfig()) {
            result = deviceConnected == Core.BTDeviceType.IOSIX;
        } else if (Utils.isIsotrackConfig()) {
            result = deviceConnected == Core.BTDeviceType.GEOMETRIS ||
                    deviceConnected == Core.BTDeviceType.LMU3640;
        } else if (Utils.isFleetWazeConfig()) {
            result = deviceConnected == Core.BTDeviceType.GEOMETRIS;
        } else if (Utils.isCloudHawkConfig()) {
            result = deviceConnected == Core.BTDeviceType.GEOMETRIS;
        } else if (Utils.isELDMandateConfig()) {
            result = deviceConnected == Core.BTDeviceType.GEOMETRIS;
        } else if (Utils.isConnect247Config()) {
            result = deviceConnected == Core.BTDeviceType.GEOMETRIS;
        } else if (Utils.isIndoCamConfig()) {
            result = deviceConnected == Core.BTDeviceType.GEOMETRIS;
        } else if (Utils.isISPPConfig()) {
            result = deviceConnected == Core.BTDeviceType.GEOMETRIS;
        } else if (Utils.isRandEldConfig()) {
            result = deviceConnected == Core.BTDeviceType.GEOMETRIS;
        } else if (Utils.isRinvioConfig()) {
            result = deviceConnected == Core.BTDeviceType.GEOMETRIS;
        } else if(Utils.isFlavorAllowUseCanadaTemporal()) {
            result = true;
        }


        return result;
    }

    public static boolean isELDMandateConfig() {
        if ("vsapp".toLowerCase().contains("eldmandate")) {
            return true;
        }
        return false;
    }

    public static boolean isEldTestConfig() {
        return "vsapp".toLowerCase().contains("eldtest");
    }

    /**
     * Verify if the engine synchronization compliance is fine
     *
     * @return true if the engine synchronization compliance is fine or false otherwise
     */
    public static boolean isEngineSynchronizationCompliance() {
        try {
            ECMDoubleValue lastECMValue = BluetoothService.getLastOdometerValue();
            ECMDoubleValue lastECMValueEngineHours = BluetoothService.getLastTotalEngineHoursValue();

            // Both the odometer and the engine-hours readings must be positive and each under 120
            // seconds old; one stale or zero reading gives false.
            if (lastECMValue != null && lastECMValueEngineHours != null &&
                    lastECMValue.getValue() > 0 && lastECMValueEngineHours.getValue() > 0) {

                long actualTime = System.currentTimeMillis() / 1000;

                return (actualTime - 120 < lastECMValue.getTimestamp().getTime() / 1000 &&
                        actualTime - 120 < lastECMValueEngineHours.getTimestamp().getTime() / 1000);
            }

        } catch (Exception ex) {
            Utils.CreateLogFile("Utils.isEngineSynchronizationCompliance: " + ex.getMessage());
        }

        return false;
    }

    public static boolean isExternalStorageAvailable() {
        try {
            /* Checks if external storage is available for read and write */
            String state = Environment.getExternalStorageState();
            // True only for MEDIA_MOUNTED, so read-only media gives false here while
            // isExternalStorageReadOnly gives true.
            return Environment.MEDIA_MOUNTED.equals(state);
        } catch (Exception ex) {
            Utils.CreateLogFile("Utils.isExternalStorageAvailable: " + ex.getMessage());
        }

        return false;
    }

    public static boolean isExternalStorageReadOnly() {
        try {
            String state = Environment.getExternalStorageState();

            return Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
        } catch (Exception ex) {
            Utils.CreateLogFile("Utils.isExternalStorageReadOnly: " + ex.getMessage());
        }
        return false;
    }

    public static boolean isFlavorAllowToUseAllPermission() {
        return isBlueStartConfig() || isGPSWebConfig();
    }

    public static boolean isFlavorAllowToUseCanada() {
        // The last term returns true, so this check is true whatever the other flavors give;
        // isFlavorCertifiedInCanada has the same list without that term.
        return isApolloConfig() || isFleetHawksConfig() || isPioneersConfig() ||
                isIsotrackConfig() || isFleetWazeConfig() || isCloudHawkConfig() || isELDMandateConfig() || isConnect247Config()
                || isIndoCamConfig() || isISPPConfig() || isRandEldConfig() || isRinvioConfig() || isFlavorAllowUseCanadaTemporal();
    }

    public static boolean isFlavorAllowToUseNDrivers() {
        return isIsotrackConfig();
    }

    public static boolean isFlavorAllowToUseReceiverIntent() {
        return true;
    }

    public static boolean isFlavorAllowUseCanadaTemporal() {
        return true;
    }

    public static boolean isFlavorCertifiedInCanada() {
        return isApolloConfig() || isFleetHawksConfig() || isPioneersConfig() ||
                isIsotrackConfig() || isFleetWazeConfig() || isCloudHawkConfig() || isELDMandateConfig() || isConnect247Config() || isIndoCamConfig() ||
                isISPPConfig() || isRandEldConfig() || isRinvioConfig();
    }

    public static boolean isFlavorInEnvironment2() {
        // None of these patterns occur in the fixed text "vsapp", so this is false and the
        // environment-2 branches in the IP and port methods are not taken.
        return isMasTrackConfig() || isELDMandateConfig() || isOneStepGPSConfig() || isRandEldConfig() || isIndoCamConfig() || isRoadMonkeyEldConfig() || isConnect247Config()
                || isISPPConfig() || isGPSInsightConfig() || isRinvioConfig() || isBlueAgentConfig() || isTotalTruckingConfig();
    }

    public static boolean isFleetHawksConfig() {
        if ("vsapp".toLowerCase().contains("fleethawks")) {
            return true;
        }
        return false;
    }

    public static boolean isFleetWazeConfig() {
        if ("vsapp".toLowerCase().contains("fleetwaze")) {
            return true;
        }
        return false;
    }

    public static boolean isFleetillaConfig() {
        if ("vsapp".toLowerCase().contains("fleetilla")) {
            return true;
        }
        return false;
    }

    public static boolean isFleetillaLXConfig() {
        return false;
    }

    public static boolean isFlorida(int ruleSet) {
        if (ruleSet == 11 || ruleSet == 12) {
            return true;
        }
        return false;
    }

    public static boolean isGPSInsightConfig() {
        if ("vsapp".toLowerCase().contains("gpsi")) {
            return true;
        }
        return false;
    }

    public static boolean isGPSWebConfig() {
        if ("vsapp".toLowerCase().contains("gpsweb")) {
            return true;
        }
        return false;
    }

    public static boolean isGarminConfig() {
        if ("vsapp".toLowerCase().contains("garmin")) {
            return true;
        }
        return false;
    }

    /**
     * Returns true if Google Service is updated and available
     */
    public static boolean isGooglePlayServicesAvailable() {
        // Any status other than SUCCESS, including one that only needs an update, counts as
        // unavailable.
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int resultCode = googleAPI.isGooglePlayServicesAvailable(MyApplication.GetAppContext());

        if (resultCode != ConnectionResult.SUCCESS) {
            return false;
        }
        return true;
    }

    public static boolean isHosReporterConfig() {
        if ("vsapp".toLowerCase().contains("hosreporter")) {
            return true;
        }
        return false;
    }

    public static boolean isISPPConfig() {
        if ("vsapp".toLowerCase().contains("ispp")) {
            return true;
        }
        return false;
    }

    public static boolean isIndoCamConfig() {
        if ("vsapp".toLowerCase().contains("indocam")) {
            return true;
        }
        return false;
    }

    public static boolean isIsotrackConfig() {
        if ("vsapp".toLowerCase().contains("isotrack")) {
            return true;
        }
        return false;
    }

    private static boolean isLMUDevices(Core.BTDeviceType deviceType) {
        if (deviceType == Core.BTDeviceType.LMU ||
                deviceType == Core.BTDeviceType.LMU3640 ||
                deviceType == Core.BTDeviceType.LMU3640M ||
                deviceType == Core.BTDeviceType.LMUSerial) {
            return true;
        }

        return false;
    }

    public static boolean isLMUSerialConfig() {
        return false;
    }

    public static boolean isMasTrackConfig() {
        if ("vsapp".toLowerCase().contains("mastrack")) {
            return true;
        }
        return false;
    }

    public static boolean isMexico(int ruleSet) {
        if (ruleSet == 8) {
            return true;
        }
        return false;
    }

    public static boolean isMissingData(Event event) {
        boolean result = false;

        try {
            // Missing means no usable city or state and also no driver location description: city
            // "Unknown" with a description is not missing. A null field throws inside the try and
            // gives false.
            if ((event.getCity().length() == 0 || event.getCity().equals("Unknown") || event.getState().length() == 0 || event.getState().equals("Unknown")) &&
                    event.getDriverLocationDesc().length() == 0) {
                return true;
            }
        } catch (Exception e) {
        }

        return result;
    }

    public static boolean isNewDesignConfig() {
        if (Utils.isBlueStartConfig() || Utils.isGPSWebConfig()) {
            return true;
        }
        return false;
    }

    public static boolean isNumeric(String str) {
        try {
            // Accepts whatever Double.parseDouble accepts, including surrounding spaces, "1e3",
            // "NaN" and "Infinity". A null str throws NullPointerException, which this catch does
            // not handle.
            double d = Double.parseDouble(str);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    public static boolean isOilfield(int ruleSet) {
        return ((3 == ruleSet) || (4 == ruleSet));
    }

    public static boolean isOilfieldCanada(int ruleSet) {
        if (ruleSet == 19) {
            return true;
        }
        return false;
    }

    public static boolean isOneStepGPSConfig() {
        if ("vsapp".toLowerCase().contains("onestepgps")) {
            return true;
        }
        return false;
    }

    public static boolean isPassenger(int ruleSet) {
        return ((9 == ruleSet || 10 == ruleSet));
    }

    public static boolean isPioneersConfig() {
        if ("vsapp".toLowerCase().contains("pioneer")) {
            return true;
        }
        return false;
    }

    public static boolean isRandEldConfig() {
        if ("vsapp".toLowerCase().contains("randeld")) {
            return true;
        }
        return false;
    }

    public static boolean isRinvioConfig() {
        if ("vsapp".toLowerCase().contains("rinvio")) {
            return true;
        }
        return false;
    }

    public static boolean isRoadMonkeyEldConfig() {
        if ("vsapp".toLowerCase().contains("roadmonkeyeld")) {
            return true;
        }
        return false;
    }

    /**
     * Verifies if driver or codriver asigns to canada ruleset
     */
    public static boolean isRuleSetCanada() {
        boolean result = false;
        try {
            // The active driver is checked first and the co-driver only when the active driver is
            // absent or not Canadian; either one is enough.
            Driver activeDriver = MySingleton.getInstance().getActiveDriver();
            Driver coDriver = MySingleton.getInstance().getCoDriver();

            if (activeDriver != null && isCanada(activeDriver.getRuleSet())) {
                result = true;
            } else {
                if (coDriver != null && isCanada(coDriver.getRuleSet())) {
                    result = true;
                }
            }
        } catch (Exception ex) {

            Utils.CreateLogFile("Utils.isRuleSetCanada: " + ex.getMessage());
        }

        return result;
    }

    public static boolean isRunning(Context ctx) {
        // Since Lollipop, getRunningTasks returns only the caller's own tasks, so the loop sees
        // tasks of this app alone.
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);

        for (ActivityManager.RunningTaskInfo task : tasks) {
            if (ctx.getPackageName().equalsIgnoreCase(task.baseActivity.getPackageName()))
                return true;
        }

        return false;
    }

    public static boolean isSkyLabConfig() {
        if ("vsapp".toLowerCase().contains("skylabs")) {
            return true;
        }
        return false;
    }

    public static boolean isSuntechConfig() {
        if ("vsapp".toLowerCase().contains("suntech")) {
            return true;
        }
        return false;
    }

    public static boolean isTexas(int ruleSet) {
        if (ruleSet == 7 || ruleSet == 16) {
            return true;
        }
        return false;
    }

    public static boolean isTopTrackingConfig() {
        if ("vsapp".toLowerCase().contains("toptracking")) {
            return true;
        }
        return false;
    }

    public static boolean isTotalTruckingConfig() {
        if ("vsapp".toLowerCase().contains("totaltrucking")) {
            return true;
        }
        return false;
    }

    public static boolean isTranksmartConfig() {
        if ("vsapp".toLowerCase().contains("tracksmart")) {
            return true;
        }
        return false;
    }

    public static boolean isUSA(int ruleSet) {
        if (ruleSet == 0 || ruleSet == 1) {
            return true;
        }
        return false;
    }

    public static boolean isVSAppConfig() {
        // The fixed text contains its own pattern, so this returns true; it is the only substring
        // check of this form that does.
        if ("vsapp".toLowerCase().contains("vsapp")) {
            return true;
        }
        return false;
    }

    public static boolean isVT7Config() {
        return false;
    }

    public static boolean isVehicleInMotion(Driver driver, Event event) {
        // Needs the last ECM speed (0 when 120 seconds old or more) at or above
        // Core.VELOCITY_IN_MOTION plus a driving status on the event: "D" for every rule set, and
        // also "PU" or "YM" under Canadian ones. A null driver uses the non-Canadian test; a null
        // event gives false.
        try {
            if (driver != null && Utils.isCanada(driver.getRuleSet())) {
                if (Utils.GetLastSpeed() >= Core.VELOCITY_IN_MOTION &&
                        event != null && ("D".equals(event.getNewDriverStatus()) ||
                        "PU".equals(event.getNewDriverStatus()) ||
                        "YM".equals(event.getNewDriverStatus()))) {

                    return true;
                }

            } else if (Utils.GetLastSpeed() >= Core.VELOCITY_IN_MOTION &&
                    event != null && "D".equals(event.getNewDriverStatus())) {
                return true;
            }
        } catch (Exception ex) {
        }
        return false;
    }

    public static boolean isVeosphereCalampConfig() {
        return false;
    }

    public static boolean isVeosphereConfig() {
        if ("vsapp".toLowerCase().contains("veosphere")) {
            return true;
        }
        return false;
    }

    private static int rotateLeftByte(int b) {
        // Rotates the low eight bits left by three: 0x81 = 10000001 has its first three bits
        // appended ("10000001100") and the last eight kept, "00001100" = 12. Bits above the eighth
        // are dropped before rotating.
        String binary = LeftPad(Integer.toBinaryString(b), 8);
        // Take last 8 digits of the binary string
        binary = binary.substring(binary.length() - 8, binary.length());

        // Rotate 3 digits
        for (int i = 0; i < 3; i++) {
            binary = binary + binary.charAt(i);
        }

        // Take last 8 digits of the binary string
        binary = binary.substring(binary.length() - 8, binary.length());

        return Integer.parseInt(binary, 2);
    }

    /**
     * @param decimal The data
     * @param format  The decimals format
     * @return double value with two decimals
     */
    public static double roundTwoDecimals(double decimal, String format) {
        // An empty format means "#.##", so 3.14159 gives 3.14; a null format throws inside the
        // outer try and the input is returned unchanged.
        double value = decimal;

        try {
            if (format.length() > 0) {

                try {
                    DecimalFormat decimalFormat = new DecimalFormat(format);
                    value = Double.valueOf(decimalFormat.format(decimal));
                } catch (Exception ex) {
                }
            } else {

                try {
                    DecimalFormat decimalFormat = new DecimalFormat("#.##");
                    value = Double.valueOf(decimalFormat.format(decimal));
                } catch (Exception ex) {
                }
            }
        } catch (Exception ex) {
        }
        return value;
    }

    //theme dark light mode
    public static void setViewAppTheme(Activity activity, int lightTheme, int darkTheme) {
        try {
            // The night flag is reset to false first, so an undefined night mode leaves the light
            // theme and the flag false. setTheme only affects views inflated afterwards, so call
            // this before setContentView.
            MySingleton.getInstance().setNightModeEnabled(false); //default light theme deactivated
            switch (activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
                case Configuration.UI_MODE_NIGHT_YES:  // Night mode is active, we're using dark theme
                    activity.setTheme(darkTheme);
                    MySingleton.getInstance().setNightModeEnabled(true);
                    break;
                case Configuration.UI_MODE_NIGHT_NO: // Night mode is not active, we're using the light theme
                    activity.setTheme(lightTheme);
                    MySingleton.getInstance().setNightModeEnabled(false);
                    break;
                case Configuration.UI_MODE_NIGHT_UNDEFINED:
                    activity.setTheme(lightTheme);
                    break;
            }
        } catch (Exception ex) {
        }
    }

    public static boolean spaceAvailableOnUSBMemory(File inputFile, String destFolderPath) {
        try {
            File freeSpaceCalculator = new File(destFolderPath);
            long freeSpace = freeSpaceCalculator.getFreeSpace();
            int comparison = 0;
            long inputSpace = inputFile.length();

            if (freeSpace < inputSpace)
                comparison = -1;

            if (freeSpace == inputSpace)
                comparison = 0;

            if (freeSpace > inputSpace)
                comparison = 1;

        } catch (Exception ex) {
        }

        return true;
    }

    public static Image startGraph(LineChart mChart) {

        Image chartImage = null;

        if (mChart != null) {
            try {

                // The chart is rendered to a bitmap, encoded as PNG at full quality and wrapped as
                // a PDF Image scaled to 500 by 300 and centred; a null chart or any failure gives
                // null.
                Bitmap bitmap = mChart.getChartBitmap();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                chartImage = Image.getInstance(byteArray);
                chartImage.scaleAbsoluteHeight(300);
                chartImage.scaleAbsoluteWidth(500);
                chartImage.setAlignment(Element.ALIGN_CENTER);
            } catch (
                    Exception ex) {
                Utils.CreateLogFile("Utils.CreateELDRecordsPDF: " +
                        ex.getMessage());
            }
        }

        return chartImage;
    }

    /**
     * Asks the settings widget to turn GPS on when it is off
     */
    private void turnGPSOn() {
        // Broadcasts to the settings widget provider only when the allowed-providers setting lacks
        // "gps"; canToggleGPS reports whether that receiver is exported.
        String provider = Settings.Secure.getString(MyApplication.GetAppContext().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        if (!provider.contains("gps")) {
            final Intent poke = new Intent();
            poke.setClassName("com.android.settings",
                    "com.android.settings.widget.SettingsAppWidgetProvider");
            poke.addCategory(Intent.CATEGORY_ALTERNATIVE);
            poke.setData(Uri.parse("3"));
            MyApplication.GetAppContext().sendBroadcast(poke);
        }
    }



    public static double updateOffsetWithECM (double actualValue, double actualOffset){
        // The difference is rounded to the nearest whole number but returned as a double: 1000.6 -
        // 0.2 gives 1000.0.
        return Math.round(actualValue - actualOffset);
    }


    /**
     * VIN Format
     *
     * @param vin the vin
     * @return boolean value true valid vin false otherwise
     */
    public static boolean validateVin(String vin) {
        String checkDigit;
        int stringValue, value;
        int vinTotal;
        int sum;
        boolean valid = false;
        boolean result;

        try {
            // A VIN must be 17 characters with no uppercase I, O or Q; anything else is invalid
            // before any checksum work.
            result = ((vin.length() == 17) && vin.contains("I") == false && vin.contains("O") == false && vin.contains("Q") == false);

            if (result) {
                // The table gives each digit 1 to 9 its own value and each allowed uppercase
                // letter a value from 1 to 9; '0' and the letters I, O and Q have no entry.
                Hashtable nums = new Hashtable();
                // Positional weight factors for each position in the VIN
                int vinWeight[] = {8, 7, 6, 5, 4, 3, 2, 10, 0, 9, 8, 7, 6, 5, 4, 3, 2};

                //Build a table for letter/number values
                for (int i = 1; i < 10; i++) {
                    nums.put(String.valueOf(i), i);
                    switch (i) {
                        case 1:
                            nums.put("A", i);
                            nums.put("J", i);
                            break;
                        case 2:
                            nums.put("B", i);
                            nums.put("K", i);
                            nums.put("S", i);
                            break;
                        case 3:
                            nums.put("C", i);
                            nums.put("L", i);
                            nums.put("T", i);
                            break;
                        case 4:
                            nums.put("D", i);
                            nums.put("M", i);
                            nums.put("U", i);
                            break;
                        case 5:
                            nums.put("E", i);
                            nums.put("N", i);
                            nums.put("V", i);
                            break;
                        case 6:
                            nums.put("F", i);
                            nums.put("W", i);
                            break;
                        case 7:
                            nums.put("G", i);
                            nums.put("P", i);
                            nums.put("X", i);
                            break;
                        case 8:
                            nums.put("H", i);
                            nums.put("Y", i);
                            break;
                        case 9:
                            nums.put("R", i);
                            nums.put("Z", i);
                            break;
                    }
                }

                // Weighted sum of the character values
                sum = 0;
                // Each character's value is multiplied by its position weight, so 'A' in the first
                // position adds 1 × 8 = 8; '0' is skipped because it adds nothing. A character
                // without an entry, such as a lowercase letter, makes the cast fail on null and
                // the VIN is reported invalid. The ninth position has weight 0, so the check digit
                // never counts toward its own sum.
                for (int i = 0, vinLength = vin.length(); i < vinLength; i++) {
                    checkDigit = vin.substring(i, i + 1);
                    if (!checkDigit.equals("0")) {
                        value = (Integer) nums.get(checkDigit);
                        sum = sum + (value * vinWeight[i]);
                    }
                }

                // Verify checksum
                vinTotal = sum % 11;

                // A remainder from 0 to 9 must equal the ninth character and a remainder of 10
                // must be "X": a sum of 351 gives 351 % 11 = 10, so the ninth character must be
                // "X".
                if (vinTotal >= 0 && vinTotal <= 9)
                    checkDigit = String.valueOf(vinTotal);
                else
                    checkDigit = "X";

                valid = (checkDigit.equals(vin.substring(8, 9)));
            }


        } catch (Exception ex) {
            valid = false;
        }

        return (valid || AurelioCertification());
    }
}
