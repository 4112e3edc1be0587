package interfaces;

import modelClasses.geolocation.GeoLocation;

/**
 * A location was picked from the location search.
 */
public interface IUpdateLocationSelected {
    void OnLocationSelected(GeoLocation geoLocation);
}
