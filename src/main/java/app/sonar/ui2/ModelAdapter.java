/*
 * Shows a list of ModelBean groups, each row holding a title, a nested grid of its TypeBean
 * entries, a multi-terminal status bar and a host hint. setItems loads the global config and the
 * list, and binding reads that config for every row, so setItems must run before any row is bound.
 * Each bind builds a new TypeAdapter for the row's grid and copies the selection mode, the
 * selected key and the row position into it.
 */
package app.sonar.ui2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.combo.TypeSelectionListener;

import app.connection.TcpServerManager;
import app.device.PingMonitor;
import app.sonar.binding.EventPoster;
import app.sonar.binding.MultiTypeHolder;
import app.sonar.ui.UnitUtils;

import com.caltelio.common.model.GlobalConfigBean;
import com.caltelio.common.model.MsgContentBean;
import com.caltelio.common.model.MultiTerminalMode;
import com.caltelio.sonar.R;
import com.caltelio.sonar.model.ModelBean;
import com.caltelio.sonar.model.TypeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for groups of ModelBean items, also showing the multi-terminal status of each group.
 */
public final class ModelAdapter extends RecyclerView.Adapter {

    /**
     * Used for the grid layout manager and for formatting strings, and passed to every nested
     * TypeAdapter.
     */
    public final Context context;
    /**
     * Holds ModelBean groups, cast on bind. setItems replaces the whole list at once.
     */
    public final ArrayList items = new ArrayList();
    public TypeSelectionListener itemListener = null;
    /**
     * Fixed at construction. It sets the grid to two columns instead of four and is passed down to
     * each nested adapter.
     */
    public final boolean selectionMode;
    /**
     * Copied into a nested adapter only when a row is bound, so rows that are already bound keep
     * the old value until they are rebound.
     */
    public String selectedKey;
    /**
     * Null until setItems runs. The checks in onBindViewHolder dereference it without a null
     * check.
     */
    public GlobalConfigBean globalConfig;

    public ModelAdapter(Context context, boolean selectionMode) {
        this.context = context;
        this.selectionMode = selectionMode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view the bind step needs is looked up once here and cached on the holder.
        View view = EventPoster.inflate(parent, R.layout.item_group_layout, parent, false);
        ModelViewHolder holder = new ModelViewHolder(view);
        holder.titleText = view.findViewById(R.id.titleText);
        holder.recyclerView = view.findViewById(R.id.recyclerView);
        holder.statusLayout = view.findViewById(R.id.status_layout);
        holder.statusText = view.findViewById(R.id.status_text);
        holder.statusIcon = view.findViewById(R.id.status_icon);
        holder.hintLayout = view.findViewById(R.id.hint_layout);
        holder.hintText = view.findViewById(R.id.hint_text);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        ModelViewHolder h2 = (ModelViewHolder) h;
        ModelBean item = (ModelBean)items.get(position);
        TextView titleText = h2.titleText;
        TextView hintText = h2.hintText;
        View hintLayout = h2.hintLayout;
        TextView statusText = h2.statusText;
        ImageView statusIcon = h2.statusIcon;
        View statusLayout = h2.statusLayout;
        RecyclerView recyclerView = h2.recyclerView;
        titleText.setText(item.getTitleRes());
        // A new layout manager is created on each bind. For example, selection mode gives two
        // columns per row, and normal mode gives four.
        recyclerView.setLayoutManager(new GridLayoutManager(this.context, this.selectionMode ? 2 : 4));
        List displayList = item.getList();
        // A new adapter is built for each bind. A recycled row therefore never keeps the previous
        // group's items, key or listener.
        TypeAdapter typeAdapter = new TypeAdapter();
        typeAdapter.itemListener = null;
        typeAdapter.items = displayList;
        Context context = this.context;
        typeAdapter.context = context;
        typeAdapter.selectionMode = this.selectionMode;
        // The row position serves as the group index. TypeAdapter uses it with a view type to find
        // the host in selection mode.
        typeAdapter.groupIndex = position;
        typeAdapter.selectedKey = this.selectedKey;
        typeAdapter.notifyDataSetChanged();
        recyclerView.setAdapter(typeAdapter);
        // The status bar is hidden (8 is View.GONE) in simulator mode or when multi-terminal mode
        // is OFF. Otherwise it is shown (0 is View.VISIBLE).
        if (this.globalConfig.getSimulator() || MultiTerminalMode.OFF.getValue().equals(this.globalConfig.getMultiTerminalMode())) {
            statusLayout.setVisibility(8);
        } else {
            statusLayout.setVisibility(0);
            if (MultiTerminalMode.MASTER.getValue().equals(this.globalConfig.getMultiTerminalMode())) {
                statusIcon.setImageResource(R.drawable.status_inout);
                // In master mode the status shows how many client IPs the TCP server currently
                // lists.
                statusText.setText(context.getString(R.string.master_id, new Object[]{Integer.valueOf(TcpServerManager.getInstance().getClientIps().size())}));
            } else if (MultiTerminalMode.SLAVE.getValue().equals(this.globalConfig.getMultiTerminalMode())) {
                statusIcon.setImageResource(R.drawable.status_out);
                // In slave mode the status shows this device's name from the global parameters.
                statusText.setText(context.getString(R.string.slave_id, new Object[]{MsgContentBean.getInstance().getGlobalParameters().getDeviceName()}));
            }
        }
        // The hint is shown only when the simulator is off and the mode is OFF or MASTER. A SLAVE
        // or any other mode value hides it.
        if (this.globalConfig.getSimulator() || !(MultiTerminalMode.OFF.getValue().equals(this.globalConfig.getMultiTerminalMode()) || MultiTerminalMode.MASTER.getValue().equals(this.globalConfig.getMultiTerminalMode()))) {
            hintLayout.setVisibility(8);
        } else {
            // The host lookup uses the first entry's view type, so any group that reaches this
            // line must have a non-empty list, or get(0) throws.
            TypeBean typeBeanFirst = (TypeBean)item.getList().get(0);
            String foundHost = UnitUtils.findHostForMode(position, typeBeanFirst.getSplitObj1().getViewType());
            hintLayout.setVisibility(0);
            // The hint is blanked when no host is found, and also for the two groups whose titles
            // are the gho and mfs5 strings.
            if (foundHost == null || R.string.gho == item.getTitleRes() || R.string.mfs5 == item.getTitleRes()) {
                hintText.setText("");
            } else {
                hintText.setText(PingMonitor.getHostLabel(foundHost));
            }
        }
        // The listener is attached after setAdapter. It is built from this adapter, the group, the
        // constant 18 and false.
        typeAdapter.itemListener = new MultiTypeHolder(this, item, 18, false);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public void setItems(List list) {
        // The global config is read again on every call, so a changed config takes effect on the
        // next bind.
        this.globalConfig = MultiTypeHolder.getInstance().getGlobalConfig();
        this.items.clear();
        this.items.addAll(list);
        // A full refresh, because the whole list has been replaced.
        notifyDataSetChanged();
    }
}
