/*
 * Routes control callbacks to a LiveContentFragment. An auto-state change toggles auto scale
 * whatever kind is set, while value callbacks are dispatched by kind.
 */
package app.live;

import listeners.AutoStateListener;
import listeners.FloatCallback;

import app.sonar.binding.EventPoster;

import config.ConfigCache;

import com.caltelio.common.model.MessageEvent;
import org.greenrobot.eventbus.EventBus;

public final class LiveMiniSeekListener implements AutoStateListener, FloatCallback {
    public final int kind;
    public final LiveContentFragment panel;

    public LiveMiniSeekListener(LiveContentFragment panel, int kind) {
        this.kind = kind;
        this.panel = panel;
    }

    @Override
    public void onAutoStateChanged(boolean auto) {
        panel.setAutoScaleEnabled(auto);
    }

    @Override
    public void onValue(float value) {
        LiveContentFragment pane = panel;
        switch (kind) {
            // Kinds 1 and 3 delegate to the fragment. Kind 2 and any other value write into the
            // shared config and save it through ConfigCache before posting, so listeners read the
            // stored value.
            case 1:
                pane.setRange(value);
                break;
            case 2:
                pane.config.setSoftGain(value);
                ConfigCache.getInstance().saveConfig(pane.config);
                EventPoster.postCode(7001, EventBus.getDefault());
                break;
            case 3:
                pane.setDepth(value);
                break;
            default:
                pane.config.setVscale(value);
                ConfigCache.getInstance().saveConfig(pane.config);
                // Unlike the posts in the fragment, this 7006 carries no beam key string.
                EventBus.getDefault().post(new MessageEvent(7006));
                EventPoster.postCode(7005, EventBus.getDefault());
                break;
        }
    }
}
