/*
 * Builds AioCombActivity for revision 2 in simulator mode and checks that its combo fragment has a
 * side renderer, shows the traditional layout and holds three zoom views. The @Before step sets
 * the app context, opens the database, loads the shared AIO profiles and marks ConnectTask and
 * ARouterHelper as initialised before any screen is built.
 */
package com.caltelio.aio.view.ui

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import app.ui.listeners.AioCombFragment
import com.caltelio.aio.model.parameter.AioDefaultParameters
import com.caltelio.aio.model.parameter.assignAioProfiles
import com.caltelio.common.base.App
import com.caltelio.common.greendao.DbCore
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

    @Before
    fun profiles() {
        App.appContext = app
        DbCore.init(app)
        assignAioProfiles()
        ConnectTask.init(app, ConnectTask.executor)
        ConnectTask.initialized = true
        ARouterHelper.initialized = true
        // offline playback: no device is reached
        MultiTypeHolder.getInstance().globalConfig.simulator = true
    }

    @Test
    fun comboScreenShowsTheThreeBeamPanelsOnRevisionTwo() {
        // The revision is set before the activity is built, so the screen is created for revision
        // 2.
        AioDefaultParameters.currentRev = 2
        val intent = Intent(app, AioCombActivity::class.java).putExtra("KEY2", "127.0.0.1:10260")
        val activity = Robolectric.buildActivity(AioCombActivity::class.java, intent).setup().get()
        // Runs the tasks posted to the main looper during setup before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = activity.supportFragmentManager.findFragmentById(2131296475) as AioCombFragment
        assertNotNull(fragment.sideRenderer)
        assertEquals(View.VISIBLE, fragment.binding.traditionalLayout.visibility)
        assertEquals(3, fragment.getZoomViews().size)
    }
}
