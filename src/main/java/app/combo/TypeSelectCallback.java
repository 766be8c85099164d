/*
 * Receives the picker's chosen TypeBean for one slot of AddCustomCombActivity, and also the
 * combination dialog's action. Mode 2 fills slot 1, mode 3 fills slot 2, and any other mode fills
 * slot 3. Each branch stores the split object and client id, shows the choice, refreshes the
 * choices of the other two slots, then calls updateConfirmState.
 */
package app.combo;

import com.caltelio.sonar.model.TypeBean;
import com.caltelio.sonar.view.ui.AddCustomCombActivity;

import dialog.ComboDialogListener;
import app.sonar.binding.EventPoster;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public final class TypeSelectCallback implements ComboDialogListener, TypeSelectionListener {
    public final int mode;
    public final AddCustomCombActivity activity;

    public TypeSelectCallback(AddCustomCombActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onTypeSelected(TypeBean typeBean) {
        int mode = this.mode;
        AddCustomCombActivity activity = this.activity;
        switch (mode) {
            case 2: {
                List list = AddCustomCombActivity.modeKeys;
                // Only the first split object of the TypeBean is kept for the slot.
                activity.firstSelection = typeBean.getSplitObj1();
                activity.firstClientId = typeBean.getClientId();
                activity.showSelectedItem(1, activity.firstSelection);
                activity.refreshSlotChoices(2);
                activity.refreshSlotChoices(3);
                activity.updateConfirmState();
                return;
            }
            case 3: {
                List list = AddCustomCombActivity.modeKeys;
                activity.secondSelection = typeBean.getSplitObj1();
                activity.secondClientId = typeBean.getClientId();
                activity.showSelectedItem(2, activity.secondSelection);
                activity.refreshSlotChoices(1);
                activity.refreshSlotChoices(3);
                activity.updateConfirmState();
                return;
            }
            default: {
                List list = AddCustomCombActivity.modeKeys;
                activity.thirdSelection = typeBean.getSplitObj1();
                activity.thirdClientId = typeBean.getClientId();
                activity.showSelectedItem(3, activity.thirdSelection);
                activity.refreshSlotChoices(1);
                activity.refreshSlotChoices(2);
                activity.updateConfirmState();
                return;
            }
        }
    }

    @Override
    public void onAction() {
        List list = AddCustomCombActivity.modeKeys;
        // Finishes the activity before posting 1011 on the default EventBus, so the screen closes
        // whether or not anything handles the event.
        activity.finish();
        EventPoster.post(1011, EventBus.getDefault());
    }
}
