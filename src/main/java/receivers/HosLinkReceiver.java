/*
 * Receives broadcasts from another app that ask the ELD to log a driver in or out, or to report
 * which drivers are logged on. onReceive first requires a non-empty "packageName" extra and saves
 * it with Utils.SaveKey; every reply broadcast then reads it back with Utils.GetValue and is
 * addressed only to that package. Based on the action and on the active driver and co-driver held
 * by MySingleton, it starts LoginActivity, CoDriverActivity or VsMainActivity with the caller's
 * extras, swaps the drivers through DriverBL, or replies with an ACTION_ELD_RESPONSE broadcast
 * carrying a numeric "code" and a "message". Each step catches its own exceptions and writes them
 * to the log file instead of rethrowing them.
 */
package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import apollo.hos.CoDriverActivity;
import apollo.hos.LoginActivity;
import vs.hos.ui.activity.VsMainActivity;

import bussinessLogic.DriverBL;

import java.util.ArrayList;

import modelClasses.Driver;

import utils.MySingleton;
import utils.Utils;

public class HosLinkReceiver extends BroadcastReceiver  {

    /**
     * Replies with a "drivers" list of HOS user names: empty when there is no active driver,
     * [active] with one driver, and [active, co] with two. The co-driver is only listed when an
     * active driver exists, so a lone co-driver gives an empty list.
     */
    private void driversInELD(Context context)
    {
        try {
            Intent intentResponse = new Intent();
            intentResponse.setAction("ACTION_DRIVERS_IN_ELD_RESPONSE");
            // Lets the reply reach the requesting app even while that app is in the stopped state.
            intentResponse.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            Bundle bundle = new Bundle();

                Driver activeDriver = MySingleton.getInstance().getActiveDriver();
                Driver coDriver = MySingleton.getInstance().getCoDriver();
                ArrayList<String> userNames = new ArrayList<>();
                if(activeDriver!=null)
                {
                    userNames.add(activeDriver.getHosUserName());
                    if(coDriver!=null)
                        userNames.add(coDriver.getHosUserName());
                }
                bundle.putStringArrayList("drivers", userNames);


            intentResponse.putExtras(bundle);
            // Makes the broadcast explicit to the package saved by onReceive, so only that app
            // gets the reply.
            intentResponse.setPackage(Utils.GetValue("packageName"));
            context.sendBroadcast(intentResponse);
        }catch (Exception e)
        {
            Utils.CreateLogFile("LoginReceiver.driversInELD: " + e.getMessage() );
        }
    }

    /**
     * onReceive calls this with code 2 just before opening the main screen. Unlike the two senders
     * below, it uses setFlags with FLAG_ACTIVITY_CLEAR_TOP, which replaces the flags, rather than
     * adding FLAG_INCLUDE_STOPPED_PACKAGES.
     */
    public static void notifyResponseAlreadyLoggedDriver(Context context, int errorCode, String errorMessage) {
        try {
            Intent intentResponse = new Intent();
            intentResponse.setAction("ACTION_ELD_RESPONSE");
            intentResponse.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle bundle = new Bundle();
            bundle.putInt("code", errorCode);
            bundle.putString("message", errorMessage);
            intentResponse.putExtras(bundle);
            intentResponse.setPackage(Utils.GetValue("packageName"));
            context.sendBroadcast(intentResponse);
        } catch (Exception e) {
            Utils.CreateLogFile("LoginReceiver.processDataForLogin: " + e.getMessage());
        }
    }

    /**
     * Sent with code 3 when another driver is active and the request does not set the "coDriver"
     * extra to 1.
     */
    public static void notifyResponseDifferentDriverLogged(Context context, int errorCode, String errorMessage) {
        try {
            Intent intentResponse = new Intent();
            intentResponse.setAction("ACTION_ELD_RESPONSE");
            intentResponse.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            Bundle bundle = new Bundle();
            bundle.putInt("code", errorCode);
            bundle.putString("message", errorMessage);
            intentResponse.putExtras(bundle);
            intentResponse.setPackage(Utils.GetValue("packageName"));
            context.sendBroadcast(intentResponse);
        } catch (Exception e) {
            Utils.CreateLogFile("LoginReceiver.processDataForLogin: " + e.getMessage());
        }
    }

    /**
     * Used with code 0 when the feature is off or the logout user is unknown, and with code 3 when
     * both driver seats are taken by other users.
     */
    public static void notifyResponseInLoginProcess(Context context, int errorCode, String errorMessage) {
        try {
            Intent intentResponse = new Intent();
            intentResponse.setAction("ACTION_ELD_RESPONSE");
            intentResponse.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            Bundle bundle = new Bundle();
            bundle.putInt("code", errorCode);
            bundle.putString("message", errorMessage);
            intentResponse.putExtras(bundle);
            intentResponse.setPackage(Utils.GetValue("packageName"));
            context.sendBroadcast(intentResponse);
        } catch (Exception e) {
            Utils.CreateLogFile("LoginReceiver.processDataForLogin: " + e.getMessage());
        }
    }


