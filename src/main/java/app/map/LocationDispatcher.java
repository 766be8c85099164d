/*
 * Routes each location update to one of four receivers, picked by a mode fixed at construction.
 * The target's runtime type must match its mode, or the cast in onLocationChanged throws
 * ClassCastException. Mode 0 stores the fix, mode 1 moves the offline map, and any other mode
 * feeds the motion classifier for a session.
 */
package app.map;

import app.live.LiveContentFragment;
import app.location.LocationHolder;
import app.map.view.MapMarkerView;
import app.sonar.ui.SonarMotionClassifierManager;

import android.location.Location;

import com.caltelio.live.view.ui.LiveCombActivity;

import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.maps.MapLibreMap;

public final class LocationDispatcher {
    /**
     * 0 means location holder, 1 means map marker view, 2 means live activity, and any other value
     * means live fragment.
     */
    public final int mode;
    public final Object target;

    private final void logMessage(String msg) {
    }

    public LocationDispatcher(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    public final void onLocationChanged(Location loc) {
        switch (mode) {
        case 0:
            ((LocationHolder) target).lastLocation = loc;
            return;
        case 1: {
            MapMarkerView map = (MapMarkerView) target;
            // With no map controller attached yet, the update is dropped for this mode.
            if (map.mapController == null) {
                return;
            }
            // Follow the location only while the overlay is hidden (View.GONE).
            if (map.overlay.getVisibility() == 8) {
                OfflineMapManager offlineMapManager = map.mapController;
                // The zoom falls back to 6.8 when there is no map, no camera position, or a zoom
                // below 1, e.g. 0.5 becomes 6.8, so updateLocation never receives a near-world
                // zoom.
                double currentZoom = 6.8d;
                MapLibreMap mapLibreMap = offlineMapManager.mapLibreMap;
                if (mapLibreMap != null) {
                    CameraPosition cameraPosition = mapLibreMap.getCameraPosition();
                    currentZoom = cameraPosition != null ? cameraPosition.zoom : 6.8d;
                }
                if (currentZoom < 1.0d) {
                    currentZoom = 6.8d;
                }
                offlineMapManager.updateLocation(loc, currentZoom);
                return;
            }
            return;
        }
        case 2:
            SonarMotionClassifierManager managerForActivity = SonarMotionClassifierManager.getInstance();
            LiveCombActivity liveCombActivity = (LiveCombActivity) target;
            managerForActivity.updateMotionState(liveCombActivity.sessionKey, loc);
            return;
        // The default branch covers mode 3 and every other unlisted value, keying the classifier
        // by the fragment's client id instead of a session key.
        default:
            SonarMotionClassifierManager managerForFragment = SonarMotionClassifierManager.getInstance();
            LiveContentFragment liveContentFragment = (LiveContentFragment) target;
            managerForFragment.updateMotionState(liveContentFragment.clientId, loc);
            return;
        }
    }
}
