package tasks;

import android.os.AsyncTask;

import ecm.connection.ConnectionManager;
import ecm.connection.IECMFirmware;

import interfaces.IDelegateFirmwareTaskControl;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import utils.Utils;

/**
 * Upgrades the firmware of the connected device: asks it for a newer firmware, has it download the
 * file, then starts the install. Results: 1 no upgrade available, 2 upgrading, 0 the check or the
 * download failed or timed out. The install progress reaches the screen through its own IECMFirmware
 * listener.
 */
public class FirmwareTaskController extends AsyncTask<Void, String, Integer>
{
    private static final String CHECKING_NEW_FIRMWARE = "CHECKING_NEW_FIRMWARE";
    private static final String DOWNLOADING_FIRMWARE_FILE = "DOWNLOADING_FIRMWARE_FILE";

    private static final long CHECK_TIMEOUT_SECONDS = 60;
    private static final long DOWNLOAD_TIMEOUT_SECONDS = 300;

    private IDelegateFirmwareTaskControl listener;

    private CountDownLatch latch;
    // Set by the device's answer before the latch opens: 1 available / downloaded, 2 not necessary, -1 failed.
    private volatile int answer;

    private final IECMFirmware firmwareListener = new IECMFirmware() {
        @Override
        public void onFirmwareAvailable() {
            answer(1);
        }

        @Override
        public void onFirmwareNotNecessary() {
            answer(2);
        }

        @Override
        public void onDownloadSuccessful() {
            answer(1);
        }

        @Override
        public void onDownloadFailed(String msg) {
            answer(-1);
        }

        @Override
        public void onFirmwareUpgradeProgress(int progress) {
        }

        @Override
        public void onFirmwareUpgradeCompleted() {
        }

        @Override
        public void onFirmwareUpgradeFailed(String msg) {
            answer(-1);
        }
    };

    private void answer(int value)
    {
        CountDownLatch current = latch;
        if (current != null && current.getCount() > 0)
        {
            answer = value;
            current.countDown();
        }
    }

    /**
     * Runs one step and waits for the device's answer; 0 when none came in time.
     */
    private int waitFor(Runnable step, long timeoutSeconds) throws InterruptedException
    {
        answer = 0;
        latch = new CountDownLatch(1);
        step.run();
        latch.await(timeoutSeconds, TimeUnit.SECONDS);
        latch = null;
        return answer;
    }

    @Override
    protected Integer doInBackground(Void... params)
    {
        int result = 0;
        ConnectionManager connectionManager = ConnectionManager.getInstance();
        connectionManager.addFirmwareListener(firmwareListener);
        connectionManager.setFirmwareTask(firmwareListener);

        try
        {
            publishProgress(CHECKING_NEW_FIRMWARE);
            int check = waitFor(connectionManager::checkFirmwareVersion, CHECK_TIMEOUT_SECONDS);

            if (check == 2)
            {
                result = 1;
            }
            else if (check == 1)
            {
                publishProgress(DOWNLOADING_FIRMWARE_FILE);
                int download = waitFor(connectionManager::downloadUpdate, DOWNLOAD_TIMEOUT_SECONDS);

                if (download == 1)
                {
                    connectionManager.startFirmwareUpdate();
                    result = 2;
                }
            }
        }
        catch (InterruptedException e)
        {
            // cancel(true): onPostExecute is not called.
        }
        catch (Exception e)
        {
            Utils.CreateLogFile("FirmwareTaskController.doInBackground: " + e.getMessage());
        }
        finally
        {
            connectionManager.setFirmwareTask(null);
            connectionManager.removeFirmwareListener(firmwareListener);
        }

        return result;
    }

    @Override
    protected void onProgressUpdate(String... values)
    {
        if (listener != null)
            listener.onProgressUpdate(values[0]);
    }

    @Override
    protected void onPostExecute(Integer result)
    {
        if (listener != null)
            listener.onPostExecute(result);
    }

    public void setListener(IDelegateFirmwareTaskControl listener)
    {
        this.listener = listener;
    }
}
