/*
 * Robolectric tests of LiveCombActivity opened for a LiveMini combo device. open() first writes
 * process-wide state: it turns simulator mode off and parses default user and engineer parameter
 * sets from JSON. Only then does it build the activity with the mode key and the device address.
 * preview() fetches the fragment placed in the preview container. One test checks that the lock
 * button toggles pausing, the keep-alive timer and the bottom bar; the other starts a device
 * process on a loopback host and waits for frames on both beams.
 */
package com.caltelio.live.view.ui;

import app.sonar.binding.MultiTypeHolder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import app.device.DeviceLinkTest;
import app.live.LiveDeviceConfigTest;
import app.live.LiveMiniFragment;
import app.live.render.LiveGLRenderer;
import app.render.GlStandIn;
import app.sonar4.NetworkLoopTest;

import com.caltelio.common.base.App;
import com.caltelio.common.model.DefaultParameters;
import com.caltelio.common.model.sonar.EngineerParameters;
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
@Config(sdk = 35, shadows = {GlStandIn.Gles20.class, GlStandIn.Gles30.class})
public class LiveCombActivityTest {

    // Every test opens through here because DefaultParameters' static fields and the global config
    // are shared by the whole process, so they must be set before the activity is built.
    static ActivityController<LiveCombActivity> open(String device) {
        MultiTypeHolder.getInstance().getGlobalConfig().setSimulator(false);
        // test values for the hidden default sets of the two LiveMini beams
        DefaultParameters.userParameters = new Gson().fromJson(
                "{pickaxeDownView:{range:10},pickaxeForwardView:{range:20}}", UserParameters.class);
        // Both beams get the same engineer set; its only non-empty value is the pulse-length bound
        // b0 of 100, and the other sections parse as empty objects.
        String beam = "{probe_position:{},tx_param:{},afe:{},tgc_gain:{},pulse_length_upper_bound:{b0:100},"
                + "bottom_detection:{},tvg:{}}";
        DefaultParameters.engineerParameters = new Gson().fromJson(
                "{pickaxeDownView:" + beam + ",pickaxeForwardView:" + beam + "}", EngineerParameters.class);
        // "KEY" selects the combo mode and "KEY2" carries the device as host:port; setup() runs
        // create, start and resume before returning.
        Intent intent = new Intent(App.appContext, LiveCombActivity.class)
                .putExtra("KEY", "KEY_LIVEMINI_COMBO").putExtra("KEY2", device);
        return Robolectric.buildActivity(LiveCombActivity.class, intent).setup();
    }

    static LiveMiniFragment preview(LiveCombActivity activity) {
        return (LiveMiniFragment) activity.getSupportFragmentManager().findFragmentById(R.id.previewContainer);
    }

    @Test
    public void lockPausesBothBeamsAndUnlockResumesThem() {
        ActivityController<LiveCombActivity> controller = open("127.0.0.1:10260");
        LiveCombActivity activity = controller.get();
        LiveMiniFragment preview = preview(activity);
        // both channels of the combo device are decoded, the keep-alive timer runs
        assertEquals("KEY_LIVEMINI_COMBO", preview.modeKey);
        assertTrue(preview.timerDisposable != null);

        // The first click locks: the preview pauses, its timer reference is cleared and the bottom
        // bar shows; the second click reverses all three, with a new timer.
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

    @Test
    public void theLiveMiniDevicesForwardAndDownFramesReachTheirRenderers() throws Exception {
        System.setProperty("sonar.device.hosts", "127.0.0.21");
        Process device = DeviceLinkTest.startDevice("host=127.0.0.21", "family=LIVEMINI");
        try {
            NetworkLoopTest.Companion.linkLive("127.0.0.21");
            ActivityController<LiveCombActivity> controller = open("127.0.0.21:10260");
            LiveGLRenderer gl = preview(controller.get()).glSurfaceView.renderer;
            gl.onSurfaceCreated(null, null);  // no GL thread here
            // await polls until both the down and forward track renderers report their first data;
            // assertTrue fails if it gives up first.
            assertTrue(LiveDeviceConfigTest.await(() -> gl.downTrackRenderer.firstDataSent && gl.forwardTrackRenderer.firstDataSent));
            controller.pause().stop().destroy();
        } finally {
            device.destroy();
        }
    }
}
