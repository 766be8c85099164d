// Stand-in for MapLibre Android's LineLayer (the native map renderer can't load on the JVM).
package org.maplibre.android.style.layers;

import org.maplibre.android.style.expressions.Expression;

public class LineLayer extends Layer {
    public LineLayer(String layerId, String sourceId) {
        super(layerId, sourceId);
    }

    public LineLayer withSourceLayer(String sourceLayer) {
        setSourceLayer(sourceLayer);
        return this;
    }

    public LineLayer withFilter(Expression filter) {
        setFilter(filter);
        return this;
    }

    public LineLayer withProperties(PropertyValue<?>... properties) {
        setProperties(properties);
        return this;
    }

    /**
     * Gives null until line-opacity is set; MapLibre returns the style default.
     */
    public PropertyValue<Float> getLineOpacity() {
        return getProperty("line-opacity");
    }
}
