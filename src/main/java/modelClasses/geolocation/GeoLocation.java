package modelClasses.geolocation;

import java.io.Serializable;

/**
 * A place picked by the driver: its name and province or state.
 */
public class GeoLocation implements Serializable {

    private String geoGraphicalName;
    private String province;

    public GeoLocation() {
    }

    public String getGeoGraphicalName() {
        return geoGraphicalName;
    }

    public void setGeoGraphicalName(String geoGraphicalName) {
        this.geoGraphicalName = geoGraphicalName;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

}
