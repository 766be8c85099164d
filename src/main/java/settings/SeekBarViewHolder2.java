/*
 * Holds a seek-bar row's title, value text and SeekBarView, assigned by OptionsAdapter after
 * inflation and filled in when bound.
 */
package settings;

import android.view.View;
import android.widget.TextView;

import com.caltelio.common.widget.SeekBarView;

import androidx.recyclerview.widget.RecyclerView;

public final class SeekBarViewHolder2 extends RecyclerView.ViewHolder {
    public TextView title;
    public TextView value;
    public SeekBarView seekBar;

    public SeekBarViewHolder2(View itemView) {
        super(itemView);
    }

}
