/*
 * Holds the title, expand arrow and nested sub-item list of one group row; SettingsAdapter fills
 * these fields after inflating the layout.
 */
package settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import recycler.BaseViewHolder;

public final class GroupViewHolder extends BaseViewHolder {
    public TextView titleView;
    public ImageView iconView;
    public RecyclerView subItemList;

    public GroupViewHolder(View view) {
        super(view);
    }
}
