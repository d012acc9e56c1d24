/*
 * Hosts a CustomWebView that it finds by the id web_view after inflation, and sends URL or HTML
 * loads to it. A request made before inflation is kept in url and mHeaders, or in mHtml, and
 * onFinishInflate replays it once; a pending URL wins over pending HTML. setJson reads
 * data.customProperties.content from the renderable JSON and loads it either as a URL or as
 * localized HTML, optionally with %placeholder% substitution. The view also serves as the
 * WebViewClientDelegate for _WebViewClient, logging each outcome and passing it on to the delegate
 * set through setDelegate, and it shows JavaScript alerts as themed native dialogs.
 */
package com.quaravex.nitro.templates

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.util.AttributeSet
import android.webkit.JsResult
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.appcompat.view.ContextThemeWrapper
import app.codec.CodecHelper
import app.render.helpers.setJson as setRenderableJson
import com.google.gson.JsonObject
import com.quaravex.nitro.NitroApplication
import com.quaravex.nitro.managers.LocalizationManager
import com.quaravex.nitro.managers.SettingsManager
import com.quaravex.nitro.tools.DownloadFiles
import com.quaravex.nitro.tools.Utils
import de.o2.android.app.games.R

class RenderableWebView:RenderableFrameLayout, WebViewClientDelegate {
    internal var webView: CustomWebView? = null
    var clientDelegate: WebViewClientDelegate? = null
        private set
    /**
     * Holds a URL requested before the web view exists; onFinishInflate loads it and then clears
     * it, and _WebViewClient reads it when reporting cancels and failures.
     */
    var url: String? = null
        private set
    /**
     * Pending HTML from loadHtml before inflation; onFinishInflate skips it when a URL is also
     * pending.
     */
    private var mHtml: String? = null
    private var mHeaders: Map<String, String>? = null

    companion object {
        const val QUERY_PARAM_KEY_STATUS = "status"

        const val QUERY_PARAM_UNKNOWN = "unknown"

        const val QUERY_PARAM_VALUE_CANCELLED = "cancelled"

        const val QUERY_PARAM_VALUE_HOME = "home"

        const val QUERY_PARAM_VALUE_SUCCESS = "success"

        const val QUERY_PARAM_VALUE_ERROR = "error"
    }

    constructor(context: Context) : super(context) {
        _init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        _init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        _init()
    }

    @SuppressLint("JavascriptInterface")
    fun addJavascriptInterface(obj: Any, interfaceName: String) {
        webView?.addJavascriptInterface(obj, interfaceName)
    }

    private fun _init() {
    }

    fun setDelegate(clientDelegate: WebViewClientDelegate?) {
        this.clientDelegate = clientDelegate
    }

    /**
     * Before inflation only the latest HTML is kept, so a later call overwrites an earlier one.
     */
    fun loadHtml(html: String) {
        if (webView != null) {
            loadHtmlContent(html)
        } else {
            mHtml = html
        }
    }

    private fun loadHtmlContent(htmlData: String) {
        webView?.loadDataWithBaseURL(null, htmlData, "text/html; charset=utf-8", "utf-8", null)
    }

    /**
     * Does nothing when html is null; the lowercase call makes the MIME charset read utf-8.
     */
    fun loadHtmlContentWithBaseUrl(html: String?, baseUrl: String? = null) {
        html?.let {
            webView?.loadDataWithBaseURL(baseUrl, html, "text/html; charset=${"UTF-8".lowercase()}",
                "UTF-8", null)
        }
    }

    /**
     * Replaces each %name% token in turn with a value from settings, with the bundled changelog
     * asset, or with the purchase identifier; when no purchase identifier is set, the translated
     * no-subscription text is used instead.
     */
    private fun replaceParameters(text: String?): String? {
        var newText = text
        newText = newText?.replace("%appName%", NitroApplication.getInstance().settingsManager.appName)
        newText = newText?.replace("%appVersion%", SettingsManager.getAppVersionName()!!)
        newText = newText?.replace("%appVersionCode%", SettingsManager.appVersionCode!!)
        newText = newText?.replace("%environment%", SettingsManager.environment!!)
        newText = newText?.replace("%changeLog%", DownloadFiles.readAssetAsString("changelog.txt"))
        newText = newText?.replace("%countryCode%", SettingsManager.countryCode!!)
        newText = newText?.replace("%mmSubscriptionId%", if (SettingsManager.getInstance()
                .purchaseIdentifier.value != null) SettingsManager.getInstance()
                .purchaseIdentifier.value else LocalizationManager.getInstance()
                .getTranslatedStringById(
                        R.string.no_subscription_bought_yet))
        return newText
    }

