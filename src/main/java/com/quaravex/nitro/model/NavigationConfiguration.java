package com.quaravex.nitro.model;

import com.google.gson.j_2;

/**
 * Plain holder. The constructor and setter keep the given reference as is, and null is accepted.
 */
public class NavigationConfiguration {

    private j_2 mNavigationItems;

    public NavigationConfiguration(j_2 navigationItems) {
        mNavigationItems = navigationItems;
    }

    public j_2 getNavigationItems() {
        return mNavigationItems;
    }

    public void setNavigationItems(j_2 navigationItems) {
        mNavigationItems = navigationItems;
    }

}
