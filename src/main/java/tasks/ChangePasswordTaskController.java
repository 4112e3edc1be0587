package tasks;

import android.os.AsyncTask;

import dataAccess.WebServiceControl;

import interfaces.IDelegateChangePassword;

import modelClasses.requests.ChangePasswordRequest;

/**
 * Sends the change-password request to the server off the UI thread; the server's answer goes to
 * the listener (WebServiceControl.ChangePassword delivers it on the main thread).
 */
public class ChangePasswordTaskController extends AsyncTask<ChangePasswordRequest, Void, Void>
{
    private IDelegateChangePassword _listener;

    @Override
    protected Void doInBackground(ChangePasswordRequest... params)
    {
        WebServiceControl.ChangePassword(params[0], _listener);
        return null;
    }

    public void setListener(IDelegateChangePassword listener)
    {
        this._listener = listener;
    }
}
