package app.sonar

import android.app.Application
import android.opengl.GLSurfaceView
import app.sonar4.NetworkManager
import com.caltelio.aio.model.AioSonarMode
import com.caltelio.aio.model.parameter.AioDefaultParameters
import com.caltelio.aio.model.parameter.assignAioProfiles
import com.caltelio.common.base.App
import com.caltelio.common.greendao.DbCore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SonarRendererTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The surface's GL thread: events run at once, render requests and modes are dropped. */
    private val glView = object : GLSurfaceView(app) {
        override fun queueEvent(r: Runnable) = r.run()
        override fun requestRender() {}
        override fun setRenderMode(renderMode: Int) {}
    }

    /** The vault's default sets are hidden: the test hands the app its own profiles. */
    @Before
    fun profiles() {
        App.appContext = app
        DbCore.init(app)
        assignAioProfiles()
    }

    @Test
    fun sweepHandedToTheRendererEndsColourMappedInItsWaterfall() {
        val renderer = SonarRenderer("127.0.0.1:10260", app, glView, NetworkManager("127.0.0.1:10260"),
            AioSonarMode.AIO_DOWN_VIEW, false)
        AioDefaultParameters.getNrtParameters(AioSonarMode.AIO_DOWN_VIEW).range = 20.0
        renderer.onSurfaceCreated(null, null)
        renderer.onSurfaceChanged(null, 8, 4)
        renderer.onDataReceived(listOf(listOf(0.toUShort(), 65535.toUShort()), listOf(30000.toUShort())))
        renderer.onDrawFrame(null)
        val view = renderer.sonarView!!
        assertEquals(3, view.dataLength)
        val pixels = view.pixels
        // the quiet first sample stays dark, the loud one is drawn bright
        assertNotEquals(pixels.get(0).toInt() and 0xFF, pixels.get(4).toInt() and 0xFF)
        renderer.release()
    }
}
