package app.ui.listeners;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Window insets of the AIO content fragments (kind 0 AioContentFragment, 1 SingleBeam): the root
 * is padded clear of the system bars and display cutout; the insets go on to the children.
 */
public final class IconDialogFragment implements OnApplyWindowInsetsListener {
    public final View root;
    public final Object fragment;
    public final int kind;

    public IconDialogFragment(View root, Object fragment, int kind) {
        this.root = root;
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        root.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return insets;
    }
}
