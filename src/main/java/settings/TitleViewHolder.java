package settings;

import android.view.View;
import android.widget.TextView;

import k0.Z_2;

/**
 * title stays null until OptionsAdapter.g assigns it after construction.
 */
public final class TitleViewHolder extends Z_2 {
    public TextView title;

    public TitleViewHolder(View itemView) {
        super(itemView);
    }
}
