// Stand-in for MapLibre Android's VectorSource (the native map renderer can't load on the JVM):
// keeps the tile URL (e.g. pmtiles://file://...); no tiles are read.
package org.maplibre.android.style.sources;

public class VectorSource extends Source {
    private final String uri;

    public VectorSource(String id, String uri) {
        super(id);
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }
}
