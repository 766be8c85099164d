/*
 * Binds one of two row layouts, chosen once per adapter by kind, to the untyped items list. Each
 * item is cast to FirmwareBean for kind 0 and to MapFileInfo for any other kind. The caller fills
 * items and sets host and activity, then calls refresh. Every bind attaches a fresh listener that
 * carries this adapter and the row's item, so a button click can reach the rows and the activity.
 */
package adapter;

import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caltelio.sonar.R;
import com.caltelio.sonar.model.FirmwareBean;
import com.caltelio.sonar.model.MapFileInfo;

import java.util.ArrayList;

import settings.OptionActionListener;
import settings.OptionClickListener;

/**
 * Rows of FirmwareActivity (kind 0: one FirmwareBean per connected device with its update button)
 * and of MapManagerActivity (kind 1: one MapFileInfo per offline map with its delete button). The
 * row listeners get this adapter as their host: it holds the rows and the activity.
 */
public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.Holder> {
    public final int kind;
    /**
     * A raw list: every element must match kind, or the cast in onBindViewHolder throws
     * ClassCastException.
     */
    public ArrayList items = new ArrayList();
    public Object host;
    /** The same activity as host, under the name DialogCallback's map-file delete reads. */
    public Object activity;

    public ItemAdapter(int kind) {
        this.kind = kind;
    }

    /**
     * This redraws every row with no diffing, so call it after any change to items.
     */
    public final void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any kind other than 0 inflates the map-file row, which matches the default branch in
        // onBindViewHolder.
        int layout = kind == 0 ? R.layout.item_firmware : R.layout.item_map_file;
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        View row = holder.itemView;
        switch (kind) {
            case 0: {
                FirmwareBean bean = (FirmwareBean) items.get(position);
                ((TextView) row.findViewById(R.id.tv_port)).setText(bean.getPort());
                ((TextView) row.findViewById(R.id.tv_model)).setText(bean.getHardModel());
                ((TextView) row.findViewById(R.id.tv_sn)).setText(bean.getSN());
                ((TextView) row.findViewById(R.id.tv_version)).setText(bean.getVersionName());
                ((TextView) row.findViewById(R.id.tv_new_version)).setText(bean.getNewVersionName());
                Button update = row.findViewById(R.id.btn_update);
                // GONE rather than INVISIBLE, so a row that needs no update leaves no empty space
                // for the button.
                update.setVisibility(bean.isNeedUpdate() ? View.VISIBLE : View.GONE);
                update.setOnClickListener(new OptionActionListener(5, this, bean));
                return;
            }
            default: {
                MapFileInfo info = (MapFileInfo) items.get(position);
                ((TextView) row.findViewById(R.id.tv_name)).setText(info.getName());
                ((TextView) row.findViewById(R.id.tv_size)).setText(Formatter.formatFileSize(row.getContext(), info.getSize()));
                // The position is captured when the row is bound, so rows must be rebound through
                // refresh after a removal, or later rows keep their old indices.
                row.findViewById(R.id.btn_delete).setOnClickListener(new OptionClickListener(position, 4, this, info));
                return;
            }
        }
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        public Holder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
