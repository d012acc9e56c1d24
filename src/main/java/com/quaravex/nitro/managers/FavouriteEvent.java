/*
 * Map payload for a favourite change, holding "id" as a string and "isLiked", plus the raw id.
 */
package com.quaravex.nitro.managers;

import java.util.HashMap;

public final class FavouriteEvent extends HashMap<String, Object> {
    /**
     * The id as passed, unlike the "id" map entry, which holds String.valueOf(id).
     */
    public final Object id;

    public FavouriteEvent(Object id, boolean isLiked) {
        this.id = id;
        put("id", String.valueOf(id));
        put("isLiked", isLiked);
    }
}
