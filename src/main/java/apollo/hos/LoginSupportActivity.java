/*
 * Runs a support login screen that uses one of two layouts, chosen by Utils.isVSAppConfig(),
 * checks that a user name and password were typed, and sends them through a
 * LoginSupportTaskController. If no URL_HOS value is stored and Utils.isApolloAllConfig() is true,
 * launchLoginTask first sends a CONFIG_SERVER request. onGetServerConfigSuccess then saves the
 * returned URLs and calls launchLoginTask again, which now sends the LOGIN_REQUEST_SUPPORT
 * request. onLoginSupport stores the returned client and assets, marks the session in MySingleton
 * and opens the vehicle profile screen. Only one progress dialog and one controller are held at a
 * time: each launch replaces them, and onPause drops both.
 */
package apollo.hos;

import vs.hos.ui.activity.VsVehicleProfileActivity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import bussinessLogic.AssetBL;
import bussinessLogic.HosClientBL;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import interfaces.IDelegateGetServerConfig;
import interfaces.IDelegateLoginSupportTaskControl;

import java.util.List;

import modelClasses.Asset;
import modelClasses.HosClient;
import modelClasses.requests.LoginRequest;
import modelClasses.responses.LoginServerConfigResponse;
import modelClasses.responses.LoginSupportResponse;

import services.FloatingSmallViewService;

import tasks.LoginSupportTaskController;

import utils.Core;
import utils.LocaleManager;
import utils.MySingleton;
import utils.Utils;

public class LoginSupportActivity extends AppCompatActivity implements IDelegateGetServerConfig, IDelegateLoginSupportTaskControl {

    private TextView tv_app_version;
    /**
     * Request code for the support login itself; CONFIG_SERVER is the code of the earlier request
     * that fetches server URLs when none are stored.
     */
    private final static int LOGIN_REQUEST_SUPPORT = 4;
    private final static int CONFIG_SERVER = 5;
    /**
     * A new controller is made on every launchLoginTask call after the previous one is cancelled;
     * onPause detaches its listener, cancels it and sets this field to null.
     */
    private LoginSupportTaskController loginTaskController;
    /**
     * Made again on every launch and dismissed on each result path, in onPause and in onDestroy.
     */
    private ProgressDialog loginDialog;

    // Fields of the default layout
    private Button btnLogin;
    /**
     * These three fields are looked up only for the default layout and stay null when the VS
     * layout is in use.
     */
    private TextView tvLoginError;
    private EditText etUserName;
    private EditText etPassword;

    // Fields of the VS layout
    private MaterialButton mbLogin;
    /**
     * These two fields are looked up only for the VS layout and stay null otherwise.
     */
    private TextInputLayout tilUserName;
    private TextInputLayout tilPassword;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the locale from LocaleManager before any resources are
        // resolved, so strings load in the chosen language.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Going back always starts LoginActivity and finishes this screen, rather than only
        // popping it off the stack.
        Intent loginActivity = new Intent(LoginSupportActivity.this, LoginActivity.class);
        startActivity(loginActivity);
        finish();
        // Runs after finish() so that the slide animation applies to this screen closing, and only
        // in the VS configuration.
        if(Utils.isVSAppConfig()) overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that it is in place when the window and
        // its views are created.
        Utils.setViewAppTheme(this, R.style.AppTheme_NoActionBar, R.style.AppThemeDayNight_NotActionBar);


        super.onCreate(savedInstanceState);

       // The VS layout also makes the status bar transparent and lets the window draw the system
       // bar backgrounds.
       if(!Utils.isVSAppConfig() ){
           setContentView(R.layout.activity_login_support);
       }else {
           setContentView(R.layout.activity_vs_login_support);
           Window window = getWindow();
           window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
           window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
       }

