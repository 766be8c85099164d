package app.sonar4

import com.caltelio.aio.model.AioSonarMode
import kotlinx.coroutines.channels.Channel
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
  suspend fun signal() {
    lock.withLock {
      if (pending) signals.trySend(Unit)
    }
  }
}
