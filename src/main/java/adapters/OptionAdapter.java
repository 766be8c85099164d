package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caltelio.common.model.OptionBean;
import com.caltelio.sonar.R;

import java.util.List;

import listeners.IntCallback;
import settings.PositionClickListener2;

/**
 * Rows of the settings tab: each OptionBean shows its title, its current value and a red dot when
 * it has news. A row click reports its position to onItemClickListener.
 */
public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.Holder> {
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
        holder.titleText.setText(bean.getKey() != 0 ? holder.itemView.getContext().getString(bean.getKey()) : bean.getKeyS());
        holder.valueText.setText(bean.getValue());
        holder.dotView.setVisibility(bean.isShowDot() ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new PositionClickListener2(this, position, 1));
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        public final TextView titleText;
        public final TextView valueText;
        public final View dotView;

        public Holder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_option_title);
            valueText = itemView.findViewById(R.id.tv_option_value);
            dotView = itemView.findViewById(R.id.red_dot);
        }
    }
}
