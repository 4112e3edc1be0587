/*
 * Runs a device diagnostic through DoDiagnosticAsyncTask each time the screen resumes or the user
 * taps run test. It disables the continue button before every run. Continue requires the GPS
 * provider, then chooses the next screen from the active driver, the login flag, the origin extra
 * and any pending unidentified or carrier-edit events. The running task is cancelled before a
 * manual rerun and in onStop. The options menu can send the user back to device scanning.
 */
package vs.hos.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import apollo.hos.LoginActivity;
import apollo.hos.R;

import bussinessLogic.EventBL;

import com.google.android.material.button.MaterialButton;

import modelClasses.Driver;

import utils.LocaleManager;
import utils.MySingleton;
import utils.Utils;

import vs.hos.task.DoDiagnosticAsyncTask;

public class VsDiagnosticActivity extends AppCompatActivity {

    private String origin;
    private boolean isFromLogin;
    private MaterialButton mbRunTest;
    private MaterialButton mbContinue;
    /**
     * Shared by the continue branches, which each assign it before starting the activity.
     */
    Intent intent;
    /**
     * The task currently running, or null after it has been cancelled in onStop or before a rerun.
     */
    private DoDiagnosticAsyncTask doDiagnosticAsyncTask;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleManager.setLocale(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vs_diagnostic);
        setTitle(R.string.diagnostic);

        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            // Unlike the device list, origin here defaults to "principal" when extras exist but
            // lack it.
            origin = extras.getString("origin", "principal");
            isFromLogin = extras.getBoolean("login", false);
        }

        mbRunTest = findViewById(R.id.mbRunTest);
        mbContinue = findViewById(R.id.mbContinue);

        mbRunTest.setOnClickListener(view -> {
            // Any earlier run is cancelled (interrupting it if needed) before a new one starts.
            if (doDiagnosticAsyncTask != null) {
                doDiagnosticAsyncTask.cancel(true);
                doDiagnosticAsyncTask = null;
            }

            mbContinue.setEnabled(false);
            mbContinue.setTextColor(getResources().getColor(R.color.satusDisabledTextColor));

            doDiagnosticAsyncTask = new DoDiagnosticAsyncTask(VsDiagnosticActivity.this);
            // Continue stays disabled while the new task runs; this activity is passed to the
            // task.
            doDiagnosticAsyncTask.execute(0);
        });

        mbContinue = findViewById(R.id.mbContinue);
        mbContinue.setOnClickListener(view -> {
            // With GPS off, a toast is shown and continue is disabled again.
            if (Utils.IsGPSProviderEnabled()) {
                Driver driver = MySingleton.getInstance().getActiveDriver();
                // Without an active driver, the user confirms that the device is ready and goes to
                // login with origin "diagnostic", with no transition animation.
                if (driver == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(VsDiagnosticActivity.this);
                    builder.setCancelable(false)
                            .setTitle("")
                            .setMessage(getString(R.string.device_ready))
                            .setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> {
                                dialogInterface.dismiss();
                                Bundle extras = new Bundle();
                                extras.putString("origin", "diagnostic");
                                intent = new Intent(VsDiagnosticActivity.this, LoginActivity.class);
                                intent.putExtras(extras);
                                startActivity(intent);
                                finish();
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    // Not from login and coming from "principal", "vehicle_profile" or
                    // "devices_list" goes straight to main. For example, login true or origin
                    // "diagnostic" goes to unidentified events if any exist, else carrier edits if
                    // any exist, else main.
                    if (!isFromLogin && ("principal".equals(origin) || "vehicle_profile".equals(origin) || "devices_list".equals(origin))) {
                        intent = new Intent(VsDiagnosticActivity.this, VsMainActivity.class);
                    } else {
                        if (EventBL.GetUnidentifiedEvents(driver.getHosDriverId()).size() > 0) {
                            intent = new Intent(VsDiagnosticActivity.this, VsUnidentifiedListActivity.class);
                        } else if (EventBL.GetCarrierEditEvents(driver.getHosDriverId()).size() > 0) {
                            intent = new Intent(VsDiagnosticActivity.this, VsCarrierEditListActivity.class);
                        } else {
                            intent = new Intent(VsDiagnosticActivity.this, VsMainActivity.class);
                        }
                    }
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
            } else {
                Toast.makeText(VsDiagnosticActivity.this, getString(R.string.enable_gps_provider), Toast.LENGTH_LONG).show();
                mbContinue.setEnabled(false);
                mbContinue.setTextColor(getResources().getColor(R.color.satusDisabledTextColor));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // The scan menu appears only when Bluetooth config is on; returning true shows the menu
        // even when it is empty.
        if (Utils.isBluetoothConfig()) menuInflater.inflate(R.menu.diagnostic, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Opens device scanning with origin "diagnostic" and copies "login" only if this screen
        // received it. This screen is then closed.
        if (item.getItemId() == R.id.scanDevices) {
            Intent intent = new Intent(VsDiagnosticActivity.this, VsDevicesListActivity.class);
            intent.putExtra("origin", "diagnostic");
            Intent resultIntent = getIntent();
            if (resultIntent != null && resultIntent.getExtras() != null) {
                Bundle extras = resultIntent.getExtras();
                if (extras.containsKey("login"))
                    intent.putExtra("login", extras.getBoolean("login", false));
            }
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume, including a return from another screen, disables continue and starts a
        // fresh diagnostic run.
        mbContinue.setEnabled(false);
        mbContinue.setTextColor(getResources().getColor(R.color.satusDisabledTextColor));

        doDiagnosticAsyncTask = new DoDiagnosticAsyncTask(VsDiagnosticActivity.this);
        doDiagnosticAsyncTask.execute(0);
    }

    @Override
    protected void onStop() {
        // Cancels the running task and drops the reference so the task does not keep working while
        // the screen is not visible.
        if (doDiagnosticAsyncTask != null) {
            doDiagnosticAsyncTask.cancel(true);
            doDiagnosticAsyncTask = null;
        }
        super.onStop();
    }

}
