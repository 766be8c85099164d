// Stand-in for MapLibre Android's GeoJsonSource (the native map renderer can't load on the JVM):
// holds its features in memory.
package org.maplibre.android.style.sources;

import org.maplibre.android.style.expressions.Expression;
import org.maplibre.geojson.Feature;
import org.maplibre.geojson.FeatureCollection;

import java.util.ArrayList;
import java.util.List;

public class GeoJsonSource extends Source {
    private FeatureCollection features;

    public GeoJsonSource(String id) {
        this(id, FeatureCollection.fromFeatures(new ArrayList<>()));
    }

    public GeoJsonSource(String id, FeatureCollection features) {
        super(id);
        this.features = features;
    }

    public void setGeoJson(FeatureCollection features) {
        this.features = features;
    }

    /** All features; the stand-in evaluates no filter, so only a null filter is taken. */
    public List<Feature> querySourceFeatures(Expression filter) {
        if (filter != null) throw new UnsupportedOperationException("The map stand-in evaluates no filters");
        List<Feature> list = features.features();
        return list != null ? new ArrayList<>(list) : new ArrayList<>();
    }
}
