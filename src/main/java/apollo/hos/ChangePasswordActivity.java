/*
 * Lets a user reset a password by sending the user name, driver licence and new password, entered
 * twice, to ChangePasswordTaskController, then shows the result. Two layouts exist. When
 * Utils.isVSAppConfig() is true, a TextInputLayout form with per-field errors is used; otherwise
 * an EditText form with one error label is used. LoadingUI binds and LoadingEvent wires only the
 * views of the chosen layout, so the other layout's fields stay null. The task answers through
 * onChangePasswordSuccess or onChangePasswordFailure, which dismiss the spinner; a successful
 * change ends in a dialog that closes the screen, and back navigation returns to LoginActivity.
 */
package apollo.hos;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

import interfaces.IDelegateChangePassword;

import modelClasses.requests.ChangePasswordRequest;
import modelClasses.responses.ChangePasswordResponse;

import services.FloatingSmallViewService;

import tasks.ChangePasswordTaskController;

import utils.LocaleManager;
import utils.Utils;

public class ChangePasswordActivity extends AppCompatActivity implements IDelegateChangePassword{

    private Button btnChangePassword;
    private EditText etUserName, etPassword, etPassConfirmation, etDriverLicence;
    private ProgressDialog changePasswordDialog = null;
    /**
     * Action code passed as the first argument of every change request.
     */
    private static final int CHANGE_PASSWORD = 6;
    private TextView tvLoginError;
    /**
     * Trimmed form values stored by the click listeners and read afterwards by
     * launchChangePassword.
     */
    private String userName, password, driverLicense, passwordConfirm;

    private MaterialButton mbChangePassword;
    private TextInputLayout tilUserName;
    private TextInputLayout tilLicense;
    private TextInputLayout tilNewPassword;
    private TextInputLayout tilConfirmPassword;

    private void LoadingEvent() {
        // In the classic form, any empty field shows a single fill-all-fields message. Matching
        // passwords start the request and return early, which skips the red colouring given to
        // error messages. Values are compared after trimming, so "abc" and "abc " match.
        if(!Utils.isVSAppConfig()) {
            btnChangePassword.setOnClickListener(view -> {
                tvLoginError.setText("");

                userName = etUserName.getText().toString().trim();
                password = etPassword.getText().toString().trim();
                passwordConfirm = etPassConfirmation.getText().toString().trim();
                driverLicense = etDriverLicence.getText().toString().trim();

                if (userName.length() == 0 || driverLicense.length() == 0 || password.length() == 0 || passwordConfirm.length() == 0) {
                    tvLoginError.setText(R.string.fill_all_fields);
                } else if (password.equals(passwordConfirm)) {
                    launchChangePassword(CHANGE_PASSWORD, getString(R.string.text_changing_password));
                    return;
                } else {
                    tvLoginError.setText(getString(R.string.text_dont_match));
                }
                tvLoginError.setTextColor(Color.RED);
            });
        } else {
            // In the VS form, fields are checked in order and only the first empty one gets an
            // error; a password mismatch is reported on the confirmation field.
            mbChangePassword.setOnClickListener(view -> {
                userName = tilUserName.getEditText().getText().toString().trim();
                driverLicense = tilLicense.getEditText().getText().toString().trim();
                password = tilNewPassword.getEditText().getText().toString().trim();
                passwordConfirm = tilConfirmPassword.getEditText().getText().toString().trim();

                if (userName.isEmpty()) {
                    tilUserName.setError(getString(R.string.fill_all_fields));
                } else if (driverLicense.isEmpty()) {
                    tilLicense.setError(getString(R.string.fill_all_fields));
                } else if (password.isEmpty()) {
                    tilNewPassword.setError(getString(R.string.fill_all_fields));
                } else if (passwordConfirm.isEmpty()) {
                    tilConfirmPassword.setError(getString(R.string.fill_all_fields));
                } else if (password.equals(passwordConfirm)) {
                    launchChangePassword(CHANGE_PASSWORD, getString(R.string.text_changing_password));
                } else {
                    tilConfirmPassword.setError(getString(R.string.text_dont_match));
                }
            });
        }
    }

    private void LoadingUI() {
        // Binds only the chosen layout's views; it must run after setContentView and before
        // LoadingEvent.
        if(!Utils.isVSAppConfig()) {
            btnChangePassword = findViewById(R.id.btnChangePassword);
            tvLoginError = findViewById(R.id.tvLoginError);
            etUserName = findViewById(R.id.etUser);
            etPassword = findViewById(R.id.etPass);
            etPassConfirmation = findViewById(R.id.etPassConfirmation);
            etDriverLicence = findViewById(R.id.etDriverLicence);

            TextView tvAppVersion = findViewById(R.id.tv_app_version);
            // The version label joins the version code and the sub-version with no separator.
            tvAppVersion.setText("Version " + Utils.GetVersionCode() + Utils.GetSubVersionCode());
        } else {
            tilUserName = findViewById(R.id.tilUsername);
            tilLicense = findViewById(R.id.tilLicense);
            tilNewPassword = findViewById(R.id.tilPassword);
            tilConfirmPassword = findViewById(R.id.tilConfirmPassword);

            mbChangePassword = findViewById(R.id.mbChangePassword);
        }
    }

