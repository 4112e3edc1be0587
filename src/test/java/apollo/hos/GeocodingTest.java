package apollo.hos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

import modelClasses.GPSLocation;
import services.GPSService;
import utils.Utils;

/** The city and state of a fix come from the server's reverse geocoding. */
public class GeocodingTest extends AppTestBase {

    @Test
    public void dvirAndCanadianLookUpsGiveThePlaceTheServerFinds() {
        loginAs("driver3", "Driver3#pass");
        boolean gpsAsked = false;
        for (Intent asked; (asked = shadowOf(app).getNextStartedService()) != null; )
            if (asked.getComponent().getClassName().equals(GPSService.class.getName())) {
                Robolectric.buildService(GPSService.class, asked).create().startCommand(0, 1);
                gpsAsked = true;
            }
        assertTrue(gpsAsked);

        // The DVIR location of the last fix (Chicago).
        Utils.GetCurrentLocationDVIR();
        waitFor("DVIR place", () -> "Chicago".equals(GPSService.getGpsLocationDVIR().getCity()));
        assertEquals("IL", GPSService.getGpsLocationDVIR().getState());

        // driver3's Canadian rule set asks the place of the fix again, near Toronto now.
        setLocation(43.70, -79.42);
        shadowOf(Looper.getMainLooper()).idle();
        Utils.GetGPSLocation();
        waitFor("Canadian place", () -> "Toronto".equals(GPSService.getGpsLocation().getCity()));
        GPSLocation place = Utils.GetGPSLocation();
        assertEquals("Toronto", place.getCity());
        assertEquals("ON", place.getState());
        assertEquals("CA", place.getCountryCode());
    }
}
