/*
 * Callback for the server-configuration request: the parsed response on success, the error on
 * failure.
 */
package interfaces;

import modelClasses.responses.LoginServerConfigResponse;

/**
 * Result of WebServiceControl.GetServerConfig.
 */
public interface IDelegateGetServerConfig {
    void onGetServerConfigSuccess(LoginServerConfigResponse response);

    void onGetServerConfigFailure(Throwable t);
}
