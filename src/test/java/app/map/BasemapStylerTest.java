/*
 * Tests BasemapStyler's layer building on a real MapLibre style loaded under Robolectric, and the
 * PmtilesFileFilter that picks out offline map files. loadStyle runs a MapView's async map and
 * style callbacks by idling the main looper, then hands the loaded Style to the test. The styler
 * test calls addBasemapLayers twice with different palettes to check layer order, layer count and
 * that the first call's colours stay. The filter test makes real files and a folder on disk.
 */
package app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.maplibre.android.maps.MapView;
import org.maplibre.android.maps.Style;
import org.maplibre.android.style.layers.FillLayer;
import org.maplibre.android.style.layers.Layer;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BasemapStylerTest {

    /**
     * Returns null if the style callback has not run by the time the main looper is idle; a test
     * using it then fails on its first layer access.
     */
    private static Style loadStyle(String uri) {
        Application app = RuntimeEnvironment.getApplication();
        // A one-slot array lets the lambda store the style, since a lambda may only capture
        // effectively final locals.
        Style[] loaded = new Style[1];
        new MapView(app).getMapAsync(map -> map.setStyle(uri, style -> loaded[0] = style));
        shadowOf(Looper.getMainLooper()).idle();
        return loaded[0];
    }

    /** Fills, then lines, then labels; a second call adds nothing; the palette's colours are used. */
    @Test
    public void basemapLayersAreStackedOnceInPaletteColours() {
        Style style = loadStyle("asset://style_night.json");
        BasemapStyler styler = new BasemapStyler();

        styler.addBasemapLayers(style, "src", "offline-a", OfflineMapStylePalette.DARK);
        // This second call with LIGHT is expected to change nothing: the DARK water colour checked
        // below shows the first call's layers were kept.
        styler.addBasemapLayers(style, "src", "offline-a", OfflineMapStylePalette.LIGHT);

        List<Layer> layers = style.getLayers();
        assertEquals("background", layers.get(0).getId());
        // 14 is the style's own background plus 13 offline-a layers at indices 1 to 13, starting
        // with the park fill and ending with the POI label.
        assertEquals(14, layers.size());
        assertEquals("offline-a-fill-park", layers.get(1).getId());
        assertEquals("offline-a-label-poi", layers.get(13).getId());
        // The casing line must sit below the waterway line it outlines, so it has the lower index
        // and is drawn first.
        assertTrue(layers.indexOf(style.getLayer("offline-a-line-waterway-casing"))
                < layers.indexOf(style.getLayer("offline-a-line-waterway")));
        assertEquals(OfflineMapStylePalette.DARK.water, ((FillLayer) style.getLayer("offline-a-fill-water")).getFillColor().value);
        assertEquals(6.0f, style.getLayer("offline-a-label-water-area").getMinZoom(), 0f);
        assertEquals("water_name", style.getLayer("offline-a-label-water-line").getSourceLayer());
    }

    /** Files are taken by their .pmtiles extension in any case; other files and folders are not. */
    @Test
    public void onlyPmtilesFilesAreOfflineMaps() throws Exception {
        // The files are made under a sub-folder of the app's files dir, so the filter is given
        // real File objects that exist on disk.
        java.io.File dir = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "m");
        dir.mkdirs();
        PmtilesFileFilter filter = new PmtilesFileFilter();
        java.io.File upper = new java.io.File(dir, "sea.PMTILES");
        upper.createNewFile();
        java.io.File other = new java.io.File(dir, "sea.mbtiles");
        other.createNewFile();
        // A folder named like a map file shows that the filter checks more than the name.
        java.io.File folder = new java.io.File(dir, "x.pmtiles");
        folder.mkdir();

        assertTrue(filter.accept(upper));
        assertTrue(!filter.accept(other));
        assertTrue(!filter.accept(folder));
    }
}
