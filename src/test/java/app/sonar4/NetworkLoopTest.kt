package app.sonar4

import android.app.Application
import android.content.Intent
import android.os.Looper
import app.device.ActivityRegistry
import app.device.ClientManager
import app.device.UdpRelayHandler
import app.router.ARouterHelper
import app.router.ConnectTask
import app.sonar.binding.MultiTypeHolder
import app.ui.listeners.AioCombFragment
import com.caltelio.aio.model.AioSonarMode
import com.caltelio.aio.model.parameter.AioDefaultParameters
import com.caltelio.aio.model.parameter.assignAioProfiles
import com.caltelio.aio.view.ui.AioCombActivity
import com.caltelio.common.base.App
import com.caltelio.common.greendao.DbCore
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import util.AccessibilityUtils

/**
 * The AIO combo screen's ping loop against the Beam device stand-in: one sweep per mode in turn,
 * a sweep that never completes, and the stop with the view.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NetworkLoopTest {

    /** Starts the combo screen live on host; the scan id of each sweep the device sent goes to sweeps. */
    private fun open(host: String): ActivityController<AioCombActivity> {
        val app = RuntimeEnvironment.getApplication()
        App.appContext = app
        if (DbCore.getDaoSession() == null) DbCore.init(app)
        ConnectTask.init(app, ConnectTask.executor)
        ConnectTask.initialized = true
        ARouterHelper.initialized = true
        linkLive(host)
        sweeps.getValue(host).clear()
        val intent = Intent(app, AioCombActivity::class.java).putExtra("KEY2", "$host:10260")
        return Robolectric.buildActivity(AioCombActivity::class.java, intent).setup()
    }

    /**
     * 100 ms of the main looper's clock. While a ping waits for its sweep, the device first gets
     * real time (at most 2 s) to answer, so the wait's clock does not run out under load.
     */
    private fun step(waiting: NetworkManager? = null) {
        var n = 0
        while (waiting != null && waiting.pending && n++ < 100) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(20)
    }

    private fun manager(controller: ActivityController<AioCombActivity>) =
        (controller.get().supportFragmentManager.findFragmentById(2131296475) as AioCombFragment).networkManager

    @Test
    fun modesTakeTurnsOneSweepEachUntilTheViewIsGone() {
        val controller = open("127.0.0.12")
        val sweeps = sweeps.getValue("127.0.0.12")
        val manager = manager(controller)
        var steps = 0
        while (sweeps.size < 6 && steps++ < 150) step(manager)
        // side (1), down (2), traditional (3) on revision 2, then round again
        assertEquals(listOf(1, 2, 3, 1, 2, 3), sweeps.take(6))
        // every ping ended with its completed sweep, not with the timeout
        assertEquals(AioSonarMode.entries.toSet(), manager.lastPingTimes.keys)

        controller.pause().stop().destroy()
        repeat(5) { step() }
        val sent = sweeps.size
        repeat(20) { step() }
        assertFalse(manager.active)
        assertEquals(sent, sweeps.size)
    }

    @Test
    fun aSweepThatNeverCompletesHoldsTheLoopForOneSecondOnly() {
        val controller = open("127.0.0.13")
        val sweeps = sweeps.getValue("127.0.0.13")
        val manager = manager(controller)
        var steps = 0
        // the side view is pinged within the last 100 ms once the loop waits for its sweep
        while (!manager.pending && steps++ < 100) step()
        for (i in 0 until 100) if (sweeps.isEmpty()) Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(850))
        Thread.sleep(300)
        assertEquals(listOf(1), sweeps)
        // its 1 s wait has run out: the down view is pinged
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150))
        for (i in 0 until 100) if (sweeps.size < 2) Thread.sleep(50)
        assertEquals(listOf(1, 2), sweeps)
        assertTrue(manager.lastPingTimes.isEmpty())
        controller.pause().stop().destroy()
    }

    @Test
    fun sensorTickShowsTheTemperatureAndVoltageTheSweepsCarry() {
        val controller = open("127.0.0.12")
        val panel = controller.get().binding.statusPanel
        var steps = 0
        while (panel.temperatureView.text.isEmpty() && steps++ < 200) step()
        // sensor block: thermistor 3686 is -6.2 C; supply 2000 * 16 * 49.49 / 163184.64 is 9.7 V
        assertEquals("-6.2 °C", panel.temperatureView.text.toString())
        assertEquals("9.7 V", panel.voltageView.text.toString())
        controller.pause().stop().destroy()
    }

    companion object {
        /** Test profiles, live mode on revision 2, the data socket bound, and the Beam device on host linked. */
        fun linkLive(host: String) {
            assignAioProfiles()
            MultiTypeHolder.getInstance().globalConfig.simulator = false
            AioDefaultParameters.currentRev = 2
            AccessibilityUtils.localAddressOverride = "127.0.0.1"
            SonarReaderSweepTest.closeDataSocket()
            UdpRelayHandler.bindDataSocket()
            ActivityRegistry.getInstance().listeners.clear()
            ClientManager.getInstance().startMonitor()
            var linked = false
            for (i in 0 until 300) {
                linked = ClientManager.getInstance().getClient("$host:10260")?.deviceInfo?.hardwareMode != null
                if (linked) break
                Thread.sleep(100)
            }
            assertTrue("device not linked", linked)
        }

        val sweeps = mapOf("127.0.0.12" to CopyOnWriteArrayList<Int>(), "127.0.0.13" to CopyOnWriteArrayList<Int>())
        lateinit var devices: List<Process>

        private fun device(host: String, vararg settings: String): Process {
            val p = ProcessBuilder(listOf(System.getProperty("java.home") + "/bin/java", "stubs/device/SonarDevice.java",
                "host=$host", "family=BEAM") + settings).redirectErrorStream(true).start()
            val out = p.inputStream.bufferedReader()
            assertEquals("READY", out.readLine().split(" ")[0])
            thread(isDaemon = true) {
                out.lineSequence().filter { it.startsWith("SWEEP ") }.forEach { sweeps.getValue(host).add(it.substring(6).toInt()) }
            }
            return p
        }

        @JvmStatic
        @BeforeClass
        fun startDevices() {
            System.setProperty("sonar.device.hosts", "127.0.0.12,127.0.0.13")
            // The second device sends no sweep packets: its sweeps never complete.
            devices = listOf(device("127.0.0.12", "rev=2"), device("127.0.0.13", "rev=2", "packets=0"))
        }

        @JvmStatic
        @AfterClass
        fun stopDevices() {
            devices.forEach { it.destroy() }
            SonarReaderSweepTest.closeDataSocket()
        }
    }
}
