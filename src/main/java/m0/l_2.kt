/*
 * Handles lifecycle events in one of two modes chosen by d, with e and f cast to the types that
 * mode expects. Mode 0 waits for ON_DESTROY. The other mode follows the current state against
 * scope.b, pausing and resuming the dispatcher.
 */
package m0

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.k_2
import xc.w0

class l_2(
    @JvmField val d: Int,
    @JvmField val e: Any,
    @JvmField val f: Any
) : LifecycleEventObserver {
    // d selects the behaviour: 0 drops the provider on destroy, anything else drives the controller's queue.
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (d) {
            0 -> {
                val dispatcher = e as n_2
                val observer = f as p_2
                if (event == Lifecycle.Event.ON_DESTROY) {
                    dispatcher.c(observer)
                }
            }
            else -> {
                val scope = e as k_2
                val job = f as w0
                // On DESTROYED, job.D(null) runs before scope.a().
                if (source.lifecycle.currentState == Lifecycle.State.DESTROYED) {
                    job.D(null)
                    scope.a()
                } else {
                    // Lifecycle.State is ordered DESTROYED < INITIALIZED < CREATED < STARTED <
                    // RESUMED. Example: with scope.b at STARTED, a CREATED state compares below
                    // and sets dispatcher.a.
                    val comparison = source.lifecycle.currentState.compareTo(scope.b)
                    val dispatcher = scope.c
                    if (comparison < 0) {
                        dispatcher.a = true
                    } else if (dispatcher.a) {
                        if (dispatcher.b) {
                            throw IllegalStateException("Cannot resume a finished dispatcher".toString())
                        }
                        dispatcher.a = false
                        dispatcher.a()
                    }
                }
            }
        }
    }
}
