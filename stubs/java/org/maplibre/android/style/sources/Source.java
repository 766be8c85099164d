// Stand-in for MapLibre Android's Source (the native map renderer can't load on the JVM).
package org.maplibre.android.style.sources;

public abstract class Source {
    private final String id;

    protected Source(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
