/*
 * A constraint layout whose setData hands the whole map, with itself as the target, to
 * ContainerTagUtils.setContentFromMap and does nothing else.
 */
package com.quaravex.nitro.templates

import android.content.Context
import android.util.AttributeSet

class RenderableTextViewsBox @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RenderableConstraintLayout(context, attrs, defStyleAttr) {

    override fun setData(map: HashMap<String, Any>?) {
        ContainerTagUtils.setContentFromMap(this, map)
    }

}
