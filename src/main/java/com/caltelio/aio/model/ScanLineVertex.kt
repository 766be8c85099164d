/*
 * Holds a mutable scan-line vertex: a 2D position, a four-float color defaulting to 0,0,0,1, a
 * range, viewport size and a color index.
 */
package com.caltelio.aio.model

data class ScanLineVertex(
    var position:FloatArray = FloatArray(2),
    var color:FloatArray = floatArrayOf(0.0f, 0.0f, 0.0f, 1.0f),
    var range:Float = 0.0f, // 距离距离
    var viewportWidth:Int = 0,
    var viewportHeight:Int = 0,
    var colorIndex: Int = 0
)
