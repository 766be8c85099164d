/*
 * Carries font-loading results back into a TextAppearance and then on to a MenuHelper. On success
 * it stores the loaded font with the appearance's textStyle applied and forwards it with
 * isFallback false. On failure it forwards the failure code.
 */
package textstyle;

import tasks.FontCallback;

import G2.MenuHelper;

import android.graphics.Typeface;

public final class FontRequestCallback extends FontCallback {
    public final MenuHelper callback;
    public final TextAppearance textAppearance;

    public FontRequestCallback(TextAppearance textAppearance, MenuHelper callback) {
        this.textAppearance = textAppearance;
        this.callback = callback;
    }

    @Override
    public final void onFontFailed(int result) {
        // Marking the appearance resolved makes later getFont calls return the stored font instead
        // of trying to load again.
        textAppearance.fontResolved = true;
        callback.onDragStateChanged(result);
    }

    @Override
    public final void onFontLoaded(Typeface font) {
        textAppearance.font = Typeface.create(font, textAppearance.textStyle);
        textAppearance.fontResolved = true;
        callback.onTypefaceStyleChanged(textAppearance.font, false);
    }
}
