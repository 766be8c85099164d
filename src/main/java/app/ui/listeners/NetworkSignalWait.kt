package app.ui.listeners

import app.sonar4.NetworkManager
import kotlinx.coroutines.CoroutineScope

/**
 * The ping loop's wait for a completed sweep: suspends until the manager is signalled (the sweep
 * callbacks call NetworkManager.signal) and answers true. The loop bounds it with its timeout.
 */
fun NetworkCoroutine(manager: NetworkManager): suspend CoroutineScope.() -> Boolean = {
    manager.signals.receive()
    true
}
