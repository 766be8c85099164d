/*
 * Robolectric tests of MainActivity with first-run work already marked done. They cover the tab
 * bar and its update dot, the max-brightness switch on the settings tab, the saved spots and
 * distance sort on the map tab, and the location request after recreation. Each test builds its
 * own activity, finds fragments through the support fragment manager, and idles the main looper
 * after each action so posted work runs before the assertions.
 */
package com.caltelio.sonar.view.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.caltelio.common.model.ConfigBean;
import com.caltelio.common.model.MessageEvent;
import com.caltelio.common.model.OptionBean;
import com.caltelio.sonar.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.combo.OptionFragment;
import app.combo.OptionsFragment;
import app.map.view.MapMarkerView;
import config.ConfigCache;
import location.GpsLocationManager;

import org.maplibre.android.style.sources.GeoJsonSource;
import app.sonar.binding.MultiTypeHolder;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void firstRunDone() {
        System.setProperty("sonar.device.hosts", "127.0.0.1");
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the three first-run flags are in place before any
        // activity reads the preferences.
        app.getSharedPreferences("my_prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("isAdjustedValue", true)
                .putBoolean("isFinishCopyRecordFile", true)
                .putBoolean("isFinishCopySimData", true)
                .commit();
    }

    /**
     * Both helpers read the tab's custom view; they throw NullPointerException if the tab has none
     * or lacks the title or dot view.
     */
    private static String tabTitle(MainActivity activity, int index) {
        return ((TextView) activity.tabLayout.getTabAt(index).getCustomView().findViewById(R.id.tv_title)).getText().toString();
    }

    private static int dot(MainActivity activity, int index) {
        return activity.tabLayout.getTabAt(index).getCustomView().findViewById(R.id.red_dot).getVisibility();
    }

    @Test
    public void threeTabsOpenOnTheDeviceListAndAnUpdatePutsADotOnSettings() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, activity.tabLayout.getTabCount());
        assertEquals("Settings", tabTitle(activity, 0));
        assertEquals("Devices", tabTitle(activity, 1));
        assertEquals("Map", tabTitle(activity, 2));
        // The pager opens on index 1, the Devices tab, not on the first tab.
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertEquals(View.GONE, dot(activity, 0));

        // Event 8007 is the one the test expects to show the settings dot and no other; it goes
        // through the default EventBus, so the activity must already be built.
        EventBus.getDefault().post(new MessageEvent(8007));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, dot(activity, 0));
        assertEquals(View.GONE, dot(activity, 1));

        activity.tabLayout.getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.viewPager.getCurrentItem());
    }

    /** The max-brightness switch on the settings tab stores the choice and sets the window brightness. */
    @Test
    public void theMaxBrightnessSwitchOnTheSettingsTabSetsTheWindowBrightness() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.tabLayout.getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();
        OptionsFragment settings = null;
        // The last OptionsFragment found wins; if the tab holds none, settings stays null and the
        // next line throws.
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof OptionsFragment) settings = (OptionsFragment) f;
        }
        int row = 0;
        while (!"KEY_MAXBRIGHTNESS".equals(((OptionBean) settings.topAdapter.items.get(row)).getTag())) row++;
        // measure(0, 0) passes unspecified specs; the fixed 1080 × 1920 layout then creates the
        // view holders needed to find the row's switch.
        settings.topRecycler.measure(0, 0);
        settings.topRecycler.layout(0, 0, 1080, 1920);
        Switch maxBrightness = settings.topRecycler.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.switch_view);
        assertEquals(View.VISIBLE, maxBrightness.getVisibility());
        assertTrue(maxBrightness.isChecked());

        maxBrightness.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MultiTypeHolder.getInstance().getGlobalConfig().getMaxScreenBrightness());
        // -1 is the window's no-override brightness, which leaves the system brightness in charge;
        // 1 is full brightness.
        assertEquals(-1f, activity.getWindow().getAttributes().screenBrightness, 0f);

        maxBrightness.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MultiTypeHolder.getInstance().getGlobalConfig().getMaxScreenBrightness());
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0f);
    }

    /**
     * With location on, the Map tab's pane (no view type) shows the saved spots of every type; a sort
     * before its list is open changes nothing, and a sort of the open list puts the closest first.
     */
    @Test
    public void theMapTabShowsTheSpotsOfEveryTypeAndSortsThemByDistance() {
        Application app = RuntimeEnvironment.getApplication();
        GpsLocationManager.instance = null; // a new process: no LocationManager of an earlier test's app
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(57.70);
        fix.setLongitude(11.90);
        // The fix is at 57.70 N 11.90 E. The side spot at 56.1 N is about 1.6° of latitude away,
        // roughly 178 km; the down spot at 57.71 N is about 0.01° away, roughly 1.1 km.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // The list loads in saving order, far spot first; the sort puts the near one first.
        String[][] spots = {{"KEY_BEAM_SIDE", "56.1"}, {"KEY_LIVE_DOWN", "57.71"}};
        for (String[] s : spots) {
            ConfigBean spot = new ConfigBean();
            spot.setType(s[0]);
            spot.setName(s[0]);
            spot.setIsUserSave(true);
            spot.setLatitude(Float.parseFloat(s[1]));
            spot.setLongitude(11.9f);
            ConfigCache.getInstance().save(spot);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.tabLayout.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        MapMarkerView map = null;
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof OptionFragment) map = ((OptionFragment) f).mapView;
        }
        GeoJsonSource markers = (GeoJsonSource) map.mapController.mapLibreMap.getStyle().getSource("markers-source");
        // Two features in the marker source show that spots of both types are drawn, since this
        // pane has no view type to filter by.
        assertEquals(2, markers.querySourceFeatures(null).size());
        map.findViewById(R.id.btn_filter).performClick();
        map.findViewById(R.id.btn_marker_list).performClick();
        assertEquals(2, map.adapter.getItemCount());
        // Only this second filter click, made with the list open, sorts it: the down spot about 1
        // km away moves ahead of the side spot about 178 km away, and the label reads close_first.
        map.findViewById(R.id.btn_filter).performClick();
        assertEquals("KEY_LIVE_DOWN", ((ConfigBean) map.adapter.items.get(0)).getName());
        assertEquals(app.getString(R.string.close_first), map.sortLabel.getText().toString());
    }

    /** After a rotation, the Map tab without location permission asks for it from the new screen. */
    @Test
    public void afterARotationTheMapTabAsksForLocationFromTheNewScreen() {
        GpsLocationManager.instance = null;
        org.robolectric.android.controller.ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.recreate();
        // controller.get() after recreate returns the new activity, so the tab selection and the
        // permission check act on the recreated screen.
        MainActivity activity = controller.get();
        activity.tabLayout.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();

        // The new activity's shadow records the last permission request; the first permission in
        // it must be fine location.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
    }
}
