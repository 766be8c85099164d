/*
 * Copies edited text from a row of the engineer settings list back into the matching bean after
 * each change. Phase 0 writes the bean's value; any other phase writes its key, but only while the
 * adapter's category is "bw_gain". The bean is found through the holder's current position in the
 * adapter's beans list.
 */
package settings;

import android.text.Editable;
import android.text.TextWatcher;

import com.caltelio.common.model.OptionEnginnerBean;

public final class OptionTextWatcher implements TextWatcher {
    public final int phase;
    public final SettingsAdapter2 parentHolder;
    public final OptionEngineerHolder group;

    public OptionTextWatcher(SettingsAdapter2 settingsAdapter2, OptionEngineerHolder optionEngineerHolder, int i) {
        this.phase = i;
        this.parentHolder = settingsAdapter2;
        this.group = optionEngineerHolder;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        switch (this.phase) {
            case 0:
                int position = this.group.getPosition();
                // A position of -1 is skipped, so text changes while the holder has no position
                // touch no bean.
                if (position != -1) {
                    ((OptionEnginnerBean) this.parentHolder.beans.get(position)).setValue(editable.toString());
                    return;
                }
                return;
            default:
                int position2 = this.group.getPosition();
                if (position2 != -1) {
                    SettingsAdapter2 settingsAdapter2 = this.parentHolder;
                    // Outside the bw_gain category, edits to this field are dropped.
                    if ("bw_gain".equals(settingsAdapter2.category)) {
                        ((OptionEnginnerBean) settingsAdapter2.beans.get(position2)).setKey(editable.toString());
                        return;
                    }
                    return;
                }
                return;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
