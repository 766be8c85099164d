/*
 * Runs a ping loop for one NetworkManager over a list of sonar modes until the scope is cancelled
 * or the manager goes inactive. Each pass idles while paused and calls
 * SonarRegisterWriter.deactivate for the mode at the shared index. It then runs NetworkCoroutine
 * with a one-second timeout while the manager's pending flag is set. A successful pass waits out
 * the rest of that mode's ping interval before the index is updated. Errors are logged and retried
 * after 100 ms.
 */
package app.sonar4

import android.util.Log
import com.caltelio.aio.model.AioSonarMode
import com.caltelio.aio.model.parameter.AioDefaultParameters
import app.ui.listeners.NetworkCoroutine
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull

class NetworkLoop(private val manager: NetworkManager, private val modes: List<AioSonarMode>, private val modeIndex: AtomicInteger) {
  suspend operator fun invoke(scope: CoroutineScope): Unit {
    try {
      delay(1.seconds)
      while (scope.isActive && manager.active) {
        try {
          if (manager.paused) {
            delay(500.milliseconds); continue
          }

          val mode = modes[modeIndex.get()]
          mode.toString()

          if (manager.active && scope.isActive) SonarRegisterWriter.deactivate(manager.name.toString(), mode)
          // Pending is set under the manager's lock, the same lock signal() takes, so signals
          // reach the channel only while a request is in flight.
          manager.lock.withLock { manager.pending = true }

          val result = try {
            withTimeoutOrNull(1.seconds, NetworkCoroutine(manager))
          } finally {
            // Cleared in finally so a timeout or exception never leaves pending set.
            manager.lock.withLock { manager.pending = false }
          }
          // A timeout yields null, so only an explicit true counts as success.
          val success = result == true

          val range = AioDefaultParameters.getNrtParameters(mode).range

          if (success) {
            val now = System.nanoTime()
            val last = manager.lastPingTimes[mode] ?: 0L
            val elapsed = (now - last) / 1_000_000.0
            val interval = SonarBase.pingIntervalMs(mode, range)
            // For example, an interval of 50.0 with 20.7 ms since this mode's last success gives
            // 29 ms of sleep. A mode's first ping finds no entry and uses 0, so it does not wait.
            val sleepTime = (interval - elapsed).toInt()
            if (sleepTime > 0) delay(sleepTime.milliseconds)
            manager.lastPingTimes[mode] = now
          }

          modeIndex.updateAndGet(NextIndexOperator(modes))
        } catch (e: CancellationException) {
          throw e
        } catch (e: Exception) {
          Log.e("AioNetworkManager", "Error in network loop", e)
          delay(100.milliseconds)
        }
      }
    } catch (e: Exception) {
      // Anything escaping the loop body, cancellation included, ends the loop quietly
    } finally {
      manager.active = false
    }
  }
}
