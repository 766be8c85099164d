package app.ui.listeners

import android.os.Bundle
import android.os.Looper
import base.HostActivity
import com.caltelio.aio.model.parameter.AioDefaultParameters
import com.caltelio.common.model.DefaultParameters
import com.caltelio.common.model.sonar.EngineerParameters
import com.caltelio.common.model.sonar.EnginnerDTO
import com.caltelio.common.model.sonar.UserDTO
import com.caltelio.common.model.sonar.UserParameters
import config.ConfigCache
import app.sonar.binding.MultiTypeHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AioContentFragmentTest {
    private fun user() = UserDTO().apply {
        setRange(20f); setSoftGain(50f); setContrastPercent(100f); setTxFreqIndex(0); setColorMapSrcFile("amber")
    }
    private fun engineer() = EnginnerDTO().apply {
        setBottomDetection(EnginnerDTO.BottomDetectionDTO()); setRawDataScale(mapOf("455 kHz" to 1f))
        setMaxDynamicRange(96f)
    }

    /** App has started; the vault's hidden sets are replaced by the test's own profiles. */
    @Before
    fun profiles() {
        DefaultParameters.userParameters = UserParameters().apply {
            setAioSideView(user()); setAioDownView(user()); setAioTraditionalView(user())
            setPickaxeBeamDownView(user()); setPickaxeBeamTraditionalView(user())
        }
        DefaultParameters.engineerParameters = EngineerParameters().apply {
            setAioSideView(engineer()); setAioDownView(engineer()); setAioTraditionalView(engineer())
            setPickaxeBeamDownView(engineer()); setPickaxeBeamTraditionalView(engineer())
        }
        AioDefaultParameters.initParam()
        MultiTypeHolder.getInstance().globalConfig.simulator = true
    }

    @Test
    fun singleBeamViewShowsItsConfiguredRangeAndHostsTheWaterfall() {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val fragment = AioContentFragment().apply {
            arguments = Bundle().apply { putString("KEY", "KEY_BEAM_DOWN"); putString("KEY2", "127.0.0.1:10260") }
        }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        val range = ConfigCache.getInstance().getConfig("KEY_BEAM_DOWN").range
        assertEquals(range, fragment.binding.scaleView.range, 0f)
        assertNotNull(fragment.sonarFragment!!.getRenderer())
    }
}
