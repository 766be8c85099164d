/*
 * Tests MapMarkerView, the map pane for saving and managing marked spots, inside a
 * FragmentActivity under Robolectric. Each test has a GPS fix set up on the shadow LocationManager
 * and its own config type, so saved spots from different tests do not mix. open() builds the view
 * with a DialogHost, registers it on the default EventBus and idles the main looper so the map,
 * style and dialogs settle; saveSpotAt then fills the form through button clicks and a screenshot
 * event. The tests check the config store, the marker and track sources in the map style, dialog
 * fragments found by tag, and the camera, mostly through package-visible fields of the view and
 * its map controller. tearDown unregisters the view and removes sticky events so that one test's
 * events do not reach the next.
 */
package app.map.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.location.LocationHolder;
import app.map.OfflineMapStylePalette;

import com.caltelio.common.model.ConfigBean;
import com.caltelio.common.model.LocationRecord;
import com.caltelio.common.model.MessageEvent;
import com.caltelio.sonar.R;

import config.ConfigCache;
import location.GpsLocationManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.maplibre.android.camera.CameraUpdateFactory;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.maps.Style;
import org.maplibre.android.style.layers.FillLayer;
import org.maplibre.android.style.layers.LineLayer;
import org.maplibre.android.style.sources.GeoJsonSource;
import org.maplibre.geojson.LineString;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

