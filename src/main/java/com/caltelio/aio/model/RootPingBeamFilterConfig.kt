/*
 * Holds a description, a version and a ping beam filter parameter list for each of three views;
 * any absent field stays null.
 */
package com.caltelio.aio.model

data class RootPingBeamFilterConfig(
    val description: String? = null,
    val version: String? = null,
    val aioSideView: List<PingBeamFilterParameters>? = null,
    val aioDownView: List<PingBeamFilterParameters>? = null,
    val aioTraditionalView: List<PingBeamFilterParameters>? = null
)
