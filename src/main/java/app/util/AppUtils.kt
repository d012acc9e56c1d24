/*
 * Gathers unrelated static helpers in one companion: argument and index checks that throw with
 * formatted messages, a parcel encoder that writes an id word and then patches in a size once the
 * payload is written, conversions between o2 wrapper values and plain Kotlin values, media and
 * color formatting, logging that appends cause-chain text, and a solver pass that turns chains of
 * linked widgets into constraints. The parcel helpers need a fixed call order: beginHeader returns
 * the payload start, the caller writes the payload, and finishHeader takes that same position to
 * back-fill the size. The only reassignable shared state is sharedDecoder; the other companion
 * fields are constants or ready-made objects. The instance side implements several interfaces with
 * short methods that delegate, return a constant or build a fresh object, and it holds no fields.
 */
package app.util

import android.content.Context
import android.graphics.Color
import android.media.MediaFormat
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import com.google.android.gms.internal.measurement.p7_2
import com.google.android.gms.internal.play_billing.f3_2
import com.google.android.gms.internal.play_billing.i3_2
import com.google.android.gms.internal.play_billing.l3_2
import com.google.firebase.FirebaseCommonRegistrar
import com.google.firebase.installations.FirebaseInstallationsRegistrar
import com.quaravex.nitro.NitroApplication
import app.util.d0_2
import app.eval.h2_2
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException
import java.net.UnknownHostException
import java.nio.ByteBuffer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentSkipListMap
import javax.net.ssl.HttpsURLConnection
import kc.ClassBasedDeclarationContainer
import kotlin.reflect.KClass

/**
 * Instances hold no state of their own, so every AppUtils object, including the four kept in the
 * companion, behaves the same for each overridden method.
 */
class AppUtils : b7.d_2, b7.l2_2, u8.e, l9.f_2.a_2, p9.m_2 {

