// Stand-in for MapLibre Android's Projection (the native map renderer can't load on the JVM):
// Web Mercator with 512-pixel tiles around the camera centre, which sits in the middle of the view.
package org.maplibre.android.maps;

import android.graphics.PointF;

import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.geometry.LatLng;

public final class Projection {
    private final MapLibreMap map;
    private final MapView view;

    Projection(MapLibreMap map, MapView view) {
        this.map = map;
        this.view = view;
    }

    private static double x(double lng) {
        return (lng + 180.0) / 360.0;
    }

    private static double y(double lat) {
        double s = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, lat))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    private double worldSize() {
        return 512.0 * Math.pow(2.0, map.getCameraPosition().zoom);
    }

    /**
     * Only the camera target and zoom are used: bearing, tilt and padding are ignored here,
     * whereas MapLibre's projection accounts for them.
     */
    public PointF toScreenLocation(LatLng latLng) {
        CameraPosition camera = map.getCameraPosition();
        double size = worldSize();
        float px = (float) ((x(latLng.getLongitude()) - x(camera.target.getLongitude())) * size + view.getWidth() / 2.0);
        float py = (float) ((y(latLng.getLatitude()) - y(camera.target.getLatitude())) * size + view.getHeight() / 2.0);
        return new PointF(px, py);
    }

    public LatLng fromScreenLocation(PointF point) {
        CameraPosition camera = map.getCameraPosition();
        double size = worldSize();
        double mx = x(camera.target.getLongitude()) + (point.x - view.getWidth() / 2.0) / size;
        double my = y(camera.target.getLatitude()) + (point.y - view.getHeight() / 2.0) / size;
        double lng = mx * 360.0 - 180.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
        return new LatLng(lat, lng);
    }
}
