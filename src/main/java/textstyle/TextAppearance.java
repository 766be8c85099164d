/*
 * Reads a text-appearance style into fields and applies it to a TextPaint. Size, typeface and
 * letter spacing are applied on measure, with colors and shadow added on draw. The typeface is
 * resolved lazily: getFont loads the font resource at once, fetchFont requests it through
 * FontResources with a FontRequestCallback, and applyDefaultTypeface falls back to the family name
 * or a generic typeface index. The font and fontResolved fields are mutable state shared with the
 * callbacks. Once fontResolved is true, getFont returns the stored font without loading again.
 */
package textstyle;

import tasks.FontCallback;
import tasks.FontResources;

import G2.DateFormatter;
import G2.MenuHelper;

import app.support.AppUtils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;

public final class TextAppearance {
    public final float shadowDx;
    public final int textStyle;
    public final float shadowDy;
    public float textSize;
    public final float shadowRadius;
    public final ColorStateList shadowColor;
    public final float letterSpacing;
    public final int fontResId;
    public Typeface font;
    public final boolean hasLetterSpacing;
    public final ColorStateList textColor;
    public final String fontFamily;
    public boolean fontResolved;
    public final int typefaceIndex;

    public TextAppearance(Context context, int themeAttrId) {
        this.fontResolved = false;
        TypedArray ta = context.obtainStyledAttributes(themeAttrId, res.StyleableAttrs.textAppearance);
        // A missing size gives 0.
        this.textSize = ta.getDimension(0, 0.0f);
        this.textColor = DateFormatter.getColorStateList(context, ta, 3);
        DateFormatter.getColorStateList(context, ta, 4);
        DateFormatter.getColorStateList(context, ta, 5);
        this.textStyle = ta.getInt(2, 0);
        // The default index 1 maps to SANS_SERIF in applyDefaultTypeface.
        this.typefaceIndex = ta.getInt(1, 1);
        // Both the resource id and the family string come from index 12 when it is set, otherwise
        // from index 10.
        int fontFamilyId = !ta.hasValue(12) ? 10 : 12;
        this.fontResId = ta.getResourceId(fontFamilyId, 0);
        this.fontFamily = ta.getString(fontFamilyId);
        ta.getBoolean(14, false);
        this.shadowColor = DateFormatter.getColorStateList(context, ta, 6);
        this.shadowDx = ta.getFloat(7, 0.0f);
        this.shadowDy = ta.getFloat(8, 0.0f);
        this.shadowRadius = ta.getFloat(9, 0.0f);
        // The first array is recycled before the second obtainStyledAttributes call.
        ta.recycle();
        TypedArray letterSpacingTa = context.obtainStyledAttributes(themeAttrId, res.StyleableAttrs.letterSpacing);
        // Recorded so applyFont changes the paint's letter spacing only when the style sets one.
        this.hasLetterSpacing = letterSpacingTa.hasValue(0);
        this.letterSpacing = letterSpacingTa.getFloat(0, 0.0f);
        letterSpacingTa.recycle();
    }

    public final void applyDefaultTypeface() {
        // An existing font is kept. Otherwise the family name is tried first, and then the index:
        // 1 sans-serif, 2 serif, 3 monospace, anything else default. For example, index 2 with
        // textStyle 1 gives Typeface.create(SERIF, 1), a bold serif.
        if (this.font == null) {
            String family = this.fontFamily;
            if (family != null) {
                this.font = Typeface.create(family, this.textStyle);
            }
        }
        if (this.font == null) {
            int index = this.typefaceIndex;
            if (index != 1) {
                if (index != 2) {
                    if (index != 3) {
                        this.font = Typeface.DEFAULT;
                    } else {
                        this.font = Typeface.MONOSPACE;
                    }
                } else {
                    this.font = Typeface.SERIF;
                }
            } else {
                this.font = Typeface.SANS_SERIF;
            }
            this.font = Typeface.create(this.font, this.textStyle);
        }
    }

    public final Typeface getFont(Context context) {
        if (this.fontResolved) {
            return this.font;
        }
        // Restricted contexts skip loading and go straight to the fallback.
        if (!context.isRestricted()) {
            try {
                Typeface typeface = FontResources.getFont(context, this.fontResId);
                // A null result is stored as well, so applyDefaultTypeface below fills the field
                // in.
                this.font = typeface;
                if (typeface != null) {
                    this.font = Typeface.create(typeface, this.textStyle);
                }
            } catch (UnsupportedOperationException ex) {
            } catch (Resources.NotFoundException ex) {
            } catch (Exception ex) {
                // Unsupported and not-found errors fall through silently; only other exceptions
                // are logged.
                Log.d("TextAppearance", "Error loading font " + this.fontFamily, ex);
            }
        }
        // Every path ends resolved, so later calls return this same typeface.
        applyDefaultTypeface();
        this.fontResolved = true;
        return this.font;
    }

