/*
 * Feeds water temperatures for one device and view to DynamicParameters and checks when it swaps
 * the coefficient table, what speed SoundSpeedCache then holds, and which events go out on the
 * default bus. Fresh water is set in the global config before the first reading.
 */
package com.caltelio.live.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;


import app.sonar.binding.MultiTypeHolder;
import app.sonar.ui.SoundSpeedCache;
import app.support.AppUtils;

import com.caltelio.common.base.App;
import com.caltelio.common.model.MessageEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DynamicParametersTest {
    final List<MessageEvent> events = new ArrayList<>();

    @Subscribe
    public void onEvent(MessageEvent event) {
        events.add(event);
    }

    @Test
    public void waterTemperatureSwapsTheCoefficientTableOnlyWhenItMovesMoreThanADegree() {
        MultiTypeHolder.getInstance().getGlobalConfig().setWatertype("KEY_WATERTYPE_VALUE_FRESHWATER");
        EventBus.getDefault().register(this);
        String device = "127.0.0.9:10260";
        // before any reading the table for 1500 m/s is used
        byte[] table = DynamicParameters.getHexData(device, "KEY_LIVE_DOWN");
        assertArrayEquals(AppUtils.readAssetBytes(App.appContext, "hex/live_coe_c1500.hex"), table);

        // 12 degrees in fresh water: the 1460 m/s table replaces it
        DynamicParameters.updateVelocityCheck(device, "KEY_LIVE_DOWN", 12f);
        // The first argument is evaluated before the assignment, so the old table is compared with
        // the new one, and table then holds the new one for the assertSame below.
        assertNotSame(table, table = DynamicParameters.getHexData(device, "KEY_LIVE_DOWN"));
        assertEquals(1460f, SoundSpeedCache.getSpeed(device, "KEY_LIVE_DOWN"), 0f);
        assertEquals(6004, events.get(0).getCode());
        assertEquals("KEY_LIVE_DOWN", events.get(0).getStr());

        // 12.9 is within a degree of the last reading: nothing is reloaded; 17 degrees is 1480 m/s
        DynamicParameters.updateVelocityCheck(device, "KEY_LIVE_DOWN", 12.9f);
        // assertSame shows the 12.9 reading kept the same array instance; the count of 2 after the
        // 17 degree reading shows 12.9 posted nothing and 17 posted one event.
        assertSame(table, DynamicParameters.getHexData(device, "KEY_LIVE_DOWN"));
        DynamicParameters.updateVelocityCheck(device, "KEY_LIVE_DOWN", 17f);
        assertEquals(1480f, SoundSpeedCache.getSpeed(device, "KEY_LIVE_DOWN"), 0f);
        assertEquals(2, events.size());
        EventBus.getDefault().unregister(this);
    }
}
