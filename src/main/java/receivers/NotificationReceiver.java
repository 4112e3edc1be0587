/*
 * Handles taps and dismissals coming from the app's own notifications. Each action removes the
 * notification with the matching id (2 lock, 4/5 personal use for driver/co-driver, 6, 7
 * jurisdiction, 8 driving, 9 engine sync). Some actions also update driver state through EventBL,
 * MovementSnapshotBL or AlarmService.lockedDriver, or open a screen. One if/else chain compares
 * each constant with "...".equals, so a null or unknown action matches no branch. Utils.StopSound
 * runs last whatever branch ran.
 */
package receivers;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import vs.hos.ui.activity.VsDiagnosticActivity;
import vs.hos.ui.activity.VsDriverProfileActivity;
import apollo.hos.LoginActivity;
import apollo.hos.notification.LocalNotificationManager;

import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.MovementSnapshotBL;

import modelClasses.Driver;

import services.AlarmService;

import utils.MySingleton;
import utils.Utils;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Read once and shared by the lock, personal-use and driving branches.
        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
        Driver coDriver     = MySingleton.getInstance().getCoDriver();

        if("ACTION_LOCK_DRIVER".equals(intent.getAction()) || "ACTION_LOCK_CODRIVER".equals(intent.getAction())) {
            // Stores the driver to lock in the static field that AlarmService reads. It is the
            // co-driver for ACTION_LOCK_CODRIVER and the active driver otherwise, and may be null.
            AlarmService.lockedDriver = "ACTION_LOCK_CODRIVER".equals(intent.getAction()) ? coDriver : activeDriver;
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The lock notification is cancelled through the system NotificationManager rather
            // than LocalNotificationManager.
            if (notificationManager != null)
                notificationManager.cancel(2);
        }else if("ACTION_OPEN_APP".equals(intent.getAction())) {
            // Only opens LoginActivity when the app is in the background, so a tap while the app
            // is open does not clear its task.
            if(!Utils.isAppInForeground(context)) {
                Intent inputActivity = new Intent(context, LoginActivity.class);
                inputActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(inputActivity);
            }
        }else if("ACTION_DELETE_NOTIFICATION".equals(intent.getAction())) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null)
                notificationManager.cancel(4);
        }else if("ACTION_PU_NOTIFICATION_DELETE_DRIVER".equals(intent.getAction())) {
            // Dismissing the driver notification (id 4) passes the active driver first. The
            // co-driver variant below uses id 5 and swaps the argument order.
            LocalNotificationManager.getInstance().removeNotifications(4);
            EventBL.ExitOfPersonalUseYardMove(activeDriver, coDriver);
        }else if("ACTION_PU_NOTIFICATION_DELETE_CODRIVER".equals(intent.getAction())) {
            LocalNotificationManager.getInstance().removeNotifications(5);
            EventBL.ExitOfPersonalUseYardMove(coDriver, activeDriver);
        }else if("ACTION_PU_NOTIFICATION_DRIVER".equals(intent.getAction())) {
            LocalNotificationManager.getInstance().removeNotifications(4);
        }else if("ACTION_PU_NOTIFICATION_CODRIVER".equals(intent.getAction())) {
            LocalNotificationManager.getInstance().removeNotifications(5);
        }else if("ACTION_PU_NOTIFICATION_DISABLE".equals(intent.getAction())) {
            LocalNotificationManager.getInstance().removeNotifications(6);
        }else if("ACTION_JURISDICTION_NOTIFICATION".equals(intent.getAction()) && DriverBL.canCheckNotification()) {
            LocalNotificationManager.getInstance().removeNotifications(7);
            if(activeDriver!=null) {
                Intent intentJur = null;
                // Both paths target VsDriverProfileActivity; when isVSAppConfig is true, the class
                // is looked up by name at run time.
                if(!Utils.isVSAppConfig()) {
                    intentJur = new Intent(context, VsDriverProfileActivity.class);
                }else{
                    try {
                        Class name = Class.forName("vs.hos.ui.activity.VsDriverProfileActivity");
                        intentJur = new Intent(context, name);
                    }catch (ClassNotFoundException cnf) {
                        cnf.printStackTrace();
                    }
                }
                intentJur.setAction("ACTION_JURISDICTION_NOTIFICATION");
                intentJur.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intentJur);
            }
        }else if(("ACTION_JURISDICTION_NOTIFICATION_CANCEL".equals(intent.getAction()))) {
            LocalNotificationManager.getInstance().removeNotifications(7);
        }else if("ACTION_DRIVING_NOTIFICATION".equals(intent.getAction())) {
            LocalNotificationManager.getInstance().removeNotifications(8);
            // A tap resets the movement process held by MySingleton and clears
            // AlarmService.lockedDriver.
            MovementSnapshotBL.resetProcess(MySingleton.getInstance().getMovementProcess());
            AlarmService.lockedDriver = null;
        }else if("ACTION_DRIVING_NOTIFICATION_DELETE".equals(intent.getAction())) {
            // On dismissal, driving is checked for both drivers before the notification is
            // removed.
            EventBL.ValidateDriving(activeDriver, coDriver);
            LocalNotificationManager.getInstance().removeNotifications(8);
        }else if("ACTION_ENGINE_SYNC_NOTIFICATION".equals(intent.getAction())) {
            LocalNotificationManager.getInstance().removeNotifications(9);
            if(activeDriver!=null) {
                Intent intentDiagnosticDashboard = null;
                if(!Utils.isVSAppConfig())
                    intentDiagnosticDashboard = new Intent(context, VsDiagnosticActivity.class);
                else {
                    try {
                        Class name = Class.forName("vs.hos.ui.activity.VsDiagnosticActivity");
                        intentDiagnosticDashboard = new Intent(context, name);
                    }catch (ClassNotFoundException cnf) {
                        cnf.printStackTrace();
                    }
                }
                // The diagnostic screen opens in a fresh task and, unlike the profile screen, with
                // no action set.
                intentDiagnosticDashboard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intentDiagnosticDashboard);
            }
        }else if("ACTION_ENGINE_SYNC_NOTIFICATION_DELETE".equals(intent.getAction())) {
            LocalNotificationManager.getInstance().removeNotifications(9);
        }

        Utils.StopSound();
    }
}
