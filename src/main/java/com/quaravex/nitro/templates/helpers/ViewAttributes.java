/*
 * Exposes attribute setters under applyX names, each mapping to exactly one ViewAttributeApplier
 * call with no logic of its own. Several names differ from their targets, and the comments below
 * mark those pairings. The int overloads go to the ...Dp members; the String ones go to the
 * ...Dimen or unsuffixed members.
 */
package com.quaravex.nitro.templates.helpers;

import app.render.helpers.ViewAttributeApplier;

import com.quaravex.nitro.interfaces.ConfigurableView;

/**
 * The view attribute setters under the names RenderableCollapsingToolbar uses (applyX for its
 * setX); each forwards to the ViewAttributeApplier member that the ConfigurableView setX uses.
 */
public class ViewAttributes {

    public static void applyHeight(ConfigurableView view, String value) {
        ViewAttributeApplier.setHeight(view, value);
    }

    public static void applyWidth(ConfigurableView view, String value) {
        ViewAttributeApplier.setWidth(view, value);
    }

    public static void applyGradientBackground(ConfigurableView view, String value) {
        ViewAttributeApplier.setGradientBackground(view, value);
    }

    /**
     * Visibility is applied through setLayoutAnimate, not through a member named for visibility.
     */
    public static void applyVisibility(ConfigurableView view, String value) {
        ViewAttributeApplier.setLayoutAnimate(view, value);
    }

    /**
     * Goes to setBackgroundColor2, the same target ViewPropertyBinder.setBackgroundColor2 uses.
     */
    public static void applyBackgroundColor(ConfigurableView view, String value) {
        ViewAttributeApplier.setBackgroundColor2(view, value);
    }

    /**
     * A drawable resource name reaches setBackgroundDrawable.
     */
    public static void applyDrawableResourceName(ConfigurableView view, String value) {
        ViewAttributeApplier.setBackgroundDrawable(view, value);
    }

    public static void applyElevation(ConfigurableView view, String value) {
        ViewAttributeApplier.setElevation(view, value);
    }

    /**
     * The name puts Dimen first, unlike applyHeightDimen, but both go to ...Dimen members.
     */
    public static void applyDimenWidth(ConfigurableView view, String value) {
        ViewAttributeApplier.setWidthDimen(view, value);
    }

    /**
     * The left margin maps to setMarginStart2, and applyMarginRight below maps to setMarginEnd2.
     * Keep the two pairings consistent if either one changes.
     */
    public static void applyMarginLeft(ConfigurableView view, String value) {
        ViewAttributeApplier.setMarginStart2(view, value);
    }

    /**
     * The int padding goes to the Dp member, while its String twin applyPaddingLeftDimen goes to
     * the unsuffixed setPaddingLeft. The right, top and bottom pairs follow the same split.
     */
    public static void applyPaddingLeft(ConfigurableView view, int value) {
        ViewAttributeApplier.setPaddingLeftDp(view, value);
    }

    public static void applyPaddingLeftDimen(ConfigurableView view, String value) {
        ViewAttributeApplier.setPaddingLeft(view, value);
    }

    public static void applyPaddingRight(ConfigurableView view, int value) {
        ViewAttributeApplier.setPaddingRightDp(view, value);
    }

    public static void applyPaddingRightDimen(ConfigurableView view, String value) {
        ViewAttributeApplier.setPaddingRight(view, value);
    }

    public static void applyPaddingTop(ConfigurableView view, int value) {
        ViewAttributeApplier.setPaddingTopDp(view, value);
    }

    public static void applyPaddingTopDimen(ConfigurableView view, String value) {
        ViewAttributeApplier.setPaddingTop(view, value);
    }

    public static void applyPaddingBottom(ConfigurableView view, int value) {
        ViewAttributeApplier.setPaddingBottomDp(view, value);
    }

    public static void applyPaddingBottomDimen(ConfigurableView view, String value) {
        ViewAttributeApplier.setPaddingBottom(view, value);
    }

    public static void applyMarginTop(ConfigurableView view, String value) {
        ViewAttributeApplier.setMarginTop(view, value);
    }

    /**
     * applyPadding takes an int for setPaddingAll and applyPaddingDimen takes a String for
     * setPadding, so the argument type at the call site chooses all-side dp or dimension padding.
     */
    public static void applyPadding(ConfigurableView view, int value) {
        ViewAttributeApplier.setPaddingAll(view, value);
    }

    public static void applyPaddingDimen(ConfigurableView view, String value) {
        ViewAttributeApplier.setPadding(view, value);
    }

    /**
     * Start and end padding exist only in String form here, mapped to the ...Dimen members.
     */
    public static void applyPaddingEnd(ConfigurableView view, String value) {
        ViewAttributeApplier.setPaddingEndDimen(view, value);
    }

    public static void applyPaddingStart(ConfigurableView view, String value) {
        ViewAttributeApplier.setPaddingStartDimen(view, value);
    }

    public static void applyHeightDimen(ConfigurableView view, String value) {
        ViewAttributeApplier.setHeightDimen(view, value);
    }

    public static void applyMarginRight(ConfigurableView view, String value) {
        ViewAttributeApplier.setMarginEnd2(view, value);
    }

    public static void applyMarginBottom(ConfigurableView view, String value) {
        ViewAttributeApplier.setMarginBottom(view, value);
    }

    /**
     * Coordinator behaviour goes to setBehavior, and the scroll flags below go to
     * setAppBarScrollFlags.
     */
    public static void applyCoordinatorBehavior(ConfigurableView view, String value) {
        ViewAttributeApplier.setBehavior(view, value);
    }

    public static void applyCollapseMode(ConfigurableView view, String value) {
        ViewAttributeApplier.setCollapseMode(view, value);
    }

    public static void applyScrollFlags(ConfigurableView view, String value) {
        ViewAttributeApplier.setAppBarScrollFlags(view, value);
    }
}
