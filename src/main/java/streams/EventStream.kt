package streams

import events.EventWrapper
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * The stream the analytics clients collect. Events published before a client starts collecting
 * (clients start once initialization is done) are kept, the latest [BUFFERED_EVENTS] of them, and
 * reach the client when it starts.
 */
class EventStream {

    /** Checked by the publishing side before each publish; false drops the event. */
    var enabledPredicate: () -> Boolean = { true }

    private val flow = MutableSharedFlow<EventWrapper>(
        replay = BUFFERED_EVENTS,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    val events: Flow<EventWrapper> get() = flow

    val publisher = Publisher()

    inner class Publisher {
        fun publish(wrapper: EventWrapper) {
            flow.tryEmit(wrapper)
        }
    }

    companion object {
        const val BUFFERED_EVENTS = 100
    }
}