    /**
     * A receiver's context is not an activity, so NEW_TASK is needed to start a screen. CLEAR_TASK
     * drops the existing task so the co-driver screen starts fresh. onReceive passes
     * ACTION_LOGIN_CO_DRIVER as the action.
     */
    private void processDataForCoDriverLogin(Context context, Bundle data, String action) {
        try {
            Intent intent = new Intent(context, CoDriverActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtras(data);
            intent.setAction(action);
            context.startActivity(intent);
        }catch (Exception e)
        {
            Utils.CreateLogFile("LoginReceiver.processDataForLogin: " + e.getMessage());
        }
    }

    /**
     * Same launch pattern as the co-driver login, but opens LoginActivity and keeps the incoming
     * ACTION_LOGIN_DRIVER action.
     */
    private void processDataForLogin(Context context, Bundle data, String action) {
        try {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtras(data);
            intent.setAction(action);
            context.startActivity(intent);
        }catch (Exception e)
        {
            Utils.CreateLogFile("LoginReceiver.processDataForLogin: " + e.getMessage());
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // With an empty default, a missing or blank extra fails the check below.
            String packageName = "";
            Bundle bundleExtras = intent.getExtras();
            if(bundleExtras!=null && bundleExtras.containsKey("packageName")) {
                packageName = bundleExtras.getString("packageName", "");
                // Only a non-empty name is saved, so a blank extra never overwrites a package
                // saved by an earlier request.
                if(packageName!=null && packageName.length()>0)
                    Utils.SaveKey("packageName", packageName);
            }
            if(packageName==null || packageName.length()<=0) {
                // This request gave no package, so the notice goes to whatever package an earlier
                // request saved.
                notifyResponseInLoginProcess(context, 0, "Current functionality is disable in this ELD. Please contact your ELD provider");
                return;
            } else if(!Utils.isFlavorAllowToUseReceiverIntent())
                return;

            // Both drivers are read once, and every branch below decides from these two values.
            Driver activeDriver = MySingleton.getInstance().getActiveDriver();
            Driver coDriver     = MySingleton.getInstance().getCoDriver();
            if (intent.getAction().isEmpty())
                return;
            switch (intent.getAction()) {
                // Branches are checked in order. Example: active driver "a", no co-driver, user
                // "b" with "coDriver"=1 opens CoDriverActivity; without that extra it replies with
                // code 3. User "a" gets code 2 and the main screen. If both seats are held and the
                // user matches neither, the reply is code 3.
                case "ACTION_LOGIN_DRIVER": {
                    String user = bundleExtras.getString("user","");
                    if(activeDriver==null && coDriver==null)
                        processDataForLogin(context, bundleExtras, intent.getAction());
                    else if(activeDriver!=null && !activeDriver.getHosUserName().equals(user) && coDriver==null) {
                        if(bundleExtras.containsKey("coDriver") && bundleExtras.getInt("coDriver", 0)==1) {
                            processDataForCoDriverLogin(context, bundleExtras, "ACTION_LOGIN_CO_DRIVER");
                        }else
                            notifyResponseDifferentDriverLogged(context,3, "Different DRIVER already logged on");
                    }else if(activeDriver!=null && activeDriver.getHosUserName().equals(user)) {
                        notifyResponseAlreadyLoggedDriver(context,2, "Driver already logged on");
                        Intent mainIntent = new Intent(context, VsMainActivity.class);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(mainIntent);
                    }else if(coDriver!=null && coDriver.getHosUserName().equals(user))  {
                        // Flavors that allow N drivers call ToggleDriverNew with the co-driver
                        // named; other flavors call the plain ToggleDriver.
                        if(Utils.isFlavorAllowToUseNDrivers())
                            DriverBL.ToggleDriverNew(coDriver);
                        else
                            DriverBL.ToggleDriver();
                        notifyResponseAlreadyLoggedDriver(context,2, "Co-Driver already logged on");
                        Intent mainIntent = new Intent(context, VsMainActivity.class);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(mainIntent);
                    }else
                        notifyResponseInLoginProcess(context, 3, "The ELD has two drivers in the system");
                    break;
                }
                // A request with an empty user is ignored with no reply. For the co-driver, the
                // same toggle used at login runs before the logout screen is opened.
                case "ACTION_LOGOUT_DRIVER": {
                    String user = bundleExtras.getString("user","");
                    if(!user.isEmpty()) {
                        if(activeDriver!=null && activeDriver.getHosUserName().equals(user))
                            processDataForLogout(context, bundleExtras);
                        else if(coDriver!=null && coDriver.getHosUserName().equals(user)) {
                            if(Utils.isFlavorAllowToUseNDrivers())
                                DriverBL.ToggleDriverNew(coDriver);
                            else
                                DriverBL.ToggleDriver();
                            processDataForLogout(context, bundleExtras);
                        }else
                            notifyResponseInLoginProcess(context, 0, "The ELD does not have this driver in the system");
                    }
                    break;
                }
                case "ACTION_DRIVERS_IN_ELD_REQUEST": {   // Response with the logged drivers in ELD
                    driversInELD(context);
                    break;
                }
                default:
                    break;
            }

        } catch (Exception e) {
            Utils.CreateLogFile("LoginReceiver.onReceive: " + e.getMessage());
        }
    }

    /**
     * Opens VsMainActivity with action ACTION_LOGOUT_DRIVER and the caller's extras, including
     * "user", so the main screen receives both the request and the user it names.
     */
    public void processDataForLogout(Context context, Bundle bundleExtras) {
        try {
            Intent intent = new Intent(context, VsMainActivity.class);
            intent.setAction("ACTION_LOGOUT_DRIVER");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtras(bundleExtras);
            context.startActivity(intent);
        } catch (Exception ex) {
            Utils.CreateLogFile("LogoutReceiver.processDataForLogout: " + ex.getMessage());
        }

    }
}
