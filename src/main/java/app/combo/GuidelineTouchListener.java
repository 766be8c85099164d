/*
 * Drags a ConstraintLayout guideline to resize a split, along X when horizontal and along Y
 * otherwise. On press it stores the raw touch position and the current guide percent. Each move
 * then sets the percent to that start value plus the drag distance divided by the target view's
 * width or height. The downPos and startRatio fields carry this state from the press to the moves.
 */
package app.combo;

import android.view.MotionEvent;
import android.view.View;

import androidx.constraintlayout.widget.Guideline;

import com.caltelio.sonar.view.ui.CustomComboActivity;

public final class GuidelineTouchListener implements View.OnTouchListener {
    public final CustomComboActivity activity;
    public final boolean horizontal;
    public float downPos;
    public final Guideline guideline;
    public float startRatio;
    public final View target;

    public GuidelineTouchListener(CustomComboActivity activity, boolean horizontal, Guideline guideline, View target) {
        this.activity = activity;
        this.horizontal = horizontal;
        this.guideline = guideline;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        CustomComboActivity activity = this.activity;
        boolean horizontal = this.horizontal;
        View guideline = this.guideline;
        switch (action) {
            // Action 0 is ACTION_DOWN; returning true keeps the moves of this gesture coming.
            // Without a guideline the start ratio falls back to 0.5.
            case 0: {
                if (horizontal) {
                    downPos = event.getRawX();
                } else {
                    downPos = event.getRawY();
                }
                int i = CustomComboActivity.DEFAULT_INDEX;
                activity.getClass();
                if (guideline == null) {
                    startRatio = 0.5f;
                    return true;
                }
                startRatio = ((androidx.constraintlayout.widget.ConstraintLayout.LayoutParams) guideline.getLayoutParams()).guidePercent;
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                if (guideline == null) {
                    return true;
                }
                View view = target;
                float dimension;
                if (horizontal) {
                    dimension = (float) view.getWidth();
                } else {
                    dimension = (float) view.getHeight();
                }
                float total = dimension;
                if (horizontal) {
                    dimension = event.getRawX() - downPos;
                } else {
                    dimension = event.getRawY() - downPos;
                }
                float delta = dimension;
                // A target not yet laid out has size 0; returning here avoids dividing by it.
                if (total <= 0.0f) {
                    return true;
                }
                int i2 = CustomComboActivity.DEFAULT_INDEX;
                // Keep the split between 20% and 80% of the target size
                androidx.constraintlayout.widget.ConstraintLayout.LayoutParams layoutParams = (androidx.constraintlayout.widget.ConstraintLayout.LayoutParams) guideline.getLayoutParams();
                // Example: width 1000, start 0.5 and a drag of 150 px right give 0.65; a drag of
                // 400 gives 0.9, which is clamped to 0.8.
                layoutParams.guidePercent = Math.min(0.8f, Math.max(0.2f, startRatio + (delta / total)));
                guideline.setLayoutParams(layoutParams);
                return true;
            }
            // Up, cancel and other actions are not consumed.
            default:
                return false;
        }
    }
}
