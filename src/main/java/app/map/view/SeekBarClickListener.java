/*
 * Minus button (kind 0) and plus button (other kinds) beside a SeekBarView. Each moves the bar by
 * the view's scale and saves the config to ConfigCache after the step.
 */
package app.map.view;

import android.view.View;
import android.widget.SeekBar;

import com.caltelio.common.widget.SeekBarView;

import config.ConfigCache;

public final class SeekBarClickListener implements View.OnClickListener {
    public final SeekBarView seekBar;

    public final int kind;

    public SeekBarClickListener(SeekBarView seekBarView, int kind) {
        this.kind = kind;
        this.seekBar = seekBarView;
    }

    @Override
    public final void onClick(View it) {
        switch (this.kind) {
            case 0: {
                    SeekBarView seekBarView = this.seekBar;
                    SeekBar seekBar2 = seekBarView.seekBar;
                    float progress = (float) seekBar2.getProgress();
                    float value = seekBarView.scale;
                    // Steps down only when progress is at least the scale truncated to int. With
                    // scale 5, progress 5 goes to 0, while 4 is left unchanged.
                    if (progress >= ((float) ((int) value))) {
                        SeekBarView.applyProgress(seekBarView, progress - value);
                        ConfigCache.getInstance().update(seekBarView.config);
                    }
                }
                return;
            default: {
                    SeekBarView seekBarView = this.seekBar;
                    SeekBar seekBar3 = seekBarView.seekBar;
                    float progress2 = (float) seekBar3.getProgress();
                    float value2 = seekBarView.scale;
                    // Keeps the result at or below 100. With scale 5, progress 95 goes to 100,
                    // while 96 is left as it is.
                    if (progress2 <= ((float) (100 - ((int) value2)))) {
                        SeekBarView.applyProgress(seekBarView, progress2 + value2);
                        ConfigCache.getInstance().update(seekBarView.config);
                    }
                }
        }
    }
}
