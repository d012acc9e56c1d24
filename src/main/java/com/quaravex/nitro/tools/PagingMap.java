package com.quaravex.nitro.tools;

import java.util.HashMap;

/**
 * Intermediate to hold paging values.
 */

public final class PagingMap extends HashMap {

    /**
     * Constructor.
     */
    public PagingMap() {
        // Values start as boxed Integer 0, so readers must cast to Integer, not Long.
        put("offset", 0);
        put("limit", 0);
        put("total", 0);
    }
}
