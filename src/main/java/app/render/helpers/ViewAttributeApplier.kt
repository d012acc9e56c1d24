/*
 * A stateless set of static setters that apply attribute values, mostly given as strings, to views
 * passed as ConfigurableView. Most setters return early when the value is null or blank or the
 * target is not an Android View, then parse the value and write it into layout params, padding,
 * background, elevation or layout transition. Whole numbers are read with Integer.parseInt and
 * usually converted from dp with Utils.dpToPx, while names are looked up as dimen or string
 * resources. Only setBehavior and setGradientBackground catch parse or build failures; elsewhere a
 * malformed number or color throws to the caller.
 */
package app.render.helpers

import android.animation.LayoutTransition
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import app.codec.CodecHelper
import android.graphics.drawable.GradientDrawable
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.quaravex.nitro.interfaces.ConfigurableView
import com.quaravex.nitro.templates.RenderableAppBarLayout
import com.quaravex.nitro.templates.RenderableCollapsingToolbar
import com.quaravex.nitro.tools.Utils

object ViewAttributeApplier {
    @JvmStatic
    fun setAppBarScrollFlags(view: ConfigurableView, appBarScrollFlags: String?) {
        // Both conditions are needed: a blank value leaves the existing flags alone, and a
        // ConfigurableView that is not a View has no layout params to change.
        if (!TextUtils.isEmpty(appBarScrollFlags) && view is View) {
            val lp = view.layoutParams
            if (lp is AppBarLayout.LayoutParams) {
                // The params are AppBarLayout.LayoutParams only when the view's parent is an
                // AppBarLayout, so for views elsewhere the flags are silently ignored.
                lp.scrollFlags = RenderableAppBarLayout.getScrollFlags(appBarScrollFlags)
                // Setting the same params object back makes the view request a new layout, so the
                // new flags take effect.
                view.layoutParams = lp
            }
        }
    }

    @JvmStatic
    fun setWidth(view: ConfigurableView, width: String?) {
        // The view must already have layout params by the time this runs, because the width is
        // written into the existing object.
        if (width == null || width.isBlank() || view !is View)
            return
        val lp = view.layoutParams
        // The string must be a plain integer in dp, so "16" becomes dpToPx(16); a value such as
        // "12.5" or "match_parent" makes parseInt throw NumberFormatException, which is not caught
        // here.
        lp.width = Utils.dpToPx(Integer.parseInt(width))
        view.layoutParams = lp
    }

    /**
     * This and the other ...Attr methods only forward to the matching setter. This one and
     * setBackgroundDrawableAttr declare a non-null String, so a Java caller passing null gets a
     * NullPointerException before forwarding, even though the targets accept null.
     */
    @JvmStatic
    fun setLayoutAnimateAttr(view: ConfigurableView, s: String) {
        setLayoutAnimate(view, s)
    }

    @JvmStatic
    fun setBackgroundColorAttr(view: ConfigurableView, s: String?) {
        setBackgroundColor2(view, s)
    }

    @JvmStatic
    fun setBackgroundDrawableAttr(view: ConfigurableView, s: String) {
        setBackgroundDrawable(view, s)
    }

    @JvmStatic
    fun setCollapseModeAttr(view: ConfigurableView, s: String?) {
        setCollapseMode(view, s)
    }

    @JvmStatic
    fun setBehaviorAttr(view: ConfigurableView, s: String?) {
        setBehavior(view, s)
    }

    @JvmStatic
    fun setHeightDimenAttr(view: ConfigurableView, s: String?) {
        setHeightDimen(view, s)
    }

    @JvmStatic
    fun setPaddingEndDimenAttr(view: ConfigurableView, s: String?) {
        setPaddingEndDimen(view, s)
    }

    @JvmStatic
    fun setPaddingStartDimenAttr(view: ConfigurableView, s: String?) {
        setPaddingStartDimen(view, s)
    }

    @JvmStatic
    fun setWidthDimenAttr(view: ConfigurableView, s: String?) {
        setWidthDimen(view, s)
    }

