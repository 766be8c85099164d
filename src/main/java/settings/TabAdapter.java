/*
 * Shows a row of icon tabs backed by TabBean objects. Each bean's selected flag holds the
 * selection. Binding tints the icon and background from that flag and remembers the last selected
 * bean bound in selectedTab. Each row's click goes to an OptionClickListener given the position,
 * this adapter and the bean. selectFirstTab moves the selection to index 0 and rebinds every row.
 */
package settings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.caltelio.common.model.TabBean;

import java.util.ArrayList;

import base.HostActivity;

import app.sonar.binding.EventPoster;
import app.sonar.ui.ViewBinder;

/**
 * Adapter for displaying tab items.
 */
public final class TabAdapter extends RecyclerView.Adapter {
    public final HostActivity context;
    public final ArrayList tabs;
    public TabBean selectedTab;
    public ViewBinder tabSelector = null;
    public final int selectedColor;
    public final int unselectedColor;

    public TabAdapter(ArrayList tabList, HostActivity mainTabReference) {
        new ArrayList();
        this.context = mainTabReference;
        this.tabs = tabList;
        // Both tint colours are resolved once here. Row backgrounds are looked up again on each
        // bind.
        this.selectedColor = mainTabReference.getColor(2131034148);
        this.unselectedColor = mainTabReference.getColor(2131034910);
    }

    @Override
    public final int getItemCount() {
        return this.tabs.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View b = EventPoster.inflate(viewGroup, 2131492950, viewGroup, false);
        ImageButtonViewHolder imageButtonViewHolder = new ImageButtonViewHolder(b);
        imageButtonViewHolder.iconButton = (ImageButton) b.findViewById(2131296510);
        return imageButtonViewHolder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder baseViewHolder, int i) {
        ImageButtonViewHolder imageButtonViewHolder = (ImageButtonViewHolder) baseViewHolder;
        TabBean tabBean = (TabBean) this.tabs.get(i);
        ImageButton imageButton = imageButtonViewHolder.iconButton;
        View view = imageButtonViewHolder.itemView;
        imageButton.setImageResource(tabBean.getDefaultIcon());
        if (tabBean.isSelected()) {
            imageButton.setColorFilter(this.selectedColor);
            view.setBackgroundColor(this.context.getResources().getColor(2131034881));
            // Only a bound selected tab updates this field. If several beans are flagged, the last
            // one bound wins.
            this.selectedTab = tabBean;
        } else {
            imageButton.setColorFilter(this.unselectedColor);
            view.setBackgroundColor(this.context.getResources().getColor(2131034882));
        }
        imageButton.setSelected(tabBean.isSelected());
        view.setOnClickListener(new OptionClickListener(i, 3, this, tabBean));
    }

    /** Rebinds every tab. */
    public final void refresh() {
        notifyDataSetChanged();
    }

    public final void selectFirstTab() {
        ArrayList arrayList = this.tabs;
        // A null or empty list leaves the selection unchanged.
        if (arrayList != null && arrayList.size() > 0) {
            TabBean tabBean = this.selectedTab;
            if (tabBean != null) {
                // Only the remembered tab is cleared. Another bean still flagged stays selected.
                tabBean.setSelected(false);
            }
            TabBean tabBean2 = (TabBean) arrayList.get(0);
            tabBean2.setSelected(true);
            this.selectedTab = tabBean2;
            notifyDataSetChanged();
        }
    }
}
