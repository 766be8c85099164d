// Stand-in for MapLibre Android's Style (the native map renderer can't load on the JVM): the
// style's sources, layers (in drawing order) and images held in memory. A style is read from its
// JSON (asset:// or file://); the stand-in fetches nothing over the network.
package org.maplibre.android.maps;

import android.content.Context;
import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.maplibre.android.style.layers.Layer;
import org.maplibre.android.style.sources.GeoJsonSource;
import org.maplibre.android.style.sources.Source;
import org.maplibre.android.style.sources.VectorSource;
import org.maplibre.geojson.FeatureCollection;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Style {

    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }

    public static final class Builder {
        private String uri;

        public Builder fromUri(String uri) {
            this.uri = uri;
            return this;
        }

        public String getUri() {
            return uri;
        }
    }

    private final String uri;
    private final Map<String, Source> sources = new LinkedHashMap<>();
    private final List<Layer> layers = new ArrayList<>();
    private final Map<String, Bitmap> images = new HashMap<>();

    Style(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public Source getSource(String id) {
        return sources.get(id);
    }

    public List<Source> getSources() {
        return new ArrayList<>(sources.values());
    }

    public void addSource(Source source) {
        if (sources.containsKey(source.getId())) {
            // A duplicate id throws IllegalStateException here, where MapLibre throws
            // CannotAddSourceException.
            throw new IllegalStateException("Source " + source.getId() + " already exists");
        }
        sources.put(source.getId(), source);
    }

    /** A source still used by a layer is kept, as the engine does. */
    public boolean removeSource(String id) {
        for (Layer layer : layers) {
            if (id.equals(layer.getSourceId())) return false;
        }
        return sources.remove(id) != null;
    }

    public Layer getLayer(String id) {
        for (Layer layer : layers) {
            if (layer.getId().equals(id)) return layer;
        }
        return null;
    }

    public List<Layer> getLayers() {
        return Collections.unmodifiableList(layers);
    }

    /** Added on top of the layers already there. */
    public void addLayer(Layer layer) {
        if (getLayer(layer.getId()) != null) {
            // A duplicate id throws IllegalStateException here, where MapLibre throws
            // CannotAddLayerException.
            throw new IllegalStateException("Layer " + layer.getId() + " already exists");
        }
        layers.add(layer);
    }

    public boolean removeLayer(String id) {
        Layer layer = getLayer(id);
        return layer != null && layers.remove(layer);
    }

    public Bitmap getImage(String id) {
        return images.get(id);
    }

    public void addImage(String id, Bitmap image) {
        images.put(id, image);
    }

    /** Reads the style JSON that uri names; throws IOException when it can't be read or parsed. */
    static Style load(Context context, String uri) throws IOException {
        String json;
        if (uri == null) {
            throw new IOException("No style URI");
        } else if (uri.startsWith("asset://")) {
            json = read(context.getAssets().open(uri.substring("asset://".length())));
        } else if (uri.startsWith("file://")) {
            json = read(new FileInputStream(new File(uri.substring("file://".length()))));
        } else {
            throw new IOException("The map stand-in loads no remote style: " + uri);
        }
        Style style = new Style(uri);
        try {
            JSONObject root = new JSONObject(json);
            JSONObject src = root.optJSONObject("sources");
            if (src != null) {
                for (Iterator<String> it = src.keys(); it.hasNext(); ) {
                    String id = it.next();
                    JSONObject s = src.getJSONObject(id);
                    // Only vector and geojson sources are read; raster and other source types are
                    // skipped here, while MapLibre loads them.
                    if ("vector".equals(s.optString("type"))) {
                        style.addSource(new VectorSource(id, s.optString("url")));
                    } else if ("geojson".equals(s.optString("type"))) {
                        // GeoJSON data given as a URL, a single Feature or a geometry becomes an
                        // empty collection here; MapLibre loads it.
                        JSONObject data = s.optJSONObject("data");
                        style.addSource(new GeoJsonSource(id, data != null && "FeatureCollection".equals(data.optString("type"))
                                ? FeatureCollection.fromJson(data.toString()) : FeatureCollection.fromFeatures(new ArrayList<>())));
                    }
                }
            }
            JSONArray lay = root.optJSONArray("layers");
            for (int i = 0; lay != null && i < lay.length(); i++) {
                JSONObject l = lay.getJSONObject(i);
                // Each layer becomes a StyleLayer with its filter, zoom range and properties
                // unread, so getLayer gives no FillLayer, LineLayer or SymbolLayer for it, unlike
                // MapLibre.
                style.addLayer(new StyleLayer(l.getString("id"), l.optString("type"), l.optString("source", null)));
            }
        } catch (Exception e) {
            throw new IOException("Invalid style " + uri + ": " + e.getMessage(), e);
        }
        return style;
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = input.read(buf)) > 0) out.write(buf, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** A layer declared in the style JSON (background, fill, ...), kept with its type. */
    private static final class StyleLayer extends Layer {
        final String type;

        StyleLayer(String id, String type, String sourceId) {
            super(id, sourceId);
            this.type = type;
        }
    }
}
