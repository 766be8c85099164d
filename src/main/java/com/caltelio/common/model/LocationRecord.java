/*
 * Pairs an Android Location with a record time supplied by the caller; both are set once in the
 * constructor and are only read afterwards.
 */
package com.caltelio.common.model;

import android.location.Location;

public class LocationRecord {

    private Location location;
    private long recordTime;
    public LocationRecord(Location location, long recordTime) {
        this.location = location;
        this.recordTime = recordTime;
    }

    public Location getLocation() {
        return location;
    }
    public long getRecordTime() {
        return recordTime;
    }
}
