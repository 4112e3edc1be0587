/*
 * Runs a login-related network call off the UI thread, choosing the request by the action code in
 * the first LoginRequest. For a server-config action it builds an app-login request with device,
 * SDK, language, version and package data. That result goes to the server-config delegate rather
 * than being returned. For a support login it adds the newest stored asset's client id and
 * timestamp and returns the server's response. The action is kept in actionPath so onPostExecute
 * can skip the support listener for config calls. Set both listeners before execute, because the
 * delegate is passed out during the background work.
 */
package tasks;

import android.os.AsyncTask;
import android.os.Build;

import bussinessLogic.AssetBL;

import dataAccess.WebServiceControl;

import interfaces.IDelegateGetServerConfig;
import interfaces.IDelegateLoginSupportTaskControl;

import modelClasses.Asset;
import modelClasses.requests.AppLoginRequest;
import modelClasses.requests.LoginRequest;
import modelClasses.responses.LoginSupportResponse;

import utils.LocaleManager;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class LoginSupportTaskController extends AsyncTask<LoginRequest, Void, LoginSupportResponse>
{

    /**
     * Action codes compared with LoginRequest.getAction(); any other code sends nothing and yields
     * a null response.
     */
    private static final int LOGIN_REQUEST_SUPPORT = 4;
    private static final int CONFIG_SERVER = 5;
    private IDelegateLoginSupportTaskControl _listener;
    private IDelegateGetServerConfig delegateGetServerConfig;
    private int actionPath;

    @Override
    protected LoginSupportResponse doInBackground(LoginRequest... params)
    {
        LoginSupportResponse response = null;
        int action = params[0].getAction();
        // Stored for onPostExecute; AsyncTask makes fields written in doInBackground visible in
        // the UI-thread callback.
        actionPath = action;
        String hosUsername = params[0].getHosUsername();
        String password = params[0].getPassword();
        // Config requests leave response null because their result arrives through
        // delegateGetServerConfig.
        if(action == CONFIG_SERVER){
            AppLoginRequest appLoginRequest = new AppLoginRequest();
            appLoginRequest.setHOSUserName(hosUsername);
            appLoginRequest.setPassword(password);
            appLoginRequest.setMobileId(MySingleton.getInstance().getMobileId());
            appLoginRequest.setAndroidSDKVersion(Build.VERSION.SDK_INT);
            appLoginRequest.setLanguage(LocaleManager.getLanguage());
            appLoginRequest.setAppVersion(Utils.GetVersionCode());
            appLoginRequest.setPackageName(MyApplication.GetAppContext().getPackageName());
            WebServiceControl.GetServerConfig(appLoginRequest, delegateGetServerConfig);
        } else if(action == LOGIN_REQUEST_SUPPORT){
            Asset asset = AssetBL.GetLastAssets();
            AppLoginRequest appLoginRequest = new AppLoginRequest();
            appLoginRequest.setHOSUserName(hosUsername);
            appLoginRequest.setPassword(password);
            // With no stored asset, both the client id and the asset timestamp are sent as 0.
            appLoginRequest.setHOSClientIdAsset((asset != null ? asset.getHosClientId() : 0));
            appLoginRequest.setLastModifiedAssetTimestamp(asset != null ? asset.getTimestamp() : 0);
            // In DVIR configuration no support call is made, so the listener receives null.
            if(Utils.isDVIRConfig()) return response;
            response = WebServiceControl.LogInForSupport(appLoginRequest);
        }
        return response;
    }

    @Override
    protected void onPostExecute(LoginSupportResponse response)
    {
        // Any non-config action reaches the listener, including unknown codes, whose response is
        // null.
        if (actionPath != CONFIG_SERVER)
        {
            if (_listener != null)
            {
                _listener.onLoginSupport(response);
            }
        }
    }

    public void setListener(IDelegateLoginSupportTaskControl listener)
    {
        _listener = listener;
    }

    public IDelegateGetServerConfig getDelegateGetServerConfig()
    {
        return delegateGetServerConfig;
    }

    public void setDelegateGetServerConfig(IDelegateGetServerConfig delegateGetServerConfig)
    {
        this.delegateGetServerConfig = delegateGetServerConfig;
    }
}
