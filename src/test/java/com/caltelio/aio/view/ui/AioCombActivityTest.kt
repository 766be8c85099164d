package com.caltelio.aio.view.ui

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import app.ui.listeners.AioCombFragment
import com.caltelio.aio.model.parameter.AioDefaultParameters
import com.caltelio.common.base.App
import com.caltelio.common.greendao.DbCore
import com.caltelio.common.model.DefaultParameters
import com.caltelio.common.model.sonar.EngineerParameters
import com.caltelio.common.model.sonar.EnginnerDTO
import com.caltelio.common.model.sonar.UserDTO
import com.caltelio.common.model.sonar.UserParameters
import app.sonar.binding.MultiTypeHolder
import app.router.ARouterHelper
import app.router.ConnectTask
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AioCombActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun user() = UserDTO().apply {
        setRange(20f); setSoftGain(50f); setContrastPercent(100f); setTxFreqIndex(0); setColorMapSrcFile("amber")
    }
    private fun engineer() = EnginnerDTO().apply {
        setBottomDetection(EnginnerDTO.BottomDetectionDTO()); setRawDataScale(mapOf("455 kHz" to 1f))
        setMaxDynamicRange(96f)
    }

    @Before
    fun profiles() {
        App.appContext = app
        DbCore.init(app)
        DefaultParameters.userParameters = UserParameters().apply {
            setAioSideView(user()); setAioDownView(user()); setAioTraditionalView(user())
            setPickaxeBeamDownView(user()); setPickaxeBeamTraditionalView(user())
        }
        DefaultParameters.engineerParameters = EngineerParameters().apply {
            setAioSideView(engineer()); setAioDownView(engineer()); setAioTraditionalView(engineer())
            setPickaxeBeamDownView(engineer()); setPickaxeBeamTraditionalView(engineer())
        }
        AioDefaultParameters.initParam()
        ConnectTask.init(app, ConnectTask.executor)
        ConnectTask.initialized = true
        ARouterHelper.initialized = true
        // offline playback: no device is reached
        MultiTypeHolder.getInstance().globalConfig.simulator = true
    }

    @Test
    fun comboScreenShowsTheThreeBeamPanelsOnRevisionTwo() {
        AioDefaultParameters.currentRev = 2
        val intent = Intent(app, AioCombActivity::class.java).putExtra("KEY2", "127.0.0.1:10260")
        val activity = Robolectric.buildActivity(AioCombActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = activity.supportFragmentManager.findFragmentById(2131296475) as AioCombFragment
        assertNotNull(fragment.sideRenderer)
        assertEquals(View.VISIBLE, fragment.binding.traditionalLayout.visibility)
        assertEquals(3, fragment.getZoomViews().size)
    }
}
