/*
 * Declares a wide grid image cell that adds nothing to RenderableCellConstraintLayout; each
 * constructor only calls the empty _init.
 */
package com.quaravex.nitro.templates

import android.content.Context
import android.util.AttributeSet

class RenderableCellWideGridImage : RenderableCellConstraintLayout {
    constructor(context: Context) : super(context) {
        _init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        _init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        _init()
    }

    private fun _init() {

    }
}
