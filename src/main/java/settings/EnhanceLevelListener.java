/*
 * Saves the target-enhance level picked on a row's seek bar. Each user move redraws the row's dots
 * through the owning OptionsAdapter and maps the seek-bar position to a name in levels. It then
 * stores that name on the adapter's config, persists the config, posts two events carrying the
 * config's type and passes the config to MessageBuilder.
 */
package settings;

import android.widget.SeekBar;

import com.caltelio.common.model.ConfigBean;
import com.caltelio.common.model.MessageEvent;

import config.ConfigCache;
import org.greenrobot.eventbus.EventBus;
import app.sonar.ui.MessageBuilder;

public final class EnhanceLevelListener implements SeekBar.OnSeekBarChangeListener {
    public final OptionsAdapter owner;
    public final EnhanceViewHolder holder;
    public final String[] levels;

    public EnhanceLevelListener(
            OptionsAdapter owner,
            EnhanceViewHolder holder,
            String[] levels) {
        this.owner = owner;
        this.holder = holder;
        this.levels = levels;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Moves made in code, such as the setProgress call during binding, are ignored, so
        // rebinding a row never saves or broadcasts. progress must index levels, and the bound
        // seek bar's max of 3 fits the four names.
        if (fromUser) {
            this.owner.drawLevels(this.holder.levelContainer, progress);
            String level = this.levels[progress];
            ((ConfigBean) this.owner.config).setTargetEnhanceLevel(level);
            ConfigCache.getInstance().save((ConfigBean) this.owner.config);
            EventBus.getDefault().post(
                    new MessageEvent(7016, ((ConfigBean) this.owner.config).getType()
                    ));
            EventBus.getDefault().post(new MessageEvent(7004, ((ConfigBean) this.owner.config).getType()));
            MessageBuilder.updateEnhanceLevel((ConfigBean) this.owner.config);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
