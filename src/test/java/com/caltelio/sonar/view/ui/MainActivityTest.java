package com.caltelio.sonar.view.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.caltelio.common.model.MessageEvent;
import com.caltelio.sonar.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
