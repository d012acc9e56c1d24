/*
 * A CheckBox configurable through the DynamicView methods. Each layout, padding, margin,
 * background, elevation and coordinator setter passes this view and the raw value to the matching
 * ViewAttributeApplier helper. Its setContent differs from the button's: it does not skip null, it
 * sets visibility first, and only String content supplies the label, translated through
 * Utils.getTranslatedText.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import app.render.helpers.ViewAttributeApplier;

import com.quaravex.nitro.tools.Utils;

public class DynamicCheckBox extends androidx.appcompat.widget.AppCompatCheckBox implements DynamicView {

    public DynamicCheckBox(Context context) {
        super(context);
    }

    public DynamicCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Final, like every attribute setter here, so subclasses keep the ViewAttributeApplier
     * mapping.
     */
    @Override
    public final void setGradientBackground(String value) {
        ViewAttributeApplier.setGradientBackground(this, value);
    }

    @Override
    public final void setDimenHeight(String value) {
        ViewAttributeApplier.setHeightDimen(this, value);
    }

    @Override
    public final void setDimenWidth(String value) {
        ViewAttributeApplier.setWidthDimen(this, value);
    }

    @Override
    public final void setWidth(String value) {
        ViewAttributeApplier.setWidth(this, value);
    }

    @Override
    public final void setHeight(String value) {
        ViewAttributeApplier.setHeight(this, value);
    }

    @Override
    public final void setMarginTop(String value) {
        ViewAttributeApplier.setMarginTop(this, value);
    }

    @Override
    public final void setMarginRight(String value) {
        ViewAttributeApplier.setMarginRight(this, value);
    }

    @Override
    public final void setMarginLeft(String value) {
        ViewAttributeApplier.setMarginLeft(this, value);
    }

    @Override
    public final void setMarginBottom(String value) {
        ViewAttributeApplier.setMarginBottom(this, value);
    }

    @Override
    public final void setPaddingTop(String value) {
        ViewAttributeApplier.setPaddingTop(this, value);
    }

    @Override
    public final void setPaddingRight(String value) {
        ViewAttributeApplier.setPaddingRight(this, value);
    }

    @Override
    public final void setPaddingLeft(String value) {
        ViewAttributeApplier.setPaddingLeft(this, value);
    }

    @Override
    public final void setPaddingBottom(String value) {
        ViewAttributeApplier.setPaddingBottom(this, value);
    }

    @Override
    public final void setPadding(String value) {
        ViewAttributeApplier.setPadding(this, value);
    }

    /**
     * In the int overloads, setPadding(int) goes to setPaddingAll and each side goes to its Dp
     * helper, with the value unchanged.
     */
    @Override
    public final void setPadding(int px) {
        ViewAttributeApplier.setPaddingAll(this, px);
    }

    @Override
    public final void setPaddingTop(int px) {
        ViewAttributeApplier.setPaddingTopDp(this, px);
    }

    @Override
    public final void setPaddingRight(int px) {
        ViewAttributeApplier.setPaddingRightDp(this, px);
    }

    @Override
    public final void setPaddingLeft(int px) {
        ViewAttributeApplier.setPaddingLeftDp(this, px);
    }

    @Override
    public final void setPaddingBottom(int px) {
        ViewAttributeApplier.setPaddingBottomDp(this, px);
    }

    /**
     * A String overload beside View.setBackgroundColor(int); an int argument still reaches the
     * platform method.
     */
    @Override
    public final void setBackgroundColor(String color) {
        ViewAttributeApplier.setBackgroundColor(this, color);
    }

    /**
     * Expects a drawable resource name and forwards it to setBackgroundDrawable.
     */
    @Override
    public final void setBackgroundResourceName(String resourceName) {
        ViewAttributeApplier.setBackgroundDrawable(this, resourceName);
    }

    @Override
    public final void setDimenPaddingStart(String resourceName) {
        ViewAttributeApplier.setPaddingStartDimen(this, resourceName);
    }

    @Override
    public final void setDimenPaddingEnd(String resourceName) {
        ViewAttributeApplier.setPaddingEndDimen(this, resourceName);
    }

    /**
     * Forwards the raw flag string to setAppBarScrollFlags without parsing it here.
     */
    @Override
    public final void setScrollFlags(String scrollFlags) {
        ViewAttributeApplier.setAppBarScrollFlags(this, scrollFlags);
    }

    /**
     * Only an exact empty string hides the box; null and non-String values leave it visible.
     * Example: null gives VISIBLE with the text unchanged. "" gives GONE and still passes "" to
     * Utils.getTranslatedText. "terms" gives VISIBLE and the translation of "terms".
     */
    @Override
    public void setContent(Object content) {
        this.setVisibility("".equals(content) ?  View.GONE : View.VISIBLE);
        // Any non-String content, such as an Integer, keeps the previous label.
        if (content instanceof String) {
            this.setText(Utils.getTranslatedText((String) content));
        }
    }

    /**
     * String overload beside View.setElevation(float).
     */
    @Override
    public final void setElevation(String elevationDp) {
        ViewAttributeApplier.setElevation(this, elevationDp);
    }

    @Override
    public final void setCollapseMode(String collapseMode) {
        ViewAttributeApplier.setCollapseMode(this, collapseMode);
    }

    @Override
    public final void setAnimateLayoutChanges(String animateLayoutChanges) {
        ViewAttributeApplier.setLayoutAnimate(this, animateLayoutChanges);
    }

    @Override
    public final void setCoordinatorBehavior(String behavior) {
        ViewAttributeApplier.setBehavior(this, behavior);
    }

    /**
     * Delegates to DynamicViewContent.translateById with this view as the first argument.
     */
    @Override
    public final String getTranslatedStringById(int stringResId) {
        return DynamicViewContent.translateById(this, stringResId);
    }

}
