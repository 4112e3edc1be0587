package services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import apollo.hos.R;

import bussinessLogic.ScheduleBL;

import ecm.connection.ConnectionManager;
import ecm.connection.IDTCListener;

import java.util.List;

import modelClasses.Driver;
import modelClasses.Schedule;
import modelClasses.dtc.DTCReport;

import receivers.NotificationReceiver;

import utils.Core;
import utils.Utils;

/**
 * Fires the stored schedules when their time comes, checking every INTERVAL ms while started:
 * a violation or possible violation becomes a notification with the schedule's title and message
 * and is removed; a DTC report asks the connected device for its trouble codes (kept as the last
 * DTC report) and comes back after DTC_INTERVAL seconds.
 */
public class AlarmService extends RoundService {

    private static final long INTERVAL = 10000L;
    private static final long DTC_INTERVAL = 3600L;
    /** Notification ids of schedules start here, above the fixed ids of the app. */
    private static final int NOTIFICATION_ID_BASE = 1000;

    private static boolean running = false;
    /** The driver picked in the driving notification as the one driving. */
    public static Driver lockedDriver = null;

    public AlarmService() {
        super(INTERVAL);
    }

    public static boolean isRunning() {
        return running;
    }

    @Override
    protected void setRunning(boolean value) {
        running = value;
    }

    @Override
    protected void runRound() {
        fireSchedules(this);
    }

    private static void fireSchedules(Context context) {
        try {
            long now = System.currentTimeMillis() / 1000;

            for (Core.ScheduleType type : new Core.ScheduleType[]{Core.ScheduleType.VIOLATION, Core.ScheduleType.POSSIBLE_VIOLATION}) {
                List<Schedule> schedules = ScheduleBL.GetSchedulesByType(type.ordinal());
                for (Schedule schedule : schedules) {
                    if (schedule.getTimestamp() <= now) {
                        showNotification(context, schedule);
                        ScheduleBL.DeleteSchedule(schedule.getId());
                    }
                }
            }

            List<Schedule> dtcSchedules = ScheduleBL.GetSchedulesByType(Core.ScheduleType.DTC_REPORT.ordinal());
            for (Schedule schedule : dtcSchedules) {
                if (schedule.getTimestamp() <= now && ConnectionManager.getInstance().isDeviceConnected()) {
                    requestDTCCodes();
                    ScheduleBL.DeleteSchedule(schedule.getId());
                    ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.DTC_REPORT.ordinal(), 0, now + DTC_INTERVAL, 0, "", ""));
                }
            }
        } catch (Exception e) {
            Utils.CreateLogFile("AlarmService.fireSchedules: " + e.getMessage());
        }
    }

    /**
     * The device answers with its codes; the link keeps them as the last DTC report.
     */
    private static void requestDTCCodes() {
        ConnectionManager.getInstance().addDTCListener(new IDTCListener() {
            @Override
            public void onDTCCodes(DTCReport report) {
                ConnectionManager.getInstance().removeDTCListener(this);
            }

            @Override
            public void onDTCCodesError() {
                ConnectionManager.getInstance().removeDTCListener(this);
            }
        });
    }

    private static void showNotification(Context context, Schedule schedule) {
        String channelId = context.getString(R.string.default_notification_channel_id);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null)
            return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.setAction("ACTION_OPEN_APP");
        PendingIntent openApp = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setContentTitle(schedule.getTitle())
                .setContentText(schedule.getMessage())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(schedule.getMessage()))
                .setSmallIcon(R.drawable.app_icon)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(openApp)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis());

        notificationManager.notify(NOTIFICATION_ID_BASE + schedule.getId(), builder.build());
    }
}
