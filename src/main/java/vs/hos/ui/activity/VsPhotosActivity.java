/*
 * Lets the user add photos to the pictures list of the report held by VsDVIRInspectionActivity,
 * and shows that list in a grid whose adapter calls back to redraw when a picture is removed. A
 * photo comes either from a camera capture into a new file or from a picked image copied into a
 * new file. The camera path keeps its target in pendingPicture across the round trip: the field is
 * set before launching, saved into the instance state and restored in onCreate. Both paths end in
 * onActivityResult, which appends a file only if it exists.
 */
package vs.hos.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.material.button.MaterialButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

import apollo.hos.R;
import modelClasses.PictureFile;
import utils.LocaleManager;
import utils.Utils;
import vs.hos.adapters.VsPicturesGridViewAdapter;

/**
 * The photos of the DVIR in progress (VsDVIRInspectionActivity.report.getPictures()): taken with
 * the camera or picked from the files, shown in a grid where each can be removed.
 */
public class VsPhotosActivity extends AppCompatActivity {
    /**
     * Request codes that onActivityResult uses to tell the camera result from the picker result.
     */
    private static final int TAKE_PICTURE = 1;
    private static final int PICK_PICTURE = 2;
    /**
     * The file the camera was told to write to: set just before capture starts, read back when the
     * result arrives.
     */
    private File pendingPicture;
    private VsPicturesGridViewAdapter adapter;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleManager.setLocale(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera target after recreation; without it a capture finished while the
        // activity was gone would find pendingPicture null, and the photo would not be added.
        if (savedInstanceState != null && savedInstanceState.getString("pendingPicture") != null)
            pendingPicture = new File(savedInstanceState.getString("pendingPicture"));
        setContentView(R.layout.activity_vs_photos);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.title_activity_pictures);

        GridView gvPictures = findViewById(R.id.gvPictures);
        // The adapter works on the report's own list, so removals made in the grid and additions
        // made here change the same list; its callback only redraws the grid.
        adapter = new VsPicturesGridViewAdapter(this, VsDVIRInspectionActivity.report.getPictures(), () -> adapter.notifyDataSetChanged());
        gvPictures.setAdapter(adapter);

        MaterialButton mbCamera = findViewById(R.id.mbCamera);
        MaterialButton mbFiles = findViewById(R.id.mbFiles);
        mbCamera.setOnClickListener(v -> {
            pendingPicture = newPictureFile();
            // getUriForFile wraps the file in a content URI under the authority "fileprovider".
            // The camera app writes through that URI, which is why the intent grants write
            // permission on it.
            Uri uri = FileProvider.getUriForFile(this, "fileprovider", pendingPicture);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, TAKE_PICTURE);
        });
        mbFiles.setOnClickListener(v -> startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_PICTURE));
    }

    private File newPictureFile() {
        // Names are PIC_ plus the current time in milliseconds, so two calls within the same
        // millisecond would give the same name.
        return new File(Utils.getAlbumStorageDirHOS(), "PIC_" + System.currentTimeMillis() + ".jpg");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the absolute path is kept; onCreate rebuilds the File from it.
        if (pendingPicture != null)
            outState.putString("pendingPicture", pendingPicture.getAbsolutePath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results add nothing. The pending file of a cancelled capture is left
        // as it is.
        if (resultCode != RESULT_OK)
            return;
        File picture = null;
        if (requestCode == TAKE_PICTURE) {
            // A capture made with EXTRA_OUTPUT returns no image in the intent; the picture is the
            // file chosen before launch.
            picture = pendingPicture;
        } else if (requestCode == PICK_PICTURE && data != null && data.getData() != null) {
            // A picked image is copied into app storage under a new name, so the list holds local
            // files just as on the camera path.
            picture = newPictureFile();
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(picture)) {
                byte[] buffer = new byte[8192];
                int read;
                // Copies in 8 KB chunks until read returns -1 at the end of the stream; a read of
                // 0 also ends the loop.
                while ((read = in.read(buffer)) > 0)
                    out.write(buffer, 0, read);
            } catch (Exception ex) {
                Utils.CreateLogFile("VsPhotosActivity.onActivityResult: " + ex.getMessage());
                // Any error while opening or copying is logged and the picture is dropped; a
                // partly written file may stay on disk but is not added.
                picture = null;
            }
        }
        // The exists check also covers a camera result whose file was never written.
        if (picture != null && picture.exists()) {
            VsDVIRInspectionActivity.report.getPictures().add(new PictureFile(picture));
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            // Slide animation played as the screen closes.
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
