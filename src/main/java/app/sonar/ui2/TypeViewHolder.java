package app.sonar.ui2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the views of a row with two texts, an icon and two dividers.
 */
public final class TypeViewHolder extends RecyclerView.ViewHolder {
    /**
     * All fields start null; the code creating this holder must assign them before any bind reads
     * them.
     */
    public TextView titleText;
    public TextView subtitleText;
    public ImageView iconView;
    public View leftDivider;
    public View rightDivider;

    public TypeViewHolder(View itemView) {
        super(itemView);
    }
}
