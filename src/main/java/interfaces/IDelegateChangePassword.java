package interfaces;

import modelClasses.responses.ChangePasswordResponse;

/**
 * Result of the change-password request (WebServiceControl.ChangePassword).
 */
public interface IDelegateChangePassword {
    void onChangePasswordSuccess(ChangePasswordResponse response);

    void onChangePasswordFailure(Throwable t);
}
