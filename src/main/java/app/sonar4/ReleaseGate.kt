/*
 * Pairs a named SonarReader session with a mutex-guarded flag and an unbounded channel that a
 * sweep loop waits on for release signals.
 */
package app.sonar4

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class ReleaseGate(
    name: String?
) : SonarBase() {

    override val session = SonarReader(name ?: "")

    val signals = Channel<Unit>(Channel.UNLIMITED)
    val lock = Mutex()
    var active2 = false

    init {
        this.name = name
    }

    suspend fun notifyRelease() {
        lock.withLock {
            // Signals that arrive while no ping is waiting are dropped, not queued.
            if (active2) {
                signals.trySend(Unit)
                println("Release信号已发送")
            }
        }
    }

}
