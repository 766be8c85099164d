/*
 * Orders ConfigBean entries from nearest to farthest relative to one fixed reference location,
 * giving the distance sort for the list.
 */
package app.map.view;

import android.location.Location;

import com.caltelio.common.model.ConfigBean;

import java.util.Comparator;

/**
 * Compares two ConfigBean entities by distance from a reference location.
 */
public final class DistanceComparator implements Comparator<ConfigBean> {
    public final android.location.Location location;

    public DistanceComparator(android.location.Location location) {
        this.location = location;
    }

    @Override
    public int compare(ConfigBean b1, ConfigBean b2) {
        // Each call computes both distances with distanceBetween, which writes meters into element
        // 0 of its result array. Nothing is cached, so a sort recomputes both distances on every
        // comparison.
        float[] r1 = new float[1];
        float[] r2 = new float[1];
        android.location.Location.distanceBetween(
                location.getLatitude(), location.getLongitude(),
                b1.getLatitude(), b1.getLongitude(), r1);
        android.location.Location.distanceBetween(
                location.getLatitude(), location.getLongitude(),
                b2.getLatitude(), b2.getLongitude(), r2);
        return Float.compare(r1[0], r2[0]);
    }
}
