/*
 * Turns a stream of touch events into one-dimensional drag deltas passed to a DragListener. A drag
 * starts only once movement reaches the system touch slop. onTouchEvent needs each gesture to
 * begin with ACTION_DOWN, which records the tracked pointer and the start point. Later moves are
 * measured from the last reported position in lastX and lastY. The return value says whether a
 * drag is in progress, or on up or cancel whether one was.
 */
package slider;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import gesture.DragListener;

public final class SwipeDetector {
    public float lastX;
    public float lastY;
    public final DragListener listener;
    public final boolean reversed;
    public final int touchSlop;

    public SwipeDetector(Context context, boolean reversed, DragListener swipeListener) {
        this.reversed = reversed;
        this.listener = swipeListener;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // -1 marks that no pointer is being tracked.
        this.activePointerId = -1;
    }

    public int activePointerId;

    public boolean dragging;

    public final boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();

        if (action == MotionEvent.ACTION_DOWN) {
            activePointerId = event.getPointerId(0);
            lastX = event.getX();
            lastY = event.getY();
            dragging = false;
            return dragging;
        }

        if (action == MotionEvent.ACTION_MOVE) {
            int activeIndex = event.findPointerIndex(activePointerId);
            if (activeIndex == -1) return dragging;

            float currentX = event.getX(activeIndex);
            float currentY = event.getY(activeIndex);
            float dx = currentX - lastX;
            float dy = currentY - lastY;

            // In reversed mode the vertical movement drives the drag, inverted
            float delta = reversed ? -dy : dx;

            // lastX and lastY advance only when a delta is reported, so sub-slop moves add up.
            // With a slop of 8, moves of 5 and then 4 give a delta of 9 on the second event, and
            // the drag starts. Once dragging, every move is reported, even below the slop.
            if (dragging || Math.abs(delta) >= touchSlop) {
                dragging = true;
                if (delta != 0f) listener.onDrag(delta);
                lastX = currentX;
                lastY = currentY;
            }
            return dragging;
        }

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            boolean wasDragging = dragging;
            activePointerId = -1;
            dragging = false;
            return wasDragging;
        }

        if (action == MotionEvent.ACTION_POINTER_UP) {
            int pointerIndex = event.getActionIndex();
            // When the tracked pointer lifts while another is still down, tracking moves to index
            // 0 or 1. The last position is reset to that pointer's position so the switch reports
            // no jump.
            if (event.getPointerId(pointerIndex) == activePointerId && event.getPointerCount() > 1) {
                int newIndex = (pointerIndex == 0) ? 1 : 0;
                activePointerId = event.getPointerId(newIndex);
                lastX = event.getX(newIndex);
                lastY = event.getY(newIndex);
            }
        }

        return dragging;
    }
}