    /**
     * Builds the request from the values the listener just stored plus the current language, and
     * starts the task with this activity as listener. The user cannot cancel the spinner, so it
     * stays until a callback, onPause or onDestroy dismisses it.
     */
    private void launchChangePassword(int action, String loadingMessage) {
        changePasswordDialog = new ProgressDialog(ChangePasswordActivity.this);
        changePasswordDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        changePasswordDialog.setCancelable(false);
        changePasswordDialog.setMessage(loadingMessage);

        ChangePasswordRequest request = new ChangePasswordRequest(action, userName, password, driverLicense, LocaleManager.getLanguage());
        ChangePasswordTaskController task = new ChangePasswordTaskController();
        task.setListener(this);
        task.execute(request);

        changePasswordDialog.show();
    }

    /**
     * Pressing OK both closes the dialog and finishes the activity. The title is set only when it
     * is non-empty. Failures are logged, not thrown.
     */
    public void ShowDialog(String byTitle, String byMessage) {
        try{
            AlertDialog.Builder dialogo = new AlertDialog.Builder(this);

            dialogo.setCancelable(false).setMessage(byMessage).setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });

            if(byTitle != null && byTitle.length() > 0) {
                dialogo.setTitle(byTitle);
            }

            AlertDialog dialogAlert = dialogo.create();
            dialogAlert.show();

        } catch (Exception error) {
            Utils.CreateLogFile("Utils.ShowDialog: " + error.getMessage());
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Applies LocaleManager.setLocale to the base context before the activity uses it.
        super.attachBaseContext(LocaleManager.setLocale(base));
    }

    /**
     * These EditTexts exist only in the classic layout; any exception while clearing them is
     * logged.
     */
    public void clearEditText() {
        try{

            etUserName.setText("");
            etDriverLicence.setText("");
            etPassword.setText("");
            etPassConfirmation.setText("");

        } catch(Exception error) {
            Utils.CreateLogFile("LoginActivity:clearEditText" + error.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        // Back always reopens LoginActivity and finishes this screen; in the VS layout the screen
        // also slides out to the right.
        super.onBackPressed();
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();

        if(Utils.isVSAppConfig()) {
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        }
    }

    @Override
    public void onChangePasswordFailure(Throwable t) {
        // A failed task shows the server-config error on the classic label. That label is bound
        // only in the classic layout, and any exception is logged.
        if(changePasswordDialog != null && changePasswordDialog.isShowing()) {
            changePasswordDialog.dismiss();
        }

        try{
            tvLoginError.setText(getString(R.string.text_error_config_server));
            tvLoginError.setTextColor(Color.RED);
        } catch(Exception error) {
            Utils.CreateLogFile("LoginActivity:onGetServerConfigFailure" + error.getMessage());
        }

    }

    @Override
    public void onChangePasswordSuccess(ChangePasswordResponse response) {
        try {
            // Code 1 means success: the form is cleared and a confirmation dialog then finishes
            // the screen. Any other code shows the server's message, and a null response shows the
            // server-config error. In the VS layout these appear as a toast, otherwise on the red
            // label.
            if (response != null) {
                if(response.getCode() == 1) {
                    clearEditText();
                    ShowDialog(getString(R.string.alert), getString(R.string.text_change_successfully));
                } else {
                    if(Utils.isVSAppConfig()) {
                        Toast.makeText(this, response.getMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        tvLoginError.setText(response.getMessage());
                        tvLoginError.setTextColor(Color.RED);
                    }

                }
            } else {
                if(Utils.isVSAppConfig()) {
                    Toast.makeText(this, getString(R.string.text_error_config_server), Toast.LENGTH_SHORT).show();
                } else {
                    tvLoginError.setText(getString(R.string.text_error_config_server));
                    tvLoginError.setTextColor(Color.RED);
                }
            }
        } catch (Exception error) {
            Utils.CreateLogFile("LoginActivity:onGetServerConfigSuccess" + error.getMessage());
        }

        // Dismissed after the try block, so the spinner closes even when showing the result threw.
        if(changePasswordDialog != null && changePasswordDialog.isShowing()) {
            changePasswordDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is chosen before super.onCreate so that it applies to the views the layout
        // inflates.
        Utils.setViewAppTheme(this, R.style.AppTheme_NoActionBar, R.style.AppThemeDayNight_NotActionBar);
        super.onCreate(savedInstanceState);

        if(!Utils.isVSAppConfig()) {
            setContentView(R.layout.activity_change_password);
        } else {
            setContentView(R.layout.activity_vs_change_password);

            // VS layout only: the window draws its own status bar background, which is set to
            // transparent.
            Window window = this.getWindow();

            // let the window draw the system bar backgrounds:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
        }

        LoadingUI();
        LoadingEvent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing here keeps the progress dialog from outliving the activity window.
        if(changePasswordDialog != null) {
            changePasswordDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if(changePasswordDialog != null) {
            changePasswordDialog.dismiss();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just the first, so the floating view is stopped whenever this
        // screen comes back to the foreground.
        Intent svc = new Intent(this, FloatingSmallViewService.class);

        // Stop the floating view service
        stopService(svc);
    }
}
