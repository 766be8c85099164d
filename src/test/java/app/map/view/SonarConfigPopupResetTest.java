/*
 * Checks the settings popup's A/B config switch, plus the engineer page's save-as-default and
 * reset buttons. show builds a host activity, constructs and shows the popup, and then registers
 * the test on EventBus, so codes holds only events posted after the popup is shown. show also
 * stores the popup that tearDown dismisses, so every test must call it before it ends. Rows are
 * reached through SonarConfigPagesTest.row, which lays the list out first.
 */
package app.map.view;

import static app.map.view.SonarConfigPagesTest.row;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.sonar.ui.UnitUtils;

import base.HostActivity;

import com.caltelio.common.base.App;
import com.caltelio.common.model.ConfigBean;
import com.caltelio.common.model.DefaultParameters;
import com.caltelio.common.model.MessageEvent;
import com.caltelio.common.model.OptionEnginnerBean;
import com.caltelio.common.model.TabBean;
import com.caltelio.common.model.sonar.EngineerParameters;
import com.caltelio.common.model.sonar.UserParameters;
import com.google.gson.Gson;

import config.ConfigCache;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import settings.GroupViewHolder;
import settings.OptionEngineerHolder;
import settings.OptionListAdapter;

/** The settings popup's A/B config switch, and the engineer page's "save as default" and "reset". */
@RunWith(RobolectricTestRunner.class)
public class SonarConfigPopupResetTest {
    private final List<Integer> codes = new ArrayList<>();
    private SonarConfigPopup popup;

    @Subscribe
    public void onEvent(MessageEvent event) {
        codes.add(event.getCode());
    }

    private SonarConfigPopup show(List<String> titles, List<ConfigBean> configs, String type, boolean switcher) {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        popup = new SonarConfigPopup(titles, configs, activity, false, type, switcher, android.R.drawable.star_on, android.R.drawable.star_off);
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.END, 0, 0);
        EventBus.getDefault().register(this);
        return popup;
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        popup.dismiss();
    }

    /** Tab B shows the second config's options under its name; tab A brings the first back. */
    @Test
    public void theSwitcherShowsTheOptionsOfTheTappedConfig() {
        // Two distinct configs are taken from ConfigCache, so identity checks can tell which one
        // the adapter holds.
        ConfigBean side = ConfigCache.getInstance().getConfig("KEY_BEAM_SIDE"), down = ConfigCache.getInstance().getConfig("KEY_BEAM_DOWN");
        // The type is empty and the switcher flag is true; with that flag, the switch bar must be
        // visible.
        show(List.of("side", "down"), List.of(side, down), "", true);
        assertEquals(View.VISIBLE, popup.switchBar.getVisibility());

        // Tab B points the adapter at the second entries of both lists. The title view shows the
        // mode text UnitUtils gives for KEY_BEAM_DOWN.
        popup.tabSecond.performClick();
        assertSame(down, ((OptionListAdapter) popup.configList.getAdapter()).config);
        assertEquals("down", ((OptionListAdapter) popup.configList.getAdapter()).title);
        assertEquals(App.appContext.getString(UnitUtils.getModeIconRes("KEY_BEAM_DOWN")), popup.titleView.getText().toString());

        // assertSame checks identity, so the adapter must hold the very ConfigBean it was given,
        // not an equal copy.
        popup.tabFirst.performClick();
        assertSame(side, ((OptionListAdapter) popup.configList.getAdapter()).config);
    }

    /** An edited engineer value saved as default is written to the defaults file; reset drops the file and reloads the vault's set. */
    @Test
    public void saveAsDefaultWritesTheEditedValueAndResetDropsIt() throws Exception {
        String type = "KEY_LIVE_DOWN";
        DefaultParameters.userParameters = new Gson().fromJson("{liveDownView:{range:30,depth:30}}", UserParameters.class);
        // bs starts at 2 here, so reading 7.5 after the save can only come from the edit.
        DefaultParameters.engineerParameters = new Gson().fromJson("{liveDownView:{bs:2,bw_gain:[],bottom_detection:{},"
                + "sector_seam:{},afe:{},tx_param:{},pulse_length_upper_bound:{},probe_position:{},tgc_gain:{}}}", EngineerParameters.class);
        show(List.of("Down"), List.of(ConfigCache.getInstance().getConfig(type)), type, false);
        // No tab builder offers the engineer page; it is added the way the tabs hold pages.
        popup.pageAdapter.tabs.add(new TabBean("MENU_ENGINNER", 0, false));
        popup.pageAdapter.notifyDataSetChanged();
        // The engineer tab was appended last, so its row in fileList is at tabs.size() - 1.
        row(popup.fileList, popup.pageAdapter.tabs.size() - 1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int group = 0;
        while (!"bs".equals(((OptionEnginnerBean) popup.pageList.get(group)).getKey())) group++;
        row(popup.configList, group).itemView.performClick();
        ((OptionEngineerHolder) row(((GroupViewHolder) row(popup.configList, group)).subItemList, 0)).valueEdit.setText("7.5");

        popup.getContentView().findViewById(2131296358).performClick(); // save as default

        // The save updates the in-memory set and also writes the defaults file under files/json,
        // which must contain "bs":7.5.
        EngineerParameters saved = DefaultParameters.engineerParameters;
        assertEquals(7.5f, saved.getLiveDownView().getBs(), 0f);
        File file = new File(App.appContext.getFilesDir(), "json/engineer-default-parameters.json");
        assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("\"bs\":7.5"));
        // Save-as-default posts 7007 and then 6003.
        assertEquals(List.of(7007, 6003), codes.subList(codes.size() - 2, codes.size()));

        popup.getContentView().findViewById(2131296353).performClick(); // reset

        // Reset deletes the defaults file and installs a new engineer set object. It posts the
        // same pair again, so the last four codes are that pair twice.
        assertFalse(file.exists());
        assertNotSame(saved, DefaultParameters.engineerParameters);
        assertEquals(List.of(7007, 6003, 7007, 6003), codes.subList(codes.size() - 4, codes.size()));
    }
}
