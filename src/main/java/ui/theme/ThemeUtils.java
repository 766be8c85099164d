/*
 * Builds the context a view should inflate with when its attributes or default style name a
 * Material theme overlay. The overlay id is read first. A context already wrapped with that id is
 * reused; otherwise a new wrapper gets the overlay, then any explicit theme from the attributes on
 * top.
 */
package ui.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

public abstract class ThemeUtils {
    /**
     * The platform theme attribute is checked first; the Material theme attribute is used only
     * when it is 0.
     */
    public static final int[] themeAttrs = { android.R.attr.theme, com.google.android.material.R.attr.theme };
    public static final int[] overlayAttrs = { com.google.android.material.R.attr.materialThemeOverlay };

    /**
     * Wraps the context in a themed context when the attributes name a theme overlay
     * that the context does not already use.
     */
    public static Context wrapWithTheme(Context context, AttributeSet attrs, int defStyleAttr,
                                        int defStyleRes)
    {
        TypedArray a = context.obtainStyledAttributes(attrs, overlayAttrs, defStyleAttr, defStyleRes);
        int themeResId = a.getResourceId(0, 0);
        a.recycle();

        // This check also returns early when both ids are 0.
        if (context instanceof ContextThemeWrapper &&
                ((ContextThemeWrapper) context).getThemeResId() == themeResId)
        {
            return context;
        }

        if (themeResId != 0) {
            ContextThemeWrapper ctx = new ContextThemeWrapper(context, themeResId);
            a = context.obtainStyledAttributes(attrs, themeAttrs);
            int androidTheme = a.getResourceId(0, 0);
            int appTheme = a.getResourceId(1, 0);
            a.recycle();
            themeResId = androidTheme != 0 ? androidTheme : appTheme;
            if (themeResId != 0) {
                // Applying the style with force set lets the view's own theme override values set
                // by the overlay.
                ctx.getTheme().applyStyle(themeResId, true);
            }

            return ctx;
        }

        return context;
    }
}
