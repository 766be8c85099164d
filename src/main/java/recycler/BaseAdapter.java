package recycler;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter over {@link BaseViewHolder} rows; each subclass creates and binds its own row kinds.
 */
public abstract class BaseAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /** Rebinds every row. */
    public void refresh() {
        notifyDataSetChanged();
    }
}
