/*
 * A text view that templates fill through setContent and style with DynamicView setters forwarded
 * to ViewAttributeApplier. setContent sets visibility from the content, then chooses the text by
 * type. SpannedText has its URL spans swapped for NoUnderlineUrlSpan and becomes tappable.
 * Strings, maps and Int ids are resolved and, depending on fromHtml, parsed as HTML. The class is
 * open, but translation and attribute setters are final, so subclasses can override only
 * setContent and ordinary TextView members.
 */
package com.quaravex.nitro.templates

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import app.render.helpers.ViewAttributeApplier
import com.quaravex.nitro.managers.LocalizationManager
import com.quaravex.nitro.tools.NoUnderlineUrlSpan
import com.quaravex.nitro.tools.SpannedText
import com.quaravex.nitro.tools.Utils

open class DynamicTextView : AppCompatTextView, DynamicView {

    constructor(context: Context): super(context)
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int): super(context, attrs, defStyle)

    final override fun getTranslatedStringById(id: Int): String {
        return DynamicViewContent.translateById(this, id)
    }

    override fun setContent(content: Any?) {
        // Null or an empty CharSequence gives GONE, and everything else gives VISIBLE. A type that
        // matches no branch below is shown but keeps its previous text, whereas
        // DynamicMaterialButton clears it.
        visibility = if(content == null || ((content is CharSequence) && TextUtils.isEmpty(content))) View.GONE else View.VISIBLE
        // A builder is checked first, so it keeps the SPANNABLE buffer type instead of falling
        // into the Spanned branch.
        if(content is SpannableStringBuilder) {
            setText(content, TextView.BufferType.SPANNABLE)
        } else if(content is SpannedText) {
            // Setting the text first and then copying it into a SpannableString gives a copy whose
            // spans can be removed and replaced.
            text = content.text
            val s: Spannable = SpannableString(text)
            // Each URLSpan is swapped for a NoUnderlineUrlSpan with the same URL over the same
            // range. For example, a link spanning characters 4 to 9 still covers 4 to 9. getSpans
            // returns an array, so removing spans inside the loop does not disturb the iteration.
            for (span in s.getSpans(0, s.length, URLSpan::class.java)) {
                val start = s.getSpanStart(span)
                val end = s.getSpanEnd(span)
                s.removeSpan(span)
                s.setSpan(NoUnderlineUrlSpan(span.url), start, end, 0)
            }
            text = s
            // Without LinkMovementMethod the link spans would be drawn but would not respond to
            // taps.
            movementMethod = LinkMovementMethod.getInstance()
        } else if(content is Spanned) {
            text = content
        } else if(content is String) {
            // With fromHtml false the resolved string is shown as it is, so markup such as <b>
            // appears literally.
            val contentString = if(fromHtml) Utils.fromHtml(Utils.resolveText(content)) else Utils.resolveText(content)
            text = contentString
        } else if(content is HashMap<*, *>) {
            val contentString = if(fromHtml) Utils.fromHtml(Utils.textFromMap(content)) else Utils.textFromMap(content)
            text = contentString
        } else if(content is Int) {
            // An Int is a translation id for LocalizationManager, and its result follows the same
            // fromHtml rule as strings.
            val contentString = if(fromHtml) Utils.fromHtml(LocalizationManager.getInstance().getTranslatedStringById(content)) else LocalizationManager.getInstance().getTranslatedStringById(content)
            text = contentString
        }
    }

    /**
     * This is read on each setContent call, so it must be set before the content to take effect.
     * It defaults to HTML parsing.
     */
    var fromHtml = true

    final override fun setPaddingLeft(s: String?) {
        ViewAttributeApplier.setPaddingLeft(this, s)
    }
    final override fun setPaddingLeft(i: Int) {
        // The Int overloads call the separate Dp helpers instead of the string path.
        ViewAttributeApplier.setPaddingLeftDp(this, i)
    }

    final override fun setPaddingRight(s: String?) {
        ViewAttributeApplier.setPaddingRight(this, s)
    }
    final override fun setPaddingRight(i: Int) {
        ViewAttributeApplier.setPaddingRightDp(this, i)
    }

    final override fun setPaddingTop(s: String?) {
        ViewAttributeApplier.setPaddingTop(this, s)
    }
    final override fun setPaddingTop(i: Int) {
        ViewAttributeApplier.setPaddingTopDp(this, i)
    }

    final override fun setPaddingBottom(s: String?) {
        ViewAttributeApplier.setPaddingBottom(this, s)
    }
    final override fun setPaddingBottom(i: Int) {
        ViewAttributeApplier.setPaddingBottomDp(this, i)
    }

    final override fun setPadding(s: String?) {
        ViewAttributeApplier.setPadding(this, s)
    }
    /**
     * The Int form calls setPaddingAll, while the string form calls setPadding.
     */
    final override fun setPadding(i: Int) {
        ViewAttributeApplier.setPaddingAll(this, i)
    }

    final override fun setBackgroundResourceName(resourceName: String?) {
        ViewAttributeApplier.setBackgroundDrawable(this, resourceName)
    }
    final override fun setWidth(s: String?) {
        ViewAttributeApplier.setWidth(this, s)
    }
    final override fun setDimenWidth(s: String?) {
        ViewAttributeApplier.setWidthDimen(this, s)
    }
    final override fun setHeight(s: String?) {
        ViewAttributeApplier.setHeight(this, s)
    }

    final override fun setDimenHeight(s: String?) {
        ViewAttributeApplier.setHeightDimen(this, s)
    }

    final override fun setDimenPaddingStart(s: String?) {
        ViewAttributeApplier.setPaddingStartDimen(this, s)
    }

    final override fun setDimenPaddingEnd(s: String?) {
        ViewAttributeApplier.setPaddingEndDimen(this, s)
    }

    /**
     * Left and right margins map to setMarginStart2 and setMarginEnd2.
     */
    final override fun setMarginLeft(s: String?) {
        ViewAttributeApplier.setMarginStart2(this, s)
    }
    final override fun setMarginTop(s: String?) {
        ViewAttributeApplier.setMarginTop(this, s)
    }
    final override fun setMarginRight(s: String?) {
        ViewAttributeApplier.setMarginEnd2(this, s)
    }
    final override fun setMarginBottom(s: String?) {
        ViewAttributeApplier.setMarginBottom(this, s)
    }
    final override fun setGradientBackground(s: String?) {
        ViewAttributeApplier.setGradientBackground(this, s)
    }

    final override fun setElevation(elevation: String?) {
        ViewAttributeApplier.setElevation(this, elevation)
    }

    final override fun setAnimateLayoutChanges(animate: String?) {
        ViewAttributeApplier.setLayoutAnimate(this, animate)
    }

    /**
     * This overloads setBackgroundColor(Int) by parameter type, so Int colors still reach the
     * platform method.
     */
    final override fun setBackgroundColor(color: String?) {
        ViewAttributeApplier.setBackgroundColor2(this, color)
    }

    final override fun setCollapseMode(mode: String?) {
        ViewAttributeApplier.setCollapseMode(this, mode)
    }

    final override fun setScrollFlags(flags: String?) {
        ViewAttributeApplier.setAppBarScrollFlags(this, flags)
    }

    final override fun setCoordinatorBehavior(behavior: String?) {
        ViewAttributeApplier.setBehavior(this, behavior)
    }
}
