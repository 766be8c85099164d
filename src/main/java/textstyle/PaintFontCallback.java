/*
 * Wraps a MenuHelper so that a delivered typeface is first written into a TextPaint through
 * TextAppearance.applyFont and then forwarded. Failure codes pass straight to the delegate.
 * TextAppearance.updateMeasureState creates it so the paint moves from the fallback typeface to
 * the fetched one.
 */
package textstyle;

import G2.MenuHelper;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

public final class PaintFontCallback extends MenuHelper {
    public PaintFontCallback(TextAppearance textAppearance, Context context, TextPaint paint, MenuHelper delegate) {
        this.textAppearance = textAppearance;
        this.context = context;
        this.paint = paint;
        this.delegate = delegate;
    }

    public final TextAppearance textAppearance;
    public final Context context;
    public final TextPaint paint;
    public final MenuHelper delegate;

    @Override
    public final void onDragStateChanged(int reason) {
        delegate.onDragStateChanged(reason);
    }

    @Override
    public final void onTypefaceStyleChanged(Typeface typeface, boolean isFallback) {
        Context context = this.context;
        // Applying before forwarding means the delegate sees a paint that already uses the new
        // typeface.
        textAppearance.applyFont(context, this.paint, typeface);
        delegate.onTypefaceStyleChanged(typeface, isFallback);
    }
}
