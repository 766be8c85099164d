/*
 * Holds a settings row's title, subtitle, icon, divider and seek bar; the constructor sets none of
 * them, so each stays null until assigned after construction.
 */
package settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caltelio.common.widget.SeekBarView;

/**
 * ViewHolder for a row with a seek bar.
 */
public final class SeekBarViewHolder extends RecyclerView.ViewHolder {
    public TextView titleText;
    public TextView subtitleText;
    public ImageView iconView;
    public View divider;
    public SeekBarView seekBar;

    public SeekBarViewHolder(View itemView) {
        super(itemView);
    }
}
