package com.quaravex.nitro.managers

import android.app.Dialog
import androidx.appcompat.app.d_2
import api.ApiCall
import articles.ArticleState
import app.codec.CodecHelper
import com.google.gson.JsonObject
import com.quaravex.nitro.Library
import com.quaravex.nitro.NitroApplication
import com.quaravex.nitro.NitroDialog
import com.quaravex.nitro.analytics.AnalyticPublicationsProvider
import com.quaravex.nitro.analytics.getPublicationsProvider
import com.quaravex.nitro.analytics.publish
import com.quaravex.nitro.templates.WebViewClientDelegate
import com.quaravex.nitro.tools.CallbackNotifier
import com.quaravex.nitro.tools.OperationCallback
import com.quaravex.nitro.tools.Utils

class UserManager {

    class LoginWebViewDelegate(private val dialog: Dialog, private val callback: LoginCallback, private val manager: UserManager) : WebViewClientDelegate {

        override fun onCanceled(url: String?, data: HashMap<String, Any>) {
            publish(getPublicationsProvider().getLoginFailureEvent(AnalyticPublicationsProvider.LoginType.ManualLogin,
                    AnalyticPublicationsProvider.LoginFailureCause.CancelledByUser))
            callback.onLoginFailed("Cancelled")
            dialog.dismiss()
        }

        override fun onFailed(url: String?, data: HashMap<String, Any>) {
            // A missing errorCode becomes the string "null", so the callback always receives a
            // non-null message.
            val errorCode = data["errorCode"].toString()
            publish(getPublicationsProvider().getLoginFailureEvent(AnalyticPublicationsProvider.LoginType.ManualLogin,
                    AnalyticPublicationsProvider.LoginFailureCause.GetUrl))
            callback.onLoginFailed(errorCode)
            dialog.dismiss()
        }

        override fun onSuccess(url: String?, data: HashMap<String, Any>) {
            // An absent key gives null, but a value of another type throws ClassCastException
            // before any callback runs.
            val userToken = data["userToken"] as String?
            val refreshToken = data["refreshToken"] as String?
            val trackingId = data["trackingId"] as String?
            if (trackingId != null) {
                // Integer.valueOf throws on a non-numeric trackingId before the dialog is
                // dismissed or either outcome is reported.
                NitroApplication.getInstance().settingsManager.portalTrackingId.set(Integer.valueOf(trackingId))
            }
            dialog.dismiss()
            // Both tokens are required for a successful login
            if (userToken != null && userToken.isNotEmpty() && refreshToken != null && refreshToken.isNotEmpty()) {
                // The analytics event is published first; then the login callback runs, and the
                // manager is notified after it.
                publish(getPublicationsProvider().getLoginSuccessEvent(AnalyticPublicationsProvider.LoginType.ManualLogin))
                callback.onLoginSucceeded(userToken, refreshToken)
                manager.onLoginSucceeded()
            } else {
                publish(getPublicationsProvider().getLoginFailureEvent(AnalyticPublicationsProvider.LoginType.ManualLogin,
                        AnalyticPublicationsProvider.LoginFailureCause.LcmRefreshToken))
                callback.onLoginFailed("No user token retrieved")
                manager.onLoginFailed()
            }
            dialog.dismiss()
        }

    }

    /**
     * Copies each constructor value into the map under a fixed key. "result" and "error" are
     * stored even when null, so the keys are always present.
     */
    class ServiceResponseMap(private val call: ApiCall, private val responseHeaders: HashMap<*, *>, private val result: Any?, private val error: Any?, private val httpStatusCode: Int) : HashMap<String, Any?>() {

        init {
            this.put("call", call)
            this.put("responseHeaders", responseHeaders)
            this.put("result", result)
            this.put("error", error)
            this.put("httpStatusCode", httpStatusCode)
        }

    }

    /**
     * Each prerequisite is forwarded to an application-wide manager that is looked up on every
     * call, so the listener holds no state.
     */
    class PrerequisiteActionListener : Library.ActionListener {

        override fun onAuthenticationRequired(callback: Library.ActionCallback?) = NitroApplication.getInstance().userManager.handleAuthenticationPrerequisite(callback)
        override fun onGeoLocationCheckRequired(callback: Library.ActionCallback?) = NitroApplication.getInstance().applicationManager.checkGeoLocationAvailability(callback)
        override fun onPasscodeRequired(callback: Library.ActionCallback?) = NitroApplication.getInstance().userManager.requirePasscode(callback)
        override fun onRestrictedAccessCheckRequired(`object`: HashMap<String, Any>?, callback: Library.ActionCallback?) = NitroApplication.getInstance().userManager.checkRestrictedAccess(`object`, callback)
        override fun onSubscriptionRequired(callback: Library.ActionCallback?) = NitroApplication.getInstance().userManager.handleSubscriptionPrerequisite(callback)

    }

    /**
     * The callback must be non-null: both outcomes dereference it with !!. The dialog may be null.
     */
    class DismissingLoginCallback(private val dialog: d_2?, private val callback: LoginCallback?) : LoginCallback {

        override fun onLoginFailed(errorMessage: String?) {
            callback!!.onLoginFailed(errorMessage)
            dialog?.dismiss()
        }

        override fun onLoginSucceeded(userToken: String, refreshToken: String) {
            // This is reset before the callbacks run, so anything they start sees subscriptions as
            // not yet fetched.
            NitroApplication.getInstance().settingsManager.fetchSubscriptionsFinished.set(false)
            LoginSnackbars.onLoginSucceeded(this, userToken, refreshToken)
            callback!!.onLoginSucceeded(userToken, refreshToken)
            dialog?.dismiss()
        }

    }

