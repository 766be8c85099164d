/*
 * Inflates the AIO content layout and looks up its child views once, so callers read them as final
 * fields. inflate always inflates the layout detached and then adds it to the parent if asked; the
 * private constructor then finds each view by id. The nested ZoomBinding and TopBarBinding do the
 * same lookup for their include roots, and the status bar goes to LenDecoder.bind. Alias fields
 * are filled by one chained assignment, so they hold the same reference: if an id is absent, every
 * alias of it is null together.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltelio.aio.R;
import com.caltelio.aio.view.FalsherRangeView;
import com.caltelio.aio.view.ScaleView;
import com.caltelio.common.widget.ZoomOptView;

import widgets.LenDecoder;

/**
 * View binding of the AIO content layout (aio_content_layout), shared by AioContentFragment and
 * SingleBeamContentFragment. The include bindings and views carry every name their users read:
 * each alias names the same object.
 */
public final class AioContentBinding {
    public final LinearLayout root;
    public final FrameLayout container;
    public final FrameLayout contentView;
    public final ScaleView scaleView;
    public final FalsherRangeView rangeView;
    public final FalsherRangeView gauge;
    public final View dimmer;
    public final View flasherPanel;
    public final ZoomBinding zoomControls;
    public final ZoomBinding optPanel;
    public final ZoomBinding zoomPanel;
    public final ZoomBinding zoomLayout;
    public final ZoomBinding zoomViews;
    public final LenDecoder statusBar;
    public final LenDecoder dataPanel;
    public final LenDecoder statusPanel;
    public final TopBarBinding topBar;
    public final TopBarBinding infoBar;

    /** The range and brightness (gain) controls over the image, in their touch area. */
    public static final class ZoomBinding {
        public final RelativeLayout container;
        public final RelativeLayout touchArea;
        public final ZoomOptView rangeOpt;
        public final ZoomOptView zoomView;
        public final ZoomOptView viewZoom;
        public final ZoomOptView primaryZoomView;
        public final ZoomOptView brightnessOpt;
        public final ZoomOptView gainOpt;
        public final ZoomOptView zoomControls;
        public final ZoomOptView otherZoom;
        public final ZoomOptView secondaryZoomView;

        /**
         * The cast means the include root must be a RelativeLayout, or a ClassCastException is
         * thrown. Chained assignments evaluate right to left, so all four or five aliases receive
         * the single findViewById result.
         */
        ZoomBinding(View view) {
            this.container = touchArea = (RelativeLayout) view;
            this.rangeOpt = zoomView = viewZoom = primaryZoomView = view.findViewById(R.id.aio_range_opt);
            this.brightnessOpt = gainOpt = zoomControls = otherZoom = secondaryZoomView =
                    view.findViewById(R.id.aio_brightness_opt);
        }
    }

    /** Resolution label and terminal (master/slave) icon. */
    public static final class TopBarBinding {
        public final RelativeLayout root;
        public final LinearLayout topBarLayout;
        public final LinearLayout container;
        public final TextView resolutionText;
        public final ImageView terminalIcon;
        public final ImageView modeIcon;

        /**
         * Like ZoomBinding, the passed view is cast directly, so the top bar include must have a
         * RelativeLayout root.
         */
        TopBarBinding(View view) {
            this.root = (RelativeLayout) view;
            this.topBarLayout = container = view.findViewById(R.id.aio_top_bar_layout);
            this.resolutionText = view.findViewById(R.id.aio_resolution_text);
            this.terminalIcon = modeIcon = view.findViewById(R.id.aio_terminal_icon);
        }
    }

    /**
     * No lookup here is null-checked. For example, if aio_zoom_controls were missing, null reaches
     * ZoomBinding and its first findViewById throws a NullPointerException.
     */
    private AioContentBinding(LinearLayout root) {
        this.root = root;
        this.container = contentView = root.findViewById(R.id.container);
        this.scaleView = root.findViewById(R.id.aio_scale_view);
        this.rangeView = gauge = root.findViewById(R.id.aio_range_view);
        this.dimmer = root.findViewById(R.id.aio_dimmer);
        this.flasherPanel = root.findViewById(R.id.aio_flasher_panel);
        // One ZoomBinding is built and shared by all five fields, so changes made through any
        // alias affect the same controls.
        this.zoomControls = optPanel = zoomPanel = zoomLayout = zoomViews =
                new ZoomBinding(root.findViewById(R.id.aio_zoom_controls));
        this.statusBar = dataPanel = statusPanel = LenDecoder.bind(root.findViewById(R.id.aio_status_bar));
        this.topBar = infoBar = new TopBarBinding(root.findViewById(R.id.aio_top_bar));
    }

    /**
     * Defaults to not attaching, so parent may be null here.
     */
    public static AioContentBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        return inflate(inflater, parent, false);
    }

    /**
     * When attach is true, parent must be non-null, because addView is called on it.
     */
    public static AioContentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        // With attachToRoot false, inflate returns the layout's own root rather than the parent,
        // which is why the LinearLayout cast below holds. A non-null parent still supplies the
        // layout params.
        View view = inflater.inflate(R.layout.aio_content_layout, parent, false);
        if (attach) {
            parent.addView(view);
        }
        return new AioContentBinding((LinearLayout) view);
    }
}