    /**
     * JvmField and JvmStatic expose these members to Java as plain static fields and methods on
     * AppUtils, so Java callers reach them without going through the Companion object.
     */
    companion object {
        /**
         * Each marker below is a separate h2_2 built from its own name text and the same second
         * argument 2. It is created once when the companion initializes and then shared through
         * the field.
         */
        @JvmField
        val conditionFalse = h2_2("CONDITION_FALSE", 2)

        @JvmField
        val completingAlreadyState = h2_2("COMPLETING_ALREADY", 2)
        @JvmField
        val completingWaitingChildrenState = h2_2("COMPLETING_WAITING_CHILDREN", 2)
        @JvmField
        val completingRetryState = h2_2("COMPLETING_RETRY", 2)
        @JvmField
        val tooLateToCancelState = h2_2("TOO_LATE_TO_CANCEL", 2)
        @JvmField
        val sealedState = h2_2("SEALED", 2)

        /**
         * This is the only var in the companion, so unlike the other fields it can be replaced
         * after initialization; it starts as null, and every reader has to handle null until a
         * decoder is assigned.
         */
        @JvmField
        var sharedDecoder: d0_2? = null
        /**
         * instance, sharedInstance, defaultInstance and commonInstance each hold a distinct
         * object, so identity comparisons between them are false even though they behave the same.
         */
        @JvmField
        val instance = AppUtils()
        @JvmField
        val sharedInstance = AppUtils()
        @JvmField
        val defaultInstance = AppUtils()
        /**
         * Two xc.l0_2 values are built once, one with false and one with true, so callers can
         * share them instead of constructing new ones.
         */
        @JvmField
        val nonBlockingFalseLatch = xc.l0_2(false)
        @JvmField
        val nonBlockingTrueLatch = xc.l0_2(true)
        @JvmField
        val commonInstance = AppUtils()

        /**
         * Each attribute array is read by position: after obtainStyledAttributes with one of these
         * arrays, the value for the entry at position n sits at index n of the returned
         * TypedArray. Inserting or reordering an entry therefore shifts every later index. Here
         * background is index 0 and statusBarForeground is index 7.
         */
        @JvmField
        val appBarLayoutAttrs = intArrayOf(
            android.R.attr.background, android.R.attr.touchscreenBlocksFocus,
            android.R.attr.keyboardNavigationCluster, com.facebook.R.attr.elevation,
            de.o2.android.app.games.R.attr.expanded, de.o2.android.app.games.R.attr.liftOnScroll,
            de.o2.android.app.games.R.attr.liftOnScrollTargetViewId, de.o2.android.app.games.R.attr.statusBarForeground
        )
        /**
         * Three entries, read at indices 0 to 2 in the order layout_scrollEffect,
         * layout_scrollFlags, layout_scrollInterpolator.
         */
        @JvmField
        val appBarLayoutScrollingAttrs = intArrayOf(
            de.o2.android.app.games.R.attr.layout_scrollEffect,
            de.o2.android.app.games.R.attr.layout_scrollFlags, de.o2.android.app.games.R.attr.layout_scrollInterpolator
        )
        /**
         * Twelve entries, so valid indices run from 0 to 11; number is at index 9 and
         * verticalOffsetWithText is last at 11.
         */
        @JvmField
        val badgeDrawableAttrs = intArrayOf(
            de.o2.android.app.games.R.attr.backgroundColor,
            de.o2.android.app.games.R.attr.badgeGravity, de.o2.android.app.games.R.attr.badgeRadius,
            de.o2.android.app.games.R.attr.badgeTextColor, de.o2.android.app.games.R.attr.badgeWidePadding,
            de.o2.android.app.games.R.attr.badgeWithTextRadius, de.o2.android.app.games.R.attr.horizontalOffset,
            de.o2.android.app.games.R.attr.horizontalOffsetWithText, de.o2.android.app.games.R.attr.maxCharacterCount,
            de.o2.android.app.games.R.attr.number, de.o2.android.app.games.R.attr.verticalOffset,
            de.o2.android.app.games.R.attr.verticalOffsetWithText
        )
        @JvmField
        val bottomNavigationItemAttrs = intArrayOf(
            android.R.attr.minHeight,
            de.o2.android.app.games.R.attr.itemHorizontalTranslationEnabled
        )
        /**
         * Ids from different R classes are mixed here: the three platform attributes take indices
         * 0 to 2, and backgroundTint from the library R class follows at index 3. An attribute
         * with the same name in another namespace has a different id and would not match.
         */
        @JvmField
        val bottomSheetAttrs = intArrayOf(
            android.R.attr.maxWidth, android.R.attr.maxHeight, android.R.attr.elevation,
            com.facebook.R.attr.backgroundTint, de.o2.android.app.games.R.attr.behavior_draggable,
            de.o2.android.app.games.R.attr.behavior_expandedOffset,
            de.o2.android.app.games.R.attr.behavior_fitToContents,
            de.o2.android.app.games.R.attr.behavior_halfExpandedRatio, de.o2.android.app.games.R.attr.behavior_hideable,
            de.o2.android.app.games.R.attr.behavior_peekHeight, de.o2.android.app.games.R.attr.behavior_saveFlags,
            de.o2.android.app.games.R.attr.behavior_skipCollapsed,
            de.o2.android.app.games.R.attr.gestureInsetBottomIgnored,
            de.o2.android.app.games.R.attr.marginLeftSystemWindowInsets,
            de.o2.android.app.games.R.attr.marginRightSystemWindowInsets,
            de.o2.android.app.games.R.attr.marginTopSystemWindowInsets,
            de.o2.android.app.games.R.attr.paddingBottomSystemWindowInsets,
            de.o2.android.app.games.R.attr.paddingLeftSystemWindowInsets,
            de.o2.android.app.games.R.attr.paddingRightSystemWindowInsets,
            de.o2.android.app.games.R.attr.paddingTopSystemWindowInsets, de.o2.android.app.games.R.attr.shapeAppearance,
            de.o2.android.app.games.R.attr.shapeAppearanceOverlay
        )
        /**
         * Thirteen entries: the platform minWidth and minHeight at 0 and 1, then the card
         * attributes, with contentPadding at index 8 and its four side-specific variants after it.
         */
        @JvmField
        val cardViewAttrs = intArrayOf(
            android.R.attr.minWidth, android.R.attr.minHeight,
            com.facebook.R.attr.cardBackgroundColor, com.facebook.R.attr.cardCornerRadius,
            com.facebook.R.attr.cardElevation, com.facebook.R.attr.cardMaxElevation,
            com.facebook.R.attr.cardPreventCornerOverlap, com.facebook.R.attr.cardUseCompatPadding,
            com.facebook.R.attr.contentPadding, com.facebook.R.attr.contentPaddingBottom,
            com.facebook.R.attr.contentPaddingLeft, com.facebook.R.attr.contentPaddingRight,
            com.facebook.R.attr.contentPaddingTop
        )
        /**
         * shapeAppearance and shapeAppearanceOverlay appear in many of these arrays, each time at
         * a different position, so code reading them has to use the index that belongs to the
         * array it passed in.
         */
        @JvmField
        val chipAttrs = intArrayOf(
            android.R.attr.textAppearance, android.R.attr.textSize, android.R.attr.textColor,
            android.R.attr.ellipsize, android.R.attr.maxWidth, android.R.attr.text, android.R.attr.checkable,
            de.o2.android.app.games.R.attr.checkedIcon, de.o2.android.app.games.R.attr.checkedIconEnabled,
            de.o2.android.app.games.R.attr.checkedIconTint, de.o2.android.app.games.R.attr.checkedIconVisible,
            de.o2.android.app.games.R.attr.chipBackgroundColor, de.o2.android.app.games.R.attr.chipCornerRadius,
            de.o2.android.app.games.R.attr.chipEndPadding, de.o2.android.app.games.R.attr.chipIcon,
            de.o2.android.app.games.R.attr.chipIconEnabled, de.o2.android.app.games.R.attr.chipIconSize,
            de.o2.android.app.games.R.attr.chipIconTint, de.o2.android.app.games.R.attr.chipIconVisible,
            de.o2.android.app.games.R.attr.chipMinHeight, de.o2.android.app.games.R.attr.chipMinTouchTargetSize,
            de.o2.android.app.games.R.attr.chipStartPadding, de.o2.android.app.games.R.attr.chipStrokeColor,
            de.o2.android.app.games.R.attr.chipStrokeWidth, de.o2.android.app.games.R.attr.chipSurfaceColor,
            com.facebook.R.attr.closeIcon, de.o2.android.app.games.R.attr.closeIconEnabled,
            de.o2.android.app.games.R.attr.closeIconEndPadding, de.o2.android.app.games.R.attr.closeIconSize,
            de.o2.android.app.games.R.attr.closeIconStartPadding, de.o2.android.app.games.R.attr.closeIconTint,
            de.o2.android.app.games.R.attr.closeIconVisible, de.o2.android.app.games.R.attr.ensureMinTouchTargetSize,
            de.o2.android.app.games.R.attr.hideMotionSpec, de.o2.android.app.games.R.attr.iconEndPadding,
            de.o2.android.app.games.R.attr.iconStartPadding, de.o2.android.app.games.R.attr.rippleColor,
            de.o2.android.app.games.R.attr.shapeAppearance, de.o2.android.app.games.R.attr.shapeAppearanceOverlay,
            de.o2.android.app.games.R.attr.showMotionSpec, de.o2.android.app.games.R.attr.textEndPadding,
            de.o2.android.app.games.R.attr.textStartPadding
        )
        /**
         * Seven entries for a group of chips; selectionRequired and singleSelection also appear in
         * toggleButtonGroupAttrs, but at indices 1 and 2 there instead of 4 and 6 here.
         */
        @JvmField
        val chipGroupAttrs = intArrayOf(
            de.o2.android.app.games.R.attr.checkedChip,
            de.o2.android.app.games.R.attr.chipSpacing, de.o2.android.app.games.R.attr.chipSpacingHorizontal,
            de.o2.android.app.games.R.attr.chipSpacingVertical, de.o2.android.app.games.R.attr.selectionRequired,
            de.o2.android.app.games.R.attr.singleLine, de.o2.android.app.games.R.attr.singleSelection
        )
        @JvmField
        val clockFaceAttrs = intArrayOf(
            de.o2.android.app.games.R.attr.clockFaceBackgroundColor,
            de.o2.android.app.games.R.attr.clockNumberTextColor
        )
        @JvmField
        val clockHandAttrs = intArrayOf(
            de.o2.android.app.games.R.attr.clockHandColor,
            de.o2.android.app.games.R.attr.materialCircleRadius, de.o2.android.app.games.R.attr.selectorSize
        )
        /**
         * Twenty-three entries; title comes from the library R class while the other title options
         * use the app's own ids, so a layout must use the matching namespace for each.
         */
        @JvmField
        val collapsingToolbarAttrs = intArrayOf(
            de.o2.android.app.games.R.attr.collapsedTitleGravity,
            de.o2.android.app.games.R.attr.collapsedTitleTextAppearance,
            de.o2.android.app.games.R.attr.collapsedTitleTextColor, de.o2.android.app.games.R.attr.contentScrim,
            de.o2.android.app.games.R.attr.expandedTitleGravity, de.o2.android.app.games.R.attr.expandedTitleMargin,
            de.o2.android.app.games.R.attr.expandedTitleMarginBottom,
            de.o2.android.app.games.R.attr.expandedTitleMarginEnd,
            de.o2.android.app.games.R.attr.expandedTitleMarginStart,
            de.o2.android.app.games.R.attr.expandedTitleMarginTop,
            de.o2.android.app.games.R.attr.expandedTitleTextAppearance,
            de.o2.android.app.games.R.attr.expandedTitleTextColor,
            de.o2.android.app.games.R.attr.extraMultilineHeightEnabled,
            de.o2.android.app.games.R.attr.forceApplySystemWindowInsetTop, de.o2.android.app.games.R.attr.maxLines,
            de.o2.android.app.games.R.attr.scrimAnimationDuration,
            de.o2.android.app.games.R.attr.scrimVisibleHeightTrigger, de.o2.android.app.games.R.attr.statusBarScrim,
            com.facebook.R.attr.title, de.o2.android.app.games.R.attr.titleCollapseMode,
            de.o2.android.app.games.R.attr.titleEnabled, de.o2.android.app.games.R.attr.titlePositionInterpolator,
            de.o2.android.app.games.R.attr.toolbarId
        )
        @JvmField
        val collapsingLayoutChildAttrs = intArrayOf(
            de.o2.android.app.games.R.attr.layout_collapseMode,
            de.o2.android.app.games.R.attr.layout_collapseParallaxMultiplier
        )
        @JvmField
        val hideOnScrollBehaviorAttrs = intArrayOf(
            de.o2.android.app.games.R.attr.behavior_autoHide,
            de.o2.android.app.games.R.attr.behavior_autoShrink
        )
        @JvmField
        val hideOnScrollAttrs = intArrayOf(
            de.o2.android.app.games.R.attr.behavior_autoHide
        )
        @JvmField
        val flowLayoutAttrs = intArrayOf(
            de.o2.android.app.games.R.attr.itemSpacing,
            de.o2.android.app.games.R.attr.lineSpacing
        )
        /**
         * foreground and foregroundGravity are platform ids at indices 0 and 1;
         * foregroundInsidePadding follows at 2.
         */
        @JvmField
        val frameLayoutAttrs = intArrayOf(
            android.R.attr.foreground, android.R.attr.foregroundGravity,
            de.o2.android.app.games.R.attr.foregroundInsidePadding
        )
        @JvmField
        val spinnerAttrs = intArrayOf(
            android.R.attr.inputType, de.o2.android.app.games.R.attr.simpleItemLayout,
            de.o2.android.app.games.R.attr.simpleItems
        )
        /**
         * cornerRadius, iconGravity, iconPadding and iconSize are app ids, while elevation, icon,
         * iconTint and iconTintMode come from the library R class; positions run from background
         * at 0 to strokeWidth at 20.
         */
        @JvmField
        val materialButtonAttrs = intArrayOf(
            android.R.attr.background, android.R.attr.insetLeft, android.R.attr.insetRight,
            android.R.attr.insetTop, android.R.attr.insetBottom, android.R.attr.checkable,
            com.facebook.R.attr.backgroundTint, com.facebook.R.attr.backgroundTintMode,
            de.o2.android.app.games.R.attr.cornerRadius, com.facebook.R.attr.elevation, com.facebook.R.attr.icon,
            de.o2.android.app.games.R.attr.iconGravity, de.o2.android.app.games.R.attr.iconPadding,
            de.o2.android.app.games.R.attr.iconSize, com.facebook.R.attr.iconTint, com.facebook.R.attr.iconTintMode,
            de.o2.android.app.games.R.attr.rippleColor, de.o2.android.app.games.R.attr.shapeAppearance,
            de.o2.android.app.games.R.attr.shapeAppearanceOverlay, de.o2.android.app.games.R.attr.strokeColor,
            de.o2.android.app.games.R.attr.strokeWidth
        )
        @JvmField
        val toggleButtonGroupAttrs = intArrayOf(
            de.o2.android.app.games.R.attr.checkedButton,
            de.o2.android.app.games.R.attr.selectionRequired, de.o2.android.app.games.R.attr.singleSelection
        )
        @JvmField
        val datePickerAttrs = intArrayOf(
            android.R.attr.windowFullscreen, de.o2.android.app.games.R.attr.dayInvalidStyle,
            de.o2.android.app.games.R.attr.daySelectedStyle, de.o2.android.app.games.R.attr.dayStyle,
            de.o2.android.app.games.R.attr.dayTodayStyle, de.o2.android.app.games.R.attr.nestedScrollable,
            de.o2.android.app.games.R.attr.rangeFillColor, de.o2.android.app.games.R.attr.yearSelectedStyle,
            de.o2.android.app.games.R.attr.yearStyle, de.o2.android.app.games.R.attr.yearTodayStyle
        )
        @JvmField
        val materialCalendarItemAttrs = intArrayOf(
            android.R.attr.insetLeft, android.R.attr.insetRight, android.R.attr.insetTop,
            android.R.attr.insetBottom, de.o2.android.app.games.R.attr.itemFillColor,
            de.o2.android.app.games.R.attr.itemShapeAppearance,
            de.o2.android.app.games.R.attr.itemShapeAppearanceOverlay, de.o2.android.app.games.R.attr.itemStrokeColor,
            de.o2.android.app.games.R.attr.itemStrokeWidth, de.o2.android.app.games.R.attr.itemTextColor
        )
        @JvmField
        val materialCardViewAttrs = intArrayOf(
            android.R.attr.checkable, de.o2.android.app.games.R.attr.cardForegroundColor,
            de.o2.android.app.games.R.attr.checkedIcon, de.o2.android.app.games.R.attr.checkedIconGravity,
            de.o2.android.app.games.R.attr.checkedIconMargin, de.o2.android.app.games.R.attr.checkedIconSize,
            de.o2.android.app.games.R.attr.checkedIconTint, de.o2.android.app.games.R.attr.rippleColor,
            de.o2.android.app.games.R.attr.shapeAppearance, de.o2.android.app.games.R.attr.shapeAppearanceOverlay,
            de.o2.android.app.games.R.attr.state_dragged, de.o2.android.app.games.R.attr.strokeColor,
            de.o2.android.app.games.R.attr.strokeWidth
        )
        @JvmField
        val materialCheckBoxAttrs = intArrayOf(
            com.facebook.R.attr.buttonTint, de.o2.android.app.games.R.attr.centerIfNoTextEnabled,
            de.o2.android.app.games.R.attr.useMaterialThemeColors
        )
        @JvmField
        val materialRadioButtonAttrs = intArrayOf(
            com.facebook.R.attr.buttonTint,
            de.o2.android.app.games.R.attr.useMaterialThemeColors
        )
        /**
         * Two-entry array read at indices 0 and 1 for a view that only needs the shape appearance
         * pair.
         */
        @JvmField
        val shapeAppearanceAttrs = intArrayOf(
            de.o2.android.app.games.R.attr.shapeAppearance,
            de.o2.android.app.games.R.attr.shapeAppearanceOverlay
        )
        /**
         * lineHeight appears twice, as the platform id at index 1 and as the app id at index 2;
         * they are separate ids, so a layout may set either one and code must check both indices.
         */
        @JvmField
        val materialTextAttrs = intArrayOf(
            android.R.attr.letterSpacing, android.R.attr.lineHeight,
            de.o2.android.app.games.R.attr.lineHeight
        )
        /**
         * Same layout as materialTextAttrs except that index 0 is textAppearance instead of
         * letterSpacing.
         */
        @JvmField
        val materialTextViewAttrs = intArrayOf(
            android.R.attr.textAppearance, android.R.attr.lineHeight,
            de.o2.android.app.games.R.attr.lineHeight
        )
        @JvmField
        val toolbarAttrs = intArrayOf(
            de.o2.android.app.games.R.attr.logoAdjustViewBounds,
            de.o2.android.app.games.R.attr.logoScaleType, de.o2.android.app.games.R.attr.navigationIconTint,
            de.o2.android.app.games.R.attr.subtitleCentered, de.o2.android.app.games.R.attr.titleCentered
        )
        /**
         * height, width and color are platform ids at 0 to 2; marginHorizontal and shapeAppearance
         * follow at 3 and 4.
         */
        @JvmField
        val dividerAttrs = intArrayOf(
            android.R.attr.height, android.R.attr.width, android.R.attr.color,
            de.o2.android.app.games.R.attr.marginHorizontal, de.o2.android.app.games.R.attr.shapeAppearance
        )
        @JvmField
        val bottomNavigationViewAttrs = intArrayOf(
            com.facebook.R.attr.backgroundTint, com.facebook.R.attr.elevation,
            de.o2.android.app.games.R.attr.itemActiveIndicatorStyle, de.o2.android.app.games.R.attr.itemBackground,
            de.o2.android.app.games.R.attr.itemIconSize, de.o2.android.app.games.R.attr.itemIconTint,
            de.o2.android.app.games.R.attr.itemPaddingBottom, de.o2.android.app.games.R.attr.itemPaddingTop,
            de.o2.android.app.games.R.attr.itemRippleColor, de.o2.android.app.games.R.attr.itemTextAppearanceActive,
            de.o2.android.app.games.R.attr.itemTextAppearanceInactive, de.o2.android.app.games.R.attr.itemTextColor,
            de.o2.android.app.games.R.attr.labelVisibilityMode, de.o2.android.app.games.R.attr.menu
        )
        /**
         * Thirty-five entries; the first four are platform attributes (layout_gravity, background,
         * fitsSystemWindows, maxWidth), and menu and the item options follow from the app R class.
         */
        @JvmField
        val navigationViewAttrs = intArrayOf(
            android.R.attr.layout_gravity, android.R.attr.background,
            android.R.attr.fitsSystemWindows, android.R.attr.maxWidth,
            de.o2.android.app.games.R.attr.bottomInsetScrimEnabled, de.o2.android.app.games.R.attr.dividerInsetEnd,
            de.o2.android.app.games.R.attr.dividerInsetStart, de.o2.android.app.games.R.attr.drawerLayoutCornerSize,
            com.facebook.R.attr.elevation, de.o2.android.app.games.R.attr.headerLayout,
            de.o2.android.app.games.R.attr.itemBackground, de.o2.android.app.games.R.attr.itemHorizontalPadding,
            de.o2.android.app.games.R.attr.itemIconPadding, de.o2.android.app.games.R.attr.itemIconSize,
            de.o2.android.app.games.R.attr.itemIconTint, de.o2.android.app.games.R.attr.itemMaxLines,
            de.o2.android.app.games.R.attr.itemRippleColor, de.o2.android.app.games.R.attr.itemShapeAppearance,
            de.o2.android.app.games.R.attr.itemShapeAppearanceOverlay,
            de.o2.android.app.games.R.attr.itemShapeFillColor, de.o2.android.app.games.R.attr.itemShapeInsetBottom,
            de.o2.android.app.games.R.attr.itemShapeInsetEnd, de.o2.android.app.games.R.attr.itemShapeInsetStart,
            de.o2.android.app.games.R.attr.itemShapeInsetTop, de.o2.android.app.games.R.attr.itemTextAppearance,
            de.o2.android.app.games.R.attr.itemTextColor, de.o2.android.app.games.R.attr.itemVerticalPadding,
            de.o2.android.app.games.R.attr.menu, de.o2.android.app.games.R.attr.shapeAppearance,
            de.o2.android.app.games.R.attr.shapeAppearanceOverlay, de.o2.android.app.games.R.attr.subheaderColor,
            de.o2.android.app.games.R.attr.subheaderInsetEnd, de.o2.android.app.games.R.attr.subheaderInsetStart,
            de.o2.android.app.games.R.attr.subheaderTextAppearance, de.o2.android.app.games.R.attr.topInsetScrimEnabled
        )
        @JvmField
        val circleAttrs = intArrayOf(
            de.o2.android.app.games.R.attr.materialCircleRadius
        )
        @JvmField
        val insetAttrs = intArrayOf(
            de.o2.android.app.games.R.attr.insetForeground
        )
        @JvmField
        val overlapAttrs = intArrayOf(
            de.o2.android.app.games.R.attr.behavior_overlapTop
        )
        @JvmField
        val shapeAttrs = intArrayOf(
            de.o2.android.app.games.R.attr.cornerFamily,
            de.o2.android.app.games.R.attr.cornerFamilyBottomLeft,
            de.o2.android.app.games.R.attr.cornerFamilyBottomRight, de.o2.android.app.games.R.attr.cornerFamilyTopLeft,
            de.o2.android.app.games.R.attr.cornerFamilyTopRight, de.o2.android.app.games.R.attr.cornerSize,
            de.o2.android.app.games.R.attr.cornerSizeBottomLeft, de.o2.android.app.games.R.attr.cornerSizeBottomRight,
            de.o2.android.app.games.R.attr.cornerSizeTopLeft, de.o2.android.app.games.R.attr.cornerSizeTopRight
        )
        /**
         * maxWidth is the only platform id (index 0); backgroundTint, backgroundTintMode and
         * elevation come from the library R class at indices 4 to 6.
         */
        @JvmField
        val snackbarAttrs = intArrayOf(
            android.R.attr.maxWidth, de.o2.android.app.games.R.attr.actionTextColorAlpha,
            de.o2.android.app.games.R.attr.animationMode, de.o2.android.app.games.R.attr.backgroundOverlayColorAlpha,
            com.facebook.R.attr.backgroundTint, com.facebook.R.attr.backgroundTintMode, com.facebook.R.attr.elevation,
            de.o2.android.app.games.R.attr.maxActionInlineWidth
        )
        @JvmField
        val tabLayoutAttrs = intArrayOf(
            de.o2.android.app.games.R.attr.tabBackground,
            de.o2.android.app.games.R.attr.tabContentStart, de.o2.android.app.games.R.attr.tabGravity,
            de.o2.android.app.games.R.attr.tabIconTint, de.o2.android.app.games.R.attr.tabIconTintMode,
            de.o2.android.app.games.R.attr.tabIndicator, de.o2.android.app.games.R.attr.tabIndicatorAnimationDuration,
            de.o2.android.app.games.R.attr.tabIndicatorAnimationMode, de.o2.android.app.games.R.attr.tabIndicatorColor,
            de.o2.android.app.games.R.attr.tabIndicatorFullWidth, de.o2.android.app.games.R.attr.tabIndicatorGravity,
            de.o2.android.app.games.R.attr.tabIndicatorHeight, de.o2.android.app.games.R.attr.tabInlineLabel,
            de.o2.android.app.games.R.attr.tabMaxWidth, de.o2.android.app.games.R.attr.tabMinWidth,
            de.o2.android.app.games.R.attr.tabMode, de.o2.android.app.games.R.attr.tabPadding,
            de.o2.android.app.games.R.attr.tabPaddingBottom, de.o2.android.app.games.R.attr.tabPaddingEnd,
            de.o2.android.app.games.R.attr.tabPaddingStart, de.o2.android.app.games.R.attr.tabPaddingTop,
            de.o2.android.app.games.R.attr.tabRippleColor, de.o2.android.app.games.R.attr.tabSelectedTextColor,
            de.o2.android.app.games.R.attr.tabTextAppearance, de.o2.android.app.games.R.attr.tabTextColor,
            de.o2.android.app.games.R.attr.tabUnboundedRipple
        )
        /**
         * fontFamily appears twice, the platform id at index 10 and the library id at index 12,
         * and each is read separately; textSize is index 0 and textLocale closes the array at 15.
         */
        @JvmField
        val textAppearanceAttrs = intArrayOf(
            android.R.attr.textSize, android.R.attr.typeface, android.R.attr.textStyle,
            android.R.attr.textColor, android.R.attr.textColorHint, android.R.attr.textColorLink,
            android.R.attr.shadowColor, android.R.attr.shadowDx, android.R.attr.shadowDy, android.R.attr.shadowRadius,
            android.R.attr.fontFamily, android.R.attr.textFontWeight, com.facebook.R.attr.fontFamily,
            com.facebook.drawee.R.attr.fontVariationSettings, com.facebook.R.attr.textAllCaps,
            de.o2.android.app.games.R.attr.textLocale
        )
        @JvmField
        val textInputFocusAttrs = intArrayOf(
            de.o2.android.app.games.R.attr.textInputLayoutFocusedRectEnabled
        )
        /**
         * The seven platform attributes, enabled through minEms, occupy indices 0 to 6;
         * boxBackgroundColor begins the app attributes at index 7.
         */
        @JvmField
        val textInputLayoutAttrs = intArrayOf(
            android.R.attr.enabled, android.R.attr.textColorHint, android.R.attr.maxWidth,
            android.R.attr.minWidth, android.R.attr.hint, android.R.attr.maxEms, android.R.attr.minEms,
            de.o2.android.app.games.R.attr.boxBackgroundColor, de.o2.android.app.games.R.attr.boxBackgroundMode,
            de.o2.android.app.games.R.attr.boxCollapsedPaddingTop,
            de.o2.android.app.games.R.attr.boxCornerRadiusBottomEnd,
            de.o2.android.app.games.R.attr.boxCornerRadiusBottomStart,
            de.o2.android.app.games.R.attr.boxCornerRadiusTopEnd,
            de.o2.android.app.games.R.attr.boxCornerRadiusTopStart, de.o2.android.app.games.R.attr.boxStrokeColor,
            de.o2.android.app.games.R.attr.boxStrokeErrorColor, de.o2.android.app.games.R.attr.boxStrokeWidth,
            de.o2.android.app.games.R.attr.boxStrokeWidthFocused, de.o2.android.app.games.R.attr.counterEnabled,
            de.o2.android.app.games.R.attr.counterMaxLength,
            de.o2.android.app.games.R.attr.counterOverflowTextAppearance,
            de.o2.android.app.games.R.attr.counterOverflowTextColor,
            de.o2.android.app.games.R.attr.counterTextAppearance, de.o2.android.app.games.R.attr.counterTextColor,
            de.o2.android.app.games.R.attr.endIconCheckable, de.o2.android.app.games.R.attr.endIconContentDescription,
            de.o2.android.app.games.R.attr.endIconDrawable, de.o2.android.app.games.R.attr.endIconMode,
            de.o2.android.app.games.R.attr.endIconTint, de.o2.android.app.games.R.attr.endIconTintMode,
            de.o2.android.app.games.R.attr.errorContentDescription, de.o2.android.app.games.R.attr.errorEnabled,
            de.o2.android.app.games.R.attr.errorIconDrawable, de.o2.android.app.games.R.attr.errorIconTint,
            de.o2.android.app.games.R.attr.errorIconTintMode, de.o2.android.app.games.R.attr.errorTextAppearance,
            de.o2.android.app.games.R.attr.errorTextColor, de.o2.android.app.games.R.attr.expandedHintEnabled,
            de.o2.android.app.games.R.attr.helperText, de.o2.android.app.games.R.attr.helperTextEnabled,
            de.o2.android.app.games.R.attr.helperTextTextAppearance, de.o2.android.app.games.R.attr.helperTextTextColor,
            de.o2.android.app.games.R.attr.hintAnimationEnabled, de.o2.android.app.games.R.attr.hintEnabled,
            de.o2.android.app.games.R.attr.hintTextAppearance, de.o2.android.app.games.R.attr.hintTextColor,
            de.o2.android.app.games.R.attr.passwordToggleContentDescription,
            de.o2.android.app.games.R.attr.passwordToggleDrawable, de.o2.android.app.games.R.attr.passwordToggleEnabled,
            de.o2.android.app.games.R.attr.passwordToggleTint, de.o2.android.app.games.R.attr.passwordToggleTintMode,
            de.o2.android.app.games.R.attr.placeholderText, de.o2.android.app.games.R.attr.placeholderTextAppearance,
            de.o2.android.app.games.R.attr.placeholderTextColor, de.o2.android.app.games.R.attr.prefixText,
            de.o2.android.app.games.R.attr.prefixTextAppearance, de.o2.android.app.games.R.attr.prefixTextColor,
            de.o2.android.app.games.R.attr.shapeAppearance, de.o2.android.app.games.R.attr.shapeAppearanceOverlay,
            de.o2.android.app.games.R.attr.startIconCheckable,
            de.o2.android.app.games.R.attr.startIconContentDescription,
            de.o2.android.app.games.R.attr.startIconDrawable, de.o2.android.app.games.R.attr.startIconTint,
            de.o2.android.app.games.R.attr.startIconTintMode, de.o2.android.app.games.R.attr.suffixText,
            de.o2.android.app.games.R.attr.suffixTextAppearance, de.o2.android.app.games.R.attr.suffixTextColor
        )
        /**
         * Three entries: textAppearance at 0, then the two enforce flags at 1 and 2.
         */
        @JvmField
        val textAppearanceEnforceAttrs = intArrayOf(
            android.R.attr.textAppearance, de.o2.android.app.games.R.attr.enforceMaterialTheme,
            de.o2.android.app.games.R.attr.enforceTextAppearance
        )
        @JvmField
        val elevationAttrs = intArrayOf(
            com.facebook.R.attr.elevation
        )
        @JvmField
        val coordinatorLayoutAttrs = intArrayOf(
            de.o2.android.app.games.R.attr.keylines,
            de.o2.android.app.games.R.attr.statusBarBackground
        )
        /**
         * Seven child-layout entries, layout_gravity at index 0 through layout_keyline at index 6.
         */
        @JvmField
        val coordinatorLayoutChildAttrs = intArrayOf(
            android.R.attr.layout_gravity, de.o2.android.app.games.R.attr.layout_anchor,
            de.o2.android.app.games.R.attr.layout_anchorGravity, de.o2.android.app.games.R.attr.layout_behavior,
            de.o2.android.app.games.R.attr.layout_dodgeInsetEdges, de.o2.android.app.games.R.attr.layout_insetEdge,
            de.o2.android.app.games.R.attr.layout_keyline
        )

        @JvmStatic
        fun setIntegerIfPresent(format: MediaFormat, key: String, value: Int) {
            // -1 stands for "no value": setInteger is skipped and any integer already stored under
            // key stays as it was. A value of 0 or any other number is written.
            if (value != -1) format.setInteger(key, value)
        }

        @JvmStatic
        fun hasRequestBody(method: String): Boolean {
            // The comparison is exact and case-sensitive, so lowercase "get" or "head" count as
            // methods with a body; every method except exactly GET and HEAD returns true.
            return method != "GET" && method != "HEAD"
        }

        /**
         * Reads the 33-bit clock reference from the adaptation field of the packet starting at [startOfPacket],
         * or returns -9223372036854775807 if the packet carries none for [pid].
         */
        @JvmStatic
        fun parseTimestamp(packet: t5.r, startOfPacket: Int, pid: Int): Long {
            // The read position is moved to startOfPacket through y before any check, so all the
            // reads that follow start at the packet rather than wherever the buffer was left.
            packet.y(startOfPacket)
            // The difference between fields c and b must be at least 5 before the header word is
            // read; otherwise the sentinel comes back with nothing consumed past startOfPacket.
            if (packet.c - packet.b < 5) return -9223372036854775807L
            val header = packet.b()
            // Three bit tests on the header value: bit 0x800000 set, bits 0x1FFF00 shifted down by
            // 8 differing from pid, or bit 0x20 clear each end with the sentinel.
            if ((header and 0x800000) != 0) return -9223372036854775807L
            if ((header and 0x1FFF00) shr 8 != pid) return -9223372036854775807L
            if ((header and 0x20) == 0) return -9223372036854775807L
            // o() is called twice, and && short-circuits: the first result must be at least 7,
            // then the c minus b gap must be at least 7, and only then is o() called a second
            // time, whose result must have bit 0x10 set.
            if (packet.o() >= 7 && packet.c - packet.b >= 7 && (packet.o() and 0x10) == 16) {
                // Six bytes are read but only the first five feed the result. The and 0xffL masks
                // undo sign extension, so byte 0x80 counts as 128 rather than -128.
                val bytes = ByteArray(6)
                packet.a(bytes, 0, 6)
                // Example: bytes 00 00 00 01 80 give (1 shl 1) or (0x80 shr 7) = 2 or 1 = 3. Bytes
                // FF FF FF FF 80 give 2^33 − 1, the largest value this can return.
                return ((bytes[0].toLong() and 0xffL) shl 25) or
                        ((bytes[1].toLong() and 0xffL) shl 17) or
                        ((bytes[2].toLong() and 0xffL) shl 9) or
                        ((bytes[3].toLong() and 0xffL) shl 1) or
                        ((bytes[4].toLong() and 0xffL) shr 7)
            }
            // Every failed test ends with the same sentinel, so a caller cannot tell which check
            // rejected the packet.
            return -9223372036854775807L
        }

        @JvmStatic
        fun unwrapValue(value: Any?): Any? {
            // Only an xc.n_2 is unwrapped, by passing its field a to o6.a_2.k; null and every
            // other value are returned unchanged.
            return if (value is xc.n_2) o6.a_2.k(value.a) else value
        }

        @JvmStatic
        fun applyScaleMode(mode: Int, value: Float, outerSize: Int, innerSize: Int): Float = when {
            // The sentinel check comes first so that an unset value is never multiplied. Example:
            // mode 0, value 0.5 and innerSize 200 give 100; mode 1 with outerSize 400 gives 200;
            // mode 2 returns 0.5; mode 3 or any other unknown mode returns the sentinel.
            value == -3.4028235E38f -> -3.4028235E38f
            mode == 0 -> value * innerSize
            mode == 1 -> value * outerSize
            mode == 2 -> value
            else -> -3.4028235E38f
        }

        @JvmStatic
        fun setCodecSpecificData(format: MediaFormat, list: List<ByteArray>) {
            // Keys follow list positions, so three arrays become csd-0, csd-1 and csd-2, and an
            // empty list sets nothing. ByteBuffer.wrap shares the array, so later changes to an
            // array show through its buffer.
            for (index in list.indices) {
                format.setByteBuffer("csd-$index", ByteBuffer.wrap(list[index]))
            }
        }

        @JvmStatic
        fun serializeValue(value: Any?): Any? {
            // null is handled before the when because none of its branches would match it and it
            // would otherwise reach the throwing else branch.
            if (value == null) return null
            // The pass-through branch comes first, so o2.k_2, o2.d0_2 and o2.e0_2 values are
            // returned as they are even if they also implement Map or List. Plain maps and lists
            // are wrapped, o2.r is turned into k(), and an o2.i_2 is copied while holding
            // value.d's monitor, so other code synchronizing on d waits until the copy is built.
            // Dates are formatted with the SimpleDateFormat obtained from t2.d_2.a.get(). Anything
            // else throws, with the offending class's simple name and the list of accepted kinds
            // in the message.
            return when (value) {
                is Boolean, is Number, is String, is o2.k_2, is o2.d0_2, is o2.e0_2 -> value
                is Map<*, *> -> o2.e0_2(value)
                is o2.r -> value.k()
                is List<*> -> o2.d0_2(value)
                is o2.i_2 -> synchronized(value.d) { o2.d0_2(value.e) }
                is Date -> (t2.d_2.a.get() as SimpleDateFormat).format(value)
                else -> throw IllegalArgumentException(
                    String.format(
                        Locale.ENGLISH,
                        s2.a_2.d("InvalidValueToBeDeserialized"),
                        value.javaClass.simpleName,
                        "MutableDictionary, Dictionary, MutableArray, Array, Map, List, Date, String, Number, Boolean, Blob or null"
                    )
                )
            }
        }

        @JvmStatic
        fun colorToRgbaString(color: Int): String {
            // Each channel comes from the Color helpers, and alpha is scaled from 0..255 to 0..1
            // with three decimals. Example: 0x80FF0000 gives red 255, green 0, blue 0 and alpha
            // 128/255 ≈ 0.502.
            return t5.d0_2.p(
                "rgba(%d,%d,%d,%.3f)",
                Color.red(color),
                Color.green(color),
                Color.blue(color),
                Color.alpha(color) / 255.0
            )
        }

        @JvmStatic
        fun toNativeValue(value: Any?): Any? {
            // This is the reverse direction of serializeValue: wrapper values become plain values,
            // and other values pass through unchanged.
            if (value == null) return null
            // An o2.r is replaced by whatever its j() returns; no further recursion is applied to
            // that result.
            if (value is o2.r) return value.j()
            if (value is o2.i_2) {
                // The whole conversion runs while holding value.d's monitor, nested conversions
                // included, and each nested o2.i_2 takes its own d monitor inside it. The element
                // count comes from e.j() converted with toInt(), and the list is presized to that
                // count.
                synchronized(value.d) {
                    val count = value.e.j().toInt()
                    val list = ArrayList<Any?>(count)
                    for (index in 0 until count) {
                        // Each element is fetched with o2.i_2.i(e, index), resolved with a(e) and
                        // converted recursively, so nested o2.i_2 elements become nested
                        // ArrayLists.
                        list.add(toNativeValue(o2.i_2.i(value.e, index).a(value.e)))
                    }
                    return list
                }
            }
            return value
        }

        @JvmStatic
        fun unwrapFutureValue(value: Any?): Any? {
            // Because of the elvis operator, an xc.t0 whose a is null returns the wrapper itself
            // rather than null; any other value, null included, is returned unchanged.
            return (value as? xc.t0)?.a ?: value
        }

        @JvmStatic
        fun logWarning(tag: String?, message: String?, exception: Exception?) {
            // tag, message and exception may all be null; with a null exception the logged text is
            // just message, because formatMessageWithStack then leaves it untouched.
            Log.w(tag, formatMessageWithStack(message, exception))
        }

        @JvmStatic
        fun writeBundle(parcel: Parcel, id: Int, bundle: Bundle?) {
            // A null bundle writes nothing at all, not even the id word, so the field is simply
            // absent from the parcel.
            bundle ?: return
            // beginHeader reserves the size word and finishHeader fills it in once writeBundle has
            // advanced the position; the two calls must bracket the payload with the same start
            // value.
            val start = beginHeader(parcel, id)
            parcel.writeBundle(bundle)
            finishHeader(parcel, start)
        }

        @JvmStatic
        fun writeBinder(parcel: Parcel, id: Int, binder: IBinder?) {
            // Same bracketing as writeBundle; writeStrongBinder writes the binder itself as the
            // payload.
            binder ?: return
            val start = beginHeader(parcel, id)
            parcel.writeStrongBinder(binder)
            finishHeader(parcel, start)
        }

        @JvmStatic
        fun writeParcelable(parcel: Parcel, id: Int, parcelable: Parcelable?, flags: Int) {
            parcelable ?: return
            // flags go unchanged to the parcelable's own writeToParcel; a null parcelable produces
            // no field.
            val start = beginHeader(parcel, id)
            parcelable.writeToParcel(parcel, flags)
            finishHeader(parcel, start)
        }

        @JvmStatic
        fun writeString(parcel: Parcel, id: Int, value: String?) {
            // A null string writes no field; a non-null one is bracketed by the header calls like
            // the other writers.
            value ?: return
            val start = beginHeader(parcel, id)
            parcel.writeString(value)
            finishHeader(parcel, start)
        }

        @JvmStatic
        fun writeParcelableArray(parcel: Parcel, id: Int, parcelables: Array<out Parcelable?>?, flags: Int) {
            // Layout: the element count, then for each element either a single 0 or a size word
            // followed by that element's data. Example: [A, null] gives count 2, A's size and
            // data, then 0.
            parcelables ?: return
            val start = beginHeader(parcel, id)
            val length = parcelables.size
            parcel.writeInt(length)
            for (index in 0 until length) {
                val parcelable = parcelables[index]
                // A null element takes only one int, so a reader has to check that word before
                // trying to read an element.
                if (parcelable == null) {
                    parcel.writeInt(0)
                } else {
                    writeParcelableWithSize(parcel, parcelable, flags)
                }
            }
            finishHeader(parcel, start)
        }

        @JvmStatic
        fun writeParcelableList(parcel: Parcel, id: Int, list: List<*>?) {
            // A null list writes no field; an empty list still writes the header and a count of 0.
            list ?: return
            val start = beginHeader(parcel, id)
            val size = list.size
            parcel.writeInt(size)
            for (index in 0 until size) {
                // Every element is cast to Parcelable?, so a non-Parcelable element throws
                // ClassCastException after the header and the earlier elements have already been
                // written.
                val parcelable = list[index] as Parcelable?
                if (parcelable == null) {
                    parcel.writeInt(0)
                } else {
                    // Elements here are always written with flags 0, unlike writeParcelableArray,
                    // which passes its caller's flags through.
                    writeParcelableWithSize(parcel, parcelable, 0)
                }
            }
            finishHeader(parcel, start)
        }

        /** Writes a field header with a size placeholder and returns the position where the field data starts. */
        @JvmStatic
        fun beginHeader(parcel: Parcel, id: Int): Int {
            // id or -65536 sets the upper 16 bits to 0xFFFF, the same marker writeSizedHeader uses
            // when the size needs its own word; the 0 after it is the placeholder finishHeader
            // overwrites. Starting at position 0, this returns 8.
            parcel.writeInt(id or -65536)
            parcel.writeInt(0)
            return parcel.dataPosition()
        }

        @JvmStatic
        fun buildBillingResult(reason: Int, type: Int, result: com.android.billingclient.api.c_2): f3_2 {
            // The inner l3_2 gets result.a, result.b and reason, then the outer f3_2 gets the
            // built details and type. Each setter call is preceded by f() on the same builder, and
            // the casts of builder.e assume it holds the message type being built.
            val builder = f3_2.p()
            val detailsBuilder = l3_2.o()
            val code = result.a
            detailsBuilder.f()
            l3_2.q(detailsBuilder.e as l3_2, code)
            val message = result.b
            detailsBuilder.f()
            l3_2.r(detailsBuilder.e as l3_2, message)
            detailsBuilder.f()
            l3_2.s(detailsBuilder.e as l3_2, reason)
            builder.f()
            f3_2.s(builder.e as f3_2, detailsBuilder.a() as l3_2)
            builder.f()
            f3_2.o(builder.e as f3_2, type)
            return builder.a() as f3_2
        }

        @JvmStatic
        fun formatIndexPrefix(index: Int, prefix: String): String {
            // An index of 0 or less is passed with prefix to y6.n0_2.b and yields an empty string.
            // Otherwise the two are concatenated, so ("item", 3) gives "item3".
            if (index <= 0) {
                y6.n0_2.b(prefix, "index out of range for prefix")
                return ""
            }
            return prefix + index
        }

        @JvmStatic
        fun writeParcelableWithSize(parcel: Parcel, parcelable: Parcelable, flags: Int) {
            // Trace: at position 100 a placeholder 1 is written, the data starts at 104 and ends
            // at 124, then position 100 is overwritten with 20 and writing resumes at 124. The
            // final word is the payload size, not 1.
            val dataPosition = parcel.dataPosition()
            parcel.writeInt(1)
            val dataPosition2 = parcel.dataPosition()
            parcelable.writeToParcel(parcel, flags)
            val dataPosition3 = parcel.dataPosition()
            // Seeking back and then restoring dataPosition3 leaves the parcel positioned after the
            // payload, so later writes do not overwrite it.
            parcel.setDataPosition(dataPosition)
            parcel.writeInt(dataPosition3 - dataPosition2)
            parcel.setDataPosition(dataPosition3)
        }

        @JvmStatic
        fun buildResponseCode(code: Int): i3_2 {
            // Same f()-before-setter pattern as buildBillingResult, with code as the only field
            // set.
            val builder = i3_2.o()
            builder.f()
            i3_2.q(builder.e as i3_2, code)
            return builder.a() as i3_2
        }

        @JvmStatic
        fun finishHeader(parcel: Parcel, start: Int) {
            // Trace: beginHeader returned 8 and the payload ended at 20, so 12 is written at
            // position 4 (start − 4, the placeholder) and the position goes back to 20.
            val dataPosition = parcel.dataPosition()
            parcel.setDataPosition(start - 4)
            parcel.writeInt(dataPosition - start)
            parcel.setDataPosition(dataPosition)
        }

        /** Writes a field header with a known size; small sizes are packed into the upper half of the id word. */
        @JvmStatic
        fun writeSizedHeader(parcel: Parcel, id: Int, size: Int) {
            // Short form packs the size into the upper 16 bits. A size of exactly 65535 would
            // produce the 0xFFFF marker, so it has to use the long form too. Example: id 3, size 8
            // gives 0x00080003; size 70000 gives 0xFFFF0003 followed by 70000.
            if (size >= 65535) {
                parcel.writeInt(id or -65536)
                parcel.writeInt(size)
            } else {
                parcel.writeInt(id or (size shl 16))
            }
        }

        /**
         * Byte is signed, so this is true for 0x00–0x7F and 0xC0–0xFF and false for 0x80–0xBF
         * (−128 to −65); 0xBF is −65 and fails, 0xC0 is −64 and passes.
         */
        @JvmStatic
        fun isSingleOrLeadByte(value: Byte): Boolean = value > -65

        @JvmStatic
        fun formatMessageWithStack(message: String?, error: Throwable?): String? {
            var result = message
            // Example: message "Fetch failed" with an UnknownHostException in the chain gives
            // "Fetch failed\n  UnknownHostException (no network)\n". Every line of the error text
            // is indented by two spaces. Because the message is interpolated, a null message
            // becomes the text "null" when an error is appended.
            getRootErrorMessage(error)?.takeIf { !TextUtils.isEmpty(it) }?.let { rootError ->
                result = "$message\n  ${rootError.replace("\n", "\n  ")}\n"
            }
            return result
        }

        /** Adds the solver constraints for the horizontal (orientation 0) or vertical chains of a container. */
        @JvmStatic
        fun applyChainConstraints(container: v.e, system: t.d_2, widgets: ArrayList<v.d_2>?, orientation: Int) {
            // Orientation 0 reads B0 and E0 with anchor offset 0, and any other value reads C0 and
            // D0 with offset 2. Throughout, S[offset] is treated as a widget's begin anchor and
            // S[offset + 1] as its end anchor.
            val chainCount: Int
            val chains: Array<v.b_2>
            val offset: Int
            if (orientation == 0) {
                chainCount = container.B0
                chains = container.E0
                offset = 0
            } else {
                chainCount = container.C0
                chains = container.D0
                offset = 2
            }
            // Each chain goes through two phases. A one-time scan, guarded by chainHead.q, caches
            // summary fields on the chain head. The constraint pass then runs only when widgets is
            // null or contains the chain's first widget.
            for (chainIndex in 0 until chainCount) {
                val chainHead = chains[chainIndex]
                val defined = chainHead.q
                val first = chainHead.a
                if (!defined) {
                    val chainOrientation = chainHead.l
                    // The scan uses the chain's own orientation l times 2 for its anchor offset,
                    // not the method's orientation argument.
                    var anchorOffset = chainOrientation * 2
                    var widget = first
                    var previous = widget
                    var done = false
                    while (!done) {
                        // i counts every widget walked, including those whose j0 is 8. p0 and o0
                        // are cleared first so links left over from an earlier scan do not
                        // survive.
                        chainHead.i++
                        widget.p0[chainOrientation] = null
                        widget.o0[chainOrientation] = null
                        val anchors = widget.S
                        // Widgets with j0 equal to 8 skip the bookkeeping: b records the first
                        // other widget and d is overwritten each time, so it ends up holding the
                        // last one.
                        if (widget.j0 != 8) {
                            widget.k(chainOrientation)
                            anchors[anchorOffset].e()
                            anchors[anchorOffset + 1].e()
                            anchors[anchorOffset].e()
                            anchors[anchorOffset + 1].e()
                            if (chainHead.b == null) {
                                chainHead.b = widget
                            }
                            chainHead.d = widget
                            val behaviour = widget.V[chainOrientation]
                            // Widgets with behaviour 3 and matchDefault 0, 3 or 2 are counted in
                            // j, and positive weights are added to k. Example: weights 1, 2 and −1
                            // give j = 3 and k = 3.
                            if (behaviour == 3) {
                                val matchDefault = widget.u[chainOrientation]
                                if (matchDefault == 0 || matchDefault == 3 || matchDefault == 2) {
                                    chainHead.j++
                                    val weight = widget.n0[chainOrientation]
                                    if (weight > 0.0f) {
                                        chainHead.k += weight
                                    }
                                    // Only matchDefault 0 or 3 widgets join list h. A negative
                                    // weight sets n and any other weight sets o; p later becomes
                                    // true only when both were seen.
                                    if (widget.j0 != 8 && behaviour == 3 && (matchDefault == 0 || matchDefault == 3)) {
                                        if (weight < 0.0f) {
                                            chainHead.n = true
                                        } else {
                                            chainHead.o = true
                                        }
                                        if (chainHead.h == null) {
                                            chainHead.h = ArrayList()
                                        }
                                        chainHead.h.add(widget)
                                    }
                                    // f keeps the first matched widget and g the latest, and o0
                                    // links each matched widget to the next one in chain order.
                                    if (chainHead.f == null) {
                                        chainHead.f = widget
                                    }
                                    val lastMatch = chainHead.g
                                    if (lastMatch != null) {
                                        lastMatch.o0[chainOrientation] = widget
                                    }
                                    chainHead.g = widget
                                }
                            }
                        }
                        if (previous !== widget) {
                            // p0 links each widget forward to the one that follows it; the check
                            // skips the first step, where previous and widget are the same.
                            previous.p0[chainOrientation] = widget
                        }
                        // The next widget counts only if the link is mutual. Example: A's end
                        // targets B and B's begin targets A, so next is B; if B's begin points
                        // elsewhere, the chain ends at A.
                        val nextTarget = anchors[anchorOffset + 1].f
                        var next: v.d_2?
                        if (nextTarget != null) {
                            val candidate = nextTarget.d
                            val backTarget = candidate.S[anchorOffset].f
                            next = if (backTarget == null || backTarget.d !== widget) null else candidate
                        } else {
                            next = null
                        }
                        // With no next widget, widget stays on the current one, so after the loop
                        // it is the chain's last widget and is stored as c.
                        if (next == null) {
                            next = widget
                            done = true
                        }
                        previous = widget
                        widget = next
                    }
                    // e() is called on the first visible widget's begin anchor and, after
                    // anchorOffset++, on the last visible widget's end anchor.
                    val firstVisible = chainHead.b
                    if (firstVisible != null) {
                        firstVisible.S[anchorOffset].e()
                    }
                    val lastVisible = chainHead.d
                    if (lastVisible != null) {
                        anchorOffset++
                        lastVisible.S[anchorOffset].e()
                    }
                    chainHead.c = widget
                    // The head that supplies chain style and bias is the last widget only for
                    // orientation 0 with m set; otherwise it is the first widget.
                    if (chainOrientation == 0 && chainHead.m) {
                        chainHead.e = widget
                    } else {
                        chainHead.e = first
                    }
                    chainHead.p = chainHead.o && chainHead.n
                }
                // q is set even when the widgets filter excludes this chain, so later calls skip
                // the scan.
                chainHead.q = true
                if (widgets == null || widgets.contains(first)) {
                    val last = chainHead.c
                    val firstVisible = chainHead.b
                    var lastVisible = chainHead.d
                    val head = chainHead.e
                    var totalWeights = chainHead.k
                    // Wrap content is detected by container.V[orientation] equal to 2, and the
                    // head's l0 or m0 selects among the three chain styles named by the locals: 0,
                    // 1 and 2.
                    val isWrapContent = container.V[orientation] == 2
                    val chainStyle = if (orientation == 0) head.l0 else head.m0
                    val isSpread = chainStyle == 0
                    val isSpreadInside = chainStyle == 1
                    val isPacked = chainStyle == 2
                    var widget = first
                    var done = false
                    val containerAnchors = container.S
                    while (!done) {
                        val begin = widget.S[offset]
                        // Strength starts at 1 for packed and 4 otherwise. It becomes 8 for packed
                        // widgets that are neither first nor first visible, and 5 for a
                        // match-spread widget in a non-packed chain.
                        var strength = if (isPacked) 1 else 4
                        var margin = begin.e()
                        val behaviours = widget.V
                        val isMatchSpread = behaviours[orientation] == 3 && widget.u[orientation] == 0
                        val beginTarget = begin.f
                        // For widgets after the first, the target anchor's own e() is added to the
                        // margin.
                        if (beginTarget != null && widget !== first) {
                            margin = beginTarget.e() + margin
                        }
                        if (isPacked && widget !== first && widget !== firstVisible) {
                            strength = 8
                        }
                        val target = begin.f
                        if (target != null) {
                            // The first visible widget uses strength 6 in system.f, every other
                            // widget 8; system.e then uses finalStrength, which is raised to 5 for
                            // the first visible widget of a packed chain whose U flag is set.
                            if (widget === firstVisible) {
                                system.f(begin.i, target.i, margin, 6)
                            } else {
                                system.f(begin.i, target.i, margin, 8)
                            }
                            if (isMatchSpread && !isPacked) {
                                strength = 5
                            }
                            val finalStrength =
                                if (widget === firstVisible && isPacked && widget.U[orientation]) 5 else strength
                            system.e(begin.i, begin.f.i, margin, finalStrength)
                        }
                        val anchors = widget.S
                        // In wrap-content mode, each widget with j0 not 8 and behaviour 3 gets a
                        // zero-margin f between its end and begin, and every widget gets one from
                        // its begin to the container's begin.
                        if (isWrapContent) {
                            if (widget.j0 != 8 && behaviours[orientation] == 3) {
                                system.f(anchors[offset + 1].i, anchors[offset].i, 0, 5)
                            }
                            system.f(anchors[offset].i, containerAnchors[offset].i, 0, 8)
                        }
                        // The walk advances under the same mutual-link rule as the scan, ending at
                        // the first widget whose successor does not point back.
                        val nextTarget = anchors[offset + 1].f
                        var next: v.d_2? = null
                        if (nextTarget != null) {
                            val candidate = nextTarget.d
                            val backTarget = candidate.S[offset].f
                            if (backTarget != null && backTarget.d === widget) {
                                next = candidate
                            }
                        }
                        if (next != null) {
                            widget = next
                        } else {
                            done = true
                        }
                    }
                    // The end constraint is added only when the last widget's end anchor has a
                    // target. A match-spread last visible widget tied to the container gets
                    // strength 5, a packed chain tied to the container gets 4, and a g call with
                    // strength 6 always follows.
                    if (lastVisible != null) {
                        val endIndex = offset + 1
                        if (last.S[endIndex].f != null) {
                            val end = lastVisible.S[endIndex]
                            if (lastVisible.V[orientation] == 3 && lastVisible.u[orientation] == 0 && !isPacked &&
                                end.f.d === container
                            ) {
                                system.e(end.i, end.f.i, -end.e(), 5)
                            } else if (isPacked) {
                                val endTarget = end.f
                                if (endTarget.d === container) {
                                    system.e(end.i, endTarget.i, -end.e(), 4)
                                }
                            }
                            system.g(end.i, last.S[endIndex].f.i, -end.e(), 6)
                        }
                    }
                    // In wrap-content mode, the container's end is tied to the last widget's end
                    // with that anchor's margin and strength 8.
                    if (isWrapContent) {
                        val endIndex = offset + 1
                        val containerEnd = containerAnchors[endIndex].i
                        val lastEnd = last.S[endIndex]
                        system.f(containerEnd, lastEnd.i, lastEnd.e(), 8)
                    }
                    // Weight rows are only built when list h holds more than one widget.
                    val weightedWidgets = chainHead.h
                    if (weightedWidgets != null) {
                        val count = weightedWidgets.size
                        if (count > 1) {
                            // When only negative weights were seen (n without p), totalWeights
                            // becomes the match count j, so each such widget later counts as
                            // weight 1.
                            if (chainHead.n && !chainHead.p) {
                                totalWeights = chainHead.j.toFloat()
                            }
                            var previousWeighted: v.d_2? = null
                            var previousWeight = 0.0f
                            for (index in 0 until count) {
                                val current = weightedWidgets[index]
                                var weight = current.n0[orientation]
                                val currentAnchors = current.S
                                // With both signs present, a negatively weighted widget gets a
                                // zero-margin e with strength 4 and is skipped, so it never
                                // becomes previousWeighted.
                                if (weight < 0.0f) {
                                    if (chainHead.p) {
                                        system.e(currentAnchors[offset + 1].i, currentAnchors[offset].i, 0, 4)
                                        continue
                                    }
                                    weight = 1.0f
                                }
                                // A zero weight gets strength 8 between its own end and begin and
                                // does not update previousWeighted or previousWeight.
                                if (weight == 0.0f) {
                                    system.e(currentAnchors[offset + 1].i, currentAnchors[offset].i, 0, 8)
                                } else {
                                    if (previousWeighted != null) {
                                        val previousAnchors = previousWeighted.S
                                        val previousBegin = previousAnchors[offset].i
                                        val endIndex = offset + 1
                                        val previousEnd = previousAnchors[endIndex].i
                                        val currentBegin = currentAnchors[offset].i
                                        val currentEnd = currentAnchors[endIndex].i
                                        // Each row links a weighted widget to the previous one.
                                        // totalWeights cancels out, so ratio = previousWeight /
                                        // weight; example: weights 1 and 2 with total 3 give
                                        // (1/3)/(2/3) = 0.5, set as coefficients +1, −1, +0.5,
                                        // −0.5.
                                        val row = system.l()
                                        row.b = 0.0f
                                        if (totalWeights != 0.0f && previousWeight != weight) {
                                            if (previousWeight == 0.0f) {
                                                row.d.g(previousBegin, 1.0f)
                                                row.d.g(previousEnd, -1.0f)
                                            } else if (weight == 0.0f) {
                                                row.d.g(currentBegin, 1.0f)
                                                row.d.g(currentEnd, -1.0f)
                                            } else {
                                                val ratio = previousWeight / totalWeights / (weight / totalWeights)
                                                row.d.g(previousBegin, 1.0f)
                                                row.d.g(previousEnd, -1.0f)
                                                row.d.g(currentEnd, ratio)
                                                row.d.g(currentBegin, -ratio)
                                            }
                                        } else {
                                            // With a total of zero or equal weights, the
                                            // coefficients are ±1 on both widgets.
                                            row.d.g(previousBegin, 1.0f)
                                            row.d.g(previousEnd, -1.0f)
                                            row.d.g(currentEnd, 1.0f)
                                            row.d.g(currentBegin, -1.0f)
                                        }
                                        system.c(row)
                                    }
                                    previousWeight = weight
                                    previousWeighted = current
                                }
                            }
                        }
                    }
                    // A packed chain, or one with a single visible widget, is centered once
                    // between the chain's begin and end targets using the head's g0 or h0 bias and
                    // strength 7; the end anchor switches to the last visible widget when there is
                    // one.
                    if (firstVisible != null && (firstVisible === lastVisible || isPacked)) {
                        val begin = first.S[offset]
                        val endIndex = offset + 1
                        var end = last.S[endIndex]
                        val beginTarget = begin.f?.i
                        val endTarget = end.f?.i
                        val firstBegin = firstVisible.S[offset]
                        if (lastVisible != null) {
                            end = lastVisible.S[endIndex]
                        }
                        if (beginTarget != null && endTarget != null) {
                            val bias = if (orientation == 0) head.g0 else head.h0
                            val beginMargin = firstBegin.e()
                            val endMargin = end.e()
                            system.b(firstBegin.i, beginTarget, beginMargin, bias, endTarget, end.i, endMargin, 7)
                        }
                    } else if (isSpread && firstVisible != null) {
                        val matchCount = chainHead.j
                        // fixedEquality holds when j > 0 and every walked widget was also counted
                        // as a match (i == j); it raises strength from 5 to 8.
                        val fixedEquality = matchCount > 0 && chainHead.i == matchCount
                        var previousVisible = firstVisible
                        var current: v.d_2? = firstVisible
                        while (current != null) {
                            var next = current.p0[orientation]
                            // p0 links are followed past widgets whose j0 is 8, so next is the
                            // following widget that counts as visible.
                            while (next != null && next.j0 == 8) {
                                next = next.p0[orientation]
                            }
                            // A widget with no visible successor is constrained only if it is the
                            // last visible one.
                            if (next != null || current === lastVisible) {
                                val currentAnchors = current.S
                                val begin = currentAnchors[offset]
                                val beginVar = begin.i
                                var beginTarget = begin.f?.i
                                // The begin target is the previous visible widget's end, except
                                // for the first visible widget, which uses the first widget's
                                // begin target.
                                if (previousVisible !== current) {
                                    beginTarget = previousVisible.S[offset + 1].i
                                } else if (current === firstVisible) {
                                    beginTarget = first.S[offset].f?.i
                                }
                                val beginMargin = begin.e()
                                val endIndex = offset + 1
                                var endMargin = currentAnchors[endIndex].e()
                                val endAnchor: v.c_2?
                                val endTarget: t.i_2?
                                if (next != null) {
                                    val nextBegin = next.S[offset]
                                    endAnchor = nextBegin
                                    endTarget = nextBegin.i
                                } else {
                                    endAnchor = last.S[endIndex].f
                                    endTarget = endAnchor?.i
                                }
                                val endVar = currentAnchors[endIndex].i
                                if (endAnchor != null) {
                                    endMargin = endAnchor.e() + endMargin
                                }
                                // Example: previous end margin 4 and begin margin 6 give 10. The
                                // first visible widget uses only its own begin margin, and the
                                // last visible one only its own end margin.
                                var margin = previousVisible.S[endIndex].e() + beginMargin
                                if (beginVar != null && beginTarget != null && endTarget != null && endVar != null) {
                                    if (current === firstVisible) {
                                        margin = firstVisible.S[offset].e()
                                    }
                                    if (current === lastVisible) {
                                        endMargin = lastVisible.S[endIndex].e()
                                    }
                                    system.b(
                                        beginVar, beginTarget, margin, 0.5f, endTarget, endVar, endMargin,
                                        if (fixedEquality) 8 else 5
                                    )
                                }
                            }
                            // previousVisible moves only to widgets whose j0 is not 8, so hidden
                            // widgets never become a begin target.
                            if (current.j0 != 8) {
                                previousVisible = current
                            }
                            current = next
                        }
                    } else if (isSpreadInside && firstVisible != null) {
                        val matchCount = chainHead.j
                        val fixedEquality = matchCount > 0 && chainHead.i == matchCount
                        var current: v.d_2? = firstVisible
                        var previousVisible = firstVisible
                        while (current != null) {
                            var next = current.p0[orientation]
                            while (next != null && next.j0 == 8) {
                                next = next.p0[orientation]
                            }
                            // Only interior widgets are constrained here. When next is the last
                            // visible widget it is set to null, which ends the loop after this
                            // widget.
                            if (current !== firstVisible && current !== lastVisible && next != null) {
                                if (next === lastVisible) {
                                    next = null
                                }
                                val currentAnchors = current.S
                                val begin = currentAnchors[offset]
                                val beginVar = begin.i
                                val endIndex = offset + 1
                                val previousEnd = previousVisible.S[endIndex].i
                                val beginMargin = begin.e()
                                val endMargin = currentAnchors[endIndex].e()
                                val endAnchor: v.c_2?
                                val endBegin: t.i_2?
                                val endTarget: t.i_2?
                                if (next != null) {
                                    val nextBegin = next.S[offset]
                                    endAnchor = nextBegin
                                    endBegin = nextBegin.i
                                    endTarget = nextBegin.f?.i
                                } else {
                                    endAnchor = lastVisible.S[offset]
                                    endBegin = endAnchor?.i
                                    endTarget = currentAnchors[endIndex].i
                                }
                                val totalEndMargin = if (endAnchor != null) endAnchor.e() + endMargin else endMargin
                                val totalBeginMargin = previousVisible.S[endIndex].e() + beginMargin
                                // Interior widgets are centered at 0.5 with strength 8 when
                                // fixedEquality holds, else 4.
                                val strength = if (fixedEquality) 8 else 4
                                if (beginVar != null && previousEnd != null && endBegin != null && endTarget != null) {
                                    system.b(
                                        beginVar, previousEnd, totalBeginMargin, 0.5f, endBegin, endTarget,
                                        totalEndMargin, strength
                                    )
                                }
                            }
                            if (current.j0 != 8) {
                                previousVisible = current
                            }
                            current = next
                        }
                        // The outer ends are pinned separately: the first visible begin to the
                        // chain's begin target with strength 5, and the last visible end to the
                        // end target with a negated margin. A single visible widget is centered
                        // between both.
                        val firstBegin = firstVisible.S[offset]
                        val beginTarget = first.S[offset].f
                        val endIndex = offset + 1
                        val lastEnd = lastVisible.S[endIndex]
                        val endTarget = last.S[endIndex].f
                        if (beginTarget != null) {
                            if (firstVisible !== lastVisible) {
                                system.e(firstBegin.i, beginTarget.i, firstBegin.e(), 5)
                            } else if (endTarget != null) {
                                system.b(
                                    firstBegin.i, beginTarget.i, firstBegin.e(), 0.5f, lastEnd.i, endTarget.i,
                                    lastEnd.e(), 5
                                )
                            }
                        }
                        if (endTarget != null && firstVisible !== lastVisible) {
                            system.e(lastEnd.i, endTarget.i, -lastEnd.e(), 5)
                        }
                    }
                    // Spread chains with more than one visible widget also get an overall 0.5
                    // centering with strength 5; the end target comes from the last widget when it
                    // differs from the last visible one.
                    if ((isSpread || isSpreadInside) && firstVisible != null && firstVisible !== lastVisible) {
                        val firstAnchors = firstVisible.S
                        val begin = firstAnchors[offset]
                        if (lastVisible == null) {
                            lastVisible = firstVisible
                        }
                        val endIndex = offset + 1
                        var end = lastVisible.S[endIndex]
                        val beginTarget = begin.f?.i
                        val lastVisibleTarget = end.f?.i
                        var centerTarget: t.i_2? = null
                        if (last !== lastVisible) {
                            val lastTarget = last.S[endIndex].f
                            if (lastTarget != null) {
                                centerTarget = lastTarget.i
                            }
                        } else {
                            centerTarget = lastVisibleTarget
                        }
                        if (firstVisible === lastVisible) {
                            end = firstAnchors[endIndex]
                        }
                        if (beginTarget != null && centerTarget != null) {
                            val beginMargin = begin.e()
                            val endMargin = lastVisible.S[endIndex].e()
                            system.b(begin.i, beginTarget, beginMargin, 0.5f, centerTarget, end.i, endMargin, 5)
                        }
                    }
                }
            }
        }

        @JvmStatic
        fun lookupValue(tag: String?, value: String) {
            // Both null and empty tags throw, and value names the argument in the message; nothing
            // is returned.
            if (tag == null || tag.isEmpty()) {
                throw IllegalArgumentException("$value must not be empty")
            }
        }

        @JvmStatic
        fun checkTimeout(timeout: Long) {
            // Zero is accepted; only negative timeouts throw.
            require(timeout >= 0) { "timeout must be >=0" }
        }

        @JvmStatic
        fun checkNotNull(value: Any?, name: String) {
            // Only null throws; the message reads "<name> must not be null".
            value ?: throw IllegalArgumentException("$name must not be null")
        }

        @JvmStatic
        fun checkNonZero(value: Long, name: String) {
            // Only exactly 0L throws; negative values pass.
            if (value == 0L) {
                throw IllegalArgumentException("$name must not be 0")
            }
        }

        @JvmStatic
        fun checkIndexMessage(index: Int, size: Int, name: String): String {
            // Callers reach this only after a bounds check has failed. A negative index is
            // reported first; otherwise a negative size throws instead of returning; otherwise the
            // message says index exceeds size.
            return when {
                index < 0 -> o6.a_2.w("%s (%s) must not be negative", name, index)
                size < 0 -> throw IllegalArgumentException("negative size: $size")
                else -> o6.a_2.w("%s (%s) must not be greater than size (%s)", name, index, size)
            }
        }

        @JvmStatic
        fun appendObjectId(value: Any?, builder: StringBuilder) {
            if (value == null) {
                builder.append("null")
            } else {
                // getSimpleName is empty for anonymous classes, so the last segment of the full
                // name is used instead, e.g. "Foo$1". Output is the name, '{' and the identity
                // hash in hex; null appends "null".
                var simpleName = value::class.java.simpleName
                if (simpleName.isEmpty()) {
                    simpleName = value::class.java.name
                    val lastIndexOf = simpleName.lastIndexOf('.')
                    if (lastIndexOf > 0) {
                        simpleName = simpleName.substring(lastIndexOf + 1)
                    }
                }
                builder.append(simpleName)
                builder.append('{')
                builder.append(Integer.toHexString(System.identityHashCode(value)))
            }
        }

        @JvmStatic
        fun checkElementIndex(index: Int, size: Int) {
            // Valid indices are 0 until size, so index == size fails with "must be less than
            // size". A negative size only throws IllegalArgumentException when index is
            // non-negative.
            if (index >= 0 && index < size) return
            val message: String
            if (index >= 0) {
                if (size < 0) {
                    throw IllegalArgumentException("negative size: $size")
                }
                message = o6.a_2.w("%s (%s) must be less than size (%s)", "index", index, size)
            } else {
                message = o6.a_2.w("%s (%s) must not be negative", "index", index)
            }
            throw IndexOutOfBoundsException(message)
        }

        @JvmStatic
        fun checkPositionIndex(index: Int, size: Int) {
            // Unlike checkElementIndex, index == size is allowed here.
            if (index < 0 || index > size) {
                throw IndexOutOfBoundsException(checkIndexMessage(index, size, "index"))
            }
        }

        @JvmStatic
        fun checkRangeIndices(start: Int, end: Int, size: Int) {
            // Example: start 2, end 1, size 5 passes both range tests in the when and reports "end
            // index (1) must not be less than start index (2)".
            if (start < 0 || end < start || end > size) {
                throw IndexOutOfBoundsException(
                    when {
                        start < 0 || start > size -> checkIndexMessage(start, size, "start index")
                        end < 0 || end > size -> checkIndexMessage(end, size, "end index")
                        else -> o6.a_2.w(
                            "end index (%s) must not be less than start index (%s)",
                            end,
                            start
                        )
                    }
                )
            }
        }

        @JvmStatic
        fun buildPattern(part: String): String {
            // "abc" gives ".abc,.abc *".
            return ".$part,.$part *"
        }

        @JvmStatic
        fun dpToPx(value: Float, context: Context): Float {
            // densityDpi is divided by 160, so 480 dpi gives 3.0 and a value of 10 becomes 30.0;
            // at 160 dpi values are unchanged.
            return context.resources.displayMetrics.densityDpi / 160.0f * value
        }

        @JvmStatic
        fun logError(tag: String?, message: String?, error: Throwable?) {
            Log.e(tag, formatMessageWithStack(message, error))
        }

        @JvmStatic
        fun getJavaClassObject(kClass: KClass<*>): Class<*> {
            // Casting to ClassBasedDeclarationContainer throws ClassCastException for any other
            // KClass. Primitive classes are mapped to their boxed types, so a jClass named int
            // returns java.lang.Integer.
            val jClass = (kClass as ClassBasedDeclarationContainer).jClass
            if (!jClass.isPrimitive) return jClass
            return when (jClass.name) {
                "double" -> java.lang.Double::class.java
                "int" -> java.lang.Integer::class.java
                "byte" -> java.lang.Byte::class.java
                "char" -> java.lang.Character::class.java
                "long" -> java.lang.Long::class.java
                "void" -> java.lang.Void::class.java
                "boolean" -> java.lang.Boolean::class.java
                "float" -> java.lang.Float::class.java
                "short" -> java.lang.Short::class.java
                else -> jClass
            }
        }

        @JvmStatic
        fun formatProductConfig(config: u1.s_2?): String {
            // A null config or a null d gives just "[Product Config]"; otherwise d is prefixed
            // with no separator.
            return (config?.d ?: "") + "[Product Config]"
        }

        @JvmStatic
        fun readMacAddress(interfaceName: String): String? {
            return try {
                // Example: "wlan0" reads /sys/class/net/wlan0/address. The contents are returned
                // as read, without trimming.
                val path = "/sys/class/net/$interfaceName/address"
                val builder = StringBuilder(1000)
                val reader = BufferedReader(FileReader(path), 1024)
                val chars = CharArray(1024)
                // The file is read in 1024-character chunks until read returns -1.
                while (true) {
                    val read = reader.read(chars)
                    if (read == -1) break
                    builder.append(String(chars, 0, read))
                }
                reader.close()
                builder.toString()
            } catch (e: IOException) {
                null
            }
        }

        @JvmStatic
        fun getActiveNetworkInfo2(): NetworkInfo? {
            // The application instance supplies the context, so no caller context is needed.
            // activeNetworkInfo is null when no network is active.
            val connectivityManager = NitroApplication.instance.getSystemService("connectivity") as ConnectivityManager
            return connectivityManager.activeNetworkInfo
        }

        @JvmStatic
        fun getRootErrorMessage(error: Throwable?): String? {
            error ?: return null
            // The walk starts at error itself and stops when cause is null.
            val iterator = generateSequence(error, Throwable::cause).iterator()
            var hasUnknownHost: Boolean

            while (true) {
                if (!iterator.hasNext()) { hasUnknownHost = false; break }
                if (iterator.next() is UnknownHostException) { hasUnknownHost = true; break }
            }

            // Log.getStackTraceString returns an empty string for chains containing
            // UnknownHostException, so this fixed text stands in for it; otherwise
            // formatMessageWithStack would see an empty result and drop the error. Tabs become
            // four spaces.
            return if (hasUnknownHost) "UnknownHostException (no network)" else {
                Log.getStackTraceString(error).trim().replace("\t", "    ")
            }
        }

        @JvmStatic
        fun throwUnknownLibrary(name: String) {
            // Always throws; it never returns normally.
            throw IllegalArgumentException("Unknown library: $name")
        }

        @JvmStatic
        fun <T> createLazy(initializer: () -> T): Lazy<T> {
            // lazy without a mode uses synchronized initialization, so the initializer runs at
            // most once even when several threads read the value.
            return lazy(initializer)
        }
    }

