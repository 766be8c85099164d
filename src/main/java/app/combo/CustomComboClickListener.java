/*
 * Handles the buttons of the combination view screen, with one listener per action code, by
 * changing the activity's fields and views directly. The record and alert buttons are toggles
 * whose state lives in the activity's recording and blinking flags, and the recording flag is
 * mirrored into the view model.
 */
package app.combo;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.caltelio.common.model.MessageEvent;
import com.caltelio.sonar.view.ui.CustomComboActivity;

public final class CustomComboClickListener implements View.OnClickListener {
    /**
     * 0 is back, 1 toggles recording, 2 hides the bottom bar, 3 toggles the alert, and any other
     * value opens or closes the combination popup.
     */
    public final int action;
    public final CustomComboActivity activity;

    public CustomComboClickListener(CustomComboActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        int action = this.action;
        CustomComboActivity activity = this.activity;
        switch (action) {
            case 0:
                int i = CustomComboActivity.DEFAULT_INDEX;
                activity.finish();
                return;
            case 1:
                // The flag is flipped first, the icon and bottom bar then follow it, and the new
                // value is pushed to the view model.
                if (!activity.recording) {
                    activity.recording = true;
                    activity.recordButton.setBackgroundResource(2131165342);
                    activity.bottomBar.setVisibility(View.VISIBLE);
                } else {
                    activity.recording = false;
                    activity.recordButton.setBackgroundResource(2131165341);
                    activity.bottomBar.setVisibility(View.GONE);
                }
                activity.viewModel.setRecording(activity.recording);
                return;
            case 2:
                activity.bottomBar.setVisibility(View.GONE);
                return;
            case 3:
                if (!activity.blinking) {
                    activity.alertButton.setBackgroundResource(2131165348);
                    // Fades between full and 30% opacity every 500 ms, reversing on each repeat
                    // (repeat mode 2) and never stopping on its own (repeat count -1).
                    Animation blinkAnimation = new AlphaAnimation(1.0f, 0.3f);
                    blinkAnimation.setDuration(500);
                    blinkAnimation.setRepeatMode(2);
                    blinkAnimation.setRepeatCount(-1);
                    activity.alertButton.startAnimation(blinkAnimation);
                    activity.viewModel.setInputEnabled(false);
                    activity.blinking = true;
                    activity.combView.reloadPages(true);
                } else {
                    activity.stopBlinking();
                }
                // Runs after either branch, so each view key gets a 3003 event on both start and
                // stop.
                for (String key : activity.viewKeys) {
                    org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(3003, new Object(), key));
                }
                return;
            default:
                if (activity.combView.isShowing()) {
                    activity.combView.dismiss();
                } else {
                    // Gravity 53 is TOP|RIGHT; both offsets use the same dimension, and the
                    // vertical one is also shifted by selectedIndex.
                    activity.combView.showAtLocation(activity.contentFrame, 53, (int) activity.getResources().getDimension(2131100488),
                            (int) activity.getResources().getDimension(2131100488) + activity.selectedIndex);
                    activity.viewModel.popupVisible.setValue(Boolean.TRUE);
                }
                return;
        }
    }
}
