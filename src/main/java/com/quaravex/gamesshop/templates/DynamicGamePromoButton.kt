/*
 * Shows a button whose text follows the signed-in and subscribed properties of the application's
 * settings manager. On attach it registers one observer on both properties and then sets the text
 * once. On detach it removes the observers registered under this view, so they last only while the
 * view is attached. Each update picks a string resource from the sign-in state, the subscription
 * state, the free-trial offer and any cancelled subscriptions, then sets it as the button content.
 */
package com.quaravex.gamesshop.templates

import android.content.Context
import android.util.AttributeSet

import com.quaravex.nitro.NitroApplication
import com.quaravex.nitro.interfaces.Observing
import com.quaravex.nitro.templates.DynamicButton
import com.quaravex.nitro.templates.DynamicViewContent

import de.o2.android.app.games.R

/**
 * This view is based on [DynamicButton]
 * <p>
 * Provides a button with texts depending on [NitroApplication.settingsManager] [GamesSettingsManager.signedIn]
 * and [GamesSettingsManager.subscribed] statuses.
 *
 * @see DynamicButton
 */
class DynamicGamePromoButton : DynamicButton {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private fun observeProperties() {
        // One observer instance serves both properties, and every update re-reads both values, so
        // it does not matter which property fired.
        val observer = object : Observing<Boolean?> {
            override fun onUpdate(value: Boolean?) {
                updateButton()
            }
        }
        NitroApplication.getInstance().settingsManager.signedIn.observeChanges(this, observer)
        NitroApplication.getInstance().settingsManager.subscribed.observeChanges(this, observer)
    }

    private fun removePropertyObservers() {
        NitroApplication.getInstance().settingsManager.signedIn.removeObserver(this)
        NitroApplication.getInstance().settingsManager.subscribed.removeObserver(this)
    }

    /**
     * Example: signed in, not subscribed, free trial offered, and one cancelled subscription gives
     * "subscribe". With a null or empty cancelled map, the same case gives "try it free".
     */
    private fun updateButton() {
        // Comparing with true turns a null value into false, so an unknown state counts as signed
        // out or unsubscribed.
        val signedIn: Boolean = NitroApplication.getInstance().settingsManager.signedIn.value == true
        val subscribed: Boolean = NitroApplication.getInstance().settingsManager.subscribed.value == true
        val hasFreeTrial = NitroApplication.getInstance().applicationManager.isOffersFreeTrialPeriod
        /** If client is logged in and has a valid package,
         * the button shows the "view game" text */
        val buttonTextId: Int = if (signedIn && subscribed) {
            R.string.game_actionButton_view_game
        } else {
            if (signedIn && !subscribed) {
                if (!hasFreeTrial) {
                    R.string.game_actionButton_subscribe
                } else {
                    /** If client's subscription has been cancelled,
                     * there would be no trial option, only shows "Subscribe" */
                    val cancelledSubscriptions = NitroApplication.getInstance().settingsManager.cancelledSubscriptions.value as HashMap<String, HashMap<String, Any>>?
                    if (cancelledSubscriptions?.isEmpty() == false) {
                        R.string.game_actionButton_subscribe
                    } else {
                        R.string.game_actionButton_try_it_free
                    }
                }
            } else {
                // When not signed in, the subscription state is ignored and only the free-trial
                // offer decides the text.
                if (!hasFreeTrial) {
                    R.string.game_actionButton_subscribe
                } else {
                    R.string.game_actionButton_try_it_free
                }
            }
        }
        setContent(DynamicViewContent.translateById(this, buttonTextId))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Observers are registered before the first update, so a change that lands right after the
        // update still triggers a redraw.
        observeProperties()
        updateButton()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The same view passed as owner to observeChanges is passed here, so both registrations
        // are dropped.
        removePropertyObservers()
    }
}
