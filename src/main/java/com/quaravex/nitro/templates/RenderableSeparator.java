/*
 * A linear-layout view that marks a separator and implements NotClickable. Its overrides only
 * forward to RenderableLinearLayout, so all its rendering behaviour is inherited.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.util.AttributeSet;

import com.quaravex.nitro.rendering.DynamicRenderer;
import com.quaravex.nitro.templates.interfaces.NotClickable;

public class RenderableSeparator extends RenderableLinearLayout implements NotClickable {

    public RenderableSeparator(Context context) {
        super(context);
    }

    public RenderableSeparator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RenderableSeparator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public DynamicRenderer getRenderDelegate() {
        return super.getRenderDelegate();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void initDynamicRenderer() {
        super.initDynamicRenderer();
    }
}
