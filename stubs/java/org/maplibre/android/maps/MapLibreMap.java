// Stand-in for MapLibre Android's MapLibreMap (the native map renderer can't load on the JVM):
// holds the camera, the loaded style, the location component and the click listeners; a style
// loads on the main looper as the engine's does; feature queries run against the GeoJSON sources.
package org.maplibre.android.maps;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;

import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.camera.CameraUpdate;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.location.LocationComponent;
import org.maplibre.android.style.layers.Layer;
import org.maplibre.android.style.sources.GeoJsonSource;
import org.maplibre.android.style.sources.Source;
import org.maplibre.geojson.Feature;
import org.maplibre.geojson.Point;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MapLibreMap {

    public interface OnMapClickListener {
        boolean onMapClick(LatLng point);
    }

    /** Half the hit box of a rendered symbol, in pixels. */
    private static final float HIT_RADIUS = 37.5f;

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final LocationComponent locationComponent;
    private final Projection projection;
    private final List<OnMapClickListener> clickListeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
    private Style style;
    private int styleRequest;

    MapLibreMap(MapView mapView) {
        this.mapView = mapView;
        this.projection = new Projection(this, mapView);
        this.locationComponent = new LocationComponent(this);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return projection;
    }

    public LocationComponent getLocationComponent() {
        return locationComponent;
    }

    /** Null while a style is loading, as with the engine. */
    public Style getStyle() {
        return style;
    }

    public void setStyle(String uri, Style.OnStyleLoaded callback) {
        setStyle(new Style.Builder().fromUri(uri), callback);
    }

    /** The old style goes at once; the new one is read on the main looper, then callback runs. */
    public void setStyle(Style.Builder builder, final Style.OnStyleLoaded callback) {
        final String uri = builder.getUri();
        final int request = ++styleRequest;
        style = null;
        handler.post(() -> {
            if (request != styleRequest) return;
            try {
                style = Style.load(mapView.getContext(), uri);
            } catch (IOException e) {
                mapView.notifyDidFailLoadingMap(e.getMessage());
                return;
            }
            if (callback != null) callback.onStyleLoaded(style);
        });
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition next = update.getCameraPosition(this);
        camera = new CameraPosition(next.target, Math.max(0.0, Math.min(25.5, next.zoom)), next.tilt, next.bearing);
    }

    /** Nothing is drawn, so the camera reaches its end position at once. */
    public void animateCamera(CameraUpdate update, int durationMs) {
        moveCamera(update);
    }

    public void addOnMapClickListener(OnMapClickListener listener) {
        clickListeners.add(listener);
    }

    public void removeOnMapClickListener(OnMapClickListener listener) {
        clickListeners.remove(listener);
    }

    /** A tap at screen point: listeners in order until one consumes it. */
    void onTap(PointF point) {
        LatLng latLng = projection.fromScreenLocation(point);
        for (OnMapClickListener listener : clickListeners) {
            if (listener.onMapClick(latLng)) return;
        }
    }

    /**
     * Point features of the named layers' GeoJSON sources within a symbol's reach of the screen
     * point, top-most layer first.
     */
    public List<Feature> queryRenderedFeatures(PointF point, String... layerIds) {
        List<Feature> hits = new ArrayList<>();
        if (style == null) return hits;
        List<Layer> layers = style.getLayers();
        for (int i = layers.size() - 1; i >= 0; i--) {
            Layer layer = layers.get(i);
            if (layerIds.length > 0 && !java.util.Arrays.asList(layerIds).contains(layer.getId())) continue;
            if (layer.getMinZoom() > camera.zoom) continue;
            Source source = layer.getSourceId() != null ? style.getSource(layer.getSourceId()) : null;
            if (!(source instanceof GeoJsonSource)) continue;
            for (Feature feature : ((GeoJsonSource) source).querySourceFeatures(null)) {
                if (!(feature.geometry() instanceof Point)) continue;
                Point p = (Point) feature.geometry();
                PointF screen = projection.toScreenLocation(new LatLng(p.latitude(), p.longitude()));
                if (Math.abs(screen.x - point.x) <= HIT_RADIUS && Math.abs(screen.y - point.y) <= HIT_RADIUS) {
                    hits.add(feature);
                }
            }
        }
        return hits;
    }
}
