package bus

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.receiveAsFlow

/**
 * A one-reader stream of sweeps: the reader emits into flow, a view collects it. Values are kept
 * in order until collected; a null pushed into queue wakes a waiting collector with no sweep.
 */
class DataBus {

    @JvmField
    val queue = Queue()

    val flow = Stream()

    class Queue {
        val channel = Channel<Any?>(Channel.UNLIMITED)

        /** Queues the value without suspending; wait is unused since the queue is unbounded. */
        fun offer(value: Any?, wait: Boolean): Boolean = channel.trySend(value).isSuccess
    }

    inner class Stream : Flow<Any?> {
        suspend fun emit(value: Any?) = queue.channel.send(value)

        override suspend fun collect(collector: FlowCollector<Any?>) = queue.channel.receiveAsFlow().collect(collector)
    }
}
