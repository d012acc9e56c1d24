/*
 * Splits a coordinator layout into a header and a body. After binding tagged children from the
 * map, setData walks the "substructure" array in this view's JSON. Each entry whose
 * data.customProperties.type is "header" or "body" is set on the matching frame layout, which is
 * then told to render.
 */
package com.quaravex.nitro.templates

import android.content.Context
import android.util.AttributeSet
import com.google.gson.JsonElement
import com.quaravex.nitro.tools.Utils
import de.o2.android.app.games.R

class RenderableCoordinatorContainer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RenderableCoordinatorLayout(context, attrs, defStyleAttr) {

    companion object {
        const val TYPE_BODY = "body"
        const val TYPE_HEADER = "header"
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
    }

    override fun setData(data: HashMap<String, Any>?) {
        ContainerTagUtils.setContentFromMap(this, data)

        // Expects getJson() to hold a "substructure" array; Gson's asJsonArray throws if the
        // element is not an array.
        val dataJson: JsonElement = Utils.getJsonElementByPath(getJson(), "substructure")
        for (structureJson in dataJson.asJsonArray) {
            val structureTypeJson: JsonElement = Utils.getJsonElementByPath(
                structureJson.asJsonObject,
                "data.customProperties.type"
            )

            // An empty type skips the entry, and types other than header and body fall through
            // both checks unused.
            if (structureTypeJson.asString.isNullOrEmpty()) {
                continue
            }

            // Every header entry calls setJson and render again on the same container, so several
            // header entries each trigger a render.
            if (structureTypeJson.asString == TYPE_HEADER) {
                findViewById<RenderableFrameLayout>(R.id.headerContainer).setJson(structureJson)
                // Passes the root structure name as the url argument and no callback.
                findViewById<RenderableFrameLayout>(R.id.headerContainer).render(getRootStructureName(), null)
            }

            if (structureTypeJson.asString == TYPE_BODY) {
                findViewById<RenderableFrameLayout>(R.id.bodyContainer).setJson(structureJson)
                findViewById<RenderableFrameLayout>(R.id.bodyContainer).render(getRootStructureName(), null)
            }
        }

    }
}
