/*
 * Drives a RenderableWebView's page loads. It shows a loading dialog when a page starts and
 * dismisses it when the page finishes or the CustomWebView reports rendered content. It turns
 * navigations to the callback URL into onSuccess, onCanceled or onFailed calls on the view, chosen
 * from the errorCode and status query parameters, while load errors go straight to the view's
 * clientDelegate. The constructor installs callbacks on the view's web view, so it has to be built
 * after that web view is set, as onFinishInflate does.
 */
package com.quaravex.nitro.templates

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.codec.CodecHelper
import app.render.helpers.isHostFinished
import com.quaravex.nitro.NitroApplication
import com.quaravex.nitro.managers.LocalizationManager
import com.quaravex.nitro.tools.DialogUtils
import com.quaravex.nitro.tools.Utils
import de.o2.android.app.games.R
import java.util.Locale

class _WebViewClient(private val mDelegate: RenderableWebView?) : WebViewClient() {
    /**
     * Loading dialog for the current load; while it is non-null, onPageStarted shows no further
     * dialog until onPageLoaded clears it.
     */
    private var mPd: Dialog? = null

    companion object {
        /**
         * Reads ActivityThread's mActivities map through reflection and returns the activity of
         * the first record whose paused flag is false; any exception, or no unpaused record,
         * yields null.
         */
        fun getActivity(): Activity? {
            try {
                val activityThreadClass = Class.forName("android.app.ActivityThread")
                val activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null)
                val activitiesField = activityThreadClass.getDeclaredField("mActivities")
                activitiesField.isAccessible = true
                val activities = activitiesField.get(activityThread) as? Map<Any, Any>
                activities?.let { map ->
                    map.values.forEach { activityRecord ->
                        val activityRecordClass = activityRecord::class.java
                        val pausedField = activityRecordClass.getDeclaredField("paused")
                        pausedField.isAccessible = true
                        if (!pausedField.getBoolean(activityRecord)) {
                            val activityField = activityRecordClass.getDeclaredField("activity")
                            activityField.isAccessible = true
                            return activityField.get(activityRecord) as Activity
                        }
                    }
                }
            } catch (e: Exception) {

            }
            return null
        }
    }
    private fun onPageLoaded() {
        // Dismisses the dialog only while it is showing and its host has not finished, but drops
        // the reference in every case so that the next page start can show a new one.
        if (mPd?.isShowing == true && mDelegate?.isHostFinished() == false) {
            mPd?.dismiss()
        }
        mPd = null
    }

    init {
        // A rendered-content signal follows the same dismissal path as onPageFinished; a cancel
        // from the web view is reported with the view's stored url and an empty query map.
        mDelegate?.webView?.callbacks = object : CustomWebViewCallbacks {
            override fun onContentRendered() {
                onPageLoaded()
            }

            override fun onWebViewCancelled() {
                mDelegate?.onCanceled(mDelegate.url, HashMap())
            }
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        onPageLoaded()
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        if (mPd == null) {
            // A dialog is shown only when there is a current activity and the host has not
            // finished; otherwise mPd stays null.
            if (mDelegate?.isHostFinished() == false && NitroApplication.getCurrentActivity() != null) {
                mPd = DialogUtils.showLoadingDialog(NitroApplication.getCurrentActivity(), LocalizationManager.getInstance().getTranslatedStringById(R.string.loading))
            }
        }

    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        // Reports failure to clientDelegate directly with an empty query map, bypassing the view's
        // logging.
        if (mDelegate?.clientDelegate != null) {
            mDelegate?.clientDelegate?.onFailed(mDelegate?.url, HashMap())
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        CodecHelper.logDebugFormatted("Redirect url: %s", url)
        // Non-callback URLs get default handling. A null URL falls through to query parsing. The
        // callback is the redirect URL that LcmUrlBuilder sends with the web dialogs.
        if (url != null && !url.startsWith("https://redirect.example/callback")) {
            return super.shouldOverrideUrlLoading(view, url)
        }
        mDelegate?.let { delegate ->
            val queries = Utils.parseQueryParams(url)
            // token_not_valid in any case reports failure, and any other errorCode reloads the
            // same URL; the status check below still runs, so one URL can produce two calls.
            val error = queries["errorCode"] as String?
            if (error != null) {
                when (error.lowercase(Locale.getDefault())) {
                    "token_not_valid" -> {
                        mDelegate.onFailed(url, queries)
                    }
                    else -> view?.loadUrl(url ?: "")
                }
            }
            val status = queries[RenderableWebView.QUERY_PARAM_KEY_STATUS] as String?
            if (status != null) {
                when (status.lowercase(Locale.getDefault())) {
                    RenderableWebView.QUERY_PARAM_VALUE_SUCCESS -> {
                        mDelegate.onSuccess(url, queries)
                    }
                    // home reports a cancel and then a failure whose query holds only
                    // status=unknown.
                    RenderableWebView.QUERY_PARAM_VALUE_HOME -> {
                        mDelegate.onCanceled(url, queries)
                        mDelegate.onFailed(url, hashMapOf<String, Any?>(RenderableWebView.QUERY_PARAM_KEY_STATUS to RenderableWebView.QUERY_PARAM_UNKNOWN))
                    }
                    RenderableWebView.QUERY_PARAM_VALUE_ERROR -> {
                        mDelegate.onFailed(url, queries)
                    }
                    RenderableWebView.QUERY_PARAM_VALUE_CANCELLED -> {
                        mDelegate.onCanceled(url, queries)
                    }
                    else -> mDelegate.onFailed(url, hashMapOf<String, Any?>(RenderableWebView.QUERY_PARAM_KEY_STATUS to RenderableWebView.QUERY_PARAM_UNKNOWN))
                }
            }
            if (status == null && error == null) {//Return false so we can load normal URLs
                return super.shouldOverrideUrlLoading(view, url)
            }
        } ?: this.let {
            CodecHelper.logWarning("RenderableWebView WebViewDelegate is null")
            return true
        }
        // Callback URLs that were handled are consumed, so the WebView does not navigate to them.
        return true
    }
}
