/*
 * Loop bodies for SonarFragment: forwardFrames hands every frame from the reader to the renderer,
 * and runReceiveLoop fetches samples for one mode repeatedly. SonarCoroutine wraps
 * AioCombFragment.handlePacket as a launchable block.
 */
package app.ui.listeners

import com.caltelio.aio.model.AioSonarMode
import app.sonar4.SonarReader
import app.sonar.SonarRenderer
import app.sonar4.NetworkManager
import kotlinx.coroutines.CoroutineScope

internal suspend fun SonarFragment.forwardFrames(reader: SonarReader, renderer: SonarRenderer) {
    @Suppress("UNCHECKED_CAST")
    reader.frames.collect { renderer.onDataReceived(it as List<List<UShort>>) }
}

internal suspend fun SonarFragment.runReceiveLoop(networkManager: NetworkManager, mode: AioSonarMode) {

    // There is no exit; the loop stops only when fetchSamples throws.
    while (true) {
        networkManager.fetchSamples(mode)
    }
}

/** The block AioCombFragment.onPacket launches for one datagram. */
fun SonarCoroutine(data: ByteArray, fragment: AioCombFragment): suspend CoroutineScope.() -> Unit = {
    fragment.handlePacket(data)
}
