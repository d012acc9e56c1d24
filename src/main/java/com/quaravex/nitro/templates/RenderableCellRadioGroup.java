/*
 * Binds a data map to a cell that holds a radio group and a positive button. onFinishInflate looks
 * up both children. setData then sets the button text, hands the whole map to the radio group and,
 * for a click URL whose scheme is "action", installs a click listener. At click time that listener
 * writes the selected radio key into the same map under "selectedItem" and dispatches it with the
 * URL host.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.quaravex.nitro.Library;

import de.o2.android.app.games.R;

import java.util.HashMap;

/**
 * A cell showing a radio group and a positive button.
 */
public class RenderableCellRadioGroup extends RenderableCellConstraintLayout {

    // Constants.
    public static final String POSITIVE_BUTTON_CLICK_URL = "positiveButtonClickUrl";
    public static final String POSITIVE_BUTTON_TEXT = "positiveButtonText";

    // Members.
    private DynamicButton mDynamicButton;
    private DynamicRadioGroup mDynamicRadioGroup;

    public RenderableCellRadioGroup(Context context) {
        super(context);
    }

    public RenderableCellRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RenderableCellRadioGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    //--------------------------------------------------------------------------------------------
    // override methods
    //--------------------------------------------------------------------------------------------

    @Override
    public void onFinishInflate() {
        // The children exist only after super.onFinishInflate, and setData dereferences both
        // fields, so calling setData before inflation finishes throws a NullPointerException.
        super.onFinishInflate();
        mDynamicRadioGroup = findViewById(R.id.dynamicRadioGroup);
        mDynamicButton = findViewById(R.id.button_positive);
    }

    @Override
    public void setData(final HashMap<String, Object> data) {
        super.setData(data);
        // Assign button text and click url.
        if (data.containsKey(POSITIVE_BUTTON_TEXT)) {
            mDynamicButton.setContent(data.get(POSITIVE_BUTTON_TEXT));
        }
        mDynamicRadioGroup.setContent(data);
        if (data.containsKey(POSITIVE_BUTTON_CLICK_URL)) {
            // String.valueOf accepts any value type and turns a null value into the text "null"
            // rather than failing.
            String clickUrlString = String.valueOf(data.get(POSITIVE_BUTTON_CLICK_URL));
            final Uri clickUrl = Uri.parse(clickUrlString);
            String scheme = clickUrl.getScheme();
            if ("action".equals(scheme)) {
                mDynamicButton.setOnClickListener(v -> {
                    // The selection is read when the button is clicked, not when setData runs, so
                    // the latest choice is sent; the caller's map itself is modified.
                    data.put("selectedItem", mDynamicRadioGroup.getSelectedKey());
                    Library.dispatchClickWithDefaultKey(getContext(), clickUrl.getHost(), mDynamicButton, data);
                });
            }
        }
    }

}
