package app.ui.listeners;

/**
 * Work AioContentFragment posts to its root view. Kind 0 runs the zoom-control visibility pass
 * once the root has been laid out; kind 1 (a multi-terminal message arrived) re-reads the config
 * the message updated and refreshes the view from it.
 */
public final class DialogDismissListener implements Runnable {
    public final AioContentFragment fragment;
    public final int kind;

    public DialogDismissListener(AioContentFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            new LayoutChangeListener(fragment, 0).onGlobalLayout();
        } else if (fragment.isAdded()) {
            fragment.refreshParameters();
        }
    }
}
