/*
 * Holds one Gson JsonArray of navigation items, stored by reference at construction and
 * replaceable through the setter.
 */
package com.quaravex.nitro.model;

import com.google.gson.JsonArray;

public class NavigationConfiguration {

    private JsonArray mNavigationItems;

    public NavigationConfiguration(JsonArray navigationItems) {
        mNavigationItems = navigationItems;
    }

    public JsonArray getNavigationItems() {
        return mNavigationItems;
    }

    public void setNavigationItems(JsonArray navigationItems) {
        mNavigationItems = navigationItems;
    }

}
