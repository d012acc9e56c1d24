/*
 * Shows a rating bar whose value comes from setContent and hides it when the content is null.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatRatingBar;

public class DynamicRatingBar extends AppCompatRatingBar implements DynamicView {


    public DynamicRatingBar(Context context) {
        super(context);
    }
    public DynamicRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void setContent(Object content) {
        if (content == null) {
            setVisibility(View.GONE);
            return;
        }
        if(content instanceof String){
            // Commas become dots so a decimal such as "4,5" parses as 4.5; a non-numeric string
            // makes parseFloat throw NumberFormatException.
            setRating(Float.parseFloat(((String) content).replace(",",".").toString()));
        }else{
        // Any other non-null content is cast to Float.
        setRating((Float) content);
        }
        setVisibility(View.VISIBLE);
    }

    @Override
    public final String getTranslatedStringById(int stringResId) {
        return DynamicViewContent.translateById(this, stringResId);
    }
}
