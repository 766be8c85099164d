package settings;

import android.view.View;

import adapters.OptionAdapter;
import androidx.recyclerview.widget.RecyclerView;
import app.ui.OptionsHelper;
import listeners.IntCallback;

/**
 * Row click listener that reports the row position captured at bind.
 */
public final class PositionClickListener2 implements View.OnClickListener {

    public final int kind;
    public final RecyclerView.Adapter owner;
    public final int position;

    public PositionClickListener2(RecyclerView.Adapter baseAdapter, int position, int kind) {
        this.kind = kind;
        this.owner = baseAdapter;
        this.position = position;
    }

    /**
     * Kind 0 needs the owner to be an OptionsAdapter whose context is an OptionsHelper. Other
     * kinds need an OptionAdapter whose onItemClickListener is an IntCallback.
     */
    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ((OptionsHelper) ((OptionsAdapter) this.owner).context).onValue(this.position);
                return;
            default:
                ((IntCallback) ((OptionAdapter) this.owner).onItemClickListener).onValue(this.position);
                return;
        }
    }
}
