/*
 * Drives BaseApplication's location and orientation handling through Robolectric's shadow location
 * manager and the app's private OrientationEventListener. One test checks which delivered fixes
 * reach listeners while GPS and network are on, and after GPS is disabled. Another checks the
 * fallback order of getLastKnownLocation. A third checks how raw sensor degrees collapse into two
 * values, with only changes reported.
 */
package com.welsalor.perkscard.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.OrientationEventListener;

import org.junit.Test;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class BaseApplicationTest extends AppTestCase {

    private static Location fix(String provider, double lat) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        // Longitude is the same for every fix; latitude serves as the label that tells fixes apart
        // in the assertions.
        location.setLongitude(-89.6);
        return location;
    }

    /**
     * Hands the fix to the app the way the platform does, on the main looper, once the 100 s the
     * app asks between updates have passed.
     */
    private static void deliver(Location location) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(101));
        // Stamped with the elapsed time of the clock that was just advanced, so the fix carries
        // the current time.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        locations().simulateLocation(location);
        // Idling runs the location callbacks posted to the main looper before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void enable(String provider, boolean enabled) {
        locations().setProviderEnabled(provider, enabled);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ShadowLocationManager locations() {
        return shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
    }

    @Test
    public void gpsFixesWinOverNetworkUntilGpsIsLost() {
        enable(LocationManager.GPS_PROVIDER, true);
        enable(LocationManager.NETWORK_PROVIDER, true);
        List<Location> heard = new ArrayList<>();
        app().addListener(heard::add);

        Location network = fix(LocationManager.NETWORK_PROVIDER, 1);
        Location gps = fix(LocationManager.GPS_PROVIDER, 2);
        Location ignored = fix(LocationManager.NETWORK_PROVIDER, 3);
        Location afterLoss = fix(LocationManager.NETWORK_PROVIDER, 4);
        deliver(network);
        deliver(gps);
        deliver(ignored);
        enable(LocationManager.GPS_PROVIDER, false);
        deliver(afterLoss);

        // Trace: network 1 is heard before any GPS fix, GPS 2 is heard, network 3 is dropped while
        // GPS is active, and after GPS is disabled network 4 is heard again, giving [1, 2, 4].
        assertEquals(List.of(1.0, 2.0, 4.0), heard.stream().map(Location::getLatitude).collect(Collectors.toList()));
    }

    @Test
    public void lastKnownLocationPrefersGpsThenNetworkThenLastFixSeen() {
        enable(LocationManager.GPS_PROVIDER, true);
        enable(LocationManager.NETWORK_PROVIDER, true);
        app().addListener(location -> { });
        Location seen = fix(LocationManager.GPS_PROVIDER, 5);
        deliver(seen);
        Location gps = fix(LocationManager.GPS_PROVIDER, 6);
        Location network = fix(LocationManager.NETWORK_PROVIDER, 7);
        locations().setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
        locations().setLastKnownLocation(LocationManager.NETWORK_PROVIDER, network);

        // Both providers are on, so the GPS last-known fix wins with latitude 6.
        assertEquals(6, app().getLastKnownLocation().getLatitude(), 0);
        enable(LocationManager.GPS_PROVIDER, false);
        // With GPS off, the network last-known fix gives 7.
        assertEquals(7, app().getLastKnownLocation().getLatitude(), 0);
        enable(LocationManager.NETWORK_PROVIDER, false);
        // With both providers off, the last fix the app itself received, latitude 5, is returned.
        assertEquals(5, app().getLastKnownLocation().getLatitude(), 0);
    }

    @Test
    public void orientationFallsIntoTwoBucketsAndOnlyChangesAreHeard() throws Exception {
        // Reads the private field named orientationEventListener; calling its onOrientationChanged
        // directly feeds degree readings without a sensor.
        Field field = BaseApplication.class.getDeclaredField("orientationEventListener");
        field.setAccessible(true);
        OrientationEventListener sensor = (OrientationEventListener) field.get(app());
        List<Integer> heard = new ArrayList<>();
        app().addOrientationListener(heard::add);

        for (int degrees : new int[] { 90, 10, 180, 300, 225, 350 }) {
            sensor.onOrientationChanged(degrees);
        }
        // Six readings produce only three reports, ending at 1, so a reading that lands in the
        // current value's bucket is not reported again.
        assertEquals(List.of(1, 0, 1), heard);
        assertEquals(1, app().getCurrentOrientation());
    }
}
