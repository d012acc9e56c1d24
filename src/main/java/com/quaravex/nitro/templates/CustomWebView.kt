/*
 * A WebView built on CustomContextWrapper that tells an optional listener when content with a
 * height has been drawn. On detach it clears history, form data, SSL choices and cache, then
 * cookies and web storage, before it drops the listener.
 */
package com.quaravex.nitro.templates

import android.content.Context
import android.util.AttributeSet
import android.webkit.CookieManager
import android.webkit.WebStorage
import android.webkit.WebView

class CustomWebView : WebView {
    constructor(context: Context) : super(CustomContextWrapper(context))
    constructor(context: Context, attrs: AttributeSet?) : super(
        CustomContextWrapper(
            context
        ), attrs
    )

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        CustomContextWrapper(context), attrs, defStyle
    )

    private fun clearAllCachedData() {
        clearMatches()
        clearHistory()
        clearFormData()
        clearSslPreferences()
        clearCache(true)

        // CookieManager and WebStorage are process-wide singletons, so this clears cookies and
        // stored data for every WebView in the app, not just this one.
        val cookieManager = CookieManager.getInstance()
        cookieManager.removeAllCookies(null)

        WebStorage.getInstance().deleteAllData()
    }

    override fun invalidate() {
        super.invalidate()
        // invalidate runs on every redraw request, so once the content height is above zero
        // onContentRendered can fire many times and listeners must tolerate repeats.
        if (getContentHeight() > 0) {
            callbacks?.onContentRendered()
        }
    }

    override fun onDetachedFromWindow() {
        clearAllCachedData()
        super.onDetachedFromWindow()
        // Dropping the listener after super stops later invalidate calls from reaching it and lets
        // it be collected along with its owner.
        callbacks = null
    }

    var callbacks : CustomWebViewCallbacks? = null
}

/**
 * Told by CustomWebView when its content has rendered; onWebViewCancelled reports that the user
 * left the page.
 */
interface CustomWebViewCallbacks {
    fun onContentRendered()

    fun onWebViewCancelled()
}
