/*
 * Draws a translucent dark rounded panel with a triangular pointer on its right edge at
 * mid-height. Both shapes are filled with one anti-aliased paint. The corner radius and arrow size
 * are fixed in dp at construction. Both paths are rebuilt from the current width and height on
 * every draw.
 */
package com.caltelio.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class DialogBackgroundWithArrow extends View {

    public final Paint fillPaint = new Paint();
    public final Path bodyPath;
    public final Path arrowPath;
    public final int cornerRadius;
    public final int arrowSize;

    public DialogBackgroundWithArrow(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        fillPaint.setColor(Color.parseColor("#80222222"));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        bodyPath = new Path();
        arrowPath = new Path();
        // This converts 10 dp and 15 dp to pixels. At density 2.0 the radius is 20 px and the
        // arrow is 30 px, with the fraction dropped by the int cast.
        cornerRadius = (int) (10 * getResources().getDisplayMetrics().density);
        arrowSize = (int) (15 * getResources().getDisplayMetrics().density);
    }

    @Override
    public final void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        bodyPath.reset();
        // The body stops arrowSize / 2 short of the right edge, and the arrow tip reaches x =
        // width. With a width of 200 and an arrow of 30, the body ends at 185.
        RectF rectF = new RectF(0, 0, width - arrowSize / 2, height);
        bodyPath.addRoundRect(rectF, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.drawPath(bodyPath, fillPaint);

        arrowPath.reset();
        // The arrow's base is arrowSize tall, centred on height / 2, and sits on the body's right
        // edge.
        arrowPath.moveTo(width - arrowSize / 2, height / 2 - arrowSize / 2);
        arrowPath.lineTo(width, height / 2);
        arrowPath.lineTo(width - arrowSize / 2, height / 2 + arrowSize / 2);
        arrowPath.close();
        canvas.drawPath(arrowPath, fillPaint);
    }
}
