/*
 * Binds one combo panel's views by id: the GL surface, range scale, range and soft-gain zooms, the
 * frequency text and the button panel. Callers obtain it only through bind.
 */
package databinding;

import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.caltelio.aio.view.ScaleView;
import com.caltelio.common.widget.ZoomOptView;
import com.caltelio.aio.R;

/** View binding of one AIO combo panel (layout aio_comb_panel). rangeScale names scaleView. */
public final class PanelBinding {
    public final FrameLayout root;
    public final GLSurfaceView glView;
    public final ScaleView scaleView;
    public final ScaleView rangeScale;
    public final ZoomOptView rangeZoom;
    public final ZoomOptView softGainZoom;
    public final TextView frequencyText;
    public final ConstraintLayout buttonPanel;

    /**
     * The root must be a FrameLayout or the cast throws. A missing id leaves its field null.
     */
    private PanelBinding(View root) {
        this.root = (FrameLayout) root;
        this.glView = root.findViewById(R.id.glView);
        this.scaleView = rangeScale = root.findViewById(R.id.aio_scale_view);
        this.rangeZoom = root.findViewById(R.id.aio_range_zoom);
        this.softGainZoom = root.findViewById(R.id.aio_soft_gain_zoom);
        this.frequencyText = root.findViewById(R.id.aio_frequency_text);
        this.buttonPanel = root.findViewById(R.id.aio_button_panel);
    }

    /**
     * The factory only wraps the constructor and runs no null check, so a null view throws a
     * NullPointerException.
     */
    public static PanelBinding bind(View view) {
        return new PanelBinding(view);
    }
}
