/*
 * One click handler shared by several LiveCombActivity buttons, where the action index fixed at
 * construction picks what happens. The four behaviours are closing the screen, toggling the
 * recording lock and bottom bar, toggling record blinking while posting an event to
 * RecordPresenter, and showing or hiding the list popup. The handler reads and writes the
 * activity's public fields directly, so the activity must have its views, viewModel and
 * listAdapter set before any click arrives.
 */
package app.live;

import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.caltelio.common.model.MessageEvent;
import com.caltelio.live.R;
import com.caltelio.live.view.ui.LiveCombActivity;

import org.greenrobot.eventbus.EventBus;

public final class LiveCombClickListener implements View.OnClickListener {

    /**
     * Selects the branch in onClick; any value other than 0, 1 or 2 falls to the popup toggle.
     */
    public final int action;
    public final LiveCombActivity activity;

    public LiveCombClickListener(LiveCombActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0:
                LiveCombActivity activity = this.activity;
                activity.finish();
                break;
            case 1:
                activity = this.activity;
                // isRecording is flipped first and then pushed to the view model, so the field and
                // viewModel stay in step; the lock drawable and bottom bar visibility follow the
                // new value.
                if (!activity.isRecording) {
                    activity.isRecording = true;
                    activity.lockButton.setBackgroundResource(R.drawable.transparent_hover_button_locked);
                    activity.bottomBar.setVisibility(View.VISIBLE);
                } else {
                    activity.isRecording = false;
                    activity.lockButton.setBackgroundResource(R.drawable.transparent_hover_button);
                    activity.bottomBar.setVisibility(View.GONE);
                }
                activity.viewModel.setRecording(activity.isRecording);
                break;
            case 2:
                activity = this.activity;
                // Starting the blink runs a 500 ms fade from full to 0.3 alpha that reverses and
                // repeats forever; a second click leaves undoing it to resetRecordState.
                if (!activity.isRecordBlinking) {
                    activity.recordButton.setBackgroundResource(R.drawable.red_button_selector);
                    Animation fadeAnimation = new AlphaAnimation(1.0f, 0.3f);
                    fadeAnimation.setDuration(500);
                    fadeAnimation.setRepeatMode(Animation.REVERSE);
                    fadeAnimation.setRepeatCount(Animation.INFINITE);
                    activity.recordButton.startAnimation(fadeAnimation);
                    activity.viewModel.setBlinking(false);
                    activity.isRecordBlinking = true;
                    activity.listAdapter.reloadPages(true);
                } else {
                    activity.resetRecordState();
                }
                // Posted on both branches; RecordPresenter.onEvent answers code 3003 by starting
                // or finishing a recording when the client id equals its device address.
                EventBus.getDefault().post(new MessageEvent(3003, new Object(), activity.sessionKey));
                break;
            default:
                activity = this.activity;
                if (activity.listAdapter.isShowing()) {
                    activity.listAdapter.dismiss();
                } else {
                    // The popup is placed at the top right of rootLayout, inset by density_7 on
                    // both axes, with statusCode added to the vertical offset.
                    activity.listAdapter.showAtLocation(activity.rootLayout, Gravity.TOP | Gravity.RIGHT,
                            (int) activity.getResources().getDimension(R.dimen.density_7),
                            (int) activity.getResources().getDimension(R.dimen.density_7) + activity.statusCode);
                }
                break;
        }
    }
}
