/*
 * Tests AioDataServiceImpl's frequency lists, default ranges and register frames against profiles
 * built in the test. The @Before step installs user and engineer profiles on DefaultParameters,
 * clears the cached NRT parameters, selects revision 2 and only then lets the service build its
 * defaults, so each test starts from the same state. Each view's profile has its own range, 30
 * side, 20 down, 12 traditional, so a default range read back shows which profile a key resolved
 * to.
 */
package com.caltelio.aio.model

import android.app.Application
import com.caltelio.aio.model.parameter.AioDefaultParameters
import com.caltelio.common.base.App
import com.caltelio.common.model.DefaultParameters
import com.caltelio.common.model.sonar.EngineerParameters
import com.caltelio.common.model.sonar.EnginnerDTO
import com.caltelio.common.model.sonar.UserDTO
import com.caltelio.common.model.sonar.UserParameters
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AioDataServiceImplTest {
    private val service = AioDataServiceImpl()

    private fun user(range: Float) = UserDTO().apply {
        setRange(range); setSoftGain(50f); setTxFreqIndex(1); setColorMapSrcFile("amber")
    }

    private fun engineer() = EnginnerDTO().apply {
        setBottomDetection(EnginnerDTO.BottomDetectionDTO()); setRawDataScale(mapOf("455 kHz" to 1f))
    }

    /** The vault's default sets are hidden: the test hands the service its own profiles. */
    @Before
    fun profiles() {
        App.appContext = RuntimeEnvironment.getApplication()
        DefaultParameters.userParameters = UserParameters().apply {
            setAioSideView(user(30f)); setAioDownView(user(20f)); setAioTraditionalView(user(12f))
            setPickaxeBeamDownView(user(10f)); setPickaxeBeamTraditionalView(user(10f))
        }
        DefaultParameters.engineerParameters = EngineerParameters().apply {
            setAioSideView(engineer()); setAioDownView(engineer()); setAioTraditionalView(engineer())
            setPickaxeBeamDownView(engineer()); setPickaxeBeamTraditionalView(engineer())
        }
        // Cleared so NRT parameters left by an earlier test are not reused.
        AioDefaultParameters.currentNrtParam = null
        service.setCurrentRev(2)
        service.initDefaultParameters()
    }

    @Test
    fun defaultsGiveEachViewItsFrequenciesAndDefaultRange() {
        assertEquals(listOf("455 kHz", "800 kHz", "1000 kHz"), service.getFreqArray("KEY_BEAM_DOWN"))
        assertEquals(listOf("455 kHz", "800 kHz"), service.getFreqArray("KEY_BEAM_SIDE"))
        assertEquals(30.0, service.getDefaultRange("KEY_BEAM_SIDE"), 0.0)
        assertEquals(12.0, service.getDefaultRange("KEY_BEAM_TRADITIONAL"), 0.0)
    }

    @Test
    fun revisionPicksItsFilterSetAndOtherViewTypesUseTheCurrentMode() {
        service.setCurrentRev(1)
        assertEquals(1, service.getCurrentRev())
        // the first hardware revision has no traditional beam
        assertEquals(emptyList<String>(), service.getFreqArray("KEY_BEAM_TRADITIONAL"))
        // A key outside the AIO views has no frequency list and throws.
        assertThrows(Exception::class.java) { service.getFreqArray("KEY_LIVEMINI_LIVEFLASHER") }
        service.setCurrentRev(2)
        // With a null key the service falls back to the mode set here, so the traditional list and
        // its range of 12 come back.
        AioDefaultParameters.setCurrentParam("KEY_BEAM_TRADITIONAL")
        assertEquals(listOf("455 kHz", "800 kHz"), service.getFreqArray(null))
        assertEquals(12.0, service.getDefaultRange(null), 0.0)
    }

    /**
     * Converts each int to a byte by truncation, so 0x83 becomes -125 and the expected arrays can
     * be written in unsigned hex.
     */
    private fun bytes(vararg b: Int) = ByteArray(b.size) { b[it].toByte() }

    @Test
    fun registerFramesCarryTheLoadedFrequencyAndTheAddressInTextOrder() {
        // Every profile here has tx frequency index 1. Register addresses and values go out low
        // byte first: address 0x128 becomes 0x28, 0x01 and the frequency word 0x83333333 becomes
        // 0x33, 0x33, 0x33, 0x83.
        val nrt = AioDefaultParameters.getNrtParameters(AioSonarMode.TRADITIONAL_VIEW)
        // user index 1 = 800 kHz: round(800e3 * 2^32 / 64e6) = 0x03333333, top bit for the LO
        assertArrayEquals(bytes(2, 0, 4, 0, 0x28, 1, 0, 0, 0x33, 0x33, 0x33, 0x83), nrt.getTxInitPhaseReg(0x128u))
        assertArrayEquals(bytes(2, 0, 4, 0, 0x60, 1, 0, 0, 3, 0, 0, 0), nrt.getScanId())
        assertArrayEquals(bytes(2, 0, 4, 0, 0x14, 0, 0, 0, 127, 0, 0, 1), nrt.getUDPLocalAddressReg("127.0.0.1"))
    }
}
