/*
 * Fills a card with a top image, title, description, action button and disclaimer from a map
 * shaped like the JSON in the class doc. setData drives everything: it sets the image, then sets
 * each text and the button only when its key is present. It hands a map-valued disclaimer to
 * processDisclaimer, which turns each tag placeholder into a clickable span through
 * processClickableText. Keys that are absent leave what the view already shows.
 */
package com.quaravex.nitro.templates

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import com.quaravex.nitro.Library
import com.quaravex.nitro.NitroApplication
import com.quaravex.nitro.tools.Utils
import com.quaravex.nitro.tools.localize
import de.o2.android.app.games.R.id as ResourceIds
import de.o2.android.app.games.R.id as ViewIds
import java.util.ArrayList

/**
 * Template JSON input:
 * ```
 * {
 *   "imageWidth": 40,
 *   "imageHeight": 40,
 *   "imageUrl": "...",
 *   "title": "...",
 *   "description": "...",
 *   "buttonText": "...",
 *   "buttonClickUrl": "...",
 *   "disclaimer": {
 *     "text": "Disclaimer with <bold>, <link> and <anotherlink>",
 *     "clickableText": [
 *       {
 *         "tag": "bold",
 *         "text": "bolden text",
 *         "clickUrl": "..."
 *       },
 *       {
 *         "tag": "link",
 *         "text": "a link",
 *         "clickUrl": "..."
 *       },
 *       {
 *         "tag": "anotherlink",
 *         "text": "another link",
 *         "clickUrl": "..."
 *       }
 *     ]
 *   }
 * }
 * ```
 */
class RenderableProminentTopImageCard @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        RenderableConstraintLayout(context, attrs, defStyleAttr) {
    companion object {
        private const val ATTR_KEY_IMAGE_WIDTH = "imageWidth"
        private const val ATTR_KEY_IMAGE_HEIGHT = "imageHeight"
        private const val ATTR_KEY_IMAGE_URL = "imageUrl"
        private const val ATTR_KEY_BUTTON_TEXT = "buttonText"
        private const val ATTR_KEY_TITLE = "title"
        private const val ATTR_KEY_DESCRIPTION = "description"
        private const val ATTR_KEY_DISCLAIMER = "disclaimer"
        private const val ATTR_KEY_IMAGE_ALIAS = "imageAlias"
    }

    /**
     * An imageAlias found in the settings manager wins over imageUrl; if the alias is absent or
     * has no match, the plain URL is used. Width and height default to 300 and are read through
     * toString, so both 40 and "40" give 40. With no URL at all, the image is left as it is.
     */
    private fun initializeImage(data: HashMap<String, Any?>) {
        val imageWidth = data[ATTR_KEY_IMAGE_WIDTH]?.let { Integer.parseInt(it.toString()) } ?: 300
        val imageHeight = data[ATTR_KEY_IMAGE_HEIGHT]?.let { Integer.parseInt(it.toString()) } ?: 300
        val imageAlias = data[ATTR_KEY_IMAGE_ALIAS]?.toString()
        var imageUrl = imageAlias?.let { alias ->
            NitroApplication.getInstance().settingsManager.getImageByAlias(alias)
        } ?: data[ATTR_KEY_IMAGE_URL]?.toString()

        if (imageUrl != null) {
            imageUrl = Utils.buildImageUrl(imageWidth, imageHeight, imageUrl)
            findViewById<DynamicImageView>(ViewIds.prominentImage).setContent(imageUrl, true)
        }
    }

    /**
     * Only the first occurrence of the tag is replaced, and a missing tag adds nothing. For the
     * text "Read <link>" with tag link and text "terms", start is 5, the six characters of <link>
     * become terms, and the span covers 5 to 10. Spans from earlier tags move with the builder as
     * later replacements change the text.
     */
    private fun processClickableText(clickableMap: HashMap<String, Any?>, malformedStringBuilder: SpannableStringBuilder) {
        val text = localize(clickableMap["text"].toString())
        val startTag = "<${clickableMap["tag"]}>"
        val clickUrl = clickableMap["clickUrl"].toString()

        val start = malformedStringBuilder.indexOf(startTag)
        if (start < 0) return
        malformedStringBuilder.replace(start, start + startTag.length, text)

        malformedStringBuilder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                Library.handleClickUrl(
                        context, findViewById<DynamicTextView>(ViewIds.disclaimer),
                        "clickUrl",
                        hashMapOf("clickUrl" to clickUrl))
            }

            // Keeps the span's link colour but drops its underline.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
            }
        }, start, start + text.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
    }

    private fun processDisclaimer(data: HashMap<String, Any?>) {
        val plainText = localize(data["text"].toString())
        val spanner = SpannableStringBuilder(plainText)
        @Suppress("UNCHECKED_CAST")
        val clickables = data["clickableText"] as ArrayList<HashMap<String, Any?>>
        clickables.forEach { entry ->
            processClickableText(entry, spanner)
        }
        with(findViewById<DynamicTextView>(ViewIds.disclaimer)) {
            setContent(spanner)
            // Without this movement method, the ClickableSpans would not receive taps.
            movementMethod = LinkMovementMethod.getInstance()
            highlightColor = Color.TRANSPARENT // prevent TextView change background when highlight
        }
    }

    override fun setData(data: HashMap<String, Any?>?) {
        // A null map leaves the card untouched.
        data?.let {
            initializeImage(it)

            it[ATTR_KEY_TITLE]?.let { title ->
                findViewById<DynamicTextView>(ResourceIds.title).setContent(title)
            }

            it[ATTR_KEY_DESCRIPTION]?.let { description ->
                findViewById<DynamicTextView>(ViewIds.description).setContent(description)
            }

            it[ATTR_KEY_BUTTON_TEXT]?.let { buttonText ->
                findViewById<DynamicButton>(ViewIds.actionButton).setContent(buttonText)
            }

            // The handler gets the whole data map and is told to read its URL from the
            // buttonClickUrl key.
            if (it["buttonClickUrl"] != null) {
                findViewById<DynamicButton>(ViewIds.actionButton).setOnClickListener { view ->
                    Library.handleClickUrl(context, view, "buttonClickUrl", it)
                }
            }

            it[ATTR_KEY_DISCLAIMER]?.let { disclaimer ->
                // disclaimer can be used as plain text,
                // or it can be used to display a malformed text with bold and links
                if (disclaimer is HashMap<*, *>) {
                    @Suppress("UNCHECKED_CAST")
                    processDisclaimer(disclaimer as HashMap<String, Any?>)
                } else
                    findViewById<DynamicTextView>(ViewIds.disclaimer).setContent(disclaimer)
            }
        }
    }
}
