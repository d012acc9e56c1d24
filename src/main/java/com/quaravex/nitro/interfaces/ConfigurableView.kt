package com.quaravex.nitro.interfaces

/**
 * Setters take expression strings; padding setters also offer an Int overload.
 */
interface ConfigurableView {
    companion object {
    }

    fun setMarginTop(exp: String)

    fun setMarginRight(exp: String)

    fun setMarginLeft(exp: String)

    fun setMarginBottom(exp: String)

    fun setBackgroundResourceName(exp: String)

    fun setWidth(exp: String)

    fun setHeight(exp: String)

    fun setBackgroundColor(exp: String)

    fun setPadding(exp: String)

    /**
     * Int overloads sit beside the String forms for padding values that are already numbers.
     */
    fun setPadding(exp: Int)

    fun setPaddingTop(exp: String)

    fun setPaddingTop(exp: Int)

    fun setPaddingBottom(exp: String)

    fun setPaddingBottom(exp: Int)

    fun setPaddingRight(exp: String)

    fun setPaddingRight(exp: Int)

    fun setPaddingLeft(exp: String)

    fun setPaddingLeft(exp: Int)

    fun setDimenWidth(exp: String)

    fun setDimenHeight(exp: String)

    fun setCollapseMode(exp: String)

    fun setGradientBackground(exp: String)

    fun setCoordinatorBehavior(exp: String)

    fun setScrollFlags(exp: String)

    fun setDimenPaddingStart(exp: String)

    fun setDimenPaddingEnd(exp: String)

    fun setElevation(exp: String)

    fun setAnimateLayoutChanges(exp: String)
}
