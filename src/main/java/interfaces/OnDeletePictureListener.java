package interfaces;

/**
 * A picture of the grid was deleted.
 */
public interface OnDeletePictureListener {
    void onDeletePicture();
}
