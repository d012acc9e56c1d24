package com.quaravex.nitro.model

/** Posted on the EventBus to select the navigation item (tab / menu entry) with the given id. */
class NavigationEvent(val id: String?) {
    override fun toString(): String = "NavigationEvent(id=$id)"
}
