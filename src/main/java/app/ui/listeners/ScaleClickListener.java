package app.ui.listeners;

import com.caltelio.aio.view.ScaleView;
import com.caltelio.common.model.ConfigBean;

import app.sonar.SonarRenderer;
import app.sonar.binding.EventPoster;
import config.ConfigCache;
import listeners.FloatCallback;

import org.greenrobot.eventbus.EventBus;

/**
 * The single AIO view's range control: stores the range in the view's config, moves the scale and
 * the renderer to it, and tells the others (7001 range changed, 7004 parameters to re-send).
 */
public final class ScaleClickListener implements FloatCallback {
    public final AioContentFragment fragment;
    public final ScaleView scaleView;

    public ScaleClickListener(AioContentFragment fragment, ScaleView scaleView) {
        this.fragment = fragment;
        this.scaleView = scaleView;
    }

    @Override
    public void onValue(float range) {
        ConfigBean config = fragment.configBean;
        config.setRange(range);
        ConfigCache.getInstance().save(config);
        scaleView.setRange(range);
        SonarFragment sonarFragment = fragment.sonarFragment;
        SonarRenderer renderer = sonarFragment != null ? sonarFragment.getRenderer() : null;
        if (renderer != null) {
            renderer.setRangeDeferred(range);
        }
        EventPoster.post(7001, EventBus.getDefault());
        EventPoster.post(7004, EventBus.getDefault());
    }
}
