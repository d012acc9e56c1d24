package events

import android.os.Bundle
import org.json.JSONObject

/** Puts a string property into an analytics property bundle. */
fun Bundle.putProperty(key: String, value: String?) {
    putString(key, value)
}

/**
 * Adds every entry of [other] to this bundle (an entry of [other] replaces one under the same key)
 * and returns this bundle. A null [other] adds nothing.
 */
fun Bundle.merge(other: Bundle?): Bundle = apply {
    other?.let { putAll(it) }
}

/** The bundle's entries as a JSON object; a null value is left out. */
fun Bundle.toJSONObject(): JSONObject = JSONObject().also { json ->
    keySet().forEach { key -> get(key)?.let { json.put(key, JSONObject.wrap(it)) } }
}

/** Wraps the event [block] builds with its [priority], ready to publish. */
fun wrapEvent(priority: Int, block: () -> AnalyticsEvent2): EventWrapper = EventWrapper(block(), priority)
