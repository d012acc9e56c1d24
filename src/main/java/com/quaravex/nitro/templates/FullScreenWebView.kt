/*
 * An activity that shows a single URL full screen in a WebView. Callers build the launch intent
 * with getIntent, which stores the URL under the URL extra. onCreate hides the system bars,
 * inflates the layout and loads that URL when it is present. A progress bar is shown when loading
 * starts and hidden in onPageFinished. Back presses step through the WebView's history first, and
 * the immersive flags are reapplied whenever the window regains focus.
 */
package com.quaravex.nitro.templates

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.webkit.WebViewClientCompat
import com.quaravex.nitro.tools.Utils
import de.o2.android.app.games.R

open class FullScreenWebView : AppCompatActivity() {

    private fun getWebViewClient() : WebViewClient =
        @Suppress("DEPRECATION")
        object : WebViewClientCompat() {
            // Only loadContentUrl shows the bar, so later pages reached through links load without
            // it and this call just keeps it hidden.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            }
        }

    @SuppressLint("SetJavaScriptEnabled")
    private fun loadContentUrl(url: String) {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        findViewById<WebView>(R.id.webViewContent).webViewClient = getWebViewClient()
        // JavaScript follows the javaScriptEnabled config value, with "true" passed to
        // Utils.getConfigValue as the fallback and the resulting string read by
        // Utils.parseBoolean.
        findViewById<WebView>(R.id.webViewContent).settings.javaScriptEnabled = Utils.parseBoolean(Utils.getConfigValue("javaScriptEnabled", "true"))
        findViewById<WebView>(R.id.webViewContent).settings.setSupportZoom(true)
        // Together with useWideViewPort, this lays the page out at its wide viewport and zooms out
        // to fit the screen width.
        findViewById<WebView>(R.id.webViewContent).settings.loadWithOverviewMode = true
        findViewById<WebView>(R.id.webViewContent).settings.useWideViewPort = true
        findViewById<WebView>(R.id.webViewContent).settings.domStorageEnabled = true
        // All settings and the client are applied before loadUrl, so the first load already uses
        // them.
        findViewById<WebView>(R.id.webViewContent).loadUrl(url)
    }

    private fun setFullScreenActivity() {
        window.decorView.systemUiVisibility = (
            // Set the content to appear under the system bars so that the
            // content doesn't resize when the system bars hide and show.
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    // Hide the nav bar and status bar
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreenActivity()
        setContentView(R.layout.activity_full_screen_web_view)
        val intent = intent
        val extras = intent.extras
        if(extras != null) {
            // Any value stored under URL is accepted and converted with toString. Without extras
            // or that key, nothing is loaded.
            val contentUrl = extras.get(URL)
            contentUrl?.run {
                loadContentUrl(contentUrl.toString())
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only BACK with history left is consumed here. Other keys, and BACK on the first page, go
        // to the activity's default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && findViewById<WebView>(R.id.webViewContent).canGoBack()) {
            findViewById<WebView>(R.id.webViewContent).goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The flags are reapplied on each focus gain, so the bars are hidden again when the window
        // comes back into focus.
        if(hasFocus) {
            setFullScreenActivity()
        }
    }

    companion object {
        const val URL = "url"

        /**
         * This takes an AppCompatActivity rather than any Context, and stores the URL as a String
         * extra under URL for onCreate to read.
         */
        fun getIntent(context: AppCompatActivity, url: String): Intent {
            val intent = Intent(context, FullScreenWebView::class.java)
            intent.putExtra(URL, url)
            return intent
        }
    }
}
