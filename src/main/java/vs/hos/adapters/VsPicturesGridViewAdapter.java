/*
 * Shows picture thumbnails in a grid, loading each PictureFile's file with Glide and giving each
 * one a delete button. Pressing delete asks for confirmation. On accept, the picture at that
 * position is removed from the static VsDVIRInspectionActivity.report picture list, not from this
 * adapter's own list, and OnDeletePictureListener is called so the owner can refresh. Any
 * exception while binding a cell is logged to Crashlytics, and the view is still returned.
 */
package vs.hos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import apollo.hos.R;

import com.bumptech.glide.Glide;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import interfaces.OnDeletePictureListener;

import java.util.List;

import modelClasses.PictureFile;

import vs.hos.ui.activity.VsDVIRInspectionActivity;

/**
 * This class help to show pictures in a grid
 */
public class VsPicturesGridViewAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater layoutInflator;
    private List<PictureFile> elements;
    private OnDeletePictureListener listener;

    public VsPicturesGridViewAdapter(Context mContext, List<PictureFile> elements, OnDeletePictureListener listener) {
        this.mContext = mContext;
        this.elements = elements;
        this.listener = listener;
        layoutInflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Removes from the adapter's list by index without notifying the grid, so the caller must
     * refresh it.
     */
    public void delete(int index) {
        elements.remove(index);
    }

    @Override
    public int getCount() {
        return elements.size();
    }

    /**
     * Always returns null, so the PictureFile cannot be fetched through the adapter.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        // Every cell reports id 0.
        return 0;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Inflated with a null parent, so the layout's root params are not applied.
            convertView = layoutInflator.inflate(R.layout.item_vs_photo_grid, null);
        }

        try {
            ImageView imageThumbnail = convertView.findViewById(R.id.image_thumbnail);
            Glide.with(imageThumbnail.getContext())
                    .load(elements.get(pos).getFile())
                    .into(imageThumbnail);

            ImageView imageDeleteButton = convertView.findViewById(R.id.delete_button);
            // The click listener is replaced on each bind and captures this bind's position.
            imageDeleteButton.setOnClickListener(view -> {

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext, R.style.CustomAlertDialog);

                alertDialog
                        .setCancelable(true)
                        .setTitle(mContext.getString(R.string.title_activity_pictures))
                        .setMessage(mContext.getString(R.string.app_messages_delete_image))
                        .setNegativeButton(mContext.getString(R.string.cancel), (dialogInterface, i) -> dialogInterface.dismiss())
                        .setPositiveButton(mContext.getString(R.string.accept), (dialogInterface, i) -> {
                            // Delete pictures
                            VsDVIRInspectionActivity.report.getPictures().remove(pos);
                            // The removal above is by position in the report's list. The listener
                            // is then told so the owner can reload the grid.
                            listener.onDeletePicture();
                        });
                AlertDialog dialog = alertDialog.create();
                dialog.show();
            });

        } catch (Exception e) {
            // Binding failures, such as an index beyond the list, are only logged, and the cell
            // may show stale content.
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }

        return convertView;
    }

}