    override fun onSuccess(url: String?, query: HashMap<String, Any?>?) {
        CodecHelper.logDebug("Success Got token")
        clientDelegate?.onSuccess(url, query)
    }

    override fun onCanceled(url: String?, query: HashMap<String, Any?>?) {
        CodecHelper.logDebug("WebView status: Canceled")
        clientDelegate?.onCanceled(url, query)
    }

    override fun onFailed(url: String?, query: HashMap<String, Any?>?) {
        CodecHelper.logDebug("WebView status: Failed")
        clientDelegate?.onFailed(url, query)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onFinishInflate() {
        super.onFinishInflate()
        // When the layout has no view with id web_view, webView stays null and later loadUrl calls
        // are only stored.
        webView = findViewById(R.id.web_view) as CustomWebView?
        webView?.settings?.javaScriptEnabled = Utils.toBoolean(Utils.getClientConfigValue("javaScriptEnabled", "true"))
        webView?.webViewClient = _WebViewClient(this)
        // A pending URL is loaded with its headers, or with an empty map when it has none, and
        // pending HTML is loaded only when no URL was pending; both are cleared so each runs only
        // once.
        url?.let {
            webView?.loadUrl(it, mHeaders ?: HashMap())
            url = null
            mHeaders = null
        } ?: mHtml?.let {
            loadHtmlContent(it)
            mHtml = null
        }

        setWebChromeClient()
    }

    private fun setWebChromeClient() {
        webView?.webChromeClient = object : WebChromeClient() {
            override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult): Boolean {
                // Returns true and confirms the JsResult only when OK is pressed, so the page's
                // alert stays pending until then; a null message shows the generic error text
                // instead.
                AlertDialog.Builder(ContextThemeWrapper(context, R.style.AppTheme_AlertDialog))
                        .setMessage(message ?: context?.getString(R.string.generic_error_message))
                        .setPositiveButton(android.R.string.ok) { dialog, _ ->
                            result.confirm()
                            dialog.dismiss()
                        }
                        .create()
                        .show()
                return true
            }
        }
    }

    override fun setBackgroundColor(color: Int) {
        super.setBackgroundColor(color)
        // Keeps the web view's background in step with the container's.
        webView?.setBackgroundColor(color)
    }

    fun loadUrl(url: String?) {
        // loadUrl returns Unit when a web view exists, so the stored branch runs only without one;
        // it also drops any stored headers, and a null URL loads an empty string.
        webView?.loadUrl(url ?: "") ?: let { this.url = url; mHeaders = null }
    }

    fun loadUrlWithHeaders(url: String?, headers: Map<String, String>?) {
        // Same deferral as loadUrl, but it keeps the headers, and null headers become an empty map
        // when loading.
        webView?.loadUrl(url ?: "", headers ?: HashMap()) ?: let { this.url = url; mHeaders = headers }
    }

    fun setJavaScriptEnabled(enabled: Boolean) {
        webView?.settings?.javaScriptEnabled = enabled
    }

    /**
     * The cast throws for null or for anything that is not a JsonObject.
     */
    override fun setJson(json: Any?) {
        setRenderableJson(json)
        val notNullJson = json as JsonObject
        val mapJson = Utils.toHashMap(notNullJson, true)
        val contentPath = String.format("%s.%s.content", "data", "customProperties")
        val content = Utils.getValueByPath(contentPath, mapJson)
        content?.let {
            if (URLUtil.isValidUrl(it.toString())) {
                // This load goes straight to the web view and is not stored for onFinishInflate.
                webView?.loadUrl(it.toString())
            } else {
                var value = Utils.getLocalizedText(it)
                val hasReplacementsPath = String.format("%s.%s.hasReplacements", "data", "customProperties")
                val hasReplacements = Utils.getValueByPath(hasReplacementsPath, mapJson)
                // Placeholders are substituted only when hasReplacements converts to true.
                if (Utils.toBoolean(hasReplacements)) {
                    value = replaceParameters(value)
                }

                loadHtmlContentWithBaseUrl(value?.toString())
            }
        }
    }

    /**
     * A valid URL is loaded directly and any other text is loaded as HTML, as setJson does with
     * its content.
     */
    fun setData(data: String?) {
        // Null data fails isValidUrl and reaches loadHtmlContentWithBaseUrl, which ignores null.
        if (URLUtil.isValidUrl(data)) {
            loadUrl(data)
        } else {
            loadHtmlContentWithBaseUrl(data)
        }
    }
}
