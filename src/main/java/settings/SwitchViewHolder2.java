/*
 * Binds a switch row under OptionListAdapter: the title comes from the option's key and the toggle
 * mirrors the option's flag.
 */
package settings;

import android.view.View;
import android.widget.Switch;

import com.caltelio.common.model.OptionBean;
import com.caltelio.sonar.R;

public final class SwitchViewHolder2 extends OptionHolder {
    public final OptionListAdapter host;
    public final Switch toggle;

    public SwitchViewHolder2(OptionListAdapter adapter, View view) {
        super(view);
        this.host = adapter;
        this.toggle = (Switch) view.findViewById(R.id.switch_view);
    }

    @Override
    public final void bind(OptionBean option, int position) {
        this.title.setText(option.getKey());
        // Clearing the listener before setChecked keeps a recycled row's old listener from firing
        // for its previous option.
        this.toggle.setOnCheckedChangeListener(null);
        this.toggle.setChecked(option.isFlag());
        this.toggle.setOnCheckedChangeListener(new OptionCheckListener(1, this, option));
    }
}
