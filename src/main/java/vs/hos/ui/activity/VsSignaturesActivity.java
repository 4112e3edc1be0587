/*
 * Shows, in a grid, the signatures already stored on the shared VsDVIRInspectionActivity report
 * for one signer role, and opens VsSignatureActivity to add one. The role and inspector name come
 * from the "ReportProgress" and "InspectorName" extras and are passed on to both the signature
 * screen and the grid adapter. When the signature screen returns RESULT_OK, the adapter is rebuilt
 * from the report's current list. The adapter reports a removal through OnChangedItemSign, which
 * deletes the file and clears the matching slot on the report. An empty-state view appears when
 * the list has no entries.
 */
package vs.hos.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;

import apollo.hos.R;

import interfaces.IUpdateItemSign;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

import utils.Core.DVIRStatus;
import utils.LocaleManager;
import utils.MySingleton;

import vs.hos.adapters.VsSignatureGridViewAdapter;

public class VsSignaturesActivity extends AppCompatActivity implements IUpdateItemSign {
    private GridView mGridView;
    private VsSignatureGridViewAdapter adapter;
    private LinearLayoutCompat llcPhotosListEmpty, llCreateSign, llBack;
    private ArrayList<String> titles;

    /**
     * Role code taken from the "ReportProgress" extra, defaulting to the driver code; it selects
     * which signature list the grid shows.
     */
    private int reportProgress = DVIRStatus.CERTIFIED_BY_DRIVER.getCode();
    private String inspectorName = "";

    @Override
    public void OnChangedItemSign(int index, File signature) {
        try {
            // Ignores the call when there is no adapter, the file is null, or the index is past
            // the end of the current list.
            if (adapter != null && signature != null &&
                    index < VsDVIRInspectionActivity.report.getSignatureList(reportProgress).size()) {
                if (signature.exists()) {
                    signature.delete();
                }
                // The file is matched against the driver signature, then the carrier signature.
                // Any other file is treated as the mechanic signature, and its name is cleared as
                // well.
                if (signature.equals(VsDVIRInspectionActivity.report.getDriverSignature())) {
                    VsDVIRInspectionActivity.report.setDriverSignature(null);
                } else if (signature.equals(VsDVIRInspectionActivity.report.getCarrierSignature())) {
                    VsDVIRInspectionActivity.report.setCarrierSignature(null);
                    VsDVIRInspectionActivity.report.setCarrierName("");
                } else {
                    VsDVIRInspectionActivity.report.setMechanicSignature(null);
                    VsDVIRInspectionActivity.report.setMechanicName("");
                }
                // Only the empty view is shown here; the grid itself is left as it is.
                if (VsDVIRInspectionActivity.report.getSignatureList(reportProgress).size() == 0) {
                    llcPhotosListEmpty.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return rebuilds the adapter from the report's list; any other result
        // keeps the current grid.
        if (resultCode == RESULT_OK) {
            adapter = new VsSignatureGridViewAdapter(VsSignaturesActivity.this,
                    VsDVIRInspectionActivity.report.getSignatureList(reportProgress), this, reportProgress,
                    inspectorName);
            mGridView.setAdapter(adapter);
            mGridView.setVisibility(View.VISIBLE);
        }
        // The empty view is hidden whenever the list has entries, whatever the result code.
        if (VsDVIRInspectionActivity.report.getSignatureList(reportProgress).size() > 0) {
            llcPhotosListEmpty.setVisibility(View.GONE);
        }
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
        setContentView(R.layout.activity_vs_signatures);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.title_activity_signatures);
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("InspectorName")) {
                inspectorName = getIntent().getStringExtra("InspectorName");
            }
            if (getIntent().getExtras().containsKey("ReportProgress")) {
                reportProgress = getIntent().getIntExtra("ReportProgress", DVIRStatus.CERTIFIED_BY_DRIVER.getCode());
            }
        }
        llcPhotosListEmpty = findViewById(R.id.llcPhotosListEmpty);
        mGridView = findViewById(R.id.gridview);
        llCreateSign = findViewById(R.id.llCreateSign);
        llBack = findViewById(R.id.llBack);
        llBack.setOnClickListener(view -> {
            setResult(RESULT_OK);
            onBackPressed();
        });
        // Passes the role and inspector name on so the signature screen captures the same role and
        // prefills the same name.
        llCreateSign.setOnClickListener(view -> {
            Intent intent = new Intent(VsSignaturesActivity.this, VsSignatureActivity.class);
            intent.putExtra("InspectorName", inspectorName);
            intent.putExtra("ReportProgress", reportProgress);
            startActivityForResult(intent, 302);
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        });
        // When the report is null or holds no signatures for this role, the grid is hidden and the
        // empty view shown.
        if (VsDVIRInspectionActivity.report != null && VsDVIRInspectionActivity.report.getSignatureList(reportProgress).size() > 0) {
            String driverName = MySingleton.getInstance().getActiveDriver().getFirstName() + " " + MySingleton.getInstance().getActiveDriver().getLastName();
            titles = new ArrayList<String>();
            // Titles are added only for signature files that exist on disk, in driver, mechanic,
            // carrier order.
            if (VsDVIRInspectionActivity.report.getDriverSignature() != null &&
                    VsDVIRInspectionActivity.report.getDriverSignature().exists()) {
                titles.add(getString(R.string.driver_signature) + "\n" + driverName);
            }
            if (VsDVIRInspectionActivity.report.getMechanicSignature() != null &&
                    VsDVIRInspectionActivity.report.getMechanicSignature().exists()) {
                titles.add(getString(R.string.mechanic_signature));
            }
            if (VsDVIRInspectionActivity.report.getCarrierSignature() != null &&
                    VsDVIRInspectionActivity.report.getCarrierSignature().exists()) {
                titles.add(getString(R.string.carrier_signature));
            }
            llcPhotosListEmpty.setVisibility(View.GONE);
            mGridView.setVisibility(View.VISIBLE);
            adapter = new VsSignatureGridViewAdapter(VsSignaturesActivity.this,
                    VsDVIRInspectionActivity.report.getSignatureList(reportProgress), this, reportProgress,
                    inspectorName);
            mGridView.setAdapter(adapter);
        } else {
            mGridView.setVisibility(View.GONE);
            llcPhotosListEmpty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow sets RESULT_OK before closing; the call still falls through to the
        // superclass afterwards.
        if (id == android.R.id.home) {
            setResult(RESULT_OK);
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