    public final void fetchFont(Context context, MenuHelper callback) {
        // The font field is filled at once, either from the resource or from the fallback, before
        // any request is made.
        if (isFontResourceAvailable(context)) {
            getFont(context);
        } else {
            applyDefaultTypeface();
        }
        int resId = this.fontResId;
        // With no font resource there is nothing to fetch, so the current font is final.
        if (resId == 0) {
            this.fontResolved = true;
        }
        if (this.fontResolved) {
            // The callback fires synchronously here, with the flag true, even when getFont loaded
            // the real resource.
            callback.onTypefaceStyleChanged(this.font, true);
            return;
        }
        try {
            FontCallback requestCallback = new FontRequestCallback(this, callback);
            ThreadLocal cache = FontResources.typedValueCache;
            if (context.isRestricted()) {
                requestCallback.dispatchFailure(-4);
            } else {
                // The result goes to requestCallback, which stores the font and sets fontResolved.
                FontResources.loadFont(context, resId, new TypedValue(), 0, requestCallback, false, false);
            }
        } catch (Resources.NotFoundException ex) {
            // Failures still end resolved. A missing resource reports code 1, any other error
            // reports -3.
            this.fontResolved = true;
            callback.onDragStateChanged(1);
        } catch (Exception ex2) {
            Log.d("TextAppearance", "Error loading font " + this.fontFamily, ex2);
            this.fontResolved = true;
            callback.onDragStateChanged(-3);
        }
    }

    public final boolean isFontResourceAvailable(Context context) {
        // True only when there is a resource id, the context is unrestricted, and a load with no
        // callback returns a typeface.
        if (this.fontResId != 0) {
            ThreadLocal cache = FontResources.typedValueCache;
            if (!context.isRestricted()) {
                TypedValue value = new TypedValue();
                return FontResources.loadFont(context, this.fontResId, value, 0, null, false, true) != null;
            }
        }
        return false;
    }

    public final void updateDrawState(Context context, TextPaint paint, MenuHelper callback) {
        updateMeasureState(context, paint, callback);
        ColorStateList textColor = this.textColor;
        // The color is chosen for the paint's drawableState, falling back to the list's default.
        // With no list, a fixed color is used.
        int color = textColor != null ? textColor.getColorForState(paint.drawableState, textColor.getDefaultColor()) : -16777216;
        paint.setColor(color);
        ColorStateList shadowColor = this.shadowColor;
        // With no shadow color list, 0 is passed.
        int shadowColorValue = shadowColor != null ? shadowColor.getColorForState(paint.drawableState, shadowColor.getDefaultColor()) : 0;
        paint.setShadowLayer(this.shadowRadius, this.shadowDx, this.shadowDy, shadowColorValue);
    }

    public final void updateMeasureState(Context context, TextPaint paint, MenuHelper callback) {
        // On the direct path the caller's callback is never invoked.
        if (isFontResourceAvailable(context)) {
            Typeface font = getFont(context);
            applyFont(context, paint, font);
            return;
        }
        // Use the fallback typeface now and switch once the font has been fetched
        applyDefaultTypeface();
        applyFont(context, paint, this.font);
        // If fetchFont resolves at once, this callback runs before fetchFont returns and applies
        // the font to the paint a second time.
        PaintFontCallback fontCallback = new PaintFontCallback(this, context, paint, callback);
        fetchFont(context, fontCallback);
    }

    public final void applyFont(Context context, TextPaint paint, Typeface tf) {
        // A non-null typeface adjusted for the current configuration replaces the requested one.
        Typeface emojiTf = AppUtils.adjustForConfiguration(context.getResources().getConfiguration(), tf);
        if (emojiTf != null) {
            tf = emojiTf;
        }
        paint.setTypeface(tf);
        // Fake the bold/italic parts of the requested style that the typeface lacks
        int fake = tf.getStyle();
        // Only style bits the typeface lacks are faked. For textStyle 3 (bold and italic) on a
        // bold typeface (style 1), n = 3 & ~1 = 2, so there is no fake bold and the skew is -0.25.
        int n = this.textStyle & (~fake);
        paint.setFakeBoldText((n & 1) != 0);
        paint.setTextSkewX((n & 2) != 0 ? -0.25f : 0.0f);
        paint.setTextSize(this.textSize);
        // Otherwise the paint keeps the letter spacing it already had.
        if (this.hasLetterSpacing) {
            paint.setLetterSpacing(this.letterSpacing);
        }
    }
}
