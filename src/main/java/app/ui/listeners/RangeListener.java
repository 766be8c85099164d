/*
 * Applies a new range value: stores it in the config, saves the config through ConfigCache, sets
 * the chart's range scale and reapplies the sonar mode's parameters on the fragment.
 */
package app.ui.listeners;

import com.caltelio.aio.model.AioSonarMode;
import com.caltelio.common.model.ConfigBean;
import config.ConfigCache;
import databinding.PanelBinding;
import listeners.FloatCallback;

public final class RangeListener implements FloatCallback {
    public final ConfigBean config;
    public final PanelBinding chart;
    public final AioCombFragment presenter;
    public final AioSonarMode sonarMode;

    public RangeListener(ConfigBean configBean, PanelBinding panelBinding, AioCombFragment aioCombFragment, AioSonarMode aioSonarMode) {
        this.config = configBean;
        this.chart = panelBinding;
        this.presenter = aioCombFragment;
        this.sonarMode = aioSonarMode;
    }

    @Override
    public final void onValue(float f) {
        ConfigBean configBean = this.config;
        if (configBean != null) {
            configBean.setRange(f);
        }

        ConfigCache.getInstance().save(configBean);

        // The scale gets the raw value whether or not a config was present.
        this.chart.rangeScale.setRange(f);
        // Runs last, after the new range has been set and saved.
        this.presenter.applyModeParameters(this.sonarMode);
    }
}
