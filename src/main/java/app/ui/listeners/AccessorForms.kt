/*
 * Each function or property here reads or assigns the single Kotlin property it names and adds no
 * logic. The two getter functions return nullable values, so Java callers must handle null.
 * scanRanges and zoomViews go the other way, exposing a getter method as a Kotlin property that
 * calls that method on every read.
 */
package app.ui.listeners

import com.caltelio.aio.model.AioImageParameters
import com.caltelio.aio.model.GlobalFlags
import com.caltelio.aio.model.AioSonarMode
import com.caltelio.aio.model.parameter.AioDefaultParameters
import com.caltelio.aio.model.parameter.EnvParameters
import com.caltelio.aio.model.parameter.NrtParameters
import com.caltelio.aio.view.FalsherRangeView
import com.caltelio.aio.view.ScaleView
import com.caltelio.common.widget.ZoomOptView
import slider.Orientation

// The AIO screens call these Kotlin properties in their Java accessor forms.

fun AioDefaultParameters.getCurrentNrtParam(): NrtParameters? = currentNrtParam
fun AioDefaultParameters.getCurrentImgParam(): AioImageParameters? = currentImgParam
/**
 * A null mode is stored as it is, which sets parameterChanged to null.
 */
fun GlobalFlags.setParameterChanged(mode: AioSonarMode?) { parameterChanged = mode }
fun EnvParameters.setBoatVelocity(velocity: Double) { boatVelocity = velocity }
/**
 * Each read calls getScanRanges() again, so the list is not cached.
 */
val NrtParameters.scanRanges: List<Int> get() = getScanRanges()
fun AioImageParameters.isRangeLinesShow(): Boolean = isRangeLinesShow
fun AioImageParameters.getAScanEnable(): Boolean = aScanEnable
fun FalsherRangeView.setShowCenterText(show: Boolean) { showCenterText = show }
fun ScaleView.setRange(value: Float) { range = value }
fun ScaleView.setDrawLine(value: Boolean) { drawLine = value }
fun ScaleView.setOrientation(value: Orientation) { orientation = value }
fun ScaleView.setSingleLineSide(value: Boolean) { singleLineSide = value }
fun ScaleView.setFromAio(value: Boolean) { fromAio = value }
/**
 * Each read calls getZoomViews() again, so the list is not cached.
 */
val AioCombFragment.zoomViews: List<ZoomOptView> get() = getZoomViews()
