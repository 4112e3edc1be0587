/*
 * Single callback through which the login-support task hands back its response.
 */
package interfaces;

import modelClasses.responses.LoginSupportResponse;

/**
 * Result of LoginSupportTaskController.
 */
public interface IDelegateLoginSupportTaskControl {
    void onLoginSupport(LoginSupportResponse response);
}
