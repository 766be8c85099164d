/*
 * Opens the SonarConfigPopup for the KEY_BEAM_SIDE config in a HostActivity under Robolectric and
 * checks what its option rows do. Before each test the popup is shown, item animation is turned
 * off so row changes apply at once, and the test subscribes to the default EventBus so each
 * MessageEvent the rows post is collected in order. row() lays the list out and finds the holder
 * whose OptionBean has a given tag. The tests click its widgets, then compare ConfigCache with the
 * last event. One test rebinds a switch holder to another option to check that the toggle's new
 * state does not write into the first option.
 */
package app.map.view;

import static org.junit.Assert.assertEquals;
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
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import settings.MultiOptionHolder;
import settings.SwitchViewHolder2;

/** The settings popup's switch and value-pick rows of a side-scan view store the config and tell the views. */
@RunWith(RobolectricTestRunner.class)
public class OptionRowsTest {
    static final String TYPE = "KEY_BEAM_SIDE";
    /**
     * Filled by onEvent in posting order; last() reads the newest entry and throws an index error
     * if no event arrived.
     */
    private final List<MessageEvent> events = new ArrayList<>();
    private HostActivity activity;
    private SonarConfigPopup popup;

    @Subscribe
    public void onEvent(MessageEvent event) {
        events.add(event);
    }

    @Before
    public void openPopup() {
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        popup = new SonarConfigPopup(Collections.singletonList("Side"), Collections.singletonList(ConfigCache.getInstance().getConfig(TYPE)),
                activity, false, TYPE, false, 0, 0);
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.END, 0, 0);
        popup.configList.setItemAnimator(null);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        popup.dismiss();
    }

    /** Lays the option list out and returns the holder of the row with this tag. */
    private RecyclerView.ViewHolder row(String tag) {
        RecyclerView list = popup.configList;
        // The list is made 8000 px tall so every option row gets a view holder, since
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 640, 8000);
        for (int i = 0; i < popup.configAdapter.options.size(); i++) {
            // Returns null when no option has the tag; the caller's cast then passes that null on.
            if (tag.equals(((OptionBean) popup.configAdapter.options.get(i)).getTag())) return list.findViewHolderForAdapterPosition(i);
        }
        return null;
    }

    private MessageEvent last() {
        return events.get(events.size() - 1);
    }

    @Test
    public void theFlipSwitchStoresTheConfigAndAsksTheViewToRedraw() {
        // The stored value is read first so the test works whichever way flip was saved before.
        boolean flipped = ConfigCache.getInstance().getConfig(TYPE).getFlipped();
        SwitchViewHolder2 flip = (SwitchViewHolder2) row("KEY_FLIP");
        assertEquals(flipped, flip.toggle.isChecked());

        flip.toggle.performClick();

        assertEquals(!flipped, ConfigCache.getInstance().getConfig(TYPE).getFlipped());
        // 7001 is posted with TYPE in getStr so the view of that type redraws.
        assertEquals(7001, last().getCode());
        assertEquals(TYPE, last().getStr());
    }

    @Test
    public void aSwitchRowReboundToAnotherOptionLeavesTheFirstOptionsSettingAsItWas() {
        boolean flipped = ConfigCache.getInstance().getConfig(TYPE).getFlipped();
        SwitchViewHolder2 flip = (SwitchViewHolder2) row("KEY_FLIP");
        // The row's current title key is reused, so only the tag and the checked value differ in
        // the new bean.
        int title = ((OptionBean) popup.configAdapter.options.get(flip.getAdapterPosition())).getKey();

        // The new bean has another tag and the opposite value: the toggle must follow it, but the
        // stored KEY_BEAM_SIDE flip must not change.
        flip.bind(new OptionBean("KEY_ASCAN", title, !flipped), flip.getAdapterPosition());

        assertEquals(!flipped, flip.toggle.isChecked());
        assertEquals(flipped, ConfigCache.getInstance().getConfig(TYPE).getFlipped());
    }

    @Test
    public void aColourMapPickedFromTheOpenedListIsStoredShownAndAnnounced() {
        MultiOptionHolder colours = (MultiOptionHolder) row("KEY_COLORMAP");
        RecyclerView choices = (RecyclerView) colours.childContainer;
        assertEquals(View.GONE, choices.getVisibility());
        colours.itemView.performClick();
        // The holder is fetched again after the click, since opening the row may rebind or replace
        // it.
        colours = (MultiOptionHolder) row("KEY_COLORMAP");
        choices = (RecyclerView) colours.childContainer;
        assertEquals(View.VISIBLE, choices.getVisibility());

        List<OptionBean> options = ((OptionBean) popup.configAdapter.options.get(colours.getAdapterPosition())).getSubList();
        // The index depends on the stored colour map, so the test can run whatever value an
        // earlier run stored.
        int pick = "coolwarm".equals(ConfigCache.getInstance().getConfig(TYPE).getColorMapSrcFile()) ? 3 : 2;
        OptionBean choice = options.get(pick);
        choices.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        // The child list is laid out on its own so the chosen position has a view holder to click.
        choices.layout(0, 0, 640, 4000);
        choices.findViewHolderForAdapterPosition(pick).itemView.performClick();

        assertEquals(choice.getTag(), ConfigCache.getInstance().getConfig(TYPE).getColorMapSrcFile());
        // The row's value text shows the chosen option's string resource.
        assertEquals(activity.getString(choice.getKey()), colours.valueText.getText().toString());
        // 7003 announces the colour map change for TYPE.
        assertEquals(7003, last().getCode());
        assertEquals(TYPE, last().getStr());
    }
}
