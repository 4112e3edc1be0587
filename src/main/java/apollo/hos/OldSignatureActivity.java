/*
 * Takes one signature after another on a pad and saves each one as a JPEG under
 * Utils.getAlbumStorageDirHOS(). The file and any typed name are recorded on
 * VsDVIRInspectionActivity.report. checkStep sets the title, the name field and the visible save
 * buttons for the current step. The continue button saves through addSignatureToGallery,
 * increments step and calls checkStep again; the finish button saves and closes with RESULT_OK.
 * Together, step and the report's condition decide both the button layout and which report setters
 * addSignatureToGallery calls, so checkStep and addSignatureToGallery have to agree for every
 * case.
 */
package apollo.hos;

import vs.hos.ui.activity.VsDVIRInspectionActivity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import modelClasses.Driver;
import modelClasses.VehicleCondition;

import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;

/**
 * Collects signatures one after another into the static VsDVIRInspectionActivity.report. Step 1 is
 * always the driver. For SATISFACTORY or DEFECTS_NEED_BE_CORRECTED, step 2 is the carrier and the
 * flow ends there. For any other condition, step 2 is the mechanic and step 3 the carrier.
 */
public class OldSignatureActivity extends MyActivity {

    /**
     * Starts at 1 and is raised only by the continue button, and only after a save succeeds.
     */
    private int step = 1;

    private EditText mEditName;
    private SignaturePad mSignaturePad;

    private FloatingActionButton mFabClear, mFabBack;
    private FloatingActionMenu mBtnMenu;
    /**
     * Finish is visible from step 2 on. At step 1 it is visible only when the condition is
     * SATISFACTORY or DEFECTS_NEED_BE_CORRECTED.
     */
    private FloatingActionButton mFabSaveFinish, mFabSaveContinue;

