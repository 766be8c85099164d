/*
 * Binds LayoutBean items to item_layout_format cells. Each cell shows its bean's tag without the
 * KEY_LAYOUT_ prefix and is coloured by comparing its position with selectedPosition. Clicks go to
 * a PositionClickListener built from the position, 2 and this adapter. The selection and colours
 * are plain fields, so a change to them appears only after refresh rebinds every cell.
 */
package app.sonar.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caltelio.sonar.model.LayoutBean;
import com.caltelio.sonar.R;

import java.util.ArrayList;

import settings.PositionClickListener;

/**
 * Grid of the custom-combo layout formats (LR, TB, LTB, TBR). The selected cell takes
 * selectedColor, the others unselectedColor; a tap selects the cell and tells the callback.
 */
public class LayoutListAdapter extends RecyclerView.Adapter<LayoutListAdapter.Holder> {
    /**
     * This is a raw list; each element must be a LayoutBean, or binding throws ClassCastException.
     */
    public ArrayList layouts = new ArrayList();
    public Object callback;
    public Context context;
    public int selectionMode;
    /**
     * At -1, no position matches, so every cell gets unselectedColor.
     */
    public int selectedPosition = -1;
    public int selectedColor;
    public int unselectedColor;

    public final void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return layouts.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_format, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        LayoutBean bean = (LayoutBean) layouts.get(position);
        // A tag of "KEY_LAYOUT_LTB" shows "LTB"; replace removes every occurrence of the prefix,
        // not just a leading one.
        holder.label.setText(bean.getTag().replace("KEY_LAYOUT_", ""));
        holder.itemView.setBackgroundColor(position == selectedPosition ? selectedColor : unselectedColor);
        // A new listener is made on each bind, so it always carries the position the cell
        // currently shows.
        holder.itemView.setOnClickListener(new PositionClickListener(position, 2, this));
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        public final TextView label;

        public Holder(@NonNull View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.tv_layout_label);
        }
    }
}
