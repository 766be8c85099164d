/*
 * Runs one sonar's ping loop until the coroutine is cancelled or the gate's active flag clears.
 * Each pass activates the mode through SonarRegisterWriter and sets active2 under the gate's lock.
 * It then waits up to one second for a release signal and clears active2 again. A received signal
 * pads the pass out to the ping interval; a timeout starts the next pass at once. While paused,
 * the loop polls every 500 ms, and other errors retry after 100 ms.
 */
package app.sonar4

import com.caltelio.aio.model.AioSonarMode
import com.caltelio.aio.model.parameter.AioDefaultParameters
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull

suspend fun CoroutineScope.runSonarSweep(
   target: ReleaseGate,
    mode: AioSonarMode
) {
    try {
        delay(1000)
        while (isActive && target.active) {
            try {
                if (target.paused) {
                    delay(500)
                    continue
                }
                val start =System.nanoTime()
                if (target.active && isActive) {
                    SonarRegisterWriter.activate(target.name.toString(), mode)

                }

                val range = AioDefaultParameters.getNrtParameters(mode).range
                target.lock.withLock { target.active2 = true }

                // Wait up to one second for the release signal
                val success = withTimeoutOrNull(1000) {
                    target.signals.receive()
                    true
                } == true

                target.lock.withLock { target.active2 = false }
                if (success) {
                    val end = System.nanoTime()
                    val elapsedMs = (end - start) / 1e6
                    // For example, a 200 ms interval with a pass of 120 ms gives an 80 ms delay; a
                    // zero or negative result skips the delay.
                    val delayMs = (target.pingIntervalMs(mode, range) - elapsedMs).toInt()
                    if (delayMs > 0) {
                        delay(delayMs.toLong())
                    }
                }


            } catch (e: CancellationException) {
                break
            } catch (e: Exception) {
                delay(100)
            }
        }
    } catch (e: Exception) {
    } finally {

        // The flag is cleared on every exit path, so any other loop checking it also stops.
        target.active = false
    }
}