    @JvmStatic
    fun setElevationAttr(view: ConfigurableView, s: String?) {
        setElevation(view, s)
    }

    @JvmStatic
    fun setGradientBackgroundAttr(view: ConfigurableView, s: String?) {
        setGradientBackground(view, s)
    }

    @JvmStatic
    fun setHeightAttr(view: ConfigurableView, s: String?) {
        setHeight(view, s)
    }

    @JvmStatic
    fun setMarginBottomAttr(view: ConfigurableView, s: String?) {
        setMarginBottom(view, s)
    }

    @JvmStatic
    fun setMarginStartAttr(view: ConfigurableView, s: String?) {
        setMarginStart2(view, s)
    }

    @JvmStatic
    fun setMarginEndAttr(view: ConfigurableView, s: String?) {
        setMarginEnd2(view, s)
    }

    @JvmStatic
    fun setMarginTopAttr(view: ConfigurableView, s: String?) {
        setMarginTop(view, s)
    }

    @JvmStatic
    fun setPaddingAllAttr(view: ConfigurableView, paddingAll: Int) {
        setPaddingAll(view, paddingAll)
    }

    @JvmStatic
    fun setPaddingAttr(view: ConfigurableView, s: String?) {
        setPadding(view, s)
    }

    @JvmStatic
    fun setPaddingBottomDpAttr(view: ConfigurableView, i: Int) {
        setPaddingBottomDp(view, i)
    }

    @JvmStatic
    fun setPaddingBottomAttr(view: ConfigurableView, s: String?) {
        setPaddingBottom(view, s)
    }

    @JvmStatic
    fun setPaddingLeftDpAttr(view: ConfigurableView, i: Int) {
        setPaddingLeftDp(view, i)
    }

    @JvmStatic
    fun setPaddingLeftAttr(view: ConfigurableView, s: String?) {
        setPaddingLeft(view, s)
    }

    @JvmStatic
    fun setPaddingRightDpAttr(view: ConfigurableView, i: Int) {
        setPaddingRightDp(view, i)
    }

    @JvmStatic
    fun setPaddingRightAttr(view: ConfigurableView, s: String?) {
        setPaddingRight(view, s)
    }

    @JvmStatic
    fun setLayoutAnimate(view: ConfigurableView, animate: String?) {
        // Layout transitions exist only on ViewGroup, so plain views are skipped without parsing
        // the value.
        if (view !is ViewGroup)
            return
        // The parsed flag either installs a fresh LayoutTransition or sets null, so a false value
        // also removes any transition installed earlier.
        val enabled = Utils.parseBooleanString(animate, false)
        (view as ViewGroup).layoutTransition = if (enabled) LayoutTransition() else null
    }

    @JvmStatic
    fun setPaddingTopDpAttr(view: ConfigurableView, i: Int) {
        setPaddingTopDp(view, i)
    }

    @JvmStatic
    fun setBackgroundColor2(c: ConfigurableView, backgroundColor: String?) {
        if (backgroundColor == null || backgroundColor.isBlank() || c !is View)
            return
        // Color.parseColor accepts #RRGGBB, #AARRGGBB or a named color and throws
        // IllegalArgumentException otherwise; that exception is not caught here.
        c.setBackgroundColor(Color.parseColor(backgroundColor))
    }

    @JvmStatic
    fun setPaddingTopAttr(view: ConfigurableView, s: String?) {
        setPaddingTop(view, s)
    }

    @JvmStatic
    fun setBackgroundDrawable(view: ConfigurableView, background: String?) {
        // There is no null or blank check, so whatever the name lookup returns replaces the
        // current background.
        if (view is View)
            view.background = Utils.getDrawableByName(background)
    }

    @JvmStatic
    fun setAppBarScrollFlagsAttr(view: ConfigurableView, s: String?) {
        setAppBarScrollFlags(view, s)
    }

