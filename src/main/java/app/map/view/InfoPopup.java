/*
 * Shows a small non-focusable help popup beside an anchor view, filled from one of four fixed
 * keys. Each show call toggles: a visible popup is dismissed; otherwise the content is configured,
 * then the popup is placed left of the anchor, vertically centred on it and kept inside the
 * screen. The views are looked up once in the constructor and reused by every call.
 */
package app.map.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public final class InfoPopup extends PopupWindow {
    public final Context context;
    public final LinearLayout frequencyLayout;
    public final TextView line1View;
    public final TextView line2View;
    public final TextView line3View;
    public final TextView line4View;
    public final LinearLayout primaryLayout;
    public final LinearLayout secondaryLayout;
    public final TextView subtitleView;
    public final TextView titleView;

    public InfoPopup(Context context2) {
        super(context2);
        this.context = context2;
        View inflate = LayoutInflater.from(context2).inflate(2131493039, null);
        setContentView(inflate);
        // -2 means wrap content; with a transparent background and outside touches enabled, a tap
        // outside the popup closes it.
        setWidth(-2);
        setHeight(-2);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setFocusable(false);
        this.titleView = (TextView) inflate.findViewById(2131296890);
        this.subtitleView = (TextView) inflate.findViewById(2131296891);
        this.primaryLayout = (LinearLayout) inflate.findViewById(2131296596);
        this.secondaryLayout = (LinearLayout) inflate.findViewById(2131296592);
        this.line1View = (TextView) inflate.findViewById(2131296933);
        this.line2View = (TextView) inflate.findViewById(2131296905);
        this.line3View = (TextView) inflate.findViewById(2131296906);
        this.line4View = (TextView) inflate.findViewById(2131296907);
        this.frequencyLayout = (LinearLayout) inflate.findViewById(2131296584);
    }

    public final void show(View view, String str) {
        // A call while visible only closes the popup, so one button both opens and closes it.
        if (isShowing()) {
            dismiss();
            return;
        }
        boolean equals = "KEY_INTERFERENCE".equals(str);
        Context context2 = this.context;
        // Interference and target-enhance use the primary panel (title plus optional subtitle);
        // fishing mode and frequency use the four-line secondary panel, with the frequency row
        // only for frequency. Any other key keeps the previous call's content.
        if (equals) {
            this.titleView.setText(2131820961);
            this.subtitleView.setVisibility(8);
            this.primaryLayout.setVisibility(0);
            this.secondaryLayout.setVisibility(8);
        } else if ("KEY_TARGETENHANCE".equals(str)) {
            this.titleView.setText(2131820974);
            this.subtitleView.setText(2131820975);
            this.subtitleView.setVisibility(0);
            this.primaryLayout.setVisibility(0);
            this.secondaryLayout.setVisibility(8);
        } else if ("KEY_FISHINGMODE".equals(str)) {
            this.primaryLayout.setVisibility(8);
            this.secondaryLayout.setVisibility(0);
            // Line breaks are removed from this string before display.
            this.line1View.setText(context2.getString(2131820881).replace("\n", ""));
            this.line2View.setText(2131820675);
            this.line3View.setText(2131820676);
            this.line4View.setText(2131820677);
            this.frequencyLayout.setVisibility(8);
        } else if ("KEY_FREQUENCY".equals(str)) {
            this.primaryLayout.setVisibility(8);
            this.secondaryLayout.setVisibility(0);
            this.line1View.setText(2131820682);
            this.line2View.setText(2131820683);
            this.line3View.setText(2131820684);
            this.line4View.setText(2131820685);
            this.frequencyLayout.setVisibility(0);
        }
        int[] iArr = new int[2];
        view.getLocationOnScreen(iArr);
        int i2 = iArr[0];
        int i3 = iArr[1];
        View contentView = getContentView();
        // Unspecified measure specs give the content's natural size before it is on screen.
        contentView.measure(0, 0);
        int measuredWidth = contentView.getMeasuredWidth();
        int measuredHeight = contentView.getMeasuredHeight();
        // Example: anchor at (300, 500), height 40, popup 200×100 gives x = 100 and y = 500 − (100
        // − 40)/2 = 470; a negative x is clamped to 0.
        int i4 = i2 - measuredWidth;
        int height = i3 - ((measuredHeight - view.getHeight()) / 2);
        if (i4 < 0) {
            i4 = 0;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) context2.getSystemService("window")).getDefaultDisplay().getMetrics(displayMetrics);
        int i5 = displayMetrics.heightPixels;
        // On a 520-pixel-high screen 470 + 100 overflows, so y becomes 420; the top edge is not
        // clamped.
        if (height + measuredHeight > i5) {
            height = i5 - measuredHeight;
        }
        // Only an Activity context provides a decor view to anchor to; with any other context
        // nothing is shown.
        View decorView = context2 instanceof Activity ? ((Activity) context2).getWindow().getDecorView().findViewById(16908290) : null;
        if (decorView != null) {
            showAtLocation(decorView, 0, i4, height);
        }
    }
}
