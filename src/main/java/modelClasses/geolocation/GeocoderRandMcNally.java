package modelClasses.geolocation;

import java.util.List;

/**
 * The JSON answer of the reverse geocoding service (read with Gson): response.view[].result[] with the
 * match quality and the address of each result.
 */
public class GeocoderRandMcNally {

    public static class Root {
        public Response response;
    }

    public static class Response {
        public List<View> view;
    }

    public static class View {
        public List<Result> result;
    }

    public static class Result {
        public Double matchQuality;
        public Location location;
    }

    public static class Location {
        public Address address;
    }

    public static class Address {
        public String label;
        public String city;
        public String state;
        public String country;
    }

}
