package interfaces;

/**
 * DownloadTask is done; fileName is the downloaded file, "" when it failed.
 */
public interface OnDownloadTaskListener {
    void onDownloadFinished(String fileName);
}
