/*
 * Runs the login screen. onCreate picks one of two layouts, binds views and listeners, then starts
 * a permission chain. In that chain askPermissions, ShowPermissionView, onRequestPermissionsResult
 * and onActivityResult pass control back and forth until nothing is left to ask and
 * LoadAfterAllPermissions starts services and may route straight on. A login click checks its
 * input and calls launchLoginTask; the result reaches onLogin, or first onGetServerConfigSuccess
 * when no server URL is stored. A success may pass through ConfirmChangeCycle, then
 * runDynamicAlgorithm, onAdjustedTask and goToNextActivity. The isLoginAutomatic flag lets these
 * steps press the login button themselves, and all paths share the dialog fields.
 */
package apollo.hos;

import vs.hos.ui.activity.VsDVIRReportsActivity;
import vs.hos.ui.activity.VsDevicesListActivity;
import vs.hos.ui.activity.VsDiagnosticActivity;
import vs.hos.ui.activity.VsMainActivity;
import vs.hos.ui.activity.VsVehicleProfileActivity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatTextView;

import apollo.hos.widget.AppWidget;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EldBL;
import bussinessLogic.EventBL;
import bussinessLogic.RuleSetBL;
import bussinessLogic.TransferBL;
import bussinessLogic.controllers.PermissionController;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import dataAccess.WebServiceControl;

import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateGetServerConfig;
import interfaces.IDelegateLoginTaskControl;
import interfaces.IUpdateLocationSelected;

import java.util.ArrayList;

import modelClasses.Driver;
import modelClasses.DriverConfig;
import modelClasses.Event;
import modelClasses.Transfer;
import modelClasses.geolocation.GeoLocation;
import modelClasses.requests.AdjusterTaskParams;
import modelClasses.requests.LoginRequest;
import modelClasses.responses.LoginServerConfigResponse;
import modelClasses.responses.LoginTaskResponse;

import org.json.JSONObject;

import receivers.HosLinkReceiver;

import services.FloatingSmallViewService;

import tasks.AdjusterTaskController;
import tasks.LoginTaskController;

import utils.Core;
import utils.LocaleManager;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/**
 * Login screen. There are two layouts. The VS layout binds mbLogin, tilUserName, tilPassword,
 * actvLanguage and llSupport (btnLogin, etUserName and etPassword name its button and fields too).
 * The standard layout binds btnLogin, etUserName, etPassword, tvLoginError, lenguages_spinner and
 * the support and change password views. Fields that belong to the other layout stay null.
 */
