/*
 * Static one-call wrappers around newer Android framework APIs: Font.Builder, TextRunShaper,
 * ContentInfo.Builder and WindowInsets rounded corners. Callers reach these classes only through
 * these methods, which keeps the references in one place. Each method does nothing beyond the
 * single framework call.
 */
package textstyle;

import android.content.ClipData;
import android.graphics.Paint;
import android.graphics.fonts.Font;
import android.graphics.text.PositionedGlyphs;
import android.graphics.text.TextRunShaper;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;
import android.view.RoundedCorner;
import android.view.WindowInsets;

public abstract class PlatformApi {
    public static Font.Builder newFontBuilder(Font font) {
        return new Font.Builder(font);
    }

    public static Font getFirstFont(PositionedGlyphs glyphs) {
        // Glyph 0 is the only glyph when used on shapeSpace's result, so this returns the font the
        // paint resolved for a space.
        return glyphs.getFont(0);
    }

    public static PositionedGlyphs shapeSpace(Paint paint) {
        // Shapes the single space character, with the context equal to the text, left to right, at
        // offset 0,0, using the paint's current settings.
        return TextRunShaper.shapeTextRun(" ", 0, 1, 0, 1, 0.0f, 0.0f, false, paint);
    }

    public static ContentInfo.Builder newContentInfoBuilder(ClipData clip, int source) {
        return new ContentInfo.Builder(clip, source);
    }

    public static void setFlags(ContentInfo.Builder builder, int flags) {
        builder.setFlags(flags);
    }

    public static void setLinkUri(ContentInfo.Builder builder, Uri linkUri) {
        builder.setLinkUri(linkUri);
    }

    public static RoundedCorner getTopLeftRoundedCorner(WindowInsets insets) {
        // Corner position 0 is the top-left position constant of RoundedCorner;
        // getTopRightRoundedCorner uses position 1.
        return insets.getRoundedCorner(0);
    }

    public static void setExtras(ContentInfo.Builder builder, Bundle extras) {
        builder.setExtras(extras);
    }

    public static RoundedCorner getTopRightRoundedCorner(WindowInsets insets) {
        return insets.getRoundedCorner(1);
    }
}
