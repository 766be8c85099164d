// Stand-in for MapLibre Android's FillLayer (the native map renderer can't load on the JVM).
package org.maplibre.android.style.layers;

import org.maplibre.android.style.expressions.Expression;

public class FillLayer extends Layer {
    public FillLayer(String layerId, String sourceId) {
        super(layerId, sourceId);
    }

    public FillLayer withSourceLayer(String sourceLayer) {
        setSourceLayer(sourceLayer);
        return this;
    }

    public FillLayer withFilter(Expression filter) {
        setFilter(filter);
        return this;
    }

    public FillLayer withProperties(PropertyValue<?>... properties) {
        setProperties(properties);
        return this;
    }

    /**
     * Gives null until fill-color is set; MapLibre returns the style default.
     */
    public PropertyValue<String> getFillColor() {
        return getProperty("fill-color");
    }
}
