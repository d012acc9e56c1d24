/*
 * Re-exposes the nested articles array under an entries key, then hands the whole object to the
 * shared renderable JSON setter.
 */
package com.quaravex.nitro.templates

import android.content.Context
import android.util.AttributeSet
import com.google.gson.JsonObject
import com.quaravex.nitro.tools.Utils
import app.render.helpers.setJson as setRenderableJson

class RenderableRSSFeedList @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RenderableLinearLayout(context, attrs, defStyleAttr) {

    override fun setJson(json: Any?) {
        if (json !is JsonObject) {
            return
        }

        // Copies json.substructure[0].substructure[0].data.articles into data.entries
        val jsonData = Utils.getJsonElementAtPath(json, "substructure.0.substructure.0.data") as? JsonObject
        jsonData?.let {
            // Mutates the nested object in place, so the json passed below carries both keys
            // sharing one element.
            it.add("entries", it.get("articles"))
        }

        setRenderableJson(json)
    }
}
