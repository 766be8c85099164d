/*
 * Builds a fixed stack of basemap layers (fills, lines and text labels) on a MapLibre style from
 * one vector tile source, taking colors from a palette and prefixing every layer id. Each layer is
 * added only when its id is not already in the style, so repeating addBasemapLayers with the same
 * prefix adds nothing, while a different prefix builds a second stack. MapLibre places each added
 * layer above those already present, so the order of the steps is the drawing order. Fills come
 * first, then water and waterway lines, buildings, boundaries and roads, and the labels come last
 * so they sit above all geometry.
 */
package app.map;

import static org.maplibre.android.style.expressions.Expression.all;
import static org.maplibre.android.style.expressions.Expression.any;
import static org.maplibre.android.style.expressions.Expression.eq;
import static org.maplibre.android.style.expressions.Expression.get;
import static org.maplibre.android.style.expressions.Expression.has;
import static org.maplibre.android.style.expressions.Expression.interpolate;
import static org.maplibre.android.style.expressions.Expression.linear;
import static org.maplibre.android.style.expressions.Expression.literal;
import static org.maplibre.android.style.expressions.Expression.stop;
import static org.maplibre.android.style.expressions.Expression.zoom;
import static org.maplibre.android.style.layers.PropertyFactory.fillColor;
import static org.maplibre.android.style.layers.PropertyFactory.fillOpacity;
import static org.maplibre.android.style.layers.PropertyFactory.lineColor;
import static org.maplibre.android.style.layers.PropertyFactory.lineOpacity;
import static org.maplibre.android.style.layers.PropertyFactory.lineWidth;
import static org.maplibre.android.style.layers.PropertyFactory.symbolPlacement;
import static org.maplibre.android.style.layers.PropertyFactory.textAllowOverlap;
import static org.maplibre.android.style.layers.PropertyFactory.textColor;
import static org.maplibre.android.style.layers.PropertyFactory.textField;
import static org.maplibre.android.style.layers.PropertyFactory.textHaloColor;
import static org.maplibre.android.style.layers.PropertyFactory.textHaloWidth;
import static org.maplibre.android.style.layers.PropertyFactory.textIgnorePlacement;
import static org.maplibre.android.style.layers.PropertyFactory.textLetterSpacing;
import static org.maplibre.android.style.layers.PropertyFactory.textMaxWidth;
import static org.maplibre.android.style.layers.PropertyFactory.textSize;

import org.maplibre.android.maps.Style;
import org.maplibre.android.style.layers.FillLayer;
import org.maplibre.android.style.layers.Layer;
import org.maplibre.android.style.layers.LineLayer;
import org.maplibre.android.style.layers.SymbolLayer;

public final class BasemapStyler {
    /**
     * Adds a fill layer for the given source layer unless a layer with the same id already exists.
     */
    public static void addFillLayer(BasemapStyler styler, Style style, String vt, String sl, String color, float opacity, String pfx) {
        // The id joins prefix, kind and source layer, e.g. pfx "offline" and sl "park" give
        // "offline-fill-park"; vt names the style source and sl the layer inside its tiles.
        String id = pfx + "-fill-" + sl;
        // This existence check stops repeated calls from adding a second layer under the same id,
        // and it leaves any existing layer's properties unchanged.
        if (style.getLayer(id) != null) {
            return;
        }
        FillLayer layer = new FillLayer(id, vt)
                .withSourceLayer(sl)
                .withProperties(
                        fillColor(color),
                        fillOpacity(opacity));
        style.addLayer(layer);
    }

