/*
 * Reapplies the manager's map state once a style holding offline files has loaded. The order is:
 * the location layer, one offline file per layer name, marker images and markers, any pending
 * track with its visibility flag, and last an optional camera move. Layer names, centre and zoom
 * are fixed when the callback is built, while the manager's fields are read only when the style
 * loads.
 */
package app.map;

import com.caltelio.common.model.ConfigBean;

import java.util.ArrayList;
import java.util.List;

import org.maplibre.android.camera.CameraUpdate;
import org.maplibre.android.camera.CameraUpdateFactory;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.maps.Style;

/**
 * Callback that runs when the style for the offline files has loaded. Loads the offline layers,
 * re-adds the markers and the track, and optionally recentres the camera.
 */
public final class OfflineStyleLoadedCallback implements Style.OnStyleLoaded
{
    public final OfflineMapManager mapManager;
    /**
     * This is a raw list; each element is cast to String when the files load, so a non-String
     * element throws ClassCastException.
     */
    public final List layerNames;
    public final LatLng center;
    /**
     * Used only when center is non-null.
     */
    public final double zoom;

    public OfflineStyleLoadedCallback(OfflineMapManager mapManager, List layerNames, LatLng center, double zoom) {
        this.mapManager = mapManager;
        this.layerNames = layerNames;
        this.center = center;
        this.zoom = zoom;
    }

    /* Executed when the style containing offline layers has finished loading. */
    @Override
    public final void onStyleLoaded(Style style)
    {
        final OfflineMapManager mapManager = this.mapManager;
        mapManager.activateLocation(style);
        final ArrayList<ConfigBean> markerSnapshot = mapManager.markers;
        for (final Object synthLayerId : this.layerNames) {
            mapManager.loadOfflineFile(style, (String) synthLayerId);
        }
        // An empty marker list skips both image registration and rendering.
        if (!markerSnapshot.isEmpty()) {
            mapManager.addMarkerImages(style, markerSnapshot);
            mapManager.renderMarkers();
        }
        final List trackSnapshot = mapManager.pendingTrack;
        if (trackSnapshot != null) {
            mapManager.setTrack(trackSnapshot);
            // Visibility is set after setTrack, so the freshly set track takes the manager's
            // current trackVisible flag.
            mapManager.setTrackVisible(mapManager.trackVisible);
        }
        final LatLng center = this.center;
        if (center != null) {
            final MapLibreMap map = mapManager.mapLibreMap;
            if (map != null) {
                final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(center, this.zoom);
                // moveCamera jumps without animation, so a centre with zoom 14 shows that point at
                // level 14 at once.
                map.moveCamera(cameraUpdate);
            }
        }
    }
}
