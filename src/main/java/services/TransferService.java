package services;

import android.content.Context;
import android.content.Intent;

import apollo.hos.LoginActivity;

import bussinessLogic.DriverBL;
import bussinessLogic.ExecuteJsonResponse;
import bussinessLogic.MovementSnapshotBL;
import bussinessLogic.TransferBL;

import dataAccess.WebServiceControl;

import java.util.List;

import modelClasses.Driver;
import modelClasses.Transfer;

import utils.MySingleton;
import utils.Utils;

/**
 * Sends the upload queue to the HOS server while started: every INTERVAL ms the queued transfers
 * go out in id order through WebServiceControl.ExecuteJSON, and each one answered with code 1 is
 * deleted. The first one not accepted stops the round, so the order is kept. After a failed call
 * (WebServiceControl.updateFailTransferService) transferServiceTime rounds are skipped. A driver the
 * server answers code 3 for (logged in on another ELD) is logged out here (Logout, origin
 * "transfer"); that driver's rows stay queued but are passed over while the driver is not logged
 * in on this ELD, and go out once the driver logs in here again.
 */
public class TransferService extends RoundService {

    private static final long INTERVAL = 10000L;
    /** ExecuteJson's answer when the driver is logged in on another ELD. */
    private static final int CODE_OTHER_ELD = 3;

    private static boolean running = false;
    /** Failed calls left before a data transfer diagnostic; -1 while calls succeed. */
    public static int countTransferFail = -1;
    /** Rounds still to skip after a failed call. */
    public static int transferServiceTime = 0;

    public TransferService() {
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
        if (transferServiceTime > 0) {
            transferServiceTime--;
        } else {
            sendTransfers(this);
        }
    }

    private static void sendTransfers(Context context) {
        try {
            List<Transfer> transfers = TransferBL.GetTransfers();
            for (Transfer transfer : transfers) {
                int hosDriverId = transfer.getHosDriverId();
                Driver driver = hosDriverId > 0 ? DriverBL.GetDriver(hosDriverId) : null;
                if (hosDriverId > 0 && (driver == null || driver.getLogged() != 1)) {
                    continue;
                }
                ExecuteJsonResponse response = WebServiceControl.ExecuteJSON(transfer);
                if (response != null && response.getCode() == CODE_OTHER_ELD) {
                    Logout(context, hosDriverId, "transfer", response.getMessage());
                    continue;
                }
                if (response == null || response.getCode() != 1) {
                    break;
                }
                TransferBL.DeleteTransfer(transfer.getId());
            }
        } catch (Exception e) {
            Utils.CreateLogFile("TransferService.sendTransfers: " + e.getMessage());
        }
    }

    /**
     * Logs the driver out on this device (the server no longer accepts the account) and, when no
     * driver is left, opens the login screen with the origin and the message to show.
     */
    public static void Logout(Context context, int hosDriverId, String origin, String message) {
        try {
            MovementSnapshotBL.resetProcess(MySingleton.getInstance().getMovementProcess());
            DriverBL.Logout(hosDriverId);

            if (DriverBL.GetDrivers().size() == 0) {
                Intent intent = new Intent(context, LoginActivity.class);
                intent.putExtra("origin", origin);
                intent.putExtra("MessageFromServer", message);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            Utils.CreateLogFile("TransferService.Logout: " + e.getMessage());
        }
    }
}
