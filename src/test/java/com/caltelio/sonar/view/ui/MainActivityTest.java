package com.caltelio.sonar.view.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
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

import org.maplibre.android.style.sources.GeoJsonSource;
import app.sonar.binding.MultiTypeHolder;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void firstRunDone() {
        System.setProperty("sonar.device.hosts", "127.0.0.1");
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("my_prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("isAdjustedValue", true)
                .putBoolean("isFinishCopyRecordFile", true)
                .putBoolean("isFinishCopySimData", true)
                .commit();
    }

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
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertEquals(View.GONE, dot(activity, 0));

        EventBus.getDefault().post(new MessageEvent(8007));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, dot(activity, 0));
        assertEquals(View.GONE, dot(activity, 1));

        activity.tabLayout.getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.viewPager.getCurrentItem());
    }

    /** J9: the max-brightness switch on the settings tab stores the choice and sets the window brightness. */
    @Test
    public void theMaxBrightnessSwitchOnTheSettingsTabSetsTheWindowBrightness() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.tabLayout.getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();
        OptionsFragment settings = null;
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof OptionsFragment) settings = (OptionsFragment) f;
        }
        int row = 0;
        while (!"KEY_MAXBRIGHTNESS".equals(((OptionBean) settings.topAdapter.items.get(row)).getTag())) row++;
        settings.topRecycler.measure(0, 0);
        settings.topRecycler.layout(0, 0, 1080, 1920);
        Switch maxBrightness = settings.topRecycler.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.switch_view);
        assertEquals(View.VISIBLE, maxBrightness.getVisibility());
        assertTrue(maxBrightness.isChecked());

        maxBrightness.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MultiTypeHolder.getInstance().getGlobalConfig().getMaxScreenBrightness());
        assertEquals(-1f, activity.getWindow().getAttributes().screenBrightness, 0f);

        maxBrightness.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MultiTypeHolder.getInstance().getGlobalConfig().getMaxScreenBrightness());
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0f);
    }

    /** The Map tab's pane has no view type: it shows the saved spots of every type, on the map and in its list. */
    @Test
    public void theMapTabShowsTheSpotsOfEveryType() {
        for (String type : new String[] {"KEY_BEAM_SIDE", "KEY_LIVE_DOWN"}) {
            ConfigBean spot = new ConfigBean();
            spot.setType(type);
            spot.setName(type);
            spot.setIsUserSave(true);
            spot.setLatitude(56.1f);
            spot.setLongitude(12.1f);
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
        assertEquals(2, markers.querySourceFeatures(null).size());
        map.findViewById(R.id.btn_marker_list).performClick();
        assertEquals(2, map.adapter.getItemCount());
    }
}
