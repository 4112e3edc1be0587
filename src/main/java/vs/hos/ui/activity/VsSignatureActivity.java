/*
 * Captures one handwritten DVIR signature and the signer's name, and stores both on the shared
 * static report held by VsDVIRInspectionActivity. onCreate reads the "ReportProgress" extra to
 * pick the signer role (driver, co-driver, mechanic, or other/carrier). It fills the name from the
 * active driver, the co driver or the "InspectorName" extra. It then either previews a signature
 * file already saved for that role, with a sign-again option, or shows the empty pad. Finish
 * checks the name, then addSignatureToGallery flattens the pad bitmap onto white, writes a JPEG
 * and records both the File and its base64 text on the report for that role; success returns
 * RESULT_OK.
 */
package vs.hos.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;

import apollo.hos.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;

import modelClasses.Driver;

import utils.Core.DVIRStatus;
import utils.LocaleManager;
import utils.MySingleton;
import utils.Utils;

public class VsSignatureActivity extends AppCompatActivity {

    private TextInputLayout mEditName;
    private SignaturePad mSignaturePad;
    private AppCompatImageView acivSignature;
    private LinearLayoutCompat llSignAgain;
    private MaterialButton mbFinish, mbClear;

    /**
     * DVIRStatus code for the signer role this screen captures. It defaults to the driver code
     * when no "ReportProgress" extra arrives, and every role branch in onCreate and
     * addSignatureToGallery switches on it.
     */
    private int reportProgress = DVIRStatus.CERTIFIED_BY_DRIVER.getCode();
    /**
     * Name used to prefill the name field. It is built from the driver's or co-driver's first and
     * last name, or taken from the "InspectorName" extra for mechanic and other roles. The empty
     * default leaves the field visible for manual entry.
     */
    private String inspectorName = "";

    /**
     * Set Carrier's name
     */
    private void setCarrierName() {
        // Returns without touching the report when the name field has not been bound yet.
        if (mEditName == null) {
            return;
        }
        String name = mEditName.getEditText().getText().toString();
        // The typed name goes to both the report's carrier name and its other-data block, so the
        // two copies stay in step.
        VsDVIRInspectionActivity.report.setCarrierName(name);
        VsDVIRInspectionActivity.report.getOtherData().setName(name);
    }

    /**
     * Set Driver's name
     */
    private void setDriverName() {
        if (mEditName == null) {
            return;
        }
        String name = mEditName.getEditText().getText().toString();
        // Driver and co-driver both write through here, so the report keeps one driver name slot,
        // holding whoever signed last.
        VsDVIRInspectionActivity.report.setDriverName(name);
        VsDVIRInspectionActivity.report.getDriverData().setName(name);
    }

    /**
     * Set Mechanic's name
     */
    private void setMechanicName() {
        if (mEditName == null) {
            return;
        }
        String name = mEditName.getEditText().getText().toString();
        VsDVIRInspectionActivity.report.setMechanicName(name);
        VsDVIRInspectionActivity.report.getMechanicData().setName(name);
    }

    /**
     * Validate name
     */
    private boolean validateName() {
        // Any non-empty text passes, including spaces only, because the length is taken on the
        // untrimmed text.
        return mEditName.getEditText().getText().toString().length() > 0;
    }

