/*
 * A grid image card that prepares its data map before the card binds it. setData copies the value
 * at customProperties.id to id. When imageUrl is present, it stores a URL built by
 * Utils.buildImageUrl under image.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.util.AttributeSet;

import com.quaravex.nitro.tools.Utils;

import de.o2.android.app.games.R;

import java.util.HashMap;

public class RenderableCellGridImage extends RenderableCellCard {
    public RenderableCellGridImage(Context context) {
        super(context);
    }

    public RenderableCellGridImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RenderableCellGridImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sizes come from imageWidth and imageHeight as strings, otherwise from the default icon size
     * in pixels. For example, imageWidth "120" with no height gives 120 and the icon size. The
     * caller's map is changed in place.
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
