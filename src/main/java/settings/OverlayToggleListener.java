/*
 * Applies a settings switch to the ConfigBean held by SettingsAdapter, choosing the setting by the
 * option's tag. Each branch follows the same order. It sets the config field, saves the whole bean
 * through ConfigCache, then mirrors the state in the OptionBean's flag. After that it posts an
 * event carrying the config type. A tag matching no branch changes nothing.
 */
package settings;

import android.widget.CompoundButton;

import com.caltelio.common.base.App;
import com.caltelio.common.model.ConfigBean;
import com.caltelio.common.model.MessageEvent;
import com.caltelio.common.model.OptionBean;

import app.sonar.binding.MultiTypeHolder;

import config.ConfigCache;

import org.greenrobot.eventbus.EventBus;

public final class OverlayToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingsAdapter markerListener;
    public final OptionBean option;
    public final int position;

    public OverlayToggleListener(SettingsAdapter markerTabAdapter, OptionBean optionBean, int i) {
        this.markerListener = markerTabAdapter;
        this.option = optionBean;
        this.position = i;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        SettingsAdapter markerTabAdapter = this.markerListener;
        ConfigBean configBean = (ConfigBean) markerTabAdapter.config;
        OptionBean optionBean = this.option;
        // The grid overlay posts 7006, the code SettingSwitchListener also uses for the fine grid.
        // It is the only branch that redraws its own row.
        if ("OVERLAY_GRID".equals(optionBean.getTag())) {
            configBean.setIsRangeLinesShow(z);
            ConfigCache.getInstance().save(configBean);
            optionBean.setFlag(z);
            EventBus.getDefault().post(new MessageEvent(7006, configBean.getType()));
            int i = this.position;
            markerTabAdapter.notifyItemChanged(i);
        } else if ("OVERLAY_VOLTAGE".equals(optionBean.getTag())) {
            configBean.setIsSupplyVoltageShow(z);
            ConfigCache.getInstance().save(configBean);
            optionBean.setFlag(z);
            EventBus.getDefault().post(new MessageEvent(7009, configBean.getType()));
        } else if ("OVERLAY_TEMPERATURE".equals(optionBean.getTag())) {
            configBean.setIsWaterTemperatureShow(z);
            ConfigCache.getInstance().save(configBean);
            optionBean.setFlag(z);
            EventBus.getDefault().post(new MessageEvent(7009, configBean.getType()));
        } else if ("OVERLAY_DEPTH".equals(optionBean.getTag())) {
            configBean.setIsBottomDepthShow(z);
            ConfigCache.getInstance().save(configBean);
            optionBean.setFlag(z);
            EventBus.getDefault().post(new MessageEvent(7009, configBean.getType()));
        } else if ("OVERLAY_RECORD".equals(optionBean.getTag())) {
            configBean.setIsRecordShow(z);
            ConfigCache.getInstance().save(configBean);
            optionBean.setFlag(z);
            EventBus.getDefault().post(new MessageEvent(7009, configBean.getType()));
        } else if ("STABILIZATION_SWITCH".equals(optionBean.getTag())) {
            configBean.setIsStabilization(z);
            ConfigCache.getInstance().save(configBean);
            optionBean.setFlag(z);
            // The host must be a MultiTypeHolder whose primary is an OptionBean and whose
            // secondary is a ListOptionHolder, or this throws ClassCastException.
            MultiTypeHolder multiTypeHolder = (MultiTypeHolder) markerTabAdapter.host;
            // The label is read back from the saved config, so the model value and the visible
            // text agree.
            String string = configBean.getIsStabilization() ? App.appContext.getString(2131820957) : App.appContext.getString(2131820956);
            ((OptionBean) multiTypeHolder.primary).setValue(string);
            ((ListOptionHolder) multiTypeHolder.secondary).valueText.setText(string);
        }
    }
}
