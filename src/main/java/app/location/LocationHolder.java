package app.location;

import android.location.Location;
import android.os.Handler;

import com.caltelio.common.model.LocationRecord;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import location.GpsLocationManager;
import tasks.DelayedTask;

/**
 * GPS track recorder. Its LocationDispatcher (mode 0) keeps the newest fix in lastLocation; once
 * started, record() runs every RECORD_INTERVAL_MS on handler and appends that fix to records when
 * it is new. MainActivity starts it 5 s after launch; the map draws records as the track.
 */
public final class LocationHolder implements Runnable {
    public static final long RECORD_INTERVAL_MS = 5000L;

    public static LocationHolder instance;

    public final int mode;
    public final Object statusManager;
    public Object listener;
    public Object handler;
    public boolean started;
    public Location lastLocation;
    public final List<LocationRecord> records = new CopyOnWriteArrayList<>();
    private Location lastRecorded;

    public LocationHolder(int mode) {
        this.mode = mode;
        this.statusManager = GpsLocationManager.getInstance();
    }

    /** DelayedTask kind 2 runs this. */
    @Override
    public void run() {
        record();
    }

    /** One recording step (DelayedTask kind 2): keeps a new fix, then schedules the next step. */
    public void record() {
        if (!started) {
            return;
        }
        Location fix = lastLocation;
        if (fix != null && fix != lastRecorded) {
            records.add(new LocationRecord(fix, System.currentTimeMillis()));
            lastRecorded = fix;
        }
        ((Handler) handler).postDelayed(new DelayedTask(this, 2), RECORD_INTERVAL_MS);
    }
}
