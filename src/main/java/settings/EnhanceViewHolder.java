/*
 * Holds the views of one target-enhance row. Every field stays null after construction until
 * OptionsAdapter.onCreateViewHolder looks the views up and assigns them.
 */
package settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.map.view.InfoPopup;
import androidx.recyclerview.widget.RecyclerView;

public final class EnhanceViewHolder extends RecyclerView.ViewHolder {
    public TextView title;
    public SeekBar seekBar;
    public LinearLayout levelContainer;
    public ImageView helpIcon;
    public InfoPopup helper;

    public EnhanceViewHolder(View itemView) {
        super(itemView);
    }
}
