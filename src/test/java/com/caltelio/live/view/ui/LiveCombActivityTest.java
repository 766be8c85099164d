package com.caltelio.live.view.ui;

import app.sonar.binding.MultiTypeHolder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import app.live.LiveMiniFragment;

import com.caltelio.common.base.App;
import com.caltelio.common.model.DefaultParameters;
import com.caltelio.common.model.sonar.UserParameters;
import com.google.gson.Gson;
import com.caltelio.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LiveCombActivityTest {

    @Test
    public void lockPausesBothBeamsAndUnlockResumesThem() {
        MultiTypeHolder.getInstance().getGlobalConfig().setSimulator(false);
        // test values for the hidden default sets of the two LiveMini beams
        DefaultParameters.userParameters = new Gson().fromJson(
                "{pickaxeDownView:{range:10},pickaxeForwardView:{range:20}}", UserParameters.class);
        Intent intent = new Intent(App.appContext, LiveCombActivity.class)
                .putExtra("KEY", "KEY_LIVEMINI_COMBO").putExtra("KEY2", "127.0.0.1:10260");
        ActivityController<LiveCombActivity> controller = Robolectric.buildActivity(LiveCombActivity.class, intent).setup();
        LiveCombActivity activity = controller.get();
        LiveMiniFragment preview = (LiveMiniFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.previewContainer);
        // both channels of the combo device are decoded, the keep-alive timer runs
        assertEquals("KEY_LIVEMINI_COMBO", preview.modeKey);
        assertTrue(preview.timerDisposable != null);

        activity.lockButton.performClick();
        assertTrue(preview.paused);
        assertNull(preview.timerDisposable);
        assertEquals(View.VISIBLE, activity.bottomBar.getVisibility());

        activity.lockButton.performClick();
        assertFalse(preview.paused);
        assertTrue(preview.timerDisposable != null);
        assertEquals(View.GONE, activity.bottomBar.getVisibility());
        controller.pause().stop().destroy();
    }
}
