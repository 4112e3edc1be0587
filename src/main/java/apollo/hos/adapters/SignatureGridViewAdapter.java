/*
 * Shows signature image files in a grid, each cell with a thumbnail and a caption made from the
 * report progress and the inspector name. The adapter works directly on the list it was given.
 * Tapping a cell's remove icon deletes that file from the list, redraws the grid and then passes
 * the position and file to the IUpdateItemSign listener. Removal happens only when a listener was
 * supplied.
 */
package apollo.hos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import apollo.hos.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import interfaces.IUpdateItemSign;

import java.io.File;
import java.util.List;

import modelClasses.Driver;

import utils.Core;
import utils.MySingleton;

public class SignatureGridViewAdapter extends BaseAdapter {

    private LayoutInflater layoutInflator;
    private Context mContext;
    private IUpdateItemSign listener;
    private List<File> elements;
    Driver driver;
    private int reportProgress;
    private String inspectorName;

    public SignatureGridViewAdapter(Context mContext, List<File> elements, IUpdateItemSign listener, int reportProgress, String inspectorName) {
        this.mContext = mContext;
        this.listener = listener;
        this.elements = elements;
        driver = MySingleton.getInstance().getActiveDriver();
        layoutInflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.reportProgress = reportProgress;
        this.inspectorName = inspectorName;
    }

    @Override
    public int getCount() {
        return elements.size();
    }

    @Override
    public Object getItem(int position) {
        // Cells are read straight from elements by position, so no item or id is exposed.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled convertView is reused as is, and every field of the cell is set again
            // below.
            convertView = layoutInflator.inflate(R.layout.signature_grid_report_item, null);
        }
        try {
            ImageView imageView = convertView.findViewById(R.id.ivRemove);
            ImageView imageThumbView = convertView.findViewById(R.id.image_thumbnail);
            // Turning off both the disk and memory caches makes each bind decode the file again,
            // so a signature rewritten under the same path isn't shown stale.
            Glide.with(imageThumbView.getContext())
                    .load(elements.get(position))
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(imageThumbView);
            TextView txtSignature = convertView.findViewById(R.id.txt_signature);
            // A mechanic-certified report gets the mechanic label and an other-certified report
            // the inspector label; every other progress value gets the driver label. The inspector
            // name goes on a second line.
            if (reportProgress == Core.DVIRStatus.CERTIFIED_BY_MECHANIC.getCode()) {
                txtSignature.setText(mContext.getString(R.string.mechanic_signature) + "\n" + inspectorName);
            } else if (reportProgress == Core.DVIRStatus.CERTIFIED_BY_OTHER.getCode()) {
                txtSignature.setText(mContext.getString(R.string.text_inspector_signature) + "\n" + inspectorName);

            } else {
                txtSignature.setText(mContext.getString(R.string.driver_signature) + "\n" + inspectorName);
            }

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The file is read before removal so the listener receives the file that
                        // was at that index. The grid redraws before the callback, and the redraw
                        // rebinds cells with their new positions.
                        final File itemFile = elements.get(position);
                        elements.remove(position);
                        notifyDataSetChanged();

                        listener.OnChangedItemSign(position, itemFile);

                    }
                }
            });
        } catch (Exception e) {

        }
        return convertView;
    }
}
