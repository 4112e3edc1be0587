/*
 * Outcome callbacks for a logout attempt; an implementer handles each result in its own method.
 */
package interfaces;

/**
 * Result of LogoutTaskController.
 */
public interface IDelegateLogoutTaskController {
    void onLogout();

    void onLogoutFailure();

    void onCarrierEdit();

    void onAnotherDriverLogged();

    void onLogoutFailureByTransfers(int numberTries);
}
