package app.sonar.ui

import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.widget.Toast
import androidx.activity.result.ActivityResultRegistry

class ToastTask(
    val arg: Int,
    val state: Int,
    val receiver: Any?,
    val value: Any?
) : Runnable {

    /**
     * Maps onto state 0: duration goes in arg, the context in receiver, the text in value.
     */
    constructor(context: Context, text: String, duration: Int) : this(duration, 0, context, text)

    override fun run() {
        when (state) {
            // Show a centered toast, replacing the current one
            0 -> {
                val context = receiver as Context
                val text = value as String
                val duration = arg
                try {
                    // The previous toast is cancelled first so a new one replaces it instead of
                    // queueing behind it.
                    val toast = ToastUtil.currentToast
                    if (toast != null) {
                        toast.cancel()
                    }
                    val toast2 = Toast.makeText(
                        context.applicationContext,
                        text,
                        duration
                    )
                    toast2.setGravity(17, 0, 0)
                    ToastUtil.currentToast = toast2
                    toast2.show()
                    ToastUtil.suppressed = true
                    // Only the latest toast's timer stays pending, because any earlier post of
                    // worker is dropped first.
                    ToastUtil.mainHandler.removeCallbacks(ToastUtil.worker)
                    // A duration of 1 waits 3500 ms before worker runs; any other duration waits
                    // 2000 ms.
                    val to = if (duration == 1) 3500 else 2000
                    ToastUtil.mainHandler.postDelayed(
                        ToastUtil.worker,
                        to.toLong()
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            /* Library residue (ActivityResultRegistry internals, private in the served library), kept out of the build:
            // Deliver a result to the registered callback, or keep it pending
            1 -> {
                val registry = receiver as c.j
                val result = (value as I0.i_2).e
                // Without a key for arg, the result is dropped.
                val key = registry.a[arg]
                if (key != null) {
                    val entry = registry.e[key]
                    val callback = entry?.a
                    // With no callback registered, the result is parked in f under the key and the
                    // key leaves g.
                    if (callback == null) {
                        registry.g.remove(key)
                        registry.f[key] = result
                    } else if (registry.d.remove(key)) {
                        callback.a(result)
                    }
                }
            }
            */
            // Report a failed IntentSender launch as a result
            2 -> {
                val registry = receiver as ActivityResultRegistry
                val err = value as IntentSender.SendIntentException
                val intent = Intent()
                    .setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                    .putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", err)
                // Result code 0, with the exception carried in the intent's extras.
                registry.dispatchResult(arg, 0, intent)
            }
            /* Library residue (ActivityResultRegistry internals, private in the served library), kept out of the build:
            else -> {
                val owner = receiver as i0.a_2
                owner.b.f(arg, value)
            }
            */
        }
    }
}
