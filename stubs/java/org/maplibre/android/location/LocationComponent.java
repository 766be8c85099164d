// Stand-in for MapLibre Android's LocationComponent (the native map renderer can't load on the
// JVM): the location puck's state. Without a location engine the puck only moves on
// forceLocationUpdate; in tracking camera mode the camera follows it.
package org.maplibre.android.location;

import android.location.Location;

import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.maps.MapLibreMap;

/**
 * Keeps the location puck's state and throws until activated; unlike MapLibre, it runs no location
 * engine even when asked, so only forceLocationUpdate moves the puck, and in tracking mode the
 * camera jumps there at once.
 */
public final class LocationComponent {
    /** CameraMode.TRACKING of the engine. */
    private static final int TRACKING = 24;

    private final MapLibreMap map;
    private LocationComponentActivationOptions options;
    private boolean enabled;
    private int renderMode = 18;
    private int cameraMode = 8;
    private Location lastLocation;

    public LocationComponent(MapLibreMap map) {
        this.map = map;
    }

    public void activateLocationComponent(LocationComponentActivationOptions options) {
        this.options = options;
    }

    public boolean isLocationComponentActivated() {
        return options != null;
    }

    private void checkActivated() {
        if (options == null) {
            throw new IllegalStateException("The LocationComponent has to be activated first");
        }
    }

    public void setLocationComponentEnabled(boolean enabled) {
        checkActivated();
        this.enabled = enabled;
    }

    public boolean isLocationComponentEnabled() {
        return enabled;
    }

    public void setRenderMode(int renderMode) {
        checkActivated();
        this.renderMode = renderMode;
    }

    public int getRenderMode() {
        return renderMode;
    }

    public void setCameraMode(int cameraMode) {
        checkActivated();
        this.cameraMode = cameraMode;
    }

    public int getCameraMode() {
        return cameraMode;
    }

    public void forceLocationUpdate(Location location) {
        checkActivated();
        lastLocation = location;
        if (enabled && cameraMode == TRACKING && location != null) {
            map.moveCamera(m -> {
                CameraPosition c = m.getCameraPosition();
                return new CameraPosition(new LatLng(location.getLatitude(), location.getLongitude()), c.zoom, c.tilt, c.bearing);
            });
        }
    }

    public Location getLastKnownLocation() {
        checkActivated();
        return lastLocation;
    }
}
