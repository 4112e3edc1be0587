package interfaces;

/**
 * The DVIR PDF has been built (or failed).
 */
public interface OnCreateFileListener {
    void onCreateFileFinished(Boolean finished);
}
