package app.sonar4

import com.caltelio.aio.model.AioSonarMode
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class NetworkManager(n: String) : SonarBase() {
  override val session = SonarReader(n)

  init {
    name = n
  }

  var pending = false
  val signals = Channel<Unit>(Channel.UNLIMITED)
  val lock = Mutex()
  val lastPingTimes = mutableMapOf<AioSonarMode, Long>()

  /**
   * Signals are dropped unless a request is pending. The lock keeps this check in step with the
   * loop's changes to that flag.
   */
  // The names the fragments use.
  val reader get() = session
  val context get() = session
  val ackChannel get() = signals
  val lifecycleObserver get() = listener
  var started = false

  /** The single view's receive loop: pings its one mode until the manager stops. */
  suspend fun fetchSamples(mode: AioSonarMode) = runLoop(listOf(mode), AtomicInteger())

  /** Runs the ping loop over the modes, rotating from modeIndex, until the manager stops. */
  suspend fun runLoop(modes: List<AioSonarMode>, modeIndex: AtomicInteger) = coroutineScope {
    active = true
    NetworkLoop(this@NetworkManager, modes, modeIndex)(this)
  }

  suspend fun signal() {
    lock.withLock {
      if (pending) signals.trySend(Unit)
    }
  }
}
