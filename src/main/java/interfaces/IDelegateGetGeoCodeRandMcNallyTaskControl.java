/*
 * Callback for an address lookup by location, reporting either an Address or the error.
 */
package interfaces;

import android.location.Address;

/**
 * Result of WebServiceControl.GetAddressByLocationRandMcNally.
 */
public interface IDelegateGetGeoCodeRandMcNallyTaskControl {
    void onTaskGetGeoCodeRandSuccess(Address address);

    void onTaskGetGeoCodeRandFailure(Throwable t);
}
