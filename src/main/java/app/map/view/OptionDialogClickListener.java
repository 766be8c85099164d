package app.map.view;

import android.view.View;

/**
 * Button listener of OptionDialogFragment. Kind 0 (the left button) only closes the dialog; kind 1
 * (confirm) closes it and hands the confirmation to the dialog's callback.
 */
public final class OptionDialogClickListener implements View.OnClickListener {
    public final OptionDialogFragment dialog;
    public final int kind;

    public OptionDialogClickListener(OptionDialogFragment dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                dialog.dismiss();
                return;
            default:
                dialog.dismiss();
                if (dialog.callback != null) {
                    dialog.callback.onAction();
                }
                return;
        }
    }
}
