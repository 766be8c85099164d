/*
 * Applies a new soft gain value: stores it in the config, saves the config through ConfigCache and
 * reapplies the sonar mode's parameters on the fragment.
 */
package app.ui.listeners;

import com.caltelio.aio.model.AioSonarMode;
import com.caltelio.common.model.ConfigBean;
import config.ConfigCache;
import listeners.FloatCallback;

public final class SoftGainListener implements FloatCallback {
    /**
     * The fields are typed Object and cast in onValue, so an argument of the wrong type fails with
     * ClassCastException at the first value, not at construction.
     */
    public final Object config;
    public final Object chart;
    public final Object sonarMode;

    public SoftGainListener(Object configBean, Object aioCombFragment, Object aioSonarMode) {
        this.config = configBean;
        this.chart = aioCombFragment;
        this.sonarMode = aioSonarMode;
    }

    @Override
    public void onValue(float f) {
        ConfigBean configBean = (ConfigBean) this.config;
        AioCombFragment aioCombFragment = (AioCombFragment) this.chart;
        AioSonarMode aioSonarMode = (AioSonarMode) this.sonarMode;
        if (configBean != null) {
            configBean.setSoftGain(f);
        }
        ConfigCache.getInstance().save(configBean);

        aioCombFragment.applyModeParameters(aioSonarMode);
    }
}
