package com.quaravex.nitro.templates;

import java.util.HashMap;

/**
 * Receives the outcome of a web flow (sign-in, payment ...) that a web view reports through its
 * callback URL: the URL (or message) and its query values.
 */
public interface WebViewClientDelegate {

    void onSuccess(String url, HashMap<String, Object> extraInfo);

    void onFailed(String url, HashMap<String, Object> extraInfo);

    void onCanceled(String url, HashMap<String, Object> extraInfo);
}
