/*
 * Custom View that draws a labelled numeric scale, either across its width or down its height.
 * Assigning range converts it to display units through UnitUtils and picks a tick step from a
 * fixed table. onDraw then builds the tick values from range and step, places them in proportion
 * to the view size, and draws optional grid lines and labels with two shared Paints. The paint
 * setters and the orientation, drawLine and range setters each trigger a redraw, while step,
 * fromAio and singleLineSide are only read at the next draw. onMeasure asks for a default size
 * that depends on orientation.
 */
package com.caltelio.aio.view

import G2.DateFormatter
import app.sonar.ui.UnitUtils
import slider.Orientation
import slider.Tick

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

/**
 * Tolerance for float comparisons: a value within 0.0001 of the range counts as reaching it, and a
 * remainder below it counts as an exact multiple of step.
 */
private const val epsilon = 0.0001f

class ScaleView(
    context: Context,
    attrs: AttributeSet?,
) : View(context, attrs, 0) {

    /**
     * Label paint shared by every label; onDraw changes its size and alignment for single labels
     * and restores them, so the configured values persist between draws.
     */
    private val textPaint = Paint().apply {
        isAntiAlias = true
        color = Color.WHITE
        // 15sp converted to pixels with the current display density.
        textSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            15f,
            context.resources.displayMetrics
        )
        textAlign = Paint.Align.CENTER
    }

    /**
     * Grid-line paint: white with alpha 127, 1px wide until setLineWidth or setGridBrightness
     * changes it.
     */
    private val gridPaint = Paint().apply {
        isAntiAlias = true
        color = Color.argb(127, 255, 255, 255)
        strokeWidth = 1f
    }

    // 缓存测量文本的边界矩形（避免重复创建）
    private val textBounds = Rect()

    /**
     * Space reserved for labels, recomputed in each onDraw as the measured range text plus 20px:
     * its height in horizontal mode (label row) and its width in vertical mode (side margins).
     */
    private var labelSize = 0f

    var orientation:Orientation = Orientation.HORIZONTAL
        set(value) {
            field = value
            invalidate()
        }

    var drawLine = false
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Assigning a range also replaces step from this table, so set step after range to override
     * it. Example: a display range of 50 gives 10, 100 gives 20 and 400 gives 40. With fromAio the
     * display value is truncated; otherwise it goes through UnitUtils.roundToUnit. The initializer
     * does not run the setter, so step stays 10 until range is first assigned.
     */
    var range = 100f
        set(value) {
            field = value
            val displayRangeInt = if (fromAio) UnitUtils.toDisplayUnit(value).toInt() else UnitUtils.roundToUnit(UnitUtils.toDisplayUnit(value))
            step  = when {
                displayRangeInt <= 10 -> 1f
                displayRangeInt <= 20 -> 2f
                displayRangeInt <= 43 -> 5f
                displayRangeInt <= 87 -> 10f
                displayRangeInt <= 180 -> 20f
                displayRangeInt <= 360 -> 25f
                displayRangeInt <= 450 -> 40f
                else -> 50f
            }
            invalidate()
        }

    /**
     * Tick spacing in display units; assigning it alone does not redraw, and onDraw draws nothing
     * when it is zero or negative.
     */
    var step = 10f

    /**
     * When true, the range setter truncates and vertical drawing uses the raw display value; when
     * false, both round with UnitUtils.roundToUnit. Horizontal drawing uses the raw display value
     * either way.
     */
    var fromAio = true

    /**
     * When true, vertical mode draws labels only on the right side.
     */
    var singleLineSide = false

    fun setTextSize(size: Float) {
        textPaint.textSize = size
        invalidate()
    }

    fun setTextColor(color: Int) {
        textPaint.color = color
        invalidate()
    }

    fun setTickColor(color: Int){
        gridPaint.color = color
        invalidate()
    }

    /**
     * Zero is treated as 0.5, and the value scales alpha, so 1 gives opaque white and 0.5 gives
     * alpha 127. Any tick color set earlier is replaced by white.
     */
    fun setGridBrightness(brightness: Float) {
        val newBrightness = if(brightness == 0f) .5f else brightness
        gridPaint.color =  Color.argb((255 * newBrightness).toInt(), 255, 255, 255)
        invalidate() // 重绘实时生效
    }

    fun setLineWidth(width: Float) {
        gridPaint.strokeWidth = width
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The range is measured as an integer string to size the label area; textBounds is reused
        // below to centre vertical labels.
        val range = this.range.toInt()
        val displayRangeStr = "${range}"
        textPaint.getTextBounds(displayRangeStr, 0, displayRangeStr.length, textBounds)
        val range2Dis = when(orientation) {
            Orientation.HORIZONTAL -> {
                labelSize = textBounds.height() + 20f
                textBounds.width()
            }
            Orientation.VERTICAL -> {
                labelSize = textBounds.width() + 20f
                textBounds.height()
            }
        }
        when(orientation) {
            Orientation.HORIZONTAL -> {
                val viewWidth = width.toFloat()
                val displayRange = UnitUtils.toDisplayUnit(this.range)
                // 边界校验--等于零不绘制刻度
                if (step <= 0f || displayRange <= 0f) return
                // Horizontal layout is symmetric: value 0 sits at the centre, and each other value
                // is mirrored to both sides, reaching the edges at the full range.
                val centerX = viewWidth / 2
                // True when the range is not a multiple of step; edge labels are then skipped.
                val drawEdge = displayRange % step > epsilon
                val baseY = labelSize
                // Example: display range 45 and step 10 give 0, 10, 20, 30, 40, and then 45 is
                // appended because 40 falls short of the range.
                val values = mutableListOf(0f)
                var sampleVal = step
                while (sampleVal < displayRange - epsilon) {
                    values.add(sampleVal)
                    sampleVal += step
                }
                if (values.last() < displayRange - epsilon) {
                    values.add(displayRange)
                }
                val ticks = mutableListOf<Tick>()
                // 添加中心点
                ticks.add(Tick(centerX, 0f, false))
                // Drops the leading 0 so the centre tick is not duplicated; with a single
                // remaining value only the range itself is mirrored.
                val iterable = when((values.size - 1)){
                    in 2..Int.MAX_VALUE -> values.drop(1)
                    1 -> listOf(values.last())
                    else ->  emptyList()
                }
                // 添加左右对称点（基于中心）
                iterable.forEach { value ->
                    val x = (value / displayRange) * centerX
                    // The offset above is proportional: with width 400 and range 45, value 20 lies
                    // 88.9px from centre, at 111.1 and 288.9. Values within epsilon of the range
                    // are marked as edges.
                    val isEdge = value >= displayRange - epsilon
                    ticks.add(Tick(centerX - x, value, isEdge))
                    ticks.add(Tick(centerX + x, value, isEdge))
                }
                // Sorting by x puts the left edge first and the right edge last, which the index
                // checks below rely on.
                if (ticks.size > 1) ticks.sortBy { it.x }
                ticks.forEachIndexed { index, tick ->
                    val x = tick.x
                    val value = tick.value
                    // Lines are drawn before the edge check, so edge ticks keep their line even
                    // when their label is skipped.
                    if (drawLine) canvas.drawLine(x, 0f, x, height.toFloat(), gridPaint)
                    val text = "${value.toInt()}"
                    if(drawEdge && tick.isEdge) return@forEachIndexed
                    val originalTextSize = textPaint.textSize

                    // The outermost labels are enlarged 1.2x and aligned inward, 5px inside their
                    // tick, so they stay within the view; when drawEdge hides them this styling is
                    // not reached. All labels sit 10px above labelSize.
                    when (index) {
                        0 -> {
                            textPaint.textAlign = Paint.Align.LEFT
                            textPaint.textSize = originalTextSize * 1.2f
                            canvas.drawText(text, x + 5, baseY - 10, textPaint)
                        }
                        ticks.lastIndex -> {
                            textPaint.textAlign = Paint.Align.RIGHT
                            textPaint.textSize = originalTextSize * 1.2f
                            canvas.drawText(text, x - 5, baseY - 10, textPaint)
                        }
                        else -> {
                            textPaint.textAlign = Paint.Align.CENTER
                            canvas.drawText(text, x, baseY - 10, textPaint)
                        }
                    }
                    textPaint.textSize = originalTextSize
                }
                textPaint.textAlign = Paint.Align.CENTER
            }
            Orientation.VERTICAL -> {
                // Unlike horizontal mode, fromAio false rounds the display range here as well.
                val displayRange = when(fromAio) {
                    true -> UnitUtils.toDisplayUnit(this.range)
                    false -> UnitUtils.roundToUnit(UnitUtils.toDisplayUnit(this.range)).toFloat()
                }
                val viewHeight = height.toFloat()
                // 边界校验
                if (step <= 0f || displayRange <= 0f) return
                val drawEdge = displayRange % step > epsilon
                // Values count down from the range by step and stop after the first value below
                // step; 0 is appended if missing. Example: 45 with step 10 gives 45, 35, 25, 15,
                // 5, 0, and 40 gives 40, 30, 20, 10, 0. Ticks are therefore offset from the range,
                // not multiples of step from zero.
                val values = mutableListOf<Float>()
                var sampleVal = displayRange
                while (true) {
                    values.add(sampleVal)
                    if (sampleVal < step) break
                    sampleVal -= step
                }
                if (values.last() != 0f) values.add(0f)
                // Reversed into ascending order, so 0 is drawn first at the top.
                val sortedValues = values.asReversed()
                // When the range is not a multiple of step, the 0 tick is dropped entirely, both
                // its line and its labels.
                val drawValues = if(drawEdge) sortedValues.filter { it > epsilon } else sortedValues
                val xLeft = labelSize
                val xRight = width - labelSize
                drawValues.forEach { value ->
                    val y = (value / displayRange) * viewHeight
                    // The y on the line above grows with value, so 0 is at the top edge and the
                    // full range at the bottom.
                    if (drawLine) canvas.drawLine(0f, y, width.toFloat(), y, gridPaint)
                    val displayValue = DateFormatter.formatValue(value).toString()
                    val originalTextSize = textPaint.textSize
                    // Labels are right-aligned 10px inside the left margin and left-aligned 10px
                    // past xRight, then shifted down by half the measured text height to centre
                    // them on the line.
                    if(!singleLineSide) {
                        textPaint.textAlign = Paint.Align.RIGHT
                        canvas.drawText(displayValue, xLeft - 10f, y + 0f + textBounds.height() / 2, textPaint)
                    }
                    textPaint.textAlign = Paint.Align.LEFT
                    canvas.drawText(displayValue, xRight + 10f, y + 0f + textBounds.height() / 2, textPaint)
                    textPaint.textSize = originalTextSize      // 恢复原始字号
                }
                textPaint.textAlign = Paint.Align.CENTER
            }
        }
    }

    /**
     * The default size is 400x100 horizontally and 200x400 vertically. resolveSize uses the spec
     * size for EXACTLY, the smaller value for AT_MOST, and the default when unspecified.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 动态设置通用尺寸
        val desiredWidth = when (orientation) {
            Orientation.HORIZONTAL-> 400    // 水平模式宽度较宽
            Orientation.VERTICAL -> 200     //垂直模式宽度较窄
        }
        val desiredHeight = when (orientation) {
            Orientation.HORIZONTAL -> 100    // 水平模式高度较短
            Orientation.VERTICAL -> 400     // 垂直模式高度较高
        }
        val widthSize = resolveSize(desiredWidth, widthMeasureSpec)
        val heightSize = resolveSize(desiredHeight, heightMeasureSpec)
        setMeasuredDimension(widthSize, heightSize) // 用此方法自动适配系统约束
    }
}
