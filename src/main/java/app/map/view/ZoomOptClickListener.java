/*
 * Handles clicks on a zoom control's decrease (mode 0), increase (mode 1) and centre (any other
 * mode) buttons. Every mode first refuses with a toast when the range is locked or the view is
 * highlighted. Decrease and increase leave auto mode, then step either an index into a list of
 * allowed values or the free current value; the centre button toggles auto mode when the view uses
 * it, otherwise restores the default value and reports it.
 */
package app.map.view;

import android.content.Context;
import android.view.View;

import com.caltelio.common.widget.ZoomOptView;

import java.util.List;

import app.sonar.ui.ToastUtil;
import app.sonar.ui.UnitUtils;
import listeners.AutoStateListener;
import listeners.FloatCallback;

public final class ZoomOptClickListener implements View.OnClickListener {
    public final int mode;
    public final ZoomOptView view;
    public final Context context;

    public ZoomOptClickListener(ZoomOptView zoomOptView, Context context2, int i) {
        this.mode = i;
        this.view = zoomOptView;
        this.context = context2;
    }

    public final void onClick(View view2) {
        int i = this.mode;
        Context context2 = this.context;
        ZoomOptView zoomOptView = this.view;
        switch (i) {
            case 0:
                zoomOptView.indicator.setVisibility(8);
                if (zoomOptView.isRangeLocked()) {
                    ToastUtil.showToastResource(context2, 2131820811);
                    return;
                } else if (zoomOptView.highlighted) {
                    // highlightIndex is passed as the string resource id for the toast.
                    ToastUtil.showToastResource(context2, zoomOptView.highlightIndex);
                    return;
                } else {
                    // Manual stepping turns auto off; visible is cleared only when a listener
                    // exists to hear it.
                    AutoStateListener autoStateListener = zoomOptView.autoStateListener;
                    if (autoStateListener != null && zoomOptView.autoLayout) {
                        autoStateListener.onAutoStateChanged(false);
                        zoomOptView.visible = false;
                    }
                    // With a non-empty scanRange and a valid index, the index moves down one but
                    // never below 0: for [10, 20, 30] at index 0 it stays 0 and 10 is shown again,
                    // converted by UnitUtils.
                    List list = zoomOptView.scanRange;
                    if (list != null && !list.isEmpty() && zoomOptView.scanIndex > -1) {
                        int i2 = zoomOptView.scanIndex;
                        if (i2 > 0) {
                            zoomOptView.scanIndex = i2 - 1;
                            zoomOptView.displayValue(UnitUtils.toDisplayUnit(((Integer) zoomOptView.scanRange.get(zoomOptView.scanIndex)).intValue()));
                            return;
                        }
                        zoomOptView.displayValue(UnitUtils.toDisplayUnit(((Integer) zoomOptView.scanRange.get(i2)).intValue()));
                        return;
                    }
                    // Without a usable scanRange the view steps currentValue itself; stepValue
                    // gets false here and true in the increase branch.
                    zoomOptView.stepValue(zoomOptView.currentValue, false);
                    zoomOptView.displayValue(zoomOptView.currentValue);
                    return;
                }
            case 1:
                zoomOptView.indicator.setVisibility(8);
                if (zoomOptView.isRangeLocked()) {
                    ToastUtil.showToastResource(context2, 2131820811);
                    return;
                } else if (zoomOptView.highlighted) {
                    ToastUtil.showToastResource(context2, zoomOptView.highlightIndex);
                    return;
                } else {
                    AutoStateListener autoStateListener2 = zoomOptView.autoStateListener;
                    if (autoStateListener2 != null && zoomOptView.autoLayout) {
                        autoStateListener2.onAutoStateChanged(false);
                        zoomOptView.visible = false;
                    }
                    List list2 = zoomOptView.scanRange;
                    if (list2 != null && !list2.isEmpty() && zoomOptView.scanIndex > -1) {
                        int i3 = zoomOptView.scanIndex;
                        // Moves up one but never past the last entry: for [10, 20, 30] at index 2
                        // the index is set back to 2 and 30 is shown.
                        if (i3 < zoomOptView.scanRange.size() - 1) {
                            zoomOptView.scanIndex++;
                            zoomOptView.displayValue(UnitUtils.toDisplayUnit(((Integer) zoomOptView.scanRange.get(zoomOptView.scanIndex)).intValue()));
                            return;
                        }
                        zoomOptView.scanIndex = zoomOptView.scanRange.size() - 1;
                        zoomOptView.displayValue(UnitUtils.toDisplayUnit(((Integer) zoomOptView.scanRange.get(zoomOptView.scanIndex)).intValue()));
                        return;
                    }
                    zoomOptView.stepValue(zoomOptView.currentValue, true);
                    zoomOptView.displayValue(zoomOptView.currentValue);
                    return;
                }
            default:
                int i4 = ZoomOptView.DEFAULT_TYPE;
                if (zoomOptView.isRangeLocked()) {
                    ToastUtil.showToastResource(context2, 2131820811);
                    return;
                } else if (zoomOptView.highlighted) {
                    ToastUtil.showToastResource(context2, zoomOptView.highlightIndex);
                    return;
                } else if (zoomOptView.autoLayout) {
                    // In auto layout the button toggles auto state: when visible, hide the
                    // indicator and notify false; otherwise show it and notify true. visible
                    // changes only when autoStateListener is set, so without a listener the
                    // indicator changes but visible does not.
                    if (zoomOptView.visible) {
                        zoomOptView.indicator.setVisibility(8);
                        AutoStateListener autoStateListener3 = zoomOptView.autoStateListener;
                        if (autoStateListener3 != null && zoomOptView.autoLayout) {
                            autoStateListener3.onAutoStateChanged(false);
                            zoomOptView.visible = false;
                            return;
                        }
                        return;
                    }
                    zoomOptView.indicator.setVisibility(0);
                    AutoStateListener autoStateListener4 = zoomOptView.autoStateListener;
                    if (autoStateListener4 != null) {
                        autoStateListener4.onAutoStateChanged(true);
                        zoomOptView.visible = true;
                        return;
                    }
                    return;
                } else {
                    // Outside auto layout the button resets to defaultValue and passes it to
                    // valueListener when one is set.
                    zoomOptView.setData(zoomOptView.defaultValue);
                    FloatCallback floatCallback = zoomOptView.valueListener;
                    if (floatCallback != null) {
                        floatCallback.onValue(zoomOptView.defaultValue);
                        return;
                    }
                    return;
                }
        }
    }
}
