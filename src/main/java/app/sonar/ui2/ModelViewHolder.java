/*
 * Caches the views of one group row. ModelAdapter fills these fields when it creates the holder,
 * so binding does no view lookups.
 */
package app.sonar.ui2;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the views of one model group row.
 */
public final class ModelViewHolder extends RecyclerView.ViewHolder {
    public TextView titleText;
    public TextView hintText;
    public LinearLayout hintLayout;
    public TextView statusText;
    public ImageView statusIcon;
    public LinearLayout statusLayout;
    public RecyclerView recyclerView;

    public ModelViewHolder(View itemView) {
        super(itemView);
    }
}
