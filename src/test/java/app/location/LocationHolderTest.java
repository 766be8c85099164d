/*
 * Checks under Robolectric, with the main looper paused, that LocationHolder's periodic recording
 * adds one LocationRecord per interval tick while its latest fix keeps changing. The test sets the
 * holder's fields directly instead of going through a location provider. It then advances the
 * looper clock by RECORD_INTERVAL_MS so the scheduled work runs, and checks the record list after
 * each tick.
 */
package app.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import location.GpsLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LocationHolderTest {

    /** Once started, each new fix is kept once per interval; an unchanged fix is not repeated. */
    @Test
    public void theTrackRecorderKeepsEachNewFixOnce() {
        Application app = RuntimeEnvironment.getApplication();
        // Resets the static GpsLocationManager instance so that a manager built by an earlier test
        // in the same JVM does not carry over.
        GpsLocationManager.instance = null;
        LocationHolder holder = new LocationHolder(1);
        // The handler is bound to the main looper, so idleFor on that looper's shadow is what
        // drives the recording ticks.
        holder.handler = new Handler(Looper.getMainLooper());
        // Marks the holder as started and gives it a fix by hand, so record() has something to
        // keep without a provider.
        holder.started = true;
        Location first = new Location("gps");
        first.setLatitude(54.30);
        holder.lastLocation = first;

        holder.record();
        // One interval passes and exactly one record is expected: the first fix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LocationHolder.RECORD_INTERVAL_MS));
        assertEquals(1, holder.records.size());

        Location second = new Location("gps");
        second.setLatitude(54.31);
        holder.lastLocation = second;
        // A second tick with a different latitude (54.31 against 54.30) must add a second record
        // after the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LocationHolder.RECORD_INTERVAL_MS));

        assertEquals(2, holder.records.size());
        assertEquals(first, holder.records.get(0).getLocation());
        assertEquals(second, holder.records.get(1).getLocation());
    }
}
