/*
 * Shows signature image files in a grid, each with a caption and a remove icon. getView loads the
 * file at a position with Glide. It labels the file as a mechanic, other inspector or driver
 * signature according to reportProgress, followed by inspectorName. Removing an item takes it out
 * of the caller's list, refreshes the grid and then reports the position and file to
 * IUpdateItemSign.
 */
package vs.hos.adapters;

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
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import interfaces.IUpdateItemSign;

import java.io.File;
import java.util.List;

import modelClasses.Driver;

import utils.Core;
import utils.MySingleton;

public class VsSignatureGridViewAdapter extends BaseAdapter{

    private Context mContext;
    private List<File> elements;

    private LayoutInflater layoutInflator;

    private IUpdateItemSign listener;
    private int reportProgress;
    private String inspectorName;

    Driver driver;

    public VsSignatureGridViewAdapter(Context context, List<File> elements, IUpdateItemSign listener, int reportProgress, String inspectorName){

        this.mContext = context;
        this.listener = listener;
        this.elements = elements;

        driver = MySingleton.getInstance().getActiveDriver();

        this.reportProgress = reportProgress;
        this.inspectorName = inspectorName;

        layoutInflator = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount(){
        return this.elements.size();
    }

    /**
     * getItem and getItemId return null and 0 for every position, so the files can only be read
     * from the list the caller passed in.
     */
    @Override
    public Object getItem(int position){
        return null;
    }

    @Override
    public long getItemId(int position){
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent){

        // A recycled row is reused as it is; inflating with a null parent means the XML root's
        // layout params are not applied.
        if (convertView == null){
            convertView = layoutInflator.inflate(R.layout.item_vs_signature_grid, null);
        }

        try{

            final ImageView removeButton;
            final ImageView thumbnail;

            removeButton = (ImageView) convertView.findViewById(R.id.ivRemove);
            thumbnail = (ImageView) convertView.findViewById(R.id.image_thumbnail);

            // Both Glide caches are skipped, so each bind reads the file from disk again and shows
            // its current contents.
            Glide.with(thumbnail.getContext()).load(this.elements.get(position)).fitCenter().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(thumbnail);

            TextView txtSign = convertView.findViewById(R.id.txt_signature);
            // The two certified codes get their own captions; every other reportProgress value,
            // including unknown ones, falls to the driver caption.
            if(reportProgress == Core.DVIRStatus.CERTIFIED_BY_MECHANIC.getCode()){
                txtSign.setText(mContext.getString(R.string.mechanic_signature) +"\n" + inspectorName);
            }else if(reportProgress == Core.DVIRStatus.CERTIFIED_BY_OTHER.getCode()){
                txtSign.setText(mContext.getString(R.string.text_inspector_signature) +"\n" + inspectorName);
            }else{
                txtSign.setText(mContext.getString(R.string.driver_signature) +"\n" + inspectorName);
            }

            // Nothing is removed when no listener was supplied. The file is read before removal so
            // the listener gets the removed file together with its old position.
            removeButton.setOnClickListener(v -> {
                if (listener != null) {
                    File item = VsSignatureGridViewAdapter.this.elements.get(position);
                    VsSignatureGridViewAdapter.this.elements.remove(position);
                    VsSignatureGridViewAdapter.this.notifyDataSetChanged();
                    listener.OnChangedItemSign(position, item);
                }
            });
        }catch (Exception E){
            // Any failure while filling the row is logged, and the view is still returned,
            // possibly only partly filled.
            FirebaseCrashlytics.getInstance().log(E.getMessage());
        }

        return convertView;
    }
}
