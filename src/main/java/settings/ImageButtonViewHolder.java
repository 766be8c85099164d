/*
 * Holds the single image button of a tab row; TabAdapter sets iconButton right after inflating the
 * row.
 */
package settings;

import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

/**
 * ViewHolder holding a single image button.
 */
public final class ImageButtonViewHolder extends RecyclerView.ViewHolder {
    public ImageButton iconButton;

    public ImageButtonViewHolder(View itemView) {
        super(itemView);
    }
}