@SuppressWarnings("deprecation")
public class LoginActivity extends AppCompatActivity implements IDelegateLoginTaskControl, IDelegateAdjusterTaskControl,
        IDelegateGetServerConfig, IUpdateLocationSelected {
    /**
     * Action codes sent in LoginRequest; onLogin switches on LOGIN_REQUEST and CONFIG_ELD_REQUEST.
     */
    private static final int LOGIN_REQUEST = 2;
    private static final int CONFIG_ELD_REQUEST = 3;
    /**
     * Sent in place of the requested action when no server URL is stored yet. Its result goes to
     * the IDelegateGetServerConfig callbacks rather than to onLogin, so onLogin has no case for
     * it.
     */
    private static final int CONFIG_SERVER = 4;
    private static final int ACCESS_BACKGROUND_LOCATION_PATH = 1;
    private static final int ALLOW_FILE_ACCESS_PATH = 2;

    private Spinner lenguages_spinner;
    private EditText etUserName;
    /**
     * Bound anew each time ConfirmChangeCycle inflates its dialog, and filled by
     * OnLocationSelected. It stays null until that dialog has been built once.
     */
    private EditText etLocation;
    private EditText etPassword;
    private TextView btnSupport;
    /**
     * Automatic flows press it with callOnClick, so a login retried after permissions or
     * configuration goes through the same checks as a user tap. In the VS layout it refers to
     * mbLogin, and the listener set on mbLogin is the one that runs.
     */
    private Button btnLogin;
    private Button btnShowLogin;
    private Button btnGoSupport;
    private TextView btnChangePassword;
    private TextView tvLoginError;
    /**
     * Holds the permission or configuration dialog of the standard layout. ShowPermissionView and
     * showAlertDialog dismiss the previous dialog before storing its replacement, so the field
     * tracks one dialog at a time.
     */
    private AlertDialog alertDialog = null;
    /**
     * Plays the same role as alertDialog for the VS layout, which builds androidx dialogs with the
     * CustomAlertDialog style.
     */
    private androidx.appcompat.app.AlertDialog alertAppCompatDialog = null;
    /**
     * Non-null only while a task started by launchLoginTask has not reported back. onLogin clears
     * it, and onPause detaches its listener and cancels it.
     */
    private LoginTaskController loginTaskController;
    private LinearLayout llViewButtonsLogin;
    private RelativeLayout rlLoginView;
    /**
     * Spinner shown while a login, server configuration or ELD configuration task runs. The result
     * callbacks dismiss it, or launchLoginTask replaces it when a follow-up task starts.
     */
    private ProgressDialog loginDialog;
    /**
     * Trimmed copies of the two fields, taken when login is pressed, or null if it never was.
     * launchLoginTask sends them in every request it builds, including configuration requests
     * started from the ELD dialog, which carry whatever was copied last.
     */
    private String username;
    private String password;
    /**
     * Progress dialog of runDynamicAlgorithm. onAdjustedTask dismisses it before moving on, and
     * onDestroy dismisses it if the screen goes away first.
     */
    private ProgressDialog dialog;
    /**
     * Version-control dialog that onLogin shows for a required update. It is kept so a later
     * result can replace it and onPause can close it.
     */
    private AlertDialog versionAlertDialog;
    /**
     * Index into LocaleManager.getLenOption() of the language in use. The language listeners
     * restart the screen only when the picked position differs from it.
     */
    private int selectedLenguage = 0;
    /**
     * Set by processLoginByReceiver or after a server configuration succeeds. While it is true,
     * askPermissions, onRequestPermissionsResult and a successful ELD configuration press the
     * login button by themselves, and showConfigureELDDialog starts configuration without asking.
     */
    private boolean isLoginAutomatic = false;
    private VideoView videoSplash;
    private MaterialButton mbLogin;
    private AutoCompleteTextView actvLanguage;
    private TextInputLayout tilUserName;
    private TextInputLayout tilPassword;

    private FrameLayout llSupport;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the stored locale before any resource is read, so the
        // strings on this screen follow the chosen language. This is why a language change needs
        // the finish-and-restart done in the language listeners.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String title;
        String message;
        int draw;
        switch (requestCode) {
            case 103:
            case 101:
                // If full file access (103) or overlay (101) is still missing on return, the same
                // explanation dialog opens again, so the user comes back to it until the setting
                // is granted. Once granted, the chain moves on to the next missing permission.
                // When askPermissions reports that nothing is pending, loading continues.
                if (requestCode == 103 && PermissionController.needFullFileAccessPermission(this)) {
                    title = getString(R.string.text_title_information_location);
                    message = getString(R.string.text_full_file_access_permission);
                    draw = R.drawable.ic_save_white_18dp;
                    ShowPermissionView(title, message, requestCode, draw);
                } else if (requestCode == 101 && PermissionController.needOverlayPermission(this)) {
                    title = getString(R.string.text_title_information_location);
                    message = getString(R.string.text_overlay_permission);
                    draw = R.drawable.baseline_swipe_white_18;
                    ShowPermissionView(title, message, requestCode, draw);
                } else if (!askPermissions(false)) {
                    LoadAfterAllPermissions();
                }
                break;
            // Back from the general permission settings that open after repeated location denials.
            // The chain resumes from whatever is still missing.
            case 104:
                if (!askPermissions(false)) {
                    LoadAfterAllPermissions();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // For the configuration checked here, a device whose setup has not finished exits
            // early. That means DEVICE_PROVISIONED is anything but 1, with 0 as the default when
            // the setting is absent. The value is logged, the activity finishes and the whole
            // process ends before any UI is built.
            if (Utils.isVeosphereCalampConfig()) {
                int provisioned = Settings.Global.getInt(getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 0);
                if (provisioned != 1) {
                    Utils.CreateLogFile("LoginActivity.onCreate: Settings.Global.DEVICE_PROVISIONED = " + String.valueOf(provisioned));
                    finish();
                    System.exit(0);
                }
            }
            // Sets the theme before super.onCreate and setContentView, the order Android needs for
            // a theme to reach the inflated views.
            Utils.setViewAppTheme(this, R.style.AppTheme_NotActionBar, R.style.AppThemeDayNight_NotActionBar);
            super.onCreate(savedInstanceState);
            // Records in the shared singleton that this screen is starting and is the foreground
            // activity. onPause and onResume set the same values again.
            MySingleton.getInstance().setFlagStartActivity(true);
            MySingleton.getInstance().setCurrentForegroundActivity(this);
            if (!Utils.isVSAppConfig()) {
                setContentView(R.layout.activity_login);
            } else {
                // The VS layout draws behind a transparent status bar.
                setContentView(R.layout.activity_vs_login);
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
            }
            // The order matters. LoadingUI binds the views and may restart the screen on a
            // language mismatch. LoadingEvent then attaches listeners to those views, and the
            // permission chain runs next. processLoginByReceiver comes last, so btnLogin already
            // has its listener when it is pressed from code.
            SetMode();
            LoadingUI();
            LoadingEvent();
            // askPermissions returns false when nothing needs asking, and only then does loading
            // continue here. Otherwise the permission callbacks resume it later.
            if (!askPermissions(false)) {
                LoadAfterAllPermissions();
            }
            processLoginByReceiver();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.login, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Clears the starting flag that onCreate, onPause and onResume set. It also closes any
        // dialog this screen may still hold, so none outlives the activity window.
        super.onDestroy();
        MySingleton.getInstance().setFlagStartActivity(false);
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        if (loginDialog != null) {
            loginDialog.dismiss();
        }
        if (alertAppCompatDialog != null) {
            alertAppCompatDialog.dismiss();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onGetServerConfigFailure(Throwable error) {
        // Reached when the CONFIG_SERVER request sent by launchLoginTask fails. The login stops
        // here, and the error label shows the server configuration message.
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }
        try {
            tvLoginError.setText(getString(R.string.text_error_config_server));
            tvLoginError.setTextColor(Color.RED);
        } catch (Exception exception) {
            Utils.CreateLogFile("LoginActivity:onGetServerConfigFailure" + exception.getMessage());
        }
    }

    @Override
    public void onGetServerConfigSuccess(LoginServerConfigResponse response) {
        try {
            if (response != null) {
                if (response.getCode() == 1) {
                    Utils.SaveKey("SERVER_CONFIG_DATA", new Gson().toJson(response));
                    if (response.getData() != null && response.getData().getHOSAppURL() != null) {
                        String url = response.getData().getHOSAppURL().replace("http://", "");
                        Utils.SaveKey("URL_HOS", url);
                    }
                    if (response.getData() != null && response.getData().getDVIRAppURL() != null) {
                        String url = response.getData().getDVIRAppURL().replace("http://", "");
                        Utils.SaveKey("URL_DVIR", url);
                    }
                    // From here the flow runs on its own. An unconfigured ELD is configured
                    // without a prompt, and that task's success presses login. Otherwise login
                    // starts at once with the credentials copied earlier.
                    isLoginAutomatic = true;
                    if (!EldBL.isELDConfigured()) {
                        showConfigureELDDialog();
                    } else {
                        launchLoginTask(LOGIN_REQUEST, getString(R.string.authenticating));
                    }
                } else {
                    if (loginDialog != null && loginDialog.isShowing()) {
                        loginDialog.dismiss();
                    }
                    tvLoginError.setText(response.getMessage());
                    tvLoginError.setTextColor(Color.RED);
                }
            } else {
                // A null response is handled like a failed configuration.
                tvLoginError.setText(getString(R.string.text_error_config_server));
                tvLoginError.setTextColor(Color.RED);
                if (loginDialog != null && loginDialog.isShowing()) {
                    loginDialog.dismiss();
                }
            }
        } catch (Exception exception) {
            Utils.CreateLogFile("LoginActivity:onGetServerConfigSuccess" + exception.getMessage());
        }
    }

    @Override
    public void onLogin(LoginTaskResponse result) {
        // The task has finished, so onPause must no longer cancel it.
        loginTaskController = null;
        if (loginDialog != null && loginDialog.isShowing())
            loginDialog.dismiss();
        try {
            switch (result.getAction()) {
                case LOGIN_REQUEST: {
                    if (result.getSuccessful()) {
                        // A successful result without a driver only reports success and stays on
                        // this screen.
                        if (result.getDriver() != null) {
                            Driver driver = result.getDriver();
                            boolean isRuleSetChange = false;
                            // DriverConfigKey holds a DriverConfig as JSON. When Canada rules are
                            // allowed and the config announces a rule set change,
                            // ConfirmChangeCycle takes over and calls runDynamicAlgorithm itself
                            // after accept or reject. A jurisdiction-only change is recorded at
                            // once with the current geolocation.
                            String keyDriverConfig = Utils.GetValue("DriverConfigKey");
                            if (Utils.isAllowToUseCanada() && keyDriverConfig != null && keyDriverConfig.length() > 0) {
                                DriverConfig driverConfig = new Gson().fromJson(keyDriverConfig, DriverConfig.class);
                                if (driverConfig != null) {
                                    if (driverConfig.changeRuleSet()) {
                                        isRuleSetChange = true;
                                        ConfirmChangeCycle(driverConfig, driver);
                                    } else {
                                        if (driverConfig.changeJurisdiction()) {
                                            EventBL.CreateChangeJurisdiction(driverConfig, Utils.getGeoLocation());
                                        }
                                    }
                                }
                            }
                            // With no rule set confirmation pending, the logs are recalculated
                            // now. That task's callback leads to the next screen.
                            if (!isRuleSetChange) {
                                runDynamicAlgorithm(driver);
                            }
                        }
                        // Reports success (status 1) to HosLinkReceiver, even while the
                        // confirmation dialog or the log update is still running.
                        HosLinkReceiver.notifyResponseInLoginProcess(LoginActivity.this, 1, getString(R.string.login_success));
                    } else {
                        // When a failed login still returned a driver, that driver is logged out
                        // both locally and on the server, using this device's id.
                        if (result.getDriver() != null) {
                            Driver driver = result.getDriver();
                            DriverBL.Logout(driver.getHosDriverId());
                            WebServiceControl.Logout(driver.getHosDriverId(), MySingleton.getInstance().getMobileId());
                        }
                        // A required-update code opens a plain alert for the three configurations
                        // tested here and the version-control dialog for every other one. The
                        // version dialog replaces any version dialog already open.
                        if (result.getCode() == Core.LoginCodeType.LOGIN_ERROR_REQUIRED_UPDATE.getCode().intValue()) {
                            if (Utils.isVeosphereConfig() || Utils.isGarminConfig() || Utils.isDVIRConfig()) {
                                Utils.ShowDialog(LoginActivity.this, getString(R.string.alert), result.getMessage());
                            } else {
                                AlertDialog.Builder dialog = Utils.buildVersionControlDialog(result.getMessage(), this, getString(R.string.cancel), true);
                                try {
                                    if (versionAlertDialog != null)
                                        versionAlertDialog.dismiss();
                                    versionAlertDialog = dialog.create();
                                    versionAlertDialog.show();
                                } catch (Exception exception) {
                                    FirebaseCrashlytics.getInstance().log(exception.getMessage());
                                }
                            }
                        }
                        // The message goes to the error label in the standard layout and to a
                        // toast in the VS layout. HosLinkReceiver is then told with status 0.
                        if (!Utils.isVSAppConfig()) {
                            ((TextView) findViewById(R.id.tvLoginError)).setText(result.getMessage());
                            ((TextView) findViewById(R.id.tvLoginError)).setTextColor(Color.RED);
                        } else {
                            Toast.makeText(this, result.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        HosLinkReceiver.notifyResponseInLoginProcess(LoginActivity.this, 0, result.getMessage());
                    }
                    break;
                }
                // Result of the ELD or DVIR configuration task started by showConfigureELDDialog.
                case CONFIG_ELD_REQUEST: {
                    if (result.getSuccessful()) {
                        // In automatic mode the login button is pressed again, so every login
                        // check runs once more. In manual mode the user confirms with OK, and
                        // LoadAfterAllPermissions reruns its service start and routing, which
                        // depend on the ELD state.
                        if (isLoginAutomatic) {
                            btnLogin.callOnClick();
                        } else {
                            if (!Utils.isVSAppConfig()) {
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
                                        .setMessage(getString(Utils.isDVIRConfig() ? R.string.dvir_configured : R.string.eld_configured))
                                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                LoadAfterAllPermissions();
                                            }
                                        });
                                // The builder's dialog replaces the dialog held in alertDialog,
                                // and it is stored there so onPause and onDestroy can close it.
                                showAlertDialog(alertDialog, LoginActivity.this.alertDialog);
                            } else {
                                androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.CustomAlertDialog);
                                alertDialog.setMessage(getString(Utils.isDVIRConfig() ? R.string.dvir_configured : R.string.eld_configured))
                                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                LoadAfterAllPermissions();
                                            }
                                        });
                                // Same replacement for the VS layout, through the androidx dialog
                                // field.
                                showAppCompatAlertDialog(alertDialog, LoginActivity.this.alertAppCompatDialog);
                            }
                        }
                    } else {
                        HosLinkReceiver.notifyResponseInLoginProcess(LoginActivity.this, 0, result.getMessage());
                        // Automatic mode ends here, so the user is asked before configuration is
                        // launched again.
                        isLoginAutomatic = false;
                        showConfigureELDDialog();
                    }
                    break;
                }
            }
        } catch (Exception e) {
            // An exception anywhere in the result handling is logged, and the screen stays as it
            // is.
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();

            switch (id) {
                case R.id.SupportMenu: {
                    if (!askPermissions(false)) {
                        if (Utils.isApolloAllConfig()) {
                            Intent intent = new Intent(LoginActivity.this, LoginSupportActivity.class);
                            startActivity(intent);
                        } else {
                            if (!EldBL.isELDConfigured()) {
                                showConfigureELDDialog();
                                return true;
                            }
                            Intent intent = new Intent(LoginActivity.this, LoginSupportActivity.class);
                            startActivity(intent);
                        }
                        finish();
                    }
                }
                break;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
        // Every item is reported as handled.
        return true;
    }

    @Override
    protected void onPause() {
        // Keeps the singleton pointing at this screen, as onResume does. It closes the dialogs a
        // paused screen must not keep and abandons any running login task. The listener is
        // detached before cancel, so after resuming the login has to be started again.
        super.onPause();
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }
        if (versionAlertDialog != null && versionAlertDialog.isShowing()) {
            versionAlertDialog.dismiss();
        }
        if (loginTaskController != null) {
            loginTaskController.setListener(null);
            loginTaskController.cancel(true);
            loginTaskController = null;
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hides the support entry in the DVIR configuration and shows it in every other one.
        boolean isDvir = Utils.isDVIRConfig();
        if (menu != null) {
            int leng = menu.size();
            for (int i = 0; i < leng; i++) {
                MenuItem item = menu.getItem(i);
                if (item.getItemId() == R.id.SupportMenu) {
                    if (!isDvir) {
                        item.setVisible(true);
                    } else {
                        item.setVisible(false);
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            boolean askAgain = true;
            if (permissions != null && permissions.length != 0 && grantResults != null && grantResults.length != 0) {
                if (requestCode == 1) {
                    String key;
                    String cont;
                    boolean isPermiDenied = false;
                    // Only the first denied permission of each result counts. Its denial count is
                    // stored under the permission name: the first denial stores 1, the second
                    // reads 1 and stores 2, and the third reads 2 and reaches 3. At 3, fine
                    // location shows the settings explanation (104) and stops the chain. Since the
                    // stored count stays 2, every later denial reaches 3 again.
                    for (int i = 0; i < grantResults.length && !isPermiDenied; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            key = permissions[i];
                            cont = Utils.GetValue(key);
                            if (cont != null && cont.length() > 0) {
                                int counter = Integer.parseInt(cont);
                                counter++;
                                // A permission other than fine location that reaches 3 stores
                                // nothing more, and the chain simply asks again.
                                if (counter >= 3) {
                                    if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                        String message = getString(R.string.text_information_location);
                                        if (Utils.isDVIRConfig()) {
                                            message = getString(R.string.text_information_location_dvir);
                                        }
                                        ShowPermissionView(getString(R.string.text_title_information_location), message,
                                                104, R.drawable.ic_location_on_gray_24dp);
                                        askAgain = false;
                                    }
                                } else {
                                    Utils.SaveKey(permissions[i], String.valueOf(counter));
                                }
                            } else {
                                // A denial with no stored count yet starts the count at 1.
                                Utils.SaveKey(permissions[i], "1");
                            }
                            isPermiDenied = true;
                        }
                    }
                    if (isPermiDenied) {
                        Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_LONG).show();
                    }
                } else if (requestCode == 2) {
                    boolean isPermiDenied = false;
                    String permiDenied = "";
                    // For request 2 the first denied permission is noted. On Android 10 and later,
                    // a denied background location is asked for again through
                    // PermissionController, and a toast reports the denial in every case.
                    for (int i = 0; i < grantResults.length && !isPermiDenied; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            permiDenied = permissions[i];
                            isPermiDenied = true;
                        }
                    }
                    if (isPermiDenied) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            if (permiDenied.equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                                PermissionController.requestFullLocationPermission(this);
                            }
                        }
                        Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_LONG).show();
                    }
                }
                // Asking again drives the chain of prompts; once nothing is left to ask, loading
                // goes on. When the chain stops, a pending automatic login continues instead.
                if (askAgain) {
                    if (!askPermissions(false)) {
                        LoadAfterAllPermissions();
                    }
                } else {
                    // When the chain stops on the settings explanation, a pending automatic login
                    // is still tried. Its own permission check then decides whether it goes on.
                    if (isLoginAutomatic) {
                        btnLogin.callOnClick();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        try {
            MySingleton.getInstance().setFlagStartActivity(true);
            MySingleton.getInstance().setCurrentForegroundActivity(this);
            if (!Utils.isVSAppConfig()) {
                ((TextView) findViewById(R.id.tvLoginError)).setText("");
            }
            super.onResume();
            stopService(new Intent(LoginActivity.this, FloatingSmallViewService.class));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    @Override
    public void onAdjustedTask() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();

        Driver driver = MySingleton.getInstance().getActiveDriver();
        if (driver != null && Utils.isAsphalt(driver.getRuleSet()))
            EventBL.EnabledShortHaulInDriver(driver, true);
        goToNextActivity();
    }

    @Override
    public void onBackPressed() {
        // Back opens the launch activity of a sibling package built from the first segment of this
        // app's package name; for example, abc.def gives abc.edash. That happens only when the
        // package manager returns a launch intent for it. This screen closes in either case.
        String packageName = getApplicationContext().getPackageName();
        if (packageName != null && packageName.length() > 0) {
            String[] packageParts = packageName.split("\\.");
            if (packageParts.length > 0) {
                Intent intent = this.getPackageManager().getLaunchIntentForPackage(packageParts[0] + ".edash");
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        }
        finish();
    }

    @Override
    public void OnLocationSelected(GeoLocation geoLocation) {
        if (geoLocation != null) {
            if (etLocation != null) {
                etLocation.setText(String.format("%s , %s", geoLocation.getGeoGraphicalName(), geoLocation.getProvince()));
            }
        }
    }

    /**
     * Shows the explanation dialog for one step of the permission chain on the UI thread,
     * replacing the current dialog of the active layout. The dialog cannot be cancelled, so the
     * chain goes on only through its agree button or close icon. Both do the same thing for the
     * request code and then dismiss the dialog.
     */
    public void ShowPermissionView(String title, String message, final int request, int draw) {
        try {
            runOnUiThread(() -> {
                if (!Utils.isVSAppConfig()) {
                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                } else {
                    if (LoginActivity.this.alertAppCompatDialog != null && LoginActivity.this.alertAppCompatDialog.isShowing()) {
                        LoginActivity.this.alertAppCompatDialog.dismiss();
                    }
                }
                LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View mainView;
                if (!Utils.isVSAppConfig()) {
                    // Each layout has its own dialog view, but both expose the same ids for title,
                    // message, buttons and logo.
                    mainView = li.inflate(R.layout.view_alert_dialog, null, false);
                } else {
                    mainView = li.inflate(R.layout.vs_dialog_permissions, null, false);
                }
                final TextView tvTitle = mainView.findViewById(R.id.tvTitle);
                final TextView tvMessage = mainView.findViewById(R.id.tvMessage);
                final Button btnAgree = mainView.findViewById(R.id.btnAgree);
                final ImageView ivClose = mainView.findViewById(R.id.ivClose);
                ImageView ivLogoPermission = mainView.findViewById(R.id.ivLogoPermission);

                tvTitle.setText(title);
                tvMessage.setText(message);
                ivLogoPermission.setImageResource(draw);

                // 1: background location notice, 103: full file access, 101: overlay, 104: general permissions
                btnAgree.setOnClickListener(view -> {
                    // Request 1 is the background location notice. Storing a non-empty value under
                    // its key makes askPermissions skip the notice from now on, and then the chain
                    // resumes.
                    if (request == 1) {
                        Utils.SaveKey(Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                        if (!askPermissions(false)) {
                            LoadAfterAllPermissions();
                        }
                    } else if (request == 103 && PermissionController.needFullFileAccessPermission(LoginActivity.this)) {
                        PermissionController.requestFullAccessFilePermission(LoginActivity.this);
                    } else if (request == 101 && PermissionController.needOverlayPermission(LoginActivity.this)) {
                        PermissionController.requestOverlayPermission(LoginActivity.this);
                    } else if (request == 104) {
                        PermissionController.requestGeneralPermission(LoginActivity.this);
                    } else {
                        if (!askPermissions(false)) {
                            LoadAfterAllPermissions();
                        }
                    }
                    if (!Utils.isVSAppConfig()) {
                        if (alertDialog != null && alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                    } else {
                        if (LoginActivity.this.alertAppCompatDialog != null && LoginActivity.this.alertAppCompatDialog.isShowing()) {
                            LoginActivity.this.alertAppCompatDialog.dismiss();
                        }
                    }
                });
                // The close icon repeats the agree button's action exactly, so dismissing the
                // notice still moves the chain on.
                ivClose.setOnClickListener(view -> {
                    if (request == 1) {
                        Utils.SaveKey(Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                        if (!askPermissions(false)) {
                            LoadAfterAllPermissions();
                        }
                    } else if (request == 103 && PermissionController.needFullFileAccessPermission(LoginActivity.this)) {
                        PermissionController.requestFullAccessFilePermission(LoginActivity.this);
                    } else if (request == 101 && PermissionController.needOverlayPermission(LoginActivity.this)) {
                        PermissionController.requestOverlayPermission(LoginActivity.this);
                    } else if (request == 104) {
                        PermissionController.requestGeneralPermission(LoginActivity.this);
                    } else {
                        if (!askPermissions(false)) {
                            LoadAfterAllPermissions();
                        }
                    }
                    if (!Utils.isVSAppConfig()) {
                        if (alertDialog != null && alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                    } else {
                        if (LoginActivity.this.alertAppCompatDialog != null && LoginActivity.this.alertAppCompatDialog.isShowing()) {
                            LoginActivity.this.alertAppCompatDialog.dismiss();
                        }
                    }
                });

                if (!Utils.isVSAppConfig()) {
                    alertDialog = new AlertDialog.Builder(this)
                            .setView(mainView)
                            .setCancelable(false)
                            .create();
                    // The upward window animation is set before show, and the soft input mode
                    // after it, so no keyboard opens over the notice.
                    alertDialog.getWindow().setWindowAnimations(R.style.DialogAnimationUp);
                    alertDialog.show();
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                } else {
                    androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.CustomAlertDialog);
                    alertDialog.setView(mainView).setCancelable(false);
                    alertAppCompatDialog = alertDialog.create();
                    alertAppCompatDialog.show();
                    alertAppCompatDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("LogbookActivity.ShowEditView: " + e.getMessage());
        }
    }

    /**
     * Asks the driver to accept a rule set change that arrived with the login. The dialog lists
     * the driving, on-duty and cycle limits of the new rule set and jurisdiction. Short haul
     * counts in the duty limit when the driver's flag is 1. Either button records the matching
     * events and then runs runDynamicAlgorithm, so login continues whichever the driver picks.
     */
    private void ConfirmChangeCycle(DriverConfig config, Driver activeDriver) {
        try {
            LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View mainView = li.inflate(R.layout.custom_cycle_change, null, false);
            final LinearLayout llCycleChange = mainView.findViewById(R.id.llCycleChange);
            final TextView tvCycleChange = mainView.findViewById(R.id.tvCycleChange);
            final LinearLayout llJurisdictionChange = mainView.findViewById(R.id.llJurisdictionChange);
            final LinearLayout llLocationTitle = mainView.findViewById(R.id.llLocationTitle);
            final LinearLayout llLocation = mainView.findViewById(R.id.llLocation);
            LinearLayout llCycleDonat = mainView.findViewById(R.id.llCycleDonat);
            etLocation = mainView.findViewById(R.id.etLocation);
            final ImageView ivSearchLocation = mainView.findViewById(R.id.ivSearchLocation);
            final Button btnBack = mainView.findViewById(R.id.btnBack);
            btnBack.setText(getString(R.string.reject));
            final Button btnSave = mainView.findViewById(R.id.btnSave);
            btnSave.setText(getString(R.string.accept));
            final TextView tvJurisdictionChange = mainView.findViewById(R.id.tvJurisdictionChange);
            final TextView tvDriving = mainView.findViewById(R.id.tvDriving);
            final TextView tvOn = mainView.findViewById(R.id.tvOn);
            final TextView tvCycle = mainView.findViewById(R.id.tvCycle);
            final TextView tvError = mainView.findViewById(R.id.tvError);
            tvError.setText("");
            // The limits are whole hours shown with an H suffix; for example, 14 becomes "14H".
            int drivingLimit = EventManagerUtil.getDrivingShiftHoursAmount(config.getNewRuleSet(), config.getNewJurisdiction(), false);
            int dutyLimit = EventManagerUtil.getOnDutyShiftHoursAmount(config.getNewRuleSet(), config.getNewJurisdiction(), false, activeDriver.getShortHaulEnabled() == 1);
            int cycleLimit = EventManagerUtil.getOnDutyCycleHoursAmount(config.getNewRuleSet(), config.getNewJurisdiction());
            tvDriving.setText(String.format("%sH", String.valueOf(drivingLimit)));
            tvOn.setText(String.format("%sH", String.valueOf(dutyLimit)));
            tvCycle.setText(String.format("%sH", String.valueOf(cycleLimit)));
            if (config.changeRuleSet()) {
                llCycleChange.setVisibility(View.VISIBLE);
                tvCycleChange.setText(getString(R.string.confirm_changes_cycle_set, RuleSetBL.getRuleSetName(config.getNewRuleSet()).getRulesetName()));
                // For rule sets that Utils.isOilfieldCanada accepts, the llCycleDonat row is
                // hidden.
                if (Utils.isOilfieldCanada(config.getNewRuleSet())) {
                    llCycleDonat.setVisibility(View.GONE);
                }
            } else {
                llCycleChange.setVisibility(View.GONE);
            }
            if (config.changeJurisdiction()) {
                llJurisdictionChange.setVisibility(View.VISIBLE);
                // The jurisdiction line names the new jurisdiction by the value looked up from its
                // code in Core.JurisdictionCoordinates.
                tvJurisdictionChange.setText(getString(R.string.confirm_changes_jurisdiction,
                        Core.JurisdictionCoordinates.getJurisdictionByCode(config.getNewJurisdiction()).getValue()));
            } else {
                llJurisdictionChange.setVisibility(View.GONE);
            }
            // The location field appears only when no geolocation is stored. For Canada rule sets
            // it is then read-only and is filled through the search icon and OnLocationSelected.
            boolean validateGeolocation = Utils.getGeoLocation().length() == 0;
            if (validateGeolocation) {
                etLocation.setVisibility(View.VISIBLE);
                llLocationTitle.setVisibility(View.VISIBLE);
                llLocation.setVisibility(View.VISIBLE);
            } else {
                etLocation.setVisibility(View.GONE);
                llLocationTitle.setVisibility(View.GONE);
                llLocation.setVisibility(View.GONE);
            }
            if (validateGeolocation && Utils.isCanada(config.getNewRuleSet())) {
                etLocation.setEnabled(false);
                ivSearchLocation.setVisibility(View.VISIBLE);
            } else {
                etLocation.setEnabled(true);
                ivSearchLocation.setVisibility(View.GONE);
            }
            etLocation.clearFocus();
            ivSearchLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    etLocation.setError(null);
                    etLocation.clearFocus();
                    String message = getString(R.string.text_hin_search_location);
                    Utils.ShowLocationAlert(message, "", 0, 0, activeDriver, LoginActivity.this, LoginActivity.this);
                }
            });
            // The dialog is a local, so the button listeners below can dismiss it. It is not
            // cancelable, so the driver has to use one of the two buttons.
            AlertDialog alertDialog = new AlertDialog.Builder(this).setView(mainView)
                    .setTitle(getString(R.string.confirm_carrier_edit_changes_rule_set))
                    .setCancelable(false)
                    .create();
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reject refuses the rule set change but still records a pending jurisdiction
                    // change with the stored geolocation, then recalculates the logs.
                    EventBL.RejectChangeCycle(activeDriver, config, true);
                    if (config.changeJurisdiction()) {
                        EventBL.CreateChangeJurisdiction(config, Utils.getGeoLocation());
                    }
                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                    runDynamicAlgorithm(activeDriver);
                }
            });
            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean cycleError = false;
                    if (validateGeolocation) {
                        // The location must be 5 to 60 characters. The minimum is checked after
                        // trimming and the maximum on the raw text, so "Lima" (4) fails, and so
                        // does " Lima " with its padding.
                        if (etLocation.getText().toString().trim().length() < 5 || etLocation.getText().toString().length() > 60) {
                            cycleError = true;
                            etLocation.setError(getString(R.string.field_between, 5, 60));
                        }
                    }
                    if (!cycleError) {
                        String location = "";
                        if (validateGeolocation) {
                            location = etLocation.getText().toString().trim();
                        }
                        // When the cycle itself changes, it is validated against the last active
                        // duty status. A refusal shows the error and disables Save, which leaves
                        // Reject as the way out.
                        if (config.changeCycle()) {
                            Event lastEvent = EventBL.GetLastActiveDutyStatusWithDriver(activeDriver.getHosDriverId());
                            if (EventBL.ValidateChangeCycle(activeDriver, config, true, lastEvent, location)) {
                                cycleError = false;
                            } else {
                                cycleError = true;
                                tvError.setText(getString(R.string.text_change_cycle_error));
                                btnSave.setEnabled(false);
                            }
                        }
                        if (!cycleError) {
                            // The jurisdiction event gets the typed location, or an empty string
                            // when the field was hidden because a geolocation exists.
                            if (config.changeJurisdiction()) {
                                EventBL.CreateChangeJurisdiction(config, location);
                            }
                            if (alertDialog != null && alertDialog.isShowing()) {
                                alertDialog.dismiss();
                            }
                            runDynamicAlgorithm(activeDriver);
                        }
                    }
                }
            });
            alertDialog.show();
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().log(exception.getMessage());
            // If building the dialog fails, login still goes on with the log recalculation.
            runDynamicAlgorithm(activeDriver);
        }
    }

    /**
     * Runs once the permission chain has nothing left to ask. It starts the GPS and Bluetooth
     * services, plus the report service for DVIR or, with a configured ELD, the alarm service. It
     * then routes on the intent's "origin" and "HOSDriverId" extras and on the stored drivers.
     * Branches that stay here or open another screen return early, and whatever remains falls
     * through to goToNextActivity.
     */
    private void LoadAfterAllPermissions() {
        try {
            Utils.StartGPSService();
            Utils.StartBluetoothService();
            if (Utils.isDVIRConfig()) {
                Utils.StartReportService();
            } else if (EldBL.isELDConfigured()) {
                Utils.StartAlarmService();
            }
            String origin = getIntent().getStringExtra("origin");
            // After a boot with a driver still active and a vehicle profile set, the driver status
            // is checked and the screen matching the configuration opens in a cleared task.
            // Without a vehicle profile the code falls through to goToNextActivity.
            if ("bootReceiver".equals(origin) && MySingleton.getInstance().getActiveDriver() != null) {
                if (MySingleton.getInstance().getVehicleProfile() != null) {
                    Intent intent;
                    if (Utils.isDVIRConfig()) {
                        if (!Utils.isVSAppConfig()) {
                            intent = new Intent(this, VsDVIRReportsActivity.class);
                        } else {
                            // The two branches of each pair open the same class, one through a
                            // class literal and one by name through reflection.
                            intent = new Intent(this, Class.forName("vs.hos.ui.activity.VsDVIRReportsActivity"));
                        }
                    } else if (Utils.isBluetoothConfig()) {
                        if (!Utils.isVSAppConfig()) {
                            intent = new Intent(this, VsDevicesListActivity.class);
                        } else {
                            intent = new Intent(this, Class.forName("vs.hos.ui.activity.VsDevicesListActivity"));
                        }
                        // The device list and diagnostic screens receive origin "principal".
                        intent.putExtra("origin", "principal");
                    } else {
                        if (!Utils.isVSAppConfig()) {
                            intent = new Intent(this, VsDiagnosticActivity.class);
                        } else {
                            intent = new Intent(this, Class.forName("vs.hos.ui.activity.VsDiagnosticActivity"));
                        }
                        intent.putExtra("origin", "principal");
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    DriverBL.VerifyDriverStatus();
                    startActivity(intent);
                    finish();
                    return;
                }
            } else {
                if ("transfer".equals(origin)) {
                    // The origin is cleared first, so a later run of this method, for example
                    // after the ELD dialog, does not show the alert again. The screen stays open
                    // for a new login.
                    getIntent().putExtra("origin", "");
                    Utils.ShowSystemAlert(getString(R.string.account_locked), getString(R.string.driver_logged_different_device),
                            60, Core.SystemAlertMotive.EXEMPTION_DRIVER.ordinal(), null, null);
                    return;
                }
                if ("principal".equals(origin) && getIntent().getStringExtra("MessageFromServer") != null) {
                    String messageFromServer = getIntent().getStringExtra("MessageFromServer");
                    // A server message delivered with origin "principal" is shown once in the same
                    // way, and both extras are cleared.
                    getIntent().putExtra("origin", "");
                    getIntent().putExtra("MessageFromServer", "");
                    Utils.ShowSystemAlert(getString(R.string.account_locked), messageFromServer,
                            60, Core.SystemAlertMotive.EXEMPTION_DRIVER.ordinal(), null, null);
                    return;
                }
                int drivers = DriverBL.GetDrivers().size();
                Intent intent = getIntent();
                int hosDriverId = intent.getIntExtra("HOSDriverId", 0);
                // The driver id arrives with the launching intent, and 0 means none was sent.
                if (hosDriverId > 0) {
                    Driver driver = DriverBL.GetDriver(hosDriverId);
                    if (driver == null) {
                        String hosUserName = intent.getStringExtra("HOSUserName");
                        // When the driver is not stored on this device, the next step depends on
                        // how many drivers are. With none, the user name is prefilled for login.
                        // With more than one, the limit message appears. With exactly one, the
                        // co-driver screen opens for that user name.
                        if (drivers == 0) {
                            etUserName.setText(hosUserName);
                            return;
                        }
                        if (drivers > 1) {
                            Utils.ShowDialog(this, getString(R.string.alert), getString(R.string.two_drivers));
                            return;
                        }
                        Intent coDriverIntent = new Intent(this, CoDriverActivity.class);
                        coDriverIntent.putExtra("HOSUserName", hosUserName);
                        startActivity(coDriverIntent);
                        finish();
                        return;
                    }
                    Driver activeDriver = MySingleton.getInstance().getActiveDriver();
                    // A known driver becomes the active one when another driver is active, using
                    // the N-driver toggle where the flavor allows it.
                    if (activeDriver != null && activeDriver.getHosDriverId() != driver.getHosDriverId()) {
                        if (Utils.isFlavorAllowToUseNDrivers()) {
                            DriverBL.ToggleDriverNew(driver);
                        } else {
                            DriverBL.ToggleDriver();
                        }
                    }
                    // With a vehicle profile already chosen, the main screen opens, or DVIR
                    // reports in the DVIR configuration, and every extra of this intent is
                    // forwarded.
                    if (MySingleton.getInstance().getVehicleProfile() != null) {
                        Intent nextIntent;
                        if (!Utils.isDVIRConfig()) {
                            if (!Utils.isVSAppConfig()) {
                                nextIntent = new Intent(this, VsMainActivity.class);
                            } else {
                                nextIntent = new Intent(this, Class.forName("vs.hos.ui.activity.VsMainActivity"));
                            }
                        } else if (!Utils.isVSAppConfig()) {
                            nextIntent = new Intent(this, VsDVIRReportsActivity.class);
                        } else {
                            nextIntent = new Intent(this, Class.forName("vs.hos.ui.activity.VsDVIRReportsActivity"));
                        }
                        if (intent.getExtras() != null) {
                            nextIntent.putExtras(intent.getExtras());
                        }
                        startActivity(nextIntent);
                        finish();
                        return;
                    }
                } else {
                    // With no driver in the intent and none stored, the screen stays open for
                    // login and may first offer ELD configuration.
                    if (drivers == 0) {
                        if (!EldBL.isELDConfigured() && !Utils.isApolloAllConfig()) {
                            showConfigureELDDialog();
                        }
                        return;
                    }
                    if (drivers <= 0) {
                        return;
                    }
                    if (MySingleton.getInstance().getVehicleProfile() != null) {
                        Intent nextIntent;
                        if (!Utils.isDVIRConfig()) {
                            if (!Utils.isVSAppConfig()) {
                                nextIntent = new Intent(this, VsMainActivity.class);
                            } else {
                                nextIntent = new Intent(this, Class.forName("vs.hos.ui.activity.VsMainActivity"));
                            }
                        } else if (!Utils.isVSAppConfig()) {
                            nextIntent = new Intent(this, VsDVIRReportsActivity.class);
                        } else {
                            nextIntent = new Intent(this, Class.forName("vs.hos.ui.activity.VsDVIRReportsActivity"));
                        }
                        if (intent.getExtras() != null) {
                            nextIntent.putExtras(intent.getExtras());
                        }
                        startActivity(nextIntent);
                        finish();
                        return;
                    }
                }
            }
            // Reached whenever a driver is known but no vehicle profile is set, including after a
            // boot.
            goToNextActivity();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Finds the position of the current language in LocaleManager.getLenOption() and binds the
     * views of the active layout. The display list from getLenguageOption() is read at the same
     * positions, so the two lists must stay in the same order.
     */
    private void LoadingUI() {
        selectedLenguage = 0;
        String lenguage = LocaleManager.getLanguage();
        ArrayList<String> lenOptions = LocaleManager.getLenOption();
        for (int x = 0; x < lenOptions.size(); x++) {
            if (lenOptions.get(x).equals(lenguage)) {
                selectedLenguage = x;
                break;
            }
        }
        if (!Utils.isVSAppConfig()) {
            btnLogin = (Button) findViewById(R.id.btnLogin);
            btnSupport = (TextView) findViewById(R.id.btnSupport);
            btnChangePassword = (TextView) findViewById(R.id.btnChangePassword);
            tvLoginError = (TextView) findViewById(R.id.tvLoginError);
            etUserName = (EditText) findViewById(R.id.etUser);
            etPassword = (EditText) findViewById(R.id.etPass);
            lenguages_spinner = (Spinner) findViewById(R.id.lenguages_spinner);
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, LocaleManager.getLenguageOption());
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            lenguages_spinner.setAdapter(dataAdapter);
            // The selection is posted to run after the current setup. onItemSelected compares the
            // position with selectedLenguage, so this initial selection does not restart the
            // screen.
            lenguages_spinner.post(() -> {
                try {
                    lenguages_spinner.setSelection(selectedLenguage);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().log(e.getMessage());
                }
            });
            TextView textView = (TextView) findViewById(R.id.tv_app_version);
            // The version label joins the version code and the sub-version code. The VS layout
            // uses a "v " prefix instead.
            textView.setText(getString(R.string.app_version) + " " + Utils.GetVersionCode() + Utils.GetSubVersionCode());
        } else {
            mbLogin = findViewById(R.id.mbLogin);
            tilUserName = findViewById(R.id.tilUsername);
            tilPassword = findViewById(R.id.tilPassword);
            etUserName = tilUserName.getEditText();
            etPassword = tilPassword.getEditText();
            // In the VS layout the text fields come from their TextInputLayouts, and btnLogin
            // refers to the material button.
            btnLogin = mbLogin;
            actvLanguage = findViewById(R.id.actvLanguage);
            actvLanguage.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item,
                    LocaleManager.getLenguageOption()));
            // Passing false keeps the dropdown from filtering its options by the text just set.
            actvLanguage.setText(LocaleManager.getLenguageOption().get(selectedLenguage), false);
            AppCompatTextView textView = findViewById(R.id.atvAppVersion);
            textView.setText("v " + Utils.GetVersionCode() + Utils.GetSubVersionCode());
            MaterialTextView mtvForgotMyPassword = findViewById(R.id.mtvForgotMyPassword);
            SpannableString content = new SpannableString(getString(R.string.forgot_my_password));
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            mtvForgotMyPassword.setText(content);
            // Opens password change with a slide animation and leaves this screen open.
            mtvForgotMyPassword.setOnClickListener(v -> {
                Intent intent = new Intent(this, ChangePasswordActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            });
            llSupport = findViewById(R.id.llSupport);
            // Opens LoginSupportActivity with a slide animation when the ELD is configured, and
            // otherwise offers configuration. LoadingEvent later replaces this listener with one
            // that also closes the screen.
            llSupport.setOnClickListener(v -> {
                if (!askPermissions(false)) {
                    Intent intent;
                    if (EldBL.isELDConfigured()) {
                        intent = new Intent(LoginActivity.this, LoginSupportActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    } else {
                        showConfigureELDDialog();
                    }
                }
            });
        }
        // If the stored language is not in the list, the index stays 0. An unknown code therefore
        // makes the first option the locale, and the screen restarts with the same intent.
        String newLenguage = lenOptions.get(selectedLenguage);
        if (!lenguage.equals(newLenguage)) {
            LocaleManager.setNewLocale(this, newLenguage);
            finish();
            startActivity(getIntent());
        }
    }

    /**
     * Attaches listeners to the views bound by LoadingUI, so it must run after LoadingUI. Each
     * layout gets language, support and login handling. Both login handlers run nearly the same
     * checks in nearly the same order and differ mainly in how they show errors.
     */
    private void LoadingEvent() {
        if (!Utils.isVSAppConfig()) {
            lenguages_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The locale is written on every selection, including the initial one. Only a
                    // different position restarts the screen, so attachBaseContext applies the new
                    // language. Before the restart, the home-screen widget texts are refreshed
                    // when a widget id is registered.
                    ArrayList<String> lenOptions = LocaleManager.getLenOption();
                    String newLenguage = lenOptions.get(position);
                    LocaleManager.setNewLocale(LoginActivity.this, newLenguage);
                    if (position != selectedLenguage) {
                        int mAppWidgetId = MySingleton.getInstance().getWidgetStatus().getmAppWidgetId();
                        if (mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(MyApplication.GetAppContext());
                            AppWidget.updateAllTextByLocale(MyApplication.GetAppContext(), appWidgetManager, mAppWidgetId);
                        }
                        finish();
                        startActivity(getIntent());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            btnSupport.setOnClickListener(v -> {
                // Support is reachable only with no permission prompt pending. The screen closes
                // after opening it, unless the ELD configuration dialog is shown instead.
                if (!askPermissions(false)) {
                    Intent intent;
                    if (Utils.isApolloAllConfig()) {
                        intent = new Intent(LoginActivity.this, LoginSupportActivity.class);
                        startActivity(intent);
                    } else {
                        if (EldBL.isELDConfigured()) {
                            intent = new Intent(LoginActivity.this, LoginSupportActivity.class);
                            startActivity(intent);
                        } else {
                            showConfigureELDDialog();
                            return;
                        }
                    }
                    finish();
                }
            });
            btnChangePassword.setOnClickListener(v -> {
                if (!askPermissions(false)) {
                    Intent intent = new Intent(LoginActivity.this, ChangePasswordActivity.class);
                    startActivity(intent);
                }
            });
            btnLogin.setOnClickListener(v -> {
                tvLoginError.setText("");
                // Login is refused while the last recorded speed is above 10; a reading of 11 is
                // refused and 10 passes.
                if (Utils.GetLastSpeed().intValue() > 10) {
                    Utils.ShowDialog(LoginActivity.this, getString(R.string.alert), getString(R.string.drive_carefully));
                } else {
                    // askPermissions(true) returns true while something is being asked. The true
                    // argument stops it from pressing this same button again.
                    if (!askPermissions(true)) {
                        // An unconfigured ELD sends the user to configuration first, with an
                        // exemption decided by the two configuration checks.
                        if (!EldBL.isELDConfigured() && (!Utils.isApolloAllConfig() || Utils.AurelioCertification())) {
                            showConfigureELDDialog();
                        } else {
                            int msgAlert = R.string.fill_all_fields;
                            if (etUserName.getText().toString().length() == 0 || etPassword.getText().toString().length() == 0) {
                                tvLoginError.setText(msgAlert);
                            } else {
                                if (!Utils.IsOnline()) {
                                    msgAlert = R.string.no_internet;
                                    tvLoginError.setText(msgAlert);
                                } else {
                                    // More than one stored driver blocks a new login. The device
                                    // id must be present and must not be empty, "not available" or
                                    // "unknown".
                                    int drivers = DriverBL.GetDrivers().size();
                                    if (drivers > 1) {
                                        msgAlert = R.string.two_drivers;
                                        tvLoginError.setText(msgAlert);
                                    } else {
                                        String deviceID = MySingleton.getInstance().getMobileId();
                                        if (deviceID != null && deviceID.length() != 0 && !deviceID.equals("not available") && !deviceID.equals("unknown")) {
                                            username = etUserName.getText().toString().trim();
                                            password = etPassword.getText().toString().trim();
                                            // The trimmed credentials are kept for
                                            // launchLoginTask, which also reuses them in any
                                            // follow-up configuration request.
                                            launchLoginTask(LOGIN_REQUEST, getString(R.string.authenticating));
                                            return;
                                        } else {
                                            msgAlert = R.string.invalid_eld;
                                            tvLoginError.setText(getString(msgAlert));
                                        }
                                    }
                                }
                            }
                            // Every refused attempt that gets here turns the label red and reports
                            // status 0 with the same message to HosLinkReceiver.
                            tvLoginError.setTextColor(Color.RED);
                            HosLinkReceiver.notifyResponseInLoginProcess(LoginActivity.this, 0, getString(msgAlert));
                        }
                    }
                }
            });
        } else {
            // The dropdown runs the same language handling as the spinner, driven by an item
            // click.
            actvLanguage.setOnItemClickListener((parent, view, position, id) -> {
                ArrayList<String> lenOptions = LocaleManager.getLenOption();
                String newLenguage = lenOptions.get(position);
                LocaleManager.setNewLocale(this, newLenguage);
                if (position != selectedLenguage) {
                    int mAppWidgetId = MySingleton.getInstance().getWidgetStatus().getmAppWidgetId();
                    if (mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(MyApplication.GetAppContext());
                        AppWidget.updateAllTextByLocale(MyApplication.GetAppContext(), appWidgetManager, mAppWidgetId);
                    }
                    finish();
                    startActivity(getIntent());
                }
            });
            mbLogin.setOnClickListener(v -> {
                // VS login runs the same gate on speed, permissions, ELD, network, drivers and
                // device id. Empty fields are flagged on their TextInputLayout, one at a time.
                // Other refusals appear as a toast, without any report to HosLinkReceiver.
                if (Utils.GetLastSpeed().intValue() > 10) {
                    Utils.ShowDialog(LoginActivity.this, getString(R.string.alert), getString(R.string.drive_carefully));
                } else {
                    if (!askPermissions(true)) {
                        if (!EldBL.isELDConfigured()) {
                            showConfigureELDDialog();
                            return;
                        }
                        int msg;
                        if (tilUserName.getEditText().getText().toString().length() == 0) {
                            msg = R.string.fill_all_fields;
                            tilUserName.setError(getString(msg));
                            return;
                        } else if (tilPassword.getEditText().getText().toString().length() == 0) {
                            msg = R.string.fill_all_fields;
                            tilPassword.setError(getString(msg));
                            return;
                        }
                        if (!Utils.IsOnline()) {
                            msg = R.string.no_internet;
                        } else {
                            int drivers = DriverBL.GetDrivers().size();
                            if (drivers > 1) {
                                msg = R.string.two_drivers;
                            } else {
                                String deviceID = MySingleton.getInstance().getMobileId();
                                if (deviceID != null && deviceID.length() != 0 && !deviceID.equals("not available") && !deviceID.equals("unknown")) {
                                    username = tilUserName.getEditText().getText().toString().trim();
                                    password = tilPassword.getEditText().getText().toString().trim();
                                    launchLoginTask(LOGIN_REQUEST, getString(R.string.authenticating));
                                    return;
                                }
                                msg = R.string.invalid_eld;
                            }
                        }
                        Toast.makeText(LoginActivity.this, getString(msg), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Replaces the support listener set in LoadingUI; this one also closes the login
            // screen after opening support.
            llSupport.setOnClickListener(v -> {
                if (!askPermissions(false)) {
                    Intent intent;
                    if (EldBL.isELDConfigured()) {
                        intent = new Intent(LoginActivity.this, LoginSupportActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        showConfigureELDDialog();
                    }
                }
            });
        }
    }

    /**
     * On Android 10 and later the app follows the system night setting. The singleton records
     * whether the default night mode reads as MODE_NIGHT_YES. Earlier versions leave both the mode
     * and the flag untouched.
     */
    private void SetMode() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                    MySingleton.getInstance().setNightModeEnabled(true);
                } else {
                    MySingleton.getInstance().setNightModeEnabled(false);
                }
            }
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().log(exception.getMessage());
        }
    }

    /**
     * Returns true while a prompt or explanation is pending, and false when nothing is left to
     * ask; callers take false as the signal to continue. On Android 10 and later the background
     * location notice (request 1) comes first. It shows while it has not been acknowledged and any
     * permission from PermissionController.getPermissions() is missing.
     */
    private boolean askPermissions(boolean isAutoLogin) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String[] permisions = PermissionController.getPermissions();
            String key = Manifest.permission.ACCESS_BACKGROUND_LOCATION;
            String allowLocation = Utils.GetValue(key);
            if (allowLocation.equals("") && PermissionController.needPermission(this, permisions)) {
                String message = getString(R.string.text_information_location);
                if (Utils.isDVIRConfig()) {
                    message = getString(R.string.text_information_location_dvir);
                }
                ShowPermissionView(getString(R.string.text_title_information_location),
                        message,
                        1, R.drawable.ic_location_on_gray_24dp);
                return true;
            } else {
                // With nothing left to ask and an automatic login pending, the login button is
                // pressed from here. The login listeners pass true, so they do not press
                // themselves again.
                boolean process = PermissionController.askPermissions(this);
                if (!process) {
                    if (isLoginAutomatic && !isAutoLogin) {
                        btnLogin.callOnClick();
                    }
                }
                return process;
            }
        } else {
            boolean process = PermissionController.askPermissions(this);
            if (!process) {
                if (isLoginAutomatic && !isAutoLogin) {
                    btnLogin.callOnClick();
                }
            }
            return process;
        }
    }

    /**
     * Opens the vehicle profile screen with origin "login" and closes this one. A failure leaves
     * the login screen as it is.
     */
    private void goToNextActivity() {
        try {
            Intent intent;
            if (!Utils.isVSAppConfig()) {
                intent = new Intent(LoginActivity.this, VsVehicleProfileActivity.class);
            } else {
                intent = new Intent(this, Class.forName("vs.hos.ui.activity.VsVehicleProfileActivity"));
            }
            Bundle bundle = new Bundle();
            String origin = "login";
            bundle.putString("origin", origin);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Starts one login-related task under a blocking spinner, after dismissing any previous
     * spinner and cancelling any previous task. Without a stored URL_HOS, and under the
     * configuration checks tested here, the requested action is set aside and a CONFIG_SERVER
     * request goes out. onGetServerConfigSuccess then stores the URL and chooses the next step
     * itself. Otherwise the requested action is sent and its result reaches onLogin.
     */
    private void launchLoginTask(int action, String loadingMessage) {
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }
        loginDialog = new ProgressDialog(LoginActivity.this);
        loginDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loginDialog.setCancelable(false);
        if (loginTaskController != null)
            loginTaskController.cancel(true);
        loginTaskController = new LoginTaskController();
        String currentUrl = Utils.GetValue("URL_HOS");
        boolean hasUrlConfig = currentUrl != null && currentUrl.length() != 0;
        if (!hasUrlConfig && Utils.isApolloAllConfig() && !Utils.AurelioCertification()) {
            loginTaskController.setDelegateGetServerConfig(this);
            loginDialog.setMessage(getString(Utils.isDVIRConfig() ? R.string.configuring_dvir : R.string.configuring_eld));
            LoginRequest request = new LoginRequest(CONFIG_SERVER, username, password);
            loginTaskController.execute(request);
        } else {
            loginTaskController.setListener(this);
            LoginRequest request = new LoginRequest(action, username, password);
            loginDialog.setMessage(loadingMessage);
            loginTaskController.execute(request);
        }
        // The spinner cannot be cancelled. It stays until a result callback, the next launch or
        // onPause dismisses it.
        loginDialog.show();
    }

    /**
     * Starts a task for the action with its results going to onLogin, skipping the server
     * configuration step. The spinner it builds is never shown.
     */
    private void launchLoginTaskOld(int action, String loadingMessage) {
        loginDialog = new ProgressDialog(LoginActivity.this);
        loginDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loginDialog.setMessage(loadingMessage);
        loginDialog.setCancelable(false);
        if (loginTaskController != null)
            loginTaskController.cancel(true);
        loginTaskController = new LoginTaskController();
        loginTaskController.setListener(this);
        LoginRequest request = new LoginRequest(action, username, password);
        loginTaskController.execute(request);
    }

    /**
     * Handles an ACTION_LOGIN_DRIVER intent that carries extras. It marks the login as automatic,
     * fills in user and password, and presses login. If the language extra ("en" when absent)
     * differs from the current one, it first switches the locale and restarts the screen with the
     * same intent. This method then runs again and logs in under the new language.
     */
    private void processLoginByReceiver() {
        try {
            Intent intent = getIntent();
            if (intent != null) {
                if (intent.getExtras() != null) {
                    String action = intent.getAction();
                    if ("ACTION_LOGIN_DRIVER".equals(action)) {
                        isLoginAutomatic = true;
                        Bundle extras = intent.getExtras();
                        String user = extras.getString("user", "");
                        String passw = extras.getString("password", "");
                        String lenguage = extras.getString("language", "en");
                        etUserName.setText(user);
                        etPassword.setText(passw);
                        if (!LocaleManager.getLanguage().equals(lenguage)) {
                            ArrayList<String> lenOptions = LocaleManager.getLenOption();
                            for (int x = 0; x < lenOptions.size(); x++) {
                                if (lenOptions.get(x).equals(lenguage)) {
                                    selectedLenguage = x;
                                    break;
                                }
                            }
                            // Only the standard layout has a spinner to move.
                            if (lenguages_spinner != null) {
                                lenguages_spinner.setSelection(selectedLenguage);
                            }
                            LocaleManager.setNewLocale(LoginActivity.this, lenguage);
                            finish();
                            startActivity(intent);
                            return;
                        }
                        btnLogin.callOnClick();
                    }
                }
            }
        } catch (Exception exception) {
            Utils.CreateLogFile("LoginActivity.processLoginByReceiver: " + exception.getMessage());
        }
    }

    /**
     * Dismisses the passed dialog, then builds, keeps in alertDialog and shows a new one from the
     * builder.
     */
    private void showAlertDialog(AlertDialog.Builder alertDialog, AlertDialog dialogUI) {
        try {
            if (dialogUI != null)
                dialogUI.dismiss();
            // dialogUI is a local copy of the caller's reference, so the new dialog is kept
            // through the field and not through the argument.
            dialogUI = alertDialog.create();
            this.alertDialog = dialogUI;
            dialogUI.show();
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().log(exception.getMessage());
        }
    }

    private void showAppCompatAlertDialog(androidx.appcompat.app.AlertDialog.Builder alertDialog, androidx.appcompat.app.AlertDialog dialogUI) {
        try {
            if (dialogUI != null) {
                dialogUI.dismiss();
            }
            dialogUI = alertDialog.create();
            // As in showAlertDialog, the field keeps the new dialog; the argument only lets the
            // old one be dismissed.
            alertAppCompatDialog = dialogUI;
            dialogUI.show();
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().log(exception.getMessage());
        }
    }

    /**
     * Starts ELD or DVIR configuration as a CONFIG_ELD_REQUEST task. In automatic mode it starts
     * at once. Otherwise a cancelable dialog offers a configure button that does the same. In both
     * cases the device id must be present and must not be empty, "not available" or "unknown";
     * otherwise an invalid-device message appears.
     */
    private void showConfigureELDDialog() {
        try {
            if (isLoginAutomatic) {
                String deviceID = MySingleton.getInstance().getMobileId();
                if (deviceID != null && deviceID.length() != 0 && !deviceID.equals("not available") && !deviceID.equals("unknown")) {
                    launchLoginTask(CONFIG_ELD_REQUEST,
                            Utils.isDVIRConfig() ? getString(R.string.configuring_dvir) : getString(R.string.configuring_eld));
                } else {
                    if (!Utils.isVSAppConfig()) {
                        tvLoginError.setText(Utils.isDVIRConfig() ? getString(R.string.invalid_dvir) : getString(R.string.invalid_eld));
                        tvLoginError.setTextColor(Color.RED);
                    } else {
                        Toast.makeText(this, Utils.isDVIRConfig() ? getString(R.string.invalid_dvir) : getString(R.string.invalid_eld), Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                if (!Utils.isVSAppConfig()) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setCancelable(true)
                            .setMessage(Utils.isDVIRConfig() ? getString(R.string.dvir_not_configured) : getString(R.string.eld_not_configured))
                            .setPositiveButton(getString(R.string.configure), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String deviceID = MySingleton.getInstance().getMobileId();
                                    if (deviceID != null && deviceID.length() != 0 && !deviceID.equals("not available") && !deviceID.equals("unknown")) {
                                        launchLoginTask(CONFIG_ELD_REQUEST,
                                                Utils.isDVIRConfig() ? getString(R.string.configuring_dvir) : getString(R.string.configuring_eld));
                                    } else {
                                        if (!Utils.isVSAppConfig()) {
                                            tvLoginError.setText(Utils.isDVIRConfig() ? getString(R.string.invalid_dvir) : getString(R.string.invalid_eld));
                                            tvLoginError.setTextColor(Color.RED);
                                        } else {
                                            Toast.makeText(LoginActivity.this, Utils.isDVIRConfig() ? getString(R.string.invalid_dvir) : getString(R.string.invalid_eld), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            });
                    showAlertDialog(alertDialog, this.alertDialog);
                } else {
                    androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.CustomAlertDialog);
                    alertDialog.setCancelable(true)
                            .setMessage(Utils.isDVIRConfig() ? getString(R.string.dvir_not_configured) : getString(R.string.eld_not_configured))
                            .setPositiveButton(getString(R.string.configure), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String deviceID = MySingleton.getInstance().getMobileId();
                                    if (deviceID != null && deviceID.length() != 0 && !deviceID.equals("not available") && !deviceID.equals("unknown")) {
                                        launchLoginTask(CONFIG_ELD_REQUEST,
                                                Utils.isDVIRConfig() ? getString(R.string.configuring_dvir) : getString(R.string.configuring_eld));
                                    } else {
                                        if (!Utils.isVSAppConfig()) {
                                            tvLoginError.setText(Utils.isDVIRConfig() ? getString(R.string.invalid_dvir) : getString(R.string.invalid_eld));
                                            tvLoginError.setTextColor(Color.RED);
                                        } else {
                                            Toast.makeText(LoginActivity.this, Utils.isDVIRConfig() ? getString(R.string.invalid_dvir) : getString(R.string.invalid_eld), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            });
                    showAppCompatAlertDialog(alertDialog, alertAppCompatDialog);
                }
            }
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().log(exception.getMessage());
        }
    }

    /**
     * Recalculates the driver's logs before leaving login. The cycle start is derived from the
     * driver's accumulators and rule set. A Transfer with motive DELETE_VIOLATIONS and data such
     * as {"timestamp":<start>} is then queued for the driver. An adjuster task runs with the
     * driver and the cycle start under a non-cancelable spinner, and its callback onAdjustedTask
     * moves on. A failure is logged, and the screen stays.
     */
    public void runDynamicAlgorithm(Driver driver) {
        try {
            dialog = new ProgressDialog(LoginActivity.this);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage(getString(R.string.updating_logs));
            dialog.setCancelable(false);
            long cycleInit = EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(driver.getHosDriverId()), driver.getRuleSet());
            // cycleInit goes to the adjuster task, while the starting timestamp derived from it is
            // what the transfer carries.
            long startingCycleTime = EventManagerUtil.GetStartingCycleTimestamp(driver, cycleInit);
            JSONObject data = new JSONObject();
            data.put("timestamp", startingCycleTime);
            Transfer transfer = new Transfer();
            transfer.setData(data.toString());
            transfer.setHosDriverId(driver.getHosDriverId());
            transfer.setMotive(Core.TransferMotive.DELETE_VIOLATIONS.ordinal());
            TransferBL.AddTransferToTransfer(transfer);
            AdjusterTaskController adjusterTaskController = new AdjusterTaskController();
            adjusterTaskController.setListener(this);
            AdjusterTaskParams request = new AdjusterTaskParams(driver, cycleInit);
            // The spinner is shown before the task starts, so the task cannot finish and dismiss
            // it before it appears.
            dialog.show();
            adjusterTaskController.execute(request);
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().log(exception.getMessage());
        }
    }
}