    @JvmStatic
    fun setCollapseMode(view: ConfigurableView, collapseMode: String?) {
        if (collapseMode == null || collapseMode.isBlank() || view !is View)
            return
        val lp = view.layoutParams
        // The mode applies only to children of a CollapsingToolbarLayout; for any other parent the
        // value is dropped without error.
        if (lp is CollapsingToolbarLayout.LayoutParams) {
            lp.collapseMode = RenderableCollapsingToolbar.getCollapseMode(collapseMode)
            view.layoutParams = lp
        }
    }

    @JvmStatic
    fun setWidthAttr(view: ConfigurableView, s: String?) {
        setWidth(view, s)
    }

    @JvmStatic
    fun setBehavior(view: ConfigurableView, behavior: String?) {
        if (behavior == null || behavior.isBlank() || view !is View)
            return
        // The resolved value is the class name of the Behavior to instantiate
        val behavior = Utils.getStringResourceOrDefault(behavior, null)
        // The Behavior is set directly on the existing CoordinatorLayout params, and nothing calls
        // requestLayout here; views in any other parent are skipped.
        if (behavior != null && view.layoutParams is CoordinatorLayout.LayoutParams)
            // Class.forName plus newInstance needs a class with an accessible no-arg constructor.
            // A missing class, a failing constructor, or a class that is not a Behavior (a
            // ClassCastException) all end in the catch below.
            try {
                (view.layoutParams as CoordinatorLayout.LayoutParams)
                    .behavior =
                    Class.forName(behavior!!).newInstance() as CoordinatorLayout.Behavior<*>
            } catch (e: Exception) {
                // Failures are only logged, and the view keeps whatever Behavior it had before.
                CodecHelper.logWarningWithException("Could not inflate Behavior subclass $behavior", e)
            }
    }

    @JvmStatic
    fun setHeightDimen(view: ConfigurableView, height: String?) {
        if (height == null || height.isBlank() || view !is View)
        {
            return
        }
        val r = view.context.resources
        // The string is a dimen resource name. getDimension returns pixels as a float, and it
        // throws Resources.NotFoundException when the id does not name an existing resource.
        val px = r.getDimension(Utils.getResourceId(height, "dimen"))
        val lp = view.layoutParams
        // toInt truncates rather than rounds, so a dimension of 10.7px becomes a height of 10.
        lp.height = px.toInt()
        view.layoutParams = lp
    }

    @JvmStatic
    fun setPaddingEndDimen(view: ConfigurableView, s: String?) {
        if (s == null || s.isBlank() || view !is View) {
            return
        }
        // Despite the name, the value is already in pixels because getDimension scales it; it is
        // truncated when passed below.
        val endDp = view.context.resources.getDimension(Utils.getResourceId(s, "dimen"))
        // Relative padding keeps start, top and bottom as they are, and end maps to the left side
        // in right-to-left layouts.
        view.setPaddingRelative(
            view.paddingStart,
            view.paddingTop,
            endDp.toInt(),
            view.paddingBottom
        )
    }

    @JvmStatic
    fun setPaddingStartDimen(view: ConfigurableView, s: String?) {
        if (s == null || s.isBlank() || view !is View) {
            return
        }
        // As with the end variant, this is a pixel value from the dimen resource, and it is
        // truncated when passed below.
        val startDp = view.context.resources.getDimension(Utils.getResourceId(s, "dimen"))

        view.setPaddingRelative(
            startDp.toInt(),
            view.paddingTop,
            view.paddingEnd,
            view.paddingBottom
        )
    }

    @JvmStatic
    fun setWidthDimen(view: ConfigurableView, width: String?) {
        if (width == null || width.isBlank() || view !is View)
            return
        // This uses the same resource lookup and truncation as setHeightDimen, but writes the
        // layout width.
        val r = view.context.resources
        val px = r.getDimension(Utils.getResourceId(width, "dimen"))
        val lp = view.layoutParams
        lp.width = px.toInt()
        view.layoutParams = lp
    }

