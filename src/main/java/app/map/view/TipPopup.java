/*
 * A PopupWindow with fields for a context and three text views; the constructor sets none of them.
 */
package app.map.view;

import android.content.Context;
import android.widget.PopupWindow;
import android.widget.TextView;

public final class TipPopup extends PopupWindow {
    public Context context;
    public TextView detailView;
    public TextView titleView;
    public TextView subtitleView;

    public TipPopup(Context context) {
        super(context);
    }
}
