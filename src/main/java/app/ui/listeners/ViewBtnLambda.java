/*
 * Applies a float chosen on a control to the single-beam fragment's configuration: kind 0 sets the
 * range, any other kind sets soft gain. Both store the value in configBean, persist it through
 * ConfigCache and post event 7001 on EventBus. The range branch also posts 7004 with the fragment
 * type, updates the range view, sets firstFrame and sends the full parameter set through the live
 * service. Each unset property the branch reads throws UninitializedPropertyAccessException.
 */
package app.ui.listeners;

import app.sonar.binding.EventPoster;
import config.ConfigCache;
import databinding.AioContentBinding;
import org.greenrobot.eventbus.EventBus;
import listeners.FloatCallback;
import kotlin.jvm.internal.Intrinsics;

import com.caltelio.common.iprovider.LiveDataService;
import com.caltelio.common.model.ConfigBean;
import com.caltelio.common.model.MessageEvent;

public final class ViewBtnLambda implements FloatCallback {
    /**
     * 0 selects range; every other value selects soft gain.
     */
    public final int kind;

    public final SingleBeamContentFragment controller;

    public ViewBtnLambda(SingleBeamContentFragment controller, int kind) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override
    public final void onValue(float value) {
        switch (this.kind) {
            case 0: {
                SingleBeamContentFragment liveSonarController = this.controller;
                ConfigBean configBean = liveSonarController.configBean;
                if (configBean == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("configBean");
                    throw null;
                }
                // The value is stored before any other property is checked, so a later throw
                // leaves the bean already changed.
                configBean.setRange(value);
                ConfigCache configCache = ConfigCache.getInstance();
                ConfigBean savedConfig = liveSonarController.configBean;
                if (savedConfig == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("configBean");
                    throw null;
                }
                configCache.save(savedConfig);
                EventBus.getDefault().post(new MessageEvent(7001));
                EventBus messageBus = EventBus.getDefault();
                String type = liveSonarController.type;
                if (type == null) {
                    // If type is unset, the config has already been saved and 7001 posted before
                    // this throw.
                    Intrinsics.throwUninitializedPropertyAccessException("type");
                    throw null;
                }
                messageBus.post(new MessageEvent(7004, type));
                AioContentBinding aioContentBinding = liveSonarController.binding;
                if (aioContentBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                aioContentBinding.rangeView.setRange(value);
                // Set after the range view shows the new value and before the parameters are sent.
                liveSonarController.firstFrame = true;
                LiveDataService liveService = liveSonarController.getLiveService();
                String clientId = liveSonarController.clientId;
                if (clientId == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("clientId");
                    throw null;
                }
                ConfigBean currentConfig = liveSonarController.configBean;
                if (currentConfig == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("configBean");
                    throw null;
                }
                // Sent last, after the local config, cache, events and view already hold the new
                // range.
                liveService.sendLiveDownFpgaParamAll(clientId, currentConfig, false);
                return;
            }
            default: {
                SingleBeamContentFragment liveSonarController = this.controller;
                ConfigBean configBean = liveSonarController.configBean;
                if (configBean == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("configBean");
                    throw null;
                }
                configBean.setSoftGain(value);
                ConfigCache configCache = ConfigCache.getInstance();
                ConfigBean savedConfig = liveSonarController.configBean;
                if (savedConfig == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("configBean");
                    throw null;
                }
                configCache.save(savedConfig);
                // Soft gain posts only 7001 and sends no parameters through the live service,
                // unlike the range branch.
                EventPoster.postEvent(7001, EventBus.getDefault());
                return;
            }
        }
    }
}
