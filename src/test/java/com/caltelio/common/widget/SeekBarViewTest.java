/*
 * Binds a SeekBarView to a KEY_LIVE_DOWN config under KEY_CONTRAST, moves its bar twice and checks
 * when each effect happens: the config and the click callback change at once, and a single
 * code-7001 event reaches the default bus only once 300 ms of looper time have passed.
 */
package com.caltelio.common.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.caltelio.common.model.ConfigBean;
import com.caltelio.common.model.MessageEvent;
import com.caltelio.common.model.OptionBean;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Dragging the contrast slider sets the config at once and tells the view once, 300 ms later. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SeekBarViewTest {
    private final List<MessageEvent> events = new ArrayList<>();

    @Subscribe
    public void onEvent(MessageEvent event) {
        events.add(event);
    }

    /**
     * Unregisters the test from the shared default bus even when an assertion fails, so a later
     * test does not receive its events.
     */
    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void dragSetsTheContrastAndPostsOneRefreshAfterTheLastChange() {
        EventBus.getDefault().register(this);
        SeekBarView view = new SeekBarView(RuntimeEnvironment.getApplication(), null);
        ConfigBean config = new ConfigBean();
        config.setType("KEY_LIVE_DOWN");
        config.setContrastPercent(75);
        List<Float> values = new ArrayList<>();
        view.bindConfig(config, new OptionBean("KEY_CONTRAST"));
        view.setViewBtnClick(values::add);
        // Contrast 75 shows as progress 30; after progress 45 the config holds 60, while the
        // callback gets the raw progress values 40 and 45.
        assertEquals(30, view.seekBar.getProgress());

        view.seekBar.setProgress(40);
        view.seekBar.setProgress(45);
        // Both changes happen at the same clock time and yield one event: none at 299 ms, one at
        // 300 ms, carrying the config type.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(299));
        assertEquals(60f, config.getContrastPercent(), 0f);
        assertEquals(List.of(40f, 45f), values);
        assertEquals(0, events.size());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(1, events.size());
        assertEquals(7001, events.get(0).getCode());
        assertEquals("KEY_LIVE_DOWN", events.get(0).getStr());
    }
}
