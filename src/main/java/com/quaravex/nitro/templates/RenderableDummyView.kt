/*
 * Subclasses RenderableFrameLayout without adding behaviour: each constructor forwards to the
 * matching superclass constructor, then calls an empty _init.
 */
package com.quaravex.nitro.templates

import android.content.Context
import android.util.AttributeSet

class RenderableDummyView : RenderableFrameLayout {

    constructor(context: Context) : super(context) {
        _init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        _init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        _init()
    }

    private fun _init() {}
}
