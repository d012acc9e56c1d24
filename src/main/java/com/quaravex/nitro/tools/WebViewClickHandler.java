/*
 * Handles clicks reported by WebView JavaScript: a URL with non-empty parsed parameters renders a
 * structure in the current activity; otherwise a "link" click opens the URL with ACTION_VIEW.
 */
package com.quaravex.nitro.tools;

import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.managers.ApplicationManager;

import java.util.Objects;

import java.util.HashMap;

public final class WebViewClickHandler {
  @JavascriptInterface
  public final void onAnyClick(String linkType, String url) {
    // String.valueOf turns a null url into the text "null" before parsing.
    HashMap<String, Object> hashMap = Utils.getUrlParams(String.valueOf(url));

    if (hashMap != null && !hashMap.isEmpty()) {
        ApplicationManager.renderStructureUsingClickUrl(NitroApplication.getCurrentActivity(), hashMap, null, "clickUrl");
    }
    else if (Objects.equals(linkType, "link")) {
        // Failures such as no app handling the URI are logged, not thrown back to the page's
        // JavaScript.
        try {
            Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            NitroApplication.getCurrentActivity().startActivity(viewIntent);
        } catch (Exception e) {
            LoggerManager.error(e.getMessage());
            LoggerManager.error("failed viewing " + url);
        }
    }
  }
}
