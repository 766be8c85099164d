/*
 * Shows one sonar beam, chosen by the "fragment_type" argument, on a GL view. As a PacketConsumer,
 * it filters incoming datagrams by magic value and header, records the mode in the shared
 * SonarRegisterWriter.lastMode, and queues them on a channel. A view-scoped coroutine drains that
 * channel into the reader. In live mode, loops fetch samples and forward frames to the renderer;
 * in replay mode, a local or cached file is loaded into fileArgs' viewer instead. onViewCreated
 * adds the fragment to ActivityRegistry and the EventBus, and onDestroyView removes it from both
 * and releases the renderer.
 */
package app.ui.listeners

import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.PixelCopy
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.caltelio.aio.R
import com.caltelio.aio.model.AioSonarMode
import com.caltelio.common.model.MessageEvent
import com.caltelio.common.model.SonarFileBean
import app.sonar.binding.EventPoster
import app.sonar.binding.EventPoster as PlaybackMode
import app.sonar.SonarRenderer
import app.sonar.ui.ScreenshotSaver
import app.router.ARouterHelper
import app.sonar2.SonarFiles
import app.device.PacketConsumer
import app.device.ActivityRegistry
import app.sonar4.SonarReader
import app.sonar4.NetworkManager
import app.support.AppUtils
import listeners.FloatCallback
import app.sonar4.SonarRegisterWriter
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SonarFragment : Fragment(R.layout.common_sonar_gl_layout), PacketConsumer {

    var binding: EventPoster? = null
    private lateinit var renderer: SonarRenderer
    lateinit var networkManager: NetworkManager
    private lateinit var mode: AioSonarMode

    /**
     * Unlimited capacity means trySend in onPacket never suspends the caller and is not refused
     * for lack of room; packets wait here until the drain loop reads them.
     */
    private val channel = Channel<ByteArray>(Channel.UNLIMITED)
    /**
     * Must be set before onViewCreated for replay loading to take place.
     */
    var fileArgs: FragmentZoomState? = null
    var fileListener: FloatCallback? = null

    private suspend fun receiveLoop(networkManager: NetworkManager, mode: AioSonarMode) =
        runReceiveLoop(networkManager, mode)

    private suspend fun processLoop(reader: SonarReader, renderer: SonarRenderer) =
        forwardFrames(reader, renderer)

    @OptIn(ExperimentalStdlibApi::class)
    override fun onPacket(data: ByteArray) {
        // Drops datagrams that arrive with no view and any shorter than 17 bytes, since bytes up
        // to index 16 are read below.
        if (view == null || data.isEmpty() || data.size < 17) return

        // Little-endian packet magic at offset 4
        val magicNumber = (data[4].toInt() and 0xff) or
            ((data[5].toInt() and 0xff) shl 8) or
            ((data[6].toInt() and 0xff) shl 16) or
            ((data[7].toInt() and 0xff) shl 24)
        magicNumber.toHexString()
        // Only these two magic values are processed; any other datagram is ignored.
        if (magicNumber == 1094927189
            || magicNumber == 1094927193) {
            val resp = data[16].toInt() and 0x0f
            // When the low nibble of byte 9 is 1, the low nibble of byte 16 (for example 0x23
            // gives 3, TRADITIONAL_VIEW) sets the mode. Any other nibble sets lastMode to null,
            // which stops queueing until a later header names a mode again.
            if ((data[9].toInt() and 0x0f) == 0x01) {
                SonarRegisterWriter.lastMode.set(when(resp) {
                    1 -> AioSonarMode.SIDE_VIEW
                    2 -> AioSonarMode.AIO_DOWN_VIEW
                    3 -> AioSonarMode.TRADITIONAL_VIEW
                    else -> null
                })
            }
            // lastMode is shared with AioCombFragment.handlePacket, so a header seen by either one
            // affects both.
            if (SonarRegisterWriter.lastMode.get() != null) {
                channel.trySend(data)
            }
        }
    }

    val requireRenderer: SonarRenderer
        get() = checkNotNull(renderer)

    fun getRenderer(): SonarRenderer = renderer

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View {
        binding = EventPoster.inflateBinding(layoutInflater, viewGroup)
        return binding!!.root
    }

    override fun onDestroyView() {
        // Removal from the bus and the registry stops further events and packets. The renderer,
        // built on the GL view, is released before binding is cleared.
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        requireRenderer.release()
        ActivityRegistry.instance.list.remove(this)
        binding = null
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MessageEvent) {
        if (9000 == event.code) {
            if (arguments?.getString("fragment_type") == event.str) {
                val glView = binding!!.glView
                glView.queueEvent {
                    val bitmap = Bitmap.createBitmap(glView.width, glView.height, Bitmap.Config.ARGB_8888)
                    PixelCopy.request(glView, bitmap, ScreenshotSaver(bitmap, ARouterHelper(1)), Handler(Looper.getMainLooper()))
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val ip: String = arguments?.getString("KEY2") ?: ""

        // Create NetworkManager
        networkManager = NetworkManager(ip)
        ActivityRegistry.instance.list.add(this)

        val mods: Map<String?, AioSonarMode?> = mapOf(
            "KEY_BEAM_SIDE" to AioSonarMode.SIDE_VIEW,
            "KEY_BEAM_DOWN" to AioSonarMode.AIO_DOWN_VIEW,
            "KEY_BEAM_TRADITIONAL" to AioSonarMode.TRADITIONAL_VIEW
        )
        // A missing or unlisted "fragment_type" throws here, ending view creation; for example,
        // "KEY_BEAM_DOWN" gives AIO_DOWN_VIEW.
        mode = mods[(arguments?.getString("fragment_type"))] ?: throw Exception("Unknown Mode")

        // Setup GLView
        binding!!.glView.apply {
            renderer = SonarRenderer(
                ip,
                context,
                this,
                networkManager,
                mode,
                false
            )
            setEGLContextClientVersion(3)
            setRenderer(requireRenderer)
        }

        // Hand queued register packets to the reader
        viewLifecycleOwner.lifecycleScope.launch {
            for (data in channel) {
                val manager = networkManager
                // The reader's sweep-complete callback signals the waiting ping loop, then
                // answers true.
                manager.reader.processPacket(mode, data) {
                    coroutineScope {
                        manager.signal()
                        true
                    }
                }
            }
        }

        // In replay mode, the local file for the viewer's type is preferred, then the first cached
        // entry; if neither exists, nothing is loaded.
        fileArgs?.let { state ->
            val viewer = state.viewer
            if (PlaybackMode.isReplayMode()) {
                val ztype = viewer.type
                val f: SonarFileBean? = if (SonarFiles.hasLocalFile(ztype)) {
                    SonarFiles.loadLocalBean(ztype)
                } else {
                    SonarFiles.getCachedList(ztype).firstOrNull() as SonarFileBean?
                }
                f?.let { viewer.loadFile(it)
                }
            }
        }

        // Launch coroutines
        if (!PlaybackMode.isActive()) {
            // Copies the current manager, mode and renderer so the launched loops keep using the
            // values from this view.
            val manager = networkManager
            val currentMode = mode
            val currentRenderer = requireRenderer
            if (manager.paused) manager.paused = false
            // started guards against launching a second set of loops on the same manager; frame
            // forwarding starts before the receive loop.
            if (!manager.started) {
                val reader = manager.reader
                viewLifecycleOwner.lifecycleScope.launch { processLoop(reader, currentRenderer) }
                if (!manager.started) {
                    manager.owner = this
                    viewLifecycleOwner.lifecycle.addObserver(manager.lifecycleObserver)
                    manager.started = true
                    viewLifecycleOwner.lifecycleScope.launch { receiveLoop(manager, currentMode) }
                }
            }
        }

        // Registering last means onEvent only runs after binding and renderer are set.
        EventBus.getDefault().register(this)
    }
}
