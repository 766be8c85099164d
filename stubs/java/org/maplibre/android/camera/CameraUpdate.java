// Stand-in for MapLibre Android's CameraUpdate (the native map renderer can't load on the JVM).
package org.maplibre.android.camera;

import org.maplibre.android.maps.MapLibreMap;

public interface CameraUpdate {
    /** The camera this update gives when applied to the map's current camera. */
    CameraPosition getCameraPosition(MapLibreMap map);
}
