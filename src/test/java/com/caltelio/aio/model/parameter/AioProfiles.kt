package com.caltelio.aio.model.parameter

import com.caltelio.common.model.DefaultParameters
import com.caltelio.common.model.sonar.EngineerParameters
import com.caltelio.common.model.sonar.EnginnerDTO
import com.caltelio.common.model.sonar.UserDTO
import com.caltelio.common.model.sonar.UserParameters

/**
 * The vault's default sets are hidden: tests hand the app these profiles (the same for every AIO
 * view) and load them into the AIO modes.
 */
fun assignAioProfiles() {
    fun user() = UserDTO().apply {
        setRange(20f); setSoftGain(50f); setContrastPercent(100f); setTxFreqIndex(0); setColorMapSrcFile("amber")
    }
    fun engineer() = EnginnerDTO().apply {
        setBottomDetection(EnginnerDTO.BottomDetectionDTO()); setRawDataScale(mapOf("455 kHz" to 1f))
        setMaxDynamicRange(96f)
    }
    DefaultParameters.userParameters = UserParameters().apply {
        setAioSideView(user()); setAioDownView(user()); setAioTraditionalView(user())
        setPickaxeBeamDownView(user()); setPickaxeBeamTraditionalView(user())
    }
    DefaultParameters.engineerParameters = EngineerParameters().apply {
        setAioSideView(engineer()); setAioDownView(engineer()); setAioTraditionalView(engineer())
        setPickaxeBeamDownView(engineer()); setPickaxeBeamTraditionalView(engineer())
    }
    AioDefaultParameters.initParam()
}
