/*
 * Shows a header line and a content line taken from data.customProperties of a JSON object, and
 * makes the whole view clickable with those properties as the payload. setJson expects a
 * JsonObject, and each call replaces the click listener.
 */
package com.quaravex.nitro.templates

import android.content.Context
import android.util.AttributeSet
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.reflect.TypeToken
import com.quaravex.nitro.Library
import com.quaravex.nitro.NitroApplication
import com.quaravex.nitro.tools.Utils
import de.o2.android.app.games.R
import app.render.helpers.setJson as setRenderableJson

class RenderableHeaderText : RenderableConstraintLayout {

        constructor(context: Context) : super(context) {
            _init()
        }

        constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {
            _init()
        }

        constructor(
            context: Context,
            attrs: AttributeSet?,
            defStyleAttr: Int
        ) : super(context, attrs, defStyleAttr) {
            _init()
        }

        fun _init() {}

        override fun setJson(json: Any?) {
            // The JSON is first handed to the shared setJson helper before any view is filled.
            setRenderableJson(json)
            val headerView = this.findViewById<DynamicTextView>(R.id.tvHeader)
            // Primitive values are read as plain text; other values fall back to JSON text
            // with double quotes stripped.
            val titleElement = Utils.getObjectForKeyPath(json as JsonObject, "data.customProperties.title").let { if (it is JsonPrimitive) it.asString else it.toString().replace("\"","") }
            headerView.setContent(titleElement)
            val contentView = this.findViewById<DynamicTextView>(R.id.tvContent)
            val contentElement = Utils.getObjectForKeyPath(json as JsonObject, "data.customProperties.subtitle").let { if (it is JsonPrimitive) it.asString else it.toString().replace("\"","") }
            contentView.setContent(contentElement)
            val gson = Gson()

            // Gson turns customProperties into a map; because the values are typed as Any, JSON
            // numbers arrive as Double.
            val map: HashMap<String, Any>? = gson.fromJson(Utils.getObjectForKeyPath(json as JsonObject, "data.customProperties"), object : TypeToken<HashMap<String, Any>>() {}.type)

            // The listener captures the map built in this call and opens it under the clickUrl
            // key, using the current renderable activity as the context.
            setOnClickListener {
                Library.handleClickUrl(NitroApplication.getCurrentRenderableActivity(), this@RenderableHeaderText, "clickUrl".replace("\"",""), map)
            }
        }
}