// App from the manifest starts (database, MapLibre entry), as the spot thumbnails need App.instance.
@RunWith(RobolectricTestRunner.class)
public class MapMarkerViewTest {
    private Application app;
    private FragmentActivity activity;
    private MapMarkerView view;
    /**
     * Unique for each test through nanoTime, so listByType only returns spots this test saved,
     * even if the store outlives a test.
     */
    private String type;
    /**
     * Set by the DialogHost's onDismiss, so a test can see that the map pane asked to close.
     */
    private boolean dismissed;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        GpsLocationManager.instance = null;
        // Both static singletons are cleared so each test starts from the shadow LocationManager
        // set up below, or from a holder the test installs itself.
        LocationHolder.instance = null;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Fine location is granted and the GPS provider enabled, with a last known fix at 56.10,
        // 12.10; that fix is what the distance sort in the first test measures from.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(56.10, 12.10));
        type = "KEY_MODE_TEST_" + System.nanoTime();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (view != null && EventBus.getDefault().isRegistered(view)) EventBus.getDefault().unregister(view);
        EventBus.getDefault().removeAllStickyEvents();
    }

    private static Location fix(double lat, double lon) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        // Time and elapsed realtime are both set, since Android treats a Location without them as
        // incomplete.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the map pane as OptionFragment does. */
    private void open() {
        view = new MapMarkerView(activity);
        view.setConfigBean(ConfigCache.getInstance().getConfig(type));
        view.setOnMapViewListener(new DialogHost() {
            @Override
            public FragmentManager getFragmentManager() {
                return activity.getSupportFragmentManager();
            }

            @Override
            public void onDismiss() {
                dismissed = true;
            }
        });
        activity.setContentView(view);
        view.setupMap(null);
        // EventBus.register needs the view to have @Subscribe methods; registering here lets the
        // screenshot event posted in saveSpotAt reach it.
        EventBus.getDefault().register(view);
        view.onResumeView();
        idle();
    }

    private void saveSpotAt(double lat, double lon, String name, String screenshot) {
        // A spot is saved at the camera centre, so the camera is moved to the wanted point first.
        view.mapController.mapLibreMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 14));
        view.findViewById(R.id.btn_sort).performClick();
        // Clicking btn_sort starts a new spot; the 9001 event then delivers the screenshot file
        // name, which the first test reads back from getScreenFileName.
        EventBus.getDefault().post(new MessageEvent(9001, screenshot));
        ((EditText) view.findViewById(R.id.edit_marker_name)).setText(name);
        view.findViewById(R.id.btn_save_config).performClick();
        idle();
    }

    private int markerCount() {
        Style style = view.mapController.mapLibreMap.getStyle();
        // Counts the features in the markers GeoJSON source, one per saved spot as the asserts
        // expect: 2 after two saves and 1 after a delete.
        return ((GeoJsonSource) style.getSource("markers-source")).querySourceFeatures(null).size();
    }

    private OptionDialogFragment dialog(String tag) {
        // Returns null when no fragment with that tag is attached, which the no-map-prompt test
        // relies on.
        return (OptionDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Spots saved at the map centre, listed nearest first, and one deleted after confirming. */
    @Test
    public void spotsAreSavedAtTheCentreListedByDistanceAndDeleted() {
        open();
        saveSpotAt(54.5, 10.5, "Reef", "shot_1.png");
        saveSpotAt(56.0, 12.0, "Wreck", "shot_2.png");

        // Spots come back in save order here, so Reef is first.
        List<ConfigBean> saved = ConfigCache.getInstance().listByType(type);
        assertEquals(2, saved.size());
        assertEquals("Reef", saved.get(0).getName());
        assertEquals(54.5f, saved.get(0).getLatitude(), 1e-4f);
        assertEquals("shot_1.png", saved.get(0).getScreenFileName());
        assertTrue(saved.get(0).getIsUserSave());
        assertEquals(2, markerCount());

        view.findViewById(R.id.btn_marker_list).performClick();
        view.findViewById(R.id.btn_filter).performClick();
        idle();
        assertEquals(app.getString(R.string.close_first), ((TextView) view.findViewById(R.id.txt_filter)).getText().toString());
        // After the sort, Wreck at 56.0, 12.0 comes before Reef at 54.5, 10.5, because it is far
        // nearer the fix at 56.10, 12.10.
        assertEquals("Wreck", ((ConfigBean) view.entries.get(0)).getName());

        RecyclerView list = view.findViewById(R.id.marker_config_list);
        // A RecyclerView makes no view holders until it is measured and laid out, so the list is
        // given a 600 by 800 size before a row is fetched.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 800);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Wreck", ((TextView) row.findViewById(R.id.text_title)).getText().toString());
        row.performClick();
        idle();
        assertEquals("Wreck", ((EditText) view.findViewById(R.id.edit_marker_name)).getText().toString());

        view.findViewById(R.id.btn_close_detail).performClick();
        idle();
        // Closing the open Wreck form brings up tip_dialog, and confirming it deletes Wreck, so
        // only Reef is left in the store and on the map.
        dialog("tip_dialog").confirmButton.performClick();
        idle();

        saved = ConfigCache.getInstance().listByType(type);
        assertEquals(1, saved.size());
        assertEquals("Reef", saved.get(0).getName());
        assertEquals(1, markerCount());
    }

    /** A spot without a name is refused; applying a spot posts 6005 and closes the map on confirm. */
    @Test
    public void namelessSpotsAreRefusedAndApplyingASpotClosesTheMap() {
        open();
        // A name made only of spaces counts as no name, so nothing is stored.
        saveSpotAt(54.5, 10.5, "  ", "shot.png");
        assertEquals(0, ConfigCache.getInstance().listByType(type).size());

        saveSpotAt(54.5, 10.5, "Reef", "shot.png");
        // bind opens the saved spot's form directly, without going through the list.
        view.bind(ConfigCache.getInstance().listByType(type).get(0));
        view.findViewById(R.id.btn_edit_config).performClick();
        idle();
        // 6005 is posted as a sticky event, so it can still be read with getStickyEvent after the
        // click; tearDown clears it.
        assertEquals(6005, EventBus.getDefault().getStickyEvent(MessageEvent.class).getCode());
        dialog("tip_dialog").confirmButton.performClick();
        idle();
        assertTrue(dismissed);
    }

    /** Without offline maps the download prompt shows; day/night reloads the basemap in the dark palette. */
    @Test
    public void theNoMapPromptShowsAndNightStyleRedrawsTheOfflineMap() throws Exception {
        open();
        // With no files under files/map, opening the pane shows the pmtiles_dialog prompt.
        assertNotNull(dialog("pmtiles_dialog"));

        File dir = new File(app.getFilesDir(), "map");
        dir.mkdirs();
        new File(dir, "coast.pmtiles").createNewFile();
        // The first prompt is removed with commitNow before reopening, so the null check below
        // only sees a dialog the second open() might add.
        activity.getSupportFragmentManager().beginTransaction().remove(dialog("pmtiles_dialog")).commitNow();
        open();
        assertNull(dialog("pmtiles_dialog"));
        // The camera is set to 54.5, 10.5 at zoom 9, so the asserts at the end show that the style
        // reload kept the camera.
        view.mapController.mapLibreMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(54.5, 10.5), 9));

        // This click is expected to reload the style as style_night.json with the DARK palette and
        // leave the camera where it was.
        view.findViewById(R.id.btn_center_location).performClick();
        idle();

        Style style = view.mapController.mapLibreMap.getStyle();
        assertEquals("asset://style_night.json", style.getUri());
        assertEquals(OfflineMapStylePalette.DARK.park, ((FillLayer) style.getLayer("offline-coast_pmtiles-fill-park")).getFillColor().value);
        assertEquals(54.5, view.mapController.mapLibreMap.getCameraPosition().target.getLatitude(), 1e-9);
        assertEquals(9.0, view.mapController.mapLibreMap.getCameraPosition().zoom, 1e-9);
    }

    /** The recorded GPS track is drawn as a line when the track button is on. */
    @Test
    public void theRecordedTrackIsDrawn() {
        LocationHolder.instance = new LocationHolder(1);
        LocationHolder.instance.records.add(new LocationRecord(fix(54.30, 10.10), 1L));
        // The holder with two records is installed before open(), so the map has a track to draw
        // when the pane is built.
        LocationHolder.instance.records.add(new LocationRecord(fix(54.31, 10.12), 2L));
        open();

        // Clicking btn_zoom turns the track on here; a trajectory layer opacity of 1 shows the
        // track is visible.
        view.findViewById(R.id.btn_zoom).performClick();

        Style style = view.mapController.mapLibreMap.getStyle();
        // The track is a single LineString feature with one coordinate per record, in record
        // order.
        LineString line = (LineString) ((GeoJsonSource) style.getSource("trajectory-source")).querySourceFeatures(null).get(0).geometry();
        assertEquals(2, line.coordinates().size());
        assertEquals(54.31, line.coordinates().get(1).latitude(), 1e-9);
        assertEquals(1f, ((LineLayer) style.getLayer("trajectory-layer")).getLineOpacity().value, 0f);
    }

    /** Tapping a marker on the map opens that spot's form. */
    @Test
    public void tappingAMarkerOpensItsSpot() {
        open();
        saveSpotAt(54.5, 10.5, "Reef", "shot.png");
        // The camera is centred on the spot again, so the marker is on screen and toScreenLocation
        // gives its pixel.
        view.mapController.mapLibreMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(54.5, 10.5), 14));
        PointF at = view.mapController.mapLibreMap.getProjection().toScreenLocation(new LatLng(54.5, 10.5));
        long now = SystemClock.uptimeMillis();

        view.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        // A down and an up at the same point, 50 ms apart, make a tap for the map's click
        // handling.
        view.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
        idle();

        assertEquals("Reef", view.selectedBean.getName());
        assertEquals("Reef", ((EditText) view.findViewById(R.id.edit_marker_name)).getText().toString());
    }

    /** The icon picker gives the open spot a new icon and colour and remembers them for new spots. */
    @Test
    public void theIconPickerRestylesTheOpenSpot() {
        open();
        saveSpotAt(54.5, 10.5, "Reef", "shot.png");
        view.bind(ConfigCache.getInstance().listByType(type).get(0));
        // Clicking the icon preview shows IconPickerFragment under the icon_dialog tag.
        view.iconPreview.performClick();
        idle();
        IconPickerFragment picker = (IconPickerFragment) activity.getSupportFragmentManager().findFragmentByTag("icon_dialog");

        // The fifth colour swatch is clicked; the spot is expected to end up with 0xFF34C759.
        picker.colorContainer.getChildAt(4).performClick();
        picker.iconList.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        // The icon list is laid out 4000 px tall so that position 24, expected to be map_anchor,
        // has a view holder.
        picker.iconList.layout(0, 0, 600, 4000);
        picker.iconList.findViewHolderForAdapterPosition(24).itemView.performClick();
        picker.doneText.performClick();
        idle();

        ConfigBean spot = ConfigCache.getInstance().listByType(type).get(0);
        assertEquals(R.mipmap.map_anchor, spot.getIconResId());
        assertEquals(0xFF34C759, spot.getIconArgb());
        // The picked icon's name goes to the IconPickerPrefs shared preferences under
        // lastUsedIconName.
        assertEquals("map_anchor", app.getSharedPreferences("IconPickerPrefs", Context.MODE_PRIVATE).getString("lastUsedIconName", null));
    }
}