    /**
     * Method for adding each signature to the gallery
     */
    public boolean addSignatureToGallery(Bitmap signature) {
        // Stays false unless every step completes. An IOException from saveBitmapToJPGNew leaves
        // it false, and the finish handler then shows the error toast.
        boolean result = false;
        try {
            // Seconds since the epoch, used only in mechanic and carrier file names so that
            // repeated signatures get distinct files.
            long timeStamp = System.currentTimeMillis() / 1000;
            // Stays 0 when no driver is loaded, which gives the file name SIGN_0.jpg.
            int hosDriverId = 0;
            if (reportProgress == DVIRStatus.CERTIFIED_BY_DRIVER.getCode()) {
                setDriverName();
                Driver driver = MySingleton.getInstance().getActiveDriver();
                if (driver != null) {
                    hosDriverId = driver.getHosDriverId();
                }
                // Driver files are keyed only by HOS driver id, so id 42 gives SIGN_42.jpg and
                // signing again overwrites it. onCreate looks up this exact name to find an
                // existing signature.
                File photo = new File(Utils.getAlbumStorageDirHOS(), String.format("SIGN_%s.jpg", hosDriverId));
                String base64 = saveBitmapToJPGNew(signature, photo);
                VsDVIRInspectionActivity.report.setDriverSignature(photo);
                VsDVIRInspectionActivity.report.getDriverData().setSignature(base64);
            } else if (reportProgress == DVIRStatus.CERTIFIED_BY_CO_DRIVER.getCode()) {
                // The co-driver path reuses setDriverName and the report's driver signature slots;
                // only the source of the id differs.
                setDriverName();
                Driver driver = MySingleton.getInstance().getCoDriver();
                if (driver != null) {
                    hosDriverId = driver.getHosDriverId();
                }
                File photo = new File(Utils.getAlbumStorageDirHOS(), String.format("SIGN_%s.jpg", hosDriverId));
                String base64 = saveBitmapToJPGNew(signature, photo);
                VsDVIRInspectionActivity.report.setDriverSignature(photo);
                VsDVIRInspectionActivity.report.getDriverData().setSignature(base64);
            } else if (reportProgress == DVIRStatus.CERTIFIED_BY_MECHANIC.getCode()) {
                setMechanicName();
                // Spaces are stripped and slashes replaced so the name forms a single token in the
                // file name.
                File photo = new File(Utils.getAlbumStorageDirHOS(),
                        String.format("SIGN_%s_%s.jpg", VsDVIRInspectionActivity.report.getMechanicName().trim()
                                        .replace(" ", "").replace('/', '_'),
                                String.valueOf(timeStamp)));
                // The name must be stored by setMechanicName first because the file name reads it
                // back from the report. For example, " Jo Ann/B " at timestamp 1234 yields
                // SIGN_JoAnn_B_1234.jpg.
                String base64 = saveBitmapToJPGNew(signature, photo);
                VsDVIRInspectionActivity.report.setMechanicSignature(photo);
                VsDVIRInspectionActivity.report.getMechanicData().setSignature(base64);
            } else {
                // Any role code other than driver, co-driver or mechanic lands here and is stored
                // as the carrier signature with the carrier name.
                setCarrierName();
                // Same sanitizing and timestamp naming as the mechanic branch, using the carrier
                // name just stored.
                File photo = new File(Utils.getAlbumStorageDirHOS(),
                        String.format("SIGN_%s_%s.jpg", VsDVIRInspectionActivity.report.getCarrierName().trim()
                                        .replace(" ", "").replace('/', '_'),
                                String.valueOf(timeStamp)));
                String base64 = saveBitmapToJPGNew(signature, photo);
                VsDVIRInspectionActivity.report.setCarrierSignature(photo);
                VsDVIRInspectionActivity.report.getOtherData().setSignature(base64);
                // For the other role, when no mechanic has signed or been named and
                // notMechanicReview is set, the same photo and base64 are also recorded as the
                // mechanic signature, and the typed name becomes the mechanic name.
                if (reportProgress == DVIRStatus.CERTIFIED_BY_OTHER.getCode() &&
                        VsDVIRInspectionActivity.report.getMechanicSignature() == null &&
                        VsDVIRInspectionActivity.report.getMechanicName().length() == 0 &&
                        VsDVIRInspectionActivity.notMechanicReview) {
                    setMechanicName();
                    VsDVIRInspectionActivity.report.setMechanicSignature(photo);
                    VsDVIRInspectionActivity.report.getMechanicData().setSignature(base64);
                }
            }
            // The id is recorded for both driver and co-driver, so the driver data holds the id of
            // whichever driver signed last.
            if (reportProgress == DVIRStatus.CERTIFIED_BY_DRIVER.getCode() ||
                    reportProgress == DVIRStatus.CERTIFIED_BY_CO_DRIVER.getCode()) {
                VsDVIRInspectionActivity.report.getDriverData().setHosDriverId(hosDriverId);
            }
            // Reached only when the JPEG was written and encoded without an exception.
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the locale from LocaleManager so that string resources load
        // in the chosen language.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vs_signature);
        // Throws if the theme supplies no action bar. The up arrow enabled here is handled in
        // onOptionsItemSelected.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        mEditName = findViewById(R.id.edit_name);
        mSignaturePad = findViewById(R.id.signature_pad);
        acivSignature = findViewById(R.id.acivSignature);
        llSignAgain = findViewById(R.id.llSignAgain);
        mbClear = findViewById(R.id.mbClear);
        mbFinish = findViewById(R.id.mbFinish);
        llSignAgain = findViewById(R.id.llSignAgain);
        TextView signature_pad_description = findViewById(R.id.signature_pad_description);
        Driver driver = MySingleton.getInstance().getActiveDriver();
        Driver co_driver = MySingleton.getInstance().getCoDriver();
        // When the active driver or the co driver uses rule set 5 or 6, the description shows the
        // declaration text instead of the layout's default.
        if (driver != null && (driver.getRuleSet() == 5 || driver.getRuleSet() == 6)) {
            signature_pad_description.setText(getString(R.string.text_declare));
        }
        if (co_driver != null && (co_driver.getRuleSet() == 5 || co_driver.getRuleSet() == 6)) {
            signature_pad_description.setText(getString(R.string.text_declare));
        }
        Intent intent = getIntent();
        // Without extras the role stays driver, no existing signature is looked up, and the name
        // field is not prefilled.
        if (intent != null && intent.getExtras() != null) {
            if (intent.getExtras().containsKey("ReportProgress")) {
                reportProgress = intent.getIntExtra("ReportProgress", DVIRStatus.CERTIFIED_BY_DRIVER.getCode());
                // A saved signature is searched for only when the report already holds signatures
                // for this role.
                if (!VsDVIRInspectionActivity.report.getSignatureList(reportProgress).isEmpty()) {
                    File signatureFile = null;
                    if (reportProgress == DVIRStatus.CERTIFIED_BY_DRIVER.getCode()) {
                        // A driver signature is reused only when the first list entry is named
                        // SIGN_<id>.jpg for the current driver, matched case-insensitively. A file
                        // left under another driver's id is therefore not previewed.
                        if (driver != null && VsDVIRInspectionActivity.report.getSignatureList(reportProgress).get(0).getName()
                                .equalsIgnoreCase("SIGN_" + driver.getHosDriverId() + ".jpg")) {
                            signatureFile = VsDVIRInspectionActivity.report.getSignatureList(reportProgress).get(0);
                        }
                    } else if (reportProgress == DVIRStatus.CERTIFIED_BY_CO_DRIVER.getCode()) {
                        if (co_driver != null && VsDVIRInspectionActivity.report.getSignatureList(reportProgress).get(0).getName()
                                .equalsIgnoreCase("SIGN_" + co_driver.getHosDriverId() + ".jpg")) {
                            signatureFile = VsDVIRInspectionActivity.report.getSignatureList(reportProgress).get(0);
                        }
                    } else if (reportProgress == DVIRStatus.CERTIFIED_BY_MECHANIC.getCode()) {
                        // Mechanic and other signatures are read by position, index 1 and index 2,
                        // and only when the list is long enough to hold that index.
                        if (VsDVIRInspectionActivity.report.getSignatureList(reportProgress).size() > 1) {
                            signatureFile = VsDVIRInspectionActivity.report.getSignatureList(reportProgress).get(1);
                        }
                    } else if (reportProgress == DVIRStatus.CERTIFIED_BY_OTHER.getCode()) {
                        if (VsDVIRInspectionActivity.report.getSignatureList(reportProgress).size() > 2) {
                            signatureFile = VsDVIRInspectionActivity.report.getSignatureList(reportProgress).get(2);
                        }
                    }
                    if (signatureFile != null) {
                        // Disk and memory caches are skipped because re-signing overwrites the
                        // same file name, and a cached image would show the previous signature.
                        Glide.with(VsSignatureActivity.this)
                                .load(signatureFile)
                                .fitCenter()
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true)
                                .into(acivSignature);
                        // Preview mode hides the pad and its buttons and shows the saved image
                        // with the sign-again control.
                        mSignaturePad.setVisibility(View.GONE);
                        mbClear.setVisibility(View.GONE);
                        mbFinish.setVisibility(View.GONE);
                        acivSignature.setVisibility(View.VISIBLE);
                        llSignAgain.setVisibility(View.VISIBLE);
                    } else {
                        // With no matching saved file, the empty pad and its buttons are shown
                        // instead.
                        acivSignature.setVisibility(View.GONE);
                        llSignAgain.setVisibility(View.GONE);
                        mSignaturePad.setVisibility(View.VISIBLE);
                        mbClear.setVisibility(View.VISIBLE);
                        mbFinish.setVisibility(View.VISIBLE);
                    }
                }
            }

            if (reportProgress == DVIRStatus.CERTIFIED_BY_DRIVER.getCode()) {
                if (driver != null)
                    inspectorName = driver.getFirstName() + " " + driver.getLastName();
            } else if (reportProgress == DVIRStatus.CERTIFIED_BY_CO_DRIVER.getCode()) {
                if (co_driver != null)
                    inspectorName = co_driver.getFirstName() + " " + co_driver.getLastName();
            } else if (reportProgress == DVIRStatus.CERTIFIED_BY_MECHANIC.getCode() ||
                    reportProgress == DVIRStatus.CERTIFIED_BY_OTHER.getCode()) {
                // Mechanic and other names come only from the caller's extra; a null extra leaves
                // inspectorName null.
                if (intent.getExtras().containsKey("InspectorName")) {
                    inspectorName = intent.getStringExtra("InspectorName");
                    if (inspectorName != null)
                        mEditName.getEditText().setText(inspectorName);
                }
            }
            // Writes inspectorName into the field again. For mechanic or other without the extra,
            // that is the empty default.
            mEditName.getEditText().setText(inspectorName);
        }
        // The title appends the name. A known name hides the field since it is already filled;
        // otherwise the field shows with a hint and takes focus.
        if (reportProgress == DVIRStatus.CERTIFIED_BY_MECHANIC.getCode()) {
            setTitle(getString(R.string.mechanic_signature) + " " + (inspectorName != null ? inspectorName : ""));
            if (inspectorName != null && inspectorName.length() > 0)
                mEditName.setVisibility(View.GONE);
            else {
                mEditName.setVisibility(View.VISIBLE);
                mEditName.getEditText().setHint(getString(R.string.text_inspector_name));
                mEditName.requestFocus();
            }
        } else if (reportProgress == DVIRStatus.CERTIFIED_BY_OTHER.getCode()) {
            setTitle(getString(R.string.text_inspector_signature) + " " + (inspectorName != null ? inspectorName : ""));
            if (inspectorName != null && inspectorName.length() > 0)
                mEditName.setVisibility(View.GONE);
            else {
                mEditName.setVisibility(View.VISIBLE);
                mEditName.getEditText().setHint(getString(R.string.text_inspector_name));
                mEditName.requestFocus();
            }
        } else {
            setTitle(getString(R.string.driver_signature) + " " + (inspectorName != null ? inspectorName : ""));
            if (inspectorName != null && inspectorName.length() > 0)
                mEditName.setVisibility(View.GONE);
            else {
                mEditName.setVisibility(View.VISIBLE);
                mEditName.getEditText().setHint(getString(R.string.text_inspector_name));
                mEditName.requestFocus();
            }
        }
        // SignaturePad.clear fires onClear below, which disables both buttons.
        mbClear.setOnClickListener(view -> mSignaturePad.clear());
        mbFinish.setOnClickListener(view -> {
            if (validateName()) {
                // getTransparentSignatureBitmap returns strokes on a transparent background.
                // saveBitmapToJPGNew paints it onto white before JPEG encoding.
                if (addSignatureToGallery(mSignaturePad.getTransparentSignatureBitmap())) {
                    // RESULT_OK makes VsSignaturesActivity rebuild its grid from the report.
                    setResult(RESULT_OK);
                    finish();
                    overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                } else
                    Toast.makeText(VsSignatureActivity.this, getString(R.string.error_unable_to_store_signature),
                            Toast.LENGTH_SHORT).show();
            } else
                mEditName.setError(getString(R.string.field_required));
        });
        // Switching back to the pad does not delete the saved file; it is replaced only when
        // Finish saves a new one.
        llSignAgain.setOnClickListener(view -> {
            acivSignature.setVisibility(View.GONE);
            llSignAgain.setVisibility(View.GONE);
            mSignaturePad.setVisibility(View.VISIBLE);
            mbClear.setVisibility(View.VISIBLE);
            mbFinish.setVisibility(View.VISIBLE);
        });
        mSignaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
            }

