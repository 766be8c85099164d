/*
 * Handles a new soft gain value by setting it on the owner's config bean, saving that bean through
 * ConfigCache and posting event code 7001 on the default EventBus.
 */
package app.ui.listeners;

import config.ConfigCache;
import org.greenrobot.eventbus.EventBus;
import app.sonar.binding.EventPoster;

import listeners.FloatCallback;

public final class SoftGainListener2 implements FloatCallback {

    public final AioContentFragment owner;

    public SoftGainListener2(AioContentFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onValue(float value) {
        owner.configBean.setSoftGain(value);
        ConfigCache.getInstance().save(owner.configBean);
        EventPoster.post(7001, EventBus.getDefault());
    }
}
