package interfaces;

/**
 * The inspection is ready to be saved.
 */
public interface OnReadyToSaveListener {
    void onReadyToSave();
}
