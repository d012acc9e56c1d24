/*
 * Draws a count badge, a filled circle with a centered white number, that is visible only while
 * the count is above zero. setCount stores the count as text and requests a redraw. draw parses
 * the text back into a number to choose the circle size and the text offset. Sizes and the circle
 * color are read from resources once, in init.
 */
package com.quaravex.nitro.tools

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable

import de.o2.android.app.games.R

class BadgeDrawable(context: Context) : Drawable() {
    private val circlePaint: Paint
    private val textPaint: Paint
    private val radius: Float
    private val textBounds: Rect = Rect()
    private var visible = false
    private var text: String = ""

    /**
     * The badge shows a count above 0 and hides at 0.
     */
    fun setCount(count: Int) {
        text = count.toString()
        visible = count > 0
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        if (visible) {
            val bounds = getBounds()
            // These are the full width and height of the bounds, so the circle is centered at that
            // offset from the canvas origin; for example, bounds 0,0,40,40 give the point (40,40).
            val centerWidth = (bounds.right - bounds.left).toFloat()
            val centerHeight = (bounds.bottom - bounds.top).toFloat()
            // The badge text is expected to be a number
            text.toInt()
            // A single digit uses the resource radius; counts of 10 or more get a circle 2.5 px
            // larger so two or more digits fit.
            if (text.toInt() < 10) {
                canvas.drawCircle(centerWidth, centerHeight, radius, circlePaint)
            } else {
                canvas.drawCircle(centerWidth, centerHeight, radius + 2.5f, circlePaint)
            }
            val xPos = centerWidth
            textPaint.getTextBounds(text, 0, text.length, textBounds)
            // The baseline sits half the measured text height below the center, minus 1 px; for
            // example, text 20 px tall drawn at center 40 gets its baseline at 49.
            val yPos = textBounds.height() / 2f + centerHeight - 1f
            // Text of two or more digits is nudged 1 px left.
            if (text.toFloat() >= 10f) {
                canvas.drawText(text, centerWidth - 1f, yPos, textPaint)
            } else {
                canvas.drawText(text, xPos, yPos, textPaint)
            }
        }
    }

    override fun getOpacity(): Int { return PixelFormat.UNKNOWN }

    /**
     * Color filters and alpha are ignored, so these calls have no effect on drawing.
     */
    override fun setColorFilter(filter: ColorFilter?) {}

    override fun setAlpha(alpha: Int) {}

    init {
        val textSize = context.resources.getDimension(R.dimen.menu_item_badge_text_size)
        radius = context.resources.getDimension(R.dimen.menu_item_badge_radius)
        circlePaint = Paint()
        circlePaint.color = context.resources.getColor(R.color.badgeColor)
        circlePaint.isAntiAlias = true
        circlePaint.style = Paint.Style.FILL
        textPaint = Paint()
        // -1 is the ARGB value 0xFFFFFFFF, which is opaque white.
        textPaint.color = -1
        textPaint.setTypeface(Typeface.DEFAULT)
        textPaint.textSize = textSize
        textPaint.isAntiAlias = true
        // CENTER alignment makes the x passed to drawText the horizontal middle of the text.
        textPaint.textAlign = Paint.Align.CENTER
    }
}
