package com.quaravex.nitro.templates

import android.view.View

/**
 * Unchecked cast: throws ClassCastException unless this view is a RenderableTextInputField.
 */
fun View.asInputField(): RenderableTextInputField {
    return this as RenderableTextInputField
}
