/*
 * Passes Android seek bar changes to a SeekBarView. Each progress change goes through
 * SeekBarView.applyProgress. The view's config is saved to ConfigCache only when tracking stops,
 * so a drag writes the cache once.
 */
package app.map.view;

import android.widget.SeekBar;

import com.caltelio.common.widget.SeekBarView;

import config.ConfigCache;

public final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    public final SeekBarView seekBar;

    public SeekBarChangeListener(SeekBarView seekBarView) {
        this.seekBar = seekBarView;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar2) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar2) {
        ConfigCache.getInstance().update(this.seekBar.config);
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar2, int progress, boolean fromUser) {
        this.seekBar.option.getTag();
        SeekBarView.applyProgress(this.seekBar, (float) progress);
    }
}
