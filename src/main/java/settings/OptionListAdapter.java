/*
 * Feeds OptionBean rows to a RecyclerView and picks a holder from each row's tag. getItemViewType
 * maps tags to one of six type constants, and onCreateViewHolder inflates the matching layout and
 * holder for that type. onBindViewHolder then hands the option and its position to the holder's
 * bind method. The config, context and title are stored on this adapter, which is passed to every
 * holder it creates.
 */
package settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.caltelio.common.model.ConfigBean;
import com.caltelio.common.model.OptionBean;
import com.caltelio.sonar.R;

import java.util.ArrayList;

import base.HostActivity;
import androidx.recyclerview.widget.RecyclerView;

public final class OptionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int DEFAULT_TYPE = 0;
    public final ConfigBean config;
    public final ArrayList options;

    public final Context context;

    public final String title;

    private static final int SEEKBAR_TYPE = 2;
    private static final int SWITCH_TYPE = 3;
    private static final int ENHANCE_TYPE = 4;
    private static final int SPINNER_TYPE = 5;
    private static final int TITLE_TYPE = 1;

    public OptionListAdapter(String title, ConfigBean configBean, ArrayList arrayList, HostActivity hostActivity) {
        this.config = configBean;
        this.options = arrayList;
        this.context = hostActivity;
        this.title = title;
    }

    @Override
    public final int getItemCount() {
        return this.options.size();
    }

    @Override
    public final int getItemViewType(int position) {
        String tag = ((OptionBean) this.options.get(position)).getTag();
        // A null tag fails here with a NullPointerException before the switch runs; any tag not
        // listed below falls to DEFAULT_TYPE.
        tag.getClass();
        switch (tag) {
            case "KEY_NOISEREJECT":
            case "KEY_TVG":
            case "KEY_CONTRAST":
            case "KEY_VIEWPOSITION":
                return TITLE_TYPE;
            case "KEY_VSCALE":
            case "KEY_HSCALE":
            case "KEY_SPEED":
            case "KEY_COLORMAP":
            case "KEY_FISHINGMODE":
            case "KEY_INTERFERENCE":
            case "KEY_FREQUENCY":
            case "KEY_INSTALL":
                return SEEKBAR_TYPE;
            case "KEY_TRANSMIT":
            case "KEY_FLIP":
            case "KEY_ASCAN":
                return SWITCH_TYPE;
            case "KEY_ADDTOMAP":
                return ENHANCE_TYPE;
            case "KEY_OVERLAY":
            case "KEY_STABILIZATION":
                return SPINNER_TYPE;
            default:
                return DEFAULT_TYPE;
        }
    }

    /**
     * Every holder made by onCreateViewHolder is cast to OptionHolder here, so each holder class
     * it creates must extend it.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ((OptionHolder) viewHolder).bind((OptionBean) this.options.get(position), position);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        LayoutInflater from = LayoutInflater.from(viewGroup.getContext());
        // Type checks run from TITLE_TYPE outward; DEFAULT_TYPE and any unknown number reach the
        // innermost button layout.
        if (type != TITLE_TYPE) {
            if (type != SEEKBAR_TYPE) {
                if (type != SWITCH_TYPE) {
                    if (type != ENHANCE_TYPE) {
                        if (type != SPINNER_TYPE) {
                            return new ButtonOptionHolder(this, from.inflate(R.layout.option_button_layout, viewGroup, false));
                        }
                        return new ListOptionHolder(this, from.inflate(R.layout.list_option_layout, viewGroup, false));
                    }
                    // ENHANCE_TYPE gets the same button layout and holder as the default type.
                    return new ButtonOptionHolder(this, from.inflate(R.layout.option_button_layout, viewGroup, false));
                }
                return new SwitchViewHolder2(this, from.inflate(R.layout.switch_option_layout, viewGroup, false));
            }
            // Seek-bar-type rows share the list layout with spinner rows but use
            // MultiOptionHolder, passing 0 as its last argument.
            return new MultiOptionHolder(this, from.inflate(R.layout.list_option_layout, viewGroup, false), 0);
        }
        // Title-type rows inflate the seek-bar layout and pass 1 to MultiOptionHolder, so the two
        // types differ only in layout and this argument.
        return new MultiOptionHolder(this, from.inflate(R.layout.option_seekbar_layout, viewGroup, false), 1);
    }
}
