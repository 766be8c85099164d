/*
 * Shows the settings popup for the KEY_BEAM_SIDE config, finds the transmit row by its tag and
 * toggles it. It then checks that the cached config's flag flips and that 7004 is the newest
 * event, and that dismissing the popup posts 5003 and unregisters it from EventBus. There is no
 * @Before method: the test builds everything itself and registers only after the popup is shown.
 * tearDown only unregisters the test.
 */
package app.map.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import base.HostActivity;

import com.caltelio.common.model.ConfigBean;
import com.caltelio.common.model.MessageEvent;
import com.caltelio.common.model.OptionBean;

import config.ConfigCache;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import settings.SwitchViewHolder2;

// App from the manifest starts (database and global config).
@RunWith(RobolectricTestRunner.class)
public class SonarConfigPopupTest {
    private final List<Integer> codes = new ArrayList<>();

    @Subscribe
    public void onEvent(MessageEvent event) {
        codes.add(event.getCode());
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /** The popup lists the config's options; the transmit switch saves it and posts 7004; closing posts 5003. */
    @Test
    public void theTransmitRowSavesTheConfigAndClosingThePopupIsAnnounced() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        String type = "KEY_BEAM_SIDE";
        ConfigBean config = ConfigCache.getInstance().getConfig(type);
        // The flag is read before the popup is built, so both the expected toggle state and the
        // expected flip are relative to whatever the cache held.
        boolean transmitting = config.getIsVddEn();
        SonarConfigPopup popup = new SonarConfigPopup(Collections.singletonList("Down"), Collections.singletonList(config),
                activity, false, type, false, 0, 0);
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.END, 0, 0);
        EventBus.getDefault().register(this);

        RecyclerView list = popup.configList;
        // A manual layout at 640x4000 so that findViewHolderForAdapterPosition can find the
        // transmit row's holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 640, 4000);
        int row = -1;
        // Keeps the last index whose tag matches. With no match, row stays -1 and no holder is
        // found.
        for (int i = 0; i < popup.configAdapter.options.size(); i++) {
            if ("KEY_TRANSMIT".equals(((OptionBean) popup.configAdapter.options.get(i)).getTag())) row = i;
        }
        SwitchViewHolder2 holder = (SwitchViewHolder2) list.findViewHolderForAdapterPosition(row);
        assertEquals(transmitting, holder.toggle.isChecked());

        holder.toggle.performClick();

        // Read back through ConfigCache, so this checks the stored config rather than the holder's
        // state.
        assertEquals(!transmitting, ConfigCache.getInstance().getConfig(type).getIsVddEn());
        assertEquals(Integer.valueOf(7004), codes.get(codes.size() - 1));
        popup.dismiss();
        // 5003 is checked only after the main looper is drained, so any work posted by dismiss has
        // run first.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(5003), codes.get(codes.size() - 1));
        assertFalse(EventBus.getDefault().isRegistered(popup));
        // The page adapter still reports items after dismiss.
        assertTrue(popup.pageAdapter.getItemCount() > 0);
    }
}
