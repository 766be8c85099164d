package gesture;

/**
 * Receives each drag step of a SwipeDetector (px along the drag axis).
 */
public interface DragListener {
    void onDrag(float delta);
}
