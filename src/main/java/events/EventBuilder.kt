package events

import android.os.Bundle

/**
 * An analytics event: its type ([TYPE_VIEW] for a page view, [TYPE_EVENT] for a user action), an
 * optional label that names it, and its properties (all strings, under the keys below).
 */
data class EventBuilder(
    val eventType: String?,
    val label: String? = null,
    val properties: Bundle = Bundle()
) : AnalyticsEvent2 {

    operator fun get(key: String): String? = properties.getString(key)

    fun getProperty(key: String): String? = properties.getString(key)

    fun putProperty(key: String, value: String?): EventBuilder = apply { properties.putString(key, value) }

    /**
     * The name clients send the event under: the page title of a page view, the action of an
     * event, an empty string when either is missing.
     */
    fun eventName(): String = when (eventType) {
        TYPE_VIEW -> get(PAGE_TITLE)
        TYPE_EVENT -> get(EVENT_ACTION)
        else -> null
    }.orEmpty()

    companion object {
        const val TYPE_VIEW = "View"
        const val TYPE_EVENT = "Event"

        const val PAGE_CATEGORY = "Page Category"
        const val PAGE_TITLE = "Page Title"
        const val EVENT_CATEGORY = "Event Category"
        const val EVENT_ACTION = "Event Action"
        const val EVENT_VALUE = "Event Value"

        /**
         * Type 1 builds a page view (category and action become page category and title), type 2 an
         * event (event category and action). A non-null value goes under [EVENT_VALUE] for both;
         * [block] then adds further properties.
         */
        @JvmStatic
        @JvmOverloads
        fun create(
            type: Int,
            label: String?,
            category: String?,
            action: String?,
            value: String?,
            block: (Bundle) -> Unit = {}
        ): EventBuilder {
            val eventType = when (type) {
                1 -> TYPE_VIEW
                2 -> TYPE_EVENT
                else -> null
            }
            val event = EventBuilder(eventType, label)
            if (eventType == TYPE_VIEW) {
                category?.let { event.putProperty(PAGE_CATEGORY, it) }
                action?.let { event.putProperty(PAGE_TITLE, it) }
            } else {
                category?.let { event.putProperty(EVENT_CATEGORY, it) }
                action?.let { event.putProperty(EVENT_ACTION, it) }
            }
            value?.let { event.putProperty(EVENT_VALUE, it) }
            block(event.properties)
            return event
        }
    }
}
