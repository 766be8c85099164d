/*
 * Hosts a Live down LiveContentFragment in a Robolectric activity and checks its auto range. The
 * test posts bottom events on the EventBus and reads the resulting range back from the cached
 * ConfigBean. The default parameter sets are replaced with small JSON, so the maximum auto depth
 * is 40 and the starting range is 30. showLiveDown is also used by other tests to host the same
 * view with the same arguments.
 */
package app.live;

import app.sonar.binding.MultiTypeHolder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.caltelio.common.model.ConfigBean;
import com.caltelio.common.model.DefaultParameters;
import com.caltelio.common.model.MessageEvent;
import com.caltelio.common.model.sonar.EngineerParameters;
import com.caltelio.common.model.sonar.UserParameters;
import com.caltelio.live.R;
import com.google.gson.Gson;

import config.ConfigCache;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LiveContentFragmentTest {
    /**
     * The fragment acts only on events for this endpoint; events tagged with another endpoint must
     * leave the range unchanged.
     */
    static final String DEVICE = "127.0.0.1:10260";

    @Test
    public void autoRangeFollowsTheBottomAndStepsOutWhenItIsLost() {
        MultiTypeHolder.getInstance().getGlobalConfig().setSimulator(false);
        // test values for the hidden default sets of the Live down view
        DefaultParameters.engineerParameters = new Gson().fromJson("{liveDownView:{bottom_detection:"
                + "{maxAutoDepth:40}}}", EngineerParameters.class);
        DefaultParameters.userParameters = new Gson().fromJson("{liveDownView:{range:30,depth:30}}",
                UserParameters.class);
        // The test reads the range the fragment sets from this same cached config object, so it is
        // reset to 30 before the fragment starts.
        ConfigBean config = ConfigCache.getInstance().getConfig("KEY_LIVE_DOWN");
        config.setRange(30f);
        config.setTargetEnhanceLevel("Off");

        LiveContentFragment fragment = showLiveDown(DEVICE);
        assertTrue(fragment.getChildFragmentManager().findFragmentById(R.id.live_mode_container)
                instanceof LiveModeFragment);

        // auto range on: a bottom at 12 m sets the range to 16 m (12 m at about 85 %)
        fragment.rangeView.autoStateListener.onAutoStateChanged(true);
        // Code 8014 carries the bottom depth and the endpoint; idling the main looper runs the
        // queued UI work before the label is read.
        EventBus.getDefault().post(new MessageEvent(8014, 12f, DEVICE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("12.0 m", fragment.bottomDepthText.getText().toString());
        // With auto range on, the 12 m bottom moves the range from 30 to 16.
        assertEquals(16f, config.getRange(), 0f);
        // another device's bottom is not this view's
        EventBus.getDefault().post(new MessageEvent(8014, 5f, "127.0.0.2:10260"));
        assertEquals(16f, config.getRange(), 0f);

        // bottom lost: the range steps out by 2 m (metric, from 10 m)
        MessageEvent lost = new MessageEvent(8015);
        // The lost event is built from its code alone, so the endpoint has to be set separately
        // for the fragment to accept it.
        lost.setClientId(DEVICE);
        EventBus.getDefault().post(lost);
        shadowOf(Looper.getMainLooper()).idle();
        // The step-out is added to the 16 m range: 16 + 2 = 18.
        assertEquals(18f, config.getRange(), 0f);

        // commitNow runs the removal and the fragment's teardown before the test returns.
        fragment.getParentFragmentManager().beginTransaction().remove(fragment).commitNow();
    }

    /** The Live down view of device, hosted as the screens host it. */
    public static LiveContentFragment showLiveDown(String device) {
        // setup() takes the activity through create, start and resume, so the fragment commit can
        // attach views.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LiveContentFragment fragment = new LiveContentFragment();
        Bundle args = new Bundle();
        // The fragment receives the view key under KEY and the device endpoint under KEY2.
        args.putString("KEY", "KEY_LIVE_DOWN");
        args.putString("KEY2", device);
        fragment.setArguments(args);
        // commitNow attaches synchronously, so the returned fragment already has its views.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }
}
