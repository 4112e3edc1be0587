package interfaces;

/**
 * The inspection is ready to be uploaded.
 */
public interface OnReadyToUploadListener {
    void onReadyToUpload();
}
