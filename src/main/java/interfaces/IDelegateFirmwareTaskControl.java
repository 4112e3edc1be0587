package interfaces;

/**
 * Progress and result of FirmwareTaskController.
 */
public interface IDelegateFirmwareTaskControl {
    void onProgressUpdate(String label);

    void onPostExecute(Integer result);
}
