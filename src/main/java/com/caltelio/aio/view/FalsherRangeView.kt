/*
 * Draws a circular dial with an outer white ring, a translucent centre disc holding a value
 * readout, and tick marks with number labels around the edge. setRange stores the maximum and
 * picks a tick step from it. Both the maximum and the step are converted to display units before
 * the ticks are laid out. centerValue is split into number and unit, and the number into integer
 * and decimal parts, which are drawn at three text sizes. Text and tick sizes are fixed once in
 * init from the screen-size class.
 */
package com.caltelio.aio.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import com.caltelio.aio.model.Screen.Large
import com.caltelio.aio.model.Screen.Medium
import com.caltelio.aio.model.Screen.Small
import util.AccessibilityUtils
import G2.MenuHelper
import app.sonar.ui.UnitUtils
import com.caltelio.aio.model.Screen
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin

class FalsherRangeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?
) : View(context, attrs) {

    // region Public Properties
    var mMaxValue = 100f

    /**
     * Tick spacing, already in display units. It is set only through setStep, so it stays 1 until
     * setRange is called.
     */
    private var step = 1f

    var centerText: Float = 50.0f

    /**
     * Expected as a number, optionally followed by whitespace and a unit, for example "12.5 m".
     * Assigning it triggers a redraw.
     */
    var centerValue: String = "0"
        set(value) {
            field = value
            invalidate()
        }

    var showCenterText: Boolean = true
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Pixel lengths chosen in init by screen size. Long ticks mark the major (even-index) ticks.
     */
    var longTickLength: Float
    var shortTickLength: Float

    // endregion

    // region Private Constants & Resources

    private val tickLabelPaint: Paint
    private val majorTickPaint: Paint
    private val minorTickPaint: Paint
    private val centerCirclePaint: Paint
    private val centerFillPaint: Paint
    private val integerPaint: Paint
    private val decimalPaint: Paint
    private val suffixPaint: Paint
    private val arcPaint: Paint

    // endregion

    init {
        // Define constants
        // Base text size of the center value
        val sizeTickNumber = when (context.getScreenSize()) {
            Small -> 14f
            Medium -> 30f
            Large -> 40f
        }
        // The base size converted to pixels. The integer, decimal and unit text are scaled from it
        // at 3x, 1.5x and 1x.
        val radiusOffset = sizeTickNumber.toPx(context)

        longTickLength = if (context.isSmallScreen()) 8f.toPx(context) else 12f.toPx(context)
        shortTickLength = if (context.isSmallScreen()) 6f.toPx(context) else 8f.toPx(context)

        // Initialize Paints
        val familyBold =  Typeface.DEFAULT_BOLD

        tickLabelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            val sizeLabel = when (context.getScreenSize()) {
                Small -> 13f
                Medium -> 16f
                Large -> 25f
            }
            textSize = sizeLabel.toPx(context)
            textAlign = Paint.Align.CENTER
        }

        // Major tick paint
        majorTickPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeWidth = 3f.toPx(context)
            color = Color.BLACK
        }

        // Minor tick paint
        minorTickPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeWidth = 2f.toPx(context)
            color = Color.BLACK
        }

        // Center circle paint
        centerCirclePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textAlign = Paint.Align.CENTER
            textSize = 48f
            typeface = familyBold
        }

        centerFillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            color =  Color.argb(229, 255, 255, 255) // 半透明の白 (#E5FFFFFF 相当)
        }

        // Integer & Decimal & Suffix
        integerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            textSize = radiusOffset * 3f
            typeface = familyBold
        }
        decimalPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            textSize = radiusOffset * 1.5f
            typeface = familyBold
        }
        suffixPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            textSize = radiusOffset
            typeface = familyBold
        }

        // Arc paint
        arcPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            color = Color.WHITE
        }
    }

    /**
     * The step comes from the truncated integer part of the range. For example, 20.9 truncates to
     * 20 and gives a step of 1, 42.5 truncates to 42 and gives 2.5, and anything above 42 gives 5.
     * Assigning mMaxValue directly does not redraw or change the step.
     */
    fun setRange(range: Float) {
        mMaxValue = range
        val rangeInt = range.toInt()
        setStep(when {
            rangeInt <= 10 -> 0.5f
            rangeInt <= 20 -> 1f
            rangeInt <= 42 -> 2.5f
            else -> 5f
        })
        invalidate()
    }

    /**
     * Both INVISIBLE and GONE hide the centre text.
     */
    fun setDepthVisible(visibility: Int) {
        showCenterText = (visibility == View.VISIBLE)
    }

    /**
     * Applies the same display-unit conversion that onDraw applies to the maximum, so the step and
     * the range share units.
     */
    private fun setStep(step: Float) {
        this.step = step.toDisplayUnit()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val centerX = width / 2f
        val centerY = height / 2f
        // Half the smaller side. The tick marks end just inside this radius.
        val radius = min(centerX, centerY)

        // Draw the outer ring
        val arcRadius = (min(width, height).toFloat() *  (if(context.isSmallScreen()) 0.30f else 0.35f) )
        // The ring runs from arcRadius out to radius. For example, a 400 px square view on a
        // non-small screen has radius 200, arcRadius 140 and stroke 60.
        val strokeWidth = radius - arcRadius
        if (strokeWidth <= 0f) {
            // 場合によっては半径設定がおかしくなると幅が負になる → アーク描画しない
        } else {
            arcPaint.strokeWidth = strokeWidth

            // A stroke is centred on its path, so the circle is drawn at mid-thickness (170 in
            // that example) to cover 140 to 200.
            val arcRadius2 = arcRadius + strokeWidth/2f
            canvas.drawCircle(centerX, centerY, arcRadius2, arcPaint)
        }
        //中心の白い丸
        val w = Math.min(
            width.toFloat(),
            height.toFloat()
        ) * if(context.isSmallScreen() ) .30f else .35f
        // The disc radius equals arcRadius, so the disc meets the ring's inner edge.
        canvas.drawCircle(centerX.toFloat(), centerY.toFloat(), w, centerFillPaint)
        if (showCenterText) {
            // Draw center text

            val pattern = "\\s+"
            // Splits at the first run of whitespace only, so a unit containing spaces stays whole.
            // For example, "12.5 m" becomes "12.5" and "m".
            val parts = centerValue.trim().split(pattern.toRegex(), limit = 2)

            // split always returns at least one element, so the first part is present even when it
            // is empty. Only the unit can be missing, and it then becomes empty.
            val valueText = parts.getOrNull(0) ?: "0.0"
            val unitText = parts.getOrNull(1) ?: ""

            val decimalParts = valueText.split(".")
            val integerText = decimalParts.getOrNull(0) ?: "0"
            // The decimal text keeps its dot, and only the text between the first and second dots
            // is kept. For example, "1.2.3" is drawn as "1" and ".2".
            val decimalText = if (decimalParts.size > 1) ".${decimalParts[1]}" else ""

            val integerWidth = integerPaint.measureText(integerText)
            val decimalWidth = decimalPaint.measureText(decimalText)

            val metrics = integerPaint.fontMetrics
            // For typical fonts the ascent is negative and larger in size than the descent, so
            // subtracting half this sum lowers the baseline and centres the glyphs vertically on
            // centerY.
            val textHeight = metrics.descent + metrics.ascent

            val startY = centerY - textHeight/2

            // Only the integer and decimal widths are centred. The unit hangs to the right,
            // outside that centring.
            val startX = centerX - (integerWidth + decimalWidth)/2f

            // 整数部描画
            canvas.drawText(integerText, startX, startY, integerPaint)

            // 小数部描画
            canvas.drawText(decimalText, startX + integerWidth, startY, decimalPaint)

            // 単位描画
            val unitStartX = startX + integerWidth + decimalWidth
            // A raw pixel gap that is not passed through toPx.
            val unitGap = 4.0f
            if (unitText.isNotEmpty()) {
                canvas.drawText(unitText, unitStartX + unitGap, startY, suffixPaint)
            }
        }
        //外円　目盛り　短い線　長い線　その中の数字
        val maxDisplayValue = mMaxValue.toDisplayUnit()
        val totalTicks = maxDisplayValue

        // Returns before any ticks are drawn when the range or the step is not positive. The ring
        // and the centre text are already drawn at that point.
        if (step <= 0f || maxDisplayValue <= 0f) return

        val labelRadius = radius - 2f
        val endX = labelRadius
        val endY = labelRadius

        // May be fractional. For example, a display maximum of 42 with step 5 gives 8.4 spans and
        // about 42.9° per tick, so the ticks cover only part of the circle.
        val tickSpan = (totalTicks - 0.0f) / step
        if (tickSpan <= 0f) return

        // The loop runs one index past this count and relies on the value check to stop. For
        // example, with a maximum of 50 and step 5 there are 10 spans: i=10 (value 50) lands back
        // at the top, and i=11 (value 55) breaks out of the loop.
        val tickCount = Math.floor(tickSpan.toDouble()).toFloat().toInt() + 1
        val degreePerTick = 360f / tickSpan

        for (i in 0..tickCount) {
            val currentTickValue = 0.0f + i * step
            // The small tolerance keeps float accumulation from dropping the final tick.
            if (currentTickValue > maxDisplayValue + 0.0001f) break

            // Even indices are major ticks, so with step 5 the labels fall on 0, 10, 20 and so on.
            val isMajorTick = (i % 2 == 0) // 2の倍数が大目盛り

            // Subtracting 90° puts zero at the top. Angles increase clockwise because canvas y
            // grows downward.
            val angleDegree = i * degreePerTick - 90f
            val angleRad = Math.toRadians(angleDegree.toDouble())
            val cosAngle = cos(angleRad).toFloat()
            val sinAngle = sin(angleRad).toFloat()

            val tickLength = if (isMajorTick) longTickLength else shortTickLength
            val paint = if (isMajorTick) majorTickPaint else minorTickPaint

            // Each tick runs inward from 2 px inside the edge by its own length.
            val lineStartRadius = endX - tickLength
            val lineStartX = centerX + lineStartRadius * cosAngle
            val lineStartY = centerY + lineStartRadius * sinAngle
            val lineEndX = centerX + endX * cosAngle
            val lineEndY = centerY + endY * sinAngle

            canvas.drawLine(lineStartX, lineStartY, lineEndX, lineEndY, paint)

            // Draw labels for major ticks
            if (isMajorTick && currentTickValue < maxDisplayValue - 0.0001f) {

                val valueLabel = currentTickValue.roundToInt().toString()
                val labelOffset = when (context.getScreenSize()) {
                    Small -> 12f
                    Medium -> 15f
                    Large -> 23f
                }.toPx(context)

                // Labels sit inside each tick's inner end, further in by an offset that depends on
                // screen size.
                val labelRadiusPos = lineStartRadius - labelOffset
                val labelX = centerX + labelRadiusPos * cosAngle
                val labelY = centerY + labelRadiusPos * sinAngle

                val metrics = tickLabelPaint.fontMetrics
                val textHeight = metrics.descent + metrics.ascent
                // Uses the same fontMetrics centring as the centre value.
                val centeredY = labelY - textHeight / 2
                canvas.drawText(valueLabel, labelX, centeredY, tickLabelPaint)
            }
        }
    }
}

/**
 * Forwarding helpers that keep calls to AccessibilityUtils, MenuHelper and UnitUtils short inside
 * the view.
 */
private fun Float.toPx(context: Context): Float = AccessibilityUtils.dp(this, context)
private fun Context.getScreenSize(): Screen = MenuHelper.getScreenSize(this)
private fun Context.isSmallScreen(): Boolean = MenuHelper.isSmallScreen(this)
private fun Float.toDisplayUnit(): Float = UnitUtils.toDisplayUnit(this)
