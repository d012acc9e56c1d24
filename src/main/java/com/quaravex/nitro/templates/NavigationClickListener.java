/*
 * Keeps a navigation view, a URL and a header JSON object from construction. On each click it
 * hands all three, with the clicked view, to DynamicNavigationView.onHeaderClick.
 */
package com.quaravex.nitro.templates;

import android.view.View;

import com.google.gson.JsonObject;

public final class NavigationClickListener implements View.OnClickListener {
    public final DynamicNavigationView navigationView;
    public final String url;
    public final JsonObject json;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        DynamicNavigationView.onHeaderClick(navigationView, url, json, view);
    }

    /**
     * The JSON argument comes before the URL here, unlike in the handler call.
     */
    public NavigationClickListener(DynamicNavigationView navigationView, JsonObject navigationHeaderElement, String url) {
        this.navigationView = navigationView;
        this.url = url;
        this.json = navigationHeaderElement;
    }
}
