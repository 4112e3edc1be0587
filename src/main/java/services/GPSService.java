package services;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

import dataAccess.WebServiceControl;
import distance.DistanceDataManager;
import interfaces.IDelegateGetGeoCodeRandMcNallyTaskControl;
import interfaces.IDelegateGetGeoCodeTaskControl;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import modelClasses.GPSLocation;

import utils.MyApplication;
import utils.Utils;

/**
 * Follows the GPS provider while started and keeps the last fix as a GPSLocation: coordinates,
 * time (s), speed (mph), the miles from the previous fix, and the city and state of the place
 * found by the Geocoder (looked up in the background); the DVIR and Canadian look-ups ask the
 * app's server.
 */
public class GPSService extends Service implements LocationListener {

    private static final double METERS_PER_MILE = 1609.344;
    private static final double MPS_TO_MPH = 2.2369362920544;
    /** Reverse geocoding on the HOS server: status/results answer and response.view answer. */
    private static final String GEOCODE_RESULTS_PATH = "/Geocode/Results";
    private static final String GEOCODE_VIEW_PATH = "/Geocode/View";

    private static boolean running = false;
    private static GPSLocation gpsLocation;
    private static GPSLocation gpsLocationDVIR;
    private static Location lastLocation;

    private static final ExecutorService geocodeExecutor = Executors.newSingleThreadExecutor();

    private LocationManager locationManager;

    public static boolean isRunning() {
        return running;
    }

    public static GPSLocation getGpsLocation() {
        return gpsLocation;
    }

    public static GPSLocation getGpsLocationDVIR() {
        return gpsLocationDVIR;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            if (locationManager != null && hasPermission(this)) {
                Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (last != null)
                    onLocationChanged(last);
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            Utils.CreateLogFile("GPSService.onCreate: " + e.getMessage());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (locationManager != null)
            locationManager.removeUpdates(this);
        running = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private static boolean hasPermission(Context context) {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onLocationChanged(Location location) {
        double miles = 0;
        if (lastLocation != null) {
            miles = lastLocation.distanceTo(location) / METERS_PER_MILE;
            DistanceDataManager.getInstance().addGPSDistance(miles);
        }
        lastLocation = location;

        GPSLocation previous = gpsLocation;
        GPSLocation current;
        synchronized (GPSService.class) {
            current = new GPSLocation(
                    previous != null ? previous.getCity() : "Unknown",
                    previous != null ? previous.getState() : "Unknown",
                    previous != null ? previous.getCountry() : "Unknown",
                    previous != null ? previous.getCountryCode() : "Unknown",
                    location.getLatitude(), location.getLongitude(),
                    System.currentTimeMillis() / 1000, location.getSpeed() * MPS_TO_MPH, 5,
                    previous != null ? previous.getGeoLocationDescription() : "Unknown");
        }
        current.setDistanceLastCoordinates(miles);
        gpsLocation = current;

        lookUpAddress(location, current);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * Fills city, state and country of the fix from the Geocoder, in the background.
     */
    @SuppressWarnings("deprecation")
    private static void lookUpAddress(Location location, GPSLocation target) {
        geocodeExecutor.execute(() -> {
            try {
                if (!Geocoder.isPresent())
                    return;
                List<Address> addresses = new Geocoder(MyApplication.GetAppContext(), Locale.getDefault())
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && addresses.size() > 0)
                    setPlace(target, addresses.get(0));
            } catch (Exception e) {
                Utils.CreateLogFile("GPSService.lookUpAddress: " + e.getMessage());
            }
        });
    }

    /** Sets the city, state and country the address names (the parts it has) on the fix. */
    private static synchronized void setPlace(GPSLocation target, Address address) {
        if (address.getLocality() != null && !address.getLocality().isEmpty())
            target.setCity(address.getLocality());
        if (address.getAdminArea() != null && !address.getAdminArea().isEmpty())
            target.setState(address.getAdminArea());
        if (address.getCountryName() != null && !address.getCountryName().isEmpty())
            target.setCountry(address.getCountryName());
        if (address.getCountryCode() != null && !address.getCountryCode().isEmpty())
            target.setCountryCode(address.getCountryCode());
        target.setGeoLocationDescription(String.format("%s, %s", target.getCity(), target.getState()));
    }

    /**
     * The reverse geocoding address of the app's server for a fix: the HOS host, the path of one
     * answer format, the coordinates as query parameters.
     */
    private static String geocodeUrl(String path, Location location) {
        return "http://" + Utils.serverHost(Utils.getIPByFlavor() + ":" + Utils.getPortByFlavor()) + path
                + "?lat=" + location.getLatitude() + "&lon=" + location.getLongitude();
    }

    /** Puts the place the server answers for a fix on that fix; a failure leaves it as it was. */
    private static final class PlaceListener implements IDelegateGetGeoCodeTaskControl, IDelegateGetGeoCodeRandMcNallyTaskControl {
        private final GPSLocation target;

        PlaceListener(GPSLocation target) {
            this.target = target;
        }

        @Override
        public void onTaskGetGeoCodeSuccess(Address address) {
            setPlace(target, address);
        }

        @Override
        public void onTaskGetGeoCodeFailure(Throwable t) {
            Utils.CreateLogFile("GPSService.getAddressFromGoogleDVIR: " + t.getMessage());
        }

        @Override
        public void onTaskGetGeoCodeRandSuccess(Address address) {
            setPlace(target, address);
        }

        @Override
        public void onTaskGetGeoCodeRandFailure(Throwable t) {
            Utils.CreateLogFile("GPSService.getAddressFromCanada: " + t.getMessage());
        }
    }

    /**
     * Asks the server again for the place of the last fix (Canadian rule sets need it current);
     * its answer (response.view format) goes on getGpsLocation.
     */
    public static void getAddressFromCanada() {
        Location location = lastLocation;
        GPSLocation target = gpsLocation;
        if (location != null && target != null)
            WebServiceControl.GetAddressByLocationRandMcNally(geocodeUrl(GEOCODE_VIEW_PATH, location), new PlaceListener(target));
    }

    /**
     * The place of a fix for the DVIR: kept as getGpsLocationDVIR, with the city and state the
     * server answers (status/results format) once it answers.
     */
    public static void getAddressFromGoogleDVIR(Location location) {
        GPSLocation target = new GPSLocation("Unknown", "Unknown", "Unknown", "Unknown",
                location.getLatitude(), location.getLongitude(),
                System.currentTimeMillis() / 1000, location.getSpeed() * MPS_TO_MPH, 5, "Unknown");
        gpsLocationDVIR = target;
        WebServiceControl.GetAddressByLocation(geocodeUrl(GEOCODE_RESULTS_PATH, location), new PlaceListener(target));
    }

    /**
     * Whether the ELD connection was reported ("1") or not ("0").
     */
    public static void setEcmConnectionReported(String value) {
        Utils.SaveKey("ECM_CONNECTION_REPORTED", value);
    }
}
