/*
 * Hosts a bare LiveModeFragment after filling the activity-scoped BeamViewModel with a type key
 * and device id, as its parent would. It checks that the GL view the fragment creates carries both
 * values, and checks the frame size and channel index chosen for LiveMini forward. The fragment
 * must sit in both listener registries while shown and stay ready for playback after a detach and
 * attach cycle. Removing it must take it out of both registries.
 */
package app.live;

import app.sonar.binding.MultiTypeHolder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.device.ActivityRegistry;
import app.device.DialogCallback;

import com.caltelio.common.base.App;
import com.caltelio.live.view.opengl.LiveGLSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import viewmodel.BeamViewModel;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LiveModeFragmentTest {

    @Test
    public void hostsTheGlViewOfTheChosenTypeAndTakesTheDevicePacketsWhileShown() {
        MultiTypeHolder.getInstance().getGlobalConfig().setSimulator(false);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // what LiveContentFragment puts into the view model its GL child reads
        BeamViewModel model = new ViewModelProvider(activity).get(BeamViewModel.class);
        model.typeData.setValue("KEY_LIVEMINI_FORWARD");
        model.clientId.setValue("127.0.0.1:10260");

        LiveModeFragment fragment = new LiveModeFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The fragment's root view is the GL surface view itself.
        LiveGLSurfaceView view = (LiveGLSurfaceView) fragment.getView();
        assertEquals("KEY_LIVEMINI_FORWARD", view.primaryView.keyName);
        assertEquals("127.0.0.1:10260", view.primaryView.deviceId);
        // LiveMini forward keeps the device in mode 10; an unknown address is channel 10
        assertEquals(10, fragment.frameSize);
        assertEquals(10, fragment.channelIndex);
        assertTrue(ActivityRegistry.getInstance().listeners.contains(fragment));
        assertTrue(DialogCallback.getInstance().listeners.contains(fragment));
        // The view rebuilt on the same fragment takes the packets again.
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        assertTrue(fragment.isPlaybackReady());

        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        // Removal must unregister the fragment from both registries, not only tear down its view.
        assertFalse(ActivityRegistry.getInstance().listeners.contains(fragment));
        assertFalse(DialogCallback.getInstance().listeners.contains(fragment));
    }
}
