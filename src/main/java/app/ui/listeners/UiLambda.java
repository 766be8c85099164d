package app.ui.listeners;

/**
 * SingleBeamContentFragment's counterpart of DialogDismissListener: kind 0 runs the zoom-control
 * visibility pass after layout; kind 1 re-reads the config a multi-terminal message updated.
 */
public final class UiLambda implements Runnable {
    public final SingleBeamContentFragment fragment;
    public final int kind;

    public UiLambda(SingleBeamContentFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            new LayoutChangeListener(fragment, 1).onGlobalLayout();
        } else if (fragment.isAdded()) {
            fragment.refreshConfig();
        }
    }
}
