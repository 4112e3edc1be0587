/*
 * Set with the setters before it is shown. It saves and restores only action, subject, body and
 * expirationTime, so driver and coDriver are null after the dialog is recreated. When
 * expirationTime is above zero a main-thread timer closes it. onDestroy stops the alert sound
 * except during a configuration change.
 */
package apollo.hos.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import modelClasses.Driver;
import utils.Utils;

/**
 * The in-app system alert of Utils.ShowSystemAlert: a subject, a body and OK; it closes by itself
 * after the expiration time (seconds, 0 = never) and stops the alert sound when it closes.
 */
public class AlertDialogFragment extends DialogFragment {
    private int action;
    private String subject;
    private String body;
    private Driver driver;
    private Driver coDriver;
    private int expirationTime;

    public void setAction(int action) { this.action = action; }

    public void setSubject(String subject) { this.subject = subject; }

    public void setBody(String body) { this.body = body; }

    public void setDriver(Driver driver) { this.driver = driver; }

    public void setCoDriver(Driver coDriver) { this.coDriver = coDriver; }

    public void setExpirationTime(int expirationTime) { this.expirationTime = expirationTime; }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The current field values are the defaults when a key is missing from the bundle.
        if (savedInstanceState != null) {
            action = savedInstanceState.getInt("action", action);
            subject = savedInstanceState.getString("subject", subject);
            body = savedInstanceState.getString("body", body);
            expirationTime = savedInstanceState.getInt("expirationTime", expirationTime);
        }
        // A new timer starts on every creation, so after a rotation the full time runs again.
        // Example: 30 gives 30000 ms; the 1000L keeps the product a long.
        if (expirationTime > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                // isAdded skips fragments that are already gone; dismissAllowingStateLoss still
                // works when the timer fires after the state was saved.
                if (isAdded()) dismissAllowingStateLoss();
            }, expirationTime * 1000L);
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(subject)
                .setMessage(body)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dismiss())
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("action", action);
        outState.putString("subject", subject);
        outState.putString("body", body);
        outState.putInt("expirationTime", expirationTime);
    }

    @Override
    public void onDestroy() {
        // A rotation keeps the sound playing while the dialog is rebuilt; with no activity, the
        // close is treated as final.
        if (getActivity() == null || !getActivity().isChangingConfigurations()) {
            Utils.StopSound();
        }
        super.onDestroy();
    }
}
