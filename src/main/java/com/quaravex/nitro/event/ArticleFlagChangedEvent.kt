/*
 * Event data: an article map, the name of the flag that changed, and its new value.
 */
package com.quaravex.nitro.event

import java.util.HashMap

data class ArticleFlagChangedEvent(
    val articleMap: HashMap<String, Any>,
    val flag: String,
    val value: Any
)
