/*
 * Runs OfflineMapManager through a full MapLibre load under Robolectric. It makes files in
 * files/map and queues a fix before the map exists, then lets MapReadyCallback and the style
 * callbacks run by idling the main looper. The first test checks three things: each .pmtiles file
 * becomes a vector source and a set of offline layers, other files are skipped, and the queued fix
 * reaches the location component and the camera once the map is ready. The second test sends a
 * failing style through StyleLoadedCallback and MapLoadErrorListener and checks the error toast
 * and that ready stays false.
 */
package app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.maplibre.android.location.LocationComponent;
import org.maplibre.android.maps.MapView;
import org.maplibre.android.maps.Style;
import org.maplibre.android.style.layers.FillLayer;
import org.maplibre.android.style.layers.Layer;
import org.maplibre.android.style.sources.VectorSource;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class OfflineMapManagerTest {

    /** The bundled style loads, each files/map/*.pmtiles becomes basemap layers, the puck follows. */
    @Test
    public void everyPmtilesFileBecomesBasemapLayersAndTheQueuedFixMovesTheCamera() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getFilesDir(), "map");
        dir.mkdirs();
        // Two map files, one with an upper-case extension, plus a text file that must be ignored.
        new File(dir, "coast.pmtiles").createNewFile();
        new File(dir, "lake.PMTILES").createNewFile();
        new File(dir, "notes.txt").createNewFile();
        MapView view = new MapView(app);
        OfflineMapManager manager = new OfflineMapManager(app, view);
        Location fix = new Location("gps");
        fix.setLatitude(54.3);
        fix.setLongitude(10.1);
        // The fix is given before getMapAsync, so the manager must hold it until the style has
        // loaded; lastLocation being null at the end shows it was used. The 12.0 is the zoom later
        // read back from the camera.
        manager.updateLocation(fix, 12.0);

        view.getMapAsync(new MapReadyCallback(manager));
        shadowOf(Looper.getMainLooper()).idle();

        Style style = manager.mapLibreMap.getStyle();
        assertTrue(manager.ready);
        assertEquals("asset://style.json", style.getUri());
        // offlineMaps holds file names as found on disk, with their case kept.
        assertEquals(new HashSet<>(Arrays.asList("coast.pmtiles", "lake.PMTILES")), manager.offlineMaps);
        // The source id is the file name with its dot turned into an underscore, and the URI is
        // the pmtiles scheme in front of a file URI of the absolute path.
        assertEquals("pmtiles://file://" + new File(dir, "coast.pmtiles").getAbsolutePath(),
                ((VectorSource) style.getSource("pmtiles-source-coast_pmtiles")).getUri());
        FillLayer park = (FillLayer) style.getLayer("offline-lake_PMTILES-fill-park");
        assertEquals("pmtiles-source-lake_PMTILES", park.getSourceId());
        assertEquals("park", park.getSourceLayer());
        assertEquals(OfflineMapStylePalette.LIGHT.park, park.getFillColor().value);
        int offline = 0;
        for (Layer layer : style.getLayers()) {
            if (layer.getId().startsWith("offline-")) offline++;
        }
        // 26 offline layers means 13 for each of the two map files, the same 13 that a single
        // addBasemapLayers call adds in BasemapStylerTest.
        assertEquals(26, offline);
        assertNull(style.getSource("pmtiles-source-notes_txt"));

        LocationComponent puck = manager.mapLibreMap.getLocationComponent();
        assertTrue(puck.isLocationComponentEnabled());
        assertEquals(18, puck.getRenderMode());
        assertEquals(24, puck.getCameraMode());
        assertEquals(fix, puck.getLastKnownLocation());
        assertEquals(54.3, manager.mapLibreMap.getCameraPosition().target.getLatitude(), 1e-9);
        assertEquals(12.0, manager.mapLibreMap.getCameraPosition().zoom, 1e-9);
        assertNull(manager.lastLocation);
    }

    /** A style that can't be read goes to MapLoadErrorListener, which shows it; the map stays not ready. */
    @Test
    public void aStyleThatFailsToLoadIsShownAndLeavesTheMapNotReady() {
        Application app = RuntimeEnvironment.getApplication();
        MapView view = new MapView(app);
        OfflineMapManager manager = new OfflineMapManager(app, view);
        // The listener is added before getMapAsync, so it is in place when the missing asset makes
        // the style load fail.
        view.addOnDidFailLoadingMapListener(new MapLoadErrorListener(manager));
        view.getMapAsync(map -> {
            // mapLibreMap is set by hand because this test skips MapReadyCallback and gives
            // StyleLoadedCallback the manager directly.
            manager.mapLibreMap = map;
            map.setStyle("asset://missing.json", new StyleLoadedCallback(manager));
        });
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ShadowToast.getTextOfLatestToast().contains("missing.json"));
        // A null style shows that the failed load left no style on the map.
        assertNull(manager.mapLibreMap.getStyle());
        assertTrue(!manager.ready);
    }
}