    override fun a(): Any? {
        // The chained result is converted with toInt() and returned boxed as Any?.
        return p7_2.e.a().f().toInt()
    }

    override fun b(context: Context): String {
        val installerPackageName = context.packageManager.getInstallerPackageName(context.packageName)
        // A null installer returns an empty string without calling the registrar.
        return if (installerPackageName != null) FirebaseCommonRegistrar.a(installerPackageName) else ""
    }

    override fun e(key: String, value: String): String? {
        // Always null, whatever key and value are.
        return null
    }

    override fun f(container: u8.u_2): Any? {
        // container is passed straight through to the registrar lambda.
        return FirebaseInstallationsRegistrar.`_lambda$getComponents$0`(container)
    }

    fun configureConnection(connection: HttpsURLConnection, sdkName: String) {
        // Request properties must be set before the connection connects, since HttpURLConnection
        // throws IllegalStateException afterwards. Both timeouts are 60000 ms, that is 60 s.
        connection.setRequestProperty("Client-SDK", sdkName)
        connection.connectTimeout = 60000
        connection.readTimeout = 60000
        val userAgent = androidx.transition.g0_2.n
        // User-Agent is set only when g0_2.n is non-null; otherwise the connection keeps its
        // default.
        if (userAgent != null)
            connection.setRequestProperty("User-Agent", userAgent)
    }

    override fun h(): Any? {
        // A new map is made on every call. With no comparator, keys are ordered by their natural
        // ordering, so a null key throws NullPointerException and a non-Comparable key fails with
        // ClassCastException.
        return ConcurrentSkipListMap<Any?, Any?>()
    }
}
