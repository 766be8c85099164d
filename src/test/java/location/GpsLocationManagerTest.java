/*
 * Tests of how GpsLocationManager starts location updates for a listener, depending on permission
 * and provider state. setUp clears the singleton and disables every provider, so each test enables
 * only what it needs. fix() builds a fresh location with current timestamps. One test grants fine
 * permission and enables GPS: the listener gets the cached fix, then a simulated one. Without
 * permission, a recording launcher captures the request and a toast appears. With all providers
 * off, the location settings screen is started.
 */
package location;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityOptionsCompat;

import app.location.LocationHolder;
import app.map.LocationDispatcher;

import com.caltelio.sonar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GpsLocationManagerTest {
    private Application app;
    private LocationManager locationManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The static singleton is cleared so getInstance builds a new manager against this test's
        // Application and state.
        GpsLocationManager.instance = null;
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Every provider starts disabled, so the all-off test needs no setup of its own.
        for (String provider : locationManager.getAllProviders()) {
            shadowOf(locationManager).setProviderEnabled(provider, false);
        }
    }

    private static Location fix(String provider, double lat, double lon) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lon);
        // The accuracy is 5 m, and both clocks are set to now so the fix is current.
        location.setAccuracy(5f);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /** With fine permission, a listener gets the cached fix at once and then each GPS fix. */
    @Test
    public void fixesReachARegisteredListenerStartingWithTheCachedOne() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location cached = fix("gps", 54.30, 10.10);
        // The last known GPS fix is set before the listener is added, so it is there to hand out
        // at once.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, cached);
        LocationHolder holder = new LocationHolder(1);
        GpsLocationManager gps = GpsLocationManager.getInstance();

        // Adding the first listener starts updates, which sets running.
        gps.addListener(new LocationDispatcher(holder, 0));

        assertTrue(gps.running);
        // The cached fix reaches the listener's holder at once, before any new fix.
        assertEquals(cached, holder.lastLocation);
        shadowOf(locationManager).simulateLocation(fix("gps", 54.31, 10.12));
        // The simulated fix is delivered on the main looper, so it is idled before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(54.31, holder.lastLocation.getLatitude(), 1e-9);
        assertTrue(GpsLocationManager.isLocationAvailable());
    }

    /** Without fine permission nothing starts: a toast, and the permission launcher asks for it. */
    @Test
    public void withoutPermissionTheLauncherAsksForFineLocation() {
        // GPS is enabled but fine permission is not granted.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        RecordingLauncher launcher = new RecordingLauncher();
        GpsLocationManager gps = GpsLocationManager.getInstance();
        // The permission request goes to this launcher, which only records the permissions it was
        // given.
        gps.replayCallback = launcher;

        gps.addListener(new LocationDispatcher(new LocationHolder(1), 0));

        // The looper is idled so the posted toast and permission request run.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(gps.running);
        // Only fine location is requested.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, launcher.launched);
        assertEquals(app.getString(R.string.no_location_permission), ShadowToast.getTextOfLatestToast());
        assertFalse(GpsLocationManager.isLocationAvailable());
    }

    /** With every provider off, the system location settings open. */
    @Test
    public void allProvidersOffOpensTheLocationSettings() {
        // Permission is granted, but setUp left every provider off.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GpsLocationManager gps = GpsLocationManager.getInstance();

        gps.addListener(new LocationDispatcher(new LocationHolder(1), 0));

        assertFalse(gps.running);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", started.getAction());
        // The settings activity is started from the Application, so FLAG_ACTIVITY_NEW_TASK must be
        // set; the check masks that one bit.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /**
     * Launcher that stores the input of its last launch; unregister does nothing, and the contract
     * matches the String[] input of a permission request.
     */
    private static final class RecordingLauncher extends ActivityResultLauncher<String[]> {
        String[] launched;

        @Override
        public void launch(String[] input, ActivityOptionsCompat options) {
            launched = input;
        }

        @Override
        public void unregister() {
        }

        @Override
        public ActivityResultContract<String[], ?> getContract() {
            return new ActivityResultContracts.RequestMultiplePermissions();
        }
    }
}
