/*
 * Responds to a long press on a custom combo's image by asking the user to confirm deleting that
 * combo. The combo is found by the type's custom name, and its combo name is formatted into the
 * question. A MultiTypeHolder built from this listener and the combo is handed to the dialog as
 * its callback.
 */
package app.sonar.ui2;

import app.map.view.OptionDialogFragment;

import android.view.View;

import com.caltelio.common.base.App;
import com.caltelio.common.model.CombViewBean;
import com.caltelio.sonar.R;
import com.caltelio.sonar.model.TypeBean;

import app.repository.CombViewRepository;
import app.sonar.binding.MultiTypeHolder;

public final class CustomNameLongClickListener implements View.OnLongClickListener {

    public final TypeBean type;
    public final TypeAdapter adapter;
    /**
     * Adapter position of the cell this listener was created for. It is stored with the adapter,
     * so the holder built on confirmation can reach both.
     */
    public final int position;

    public CustomNameLongClickListener(TypeAdapter adapter, TypeBean type, int position) {
        this.adapter = adapter;
        this.type = type;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        // A null result means no saved combo has this custom name, and the press is consumed
        // without opening a dialog.
        CombViewBean findByName = CombViewRepository.getInstance().findByName(this.type.getCustomNameStr());
        if (findByName == null) {
            return true;
        }
        // The message comes from the adapter's context, which must be set before a long press can
        // reach this line.
        OptionDialogFragment newInstance = OptionDialogFragment.newInstance(R.string.ewe, this.adapter.context.getString(R.string.are_you_sure_to_delete_s, new Object[]{findByName.getComboName()}), R.string.del, true, false);
        newInstance.show(App.sharedComponent.getSupportFragmentManager(), "dialog");
        // The callback is assigned right after show(). It receives this listener, the matched
        // combo, the constant 19 and false.
        newInstance.callback = new MultiTypeHolder(this, findByName, 19, false);
        return true;
    }
}
