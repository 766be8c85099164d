/*
 * Applies a typeface to the holder's target, cast to FontTarget, and refreshes the target only
 * when applyTypeface returns true. The failure path, onDragStateChanged, applies the typeface
 * fixed at construction. onTypefaceStyleChanged applies the typeface it is given. Once cancelled
 * is true, both callbacks do nothing.
 */
package textstyle;

import G2.MenuHelper;

import app.update2.UploadProgressListener;
import app.update2.FontTarget;

import android.graphics.Typeface;

public final class FontLoadCallback extends MenuHelper {
    public final Typeface typeface;

    public final UploadProgressListener holder;
    public boolean cancelled;

    public FontLoadCallback(UploadProgressListener holder, Typeface typeface) {
        this.typeface = typeface;
        this.holder = holder;
    }

    @Override
    public final void onDragStateChanged(int reason) {
        if (!cancelled) {
            // Throws ClassCastException if the holder's target is not a FontTarget.
            FontTarget view = (FontTarget) holder.target;
            boolean current = view.applyTypeface(typeface);
            if (current) view.refreshState(false);
        }
    }

    @Override
    public final void onTypefaceStyleChanged(Typeface typeface, boolean isFallback) {
        if (!cancelled) {
            FontTarget view = (FontTarget) holder.target;
            boolean current = view.applyTypeface(typeface);
            if (current) view.refreshState(false);
        }
    }
}
