/*
 * Shows the non-clickable empty state for search results, echoing the searched text in a
 * translated message. setData reads the query from the hosting RenderableActivity, and
 * setConvertTextFromHtml decides whether that text view parses HTML.
 */
package com.quaravex.gamesshop.templates

import android.content.Context
import android.util.AttributeSet
import com.quaravex.nitro.managers.LocalizationManager
import com.quaravex.nitro.templates.DynamicTextView
import com.quaravex.nitro.templates.RenderableActivity
import com.quaravex.nitro.templates.RenderableCellConstraintLayout
import com.quaravex.nitro.templates.interfaces.NotClickable
import com.quaravex.nitro.tools.Utils
import de.o2.android.app.games.R

class RenderableCellSearchResultsEmptyView : RenderableCellConstraintLayout, NotClickable {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setConvertTextFromHtml(toBoolean: String?) {
        val htmlTextView = findViewById<DynamicTextView>(R.id.searchEmptyViewText)
        htmlTextView.fromHtml = Utils.toBoolean(toBoolean)
    }

    override fun setData(data: HashMap<String, Any>?) {
        super.setData(data)
        (context as? RenderableActivity)?.rootQueryParams?.get("q")?.let { query->
            val htmlTextView = findViewById<DynamicTextView>(R.id.searchEmptyViewText)
            // Reached only when the context is a RenderableActivity whose root params hold q;
            // otherwise the text stays as it was. The query fills the translated string's
            // placeholder.
            htmlTextView.setContent(LocalizationManager.getInstance().getTranslatedStringById(R.string.searchEmptyViewText, query))
        }
    }
}
