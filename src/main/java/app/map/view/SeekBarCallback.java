/*
 * A callback bound to a SeekBarView that posts event 7001 with the type of the view's config. Both
 * kinds do the same thing, and call returns null.
 */
package app.map.view;

import com.caltelio.common.model.MessageEvent;
import com.caltelio.common.widget.SeekBarView;

import org.greenrobot.eventbus.EventBus;
import functions.Callback;

public final class SeekBarCallback implements Callback {
    public final SeekBarView seekBar;

    public final int kind;

    public SeekBarCallback(SeekBarView seekBarView, int kind) {
        this.kind = kind;
        this.seekBar = seekBarView;
    }

    @Override
    public final Object call() {
        switch (this.kind) {
            case 0: {
                    EventBus.getDefault().post((MessageEvent) new MessageEvent(7001, this.seekBar.config.getType()));
                }
                return null;
            default: {
                    EventBus.getDefault().post((MessageEvent) new MessageEvent(7001, this.seekBar.config.getType()));
                }
        }
        return null;
    }
}
