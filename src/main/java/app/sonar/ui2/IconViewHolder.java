package app.sonar.ui2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the views of one type cell: image, marker icon, divider and label.
 */
public final class IconViewHolder extends RecyclerView.ViewHolder {
    /**
     * Assigned in TypeAdapter.onCreateViewHolder; divider is the layout's right_divider view.
     */
    public ImageView leftIcon;
    public ImageView rightIcon;
    public View divider;
    public TextView labelText;

    public IconViewHolder(View itemView) {
        super(itemView);
    }
}
