/*
 * Holds a header row's title view, assigned by OptionsAdapter after inflation and set from the
 * option key.
 */
package settings;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class TitleViewHolder extends RecyclerView.ViewHolder {
    public TextView title;

    public TitleViewHolder(View itemView) {
        super(itemView);
    }
}
