package vs.hos.interfaces;

/**
 *
 * <b>File</b>: IDelegateLogout.java <br/>
 * <b>Description</b>: Interfaz para métodos a ejecutar al hacer logout
 *
 */

public interface IDelegateLogout {
    void onLogout();
    void onLogoutFailure();
    void onAnotherDriverLogged();
    /**
     * numberTries is the value last given to setNumberTries on the logout task.
     */
    void onLogoutFailureByTransfers(int numberTries);
    void onCarrierEdit();
}
