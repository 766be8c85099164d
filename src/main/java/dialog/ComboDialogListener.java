package dialog;

/**
 * Callback of the combo-name dialog: onAction after a name is saved, onDismiss when it closes.
 */
public interface ComboDialogListener {
    void onAction();

    default void onDismiss() {
    }
}
