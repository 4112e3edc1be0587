package ecm.connection;

/**
 * Steps of a firmware update of the connected device: check, download, install.
 */
public interface IECMFirmware {

    void onFirmwareAvailable();

    void onFirmwareNotNecessary();

    void onDownloadSuccessful();

    void onDownloadFailed(String msg);

    void onFirmwareUpgradeProgress(int progress);

    void onFirmwareUpgradeCompleted();

    void onFirmwareUpgradeFailed(String msg);
}
