/*
 * Wires AioCombFragment to its network manager and sonar reader. startNetworkLoops launches one
 * watcher per mode, each feeding that mode's renderer, plus a single runLoop, and the manager's
 * started flag stops a second call from launching them again. handlePacket reads the mode from a
 * datagram header into the shared SonarRegisterWriter.lastMode. It then hands the datagram to the
 * reader, whose sweep-complete callback signals the manager. NetworkCoroutine and SessionCoroutine
 * wrap the start and the parameter writes as coroutine blocks.
 */
package app.ui.listeners

import androidx.lifecycle.lifecycleScope
import com.caltelio.aio.model.AioSonarMode
import com.caltelio.aio.model.parameter.AioDefaultParameters
import app.sonar4.SonarReader
import app.sonar4.SonarRegisterWriter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicInteger

internal suspend fun AioCombFragment.startNetworkLoops() {

    // Counter starting at 0, handed to runLoop.
    val i = AtomicInteger(0)
    val allModes = listOf(AioSonarMode.SIDE_VIEW, AioSonarMode.AIO_DOWN_VIEW, AioSonarMode.TRADITIONAL_VIEW)
    delay(300)
    val networkManager = this.networkManager
    // paused is cleared on every call, even when the loops are already running.
    if (networkManager.paused) networkManager.paused = false
    if (!networkManager.started) {
        for (mode in allModes) {
            val reader = networkManager.reader
            // Watchers are launched for all three modes whatever the revision; they run in the
            // view lifecycle scope, so they are cancelled when the view is destroyed.
            viewLifecycleOwner.lifecycleScope.launch {
                reader.watchMode(mode, this@startNetworkLoops)
            }
        }
        if (!networkManager.started) {
            networkManager.owner = this@startNetworkLoops
            viewLifecycleOwner.lifecycle.addObserver(networkManager.lifecycleObserver)
            networkManager.started = true
            // Revision 2 polls all three modes; any other revision polls only side and down. For
            // example, currentRev 1 gives [SIDE_VIEW, AIO_DOWN_VIEW].
            val currentTabMode = if (AioDefaultParameters.currentRev==2){ listOf(
                AioSonarMode.SIDE_VIEW,
                AioSonarMode.AIO_DOWN_VIEW,
                AioSonarMode.TRADITIONAL_VIEW
            )}else {listOf(
                AioSonarMode.SIDE_VIEW,
                AioSonarMode.AIO_DOWN_VIEW
            )}
            viewLifecycleOwner.lifecycleScope.launch {
                networkManager.runLoop(currentTabMode, i)
            }
        }
    }
}

internal suspend fun AioCombFragment.handlePacket(data: ByteArray) {
    if (data.isNotEmpty()) {
        // The header is read only when bytes 9 and 16 exist. A shorter, non-empty datagram skips
        // this step but is still passed on under the last known mode.
        if (data.size >= 17) {
            val resp = data[16].toInt() and 0x0f
            if ((data[9].toInt() and 0x0f) == 0x01) {
                // When the low nibble of byte 9 is 1, the low nibble of byte 16 picks the mode.
                // For example, 0x12 gives 2, which is AIO_DOWN_VIEW; any value outside 1 to 3
                // leaves lastMode unchanged.
                val mode = when (resp) {
                    1 -> AioSonarMode.SIDE_VIEW
                    2 -> AioSonarMode.AIO_DOWN_VIEW
                    3 -> AioSonarMode.TRADITIONAL_VIEW
                    else -> null
                }
                if (mode != null) {
                    SonarRegisterWriter.lastMode.set(mode)
                }
            }
        }
        // lastMode may come from an earlier datagram; until any header has set it, datagrams are
        // dropped.
        val mode = SonarRegisterWriter.lastMode.get()
        if (mode != null) {
            val manager = this.networkManager
            // The sweep-complete callback signals the waiting ping loop, then answers true.
            manager.reader.processCombPacket(mode, data) {
                coroutineScope {
                    manager.signal()
                    true
                }
            }
        }
    }
}

/** The fragment's resume block: starts its network loops. */
fun NetworkCoroutine(fragment: AioCombFragment): suspend CoroutineScope.() -> Unit = {
    fragment.startNetworkLoops()
}

/**
 * The combo session's start (live only): writes the client parameters of each mode the hardware
 * revision has, the UDP local address included, to the device.
 */
fun SessionCoroutine(fragment: AioCombFragment): suspend CoroutineScope.() -> Unit = {
    val modes = if (AioDefaultParameters.currentRev == 2) AioSonarMode.entries
    else listOf(AioSonarMode.SIDE_VIEW, AioSonarMode.AIO_DOWN_VIEW)
    withContext(Dispatchers.IO) {
        // The writes run one mode at a time in list order, on the IO dispatcher, so the caller's
        // thread is not held.
        modes.forEach { SonarRegisterWriter.applyClientParameters(fragment.getViewKey(), it) }
    }
}

/**
 * The reader's watchMode: hands each decimated sweep of the mode to the fragment's renderer for
 * that mode. An empty sweep, or a mode whose renderer is not set yet, is dropped.
 */
suspend fun SonarReader.watchMode(mode: AioSonarMode, fragment: AioCombFragment) {
    // With no sink for the mode, nothing is collected and this returns at once; otherwise collect
    // suspends for as long as the flow emits. Values that are not lists are skipped.
    viewSinks[mode]?.flow?.collect { value ->
        @Suppress("UNCHECKED_CAST")
        val list = value as? List<List<UShort>> ?: return@collect
        if (list.isNotEmpty()) {
            // The renderer is looked up on each sweep, so one assigned after watching begins still
            // receives later sweeps.
            val renderer = when (mode) {
                AioSonarMode.SIDE_VIEW -> fragment.sideRenderer
                AioSonarMode.AIO_DOWN_VIEW -> fragment.downRenderer
                AioSonarMode.TRADITIONAL_VIEW -> fragment.traditionalRenderer
            }
            renderer?.onDataReceived(list)
        }
    }
}
