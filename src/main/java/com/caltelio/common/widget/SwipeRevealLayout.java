/*
 * Slides a content child left to uncover an action child behind it, following horizontal drags and
 * settling open or closed on release. onInterceptTouchEvent takes a gesture away from the children
 * once it turns into a mostly horizontal drag. onTouchEvent then moves contentView, clamped
 * between 0 and minus revealView's width, and fades revealView in as it goes. open and close
 * animate to the end position over 150 ms. When a listener is set, they keep the owning
 * SonarFileAdapter's openedItem pointing at the single open row.
 */
package com.caltelio.common.widget;

import app.connection.AdapterHandler;

import settings.SonarFileAdapter;

import app.map.view.AnimatorUpdateAdapter;
import app.map.view.SwipeListener;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.caltelio.common.R;

public class SwipeRevealLayout extends FrameLayout {
    public SwipeListener swipeListener;

    public static final int DEFAULT_MODE = 0;

    /**
     * Scaled minimum travel, in pixels, before a move counts as a drag.
     */
    public final int touchSlop;

    public View contentView;
    public View revealView;
    /**
     * Gesture start and last seen x, shared by the intercept and touch handlers.
     */
    public float downX, downY;
    public float lastX;
    public boolean dragging;
    public boolean swipeEnabled = true;

    public void setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
        // Disabling resets the row at once, without close's animation: content back at rest,
        // actions hidden, revealed cleared.
        if (!enabled && contentView != null) {
            // 重置状态
            contentView.setTranslationX(0);
            revealView.setAlpha(0f);
            revealed = false;
        }
    }

    public boolean revealed = false;

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        // Both children must exist in the inflated layout, since onTouchEvent, open and close use
        // them directly.
        contentView = findViewById(R.id.cl_device_device);
        revealView = findViewById(R.id.ll_device_operation);
        revealView.setAlpha(0f);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnabled) return false;

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Down is recorded but never intercepted, so children still receive taps.
                downX = ev.getX();
                downY = ev.getY();
                lastX = downX;
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (dragging) return true;
                // A drag needs horizontal travel past touchSlop and more than twice the vertical
                // travel. With touchSlop 16, dx 20 and dy 8 qualifies, but dy 12 does not. An open
                // row only needs the horizontal travel, so it can be dragged shut at any angle.
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;

                // 判断是否滑动
                if ((Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) * 2) ||
                        (revealed && Math.abs(dx) > touchSlop)) {
                    dragging = true;
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return false;
            default:
                return false;
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnabled) return false;

        float currentX = event.getX();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = currentX;
                downY = event.getY();
                lastX = currentX;
                // Returning true keeps the following move and up events coming here.
                return true;

            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    float moveX = currentX - downX;
                    float moveY = event.getY() - downY;
                    // Same drag test as onInterceptTouchEvent, for moves that reach this view
                    // without being intercepted.
                    if ((Math.abs(moveX) > touchSlop && Math.abs(moveX) > Math.abs(moveY) * 2) ||
                            (revealed && Math.abs(moveX) > touchSlop)) {
                        dragging = true;
                    } else {
                        return false;
                    }
                }

                float dx = currentX - lastX;
                lastX = currentX;

                float newX = contentView.getTranslationX() + dx;
                // Clamped so the content never moves right of its rest position nor further left
                // than revealView is wide.
                newX = Math.max(-revealView.getWidth(), Math.min(newX, 0));

                contentView.setTranslationX(newX);

                // With a 200-pixel revealView, a translation of −50 gives alpha 0.25.
                float progress = Math.min(1f, Math.abs(newX) / revealView.getWidth());
                revealView.setAlpha(progress);

                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A touch that never became a drag is handled as a click when released.
                if (!dragging) {
                    // Only ACTION_UP counts as a click; a cancelled touch is consumed without one.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        performClick();
                    }
                    return true;
                }
                float translationX = contentView.getTranslationX();
                // With a 200-pixel revealView the threshold is 60: a closed row opens when
                // released left of −60, and an open row closes once dragged right of −140.
                float threshold = revealView.getWidth() * 0.3f;

                // 判断打开或关闭
                if (revealed) {
                    if (translationX > -(revealView.getWidth() - threshold)) {
                        close();
                    } else {
                        open();
                    }
                } else {
                    if (translationX < -threshold) {
                        open();
                    } else {
                        close();
                    }

                }
                dragging = false;
                return true;
        }

        return super.onTouchEvent(event);
    }

    public final void open() {
        if (!revealed) {
            // revealed is set as soon as the animation starts, so a second open call during the
            // animation does nothing.
            ValueAnimator animator = ValueAnimator.ofFloat(contentView.getTranslationX(), -revealView.getWidth());
            animator.addUpdateListener(new AnimatorUpdateAdapter(this, 0));
            animator.setDuration(150);
            animator.start();
            revealed = true;
            if (swipeListener != null) {
                // 同一时间只保留一个展开项
                SonarFileAdapter adapter = (SonarFileAdapter) ((AdapterHandler) swipeListener).target;
                SwipeRevealLayout opened = adapter.openedItem;
                if (opened != null && opened != this) {
                    // Closing the other row first keeps at most one row open in that adapter.
                    opened.close();
                }
                adapter.openedItem = this;
            }
        }
    }

    public final void close() {
        if (revealed) {
            ValueAnimator animator = ValueAnimator.ofFloat(contentView.getTranslationX(), 0);
            animator.addUpdateListener(new AnimatorUpdateAdapter(this, 1));
            animator.setDuration(150);
            animator.start();
            revealed = false;
            if (swipeListener != null){
                SonarFileAdapter adapter = (SonarFileAdapter) ((AdapterHandler) swipeListener).target;
                // Clears openedItem only if it still points here, so this call never drops another
                // row's entry.
                if (adapter.openedItem == this) {
                    adapter.openedItem = null;
                }
            }
        }
    }

    public void setOnSwipeListener(SwipeListener listener) {
        this.swipeListener = listener;
    }


}