        // LoadingUI must run first, because LoadingEvent attaches listeners to the views it looks
        // up.
        LoadingUI();
        LoadingEvent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loginDialog != null) {
            loginDialog.dismiss();
        }
    }

    private void LoadingEvent() {

        // The two layouts check input differently: the default one does not trim, so a user name
        // of "  " passes, while the VS one trims, so "  " counts as empty and the error appears on
        // that field.
        if (!Utils.isVSAppConfig()){
            btnLogin.setOnClickListener(v -> {
                tvLoginError.setText("");

                //Validations
                if (etUserName.getText().toString().length() == 0 || etUserName.getText().toString().length() == 0 || etPassword.getText().toString().length() == 0) {
                    tvLoginError.setText(R.string.fill_all_fields);
                    tvLoginError.setTextColor(Color.RED);
                    return;
                }
                launchLoginTask(LOGIN_REQUEST_SUPPORT, getString(R.string.authenticating));
            });


        } else {
            mbLogin.setOnClickListener(v -> {
                if (tilUserName.getEditText().getText().toString().trim().isEmpty() ) {
                    tilUserName.setError(getString(R.string.fill_all_fields));
                    return;
                }
                if (tilPassword.getEditText().getText().toString().trim().isEmpty() ) {
                    tilPassword.setError(getString(R.string.fill_all_fields));
                    return;
                }
                launchLoginTask(LOGIN_REQUEST_SUPPORT, getString(R.string.authenticating));

            });
        }


    }

    private void LoadingUI() {
        if (!Utils.isVSAppConfig()){
            btnLogin = (Button) findViewById(R.id.btnLogin);
            tvLoginError = (TextView) findViewById(R.id.tvLoginError);
            etUserName = (EditText) findViewById(R.id.etUser);
            etPassword = (EditText) findViewById(R.id.etPass);
            tv_app_version = (TextView) findViewById(R.id.tv_app_version);
            // The version code and the subversion code are joined with no separator between them.
            tv_app_version.setText("Version " + Utils.GetVersionCode() + Utils.GetSubVersionCode());
        } else {
            tilUserName = (TextInputLayout) findViewById(R.id.tilUsername);
            tilPassword = (TextInputLayout) findViewById(R.id.tilPassword);
            mbLogin = (MaterialButton) findViewById(R.id.mbLogin);
        }

    }

    /**
     * Every call throws away the previous dialog and controller. With no stored URL_HOS and
     * isApolloAllConfig() true, it sends CONFIG_SERVER, routes the reply to the onGetServerConfig
     * callbacks and shows a configuring message chosen by isDVIRConfig(). Otherwise it sends
     * requestCode, routes the reply to onLoginSupport and shows the given message.
     */
    private void launchLoginTask(int requestCode, String message) {
        LoginRequest model;

        if (loginDialog != null) loginDialog.dismiss();
        loginDialog = new ProgressDialog(this);
        loginDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loginDialog.setCancelable(false);

        // The previous request is cancelled and a new controller is created for each request, so
        // two requests never share one controller.
        if (loginTaskController != null)
            loginTaskController.cancel(true);
        loginTaskController = new LoginSupportTaskController();

        String serverIp = Utils.GetValue("URL_HOS");
        // A null URL and an empty URL both count as missing.
        boolean hasServerUrl = serverIp != null && serverIp.length() != 0;
        if (!hasServerUrl && Utils.isApolloAllConfig()) {

            loginTaskController.setDelegateGetServerConfig(this);
            loginDialog.setMessage(getString(Utils.isDVIRConfig() ? R.string.configuring_dvir : R.string.configuring_eld));
            model = !Utils.isVSAppConfig()
                    ? new LoginRequest(CONFIG_SERVER, etUserName.getText().toString(), etPassword.getText().toString())
                    : new LoginRequest(CONFIG_SERVER, tilUserName.getEditText().getText().toString(), tilPassword.getEditText().getText().toString());
            loginTaskController.execute(model);

        } else {
            loginTaskController.setListener(this);
            if (!Utils.isVSAppConfig()){
                model = new LoginRequest(requestCode, etUserName.getText().toString(), etPassword.getText().toString());
            }else {
                model = new LoginRequest(requestCode, tilUserName.getEditText().getText().toString(), tilPassword.getEditText().getText().toString());
            }
            loginDialog.setMessage(message);
            loginTaskController.execute(model);
        }
        // The dialog cannot be cancelled, so it stays up until a callback, onPause or onDestroy
        // dismisses it.
        loginDialog.show();
    }

    @Override
    public void onGetServerConfigFailure(Throwable t) {
        if (loginDialog != null && loginDialog.isShowing())
            loginDialog.dismiss();
        // Any exception raised while showing the error text is written to the log file instead of
        // being thrown further.
        try {
            tvLoginError.setText( getString(R.string.text_error_config_server));
            tvLoginError.setTextColor(Color.RED);
        } catch (Exception ex) {
            Utils.CreateLogFile("LoginActivity:onGetServerConfigFailure" + ex.getMessage());
        }
    }

    @Override
    public void onGetServerConfigSuccess(LoginServerConfigResponse response) {
        try {
            if (response != null) {
                if (response.getCode() == 1) {
                    Utils.SaveKey("SERVER_CONFIG_DATA", new Gson().toJson(response));
                    if (response.getData() != null && response.getData().getHOSAppURL() !=null) {
                        Utils.SaveKey("URL_HOS", response.getData().getHOSAppURL().replace("http://", ""));
                    }
                    if (response.getData() != null && response.getData().getDVIRAppURL() != null) {
                        Utils.SaveKey("URL_DVIR", response.getData().getDVIRAppURL().replace("http://", ""));
                    }

                    // The dialog is not dismissed here because launchLoginTask replaces it. The
                    // next call takes the login path only if a non-empty URL_HOS was saved just
                    // above.
                    launchLoginTask(LOGIN_REQUEST_SUPPORT, getString(R.string.authenticating));
                } else {
                    // When the code is not 1, the server's own message is shown.
                    tvLoginError.setText(response.getMessage());
                    tvLoginError.setTextColor(Color.RED);
                    if (loginDialog != null && loginDialog.isShowing())
                        loginDialog.dismiss();
                }
            } else {
                tvLoginError.setText( getString(R.string.text_error_config_server));
                tvLoginError.setTextColor(Color.RED);
                if (loginDialog != null && loginDialog.isShowing())
                    loginDialog.dismiss();
            }
        } catch (Exception e) {
            Utils.CreateLogFile("LoginActivity:onGetServerConfigSuccess" + e.getMessage());
        }
    }

    @Override
    public void onLoginSupport(LoginSupportResponse response){
        try {

                // A null response, or a code other than the LOGIN_SUCCESS code, shows the failure
                // message. A null code throws inside the try block and ends in the same message.
                if (response != null && response.getCode().equals(Core.LoginCodeType.LOGIN_SUCCESS.getCode())) {

                    HosClient hosClient = response.getHosAppClient();
                    if (hosClient != null) {
                        MySingleton.getInstance().setHosAppClient(hosClient);
                        HosClientBL.ManageHosClient(hosClient);
                    }

                    // When the last stored asset belongs to the returned client, or no client was
                    // returned, the assets are merged through ManageAsset. Otherwise the table is
                    // replaced: for a stored asset with client 7 and a response with client 9,
                    // DeleteAll runs and then AddAsset runs for each asset. It is also replaced
                    // when no asset is stored.
                    if (response.getAssets() != null && response.getAssets().size() > 0) {
                        List<Asset> assets = response.getAssets();
                        Asset lastAsset = AssetBL.GetLastAssets();
                        if (lastAsset != null && (hosClient == null || lastAsset.getHosClientId().equals(hosClient.getHosClientId()))) AssetBL.ManageAsset(assets);
                        else {
                            AssetBL.DeleteAll();
                            for(Asset asset : assets){
                                AssetBL.AddAsset(asset);
                            }
                        }
                    }

                    // The support-login flag is set in the shared singleton before the next screen
                    // starts.
                    MySingleton.getInstance().setLoginSupport(true);

                    Intent vehicleProfileActivity;
                    if (!Utils.isVSAppConfig()){
                        vehicleProfileActivity = new Intent(LoginSupportActivity.this, VsVehicleProfileActivity.class);
                    }else {
                        Class vehicleProfileClass = Class.forName("vs.hos.ui.activity.VsVehicleProfileActivity");
                        vehicleProfileActivity = new Intent(LoginSupportActivity.this, vehicleProfileClass);
                    }
                    Bundle bundle = new Bundle();
                    // The extra "origin" set to "support" goes to the vehicle profile screen along
                    // with the intent.
                    bundle.putString("origin", "support");
                    vehicleProfileActivity.putExtras(bundle);
                    startActivity(vehicleProfileActivity);
                    // This screen is finished, so going back from the vehicle profile does not
                    // return here.
                    finish();

                } else { //Credenciales inválidas
                    // The default layout shows the failure in tvLoginError; the VS layout, which
                    // has no such view, shows a toast.
                    if (!Utils.isVSAppConfig()){
                        tvLoginError.setText(getString(R.string.authentication_failure));
                        tvLoginError.setTextColor(Color.RED);
                    }else {
                        Toast.makeText(LoginSupportActivity.this, getString(R.string.authentication_failure), Toast.LENGTH_SHORT).show();
                    }
                }
        }  catch (Exception e){

            if (!Utils.isVSAppConfig()){
                tvLoginError.setText(getString(R.string.authentication_failure));
                tvLoginError.setTextColor(Color.RED);
            }else {
                Toast.makeText(LoginSupportActivity.this, getString(R.string.authentication_failure), Toast.LENGTH_SHORT).show();
            }
        }

            // Runs after both the success path and the failure path, including after startActivity
            // and finish on success.
            if (loginDialog != null)
                loginDialog.dismiss();
    }

    /**
     * The listener is detached before cancelling, and the field is set to null so the next launch
     * builds a new controller.
     */
    protected void onPause() {
        super.onPause();
        if (loginDialog != null) {
            loginDialog.dismiss();
        }
        if (loginTaskController != null) {
            loginTaskController.setListener(null);
            loginTaskController.cancel(true);
            loginTaskController = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stops the floating small view service every time this screen comes back to the
        // foreground.
        stopService(new Intent(this, FloatingSmallViewService.class));
    }
}
