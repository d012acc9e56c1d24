/*
 * Supplies the carousel pager with items, a click URL, and count.
 */
package com.quaravex.nitro.templates.carousel;

import com.google.gson.JsonObject;

interface ViewPagerDataSource {
    JsonObject getItemAt(int position);

    String getItemClickUrl();

    int getItemCount();
}
