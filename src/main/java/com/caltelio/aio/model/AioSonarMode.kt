/*
 * Names the three sonar view modes that select NRT parameter sets.
 */
package com.caltelio.aio.model

enum class AioSonarMode {
    SIDE_VIEW,
    AIO_DOWN_VIEW,
    TRADITIONAL_VIEW
}
