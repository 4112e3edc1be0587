/*
 * Lets the driver choose up to three trailers from the client's assets and returns them to the
 * caller. Trailers already named in "CurrentTrailers" are matched by number and start selected.
 * Typing in the search box filters the adapter. Save returns the selected trailers as "Trailers"
 * with RESULT_OK; Cancel, Up and Back all return RESULT_CANCELED.
 */
package vs.hos.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.Objects;

import apollo.hos.R;
import bussinessLogic.AssetBL;
import modelClasses.Asset;
import utils.Core;
import utils.LocaleManager;
import utils.MySingleton;
import vs.hos.adapters.VsTrailersAdapter;

/**
 * Picks up to three trailers of the carrier (VsTrailersAdapter, searchable). Gets the current
 * trailers as "CurrentTrailers" and returns the selected ones as "Trailers".
 */
public class VsManageTrailersActivity extends AppCompatActivity {
    /**
     * The list given to the adapter; save reads allTrailers instead, a copy taken before the
     * adapter gets this list.
     */
    private ArrayList<Asset> trailers;
    private VsTrailersAdapter trailersAdapter;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleManager.setLocale(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vs_manage_trailers);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.manage_trailers);

        // Unchecked cast of the serialized extra; it is null when the caller sent none, and then
        // nothing starts selected.
        ArrayList<Asset> current = (ArrayList<Asset>) getIntent().getSerializableExtra("CurrentTrailers");
        trailers = new ArrayList<>();
        // Keeps only assets of the trailer type from the current client's assets, so
        // getHosAppClient must return a client here.
        for (Asset asset : AssetBL.GetAssets(MySingleton.getInstance().getHosAppClient().getHosClientId())) {
            if (asset.getType() != Core.AssetType.ASSET_TRAILER.ordinal())
                continue;
            if (current != null) {
                for (Asset selected : current) {
                    if (selected != null && selected.getNumber().equals(asset.getNumber()))
                        asset.setSelected(true);
                }
            }
            trailers.add(asset);
        }
        // Shallow copy: it holds the same Asset objects, so selection flags set on them are seen
        // at save time, and the adapter's changes to its own list do not affect it.
        ArrayList<Asset> allTrailers = new ArrayList<>(trailers);
        trailersAdapter = new VsTrailersAdapter(trailers);
        RecyclerView rvTrailers = findViewById(R.id.rvTrailers);
        rvTrailers.setLayoutManager(new LinearLayoutManager(this));
        rvTrailers.setAdapter(trailersAdapter);

        MaterialButton mbCancel = findViewById(R.id.mbCancel);
        MaterialButton mbSave = findViewById(R.id.mbSave);
        mbCancel.setOnClickListener(v -> onBackPressed());
        mbSave.setOnClickListener(v -> {
            ArrayList<Asset> selected = new ArrayList<>();
            for (Asset trailer : allTrailers) {
                // The cap keeps the first three selected trailers in list order; for example, with
                // five selected, the fourth and fifth are left out without notice.
                if (trailer.isSelected() && selected.size() < 3)
                    selected.add(trailer);
            }
            // The result list is an ArrayList of Asset objects, put into the intent as a
            // Serializable.
            setResult(RESULT_OK, new Intent().putExtra("Trailers", selected));
            finish();
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.manage_trailers, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.svSearchTrailer).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the submit action to SearchView; filtering already
                // happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters on every change of the query, including when it is cleared.
                trailersAdapter.getFilter().filter(newText);
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Cancel, Up and Back all pass through here, so each returns RESULT_CANCELED with an empty
        // intent.
        setResult(RESULT_CANCELED, new Intent());
        super.onBackPressed();
        // Slides the reverse of the forward transition, matching the save path.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }
}
