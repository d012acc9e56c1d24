/*
 * Cell with left and right action buttons. setData fills the cell, then wires each button from its
 * click-URL key, but only when the URL uses the "action" scheme; the URI host becomes the action
 * key. Titles can also be set directly. The getDynamicViewInfo, initDynamicRenderer and
 * getRenderDelegate overrides only call the superclass.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.rendering.DynamicRenderer;

import de.o2.android.app.games.R;

import java.util.HashMap;

public class RenderableCellActionButtons extends RenderableConstraintLayout {
    public static final String RIGHT_BUTTON_CLICK_URL = "rightButtonClickUrl";
    public static final String LEFT_BUTTON_CLICK_URL = "leftButtonClickUrl";

    private DynamicButton mLeftActionButton;
    private DynamicButton mRightActionButton;

    private void _init() {
    }

    public RenderableCellActionButtons(Context context) {
        super(context);
    }

    public RenderableCellActionButtons(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RenderableCellActionButtons(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public DynamicViewInfo getDynamicViewInfo() {
        return super.getDynamicViewInfo();
    }

    @Override
    public void initDynamicRenderer() {
        super.initDynamicRenderer();
    }

    @Override
    public DynamicRenderer getRenderDelegate() {
        return super.getRenderDelegate();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The buttons are looked up after inflation; setData and the title setters need them.
        mLeftActionButton = findViewById(R.id.leftActionButton);
        mRightActionButton = findViewById(R.id.rightActionButton);
    }

    @Override
    public void setData(HashMap<String, Object> data) {
        // data must be non-null, since setButtonClickAction calls containsKey on it.
        ContainerTagUtils.setContentFromMap(this, data);
        setButtonClickAction(data, RIGHT_BUTTON_CLICK_URL, mRightActionButton);
        setButtonClickAction(data, LEFT_BUTTON_CLICK_URL, mLeftActionButton);
    }

    private void setButtonClickAction(HashMap<String, Object> data, String key, DynamicButton button) {
        if (data.containsKey(key)) {
            // A stored null becomes the text "null", which has no scheme and so sets no listener.
            Uri uri = Uri.parse(String.valueOf(data.get(key)));
            String scheme = uri.getScheme();
            if ("action".equals(scheme)) {
                button.setOnClickListener(view -> Library.dispatchClickWithDefaultKey(getContext(), uri.getHost(), button, data));
            }
        }
    }

    public void setLeftActionButtonTitle(String leftActionText) {
        mLeftActionButton.setContent(leftActionText);
    }

    public void setRightActionButtonTitle(String rightActionText) {
        mRightActionButton.setContent(rightActionText);
    }
}
