package app.sonar4

import android.app.Application
import app.device.UdpRelayHandler
import app.connection.ActivityBinding
import app.device.ActivityRegistry
import app.device.PacketConsumer
import app.device.ProtocolUtils
import com.caltelio.aio.model.AioSonarMode
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.Socket
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.AfterClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A Beam side-view sweep from the device stand-in, received on the data socket, is assembled
 * into left and right frames and signals the ping loop once.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SonarReaderSweepTest {

    private fun le(value: Int) = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array()

    /**
     * Starts the Beam stand-in on this host, binds a fresh data socket and asks for one sweep of
     * this scan id; the block gets a reader of the host and the packets received.
     */
    private fun sweep(host: String, scanId: Int, block: suspend (SonarReader, LinkedBlockingQueue<ByteArray>) -> Unit) = runBlocking {
        val device = ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/device/SonarDevice.java",
            "host=$host", "family=BEAM").redirectErrorStream(true).start()
        val packets = LinkedBlockingQueue<ByteArray>()
        val consumer = PacketConsumer { packets.add(it) }
        try {
            assertEquals("READY", BufferedReader(InputStreamReader(device.inputStream)).readLine().split(" ")[0])
            // A fresh socket: of several sockets on 15850 (other test classes) the newest receives.
            closeDataSocket()
            UdpRelayHandler.bindDataSocket()
            // Fragments left registered by other test classes would see the packets first.
            ActivityRegistry.getInstance().listeners.clear()
            ActivityRegistry.getInstance().listeners.add(consumer)
            Socket(host, 10260).use { link ->
                // UDP address, scan id (1 side view, 2 down view), then TX start.
                link.getOutputStream().write(ProtocolUtils.buildFrame(0x14, byteArrayOf(127, 0, 0, 1)))
                link.getOutputStream().write(ProtocolUtils.buildFrame(0x160, le(scanId)))
                link.getOutputStream().write(ProtocolUtils.buildFrame(0x1FC, le(1)))
                block(SonarReader("$host:10260"), packets)
            }
        } finally {
            ActivityRegistry.getInstance().listeners.remove(consumer)
            device.destroy()
        }
    }

    @Test
    fun sideViewSweepIsAssembledAndSignalsOnce() = sweep("127.0.0.5", 1) { reader, packets ->
        var signals = 0
        repeat(8) {
            val packet = packets.poll(3, TimeUnit.SECONDS)!!
            reader.processCombPacket(AioSonarMode.SIDE_VIEW, packet) { signals++; true }
        }
        assertEquals(1, signals)
        @Suppress("UNCHECKED_CAST")
        val sweep = reader.viewSinks[AioSonarMode.SIDE_VIEW]!!.queue.channel.tryReceive().getOrNull() as List<List<UShort>>
        // A left then a right line, four packets of 64 (every other sample: decimated view).
        assertEquals(listOf(256, 256), sweep.map { it.size })
        assertEquals(1010, sweep[0][0].toInt())
        assertEquals(1140, sweep[1][3 * 64].toInt())
    }

    @Test
    fun downViewSweepReachesTheFramesWhole() = sweep("127.0.0.6", 2) { reader, packets ->
        // One side of four packets.
        repeat(4) { reader.processPacket(AioSonarMode.AIO_DOWN_VIEW, packets.poll(3, TimeUnit.SECONDS)!!) { true } }
        // The sweep a collector takes later still holds its four packets.
        @Suppress("UNCHECKED_CAST")
        val sweep = reader.sampleSink.queue.channel.tryReceive().getOrNull() as List<List<UShort>>
        assertEquals(4, sweep.size)
        assertEquals(2010, sweep[0][0].toInt())
    }

    companion object {
        /** Closes the data socket this class bound, so the next class's socket is the only one. */
        @JvmStatic
        @AfterClass
        fun closeDataSocket() {
            val binding = ActivityBinding.instance ?: return
            (binding.channel as? io.netty.channel.Channel)?.close()?.syncUninterruptibly()
            binding.group?.shutdownGracefully(0, 0, TimeUnit.SECONDS)
            binding.channel = null
        }
    }
}
