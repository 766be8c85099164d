/*
 * Holds a settings row's two switches, value text, seek bar, title, action button and layouts. It
 * extends BaseViewHolder, and since the constructor assigns nothing, every field stays null until
 * set by its creator.
 */
package settings;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import recycler.BaseViewHolder;

import com.caltelio.common.widget.SeekBarView;

/**
 * ViewHolder for a row with switches.
 */
public final class SwitchViewHolder extends BaseViewHolder {
    public Switch toggleSwitch;
    public TextView valueText;
    public SeekBarView seekBar;
    public TextView titleText;
    public Button actionButton;
    public Switch enableSwitch;
    public View dividerLine;
    public LinearLayout contentLayout;
    public RelativeLayout rootLayout;

    public SwitchViewHolder(View itemView) {
        super(itemView);
    }
}