    @JvmStatic
    fun setElevation(view: ConfigurableView, elevation: String?) {
        // Unlike setWidth and setHeight, a value that is not an integer returns silently here
        // instead of throwing.
        if (elevation == null || elevation.isBlank() || !Utils.isIntegerString(elevation) || view !is View)
            return
        // The value is in dp, so "4" becomes dpToPx(4) pixels, passed as a float.
        ViewCompat.setElevation(view, Utils.dpToPx(Integer.parseInt(elevation)).toFloat())
    }


    @JvmStatic
    fun setGradientBackground(view: ConfigurableView, json: String?) {
        if (view !is View) return
        if (json == null || json.isBlank()) return

        try {
            // An input that does not parse to an object returns without touching the background.
            val params = Utils.parseJsonObject(json) ?: return

            val type = params.get("type")?.asString ?: "linear"
            // startColor, endColor and angle are required; if any is missing the method returns
            // and the old background stays. Only type and centerColor are optional.
            val startColor = params.get("startColor")?.asString ?: return
            val centerColor = params.get("centerColor")?.asString
            val endColor = params.get("endColor")?.asString ?: return
            // A non-numeric angle makes asInt throw, which the catch below logs.
            val angle = params.get("angle")?.asInt ?: return

            val drawable = when (type) {
                "linear" -> createGradientDrawable(angle, startColor, centerColor, endColor)
                else -> createGradientDrawable(angle, startColor, centerColor, endColor)
            }

            // Assigning the drawable replaces any earlier background, including one set by
            // setBackgroundColor2 or setBackgroundDrawable.
            view.background = drawable
        } catch (e: Exception) {
            // Invalid color strings raised inside createGradientDrawable also land here, so a bad
            // gradient never throws to the caller.
            CodecHelper.logWarningWithException("setGradientBackground: Can't setup gradient drawable background", e)
        }
    }

    @JvmStatic
    fun setHeight(view: ConfigurableView, height: String?) {
        if (height == null || height.isBlank() || view !is View)
            return
        // Like setWidth, this requires existing layout params and an integer dp string; for
        // example, "48" becomes dpToPx(48).
        val lp = view.layoutParams
        lp.height = Utils.dpToPx(Integer.parseInt(height))
        view.layoutParams = lp
    }

    @JvmStatic
    fun setMarginBottom(view: ConfigurableView, marginBottomDp: String?) {
        if (marginBottomDp == null || marginBottomDp.isBlank() || view !is View)
        {
            return
        }
        // This applies the parsed integer through Utils.setBottomMargin with a true flag.
        Utils.setBottomMargin(view, Integer.parseInt(marginBottomDp), true)
    }

    @JvmStatic
    fun setMarginStart2(view: ConfigurableView, marginStartDp: String?) {
        if (marginStartDp == null || marginStartDp.isBlank() || view !is View) {
            return
        }
        // The value is parsed before the params type is checked, so a bad string throws even when
        // the margin would be ignored.
        val marginStart = Utils.dpToPx((Integer.parseInt(marginStartDp)))
        // The params object is changed in place rather than reassigned, which is why requestLayout
        // is called explicitly afterwards.
        if (view.layoutParams is ViewGroup.MarginLayoutParams) {
            (view.layoutParams as ViewGroup.MarginLayoutParams).marginStart = marginStart
            // Without this call the new margin would not be used until some other change caused a
            // layout pass.
            view.requestLayout()
        }
    }

    @JvmStatic
    fun setMarginEnd2(view: ConfigurableView, marginEndDp: String?) {
        if (marginEndDp == null || marginEndDp.isBlank() || view !is View) {
            return
        }
        val marginEnd = Utils.dpToPx((Integer.parseInt(marginEndDp)))
        if (view.layoutParams is ViewGroup.MarginLayoutParams) {
            (view.layoutParams as ViewGroup.MarginLayoutParams).marginEnd = marginEnd
            view.requestLayout()
        }
    }

    @JvmStatic
    fun setMarginTop(view: ConfigurableView, marginTopDp: String?) {
        if (marginTopDp == null || marginTopDp.isBlank() || view !is View) {
            return
        }
        // As with the start and end margins, the value is in dp and a non-integer string throws.
        val marginTop = Utils.dpToPx((Integer.parseInt(marginTopDp)))
        if (view.layoutParams is ViewGroup.MarginLayoutParams) {
            (view.layoutParams as ViewGroup.MarginLayoutParams).topMargin = marginTop
            view.requestLayout()
        }
    }

