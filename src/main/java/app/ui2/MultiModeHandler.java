package app.ui2;

import app.map.view.ActionCallbackSource;
import app.router.ARouterHelper;

/**
 * Confirm action that opens the map manager (OptionDialogCallback 3).
 */
public final class MultiModeHandler implements ActionCallbackSource {
    public final int mode;

    public MultiModeHandler(int i) {
        this.mode = i;
    }

    @Override
    public void onAction() {
        ARouterHelper.getInstance().getClass();
        ARouterHelper.buildPostcard("/app/MapManagerActivity").navigation();
    }
}
