/*
 * Holds one process-wide flag whose getter and setter are synchronized on this object.
 */
package com.caltelio.aio.model

object GlobalFlags {
    @get:Synchronized
    @set:Synchronized
    var parameterChanged: AioSonarMode? = null // 是否有参数更改的标志
}
