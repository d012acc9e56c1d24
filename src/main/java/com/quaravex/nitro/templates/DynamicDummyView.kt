/*
 * A blank View that implements DynamicView so templates can place and style it like the other
 * dynamic widgets. Each attribute setter hands this view and the raw value to
 * ViewAttributeApplier. String overloads go to the plain helpers, and Int overloads go to the Dp
 * or all-sides helpers. setContent draws nothing; it can only make the view visible.
 */
package com.quaravex.nitro.templates

import android.content.Context
import android.util.AttributeSet
import android.view.View
import app.render.helpers.ViewAttributeApplier

class DynamicDummyView : View, DynamicView {
    constructor(context: Context?) : super(context) {
        _init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        _init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        _init()
    }

    /**
     * The body is empty, so the three constructors add nothing beyond the View constructors they
     * call.
     */
    private fun _init() {

    }

    override fun getTranslatedStringById(id: Int): String {
        // Uses the same lookup in DynamicViewContent.translateById as the other dynamic views,
        // passing this view.
        return DynamicViewContent.translateById(this, id)
    }

    override fun setContent(content: Any?) {
        // Null returns without hiding the view, unlike DynamicTextView and DynamicMaterialButton,
        // which set GONE. A view hidden earlier therefore stays hidden, and any non-null value of
        // any type shows it.
        if(content == null) {
            return
        }

        this.visibility = View.VISIBLE
    }

    /**
     * String padding values are passed on unparsed; ViewAttributeApplier decides how to read them.
     */
    override fun setPaddingLeft(s: String?) {
        ViewAttributeApplier.setPaddingLeft(this, s)
    }
    /**
     * The Int overloads call the separate Dp helpers instead of the string path.
     */
    override fun setPaddingLeft(i: Int) {
        ViewAttributeApplier.setPaddingLeftDp(this, i)
    }

    override fun setPaddingRight(s: String?) {
        ViewAttributeApplier.setPaddingRight(this, s)
    }
    override fun setPaddingRight(i: Int) {
        ViewAttributeApplier.setPaddingRightDp(this, i)
    }

    override fun setPaddingTop(s: String?) {
        ViewAttributeApplier.setPaddingTop(this, s)
    }
    override fun setPaddingTop(i: Int) {
        ViewAttributeApplier.setPaddingTopDp(this, i)
    }

    override fun setPaddingBottom(s: String?) {
        ViewAttributeApplier.setPaddingBottom(this, s)
    }
    override fun setPaddingBottom(i: Int) {
        ViewAttributeApplier.setPaddingBottomDp(this, i)
    }

    override fun setPadding(s: String?) {
        ViewAttributeApplier.setPadding(this, s)
    }
    /**
     * The Int form calls setPaddingAll, which has a different name from the string form's
     * setPadding.
     */
    override fun setPadding(i: Int) {
        ViewAttributeApplier.setPaddingAll(this, i)
    }

    override fun setBackgroundResourceName(resourceName: String?) {
        ViewAttributeApplier.setBackgroundDrawable(this, resourceName)
    }
    override fun setWidth(s: String?) {
        ViewAttributeApplier.setWidth(this, s)
    }
    override fun setDimenWidth(s: String?) {
        ViewAttributeApplier.setWidthDimen(this, s)
    }
    override fun setHeight(s: String?) {
        ViewAttributeApplier.setHeight(this, s)
    }

    override fun setDimenHeight(s: String?) {
        ViewAttributeApplier.setHeightDimen(this, s)
    }

    override fun setDimenPaddingStart(s: String?) {
        ViewAttributeApplier.setPaddingStartDimen(this, s)
    }

    override fun setDimenPaddingEnd(s: String?) {
        ViewAttributeApplier.setPaddingEndDimen(this, s)
    }

    /**
     * Left and right margins go to setMarginStart2 and setMarginEnd2, so they follow the start and
     * end helpers rather than fixed sides.
     */
    override fun setMarginLeft(s: String?) {
        ViewAttributeApplier.setMarginStart2(this, s)
    }
    override fun setMarginTop(s: String?) {
        ViewAttributeApplier.setMarginTop(this, s)
    }
    override fun setMarginRight(s: String?) {
        ViewAttributeApplier.setMarginEnd2(this, s)
    }
    override fun setMarginBottom(s: String?) {
        ViewAttributeApplier.setMarginBottom(this, s)
    }
    override fun setGradientBackground(s: String?) {
        ViewAttributeApplier.setGradientBackground(this, s)
    }

    /**
     * This overloads the platform setElevation(Float) by parameter type; only a String argument
     * reaches ViewAttributeApplier.
     */
    override fun setElevation(elevation: String?) {
        ViewAttributeApplier.setElevation(this, elevation)
    }

    override fun setAnimateLayoutChanges(animate: String?) {
        ViewAttributeApplier.setLayoutAnimate(this, animate)
    }

    /**
     * This overloads View.setBackgroundColor(Int); a String goes to setBackgroundColor2, while an
     * Int still reaches the platform method.
     */
    override fun setBackgroundColor(color: String?) {
        ViewAttributeApplier.setBackgroundColor2(this, color)
    }

    override fun setCollapseMode(mode: String?) {
        ViewAttributeApplier.setCollapseMode(this, mode)
    }

    override fun setScrollFlags(flags: String?) {
        ViewAttributeApplier.setAppBarScrollFlags(this, flags)
    }

    override fun setCoordinatorBehavior(behavior: String?) {
        ViewAttributeApplier.setBehavior(this, behavior)
    }
}