    @JvmStatic
    fun setPaddingAll(view: ConfigurableView, paddingAll: Int) {
        if (view !is View) return

        // paddingAll is used as pixels, with no dp conversion, unlike the Dp variants below.
        view.setPaddingRelative(paddingAll, paddingAll, paddingAll, paddingAll)
    }

    @JvmStatic
    fun setPadding(view: ConfigurableView, padding: String?) {
        if (padding != null && !padding.isBlank()) {
            // This calls the ConfigurableView's own setPadding with a dp-converted value; it has
            // no View check, so any ConfigurableView is accepted.
            view.setPadding(Utils.dpToPx(Integer.parseInt(padding)))
        }
    }

    @JvmStatic
    fun setPaddingBottomDp(view: ConfigurableView, i: Int) {
        if (view !is View) return

        view.setPaddingRelative(view.paddingStart, view.paddingTop, view.paddingEnd, Utils.dpToPx(i))
    }

    @JvmStatic
    fun setPaddingBottom(view: ConfigurableView, paddingBottom: String?) {
        if (paddingBottom != null && !paddingBottom.isBlank()) {
            // The parsed integer goes to the view's own setPaddingBottom without dpToPx here,
            // unlike setPadding above.
            view.setPaddingBottom(Integer.parseInt(paddingBottom))
        }
    }

    @JvmStatic
    fun setPaddingLeftDp(c: ConfigurableView, i: Int) {
        if (c !is View) return
        // This delegates to the start-padding helper, passing the dp value first and the view
        // second.
        Utils.setStartPaddingDp(i, c)
    }

    @JvmStatic
    fun setPaddingLeft(view: ConfigurableView, paddingLeft: String?) {
        if (paddingLeft != null && !paddingLeft.isBlank()) {
            view.setPaddingLeft(Integer.parseInt(paddingLeft))
        }
    }

    @JvmStatic
    fun setPaddingRightDp(c: ConfigurableView, i: Int) {
        if (c !is View) return
        // This delegates to the end-padding helper with the same argument order as
        // setPaddingLeftDp.
        Utils.setEndPaddingDp(i, c)
    }

    @JvmStatic
    fun setPaddingRight(view: ConfigurableView, paddingRight: String?) {
        if (paddingRight != null && !paddingRight.isBlank()) {
            view.setPaddingRight(Integer.parseInt(paddingRight))
        }
    }

    @JvmStatic
    fun setPaddingTopDp(view: ConfigurableView, i: Int) {
        if (view !is View) return

        // Only top changes: i is converted from dp, and the other three relative paddings are read
        // back unchanged.
        view.setPaddingRelative(view.paddingStart, Utils.dpToPx(i), view.paddingEnd, view.paddingBottom)
    }

    @JvmStatic
    fun setPaddingTop(view: ConfigurableView, s: String?) {
        if (s == null || s.isBlank()) {
            return
        }
        // The raw integer is passed to the view's own setPaddingTop, with no View check and no
        // dpToPx here.
        view.setPaddingTop(Integer.parseInt(s))
    }

    /**
     * The setters under the names of the ConfigurableView setters they stand for (the templates call
     * them by these names): the same as the setters above.
     */
    @JvmStatic
    fun setAnimateLayoutChanges(view: ConfigurableView, s: String?) = setLayoutAnimate(view, s)

    @JvmStatic
    fun setBackgroundColor(view: ConfigurableView, s: String?) = setBackgroundColor2(view, s)

    @JvmStatic
    fun setBackgroundResourceName(view: ConfigurableView, s: String?) = setBackgroundDrawable(view, s)

    @JvmStatic
    fun setCoordinatorBehavior(view: ConfigurableView, s: String?) = setBehavior(view, s)

    @JvmStatic
    fun setScrollFlags(view: ConfigurableView, s: String?) = setAppBarScrollFlags(view, s)

