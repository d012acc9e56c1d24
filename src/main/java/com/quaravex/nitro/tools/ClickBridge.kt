/*
 * Receives click callbacks from JavaScript in a WebView. If the URL carries query parameters, they
 * go to ApplicationManager to render on the current activity. Otherwise, a click of type "link"
 * opens the URL in an external viewer.
 */
package com.quaravex.nitro.tools

import android.content.Intent
import android.net.Uri
import android.webkit.JavascriptInterface
import app.codec.CodecHelper
import com.quaravex.nitro.NitroApplication
import com.quaravex.nitro.managers.ApplicationManager

class ClickBridge {

    @JavascriptInterface
    fun onAnyClick(type: String?, url: String?) {

        // A null url becomes the string "null" here, so parsing never gets null.
        val params = Utils.parseQueryParams(url.toString())
        if (params.isNotEmpty()) {
            ApplicationManager.renderStructureUsingClickUrl(
                NitroApplication.getCurrentRenderableActivity(),
                params,
                null,
                "clickUrl"
            )
        }
        else if (type == "link") {
            try {
                val webIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                webIntent.addCategory(Intent.CATEGORY_BROWSABLE)
                // Clearing component and selector leaves the intent to resolve only by action,
                // data and browsable category.
                webIntent.component = null
                webIntent.selector = null
                NitroApplication.getCurrentRenderableActivity()!!.startActivity(webIntent)
            }
            catch (exc: Exception) {
                // Failures are logged and not rethrown, including a missing handler or a null
                // current activity, which makes the !! throw.
                CodecHelper.codecLogError(exc.message)
                CodecHelper.codecLogError("failed viewing $url")
            }
        }
    }
}
