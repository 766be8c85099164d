package app.map;

import android.location.Location;

import com.caltelio.common.model.ConfigBean;

import java.util.List;

import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.maps.Style;

/**
 * Fired when the base style finishes loading. Enables the location layer, loads the offline maps,
 * adds the marker images, registers the marker click listener and applies any location or marker
 * updates queued before the map became ready.
 */
public final class StyleLoadedCallback implements Style.OnStyleLoaded
{
    public final OfflineMapManager mapManager;

    public StyleLoadedCallback(OfflineMapManager mapManager) {
        this.mapManager = mapManager;
    }

    /* Fired once a new style is fully loaded and ready for interaction. */
    @Override
    public final void onStyleLoaded(Style style)
    {
        final OfflineMapManager mapManager = this.mapManager;
        // Location is activated and offline maps loaded before the marker images are added to this
        // style.
        mapManager.activateLocation(style);
        mapManager.loadOfflineMaps();
        mapManager.addMarkerImages(style, mapManager.markers);

        // A style load registers a new click listener, so the previous one is removed first;
        // without this, every reload would add another listener and taps would be handled
        // repeatedly.
        final MarkerClickListener existingListener = mapManager.stateListener;
        if (existingListener != null) {
            final MapLibreMap map = mapManager.mapLibreMap;
            if (map != null) {
                map.removeOnMapClickListener(existingListener);
            }
        }
        final MarkerClickListener clickListener = new MarkerClickListener(mapManager);
        mapManager.stateListener = clickListener;
        final MapLibreMap activeMap = mapManager.mapLibreMap;
        if (activeMap != null) {
            activeMap.addOnMapClickListener(clickListener);
        }
        // ready is set before the queued location and markers are replayed below.
        mapManager.ready = true;

        final Location pendingLocation = mapManager.lastLocation;
        if (pendingLocation != null) {
            mapManager.updateLocation(pendingLocation, mapManager.zoom);
            // Cleared after replay so the queued location is applied only once.
            mapManager.lastLocation = null;
        }
        final List<ConfigBean> pendingMarkers = mapManager.pendingMarkers;
        if (pendingMarkers != null) {
            mapManager.setMarkers(pendingMarkers);
            // Cleared so the same queued list is not applied again on the next style load.
            mapManager.pendingMarkers = null;
        }
    }
}
