/*
 * A MaterialButton that templates fill through setContent and style with the same DynamicView
 * setters as the other dynamic views, each forwarding to ViewAttributeApplier. setContent first
 * sets visibility from the content, then picks the button text by type. Builders stay spannable,
 * Spanned is used as it is, and strings, maps and Int ids are resolved through Utils or
 * LocalizationManager. Unlike DynamicTextView, resolved text is always parsed as HTML and links
 * get no special handling.
 */
package com.quaravex.nitro.templates

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import app.render.helpers.ViewAttributeApplier
import com.google.android.material.button.MaterialButton
import com.quaravex.nitro.managers.LocalizationManager
import com.quaravex.nitro.tools.Utils
import de.o2.android.app.games.R

class DynamicMaterialButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.materialButtonStyle
) : MaterialButton(context, attrs, defStyleAttr), DynamicView {

    override fun getTranslatedStringById(id: Int): String {
        return DynamicViewContent.translateById(this, id)
    }

    override fun setContent(content: Any?) {
        // Null or an empty CharSequence hides the button with GONE, and anything else shows it.
        // For example, "" gives GONE, but an Int id gives VISIBLE even if its translation comes
        // back empty.
        visibility = if(content == null || ((content is CharSequence) && content.isEmpty())) View.GONE else View.VISIBLE
        // A SpannableStringBuilder is also Spanned, so it must be tested first to keep the
        // SPANNABLE buffer type.
        if(content is SpannableStringBuilder) {
            setText(content, TextView.BufferType.SPANNABLE)
        } else {
            // A String goes through Utils.resolveText and a HashMap through Utils.textFromMap. An
            // Int is treated as a translation id for LocalizationManager. All three results then
            // pass through Utils.fromHtml.
            val contentString = when {
                (content is Spanned) -> { content }
                (content is String) -> { Utils.fromHtml(Utils.resolveText(content)) }
                (content is HashMap<*, *>) -> { Utils.fromHtml(Utils.textFromMap(content)) }
                content is Int -> { Utils.fromHtml(LocalizationManager.getInstance().getTranslatedStringById(content)) }
                else -> { null }
            }
            // Unsupported types produce null here, which clears the text while the button stays
            // visible.
            text = contentString
        }
    }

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
     * The Int form calls setPaddingAll, while the string form calls setPadding.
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
     * Left and right margins map to setMarginStart2 and setMarginEnd2.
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
     * This overloads the platform setElevation(Float); only a String argument goes to
     * ViewAttributeApplier.
     */
    override fun setElevation(elevation: String?) {
        ViewAttributeApplier.setElevation(this, elevation)
    }

    override fun setAnimateLayoutChanges(animate: String?) {
        ViewAttributeApplier.setLayoutAnimate(this, animate)
    }

    /**
     * This overloads setBackgroundColor(Int) by parameter type, so Int colors still use the
     * platform method.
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
