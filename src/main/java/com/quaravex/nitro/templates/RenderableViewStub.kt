/*
 * Acts as a placeholder that, once rendering finishes, takes itself out of its parent and puts its
 * first child there instead, at the same index and with its own layout params.
 */
package com.quaravex.nitro.templates

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

class RenderableViewStub : RenderableFrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun onFinishRender() {
        super.onFinishRender()
        // With no children the stub stays in the tree; children after the first leave the tree
        // along with the stub.
        if (childCount > 0) {
            val firstChild: View = getChildAt(0)
            // The child is detached first because a view with a parent cannot be added to another
            // group.
            removeViewAt(0)
            replaceSelfWithView(firstChild, parent as ViewGroup)
        }
    }

    private fun replaceSelfWithView(viewInStub: View, group: ViewGroup) {
        val lastIndex = group.indexOfChild(this)
        group.removeViewInLayout(this)
        val layoutParams = this.layoutParams
        if (layoutParams != null) {
            group.addView(viewInStub, lastIndex, layoutParams)
        } else {
            group.addView(viewInStub, lastIndex)
        }
    }
}
