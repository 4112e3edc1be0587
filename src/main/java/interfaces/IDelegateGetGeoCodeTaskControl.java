/*
 * Callback for an address lookup by location: an Address on success, the error otherwise.
 */
package interfaces;

import android.location.Address;

/**
 * Result of WebServiceControl.GetAddressByLocation.
 */
public interface IDelegateGetGeoCodeTaskControl {
    void onTaskGetGeoCodeSuccess(Address address);

    void onTaskGetGeoCodeFailure(Throwable t);
}
