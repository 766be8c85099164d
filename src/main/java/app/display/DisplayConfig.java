/*
 * Snapshots, at construction, whether elevation overlays are enabled, the overlay, overlay-accent
 * and surface colours from the given context's theme, and the screen density, keeping them in
 * immutable fields.
 */
package app.display;

import android.content.Context;
import G2.MenuHelper;
import com.google.android.material.resources.MaterialAttributes;

public final class DisplayConfig {
    public static final int scaleFactor;

    public final boolean enabled;

    public final int primaryAttr;

    public final int secondaryAttr;

    public final int tertiaryAttr;

    public final float density;

    static {
        // Math.round on a double gives a long, so the cast is needed; here it rounds to 5.
        scaleFactor = (int) Math.round(5.1000000000000005);
    }

    public DisplayConfig(final Context context) {
        // Values are resolved from theme attribute ids
        final boolean isEnabled = MaterialAttributes.resolveBoolean(context, com.google.android.material.R.attr.elevationOverlayEnabled, false);
        // Each colour lookup passes 0 as its fallback, as the boolean lookup above passes false.
        final int themeColor = MenuHelper.getThemeColor(context, com.google.android.material.R.attr.elevationOverlayColor, 0);
        final int themeColor2 = MenuHelper.getThemeColor(context, com.google.android.material.R.attr.elevationOverlayAccentColor, 0);
        final int themeColor3 = MenuHelper.getThemeColor(context, com.google.android.material.R.attr.colorSurface, 0);
        final float density = context.getResources().getDisplayMetrics().density;
        this.enabled = isEnabled;
        this.primaryAttr = themeColor;
        this.secondaryAttr = themeColor2;
        this.tertiaryAttr = themeColor3;
        this.density = density;
    }
}
