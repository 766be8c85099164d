package shape;

import com.google.android.material.shape.MaterialShapeDrawable;

/**
 * A shape drawable whose state (listener) carries the elevation overlay settings and the summed
 * elevation of the view's ancestors (AppUtils.updateDrawOffset).
 */
public class MasterConnector extends MaterialShapeDrawable {
    public final MapViewListener listener = new MapViewListener();

    public void invalidate() {
        invalidateSelf();
    }
}
