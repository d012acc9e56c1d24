package streams

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Tells the analytics clients when analytics is initialized, so they may start sending. */
class InitializationStream {
    private val state = MutableStateFlow(false)

    val initializedState: StateFlow<Boolean> get() = state

    internal fun markInitialized() {
        state.value = true
    }
}

/** Marks analytics initialized: every subscribed client that is enabled starts sending. */
fun collectInitialization(stream: InitializationStream) {
    stream.markInitialized()
}
