/*
 * Carries one GPS fix and its place names as a plain value object, with no field checked against
 * or derived from another. The ten-argument constructor fills every field except
 * distanceLastCoordinates, which only its setter writes. The no-argument form leaves the strings
 * null and the numbers 0.
 */
package modelClasses;

import java.io.Serializable;

/**
 * A GPS fix with its reverse geocoded place. datetime in seconds, speed in mph, distanceLastCoordinates the
 * miles moved since the previous valid fix, geoLocation the code the GPS service gives the fix, and
 * geoLocationDescription the place text.
 */
public class GPSLocation implements Serializable {

    /**
     * The place strings stay null until set when the no-argument constructor is used. Nothing ties
     * them to the latitude and longitude below.
     */
    private String city;
    private String state;
    private String country;
    private String countryCode;
    private double latitude;
    private double longitude;
    /**
     * A long in seconds, so it compares directly with other second-based times without scaling.
     */
    private long datetime;
    private double speed;
    /**
     * Not a constructor parameter, so it reads 0.0 until setDistanceLastCoordinates is called. A
     * fix built with the full constructor therefore reports no movement until then.
     */
    private double distanceLastCoordinates;
    /**
     * Held as an int next to geoLocationDescription, and nothing here keeps the two in step. A
     * setter may change one without the other.
     */
    private int geoLocation;
    private String geoLocationDescription;

    public GPSLocation() {
    }

    /**
     * Several parameters are adjacent doubles or longs, so swapped arguments compile without
     * error. Latitude must come before longitude, and datetime before speed.
     */
    public GPSLocation(String city, String state, String country, String countryCode, double latitude, double longitude,
                       long datetime, double speed, int geoLocation, String geoLocationDescription) {
        this.city = city;
        this.state = state;
        this.country = country;
        this.countryCode = countryCode;
        this.latitude = latitude;
        this.longitude = longitude;
        this.datetime = datetime;
        this.speed = speed;
        this.geoLocation = geoLocation;
        this.geoLocationDescription = geoLocationDescription;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public long getDatetime() {
        return datetime;
    }

    public void setDatetime(long datetime) {
        this.datetime = datetime;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public double getDistanceLastCoordinates() {
        return distanceLastCoordinates;
    }

    public void setDistanceLastCoordinates(double distanceLastCoordinates) {
        this.distanceLastCoordinates = distanceLastCoordinates;
    }

    public int getGeoLocation() {
        return geoLocation;
    }

    public void setGeoLocation(int geoLocation) {
        this.geoLocation = geoLocation;
    }

    public String getGeoLocationDescription() {
        return geoLocationDescription;
    }

    public void setGeoLocationDescription(String geoLocationDescription) {
        this.geoLocationDescription = geoLocationDescription;
    }

}
