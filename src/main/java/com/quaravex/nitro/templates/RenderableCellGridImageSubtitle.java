/*
 * A grid image card with a subtitle whose setData prepares the map the same way before the card
 * binds it: customProperties.id is copied to id, and an image URL is built from imageUrl.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.util.AttributeSet;

import com.quaravex.nitro.tools.Utils;

import de.o2.android.app.games.R;

import java.util.HashMap;

public class RenderableCellGridImageSubtitle extends RenderableCellCard {

    public RenderableCellGridImageSubtitle(Context context) {
        super(context);
    }

    public RenderableCellGridImageSubtitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RenderableCellGridImageSubtitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A non-string imageWidth or imageHeight fails the cast, and a non-numeric one makes parseInt
     * throw. Whatever the path lookup returns overwrites any existing id in the caller's map.
     */
    @Override
    public void setData(HashMap<String, Object> data) {
        String key = "customProperties.id";
        Object value = Utils.getValueByPath(key, data);
        data.put("id", value);

        if (data.containsKey("imageUrl")) {
            int iconSize = getContext().getResources().getDimensionPixelSize(R.dimen.default_icon_size);
            data.put("image", Utils.buildImageUrl(data.containsKey("imageWidth") ? Integer.parseInt((String) data.get("imageWidth")) : iconSize, data.containsKey("imageHeight") ? Integer.parseInt((String) data.get("imageHeight")) : iconSize, String.valueOf(data.get("imageUrl"))));
        }
        super.setData(data);
    }

}
