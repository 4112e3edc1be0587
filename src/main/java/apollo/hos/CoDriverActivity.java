/*
 * Runs a second login while one driver is already using the ELD. login() checks that both fields
 * are filled, remembers which driver was active and starts the async login task. onLogin() then
 * makes that remembered driver active again and the new one the co-driver, reports the outcome to
 * HosLinkReceiver and reopens the main screen in a new task. formerActiveDriver is the state the
 * two methods share, so onLogin depends on login() having run first.
 */
package apollo.hos;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

import bussinessLogic.DriverBL;
import interfaces.IDelegateLoginTaskControl;
import modelClasses.Driver;
import modelClasses.requests.LoginRequest;
import modelClasses.responses.LoginTaskResponse;
import receivers.HosLinkReceiver;
import tasks.LoginTaskController;
import utils.LocaleManager;
import utils.MySingleton;
import vs.hos.ui.activity.VsMainActivity;

/**
 * Co-driver login while a driver is logged in: the same login task as LoginActivity, after which
 * the driver who was active stays active and the new one becomes the co-driver. Opened by
 * LoginActivity with "HOSUserName", or by HosLinkReceiver with ACTION_LOGIN_CO_DRIVER and the
 * "user" / "password" extras, which log in at once.
 */
public class CoDriverActivity extends AppCompatActivity implements IDelegateLoginTaskControl {
    private static final int LOGIN_REQUEST = 2;
    private TextInputLayout tilUsername;
    private TextInputLayout tilPassword;
    private ProgressDialog progressDialog;
    /**
     * Set in login() before the task starts; when it is null (nobody was active), onLogin does no
     * swap.
     */
    private Driver formerActiveDriver;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleManager.setLocale(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vs_login_support);
        tilUsername = findViewById(R.id.tilUsername);
        tilPassword = findViewById(R.id.tilPassword);
        MaterialButton mbLogin = findViewById(R.id.mbLogin);
        mbLogin.setOnClickListener(v -> login());

        Intent intent = getIntent();
        // The ACTION_LOGIN_CO_DRIVER branch below may overwrite this prefill with the "user"
        // extra.
        if (intent.hasExtra("HOSUserName"))
            tilUsername.getEditText().setText(intent.getStringExtra("HOSUserName"));
        // The null check stops the automatic login from running again when the activity is
        // recreated (for example on rotation), because the intent and its action survive
        // recreation.
        if (savedInstanceState == null && "ACTION_LOGIN_CO_DRIVER".equals(intent.getAction())) {
            tilUsername.getEditText().setText(intent.getStringExtra("user"));
            tilPassword.getEditText().setText(intent.getStringExtra("password"));
            login();
        }
    }

    private void login() {
        String user = tilUsername.getEditText().getText().toString().trim();
        String password = tilPassword.getEditText().getText().toString().trim();
        // Both errors are set before the early return, so an empty username and an empty password
        // are flagged together; a null clears an error left from an earlier try.
        tilUsername.setError(user.isEmpty() ? getString(R.string.fill_all_fields) : null);
        tilPassword.setError(password.isEmpty() ? getString(R.string.fill_all_fields) : null);
        if (user.isEmpty() || password.isEmpty())
            return;
        // This is the snapshot onLogin uses to put the previous driver back as the active one.
        formerActiveDriver = MySingleton.getInstance().getActiveDriver();
        progressDialog = ProgressDialog.show(this, "", getString(R.string.authenticating));
        LoginTaskController task = new LoginTaskController();
        task.setListener(this);
        task.execute(new LoginRequest(LOGIN_REQUEST, user, password));
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog window from leaking if the activity is destroyed while
        // the task still runs.
        if (progressDialog != null)
            progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onLogin(LoginTaskResponse result) {
        if (progressDialog != null)
            progressDialog.dismiss();
        // On failure the driver roles are left unchanged and the screen stays open for another
        // try; HosLinkReceiver gets status 0 with the server message.
        if (!result.getSuccessful()) {
            Toast.makeText(this, result.getMessage(), Toast.LENGTH_LONG).show();
            HosLinkReceiver.notifyResponseInLoginProcess(this, 0, result.getMessage());
            return;
        }
        Driver coDriver = result.getDriver();
        // The order matters: DriverBL.UpdateDriver with active = 1 clears active on every other
        // logged driver. The former driver is saved last, so it ends up as the only active one.
        // Example: A is active and B logs in; B is saved with 0, then A with 1, so the singleton
        // holds A as active and B as co-driver.
        if (formerActiveDriver != null) {
            coDriver.setActive(0);
            DriverBL.UpdateDriver(coDriver);
            formerActiveDriver.setActive(1);
            DriverBL.UpdateDriver(formerActiveDriver);
            MySingleton.getInstance().setActiveDriver(formerActiveDriver);
            MySingleton.getInstance().setCoDriver(coDriver);
        }
        HosLinkReceiver.notifyResponseInLoginProcess(this, 1, getString(R.string.login_success));
        Intent intent = new Intent(this, VsMainActivity.class);
        // CLEAR_TASK together with NEW_TASK empties the back stack, so Back from the main screen
        // cannot return to either login screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
