package com.quaravex.nitro.model

/**
 * The general EventBus payload: an event type name (e.g. "refresh_subscriptions", "reload_fragment",
 * "keyboard_dismiss") and optional extra data whose meaning depends on the type.
 */
class NitroEvent @JvmOverloads constructor(val eventType: String?, val extraData: Any? = null) {
    override fun toString(): String = "NitroEvent(eventType=$eventType, extraData=$extraData)"
}
