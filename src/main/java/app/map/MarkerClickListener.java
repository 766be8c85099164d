/*
 * Turns a map tap into a marker selection. The tapped point is projected to screen pixels, and the
 * rendered features of the manager's marker layer under that pixel are queried. The first
 * feature's marker_id property is then matched against the manager's ConfigBean list. A match is
 * posted to the selection callback's view as a task, and the click is reported as consumed. A
 * missing map, projection, screen point, feature or id, or an id with no matching bean, ends the
 * search and returns false so the click falls through.
 */
package app.map;

import android.graphics.PointF;
import android.view.View;

import app.map.view.ConfigSelectionCallback;

import com.caltelio.common.model.ConfigBean;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.maps.Projection;
import org.maplibre.geojson.Feature;

/**
 * Receives map click events and determines whether the user tapped a marker feature. Resolves the
 * marker id from the rendered features and posts the matching ConfigBean to the selection view.
 */
public final class MarkerClickListener implements MapLibreMap.OnMapClickListener
{
    /**
     * Shared manager; each tap reads its map, marker layer id, marker list and selection callback.
     */
    public final OfflineMapManager mapManager;

    public MarkerClickListener(OfflineMapManager mapManager) {
        this.mapManager = mapManager;
    }

    /* Handles a tap event and attempts to resolve the tapped marker. */
    @Override
    public final boolean onMapClick(LatLng point)
    {
        final OfflineMapManager mapManager = this.mapManager;
        final MapLibreMap map = mapManager.mapLibreMap;
        if (map != null) {
            final Projection projection = map.getProjection();
            if (projection != null) {
                final PointF screenPoint = projection.toScreenLocation(point);
                if (screenPoint != null) {
                    final MapLibreMap map2 = mapManager.mapLibreMap;
                    // The map field is read again here, and a null map yields no features; only
                    // features in the layer named by markersLayerId are returned.
                    List features = map2 != null ? map2.queryRenderedFeatures(screenPoint, mapManager.markersLayerId) : null;
                    if (features == null) {
                        // An empty list replaces a null result so that the single isEmpty check
                        // below covers both cases.
                        features = java.util.Collections.emptyList();
                    }
                    if (!features.isEmpty()) {
                        final Feature key = (Feature) features.get(0);
                        final JsonObject values = key.properties();
                        final JsonElement markerIdElement = values != null ? values.get("marker_id") : null;
                        // The property is read as a double and truncated, so 42.0 becomes 42L, and
                        // 42.7 would also become 42L.
                        final Number markerId = markerIdElement != null ? Long.valueOf((long) markerIdElement.getAsDouble()) : null;
                        if (markerId != null) {
                            final long markerIdValue = markerId.longValue();
                            final ArrayList<ConfigBean> configBeans = mapManager.markers;
                            ConfigBean markerConfigBean = null;
                            final int size = configBeans.size();
                            // Linear scan in list order; the first bean whose id equals the tapped
                            // id wins, and beans with a null id are skipped.
                            for (int i = 0; i < size; i++) {
                                final ConfigBean candidate = configBeans.get(i);
                                final Long targetMarkerID = candidate.getID();
                                if (targetMarkerID != null && targetMarkerID.longValue() == markerIdValue) {
                                    markerConfigBean = candidate;
                                    break;
                                }
                            }
                            if (markerConfigBean != null) {
                                final ConfigSelectionCallback configSelectionCallback = mapManager.listener;
                                if (configSelectionCallback != null) {
                                    final View view = configSelectionCallback.mapView;
                                    // Posting defers the dispatch to the view's message queue
                                    // instead of running it inside the map's click handling.
                                    view.post(new tasks.DispatchTask(4, view, markerConfigBean));
                                }
                                // The click counts as handled once a bean matched, even when no
                                // selection callback is set.
                                return true;
                            }
                            // A feature whose id matches no bean leaves the click unhandled.
                            return false;
                        }
                    }
                }
            }
        }
        return false;
    }
}
