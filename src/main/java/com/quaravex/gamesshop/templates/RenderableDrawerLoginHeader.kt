package com.quaravex.gamesshop.templates

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import com.quaravex.nitro.Library
import com.quaravex.nitro.NitroApplication
import com.quaravex.nitro.managers.LocalizationManager
import com.quaravex.nitro.templates.RenderableFrameLayout
import com.quaravex.nitro.templates.RenderableNavigationDrawer
import de.o2.android.app.games.R
import org.greenrobot.eventbus.EventBus

/**
 * Drawer header that shows either a login or a logout entry, depending on the current signed-in
 * state, and dispatches that action when clicked.
 */
class RenderableDrawerLoginHeader : RenderableFrameLayout {

    /**
     * Constructor used when the view is inflated dynamically (e.g., programmatically).
     *
     * @param context The context the view is running in.
     */
    constructor(context: Context) : super(context)

    /**
     * Constructor used when the view is inflated from XML.
     *
     * @param context The context the view is running in.
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Constructor used when the view is inflated from XML with a specific default style.
     *
     * @param context The context the view is running in.
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @param defStyleAttr A style attribute resource in the current theme.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private fun setupView(signedIn: Boolean) {
        val titleResId = if (signedIn) R.string.navigationLogout else R.string.navigationLogin
        val drawableResId = if (signedIn) R.drawable.navigation_logout else R.drawable.navigation_login

        val title = LocalizationManager.getInstance().getTranslatedStringById(titleResId)
        // A resource id of 0 results in no icon.
        val drawable = if (drawableResId != 0) ContextCompat.getDrawable(NitroApplication.getInstance(), drawableResId) else null

        findViewById<TextView>(R.id.header_text).text = title
        // Relative placement puts the icon on the start side, which is the right side in
        // right-to-left layouts.
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(
            findViewById<TextView>(R.id.header_text),
            drawable,
            null,
            null,
            null
        )
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        val signedInChangeObserver = NitroApplication.getInstance().settingsManager.signedIn

        // Renders the current state immediately. A null value counts as signed out.
        setupView(signedInChangeObserver?.value == true)

        // Observes with this view as owner; the observer is removed again in onDetachedFromWindow,
        // so a reattach does not leave a second observer.
        signedInChangeObserver.observeChanges(this) { signedIn -> setupView(signedIn as Boolean) }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        NitroApplication.getInstance().settingsManager.signedIn.removeObserver(this)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        findViewById<TextView>(R.id.header_text).apply {
            setOnClickListener {
                // The signed-in state is read at click time rather than taken from the last
                // render.
                val key = if (NitroApplication.getInstance().settingsManager.signedIn.value == true) {
                    "logout"
                } else {
                    "login"
                }
                Library.dispatchClickWithDefaultKey(this@RenderableDrawerLoginHeader.context, key, null, null)
                // The drawer is closed after the login or logout click has been dispatched.
                EventBus.getDefault().post(RenderableNavigationDrawer.DrawerEvent.CLOSE)
            }
        }
    }
}
