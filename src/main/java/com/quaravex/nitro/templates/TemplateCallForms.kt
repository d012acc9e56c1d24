package com.quaravex.nitro.templates

import com.quaravex.nitro.tools.localize as localizeValue
import com.quaravex.nitro.tools.setDynamicViewContent as setContentOfKey

/**
 * Static call forms that the template views use for helpers declared elsewhere as extensions or
 * Java statics.
 */

/** Same as map.setDynamicViewContent(key, view) (tools/Extensions.kt). */
fun setDynamicViewContent(map: Map<*, *>, key: String, view: DynamicView) = map.setContentOfKey(key, view)

/** Same as ContainerTagUtils.setContentFromMap(container, map). */
fun setContentFromMap(container: DynamicViewContainer, map: HashMap<*, *>?) =
    ContainerTagUtils.setContentFromMap(container, map)

/** Receiver form of ContainerTagUtils.setContentFromMap. */
@JvmName("setContentFromMapOf")
fun DynamicViewContainer.setContentFromMap(map: HashMap<*, *>?) = ContainerTagUtils.setContentFromMap(this, map)

/** Same as value.localize() (tools/Extensions.kt). */
fun localize(value: Any): String = value.localizeValue()
