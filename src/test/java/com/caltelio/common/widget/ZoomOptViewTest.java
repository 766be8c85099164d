/*
 * Tests ZoomOptView in metric units. On the brightness option a label tap turns auto on and a
 * manual step turns it off; on the range option steps are 1 below 10 and 2 from 10 up, within 1 to
 * 80. DbCore is opened before the shared global config is read, and units are set before the view
 * is created.
 */
package com.caltelio.common.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.LinearLayout;

import app.sonar.binding.MultiTypeHolder;

import com.caltelio.common.greendao.DbCore;
import com.caltelio.common.model.GlobalConfigBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The range control switches auto on with a tap and off with a manual step, and steps by unit. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZoomOptViewTest {

    @Test
    public void tapTurnsAutoOnAndAManualStepTurnsItOff() {
        Application app = RuntimeEnvironment.getApplication();
        DbCore.init(app);
        GlobalConfigBean global = MultiTypeHolder.getInstance().getGlobalConfig();
        global.setUnits("KEY_UNITS_VALUE_METRIC");
        global.setMultiTerminalMode("OFF");
        ZoomOptView view = new ZoomOptView(app, null);
        List<Boolean> auto = new ArrayList<>();
        List<Float> values = new ArrayList<>();
        view.setAutoStateChange(auto::add);
        view.setViewBtnClick(values::add);
        // Starting at 50, the tap reports true to the auto callback and shows the indicator; the
        // increase step then reports false, hides it and moves the value by 1 to 51, shown as
        // "51%".
        view.initMode("KEY_LIVE_DOWN", 10f, "KEY_OPTVIEW_BRIGHTNESS", LinearLayout.VERTICAL, true);
        view.setData(50f);

        view.valueText.performClick();
        assertEquals(View.VISIBLE, view.indicator.getVisibility());
        view.increaseButton.performClick();
        assertEquals(List.of(true, false), auto);
        assertEquals(View.GONE, view.indicator.getVisibility());
        assertEquals(List.of(51f), values);
        assertEquals("51%", view.valueText.getText().toString());
    }

    @Test
    public void metricRangeStepsByOneBelowTenAndByTwoAbove() {
        Application app = RuntimeEnvironment.getApplication();
        DbCore.init(app);
        MultiTypeHolder.getInstance().getGlobalConfig().setUnits("KEY_UNITS_VALUE_METRIC");
        ZoomOptView view = new ZoomOptView(app, null);
        view.initMode("KEY_LIVE_DOWN", 10f, "KEY_OPTVIEW_RANGE", LinearLayout.VERTICAL, false);
        // Traced: 9 up is 10, 10 up is 12, 12 down is 10, 10 down is 9, so at 10 the step size
        // depends on direction. At 80, the maximum, an upward step changes nothing and
        // currentValue stays 9.
        view.stepValue(9f, true);
        assertEquals(10f, view.currentValue, 0f);
        view.stepValue(10f, true);
        assertEquals(12f, view.currentValue, 0f);
        view.stepValue(12f, false);
        assertEquals(10f, view.currentValue, 0f);
        view.stepValue(10f, false);
        assertEquals(9f, view.currentValue, 0f);
        view.stepValue(80f, true);
        assertEquals(9f, view.currentValue, 0f);
        assertFalse(view.isRangeLocked());
        assertTrue(view.minValue == 1f && view.maxValue == 80f);
    }
}
