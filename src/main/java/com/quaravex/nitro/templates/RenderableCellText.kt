/*
 * Shows a text cell whose string is localized with an argument taken from the host activity's data
 * map, but only when textArgumentKey is set. Otherwise setData hands the whole map to the base
 * cell's normal binding.
 */
package com.quaravex.nitro.templates

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.quaravex.nitro.managers.LocalizationManager
import com.quaravex.nitro.templates.interfaces.NotClickable
import com.quaravex.nitro.tools.UsedByReflection

class RenderableCellText : RenderableCellConstraintLayout, NotClickable {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * When non-null, setData takes the translation path, and this key picks the argument out of
     * the activity's mData.
     */
    @UsedByReflection
    var textArgumentKey: String? = null

    /**
     * Returns null when the view's context is not itself a RenderableActivity, for example when
     * the context wraps one, so the translation then gets no argument.
     */
    private fun getTextArgument(): Any? {
        if (context is RenderableActivity) {
            return (context as RenderableActivity).mData[textArgumentKey]
        }
        return null
    }

    override fun setData(data: HashMap<String, Any>?) {
        // A null map or a missing "text" entry gives the string "null", because toString on a null
        // receiver returns that text; that string is then looked up as the name.
        val textName = data?.get("text").toString()
        if (textArgumentKey != null) {
            val result = LocalizationManager.getInstance().getTranslatedStringByName(textName, getTextArgument())
            (findViewWithTag<View>("text") as DynamicTextView).setContent(result)
            // Returning here skips super.setData, so no other tagged children are bound on this
            // path.
            return
        }
        super.setData(data)
    }
}
