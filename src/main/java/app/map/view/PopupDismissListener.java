/*
 * Handles a popup closing. Type 0 expects a SonarConfigPopup target, unregisters it from EventBus
 * if registered, and posts event code 5003. Any other type casts the target to DismissTarget and
 * calls dismiss; a target of the wrong class throws ClassCastException.
 */
package app.map.view;

import android.widget.PopupWindow;

import app.common.DismissTarget;
import app.sonar.binding.EventPoster;
import org.greenrobot.eventbus.EventBus;

public final class PopupDismissListener implements PopupWindow.OnDismissListener{
    public final Object target;
    public final int type;

    public PopupDismissListener(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onDismiss() {
        switch(this.type) {
            case 0:
                EventBus bus =  EventBus.getDefault();
                // Checks registration first so a popup that was never registered, or was already
                // removed, is not unregistered a second time.
                if(bus.isRegistered((SonarConfigPopup) target)) {
                    EventBus.getDefault().unregister((SonarConfigPopup) target);
                }
                // Posted whether or not the popup was registered.
                EventPoster.post(5003, EventBus.getDefault());
                break;
            default:
                ((DismissTarget) target).dismiss();
                break;
        }

    }
}
