/*
 * Static pass-throughs with the same names and parameter types as the ViewAttributeApplier members
 * they call, so a call site can switch between this class and ViewAttributeApplier by changing
 * only the class name. ViewAttributes reaches the same applier members under applyX names, so for
 * the same value the two entry points behave identically. Holds no state.
 */
package com.quaravex.nitro.templates.helpers;

import app.render.helpers.ViewAttributeApplier;

import com.quaravex.nitro.interfaces.ConfigurableView;

/**
 * The view attribute setters under the name DynamicImageView uses; each forwards to the
 * ViewAttributeApplier member of the same name.
 */
public class ViewPropertyBinder {

    /**
     * ViewAttributes.applyScrollFlags reaches this same member.
     */
    public static void setAppBarScrollFlags(ConfigurableView view, String value) {
        ViewAttributeApplier.setAppBarScrollFlags(view, value);
    }

    /**
     * Same target as ViewAttributes.applyBackgroundColor.
     */
    public static void setBackgroundColor2(ConfigurableView view, String value) {
        ViewAttributeApplier.setBackgroundColor2(view, value);
    }

    public static void setBackgroundDrawable(ConfigurableView view, String value) {
        ViewAttributeApplier.setBackgroundDrawable(view, value);
    }

    public static void setBehavior(ConfigurableView view, String value) {
        ViewAttributeApplier.setBehavior(view, value);
    }

    public static void setCollapseMode(ConfigurableView view, String value) {
        ViewAttributeApplier.setCollapseMode(view, value);
    }

    public static void setMarginBottom(ConfigurableView view, String value) {
        ViewAttributeApplier.setMarginBottom(view, value);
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

    public static void setHeightDimen(ConfigurableView view, String value) {
        ViewAttributeApplier.setHeightDimen(view, value);
    }

    /**
     * This is the member ViewAttributes.applyVisibility forwards to.
     */
    public static void setLayoutAnimate(ConfigurableView view, String value) {
        ViewAttributeApplier.setLayoutAnimate(view, value);
    }

    /**
     * End and start margins. ViewAttributes reaches them as applyMarginRight and applyMarginLeft.
     */
    public static void setMarginEnd2(ConfigurableView view, String value) {
        ViewAttributeApplier.setMarginEnd2(view, value);
    }

    public static void setMarginStart2(ConfigurableView view, String value) {
        ViewAttributeApplier.setMarginStart2(view, value);
    }

    public static void setMarginTop(ConfigurableView view, String value) {
        ViewAttributeApplier.setMarginTop(view, value);
    }

    /**
     * String padding for all sides; setPaddingAll below is the int form of the same setting.
     */
    public static void setPadding(ConfigurableView view, String value) {
        ViewAttributeApplier.setPadding(view, value);
    }

    public static void setPaddingAll(ConfigurableView view, int value) {
        ViewAttributeApplier.setPaddingAll(view, value);
    }

    public static void setPaddingBottom(ConfigurableView view, String value) {
        ViewAttributeApplier.setPaddingBottom(view, value);
    }

    /**
     * The Dp members take ints and their unsuffixed siblings take Strings, so the parameter type
     * shows which one a call site needs.
     */
    public static void setPaddingBottomDp(ConfigurableView view, int value) {
        ViewAttributeApplier.setPaddingBottomDp(view, value);
    }

    /**
     * Start and end padding exist only in the Dimen form; there is no Dp or unsuffixed variant.
     */
    public static void setPaddingEndDimen(ConfigurableView view, String value) {
        ViewAttributeApplier.setPaddingEndDimen(view, value);
    }

    public static void setPaddingLeft(ConfigurableView view, String value) {
        ViewAttributeApplier.setPaddingLeft(view, value);
    }

    public static void setPaddingRight(ConfigurableView view, String value) {
        ViewAttributeApplier.setPaddingRight(view, value);
    }

    public static void setPaddingStartDimen(ConfigurableView view, String value) {
        ViewAttributeApplier.setPaddingStartDimen(view, value);
    }

    public static void setPaddingTop(ConfigurableView view, String value) {
        ViewAttributeApplier.setPaddingTop(view, value);
    }

    public static void setPaddingTopDp(ConfigurableView view, int value) {
        ViewAttributeApplier.setPaddingTopDp(view, value);
    }

    public static void setPaddingRightDp(ConfigurableView view, int value) {
        ViewAttributeApplier.setPaddingRightDp(view, value);
    }

    public static void setPaddingLeftDp(ConfigurableView view, int value) {
        ViewAttributeApplier.setPaddingLeftDp(view, value);
    }

    /**
     * Width and height each have a plain and a ...Dimen setter, both String-typed, so the method
     * name rather than the argument type selects the target.
     */
    public static void setWidth(ConfigurableView view, String value) {
        ViewAttributeApplier.setWidth(view, value);
    }

    public static void setWidthDimen(ConfigurableView view, String value) {
        ViewAttributeApplier.setWidthDimen(view, value);
    }
}
