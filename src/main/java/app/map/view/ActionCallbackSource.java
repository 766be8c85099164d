package app.map.view;

/**
 * The confirm action of a dialog: OptionDialogFragment's confirm button calls onAction.
 */
public interface ActionCallbackSource {
    void onAction();
}
