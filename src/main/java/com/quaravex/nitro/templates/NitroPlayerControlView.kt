/*
 * Wraps ExoPlayer's PlayerControlView under a distinct type and adds nothing beyond the three
 * standard view constructors, which pass their arguments unchanged to the superclass.
 */
package com.quaravex.nitro.templates

import android.content.Context
import android.util.AttributeSet
import com.google.android.exoplayer2.ui.PlayerControlView

class NitroPlayerControlView : PlayerControlView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )
}
