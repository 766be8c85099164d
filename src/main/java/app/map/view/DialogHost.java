package app.map.view;

import androidx.fragment.app.FragmentManager;

/**
 * Contract between the map marker view and the host it lives inside.
 * Provides only what the view needs: the fragment manager for nested dialogs,
 * and a way to notify the host that the view is being dismissed.
 */
public interface DialogHost {
    /**
     * Used to show the view's nested dialogs, such as the delete prompt and the icon picker.
     */
    FragmentManager getFragmentManager();
    /**
     * Called when the view has no open panel left to close.
     */
    void onDismiss();
}