            @Override
            public void onSigned() {
                // Enables the buttons when the signature is not empty.
                mbClear.setEnabled(true);
                // Button colours follow the enabled state, so the pad starts disabled until the
                // first stroke fires onSigned.
                mbClear.setTextColor(getResources().getColor(R.color.cancelTextColor));
                mbFinish.setEnabled(true);
                mbFinish.setTextColor(getResources().getColor(R.color.saveTextColor));
            }

            @Override
            public void onClear() {
                // Disables the buttons when the signature is empty.
                mbClear.setEnabled(false);
                mbClear.setTextColor(getResources().getColor(R.color.satusDisabledTextColor));
                mbFinish.setEnabled(false);
                mbFinish.setTextColor(getResources().getColor(R.color.satusDisabledTextColor));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow returns RESULT_OK even when nothing was saved, and goes through
                // onBackPressed for the closing animation.
                setResult(RESULT_OK);
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Deletes any old file, writes a quality-100 JPEG and returns the base64 of those same bytes.
     * Base64.DEFAULT inserts line breaks. Any exception is logged and rethrown as IOException.
     */
    public String saveBitmapToJPGNew(Bitmap bitmap, File photo) throws IOException {
        String base64result = "";
        try {
            // Any previous file under this name is removed before the new JPEG is written.
            if (photo.exists()) {
                photo.delete();
            }
            // Copies the strokes onto a same-size ARGB_8888 bitmap filled white first, because
            // JPEG has no alpha and transparent pixels would otherwise not come out white.
            Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(bitmap, 0, 0, null);
            try (FileOutputStream stream = new FileOutputStream(photo)) {
                // The bytes written to disk and the base64 string come from the same array, so the
                // file and the report's text hold the same image.
                byte[] byte_arr = Utils.GeByteFromBitmap(newBitmap, CompressFormat.JPEG, 100);
                stream.write(byte_arr);
                base64result = Base64.encodeToString(byte_arr, Base64.DEFAULT);
            }
        } catch (Exception ex) {
            // String.valueOf turns a null message into the text "null" so the log call still gets
            // a string.
            FirebaseCrashlytics.getInstance().log(String.valueOf(ex.getMessage()));
            throw new IOException(ex);
        }
        return base64result;
    }
}
