/*
 * Shows a list of OptionBeans in a single row layout. The holder looks up its four views once, so
 * binding only sets text, visibility and listeners. A recycled holder gets new listeners on every
 * bind. Row clicks go to PositionClickListener2 with this adapter and the position, and switch
 * toggles go to SettingSwitchListener.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caltelio.common.model.OptionBean;
import com.caltelio.sonar.R;

import java.util.List;

import listeners.IntCallback;
import settings.PositionClickListener2;
import settings.SettingSwitchListener;

/**
 * Rows of the settings tab: each OptionBean shows its title, its current value and a red dot when
 * it has news. A row click reports its position to onItemClickListener.
 */
public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.Holder> {
    /**
     * This is the caller's list, not a copy: after changing it, the caller must notify the adapter
     * so getItemCount and the bound rows agree.
     */
    public List items;
    public IntCallback onItemClickListener;

    public OptionAdapter(List items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_setting_option, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        OptionBean bean = (OptionBean) items.get(position);
        // A key of 0 is not a valid string resource id, so 0 means the title is the bean's plain
        // keyS text.
        holder.titleText.setText(bean.getKey() != 0 ? holder.itemView.getContext().getString(bean.getKey()) : bean.getKeyS());
        holder.valueText.setText(bean.getValue());
        holder.dotView.setVisibility(bean.isShowDot() ? View.VISIBLE : View.GONE);
        // A bean with a flag (max brightness) is a switch row: toggles go to SettingSwitchListener kind 2.
        holder.flagSwitch.setOnCheckedChangeListener(null);
        // isFlag returns a Boolean: null marks an ordinary row and hides the switch, while true or
        // false shows it.
        holder.flagSwitch.setVisibility(bean.isFlag() != null ? View.VISIBLE : View.GONE);
        // Boolean.TRUE.equals treats null as unchecked without unboxing it. The listener is
        // cleared above, so this restore does not report a toggle.
        holder.flagSwitch.setChecked(Boolean.TRUE.equals(bean.isFlag()));
        holder.flagSwitch.setOnCheckedChangeListener(new SettingSwitchListener(bean, 2));
        holder.itemView.setOnClickListener(new PositionClickListener2(this, position, 1));
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        public final TextView titleText;
        public final TextView valueText;
        public final View dotView;
        public final Switch flagSwitch;

        public Holder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_option_title);
            valueText = itemView.findViewById(R.id.tv_option_value);
            dotView = itemView.findViewById(R.id.red_dot);
            flagSwitch = itemView.findViewById(R.id.switch_view);
        }
    }
}
