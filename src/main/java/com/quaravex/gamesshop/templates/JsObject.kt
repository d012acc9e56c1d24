package com.quaravex.gamesshop.templates

import android.webkit.JavascriptInterface

/**
 * JavaScript interface of the game details marketing message WebView (registered as
 * "mDelegate", like the framework's ClickBridge): page links call `onAnyClick(type, url)`, which
 * is handed to [onClick]. WebView calls it on its own thread, not the main thread.
 */
class JsObject(private val onClick: (type: String?, clickUrl: String?) -> Unit) {

    @JavascriptInterface
    fun onAnyClick(type: String?, clickUrl: String?) {
        onClick(type, clickUrl)
    }
}