    private void checkStep() {
        if (step == 1) {
            mFabBack.setVisibility(View.GONE);
            if (VsDVIRInspectionActivity.report.getCondition() == VehicleCondition.SATISFACTORY || VsDVIRInspectionActivity.report.getCondition() == VehicleCondition.DEFECTS_NEED_BE_CORRECTED) {
                mFabSaveFinish.setVisibility(View.VISIBLE);
            } else {
                mFabSaveFinish.setVisibility(View.GONE);
            }
            setTitle(getString(R.string.driver_signature));

            // Validation if driver has firstName or lastName empty
            Driver activeDriver = MySingleton.getInstance().getActiveDriver();
            // The name field appears at step 1 only when the active driver's first name or last
            // name has length 0; for example, first name "Ann" with an empty last name shows it.
            // With no active driver, the field stays hidden.
            if (activeDriver != null && (activeDriver.getFirstName().length() == 0 || activeDriver.getLastName().length() == 0)) {
                mEditName.setVisibility(View.VISIBLE);
                mEditName.setText("");
                mEditName.requestFocus();
            } else {
                mEditName.setVisibility(View.GONE);
            }
        } else {
            // From step 2 on, the name field is always shown and cleared, because the mechanic and
            // carrier names come only from what is typed there.
            mFabSaveFinish.setVisibility(View.VISIBLE);
            mEditName.setVisibility(View.VISIBLE);
            mEditName.setText("");
            mEditName.requestFocus();

            if (step == 2) {
                if (VsDVIRInspectionActivity.report.getCondition() == VehicleCondition.SATISFACTORY || VsDVIRInspectionActivity.report.getCondition() == VehicleCondition.DEFECTS_NEED_BE_CORRECTED) {
                    setTitle(getString(R.string.carrier_signature));
                    mEditName.setHint(getString(R.string.carrier_name));
                } else {
                    // The continue button is shown only here, for conditions that need a mechanic
                    // signature before the carrier's. The continue listener and the step 3 branch
                    // hide it again.
                    mFabSaveContinue.setVisibility(View.VISIBLE);
                    setTitle(getString(R.string.mechanic_signature));
                    mEditName.setHint(getString(R.string.mechanic_name));
                }
            } else {
                // At step 3, SATISFACTORY gets the mechanic title and every other condition gets
                // the carrier title.
                if (VsDVIRInspectionActivity.report.getCondition() == VehicleCondition.SATISFACTORY) {
                    setTitle(getString(R.string.mechanic_signature));
                    mEditName.setHint(getString(R.string.mechanic_name));
                } else {
                    setTitle(getString(R.string.carrier_signature));
                    mEditName.setHint(getString(R.string.carrier_name));
                }
                mFabSaveContinue.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Copies the field text to the report exactly as typed, without trimming.
     */
    private void setCarrierName() {
        if (mEditName != null) {
            String mName = mEditName.getText().toString();

            VsDVIRInspectionActivity.report.setCarrierName(mName);
        }
    }

    private void setMechanicName() {
        if (mEditName != null) {
            String mName = mEditName.getText().toString();

            VsDVIRInspectionActivity.report.setMechanicName(mName);
        }
    }

    /**
     * Any non-empty text passes, even spaces only. Both save listeners skip this check at step 1.
     */
    private boolean validateName() {
        return mEditName.getText().toString().length() > 0;
    }

    /**
     * Turns '/' and the platform separator into '_', so "A/B" becomes "A_B" and the name cannot
     * reach into a subdirectory when used in a file name.
     */
    private static String safeName(String name) {
        return name.replace('/', '_').replace(File.separatorChar, '_');
    }

    /**
     * Sets the name on the report before building the file name, because carrier and mechanic
     * files are named after it: "Ann" gives SIGN_Ann.jpg. Returns false on an IOException,
     * including write errors rethrown by saveBitmapToJPG.
     */
    public boolean addSignatureToGallery(Bitmap signature) {
        boolean result = false;
        try {
            File photo;
            if (step == 1) {
                Driver activeDriver = MySingleton.getInstance().getActiveDriver();
                // With no active driver the id stays 0, so the driver file is named SIGN_0.jpg.
                int hosDriverId = 0;
                if (activeDriver != null) {
                    hosDriverId = activeDriver.getHosDriverId();
                }
                // The name field is shown at this step only when the driver's profile lacks a
                // name; what is typed there is the driver's name on the report.
                if (mEditName.getVisibility() == View.VISIBLE) {
                    VsDVIRInspectionActivity.report.setDriverName(mEditName.getText().toString());
                }
                // The driver file is named after the id, so driver 42 gives SIGN_42.jpg. A later
                // save for the same driver overwrites it, because saveBitmapToJPG deletes any
                // existing file.
                photo = new File(Utils.getAlbumStorageDirHOS(), String.format("SIGN_%s.jpg", String.valueOf(hosDriverId)));
                VsDVIRInspectionActivity.report.setDriverSignature(photo);
            } else if (step == 2) {
                // Repeats the case split in checkStep at step 2: carrier for the two conditions
                // that end at step 2, mechanic for the rest.
                if (VsDVIRInspectionActivity.report.getCondition() == VehicleCondition.SATISFACTORY || VsDVIRInspectionActivity.report.getCondition() == VehicleCondition.DEFECTS_NEED_BE_CORRECTED) {
                    setCarrierName();
                    photo = new File(Utils.getAlbumStorageDirHOS(), String.format("SIGN_%s.jpg", safeName(VsDVIRInspectionActivity.report.getCarrierName())));
                    VsDVIRInspectionActivity.report.setCarrierSignature(photo);
                } else {
                    setMechanicName();
                    photo = new File(Utils.getAlbumStorageDirHOS(), String.format("SIGN_%s.jpg", safeName(VsDVIRInspectionActivity.report.getMechanicName())));
                    VsDVIRInspectionActivity.report.setMechanicSignature(photo);
                }
            } else {
                // At step 3 the split is reversed compared with step 2: the two conditions that
                // end at step 2 get the mechanic setters, and every other condition gets the
                // carrier setters.
                if (VsDVIRInspectionActivity.report.getCondition() == VehicleCondition.SATISFACTORY || VsDVIRInspectionActivity.report.getCondition() == VehicleCondition.DEFECTS_NEED_BE_CORRECTED) {
                    setMechanicName();
                    photo = new File(Utils.getAlbumStorageDirHOS(), String.format("SIGN_%s.jpg", safeName(VsDVIRInspectionActivity.report.getMechanicName())));
                    VsDVIRInspectionActivity.report.setMechanicSignature(photo);
                } else {
                    setCarrierName();
                    photo = new File(Utils.getAlbumStorageDirHOS(), String.format("SIGN_%s.jpg", safeName(VsDVIRInspectionActivity.report.getCarrierName())));
                    VsDVIRInspectionActivity.report.setCarrierSignature(photo);
                }
            }
            // The report setters above have already run, so they stay in effect even when this
            // write throws and false is returned.
            saveBitmapToJPG(signature, photo);
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);

        mEditName = (EditText) findViewById(R.id.edit_name);
        mSignaturePad = (SignaturePad) findViewById(R.id.signature_pad);
        TextView mDescriptionPad = (TextView) findViewById(R.id.signature_pad_description);

        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
        if (activeDriver != null) {
            // Rule set 5 or 6 replaces the pad description with text_declare; any other rule set
            // keeps the text from the layout.
            if ((activeDriver.getRuleSet() == 5) || (activeDriver.getRuleSet() == 6)) {
                mDescriptionPad.setText(getString(R.string.text_declare));
            }
        }
        mFabClear = (FloatingActionButton) findViewById(R.id.fab_clear);
        mFabBack = (FloatingActionButton) findViewById(R.id.fab_back);
        mFabSaveContinue = (FloatingActionButton) findViewById(R.id.fab_save_and_continue);
        mFabSaveFinish = (FloatingActionButton) findViewById(R.id.fab_save_and_finish);
        mBtnMenu = (FloatingActionMenu) findViewById(R.id.btn_menu);

        // Runs before the listeners are attached, so the step 1 title, name field and buttons are
        // in place from the start.
        checkStep();

        mFabClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSignaturePad.clear();
                // Clearing also closes the floating menu, with an animation.
                mBtnMenu.close(true);
            }
        });

        mFabSaveFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From step 2 on, a name is required. With an empty name the click does nothing
                // and shows no message. At step 1 any typed name is taken without this check.
                if ((step == 1) || validateName()) {
                    // The bitmap has a transparent background; saveBitmapToJPG paints it onto
                    // white before writing.
                    Bitmap signatureBitmap = mSignaturePad.getTransparentSignatureBitmap();

                    // addSignatureToGallery returns TRUE if sign is in Gallery
                    if (addSignatureToGallery(signatureBitmap)) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Snackbar.make(v, getString(R.string.error_unable_to_store_signature), Snackbar.LENGTH_SHORT).show();
                    }
                }
            }
        });
        mFabSaveContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((step == 1) || validateName()) {
                    Bitmap signatureBitmap = mSignaturePad.getTransparentSignatureBitmap();

                    // addSignatureToGallery returns TRUE if sign is in Gallery
                    if (addSignatureToGallery(signatureBitmap)) {

                        // The step moves on only after a successful save. Unlike the finish
                        // button, a failed save here shows no message, and the user stays on the
                        // same step.
                        step += 1;

                        // Hide Continue button when the next signature is the last one
                        if ((step == 3) || (step == 2 && (VsDVIRInspectionActivity.report.getCondition() == VehicleCondition.SATISFACTORY || VsDVIRInspectionActivity.report.getCondition() == VehicleCondition.DEFECTS_NEED_BE_CORRECTED))) {
                            mFabSaveContinue.setVisibility(View.GONE);
                        }

                        // Clearing the pad fires onClear, which disables finish and clear until
                        // the next stroke.
                        mSignaturePad.clear();
                        mBtnMenu.close(true);
                        checkStep();
                    }
                }
            }
        });

        mSignaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
            }

            @Override
            public void onSigned() {
                // onSigned and onClear keep the finish and clear buttons enabled only while the
                // pad holds a stroke.
                mFabSaveFinish.setEnabled(true);
                mFabClear.setEnabled(true);
            }

            @Override
            public void onClear() {
                mFabSaveFinish.setEnabled(false);
                mFabClear.setEnabled(false);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up navigation finishes with RESULT_OK, the same result code as a completed save, so
            // the caller cannot tell the two apart by result code.
            setResult(RESULT_OK);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);

    }

    /**
     * Replaces any existing file. JPEG has no alpha channel, so the transparent signature is first
     * drawn onto white, written at quality 100. Failures are logged to Crashlytics and
     * rethrown as IOException.
     */
    public void saveBitmapToJPG(Bitmap bitmap, File file) throws IOException {
        try {
            // The old file is removed first so that the new image replaces it.
            if (file.exists()) {
                file.delete();
            }

            // ARGB_8888 keeps the transparency of the source signature
            Bitmap newUploadBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(newUploadBitmap);
            c.drawColor(Color.WHITE); //Only needed if you go with ARGB_8888 and do not want the transparent background
            c.drawBitmap(bitmap, 0, 0, null);

            FileOutputStream fos = new FileOutputStream(file);
            newUploadBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            fos.close();
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(String.valueOf(ex.getMessage()));
            throw new IOException(ex);
        }
    }
}
