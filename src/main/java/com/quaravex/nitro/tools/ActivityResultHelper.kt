/*
 * Holds a callback until one activity result arrives: construction adds the helper to a shared
 * static set and registers it on the event bus. The first ActivityResultEvent with request code 2
 * and RESULT_OK is passed to the callback, and then the helper leaves the set and unsubscribes.
 */
package com.quaravex.nitro.tools

import android.app.Activity
import com.quaravex.nitro.event.ActivityResultEvent

class ActivityResultHelper(resultCallback: ActivityResultCallback?) {
    val requestCode = 2
    val resultCallback = resultCallback

    init {
        // Because equals compares the request code and the callback, a second helper with the same
        // callback is not added to the set, though it is still registered as a subscriber.
        instances.add(this)
        Utils.registerSubscriber(this)
    }

    companion object {
        val instances = LinkedHashSet<ActivityResultHelper>()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ActivityResultHelper) return false

        if (requestCode != other.requestCode) return false
        if (resultCallback != other.resultCallback) return false

        return true
    }

    override fun hashCode(): Int {
        var result = requestCode
        result = 31 * result + (resultCallback?.hashCode() ?: 0)
        return result
    }

    @org.greenrobot.eventbus.Subscribe
    fun onActivityResultEvent(event: ActivityResultEvent) {
        // Results with another request code or a non-OK result code are ignored, and the helper
        // stays registered.
        if (event.requestCode == requestCode && event.resultCode == Activity.RESULT_OK) {
            resultCallback?.onActivityResult(event.requestCode, event.resultCode, event.data)
            instances.remove(this)
            Utils.unregisterSubscriber(this)
        }
    }

    override fun toString(): String {
        return "ActivityResultHelper(requestCode=$requestCode, resultCallback=$resultCallback)"
    }
}
