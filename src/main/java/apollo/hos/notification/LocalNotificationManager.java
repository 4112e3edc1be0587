package apollo.hos.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import apollo.hos.R;
import modelClasses.Driver;
import receivers.NotificationReceiver;
import utils.MyApplication;
import utils.MySingleton;

/**
 * The app's local notifications by id: 4 personal use / yard move of the active driver, 5 of the
 * co-driver, 6 PU disabled, 7 jurisdiction, 8 driving, 9 engine synchronization. Their actions go
 * to NotificationReceiver, which removes them here.
 */
public class LocalNotificationManager {
    private static LocalNotificationManager instance;

    public static synchronized LocalNotificationManager getInstance() {
        if (instance == null)
            instance = new LocalNotificationManager();
        return instance;
    }

    private NotificationManager getManager() {
        return (NotificationManager) MyApplication.GetAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void removeNotifications(int id) {
        getManager().cancel(id);
    }

    /**
     * Posts the notification that asks the driver to leave personal use or yard move (id 4 for
     * the active driver, 5 for the co-driver). Returns its id, or -1 when the driver is neither.
     */
    public int exitNotificationsForPU_YM(Driver driver) {
        MySingleton singleton = MySingleton.getInstance();
        int id;
        String suffix;
        if (singleton.getActiveDriver() != null && singleton.getActiveDriver().getHosDriverId() == driver.getHosDriverId()) {
            id = 4;
            suffix = "DRIVER";
        } else if (singleton.getCoDriver() != null && singleton.getCoDriver().getHosDriverId() == driver.getHosDriverId()) {
            id = 5;
            suffix = "CODRIVER";
        } else {
            return -1;
        }
        Context context = MyApplication.GetAppContext();
        Intent open = new Intent(context, NotificationReceiver.class).setAction("ACTION_PU_NOTIFICATION_" + suffix);
        Intent delete = new Intent(context, NotificationReceiver.class).setAction("ACTION_PU_NOTIFICATION_DELETE_" + suffix);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getString(R.string.default_notification_channel_id))
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(driver.getHosUserName())
                .setContentIntent(PendingIntent.getBroadcast(context, id, open, PendingIntent.FLAG_IMMUTABLE))
                .setDeleteIntent(PendingIntent.getBroadcast(context, id + 100, delete, PendingIntent.FLAG_IMMUTABLE));
        getManager().notify(id, builder.build());
        return id;
    }

    /**
     * Posts the driving notification (id 8): the vehicle moves while the driver is not in D.
     * Tapping it keeps the driver's status; letting it go (dismissing it, or its timing out after
     * DRIVING_NOTIFICATION_TIMEOUT ms while the vehicle still moves) records driving.
     */
    public void drivingNotification(Driver driver) {
        Context context = MyApplication.GetAppContext();
        Intent open = new Intent(context, NotificationReceiver.class).setAction("ACTION_DRIVING_NOTIFICATION");
        Intent delete = new Intent(context, NotificationReceiver.class).setAction("ACTION_DRIVING_NOTIFICATION_DELETE");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getString(R.string.default_notification_channel_id))
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle(context.getString(R.string.vehicle_moving))
                .setContentText(driver.getHosUserName())
                .setTimeoutAfter(DRIVING_NOTIFICATION_TIMEOUT)
                .setContentIntent(PendingIntent.getBroadcast(context, 8, open, PendingIntent.FLAG_IMMUTABLE))
                .setDeleteIntent(PendingIntent.getBroadcast(context, 8 + 100, delete, PendingIntent.FLAG_IMMUTABLE));
        getManager().notify(8, builder.build());
    }

    /** How long the driving notification stays up (ms). */
    public static final long DRIVING_NOTIFICATION_TIMEOUT = 60000L;
}