    @JvmStatic
    fun setDimenHeight(view: ConfigurableView, s: String?) = setHeightDimen(view, s)

    @JvmStatic
    fun setDimenWidth(view: ConfigurableView, s: String?) = setWidthDimen(view, s)

    @JvmStatic
    fun setDimenPaddingStart(view: ConfigurableView, s: String?) = setPaddingStartDimen(view, s)

    @JvmStatic
    fun setDimenPaddingEnd(view: ConfigurableView, s: String?) = setPaddingEndDimen(view, s)

    @JvmStatic
    fun setMarginLeft(view: ConfigurableView, s: String?) = setMarginStart2(view, s)

    @JvmStatic
    fun setMarginRight(view: ConfigurableView, s: String?) = setMarginEnd2(view, s)

    /**
     * This overloads setPadding(String) by parameter type: an Int argument selects this form,
     * which sets all sides in raw pixels, while the String form converts from dp.
     */
    @JvmStatic
    fun setPadding(view: ConfigurableView, padding: Int) = setPaddingAll(view, padding)

    /**
     * The Int overload converts from dp through setPaddingTopDp, whereas setPaddingTop(String)
     * passes the number unconverted to the view.
     */
    @JvmStatic
    fun setPaddingTop(view: ConfigurableView, padding: Int) = setPaddingTopDp(view, padding)

    @JvmStatic
    fun setPaddingBottom(view: ConfigurableView, padding: Int) = setPaddingBottomDp(view, padding)

    @JvmStatic
    fun setPaddingLeft(view: ConfigurableView, padding: Int) = setPaddingLeftDp(view, padding)

    @JvmStatic
    fun setPaddingRight(view: ConfigurableView, padding: Int) = setPaddingRightDp(view, padding)

    /**
     * This behaves the same as setPaddingLeft(Int); both end in the start-padding helper.
     */
    @JvmStatic
    fun setPaddingLeftRtlHandled(view: ConfigurableView, padding: Int) = setPaddingLeftDp(view, padding)

    @JvmStatic
    fun setPaddingRightRtlHandled(view: ConfigurableView, padding: Int) = setPaddingRightDp(view, padding)

    /**
     * A linear gradient from startColor (through centerColor when given) to endColor. The angle is
     * in degrees, counter-clockwise from left-to-right, rounded to the nearest multiple of 45.
     */
    private fun createGradientDrawable(angle: Int, startColor: String, centerColor: String?, endColor: String): GradientDrawable {
        // The order matters: index k is the direction at k·45 degrees counter-clockwise from
        // left-to-right. Index 2 (90°) points bottom-to-top, and index 6 (270°) points
        // top-to-bottom.
        val orientations = arrayOf(
            GradientDrawable.Orientation.LEFT_RIGHT, GradientDrawable.Orientation.BL_TR,
            GradientDrawable.Orientation.BOTTOM_TOP, GradientDrawable.Orientation.BR_TL,
            GradientDrawable.Orientation.RIGHT_LEFT, GradientDrawable.Orientation.TR_BL,
            GradientDrawable.Orientation.TOP_BOTTOM, GradientDrawable.Orientation.TL_BR
        )
        // The angle is rounded to the nearest step and wrapped into 0..7. For example, 100 gives
        // 2.22, which rounds to 2 (BOTTOM_TOP); -45 gives -1, which floorMod turns into 7 (TL_BR);
        // 360 gives 8, which wraps to 0 (LEFT_RIGHT).
        val orientation = orientations[Math.floorMod(Math.round(angle / 45f), 8)]
        // With no center color the gradient has two stops; otherwise it has three, evenly spaced.
        val colors = if (centerColor == null) {
            intArrayOf(Color.parseColor(startColor), Color.parseColor(endColor))
        } else {
            intArrayOf(Color.parseColor(startColor), Color.parseColor(centerColor), Color.parseColor(endColor))
        }
        // Each call returns a new drawable, so views never share one gradient instance.
        return GradientDrawable(orientation, colors)
    }
}
