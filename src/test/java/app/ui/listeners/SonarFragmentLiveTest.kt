package app.ui.listeners

import android.os.Bundle
import android.os.Looper
import app.sonar.SonarRenderer
import app.sonar4.NetworkLoopTest
import app.sonar4.SonarReaderSweepTest
import base.HostActivity
import java.time.Duration
import java.util.Queue
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The single Beam side view live: its receive loop pings the device and the sweeps reach its renderer. */
@RunWith(RobolectricTestRunner::class)
class SonarFragmentLiveTest {

    @Test
    fun sideViewPingsTheDeviceAndDrawsBothSidesUntilTheViewIsGone() {
        val sweeps = CopyOnWriteArrayList<Int>()
        System.setProperty("sonar.device.hosts", "127.0.0.15")
        // 2 packets of 16 samples per side: a sweep line is 32 left then 32 right samples
        val device = ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/device/SonarDevice.java",
            "host=127.0.0.15", "family=BEAM", "rev=2", "packets=2", "samples=16").redirectErrorStream(true).start()
        try {
            val out = device.inputStream.bufferedReader()
            assertEquals("READY", out.readLine().split(" ")[0])
            thread(isDaemon = true) { out.lineSequence().filter { it.startsWith("SWEEP ") }.forEach { sweeps.add(it.substring(6).toInt()) } }
            // App has started (manifest); the vault's hidden sets are replaced by the test's own profiles
            NetworkLoopTest.linkLive("127.0.0.15")

            val controller = Robolectric.buildActivity(HostActivity::class.java).setup()
            val fragment = AioContentFragment().apply {
                arguments = Bundle().apply { putString("KEY", "KEY_BEAM_SIDE"); putString("KEY2", "127.0.0.15:10260") }
            }
            controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
            shadowOf(Looper.getMainLooper()).idle()
            val sonar = fragment.sonarFragment!!
            val manager = sonar.networkManager
            @Suppress("UNCHECKED_CAST")
            val lines = SonarRenderer::class.java.getDeclaredField("sampleQueue")
                .apply { isAccessible = true }.get(sonar.getRenderer()) as Queue<ShortArray>
            // 100 ms of the main looper's clock at a time; a waiting ping first gets real time for its sweep
            fun step(waiting: Boolean = true) {
                var n = 0
                while (waiting && manager.pending && n++ < 100) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(20)
            }
            var steps = 0
            while ((sweeps.size < 3 || lines.size < 3) && steps++ < 150) step()
            assertEquals(listOf(1, 1, 1), sweeps.take(3))
            assertTrue("sweeps drawn: ${lines.size}", lines.size >= 3)
            // scan 1, side 0 / 1, packet 1, sample 0: left first, then right
            val line = lines.first()
            assertEquals(64, line.size)
            assertEquals(listOf<Short>(1010, 1110), listOf(line[0], line[32]))

            controller.pause().stop().destroy()
            repeat(5) { step(false) }
            val sent = sweeps.size
            repeat(20) { step(false) }
            assertFalse(manager.active)
            assertEquals(sent, sweeps.size)
        } finally {
            device.destroy()
            SonarReaderSweepTest.closeDataSocket()
        }
    }
}
