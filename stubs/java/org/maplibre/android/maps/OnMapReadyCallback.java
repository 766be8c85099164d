// Stand-in for MapLibre Android's OnMapReadyCallback (the native map renderer can't load on the JVM).
package org.maplibre.android.maps;

public interface OnMapReadyCallback {
    void onMapReady(MapLibreMap mapLibreMap);
}
