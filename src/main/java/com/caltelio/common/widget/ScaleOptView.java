/*
 * Compound control that shows a scale value such as "2.0x" between a minus button and a plus
 * button, inflated from a layout. Click, touch and repeat handling are delegated to
 * ScaleClickListener, ScaleTouchListener and ScaleRepeatRunnable. Each is given this view and a
 * code: 0 for minus, 1 for plus and 2 for the value label. updateScale shows a value and forwards
 * it to the FloatCallback, while setData only stores and shows it. setType picks the orientation
 * and the scale limits.
 */
package com.caltelio.common.widget;

import listeners.FloatCallback;

import app.map.view.ScaleRepeatRunnable;
import app.map.view.ScaleClickListener;
import app.map.view.ScaleTouchListener;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltelio.common.R;

public class ScaleOptView extends LinearLayout {

    public final LinearLayout scaleLayout;
    public final ImageButton plusButton;
    public final ImageButton minusButton;
    public final TextView valueText;
    public FloatCallback viewBtnListener;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the view.
     */
    public final Handler handler = new Handler();

    /**
     * These are only defaults. setType overwrites the limits per orientation, and a type string it
     * does not recognise leaves them unchanged and scaleFactor at 0.
     */
    public float minScale = 0.5f;
    public float maxScale = 4.0f;
    public float scaleFactor;
    public float scaleStep = 1.0f;
    public final String unit = "x";
    public float data;

    public final ScaleRepeatRunnable decrementRunner;
    public final ScaleRepeatRunnable incrementRunner;

    public ScaleOptView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_vscaleoptview, this, true);

        scaleLayout = findViewById(R.id.scaleview);
        minusButton = findViewById(R.id.minus_button);
        valueText = findViewById(R.id.value_text);
        plusButton = findViewById(R.id.plus_button);

        // 绑定事件
        decrementRunner = new ScaleRepeatRunnable(this, 0);
        // Codes 0 and 1 match the codes given to the minus and plus listeners below, so each
        // button has its own repeat runner.
        incrementRunner = new ScaleRepeatRunnable(this, 1);

        minusButton.setOnClickListener(new ScaleClickListener(this, 0));
        plusButton.setOnClickListener(new ScaleClickListener(this, 1));

        minusButton.setOnTouchListener(new ScaleTouchListener(this, 0));
        plusButton.setOnTouchListener(new ScaleTouchListener(this, 1));
        // Code 2 gives the value label its own click action, separate from the two buttons.
        valueText.setOnClickListener(new ScaleClickListener(this, 2));
    }

    // 更新显示值并调用外部回调
    public final void updateScale(float newScale) {
        // "%.1f" rounds to one decimal and uses the default locale. For example, 1.25f shows as
        // "1.3x", and some locales use a comma as the decimal separator.
        String showString = String.format("%.1f%s", newScale, unit);
        valueText.setText(showString);
        // With no callback registered, only the label changes.
        if (viewBtnListener == null) {
            return;
        }
        viewBtnListener.onValue(newScale);
    }

    /**
     * This stores the value and updates the label without calling viewBtnListener, so setting a
     * value in code does not notify the listener.
     */
    public void setData(float value) {
        data = value;
        String showString = String.format("%.1f%s", value, unit);
        valueText.setText(showString);
    }

    /**
     * A switch on a null String throws NullPointerException. Unmatched strings fall through both
     * cases and change nothing.
     */
    public void setType(String levelType) {
        switch (levelType) {
            case "KEY_SCALEVIEW_H" -> {
                scaleLayout.setOrientation(HORIZONTAL);
                minusButton.setBackgroundResource(R.drawable.btn_minus_select);
                plusButton.setBackgroundResource(R.drawable.btn_plus_select);

                // Horizontal mode sets selectable button backgrounds, starts at 2.0 and allows 0.5
                // to 4.0. The vertical case leaves the button backgrounds from the layout.
                scaleFactor = 2.0f;
                scaleStep = 1.0f;
                maxScale = 4.0f;
                minScale = 0.5f;

            }
            // Vertical mode starts at 1.0 and allows a narrower range, 0.2 to 3.0.
            case "KEY_SCALEVIEW_V" -> {
                scaleLayout.setOrientation(VERTICAL);
                scaleFactor = 1.0f;
                scaleStep = 1.0f;
                maxScale = 3.0f;
                minScale = 0.2f;
            }
        }
    }

    /**
     * Passing null removes the callback, and updateScale then only updates the label.
     */
    public void setViewBtnClick(FloatCallback callback) {
        viewBtnListener = callback;
    }
}
