/*
 * Image view that, once image info arrives, stretches to its parent's width with wrapped height
 * and a fixed aspect ratio of 2.
 */
package com.quaravex.nitro.templates

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import com.facebook.imagepipeline.image.ImageInfo

class MatchParentDynamicImageView : DynamicImageView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Any non-null info produces this same layout whatever its dimensions, while null leaves the
     * layout params and ratio untouched.
     */
    override fun updateImageViewSize(imageInfo: ImageInfo?) {
        if (imageInfo != null) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            aspectRatio = 2f
        }
    }
}
