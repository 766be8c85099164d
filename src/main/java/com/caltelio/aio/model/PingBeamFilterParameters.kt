/*
 * Groups filter and ping settings as immutable values, each defaulting to empty or zero, with the
 * per-key settings held in maps keyed by strings.
 */
package com.caltelio.aio.model

data class PingBeamFilterParameters(
    val frequency: String = "",
    val scanRanges: List<Int> = emptyList(),
    val freqBand: Int = 0,
    val f0: Int = 0,
    val loFreq: Int = 0,
    val startGain: Int = 0,
    val stopGain: Int = 0,
    val attCoeff: Int = 0,
    val bpfCoe: List<Short> = emptyList(),
    val mfShift: Map<String, Int> = emptyMap(),
    val lpfShift: Map<String, Int> = emptyMap(),
    val txLengthUs: Map<String, Int> = emptyMap(),
    val maxPingRate: Map<String, Int> = emptyMap()
)
