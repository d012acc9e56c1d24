/*
 * A Button that can be configured from string attribute values through the DynamicView methods.
 * Every layout, padding, margin, background, elevation and coordinator setter forwards this view
 * and the raw value to the matching ViewAttributeApplier helper. These setters are final, so
 * subclasses cannot change that mapping. setContent turns a content value into visibility and
 * localized text, and getTranslatedStringById defers to DynamicViewContent.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import app.render.helpers.ViewAttributeApplier;

import com.quaravex.nitro.tools.ExtensionsKt;
import com.quaravex.nitro.tools.Utils;

public class DynamicButton extends AppCompatButton implements DynamicView {

    private void _init() {

    }

    public DynamicButton(Context context) {
        super(context);
        _init();
    }

    public DynamicButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        _init();
    }

    public DynamicButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        _init();
    }

    /**
     * String overloads such as this one take the attribute value as text and leave its
     * interpretation to ViewAttributeApplier.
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

    /**
     * Overloads TextView.setWidth(int) with a String value; an int argument still selects the
     * platform method.
     */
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
     * The int overloads sit beside the View padding methods. setPadding(int) goes to
     * setPaddingAll, and the per-side variants go to the Dp helpers, with the value passed as is.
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
     * Overloads View.setBackgroundColor(int) with a String color, so callers holding an int still
     * reach the platform method.
     */
    @Override
    public final void setBackgroundColor(String color) {
        ViewAttributeApplier.setBackgroundColor(this, color);
    }

    /**
     * Takes a drawable resource name, not an id, and forwards it to setBackgroundDrawable.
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

    @Override
    public final void setScrollFlags(String scrollFlags) {
        ViewAttributeApplier.setAppBarScrollFlags(this, scrollFlags);
    }

    /**
     * Null content changes nothing. Otherwise the view hides when the content's string form is
     * empty. Text comes from ExtensionsKt.localize for an Integer, or from Utils.getLocalizedText
     * for anything else. An Integer 0 prints as "0", so it stays visible.
     */
    @Override
    public void setContent(Object content) {
        if (content != null) {
            this.setVisibility(TextUtils.isEmpty(String.valueOf(content)) ? View.GONE : View.VISIBLE);
            if (content instanceof Integer) {
                this.setText(ExtensionsKt.localize(content));
            } else {
                this.setText(Utils.getLocalizedText(content));
            }
        }
    }

    /**
     * String overload beside View.setElevation(float); the value is passed unparsed.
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
     * Resolves a string resource id through DynamicViewContent.translateById with this view.
     */
    @Override
    public final String getTranslatedStringById(int stringResId) {
        return DynamicViewContent.translateById(this, stringResId);
    }

}
