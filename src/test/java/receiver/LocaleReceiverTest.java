/*
 * Checks that a locale-change broadcast makes the app post one MessageEvent with code 1004, while
 * a time-change broadcast posts none. The test object subscribes itself to the default EventBus
 * and records each event code in codes.
 */
package receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.caltelio.common.model.MessageEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocaleReceiverTest {
    public final List<Integer> codes = new ArrayList<>();

    /**
     * EventBus calls this for every MessageEvent posted while the test is registered.
     */
    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        codes.add(event.getCode());
    }

    @Test
    public void languageChangeAsksForTheUnitsOfTheNewLanguage() {
        Application app = RuntimeEnvironment.getApplication();
        // The unregister in finally keeps a failing test from leaving this object on the
        // process-wide default bus.
        EventBus.getDefault().register(this);
        try {
            // The time change is a control: the expected list holds a single code, so it must post
            // nothing.
            app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
            app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
            // Idling delivers both broadcasts and any events they post.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals(List.of(1004), codes);
    }
}
