/*
 * A switch whose label and visibility are driven by setContent.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.quaravex.nitro.tools.Utils;

public class DynamicSwitch extends SwitchCompat implements DynamicView {


    public DynamicSwitch(Context context) {
        super(context);
    }

    public DynamicSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicSwitch(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);

    }
    @Override
    public void setContent(Object content) {
        // Hidden for null or an empty string; any other value shows it.
        setVisibility(content == null || "".equals(content) ? View.GONE : View.VISIBLE);
        if (content instanceof String) {
            // String content is rendered as HTML through Utils.fromHtml; non-string content leaves
            // the current text as it was.
            setText(Utils.fromHtml((String) content));
        }
    }

    @Override
    public final String getTranslatedStringById(int stringResId) {
        return DynamicViewContent.translateById(this, stringResId);
    }
}