    /**
     * The palette fields are color strings passed straight to the color properties, and pfx must
     * match across calls for the duplicate checks to find earlier layers.
     */
    public final void addBasemapLayers(Style style, String vt, String pfx, OfflineMapStylePalette p) {
        // Parks are drawn at 0.45 opacity and added before water, so the nearly opaque water fill
        // (0.98) covers parks where the two overlap.
        addFillLayer(this, style, vt, "park", p.park, Float.valueOf(0.45f).floatValue(), pfx);
        addFillLayer(this, style, vt, "water", p.water, Float.valueOf(0.98f).floatValue(), pfx);
        // The outline reads the same "water" source layer as the water fill and traces its polygon
        // edges as lines.
        String lwId = pfx + "-line-water-outline";
        if (style.getLayer(lwId) == null) {
            // Line width is interpolated linearly with zoom: 0.4 at z6, 0.8 at z10 and 1.4 at z14,
            // so z8 gives 0.6. Outside the stops the width clamps to 0.4 below z6 and 1.4 above
            // z14.
            LineLayer layer = new LineLayer(lwId, vt)
                    .withSourceLayer("water")
                    .withProperties(
                            lineColor(p.waterOutline),
                            lineWidth(interpolate(
                                    linear(),
                                    zoom(),
                                    stop(6, Float.valueOf(0.4f)),
                                    stop(10, Float.valueOf(0.8f)),
                                    stop(14, Float.valueOf(1.4f)))),
                            lineOpacity(0.95f));
            style.addLayer(layer);
        }
        String wwCasing = pfx + "-line-waterway-casing";
        // The casing is added before the core and drawn wider (at z11 it is 1.8 against 1.2), so
        // the core on top leaves a 0.3-wide casing border on each side.
        if (style.getLayer(wwCasing) == null) {
            LineLayer layer = new LineLayer(wwCasing, vt)
                    .withSourceLayer("waterway")
                    .withProperties(
                            lineColor(p.waterwayCasing),
                            lineWidth(interpolate(
                                    linear(),
                                    zoom(),
                                    stop(7, Float.valueOf(0.8f)),
                                    stop(11, Float.valueOf(1.8f)),
                                    stop(15, Float.valueOf(3.6f)))),
                            lineOpacity(0.95f));
            style.addLayer(layer);
        }
        String wwCore = pfx + "-line-waterway";
        if (style.getLayer(wwCore) == null) {
            // At z13 the core width is midway between 1.2 and 2.8, giving 2.0, and it is fully
            // opaque so the casing shows only at its edges.
            LineLayer layer = new LineLayer(wwCore, vt)
                    .withSourceLayer("waterway")
                    .withProperties(
                            lineColor(p.waterway),
                            lineWidth(interpolate(
                                    linear(),
                                    zoom(),
                                    stop(7, Float.valueOf(0.4f)),
                                    stop(11, Float.valueOf(1.2f)),
                                    stop(15, Float.valueOf(2.8f)))),
                            lineOpacity(1.0f));
            style.addLayer(layer);
        }
        // Buildings are added after the water lines, so building fills draw over any waterway line
        // they overlap.
        addFillLayer(this, style, vt, "building", p.building, Float.valueOf(0.35f).floatValue(), pfx);
        String bid = pfx + "-line-boundary";
        if (style.getLayer(bid) == null) {
            // Boundary width and opacity are fixed at 0.6 and do not change with zoom.
            LineLayer layer = new LineLayer(bid, vt)
                    .withSourceLayer("boundary")
                    .withProperties(
                            lineColor(p.boundary),
                            lineWidth(Float.valueOf(0.6f)),
                            lineOpacity(Float.valueOf(0.6f)));
            style.addLayer(layer);
        }
        String tid = pfx + "-line-transportation";
        if (style.getLayer(tid) == null) {
            // Road lines are thin and half transparent (0.55); for example, z9 lies midway between
            // the z7 and z11 stops and gives a width of 0.6.
            LineLayer layer = new LineLayer(tid, vt)
                    .withSourceLayer("transportation")
                    .withProperties(
                            lineColor(p.transportation),
                            lineWidth(interpolate(
                                    linear(),
                                    zoom(),
                                    stop(7, Float.valueOf(0.4f)),
                                    stop(11, Float.valueOf(0.8f)),
                                    stop(15, Float.valueOf(1.4f)))),
                            lineOpacity(Float.valueOf(0.55f)));
            style.addLayer(layer);
        }
        String pid2 = pfx + "-label-place";
        if (style.getLayer(pid2) == null) {
            // Place names come from the "name" property. Text size goes from 9 at z3 to 12 at z7
            // to 16 at z12, so z5 gives 10.5, and labels that collide with others are hidden
            // instead of overlapping.
            SymbolLayer layer = new SymbolLayer(pid2, vt)
                    .withSourceLayer("place")
                    .withProperties(
                            textField(get("name")),
                            textSize(interpolate(
                                    linear(),
                                    zoom(),
                                    stop(3, Float.valueOf(9.0f)),
                                    stop(7, Float.valueOf(12.0f)),
                                    stop(12, Float.valueOf(16.0f)))),
                            textColor(p.placeLabel),
                            textHaloColor(p.labelHalo),
                            textHaloWidth(Float.valueOf(1.1f)),
                            textAllowOverlap(Boolean.FALSE));
            style.addLayer(layer);
        }
        String wid = pfx + "-label-water-area";
        if (style.getLayer(wid) == null) {
            // The filter keeps only features that have at least one of the four name properties
            // and whose class is one of five open-water area kinds. The label text itself is read
            // from "name" alone.
            SymbolLayer osmLayer = new SymbolLayer(wid, vt)
                    .withSourceLayer("water_name")
                    .withFilter(all(
                            any(has("name"), has("name:latin"), has("name:zh"), has("name:en")),
                            any(
                                    eq(get("class"), literal("ocean")),
                                    eq(get("class"), literal("sea")),
                                    eq(get("class"), literal("lake")),
                                    eq(get("class"), literal("reservoir")),
                                    eq(get("class"), literal("bay")))))
                    .withProperties(
                            textField(get("name")),
                            textSize(interpolate(
                                    linear(),
                                    zoom(),
                                    stop(6, Float.valueOf(11.0f)),
                                    stop(9, Float.valueOf(13.0f)),
                                    stop(12, Float.valueOf(15.0f)),
                                    stop(14, Float.valueOf(17.0f)))),
                            textMaxWidth(Float.valueOf(10.0f)),
                            textColor(p.waterLabel),
                            textHaloColor(p.waterLabelHalo),
                            textHaloWidth(Float.valueOf(1.5f)),
                            textAllowOverlap(Boolean.FALSE),
                            textIgnorePlacement(Boolean.FALSE));
            // A minimum zoom of 6 hides these labels below the first text-size stop, so their size
            // is never clamped at the low end.
            osmLayer.setMinZoom(6.0f);
            style.addLayer(osmLayer);
        }
        String wl = pfx + "-label-water-line";
        if (style.getLayer(wl) == null) {
            // This layer reads the same "water_name" source layer as the area labels but keeps the
            // five linear water classes, and it places the text along the feature's line geometry.
            SymbolLayer layerw = new SymbolLayer(wl, vt)
                    .withSourceLayer("water_name")
                    .withFilter(all(
                            any(has("name"), has("name:latin"), has("name:zh"), has("name:en")),
                            any(
                                    eq(get("class"), literal("river")),
                                    eq(get("class"), literal("canal")),
                                    eq(get("class"), literal("stream")),
                                    eq(get("class"), literal("ditch")),
                                    eq(get("class"), literal("drain")))))
                    .withProperties(
                            symbolPlacement("line"),
                            textField(get("name")),
                            textSize(interpolate(
                                    linear(),
                                    zoom(),
                                    stop(9, Float.valueOf(10.0f)),
                                    stop(12, Float.valueOf(11.0f)),
                                    stop(14, Float.valueOf(13.0f)))),
                            textLetterSpacing(Float.valueOf(0.03f)),
                            textColor(p.waterLineLabel),
                            textHaloColor(p.waterLabelHalo),
                            textHaloWidth(Float.valueOf(1.2f)));
            // River-type labels start at z9, three zoom levels after the area labels. Their size
            // steps 10, 11, 13 at z9, z12, z14.
            layerw.setMinZoom(9.0f);
            style.addLayer(layerw);
        }
        String r = pfx + "-label-road";
        if (style.getLayer(r) == null) {
            // Road names are laid along the line, and their size runs from 9 at z12 to 11 at z15,
            // so z13.5 gives 10.
            Layer label = new SymbolLayer(r, vt)
                    .withSourceLayer("transportation_name")
                    .withProperties(
                            symbolPlacement("line"),
                            textField(get("name")),
                            textSize(interpolate(
                                    linear(),
                                    zoom(),
                                    stop(12, Float.valueOf(9.0f)),
                                    stop(15, Float.valueOf(11.0f)))),
                            textLetterSpacing(Float.valueOf(0.05f)),
                            textColor(p.transportationLabel),
                            textHaloColor(p.labelHalo),
                            textHaloWidth(Float.valueOf(1.0f)));
            // Below zoom 12 no road labels are drawn, which keeps the lower end of the size range
            // clamped at 9.
            label.setMinZoom(12.0f);
            style.addLayer(label);
        }
        String rid = pfx + "-label-poi";
        if (style.getLayer(rid) == null) {
            // POI labels use a fixed size of 12 and have no minimum zoom, so they appear wherever
            // the source has poi features, hidden only by collisions.
            SymbolLayer poiLabel = new SymbolLayer(rid, vt)
                    .withSourceLayer("poi")
                    .withProperties(
                            textField(get("name")),
                            textSize(Float.valueOf(12.0f)),
                            textColor(p.poiLabel),
                            textHaloColor(p.labelHalo),
                            textHaloWidth(Float.valueOf(1.2f)),
                            textAllowOverlap(Boolean.FALSE));
            style.addLayer(poiLabel);
        }
    }
}
