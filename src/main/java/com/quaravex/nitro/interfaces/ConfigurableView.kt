/*
 * Lets a view take layout and styling settings as expression strings. Each default method passes
 * itself and the value straight to the matching ViewAttributeApplier helper and returns whatever
 * that helper returns. Implementors get every setter without writing it and can override any
 * single one. The shared helpers are the only place the values get interpreted.
 */
package com.quaravex.nitro.interfaces

import app.render.helpers.ViewAttributeApplier

/**
 * Setters take expression strings; padding setters also offer an Int overload. The default bodies
 * (ViewAttributeApplier) apply the value to the implementor when it is a View.
 */
interface ConfigurableView {
    companion object {
    }

    fun setMarginTop(exp: String?) = ViewAttributeApplier.setMarginTop(this, exp)

    /**
     * Right and left margins go to the end and start margin helpers. The padding setters below
     * instead use helpers named for right and left.
     */
    fun setMarginRight(exp: String?) = ViewAttributeApplier.setMarginEnd2(this, exp)

    fun setMarginLeft(exp: String?) = ViewAttributeApplier.setMarginStart2(this, exp)

    fun setMarginBottom(exp: String?) = ViewAttributeApplier.setMarginBottom(this, exp)

    fun setBackgroundResourceName(exp: String?) = ViewAttributeApplier.setBackgroundResourceName(this, exp)

    fun setWidth(exp: String?) = ViewAttributeApplier.setWidth(this, exp)

    fun setHeight(exp: String?) = ViewAttributeApplier.setHeight(this, exp)

    fun setBackgroundColor(exp: String?) = ViewAttributeApplier.setBackgroundColor2(this, exp)

    fun setPadding(exp: String?) = ViewAttributeApplier.setPadding(this, exp)

    /**
     * Kotlin picks an overload by the argument's static type. An Int lands here, while a String or
     * a null goes to the String? version above. The same holds for the four side-specific padding
     * pairs.
     */
    fun setPadding(exp: Int) = ViewAttributeApplier.setPaddingAll(this, exp)

    fun setPaddingTop(exp: String?) = ViewAttributeApplier.setPaddingTop(this, exp)

    fun setPaddingTop(exp: Int) = ViewAttributeApplier.setPaddingTopDp(this, exp)

    fun setPaddingBottom(exp: String?) = ViewAttributeApplier.setPaddingBottom(this, exp)

    fun setPaddingBottom(exp: Int) = ViewAttributeApplier.setPaddingBottomDp(this, exp)

    fun setPaddingRight(exp: String?) = ViewAttributeApplier.setPaddingRight(this, exp)

    fun setPaddingRight(exp: Int) = ViewAttributeApplier.setPaddingRightDp(this, exp)

    fun setPaddingLeft(exp: String?) = ViewAttributeApplier.setPaddingLeft(this, exp)

    fun setPaddingLeft(exp: Int) = ViewAttributeApplier.setPaddingLeftDp(this, exp)

    /**
     * These dimension variants go to the Dimen helpers rather than the plain width, height and
     * padding ones.
     */
    fun setDimenWidth(exp: String?) = ViewAttributeApplier.setWidthDimen(this, exp)

    fun setDimenHeight(exp: String?) = ViewAttributeApplier.setHeightDimen(this, exp)

    fun setCollapseMode(exp: String?) = ViewAttributeApplier.setCollapseMode(this, exp)

    fun setGradientBackground(exp: String?) = ViewAttributeApplier.setGradientBackground(this, exp)

    fun setCoordinatorBehavior(exp: String?) = ViewAttributeApplier.setBehavior(this, exp)

    fun setScrollFlags(exp: String?) = ViewAttributeApplier.setAppBarScrollFlags(this, exp)

    fun setDimenPaddingStart(exp: String?) = ViewAttributeApplier.setPaddingStartDimen(this, exp)

    fun setDimenPaddingEnd(exp: String?) = ViewAttributeApplier.setPaddingEndDimen(this, exp)

    fun setElevation(exp: String?) = ViewAttributeApplier.setElevation(this, exp)

    fun setAnimateLayoutChanges(exp: String?) = ViewAttributeApplier.setAnimateLayoutChanges(this, exp)
}
