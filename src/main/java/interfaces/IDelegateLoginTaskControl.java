/*
 * Single callback through which the login task hands back its result.
 */
package interfaces;

import modelClasses.responses.LoginTaskResponse;

/**
 * Result of LoginTaskController.
 */
public interface IDelegateLoginTaskControl {
    void onLogin(LoginTaskResponse result);
}
