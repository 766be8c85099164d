/*
 * Holds the state shared by sonar managers: the paused and active flags the ping loop checks, an
 * owning fragment and a name. It also holds a lifecycle observer built with this instance and the
 * ping-interval lookup the loop uses to space pings for each mode.
 */
package app.sonar4

import androidx.fragment.app.Fragment
import app.modes.ModeState
import com.caltelio.aio.model.AioSonarMode
import com.caltelio.aio.model.parameter.AioDefaultParameters
import com.caltelio.aio.model.parameter.pingRateMap
import java.util.concurrent.Executors
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow

abstract class SonarBase {
  abstract val session: SonarReader
  open var paused: Boolean = false
  @JvmField var active: Boolean = false
  @JvmField var owner: Fragment? = null

  var name: String? = null

  init {
    ArrayList<Any>()
    ArrayList<Any>()
    ArrayList<Any>()
    ArrayList<Any>()
    ArrayList<Any>()
    LinkedHashMap<Any, Any>()
    Channel<Any>(Channel.BUFFERED).receiveAsFlow()
    LinkedHashMap<Any, Any>()
    Executors.newSingleThreadExecutor()
    mutableMapOf(
      AioSonarMode.SIDE_VIEW to ModeState(),
      AioSonarMode.AIO_DOWN_VIEW to ModeState(),
      AioSonarMode.TRADITIONAL_VIEW to ModeState()
    )
  }

  @JvmField val listener = ViewLifecycleObserver(this)

  fun pingIntervalMs(mode: AioSonarMode, range: Double): Double = Companion.pingIntervalMs(mode, range)

  companion object {
    // The interval comes from the mode's pingRateMap, keyed by the range truncated to Int, as 1000
    // divided by the rate, so a rate of 20 gives 50.0 ms. With no entry the fallback table
    // applies, and ranges that share an endpoint take the first branch, so 7.0 gives 33.3. A
    // negative range falls to 250.0, and any other mode throws.
    fun pingIntervalMs(mode: AioSonarMode, range: Double): Double {
      return AioDefaultParameters.getNrtParameters(mode).pingRateMap[range.toInt()]?.let { 1000 / it.toDouble() } ?: when (mode) {
        AioSonarMode.SIDE_VIEW, AioSonarMode.AIO_DOWN_VIEW, AioSonarMode.TRADITIONAL_VIEW -> when {
          range in 0.0..7.0 -> 33.3
          range in 7.0..10.0 -> 38.4
          range in 10.0..14.0 -> 50.0
          range in 14.0..18.0 -> 62.5
          range in 18.0..25.0 -> 71.4
          range in 25.0..35.0 -> 83.3
          range in 35.0..55.0 -> 100.0
          range in 55.0..75.0 -> 125.0
          range in 75.0..110.0 -> 166.6
          else -> 250.0
        }

        else -> throw NoWhenBranchMatchedException()
      }
    }
  }
}
