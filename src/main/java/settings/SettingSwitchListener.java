/*
 * Routes one switch callback to one of five unrelated actions, chosen by type. These are: the
 * fine-grid flag in the per-screen ConfigBean, enabling a dialog's confirm button, three global
 * flags keyed by option tag, the simulator switch, and the multi-terminal switch. The global
 * settings are changed by read-modify-write on the config from MultiTypeHolder.getInstance(),
 * which is written back before any event is posted.
 */
package settings;

import android.widget.CompoundButton;

import com.caltelio.common.iprovider.ModuleService;
import com.caltelio.common.model.ConfigBean;
import com.caltelio.common.model.GlobalConfigBean;
import com.caltelio.common.model.MessageEvent;
import com.caltelio.common.model.MultiTerminalMode;
import com.caltelio.common.model.OptionBean;
import com.caltelio.sonar.view.ui.PlayBackInfoActivity;
import com.caltelio.sonar.view.ui.SettingMultiTerminalActivity;

import app.map.view.OptionDialogFragment;
import app.sonar.binding.EventPoster;
import app.sonar.binding.MultiTypeHolder;

import config.ConfigCache;

import org.greenrobot.eventbus.EventBus;

import G2.MenuHelper;

public final class SettingSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final int type;
    public final Object owner;

    /**
     * owner must match type: 0 SettingsAdapter, 1 OptionDialogFragment, 2 OptionBean, 3
     * PlayBackInfoActivity, any other value SettingMultiTerminalActivity. A mismatch throws
     * ClassCastException on the first toggle.
     */
    public SettingSwitchListener(Object obj, int i) {
        this.type = i;
        this.owner = obj;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        switch (type) {
            case 0:
                SettingsAdapter markerTabAdapter = (SettingsAdapter) owner;
                ((ConfigBean) markerTabAdapter.config).setFineGrid(z);
                ConfigCache.getInstance().save((ConfigBean) markerTabAdapter.config);
                EventBus.getDefault().post(new MessageEvent(7006, ((ConfigBean) markerTabAdapter.config).getType()));
                return;
            case 1:
                ((OptionDialogFragment) owner).confirmButton.setEnabled(z);
                return;
            case 2:
                OptionBean optionBean = (OptionBean) owner;
                GlobalConfigBean globalConfig = MultiTypeHolder.getInstance().getGlobalConfig();
                // Only the brightness flag posts an event, carrying the new state. A tag matching
                // none of the three branches changes nothing.
                if ("KEY_OOWDETECTION".equals(optionBean.getTag())) {
                    globalConfig.setOowdetection(z);
                    MultiTypeHolder.getInstance().setGlobalConfig(globalConfig);
                } else if ("KEY_AUTOTXPOWER".equals(optionBean.getTag())) {
                    globalConfig.setAutotxpower(z);
                    MultiTypeHolder.getInstance().setGlobalConfig(globalConfig);
                } else if ("KEY_MAXBRIGHTNESS".equals(optionBean.getTag())) {
                    globalConfig.setMaxScreenBrightness(z);
                    MultiTypeHolder.getInstance().setGlobalConfig(globalConfig);
                    EventBus.getDefault().post(new MessageEvent(1006, Boolean.valueOf(z)));
                    return;
                }
                return;
            case 3:
                PlayBackInfoActivity playBackInfoActivity = (PlayBackInfoActivity) owner;
                // The activity's own globalConfig object is changed and stored. Event 1003 is
                // posted before event 1001, which carries the new state.
                playBackInfoActivity.globalConfig.setSimulator(z);
                MultiTypeHolder.getInstance().setGlobalConfig(playBackInfoActivity.globalConfig);
                EventBus.getDefault().post(new MessageEvent(1003));
                EventBus.getDefault().post(new MessageEvent(1001, Boolean.valueOf(z)));
                // Turning the simulator on sets the data service's current rev to 2. Turning it
                // off leaves that value as it was.
                if (z) {
                    ModuleService.getAioDataService().setCurrentRev(2);
                    return;
                }
                return;
            default:
                SettingMultiTerminalActivity settingMultiTerminalActivity = (SettingMultiTerminalActivity) owner;
                // Turning on rebuilds the option list and shows it (0 is View.VISIBLE) but does
                // not change the stored mode. Turning off hides the list (8 is View.GONE) and
                // stores mode OFF.
                if (z) {
                    settingMultiTerminalActivity.items = MenuHelper.buildMultiTerminalOptions();
                    settingMultiTerminalActivity.adapter.setItems(settingMultiTerminalActivity.items);
                    settingMultiTerminalActivity.recyclerView.setVisibility(0);
                    return;
                }
                settingMultiTerminalActivity.recyclerView.setVisibility(8);
                GlobalConfigBean globalConfig2 = MultiTypeHolder.getInstance().getGlobalConfig();
                globalConfig2.setMultiTerminalMode(MultiTerminalMode.OFF.getValue());
                MultiTypeHolder.getInstance().setGlobalConfig(globalConfig2);
                // Code 1003 is also posted by the simulator switch. Event 1007 is posted only
                // here.
                EventBus.getDefault().post(new MessageEvent(1003));
                EventPoster.postEvent(1007, EventBus.getDefault());
                return;
        }
    }
}
