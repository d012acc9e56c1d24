/*
 * A tab layout that uses its content only to decide whether it is shown.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

public class DynamicTabLayout extends TabLayout implements DynamicView {
    public DynamicTabLayout(Context context) {
        super(context);
    }

    @Override
    public void setContent(Object content) {
        // Null content leaves the visibility unchanged; any other content is cast to String, and
        // an empty string hides the layout.
        if (content != null) {
            setVisibility(TextUtils.isEmpty((String) content) ? View.GONE : View.VISIBLE);
        }
    }

    public DynamicTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final String getTranslatedStringById(int stringResId) {
        return DynamicViewContent.translateById(this, stringResId);
    }
}
