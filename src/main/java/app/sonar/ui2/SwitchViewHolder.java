/*
 * Caches the views of a row that has a switch. The constructor only passes the item view to the
 * base class and leaves every field null until it is assigned.
 */
package app.sonar.ui2;

import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the views of a row with a switch.
 */
public final class SwitchViewHolder extends RecyclerView.ViewHolder {
    public TextView titleText;
    public TextView subtitleText;
    public Switch toggleSwitch;
    public ImageView iconView;
    public View divider;

    public SwitchViewHolder(View itemView) {
        super(itemView);
    }
}