    /**
     * A null callback is tolerated on failure, but success dereferences it with !!.
     */
    class ActionLoginCallback(private val callback: Library.ActionCallback?) : LoginCallback {

        override fun onLoginFailed(errorMessage: String?) {
            CodecHelper.logDebugFormatted("Failed to login: %s", errorMessage)
            LoginSnackbars.showAuthFailureSnackbar(this, errorMessage)
            callback?.onActionFinished(false)
        }

        override fun onLoginSucceeded(userToken: String, refreshToken: String) {
            LoginSnackbars.onLoginSucceeded(this, userToken, refreshToken)
            callback!!.onActionFinished(true)
        }

    }

    class AnalyticsSettingsCallback : OperationCallback {

        override fun onCanceled() = CallbackNotifier.notifyStarted(this)
        override fun onFailed() = CallbackNotifier.notifyProgress(this)
        override fun onSucceeded() = CallbackNotifier.notifyPaused(this)
        override fun onCanceled(`object`: HashMap<String, Any?>) = CallbackNotifier.notifyStartedWithData(this, `object`)
        override fun onFailed(`object`: HashMap<String, Any?>) = CallbackNotifier.notifyProgressWithData(this, `object`)
        /**
         * Each flag is written only when its key is present, with false as the fallback value. A
         * result that is not a JsonObject changes nothing.
         */
        override fun onSucceeded(`object`: HashMap<String, Any?>) {
            val result = `object`["result"]
            if (result is JsonObject) {
                if (result.has("sendAnalyticsReports")) {
                    NitroApplication.getInstance().settingsManager.setSendAnalyticsReportValue(Utils.parseBooleanValue(result.get("sendAnalyticsReports"), false))
                }
                if (result.has("sendCrashReports")) {
                    NitroApplication.getInstance().settingsManager.sendCrashReports.set(Utils.parseBooleanValue(result.get("sendCrashReports"), false))
                }
            }
        }

    }

    class ActivationPopupClickAdapter(private val callback: ActivationPopupClickCallback?) : PopupClickCallback {

        override fun onNegativeButtonClick(dialog: NitroDialog) {
            callback?.onNegativeButtonClicked()
        }

        override fun onPositiveButtonClick(dialog: NitroDialog) {
            callback?.onPositiveButtonClicked()
        }

    }

    class ActivationPopupClickRelay(private val callback: ActivationPopupClickCallback?) : PopupClickCallback {

        override fun onNegativeButtonClick(dialog: NitroDialog) {
            callback?.onNegativeButtonClicked()
        }

        override fun onPositiveButtonClick(dialog: NitroDialog) {
            callback?.onPositiveButtonClicked()
        }

    }

    class UnknownSourcesPopupClickCallback(private val callback: ActivationPopupClickCallback?) : PopupClickCallback {

        override fun onNegativeButtonClick(dialog: NitroDialog) {
            callback?.onNegativeButtonClicked()
        }

        override fun onPositiveButtonClick(dialog: NitroDialog) {
            // The flag is recorded only when a callback exists, and only after it has run. The
            // negative button never records it.
            if (callback != null) {
                callback.onPositiveButtonClicked()
                NitroApplication.getInstance().settingsManager.unknownSourcesPopupWasShown.set(true)
            }
        }

    }

    class ArticleUnknownSourcesPopupClickCallback(private val callback: SingleButtonPopupClickCallback?, private val article: HashMap<String, Any>) : PopupClickCallback {

        override fun onNegativeButtonClick(dialog: NitroDialog) {
            // parseInt throws if articleState is missing (it reads as "null") or is not numeric.
            val articleState = Integer.parseInt(article["articleState"].toString())
            // A running operation is cancelled, otherwise the state is updated and the popup closed
            if (ArticleState.isState(articleState, ArticleState.IN_PROGRESS)) {
                // In this branch the dialog stays open.
                Library.instance.cancelOperation(article, articleState)
            } else {
                Library.instance.updateArticleState(article, articleState)
                dialog.dismiss()
            }
        }

        override fun onPositiveButtonClick(dialog: NitroDialog) {
            if (callback != null) {
                callback.onPopupButtonClicked()
                NitroApplication.getInstance().settingsManager.unknownSourcesPopupWasShown.set(true)
            }
        }

    }

    class ActivationPopupClickForwarder(private val callback: ActivationPopupClickCallback?) : PopupClickCallback {

        override fun onNegativeButtonClick(dialog: NitroDialog) {
            callback?.onNegativeButtonClicked()
        }

        override fun onPositiveButtonClick(dialog: NitroDialog) {
            callback?.onPositiveButtonClicked()
        }

    }

    /**
     * Preset with omitCache=true. As a plain HashMap the entry can still be overwritten or
     * removed.
     */
    class OmitCacheParams : HashMap<String, String>() {

        private val OMIT_CACHE_KEY = "omitCache"

        init {
            this[OMIT_CACHE_KEY] = "true"
        }

    }

    class LoginLogCallback : LoginCallback {

        override fun onLoginFailed(errorMessage: kotlin.String?) {
            LoginSnackbars.showAuthFailureSnackbar(this, errorMessage)
        }

        override fun onLoginSucceeded(userToken: kotlin.String, refreshToken: kotlin.String) {
            LoginSnackbars.onLoginSucceeded(this, userToken, refreshToken)
        }

    }
}
