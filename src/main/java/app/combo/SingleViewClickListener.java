/*
 * Runs one of several click behaviours on a SingleViewActivity, chosen by the type given at
 * construction, reading and writing the activity's fields directly. Type 0 closes the screen, 1
 * toggles a panel via the play button and bottom bar, 2 only hides the bar, 3 starts or stops the
 * blinking record state and posts event 3003, and any other type toggles the activity's popup.
 */
package app.combo;

import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.caltelio.common.model.MessageEvent;
import com.caltelio.sonar.view.ui.SingleViewActivity;

public final class SingleViewClickListener implements View.OnClickListener {
    public final int type;
    public final SingleViewActivity activity;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        SingleViewActivity activity = this.activity;
        switch (this.type) {
            case 0:
                activity.finish();
                return;
            case 1:
                // The flag, play button image, bottom bar visibility and the view model's panel
                // state are kept in step; the flag is flipped first and then handed to the view
                // model.
                if (!activity.isRecordActive) {
                    activity.isRecordActive = true;
                    activity.playButton.setBackgroundResource(2131165342);
                    activity.bottomBar.setVisibility(View.VISIBLE);
                } else {
                    activity.isRecordActive = false;
                    activity.playButton.setBackgroundResource(2131165341);
                    activity.bottomBar.setVisibility(View.GONE);
                }
                activity.viewModel.setPanelShown(activity.isRecordActive);
                return;
            case 2:
                // Hides the bar without touching isRecordActive, so if that flag was true the next
                // type 1 click sets it false and hides the bar again rather than showing it.
                activity.bottomBar.setVisibility(View.GONE);
                return;
            case 3:
                if (!activity.isBlinking) {
                    activity.recordButton.setBackgroundResource(2131165348);
                    // Blink the button while active
                    Animation animation = new AlphaAnimation(1.0F, 0.3F);
                    // Fades from full to 30% opacity over 500 ms and back, repeating without end,
                    // giving one full pulse per second.
                    animation.setDuration(500L);
                    animation.setRepeatMode(Animation.REVERSE);
                    animation.setRepeatCount(Animation.INFINITE);
                    activity.recordButton.startAnimation(animation);
                    activity.viewModel.setControlsEnabled(false);
                    // With the flag set, the next click on this button takes the stopRecordingUi
                    // branch.
                    activity.isBlinking = true;
                    activity.itemAdapter.reloadPages(true);
                } else {
                    activity.stopRecordingUi();
                }
                // Posted on both start and stop, carrying activity.secondKey.
                org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(3003, new Object(), activity.secondKey));
                return;
            default:
                // The popup is dismissed if showing; otherwise it is shown at the container's
                // top-right, inset by the same dimension on both axes with state added to the
                // vertical offset, and the view model is told it is visible.
                if (activity.itemAdapter.isShowing()) {
                    activity.itemAdapter.dismiss();
                } else {
                    activity.itemAdapter.showAtLocation(activity.fragmentContainer, Gravity.TOP | Gravity.RIGHT,
                            (int) activity.getResources().getDimension(2131100488),
                            (int) activity.getResources().getDimension(2131100488) + activity.state);
                    activity.viewModel.popupVisible.setValue(Boolean.TRUE);
                }
                return;
        }
    }

    public SingleViewClickListener(SingleViewActivity singleViewActivity, int type) {
        this.type = type;
        this.activity = singleViewActivity;
    }
}
