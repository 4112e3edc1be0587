package interfaces;

import android.location.Address;

/**
 * Result of WebServiceControl.GetAddressByLocation2.
 */
public interface IDelegateGetGeoCodeTaskControl {
    void onTaskGetGeoCodeSuccess(Address address);

    void onTaskGetGeoCodeFailure(Throwable t);
}
