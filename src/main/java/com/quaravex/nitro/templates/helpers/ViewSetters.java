/*
 * Static setters that each take a view and a raw value and pass both unchanged to one
 * ViewAttributeApplier member, adding no checks or state of their own. Several setters reach an
 * applier member with a different name, so the two sides cannot be matched by name alone.
 * setPadding and the four single-side padding setters come in int and String overloads. Java picks
 * between them by the static type of the value argument, and each overload calls a different
 * applier member.
 */
package com.quaravex.nitro.templates.helpers;

import app.render.helpers.ViewAttributeApplier;

import com.quaravex.nitro.interfaces.ConfigurableView;

/**
 * The view attribute setters under the names RenderableLinearLayout uses; each forwards to the
 * ViewAttributeApplier member that the matching ConfigurableView setter uses.
 */
public class ViewSetters {

    public static void setAnimateLayoutChanges(ConfigurableView view, String value) {
        ViewAttributeApplier.setLayoutAnimate(view, value);
    }

    /**
     * Although named for a resource name, the value goes to setBackgroundDrawable exactly as
     * given; nothing is resolved here.
     */
    public static void setBackgroundResourceName(ConfigurableView view, String value) {
        ViewAttributeApplier.setBackgroundDrawable(view, value);
    }

    public static void setCollapseMode(ConfigurableView view, String value) {
        ViewAttributeApplier.setCollapseMode(view, value);
    }

    public static void setCoordinatorBehavior(ConfigurableView view, String value) {
        ViewAttributeApplier.setBehavior(view, value);
    }

    /**
     * The Dimen setters call applier members ending in Dimen, e.g. setHeightDimen, whereas
     * setHeight below calls the applier's setHeight.
     */
    public static void setDimenHeight(ConfigurableView view, String value) {
        ViewAttributeApplier.setHeightDimen(view, value);
    }

    public static void setDimenPaddingEnd(ConfigurableView view, String value) {
        ViewAttributeApplier.setPaddingEndDimen(view, value);
    }

    public static void setDimenPaddingStart(ConfigurableView view, String value) {
        ViewAttributeApplier.setPaddingStartDimen(view, value);
    }

    public static void setDimenWidth(ConfigurableView view, String value) {
        ViewAttributeApplier.setWidthDimen(view, value);
    }

    public static void setElevation(ConfigurableView view, String value) {
        ViewAttributeApplier.setElevation(view, value);
    }

    public static void setGradientBackground(ConfigurableView view, String value) {
        ViewAttributeApplier.setGradientBackground(view, value);
    }

    public static void setHeight(ConfigurableView view, String value) {
        ViewAttributeApplier.setHeight(view, value);
    }

    public static void setMarginBottom(ConfigurableView view, String value) {
        ViewAttributeApplier.setMarginBottom(view, value);
    }

    /**
     * Start and end margins go to setMarginStart2 and setMarginEnd2, while top and bottom use
     * setMarginTop and setMarginBottom.
     */
    public static void setMarginStart(ConfigurableView view, String value) {
        ViewAttributeApplier.setMarginStart2(view, value);
    }

    public static void setMarginEnd(ConfigurableView view, String value) {
        ViewAttributeApplier.setMarginEnd2(view, value);
    }

    public static void setMarginTop(ConfigurableView view, String value) {
        ViewAttributeApplier.setMarginTop(view, value);
    }

    /**
     * An int value selects this overload and setPaddingAll; a String value selects
     * setPadding(view, String) near the end, which calls the applier's setPadding.
     */
    public static void setPadding(ConfigurableView view, int value) {
        ViewAttributeApplier.setPaddingAll(view, value);
    }

    /**
     * The int side setters call the Dp-suffixed members, e.g. setPaddingBottom(view, 8) reaches
     * setPaddingBottomDp(view, 8).
     */
    public static void setPaddingBottom(ConfigurableView view, int value) {
        ViewAttributeApplier.setPaddingBottomDp(view, value);
    }

    public static void setPaddingLeft(ConfigurableView view, int value) {
        ViewAttributeApplier.setPaddingLeftDp(view, value);
    }

    public static void setPaddingRight(ConfigurableView view, int value) {
        ViewAttributeApplier.setPaddingRightDp(view, value);
    }

    public static void setPaddingTop(ConfigurableView view, int value) {
        ViewAttributeApplier.setPaddingTopDp(view, value);
    }

    /**
     * Scroll flags go to setAppBarScrollFlags.
     */
    public static void setScrollFlags(ConfigurableView view, String value) {
        ViewAttributeApplier.setAppBarScrollFlags(view, value);
    }

    public static void setWidth(ConfigurableView view, String value) {
        ViewAttributeApplier.setWidth(view, value);
    }

    public static void setPadding(ConfigurableView view, String value) {
        ViewAttributeApplier.setPadding(view, value);
    }

    /**
     * The String side setters reach applier members of the same name, unlike the int overloads
     * above.
     */
    public static void setPaddingBottom(ConfigurableView view, String value) {
        ViewAttributeApplier.setPaddingBottom(view, value);
    }

    public static void setPaddingLeft(ConfigurableView view, String value) {
        ViewAttributeApplier.setPaddingLeft(view, value);
    }

    public static void setPaddingRight(ConfigurableView view, String value) {
        ViewAttributeApplier.setPaddingRight(view, value);
    }

    public static void setPaddingTop(ConfigurableView view, String value) {
        ViewAttributeApplier.setPaddingTop(view, value);
    }
}
