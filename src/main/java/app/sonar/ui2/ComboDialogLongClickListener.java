/*
 * Responds to a long press on a custom combo's label. It looks up the saved combo whose name
 * matches the type's custom name and, if one is found, opens an edit dialog for it. A press with
 * no matching combo is consumed without showing anything.
 */
package app.sonar.ui2;

import android.os.Bundle;
import android.view.View;

import com.caltelio.common.base.App;
import com.caltelio.common.model.CombViewBean;
import com.caltelio.sonar.model.TypeBean;

import app.combo.CombViewEditDialog;

import app.router.ARouterHelper;

import app.repository.CombViewRepository;

public final class ComboDialogLongClickListener implements View.OnLongClickListener {

    public final TypeBean type;

    public ComboDialogLongClickListener(TypeAdapter adapter, TypeBean type) {
        this.type = type;
    }

    @Override
    public boolean onLongClick(View v) {
        // The lookup key is the type's custom name string, so a renamed or deleted combo yields
        // null here.
        CombViewBean findByName = CombViewRepository.getInstance().findByName(this.type.getCustomNameStr());
        if (findByName == null) {
            // Returning true even on a miss consumes the long press, so Android does not also fire
            // a normal click when the finger lifts.
            return true;
        }
        CombViewEditDialog combViewEditDialog = new CombViewEditDialog();
        Bundle bundle = new Bundle();
        // The found combo is passed to the dialog whole, as a Serializable argument under "KEY",
        // next to a true flag under "KEY2".
        bundle.putSerializable("KEY", findByName);
        bundle.putBoolean("KEY2", true);
        combViewEditDialog.setArguments(bundle);
        // The listener is attached before show(), so it is already present when the dialog's
        // fragment is created.
        combViewEditDialog.listener = new ARouterHelper(17);
        combViewEditDialog.show(App.sharedComponent.getSupportFragmentManager(), "combo_dialog");
        return true;
    }
}
