/*
 * Runs the user's session and account UI: operator auto login or a web login dialog, logout, PIN
 * verification, reactions to sign-in changes, and the authentication, subscription, passcode and
 * restricted-access checks that Library actions request. Popups are read from
 * settingsManager.popupsConfigurations by key and shown either as button dialogs or as template
 * views, with a show count per key kept in SettingsManager. Subscriptions and purchasable types
 * are fetched into settingsManager, and purchases, upgrades and cancellations go through
 * APIManager calls. The companion's static handlers turn service answers and dialog clicks into
 * callbacks, analytics events and stored settings. getInstance shares the first instance built.
 */
package com.quaravex.nitro.managers

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import retrofit2.Call
import com.quaravex.nitro.ArticleState
import app.codec.CodecHelper
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.quaravex.nitro.Library
import com.quaravex.nitro.NitroApplication
import com.quaravex.nitro.NitroDialog
import com.quaravex.nitro.NitroDialogBuilder
import com.quaravex.nitro.analytics.AnalyticPublicationsProvider
import com.quaravex.nitro.analytics.getPublicationsProvider
import com.quaravex.nitro.analytics.publicationsProvider
import com.quaravex.nitro.analytics.publish
import com.quaravex.nitro.api.APIManager
import com.quaravex.nitro.interfaces.Observing
import com.quaravex.nitro.api.HttpStatus
import com.quaravex.nitro.api.LcmService
import com.quaravex.nitro.api.LcmUrlBuilder
import com.quaravex.nitro.model.NitroEvent
import com.quaravex.nitro.templates.RenderableWebView
import com.quaravex.nitro.templates.WebViewClientDelegate
import com.quaravex.nitro.tools.CallbackNotifier
import com.quaravex.nitro.tools.DialogUtils
import com.quaravex.nitro.tools.OperationCallback
import com.quaravex.nitro.tools.Utils
import de.o2.android.app.games.R
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.atomic.AtomicInteger

/**
 * Open, so an app can subclass it. Most hooks here only log or return fixed values:
 * onLoginSucceeded, onLoginFailed, the rate-the-app conditions, the subscription method name and
 * the upgrade popup key.
 */
open class UserManager {

    /**
     * Runs for every instance, so each manager that is constructed registers its own signedIn
     * observer, even though only the first becomes sInstance.
     */
    init {
        // The first manager built (the application's subclass, when it has one) is the instance
        // that getInstance hands out.
        if (sInstance == null) sInstance = this
        // Sign-in and sign-out (the access token changes signedIn) reach onSignedInChanged.
        @Suppress("UNCHECKED_CAST")
        NitroApplication.getInstance().settingsManager.signedIn.observeChanges(this, SettingsObserver(this, 1) as Observing<Boolean>)
    }

    /**
     * Holds one listener at a time. requestSubscriptions replaces it, and
     * onSubscriptionTypesResponse reads the field when an answer arrives. With overlapping
     * requests, the listener set last is the one notified.
     */
    private var subscriptionTypesListener: SubscriptionTypesListener? = null

    val applicationContext: Context
        get() = NitroApplication.getInstance().applicationContext

    /**
     * Looked up through the application on every access rather than kept in a field.
     */
    private val settingsManager: SettingsManager
        get() = NitroApplication.getInstance().settingsManager

    //region Login and logout

    fun userLogin(context: Context?, callback: LoginCallback?) =
            userLogin(context, callback, settingsManager.getValueFromClientConfig("authMode", "AUTO"))

    /**
     * Silent and automatic modes try the operator auto login first; the web login dialog opens
     * when that fails.
     */
    open fun userLogin(context: Context?, callback: LoginCallback?, authMode: String?) {
        // With no context, no dialog can be shown, so the failure goes straight to the callback
        // and no analytics event is sent.
        if (context == null) {
            callback?.onLoginFailed("No context")
            return
        }
        // Example: "AUTO" or "SILENT" goes to autoLogin with loginOnFailure true. Any other mode,
        // null included, opens the web dialog at once, and the mode is passed on to
        // LcmUrlBuilder.buildLoginUrl.
        if (authMode == AUTH_MODE_AUTO || authMode == AUTH_MODE_SILENT) {
            autoLogin(context, callback, authMode, true)
        } else {
            showLoginDialog(context, callback, authMode)
        }
    }

    /**
     * Adapts a LoginCallback to an AuthCallback. A failure message equal to LOGIN_CANCELLED
     * ("Cancelled", the text LoginWebViewDelegate.onCanceled sends) becomes onAuthCanceled. Any
     * other failure becomes onAuthFailed.
     */
    fun userLogin(context: Context?, callback: AuthCallback?, authMode: String?) {
        userLogin(context, object : LoginCallback {
            override fun onLoginFailed(errorMessage: String?) {
                // Overriding the method replaces the interface's default body, so the snackbar
                // helper is called here explicitly before the result is translated.
                LoginSnackbars.showAuthFailureSnackbar(this, errorMessage)
                if (errorMessage == LOGIN_CANCELLED) callback?.onAuthCanceled(errorMessage) else callback?.onAuthFailed(errorMessage)
            }

            override fun onLoginSucceeded(userToken: String, refreshToken: String) {
                // The tokens go through the same helper as the default body, then the AuthCallback
                // learns of success; the tokens themselves are not passed on.
                LoginSnackbars.onLoginSucceeded(this, userToken, refreshToken)
                callback?.onAuthSucceeded()
            }
        }, authMode)
    }

    /**
     * Logs in with the operator's header enrichment (the client token identifies the line). With
     * loginOnFailure the web login dialog follows a failed attempt.
     */
    open fun autoLogin(context: Context, callback: LoginCallback?, authMode: String?, loginOnFailure: Boolean) {
        // The loading dialog goes both into DismissingLoginCallback, which closes it after
        // reporting either outcome, and into the API callback. A null callback is replaced by
        // LoginLogCallback, because the wrapper dereferences its callback with !!.
        val loadingDialog = DialogUtils.showLoadingDialog(context, null)
        val dismissing = DismissingLoginCallback(loadingDialog, callback ?: LoginLogCallback())
        // The auth mode is passed as the API callback's payload only when loginOnFailure is set; a
        // null payload means a failure is reported and no web login follows. The call also sends
        // the current access token and the configured distributionChannel, which defaults to
        // "APP".
        APIManager.getInstance().performCall(LcmService.name, "autologin",
                LoginApiCallback(this, dismissing, context, loadingDialog, if (loginOnFailure) authMode else null, 0),
                settingsManager.accessToken.getValue(), settingsManager.getValueFromClientConfig("distributionChannel", "APP"))
    }

    /**
     * The web login of LCM in a dialog; the page reports the tokens through the delegate.
     */
    open fun showLoginDialog(context: Context, callback: LoginCallback?, authMode: String?) {
        // A null or empty URL ends with "No login url" before any dialog or web view is created,
        // and no analytics event is sent.
        val url = LcmUrlBuilder.buildLoginUrl(authMode)
        if (TextUtils.isEmpty(url)) {
            callback?.onLoginFailed("No login url")
            return
        }
        // Resolved once, so the dialog and the web view delegate report to the same callback
        // object.
        val loginCallback = callback ?: LoginLogCallback()
        val dialog = DialogUtils.createLoginDialog(context, loginCallback, true)
        // Inflated without a parent, because the view becomes the dialog's content below instead
        // of joining a layout.
        val webView = LayoutInflater.from(context).inflate(R.layout.renderable_web_view, null) as RenderableWebView
        // The delegate handles the page's cancel, failure and success reports, and it is the one
        // that dismisses this dialog.
        APIManager.getInstance().performWebViewCall(webView, url, LoginWebViewDelegate(dialog, loginCallback, this))
        dialog.setContentView(webView)
        publicationsProvider?.getLoginScreenVisitEvent().publish()
        // The current renderable activity is the preferred host. When there is none and the
        // context is not an Activity, null is passed as the host.
        DialogUtils.showDialog(dialog, NitroApplication.getCurrentRenderableActivity() ?: context as? Activity, true)
    }

    /**
     * Always opens the web dialog, even when the configured mode is AUTO, because it calls
     * showLoginDialog directly. The outcome only reaches LoginLogCallback's snackbar helper.
     */
    fun lcmLogin(context: Context) = showLoginDialog(context, LoginLogCallback(), settingsManager.getValueFromClientConfig("authMode", "AUTO"))

    /**
     * Drops the user tokens; a new client token is requested so the app keeps working signed out.
     */
    open fun userLogout() {
        // Clearing the access token is what turns signedIn false (see init), and that reaches
        // onSignedInChanged. The subscriptions are also emptied here directly, so they are gone at
        // once.
        settingsManager.accessToken.setValue(null)
        settingsManager.refreshToken.setValue(null)
        settingsManager.subscriptions.setValue(HashMap())
        // A new client token is requested right after the user tokens are cleared.
        NitroApplication.getInstance().flavorDelegate.getClientToken()
    }

    /** The user's data and subscriptions follow through onSignedInChanged once the tokens are stored. */
    open fun onLoginSucceeded() {
        CodecHelper.logDebug("Login succeeded")
    }

    open fun onLoginFailed() {
        CodecHelper.logDebug("Login failed")
    }

    /**
     * Signing in fetches the user's data and subscriptions; signing out forgets the
     * subscriptions.
     */
    open fun onSignedInChanged(isSignedIn: Boolean?) {
        // Only true and false act. A null value changes nothing.
        if (isSignedIn == true) {
            // A signed-in user's device counts against their device limit.
            NitroApplication.getInstance().applicationManager.registerDevice()
            // User data and subscriptions are requested independently. fetchSubscriptions(null)
            // has no completion callback, so settingsManager.fetchSubscriptionsFinished is what
            // marks its end.
            fetchUserData()
            fetchSubscriptions(null)
        } else if (isSignedIn == false) {
            settingsManager.subscriptions.setValue(HashMap())
        }
    }

    fun verifyPinLogin(pin: String, dismissPopupKey: String?, phoneNumber: String?) {
        // Without an AppCompatActivity in front, the PIN is dropped and no callback or event
        // follows.
        val activity = NitroApplication.getCurrentActivity() as? AppCompatActivity ?: return
        OneTabVerification.verifyPin(pin, activity, object : PinVerificationCallBack {
            override fun verifySuccess(userToken: String, refreshToken: String) {
                // The popup named by dismissPopupKey is closed on any success answer, even one
                // with an empty token.
                if (dismissPopupKey != null) Utils.dismissDialog(dismissPopupKey)
                // An empty token ends quietly: no success event, no failure callback and no
                // manager hook.
                if (userToken.isNotEmpty()) {
                    publicationsProvider?.getLoginSuccessEvent(AnalyticPublicationsProvider.LoginType.ManualLogin).publish()
                    // The tokens take the same path as the default LoginCallback
                    // (LoginSnackbars.onLoginSucceeded) before the manager's onLoginSucceeded hook
                    // runs.
                    LoginLogCallback().onLoginSucceeded(userToken, refreshToken)
                    onLoginSucceeded()
                }
            }

            override fun verifyFailed(error: String) {
                publicationsProvider?.getLoginFailureEvent(AnalyticPublicationsProvider.LoginType.ManualLogin,
                        AnalyticPublicationsProvider.LoginFailureCause.PinVerificationFailed).publish()
                // The raw error text goes to the snackbar helper; onLoginFailed of the manager is
                // not called on this path.
                LoginLogCallback().onLoginFailed(error)
            }
        })
    }

    /**
     * The popup key is passed as dismissPopupKey as well. verifyPinLogin uses that argument to
     * close the popup after a successful check. The popup is forced, so timesToShow does not limit
     * it.
     */
    fun showVerifyPopUp(context: Context, phoneNumber: String?) =
            showPopup(context, POPUP_KEY_VERIFY, hashMapOf<String, Any?>("phoneNumber" to phoneNumber, "dismissPopupKey" to POPUP_KEY_VERIFY))

    /**
     * Same as showVerifyPopUp, but for the automatic verification popup key.
     */
    fun showAutoVerifyPopUp(context: Context, phoneNumber: String?) =
            showPopup(context, POPUP_KEY_AUTO_VERIFY, hashMapOf<String, Any?>("phoneNumber" to phoneNumber, "dismissPopupKey" to POPUP_KEY_AUTO_VERIFY))

    //endregion

    //region Prerequisites (Library.ActionListener)

    fun handleAuthenticationPrerequisite(callback: Library.ActionCallback?) {
        // The ActionCallback flag means error, so false lets the action continue. A user who is
        // already signed in passes at once, without any network call.
        if (settingsManager.signedIn.getValue() == true) {
            callback?.onActionFinished(false)
            return
        }
        // With no renderable activity, userLogin reports "No context" and ActionLoginCallback
        // finishes the prerequisite with true.
        userLogin(NitroApplication.getCurrentRenderableActivity(), ActionLoginCallback(callback))
    }

    fun handleSubscriptionPrerequisite(callback: Library.ActionCallback?) {
        // Subscriptions are always fetched again first. After the fetch answers, successfully or
        // not, the flag is false only when subscribed reads exactly true; null or false blocks.
        // For a signed-out user, fetchSubscriptions runs the Runnable at once.
        fetchSubscriptions(Runnable { callback?.onActionFinished(settingsManager.subscribed.getValue() != true) })
    }

    /**
     * The passcode state of the user decides; an error or missing answer lets nothing through.
     */
    fun requirePasscode(callback: Library.ActionCallback?) {
        APIManager.getInstance().performCall(LcmService.name, "userInfo", ApiCallbackDispatcher(0, this, callback))
    }

    /**
     * Blocks only when restricted access is enabled and data's "restricted" is the Boolean true. A
     * "true" string, a missing key or null data passes. Example: enabled with restricted=true
     * gives true, so the article is blocked.
     */
    fun checkRestrictedAccess(data: HashMap<String, Any>?, callback: Library.ActionCallback?) {
        // Without restricted access every article may be opened.
        callback?.onActionFinished(settingsManager.isRestrictedAccessEnabled && data?.get("restricted") == true)
    }

    //endregion

    //region User data and settings

    open fun fetchUserData() {
        // Only the answer's two report settings are applied, through
        // AnalyticsSettingsCallback.onSucceeded. A failed status or an answer that is not an
        // object changes nothing, and no one is told.
        APIManager.getInstance().performCall("gatewayGames", "getUserData", APIManager.ApiManagerCallback { _, _, result, _, status ->
            if (HttpStatus.isSuccess(status) && result is JsonObject) {
                AnalyticsSettingsCallback().onSucceeded(hashMapOf("result" to result))
            }
        })
    }

    fun getDeviceId(callback: OperationCallback) = NitroApplication.getInstance().flavorDelegate.getDeviceId(callback)

    /**
     * The callback flag is an error flag. It is false on any successful object answer and true on
     * a failed status or an answer that is not an object.
     */
    fun fetchImagesLookupTable(structureId: String, callback: Library.ActionCallback?) {
        // structureId and true go to the call after the callback. OmitCacheParams adds
        // omitCache="true" to the structure service's custom parameters.
        APIManager.getInstance().performCall("structure", "structure", APIManager.ApiManagerCallback { _, _, result, _, status ->
            if (HttpStatus.isSuccess(status) && result is JsonObject) {
                // The table is the structure's elements, each with data.title (the alias) and data.imageUrl.
                val images = result.get("substructure")
                // A missing substructure, or one that is not an array, leaves the stored table as
                // it was, yet the callback below still reports success.
                if (images is JsonArray) settingsManager.images.setValue(Utils.toHashMapList(images))
                callback?.onActionFinished(false)
            } else callback?.onActionFinished(true)
        }, structureId, true, APIManager.getCustomParamsForService("structure", OmitCacheParams()))
    }

    /**
     * Sent only for a signed-in user (see putUserData). A null optIn is sent as a null value under
     * the key.
     */
    fun sendAnalyticsReportsSetting(optIn: Boolean?) = putUserData(hashMapOf("sendAnalyticsReports" to optIn))

    fun sendCrashReportsSetting(optIn: Boolean?) = putUserData(hashMapOf("sendCrashReports" to optIn))

    /**
     * Only the server is told; the local sendAnalyticsReports and sendCrashReports settings are
     * changed elsewhere, for example when getUserData answers.
     */
    private fun putUserData(data: HashMap<String, Any?>) {
        // Only a signed-in user has server side settings.
        if (settingsManager.signedIn.getValue() != true) return
        // The answer is only logged with its status. A failed store is not retried and no caller
        // learns of it.
        @Suppress("UNCHECKED_CAST")
        APIManager.getInstance().performCall("gatewayGames", "putUserData", APIManager.ApiManagerCallback { _, _, _, _, status ->
            CodecHelper.logDebugFormatted("User data stored: %s", status)
        }, data as HashMap<String, Any>)
    }

    /**
     * Records a pending opt-in in SettingsManager and sends nothing here.
     */
    fun pushNotificationOptIn() {
        settingsManager.storePendingPushNotificationOption(true)
    }

    /**
     * Asks first (popup "pushNotificationOptOutPopup" when configured); the click callback
     * travels in data.
     */
    fun pushNotificationOptOut(context: Context, data: HashMap<String, Any?>) {
        // data must hold a Library.ClickCallback or nothing under "clickCallback"; a value of any
        // other type makes the cast throw.
        val clickCallback = data["clickCallback"] as Library.ClickCallback?
        val optOut = Runnable {
            settingsManager.storePendingPushNotificationOption(false)
        }
        // With no popup configured, the opt-out is stored at once and the click is finished
        // without asking.
        if (getPopupConfigurations(POPUP_KEY_PUSH_OPT_OUT) == null) {
            optOut.run()
            Utils.notifyCallbackFinished(clickCallback)
            return
        }
        // Forced, so timesToShow does not apply. showPopup finishes clickCallback after either
        // button, so it is not finished here.
        showPopup(context, POPUP_KEY_PUSH_OPT_OUT, true, clickCallback, object : PopupClickCallback {
            override fun onPositiveButtonClick(dialog: NitroDialog) = optOut.run()
            override fun onNegativeButtonClick(dialog: NitroDialog) {
                // Declining sets pushNotificationOption back to true directly, instead of storing
                // a pending option as the opt-in and opt-out do.
                settingsManager.pushNotificationOption.setValue(true)
            }
        })
    }

    /**
     * Returns an empty map when no purchaseIdentifier is stored. Otherwise it returns a single
     * entry under "purchaseIdentifier".
     */
    fun getCustomSubscriptionDialogQueryParams(): HashMap<String, String> {
        val params = HashMap<String, String>()
        settingsManager.purchaseIdentifier.getValue()?.let { params["purchaseIdentifier"] = it }
        return params
    }

    //endregion

    //region Popups

    fun getPopupConfigurations(popupKey: String?): HashMap<String, Any?>? =
            popupKey?.let { settingsManager.popupsConfigurations.getValue()?.get(it) }

    /**
     * Null until the popup has been shown once. The value is stored under popupKey + "Count", for
     * example "rateTheAppPopupCount" for the rate-the-app popup.
     */
    fun getPopupShowCount(popupKey: String): Int? = SettingsManager.fetchValue(popupShowCountKey(popupKey)) as Int?

    /** The setting that counts how often a popup was shown, as ApplicationManager.onPopupDismissed reads it. */
    private fun popupShowCountKey(popupKey: String): String = popupKey + POPUP_SHOW_COUNT_SUFFIX

    /**
     * Returns an empty map when the popup or its "showConditions" is not configured. A
     * showConditions value that is not a map makes the cast throw.
     */
    @Suppress("UNCHECKED_CAST")
    fun getRateTheAppPopupShowConditions(): HashMap<String, Any?> =
            (getPopupConfigurations(POPUP_KEY_RATE_THE_APP)?.get("showConditions") as HashMap<String, Any?>?) ?: HashMap()

    /**
     * Data-only form. It is forced, so timesToShow is not checked, and it passes neither a click
     * callback nor a button callback.
     */
    fun showPopup(context: Context, popupKey: String?, data: HashMap<String, Any?>?) =
            showPopup(context, popupKey, true, null, data, null, null)

    /**
     * Without a button callback, a positive click falls back to the popup's configured
     * buttonClickUrl.
     */
    fun showPopup(context: Context, popupKey: String?, isForced: Boolean, popupClickCallback: PopupClickCallback?) =
            showPopup(context, popupKey, isForced, null, null, null, popupClickCallback)

    fun showPopup(context: Context, popupKey: String?, isForced: Boolean, clickCallback: Library.ClickCallback?, popupClickCallback: PopupClickCallback?) =
            showPopup(context, popupKey, isForced, null, null, clickCallback, popupClickCallback)

    /**
     * An explicit orientation overrides the popup's configured buttonsOrientation.
     */
    fun showPopup(context: Context, popupKey: String?, isForced: Boolean, orientation: NitroDialog.Orientation?, clickCallback: Library.ClickCallback?, popupClickCallback: PopupClickCallback?) =
            showPopup(context, popupKey, isForced, orientation, null, clickCallback, popupClickCallback)

    /**
     * Shows the configured popup (popupsConfigurations[popupKey]): title, description or
     * bodyHTML, and the two buttons. Unless forced, a popup with "timesToShow" is shown at most
     * that many times. The click callback is finished when the popup closes.
     */
    fun showPopup(context: Context, popupKey: String?, isForced: Boolean, orientation: NitroDialog.Orientation?,
                  data: HashMap<String, Any?>?, clickCallback: Library.ClickCallback?, popupClickCallback: PopupClickCallback?) =
            showPopup(context, popupKey, isForced, orientation, data, clickCallback, popupClickCallback, getPopupConfigurations(popupKey), true)

    /**
     * Lets a caller show a configuration that is not stored under popupKey in
     * popupsConfigurations. The key still names the show count and the dialog tag.
     */
    fun showPopup(context: Context, popupKey: String?, isForced: Boolean, orientation: NitroDialog.Orientation?,
                  data: HashMap<String, Any?>?, clickCallback: Library.ClickCallback?, popupClickCallback: PopupClickCallback?,
                  popupConfiguration: HashMap<String, Any?>?) =
            showPopup(context, popupKey, isForced, orientation, data, clickCallback, popupClickCallback, popupConfiguration, true)

    /**
     * popupConfiguration is the popup's configuration (normally popupsConfigurations[popupKey]);
     * "isVoucher" shows the text input. Without dismissOnClick a button click leaves the dialog
     * open, so the callback can check the input and dismiss it itself.
     */
    open fun showPopup(context: Context, popupKey: String?, isForced: Boolean, orientation: NitroDialog.Orientation?,
                       data: HashMap<String, Any?>?, clickCallback: Library.ClickCallback?, popupClickCallback: PopupClickCallback?,
                       popupConfiguration: HashMap<String, Any?>?, dismissOnClick: Boolean) {
        // Taken as given, so a configuration passed by a caller wins over the one stored under
        // popupKey.
        val config = popupConfiguration
        // Both a key and a configuration are required, because the key names the show count and
        // the dialog. Without either, only the click is finished.
        if (popupKey == null || config == null) {
            CodecHelper.logDebugFormatted("No popup configured for %s", popupKey)
            Utils.notifyCallbackFinished(clickCallback)
            return
        }
        // A popup never shown before counts as 0.
        val shown = getPopupShowCount(popupKey) ?: 0
        // Read as text so both numbers and strings in the configuration are accepted. Text that is
        // not an integer (a Double would print as "3.0") gives null, meaning no limit.
        val timesToShow = config["timesToShow"]?.toString()?.toIntOrNull()
        // Example: timesToShow "3" with a stored count of 3 ends an unforced call here. Forced
        // calls skip the limit but still raise the count below.
        if (!isForced && timesToShow != null && shown >= timesToShow) {
            Utils.notifyCallbackFinished(clickCallback)
            return
        }
        // A popup with a "template" (a name of TemplateDefinitions) shows that template's view,
        // filled with the popup's configuration and data.
        val template = config["template"] as String?
        if (template != null) {
            // The template path has no buttons, delegate or button callbacks, and clickCallback is
            // not finished here. The count still rises by one.
            showTemplatePopup(context, popupKey, template, config, data)
            SettingsManager.storeValue(popupShowCountKey(popupKey), shown + 1)
            return
        }
        // The dialog's tag is the popup key.
        val builder = NitroDialogBuilder(context)
        builder.tag = popupKey
        builder.title = config["title"] as String?
        val body = (config["bodyHTML"] ?: config["description"]) as String?
        if (body != null) builder.setContent(fillPlaceholders(body, data), 1)
        (config["positiveButtonText"] as String?)?.let { builder.addButton(DialogInterface.BUTTON_POSITIVE, it) }
        (config["negativeButtonText"] as String?)?.let { builder.addButton(DialogInterface.BUTTON_NEGATIVE, it) }
        // An explicit orientation wins. Otherwise "vertical" in buttonsOrientation, in any case,
        // stacks the buttons, and any other value, or none, lays them out horizontally.
        builder.orientation = orientation
                ?: if ("vertical".equals(config["buttonsOrientation"] as String?, true)) NitroDialog.Orientation.VERTICAL else NitroDialog.Orientation.HORIZONTAL
        // The input field shows for voucher popups, or whenever an inputHint is configured even
        // without isVoucher.
        builder.inputVisible = Utils.toBoolean(config["isVoucher"]) || config["inputHint"] != null
        // A voucher popup without an inputHint shows the input with no hint.
        builder.inputHint = config["inputHint"] as String?
        builder.delegate = NitroDialog.NitroDialogDelegate { dialog, which, _, _ ->
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // A button callback from the caller replaces the configured action. buttonClickUrl
                // runs only when no callback was given.
                if (popupClickCallback != null) popupClickCallback.onPositiveButtonClick(dialog)
                // A popup opened without a caller's callback (popup:// clicks) runs its configured click URL.
                else if (config["buttonClickUrl"] != null) {
                    @Suppress("UNCHECKED_CAST")
                    Library.handleClickUrl(context, null, "buttonClickUrl", HashMap(config) as HashMap<String, Any>)
                }
            } else {
                // Any button other than BUTTON_POSITIVE is handled as the negative one, including
                // the reminder scheduling below.
                popupClickCallback?.onNegativeButtonClick(dialog)
                // Dismissed without accepting: a popup not yet shown "timesToShow" times schedules its reminder.
                ApplicationManager.onPopupDismissed(HashMap(config).apply { put("popupKey", popupKey) })
            }
            // With dismissOnClick false, the dialog stays open after the click, but clickCallback
            // is still finished below.
            if (dismissOnClick) dialog.dismiss()
            Utils.notifyCallbackFinished(clickCallback)
        }
        // The count rises when the dialog is shown, not when it is clicked, so forced shows also
        // count toward timesToShow.
        builder.show()
        SettingsManager.storeValue(popupShowCountKey(popupKey), shown + 1)
    }

    /** The template's view in a dialog tagged with the popup key (so Utils.dismissDialog(popupKey) closes it). */
    private fun showTemplatePopup(context: Context, popupKey: String, template: String, config: HashMap<String, Any?>, data: HashMap<String, Any?>?) {
        // The asset is loaded on every call and must parse to a JSON object, or the cast throws. A
        // template name missing from it, or one without a layout, only logs.
        val definitions = Utils.loadAsset("TemplateDefinitions.json", true) as JsonObject
        val layout = definitions.getAsJsonObject(template)?.get("layout")?.asString
        if (layout == null) {
            CodecHelper.logDebugFormatted("No template %s for popup %s", template, popupKey)
            return
        }
        // Null values are dropped because the view data holds non-null values. data is copied
        // after config, so data wins on equal keys; for example, config title "A" and data title
        // "B" give "B".
        val viewData = HashMap<String, Any>()
        config.forEach { (key, value) -> if (value != null) viewData[key] = value }
        data?.forEach { (key, value) -> if (value != null) viewData[key] = value }
        val dialog = NitroDialog(context, false)
        dialog.popupKey = popupKey
        val view = LayoutInflater.from(context).inflate(Utils.getLayoutResourceId(layout), null) as com.quaravex.nitro.templates.RenderableConstraintLayout
        dialog.setView(view)
        // The view receives the merged map after it becomes the dialog's view, the same order
        // showDeviceLimitDialog uses.
        view.setData(viewData)
        dialog.show()
    }

    /** "{key}" placeholders of the popup text take the values of data. */
    private fun fillPlaceholders(text: String, data: HashMap<String, Any?>?): String {
        var result = text
        // Only String values replace their "{key}", and every occurrence is replaced. Example:
        // "Level {level}" with level="7" gives "Level 7", while level=7 as an Int leaves
        // "{level}". With null data the text is returned unchanged.
        data?.forEach { (key, value) -> if (value is String) result = result.replace("{$key}", value) }
        return result
    }

    /**
     * Adapts the two-method activation callback to PopupClickCallback. The popup is forced and has
     * no click callback.
     */
    fun showPopup(context: Context, popupKey: String, callback: ActivationPopupClickCallback?) =
            showPopup(context, popupKey, true, ActivationPopupClickAdapter(callback))

    fun showActivationPopup(context: Context, callback: ActivationPopupClickCallback?) = showPopup(context, "activationPopup", callback)

    /**
     * ActivationPopupClickForwarder maps the buttons one to one, as ActivationPopupClickAdapter
     * does.
     */
    fun showSubscriptionActivatedGuidePopup(context: Context, callback: ActivationPopupClickCallback?) =
            showPopup(context, "subscriptionActivatedGuidePopup", true, ActivationPopupClickForwarder(callback))

    /**
     * A positive click also records unknownSourcesPopupWasShown, but only when a callback was
     * given.
     */
    fun showUnknownSourcesPopup(context: Context, callback: ActivationPopupClickCallback?) =
            showPopup(context, "unknownSourcesPopup", true, UnknownSourcesPopupClickCallback(callback))

    /**
     * A negative click either cancels the article's running operation or reapplies its state and
     * closes the popup.
     */
    fun showHowToInstallGuidePopup(context: Context, article: HashMap<String, Any>, callback: SingleButtonPopupClickCallback?) =
            showPopup(context, "howToInstallGuidePopup", true, ArticleUnknownSourcesPopupClickCallback(callback, article))

    /**
     * The caller's callback is passed straight through. With a null callback, a positive click
     * runs the popup's buttonClickUrl if one is configured. The same holds for the two refund
     * popups below.
     */
    fun showRefundConfirmationPopup(context: Context, callback: PopupClickCallback?) = showPopup(context, "refundConfirmationPopup", true, callback)

    fun showRefundSuccessPopup(context: Context, callback: PopupClickCallback?) = showPopup(context, "refundSuccessPopup", true, callback)

    fun showRefundFailedPopup(context: Context, callback: PopupClickCallback?) = showPopup(context, "refundFailedPopup", true, callback)

    fun showPausedSubscriptionDialog() {
        // Without a renderable activity in front, the paused popup is not shown.
        val context = NitroApplication.getCurrentRenderableActivity() ?: return
        // No button callback is given, so a positive click runs the configured buttonClickUrl, if
        // there is one.
        showPopup(context, "pausedSubscriptionPopup", true, null)
    }

    /**
     * The device limit is reached: the configured popup (DeviceLimitation.popupKey) shows the
     * user's registered devices in its template (RenderableDeviceLimitationDialog), where they can
     * be disconnected.
     */
    fun showDeviceLimitPopup() {
        // Without a renderable activity in front, nothing is fetched and nothing is shown.
        val activity = NitroApplication.getCurrentRenderableActivity() ?: return
        DeviceLimitation().getDevicesInfo(activity, object : DevicesLimitationCallBack {
            override fun onSuccess(data: Map<String, Any>) {
                // DEVICES_LIST must be a JsonArray, or the cast throws.
                val devices = Utils.toHashMapList(data[DeviceLimitation.DEVICES_LIST] as JsonArray)
                // The dialog is built through Utils.postOnMainThread because it inflates and shows
                // views.
                Utils.postOnMainThread { showDeviceLimitDialog(activity, devices) }
            }

            override fun onFailed(error: String) {
                // A failure only logs: no popup and no retry.
                CodecHelper.logDebugFormatted("Devices not loaded: %s", error)
            }
        })
    }

    private fun showDeviceLimitDialog(activity: Activity, devices: ArrayList<HashMap<String, Any>>) {
        // The activity may have started finishing while the devices loaded. A finishing activity
        // gets no dialog.
        if (activity.isFinishing) return
        val config = getPopupConfigurations(DeviceLimitation.popupKey) ?: return
        // The configuration is copied, so the device list and dismiss key are added without
        // writing into the stored popup configuration.
        val data = HashMap<String, Any?>(config)
        data[DeviceLimitation.DEVICES_LIST] = devices
        // Passed in the view's data, so the dialog's content can close the popup under
        // DeviceLimitation.popupKey.
        data[DeviceLimitation.DISMISS_POPUP_KEY] = DeviceLimitation.popupKey
        val dialog = NitroDialog(activity, false)
        dialog.popupKey = DeviceLimitation.popupKey
        val view = LayoutInflater.from(activity).inflate(R.layout.renderable_device_limitation_dialog, null) as com.quaravex.nitro.templates.RenderableConstraintLayout
        dialog.setView(view)
        view.setData(data)
        dialog.show()
    }

    /**
     * The article data is not used here, so every article gets the same popup key. Subclasses may
     * choose one per article.
     */
    open fun getSubscriptionUpgradePopUpKey(userAction: HashMap<String, Any>?): String = "subscriptionUpgradePopup"

    /**
     * Upgrades the subscription upgradeId to the popup's subscriptionTypeId after the user confirms
     * the upgrade popup; on success the callback gets the subscription as its purchaseIdentifier.
     */
    fun showSubscriptionUpgradePopup(context: Context, upgradeId: String, articleData: HashMap<String, Any>?,
                                     clickCallback: Library.ClickCallback?, callback: OperationCallback?) {
        val popupKey = getSubscriptionUpgradePopUpKey(articleData)
        // Forced, so timesToShow does not apply. showPopup finishes clickCallback as the popup
        // closes, whatever the upgrade's outcome.
        showPopup(context, popupKey, true, null, null, clickCallback, object : PopupClickCallback {
            override fun onPositiveButtonClick(dialog: NitroDialog) {
                // The loading dialog is handed to SubscribeDialogResultCallback together with the
                // subscribe callback.
                val loading = DialogUtils.showLoadingDialog(context, null)
                // this@UserManager is needed because inside the anonymous PopupClickCallback,
                // plain this is the callback. The popup's subscriptionTypeId is sent as text, so a
                // missing value is sent as "null".
                APIManager.getInstance().performCall(LcmService.name, "upgradeSubscription", SubscribeDialogResultCallback(this@UserManager,
                        object : SubscribeCallback {
                            override fun onSubscribeSucceeded(subscriptionId: String?, details: String?) { callback?.onSucceeded(hashMapOf<String, Any?>("purchaseIdentifier" to subscriptionId)) }
                            override fun onSubscribeFailed(error: String?) { onUpgradeFailed() }
                            // A cancel from the purchase flow is handled like declining the popup:
                            // the article's purchase is cancelled and callback.onCanceled runs.
                            override fun onCancelled() { onNegativeButtonClick(dialog) }
                            override fun onLoginFailed(error: String?) { onUpgradeFailed() }
                        }, loading), upgradeId, hashMapOf<String, Any>("subscriptionTypeId" to getPopupConfigurations(popupKey)?.get("subscriptionTypeId").toString()))
            }

            // Like the app's other purchase popups, a cancelled or failed upgrade ends the article's purchase (the
            // click callback is finished as the popup closes).
            fun onUpgradeFailed() {
                Library.stateManager.failOperation(articleData, ArticleState.PURCHASING)
                callback?.onFailed()
            }

            override fun onNegativeButtonClick(dialog: NitroDialog) {
                // Declining cancels the PURCHASING operation rather than failing it, and it tells
                // the caller through onCanceled, not onFailed.
                Library.stateManager.cancelOperation(articleData, ArticleState.PURCHASING)
                callback?.onCanceled()
            }
        })
    }

    //endregion

    //region Rate the app

    open fun checkActivityForRateTheAppPopUp(): Boolean = true

    /**
     * Returns false here, so the base manager never shows the rate-the-app popup. Subclasses
     * supply the conditions.
     */
    open fun areRateTheAppPopupConditionsMet(): Boolean = false

    /** A condition of the popup was met (the app counts game plays); the popup shows when a screen of the app shows next. */
    open fun onRateTheAppPopupConditionTriggered() {}

    /** Run as a screen of the app shows (RenderableActivity.onResume): the popup, when enabled and its conditions are met. */
    fun showRateTheAppPopupIfNeeded() {
        // The checks run in order: enabled flag, activity hook, then the conditions. The
        // conditions are evaluated only when the first two pass.
        if (!settingsManager.isRateTheAppPopupEnabled || !checkActivityForRateTheAppPopUp() || !areRateTheAppPopupConditionsMet()) return
        val context = NitroApplication.getCurrentRenderableActivity() ?: return
        // Forced, so timesToShow is not consulted, and the conditions alone decide whether the
        // popup shows.
        showPopup(context, POPUP_KEY_RATE_THE_APP, true, object : PopupClickCallback {
            override fun onPositiveButtonClick(dialog: NitroDialog) = onRateTheAppPopupPositiveButtonClick()
            override fun onNegativeButtonClick(dialog: NitroDialog) = onRateTheAppPopupNegativeButtonClick()
        })
    }

    open fun onRateTheAppPopupPositiveButtonClick() {
        // Int.MAX_VALUE as the show count makes any timesToShow limit count as reached for
        // unforced shows. The forced call in showRateTheAppPopupIfNeeded does not check the count.
        SettingsManager.storeValue(popupShowCountKey(POPUP_KEY_RATE_THE_APP), Int.MAX_VALUE)
    }

    open fun onRateTheAppPopupNegativeButtonClick() {
        CodecHelper.logDebug("Rate the app declined")
    }

    //endregion

    //region Subscriptions

    fun setSubscriptionTypesListener(listener: SubscriptionTypesListener?) {
        subscriptionTypesListener = listener
    }

    /**
     * Names the LCM method fetchSubscriptions calls, so subclasses can point it elsewhere.
     */
    open fun getSubscriptionCallMethodName(): String = "subscription"

    /**
     * ArrayList copies the application manager's content types, so a change to the returned list
     * does not reach that manager.
     */
    open fun getSubscriptionCallContentTypes(): ArrayList<String> = ArrayList(NitroApplication.getInstance().applicationManager.getAppContingentContentTypes())

    /**
     * Reads the user's subscriptions into settingsManager.subscriptions (keyed by id). The callback
     * runs when the answer is in, whatever it was.
     */
    open fun fetchSubscriptions(callback: Runnable?) {
        // When signed out, the fetch counts as finished and the callback runs synchronously, with
        // no network call.
        if (settingsManager.signedIn.getValue() != true) {
            settingsManager.fetchSubscriptionsFinished.setValue(true)
            callback?.run()
            return
        }
        // Marked unfinished before the request. It goes true again after any answer below.
        settingsManager.fetchSubscriptionsFinished.set(false)
        APIManager.getInstance().performCall(LcmService.name, getSubscriptionCallMethodName(), APIManager.ApiManagerCallback { _, _, result, _, status ->
            if (HttpStatus.isSuccess(status) && result is JsonArray) {
                val subscriptions = HashMap<String, HashMap<String, Any?>>()
                // Keyed by each item's id as text. With duplicate ids the last item is kept, and
                // an item with no id is stored under "null".
                for (item in Utils.toHashMapList(result).orEmpty()) {
                    subscriptions[item["id"].toString()] = item
                }
                // A failed answer, or one that is not an array, leaves the previous subscriptions
                // in place.
                settingsManager.subscriptions.setValue(subscriptions)
            }
            // The finished flag and the callback fire on success and failure alike, so waiting
            // callers always continue.
            settingsManager.fetchSubscriptionsFinished.setValue(true)
            callback?.run()
        }, getSubscriptionCallContentTypes(), settingsManager.language)
    }

    /**
     * Subscription types (purchasable) into settingsManager.subscriptionTypes.
     */
    fun requestSubscriptions(activity: Activity?, listener: SubscriptionTypesListener?) {
        // Stored in subscriptionTypesListener, which replaces any listener set earlier. The field
        // is read when the answer is handled.
        setSubscriptionTypesListener(listener)
        APIManager.getInstance().performCall(LcmService.name, "purchasableSubscriptionType", ManagerResultDispatcher(1, this, activity),
                getSubscriptionCallContentTypes(), settingsManager.language)
    }

    /**
     * Subscriptions and subscription types both fetched; the callback runs after the second
     * answer.
     */
    fun refreshAllSubscriptions(activity: Activity?, callback: Runnable?) {
        // pending counts the two requests still open. Example: types answer first (2→1), then
        // subscriptions (1→0), and only the second answer runs the callback.
        val pending = AtomicInteger(2)
        val failed = AtomicInteger(0)
        // One listener serves both requests, so callback runs once, after whichever answer comes
        // second.
        val step = SubscriptionTypesListener { onRefreshAllSubscriptionsStep(this, pending, failed, callback) }
        fetchSubscriptions(Runnable { step.notifyRequestFinishedWithResult() })
        // Makes step the manager's types listener, replacing any earlier one until another request
        // sets a new listener.
        requestSubscriptions(activity, step)
    }

    /**
     * Buys the subscription type (its "id") for the signed-in user; a user who is not signed in
     * signs in first.
     */
    open fun subscribe(context: Context, subscriptionType: HashMap<String, Any?>, callback: SubscribeCallback?) {
        // A user who is not signed in logs in first, and subscribe then runs again with the same
        // arguments. A failed login goes to callback.onLoginFailed.
        if (settingsManager.signedIn.getValue() != true) {
            userLogin(context, object : LoginCallback {
                override fun onLoginFailed(errorMessage: String?) {
                    callback?.onLoginFailed(errorMessage)
                }

                override fun onLoginSucceeded(userToken: String, refreshToken: String) {
                    // The default success path runs before the retry, and the retry checks
                    // signedIn again.
                    LoginSnackbars.onLoginSucceeded(this, userToken, refreshToken)
                    subscribe(context, subscriptionType, callback)
                }
            })
            return
        }
        // The loading dialog is passed to the result handler rather than dismissed here.
        val loading = DialogUtils.showLoadingDialog(context, null)
        // The type's id is sent as text.
        val payload = hashMapOf<String, Any>("subscriptionTypeId" to subscriptionType["id"].toString())
        // A Play purchase (orderId and purchaseToken from the billing library) is verified by lcm;
        // any other subscription is paid through lcm.
        if (subscriptionType["purchaseToken"] != null) {
            // orderId and purchaseToken join the same payload as the type id, and the purchase is
            // verified instead of bought.
            payload["orderId"] = subscriptionType["orderId"].toString()
            payload["purchaseToken"] = subscriptionType["purchaseToken"].toString()
            APIManager.getInstance().performCall(LcmService.name, "verifyInAppSubscription", ApiCallbackDispatcher(1, callback, loading), payload)
            return
        }
        APIManager.getInstance().performCall(LcmService.name, "purchaseSubscription", SubscribeResultCallback(this, callback, loading), payload)
    }

    /**
     * The caller's callback receives the raw service answer.
     */
    fun redeemVoucher(payload: HashMap<String, Any>, callback: APIManager.ApiManagerCallback) {
        APIManager.getInstance().performCall("gatewayGames", "redeemVoucher", callback, payload)
    }

    fun setSubscriptionCancelButton(button: Button, subscription: HashMap<String, Any?>) {
        // Matched case-insensitively. Only IN_APP gets ButtonClickListener; API, unknown or
        // missing platforms get VideoClickListener.
        val paymentMethod = PaymentMethod.valueOfIfKnown(subscription["payment_platform"] as String?)
        if (paymentMethod == PaymentMethod.IN_APP) {
            button.setOnClickListener(ButtonClickListener(button, 0, subscription))
        } else {
            button.setOnClickListener(VideoClickListener(button, subscription, 0))
        }
    }

    //endregion

    interface LoginCallback {
        /**
         * The default bodies route through LoginSnackbars. An implementer that overrides them must
         * call the helper itself for the same effect, as the classes below do.
         */
        fun onLoginFailed(errorMessage: String?) {
            LoginSnackbars.showAuthFailureSnackbar(this, errorMessage)
        }
        fun onLoginSucceeded(userToken: String, refreshToken: String) {
            LoginSnackbars.onLoginSucceeded(this, userToken, refreshToken)
        }
    }

    interface AuthCallback {
        fun onAuthSucceeded()
        fun onAuthFailed(reason: String?)
        fun onAuthCanceled(reason: String?)
    }

    interface SubscribeCallback {
        fun onSubscribeSucceeded(subscriptionId: String?, details: String?)
        fun onSubscribeFailed(error: String?)
        /**
         * onCancelled is the only member with a default body.
         */
        fun onCancelled() {
            SubscribeCallbacks.notifySubscribeCallback(this)
        }
        fun onLoginFailed(error: String?)
    }

    interface CancelSubscriptionCallback {
        fun onCancelSucceeded()
        fun onCancelFailed(error: String?)
    }

    /** A popup flow of the manager; the manager itself is what its answers are sent back to. */
    open class SubscriptionPopupCallback(@JvmField val userManager: UserManager)

    /**
     * Both buttons have default handlers in PopupCallbacks, so an implementer may override only
     * one.
     */
    interface PopupClickCallback {
        fun onPositiveButtonClick(dialog: NitroDialog) {
            PopupCallbacks.confirmPopup(this, dialog)
        }
        fun onNegativeButtonClick(dialog: NitroDialog) {
            PopupCallbacks.cancelPopup(this, dialog)
        }
    }

    interface ActivationPopupClickCallback {
        fun onPositiveButtonClicked()
        fun onNegativeButtonClicked()
    }

    fun interface SingleButtonPopupClickCallback {
        fun onPopupButtonClicked()
    }

    /**
     * A fun interface, so refreshAllSubscriptions can build one from a lambda.
     */
    fun interface SubscriptionTypesListener {
        fun notifyRequestFinishedWithResult()
    }

    enum class PaymentMethod {
        // The order is used as is by the callers (ordinal): 0 the direct (API) payment, 1 in-app.
        API, IN_APP, UNKNOWN;

        companion object {
            /**
             * Matches the name case-insensitively. Null or any other text gives UNKNOWN; for
             * example "in_app" gives IN_APP and "web" gives UNKNOWN.
             */
            @JvmStatic
            fun valueOfIfKnown(name: String?): PaymentMethod =
                    entries.firstOrNull { it.name.equals(name, true) } ?: UNKNOWN
        }
    }

    companion object {
        const val AUTH_MODE_AUTO = "AUTO"
        const val AUTH_MODE_SILENT = "SILENT"
        const val LOGIN_CANCELLED = "Cancelled"
        const val POPUP_KEY_RATE_THE_APP = "rateTheAppPopup"
        const val POPUP_KEY_PUSH_OPT_OUT = "pushNotificationOptOutPopup"
        const val POPUP_KEY_VERIFY = "verificationPopup"
        const val POPUP_KEY_AUTO_VERIFY = "automaticVerificationPopup"
        /**
         * Suffix of the setting that counts how often a popup has been shown.
         */
        private const val POPUP_SHOW_COUNT_SUFFIX = "Count"

        /**
         * Volatile, so the unlocked read in getInstance sees an instance written by another
         * thread.
         */
        @Volatile
        private var sInstance: UserManager? = null

        /**
         * Inside the lock, a missing instance is constructed. The constructor's init assigns
         * sInstance, so the result needs no assignment here, and a subclass instance built earlier
         * takes precedence.
         */
        @JvmStatic
        fun getInstance(): UserManager = sInstance ?: synchronized(UserManager::class.java) { sInstance ?: UserManager() }

        /** The translation "consumerDescription_<code>", else the generic server error text. */
        @JvmStatic
        fun getConsumerErrorMessage(statusReasonCode: String?): String {
            // The code is appended to "consumerDescription_"; for example, code "E42" looks up
            // "consumerDescription_E42". A null code or an empty translation falls back to the
            // internal server error text.
            val translated = LocalizationManager.getInstance().getTranslatedStringByName("consumerDescription_$statusReasonCode")
            return if (statusReasonCode != null && !TextUtils.isEmpty(translated)) translated
            else LocalizationManager.getInstance().getTranslatedStringById(R.string.consumerDescription_INTERNAL_SERVER_ERROR)
        }

        /**
         * Checked in order: statusReasonCode, then errorCode, then a Throwable's message, then the
         * error's text. Returns null when nothing is present.
         */
        private fun errorCodeOf(result: Any?, error: Any?): String? = when {
            result is JsonObject && result.has("statusReasonCode") -> result.get("statusReasonCode").asString
            result is JsonObject && result.has("errorCode") -> result.get("errorCode").asString
            error is Throwable -> error.message
            else -> error?.toString()
        }

        /**
         * Returns null for a result that is not an object, a missing key or a JSON null, so
         * callers can fall back with ?:.
         */
        private fun stringOf(result: Any?, key: String): String? =
                if (result is JsonObject && result.has(key) && !result.get(key).isJsonNull) result.get(key).asString else null

        /**
         * Auto login answer: the tokens sign the user in. payload is the auth mode for a web
         * login after a failure (null: no second attempt).
         */
        @JvmStatic
        fun onUserLoginResponse(manager: UserManager, callback: LoginCallback?, context: Context?, dialog: Dialog?, payload: String?,
                                call: Call<*>?, headers: HashMap<*, *>?, result: Any?, error: Any?, status: Int) {
            // The token pair comes as userToken/refreshToken (as from the web login) or as the
            // OAuth names access_token/refresh_token.
            val userToken = stringOf(result, "userToken") ?: stringOf(result, "access_token")
            // Both tokens must be non-empty and the status a success. A successful status with
            // only one token counts as a failure.
            val refreshToken = stringOf(result, "refreshToken") ?: stringOf(result, "refresh_token")
            if (HttpStatus.isSuccess(status) && !userToken.isNullOrEmpty() && !refreshToken.isNullOrEmpty()) {
                // The success event comes first, then the caller's callback, then the manager's
                // hook.
                publicationsProvider?.getLoginSuccessEvent(AnalyticPublicationsProvider.LoginType.AutoLogin).publish()
                callback?.onLoginSucceeded(userToken, refreshToken)
                manager.onLoginSucceeded()
                return
            }
            publicationsProvider?.getLoginFailureEvent(AnalyticPublicationsProvider.LoginType.AutoLogin,
                    AnalyticPublicationsProvider.LoginFailureCause.LcmRefreshToken).publish()
            // The loading dialog closes before any web login can open.
            dialog?.dismiss()
            // A second attempt needs an auth mode other than SILENT and a context. Example:
            // userLogin in AUTO gets payload "AUTO" and opens the web dialog, while SILENT gets
            // payload "SILENT" and the failure is reported without UI.
            if (payload != null && payload != AUTH_MODE_SILENT && context != null) {
                manager.showLoginDialog(context, callback, payload)
            } else {
                // The failure text is a code (statusReasonCode or errorCode) or an exception
                // message, not a translated message.
                callback?.onLoginFailed(errorCodeOf(result, error))
                manager.onLoginFailed()
            }
        }

        /** User info answer for a passcode prerequisite: an active passcode must be entered. */
        @JvmStatic
        fun onActionCallbackResult(manager: UserManager, callback: Library.ActionCallback?, call: Call<*>?, headers: HashMap<*, *>?,
                                   result: Any?, error: Any?, status: Int) {
            if (!HttpStatus.isSuccess(status) || result !is JsonObject) {
                callback?.onActionFinished(true)
                return
            }
            // Blocks only when passcodeEnabled is true and passcodeVerified is not. Missing values
            // count as false. Example: enabled true with verified missing gives true, so the
            // passcode is required.
            callback?.onActionFinished(Utils.parseBooleanValue(result.get("passcodeEnabled"), false) && !Utils.parseBooleanValue(result.get("passcodeVerified"), false))
        }

        @JvmStatic
        fun onPasscodeStatusResponse(manager: UserManager, call: Call<*>?, headers: HashMap<*, *>?, result: Any?, error: Any?, status: Int) {
            CodecHelper.logDebugFormatted("Passcode status: %s", status)
        }

        @JvmStatic
        fun onInAppSubscriptionVerified(callback: SubscribeCallback?, dialog: Dialog?, call: Call<*>?, headers: HashMap<*, *>?,
                                        result: Any?, error: Any?, status: Int) {
            // Dismissed first, so the loading dialog is gone before either callback runs.
            dialog?.dismiss()
            // On success the id is the answer's "id" and the details are its whole text. On
            // failure the caller gets a translated message.
            if (HttpStatus.isSuccess(status)) callback?.onSubscribeSucceeded(stringOf(result, "id"), result?.toString())
            else callback?.onSubscribeFailed(getConsumerErrorMessage(errorCodeOf(result, error)))
        }

        @JvmStatic
        fun onPurchaseSubscriptionResponse(manager: UserManager, callback: SubscribeCallback?, dialog: Dialog?, call: Call<*>?,
                                           headers: HashMap<*, *>?, result: Any?, error: Any?, status: Int) {
            dialog?.dismiss()
            // The subscriptions are fetched again first, so the callback waits until the fetch has
            // answered, successfully or not.
            if (HttpStatus.isSuccess(status)) {
                manager.fetchSubscriptions(Runnable { callback?.onSubscribeSucceeded(stringOf(result, "id"), result?.toString()) })
            } else if (status == 401) {
                callback?.onLoginFailed(errorCodeOf(result, error))
            } else {
                val message = getConsumerErrorMessage(errorCodeOf(result, error))
                // The failure event always uses cause Unknown. The type id comes from the answer
                // and may be null.
                publicationsProvider?.getSubPurchaseFailureEvent(AnalyticPublicationsProvider.SubFailureCause.Unknown, stringOf(result, "subscriptionTypeId"), null).publish()
                callback?.onSubscribeFailed(message)
            }
        }

        /**
         * An upgrade answer is handled exactly like a purchase answer.
         */
        @JvmStatic
        fun onUpgradeSubscriptionResponse(manager: UserManager, callback: SubscribeCallback?, dialog: Dialog?, call: Call<*>?,
                                          headers: HashMap<*, *>?, result: Any?, error: Any?, status: Int) =
                onPurchaseSubscriptionResponse(manager, callback, dialog, call, headers, result, error, status)

        @JvmStatic
        fun onCancelSubscriptionResponse(dialog: Dialog?, callback: CancelSubscriptionCallback?, context: Context?, subscription: HashMap<*, *>?,
                                         call: Call<*>?, headers: HashMap<*, *>?, result: Any?, error: Any?, status: Int) {
            dialog?.dismiss()
            // A missing id or name becomes an empty string for the analytics events.
            val id = subscription?.get("id")?.toString() ?: ""
            val name = subscription?.get("name")?.toString() ?: ""
            if (HttpStatus.isSuccess(status)) {
                publicationsProvider?.getSubCancellationSuccessEvent(id, name).publish()
                // The subscriptions screen shows the cancelled state once the list is in again.
                getInstance().fetchSubscriptions(Runnable { EventBus.getDefault().post(NitroEvent("refresh_subscriptions")) })
                // onCancelSucceeded runs at once, before the fetch above answers.
                callback?.onCancelSucceeded()
            } else {
                val message = getConsumerErrorMessage(errorCodeOf(result, error))
                publicationsProvider?.getSubCancellationFailureEvent(message, id, name).publish()
                callback?.onCancelFailed(message)
            }
        }

        @JvmStatic
        fun onSubscriptionTypesResponse(manager: UserManager, activity: Activity?, call: Call<*>?, headers: HashMap<*, *>?,
                                        result: Any?, error: Any?, status: Int) {
            if (HttpStatus.isSuccess(status) && result is JsonArray) {
                val types = HashMap<String, HashMap<String, Any?>>()
                // Keyed by id as text. Duplicate ids keep the last item.
                for (item in Utils.toHashMapList(result).orEmpty()) types[item["id"].toString()] = item
                NitroApplication.getInstance().settingsManager.subscriptionTypes.setValue(types)
            }
            // With no activity, the listener is always notified, even after a failed request. It
            // is skipped only when the given activity is finishing.
            if (activity == null || !activity.isFinishing) manager.subscriptionTypesListener?.notifyRequestFinishedWithResult()
        }

        @JvmStatic
        fun onRefreshAllSubscriptionsStep(manager: UserManager, pending: AtomicInteger, failed: AtomicInteger, callback: Runnable?) {
            // Only the call that brings pending to 0 runs the callback. Any further call takes it
            // below 0 and does nothing.
            if (pending.decrementAndGet() == 0) callback?.run()
        }

        /** Terms not accepted: the subscription flow ends and the click is finished. */
        @JvmStatic
        fun onAcceptTermsNegativeClick(manager: UserManager, context: Context?, dialog: NitroDialog, which: Int, data: Any?, clickCallback: Library.ClickCallback?) {
            dialog.dismiss()
            Utils.notifyCallbackFinished(clickCallback)
        }

        /** The positive button of the deactivation dialog cancels the subscription in data. */
        @JvmStatic
        fun onDeactivateSubscriptionClick(manager: UserManager, context: Context?, dialog: NitroDialog, which: Int, data: Any?, clickCallback: Library.ClickCallback?) {
            // The dialog closes for any button. Only the positive button, with a map subscription
            // and a context, starts the deletion.
            dialog.dismiss()
            val subscription = data as? HashMap<*, *>
            if (which == DialogInterface.BUTTON_POSITIVE && subscription != null && context != null) {
                val loading = DialogUtils.showLoadingDialog(context, null)
                // The id is sent as text, followed by false and "APP". No
                // CancelSubscriptionCallback is given.
                APIManager.getInstance().performCall(LcmService.name, "deleteSubscription",
                        CancelSubscriptionResultCallback(loading, null, context, subscription), subscription["id"].toString(), false, "APP")
            }
            // The click is finished at once, without waiting for the deletion's answer.
            Utils.notifyCallbackFinished(clickCallback)
        }

        @JvmStatic
        fun onDifferentPlatformCancelClick(view: View) {
            // Closes the dialog registered under this key.
            Utils.dismissDialog("differentPlatformCancelPopup")
        }

        /** In-app (Play) subscriptions are managed in the Play Store, through the click the app registers for them. */
        @JvmStatic
        fun onManageIapSubscriptionClick(button: Button, subscription: HashMap<*, *>?, view: View) {
            // Hands the click to the handler Library has for
            // CLICK_MY_SUBSCRIPTIONS_MANAGE_IAP_SUBSCRIPTION, with the button's context and the
            // subscription as data.
            @Suppress("UNCHECKED_CAST")
            Library.handleClickEvent(button.context, ApplicationManager.CLICK_MY_SUBSCRIPTIONS_MANAGE_IAP_SUBSCRIPTION, button,
                    subscription as HashMap<String, Any>?)
        }

        /**
         * Behaves exactly like onManageIapSubscriptionClick.
         */
        @JvmStatic
        fun onManageIapSubscriptionTap(button: Button, subscription: HashMap<*, *>?, view: View) = onManageIapSubscriptionClick(button, subscription, view)

        /** Asks through the deactivation dialog before a subscription is cancelled. */
        @JvmStatic
        fun onCancelSubscriptionClick(button: Button, subscription: HashMap<*, *>?, view: View) {
            val builder = NitroDialogBuilder(button.context)
            builder.title = LocalizationManager.getInstance().getTranslatedStringById(R.string.subscriptionsActivity_subscription_cancel)
            builder.addButton(DialogInterface.BUTTON_POSITIVE, LocalizationManager.getInstance().getTranslatedStringById(R.string.dialog_ok))
            builder.addButton(DialogInterface.BUTTON_NEGATIVE, LocalizationManager.getInstance().getTranslatedStringById(R.string.dialog_close))
            // The delegate's fourth argument is the dialog's click callback. It is passed on, so
            // it is finished after the deactivation step.
            builder.delegate = NitroDialog.NitroDialogDelegate { dialog, which, _, callback ->
                onDeactivateSubscriptionClick(getInstance(), button.context, dialog, which, subscription, callback)
            }
            builder.show()
        }

        @JvmStatic
        fun onUserDataResponse(key: String?, call: Call<*>?, headers: HashMap<*, *>?, result: Any?, error: Any?, status: Int) {
            // Stores only the value under the key itself. For example, key "sendCrashReports" with
            // {"sendCrashReports":true} stores true. A missing key or a failed answer leaves the
            // setting as it was.
            if (HttpStatus.isSuccess(status) && result is JsonObject && key != null && result.has(key)) {
                SettingsManager.storeValue(key, Utils.parseBooleanValue(result.get(key), false), false)
            }
        }

        @JvmStatic
        fun onPersonalizationStatusResponse(callback: Runnable?, call: Call<*>?, headers: HashMap<*, *>?, result: Any?, error: Any?, status: Int) {
            // Runs the callback whatever the status or result.
            callback?.run()
        }

        @JvmStatic
        fun onDeleteDeviceInfoResponse(manager: UserManager, call: Call<*>?, headers: HashMap<*, *>?, result: Any?, error: Any?, status: Int) {
            // A successful deletion logs the user out, which clears the tokens and subscriptions
            // and requests a new client token.
            if (HttpStatus.isSuccess(status)) manager.userLogout()
        }

        /** The subscriptions popup fragment reads its arguments unchanged. */
        @JvmStatic
        fun onSubscriptionsPopupCreated(arguments: Bundle?): Bundle? = arguments
    }


    /**
     * Handles the login page's outcome. Each path reports to the callback and closes the dialog.
     */
    class LoginWebViewDelegate(private val dialog: Dialog, private val callback: LoginCallback, private val manager: UserManager) : WebViewClientDelegate {

        override fun onCanceled(url: String?, data: HashMap<String, Any>) {
            // The failure event comes first, then "Cancelled", the text userLogin's AuthCallback
            // adapter compares with LOGIN_CANCELLED.
            publish(getPublicationsProvider().getLoginFailureEvent(AnalyticPublicationsProvider.LoginType.ManualLogin,
                    AnalyticPublicationsProvider.LoginFailureCause.CancelledByUser))
            callback.onLoginFailed("Cancelled")
            dialog.dismiss()
        }

        override fun onFailed(url: String?, data: HashMap<String, Any>) {
            // A missing errorCode becomes the text "null".
            val errorCode = data["errorCode"].toString()
            publish(getPublicationsProvider().getLoginFailureEvent(AnalyticPublicationsProvider.LoginType.ManualLogin,
                    AnalyticPublicationsProvider.LoginFailureCause.GetUrl))
            callback.onLoginFailed(errorCode)
            dialog.dismiss()
        }

        override fun onSuccess(url: String?, data: HashMap<String, Any>) {
            val userToken = data["userToken"] as String?
            val refreshToken = data["refreshToken"] as String?
            val trackingId = data["trackingId"] as String?
            if (trackingId != null) {
                // trackingId must be an integer string. Any other text makes Integer.valueOf throw
                // before the dialog closes.
                NitroApplication.getInstance().settingsManager.portalTrackingId.set(Integer.valueOf(trackingId))
            }
            // The dialog closes before any callback runs.
            dialog.dismiss()
            // Both tokens are required for a successful login
            if (userToken != null && userToken.isNotEmpty() && refreshToken != null && refreshToken.isNotEmpty()) {
                publish(getPublicationsProvider().getLoginSuccessEvent(AnalyticPublicationsProvider.LoginType.ManualLogin))
                callback.onLoginSucceeded(userToken, refreshToken)
                // The manager's hook runs after the caller's callback, as in onUserLoginResponse.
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
     * Packs one service answer into a map under the fixed keys call, responseHeaders, result,
     * error and httpStatusCode. The status is stored boxed as an Int.
     */
    class ServiceResponseMap(private val call: Call<*>, private val responseHeaders: HashMap<*, *>, private val result: Any?, private val error: Any?, private val httpStatusCode: Int) : HashMap<String, Any?>() {

        init {
            this.put("call", call)
            this.put("responseHeaders", responseHeaders)
            this.put("result", result)
            this.put("error", error)
            this.put("httpStatusCode", httpStatusCode)
        }

    }

    /**
     * Routes each Library prerequisite to the application's managers: geolocation to
     * applicationManager, all others to userManager.
     */
    class PrerequisiteActionListener : Library.ActionListener {

        override fun onAuthenticationRequired(callback: Library.ActionCallback?) = NitroApplication.getInstance().userManager.handleAuthenticationPrerequisite(callback)
        override fun onGeoLocationCheckRequired(callback: Library.ActionCallback?) = NitroApplication.getInstance().applicationManager.checkGeoLocationAvailability(callback)
        override fun onPasscodeRequired(callback: Library.ActionCallback?) = NitroApplication.getInstance().userManager.requirePasscode(callback)
        override fun onRestrictedAccessCheckRequired(`object`: HashMap<String, Any>?, callback: Library.ActionCallback?) = NitroApplication.getInstance().userManager.checkRestrictedAccess(`object`, callback)
        override fun onSubscriptionRequired(callback: Library.ActionCallback?) = NitroApplication.getInstance().userManager.handleSubscriptionPrerequisite(callback)

    }

    /**
     * Wraps a LoginCallback so that the loading dialog closes after the result has been reported.
     * The wrapped callback must not be null.
     */
    class DismissingLoginCallback(private val dialog: AlertDialog?, private val callback: LoginCallback?) : LoginCallback {

        override fun onLoginFailed(errorMessage: String?) {
            callback!!.onLoginFailed(errorMessage)
            dialog?.dismiss()
        }

        override fun onLoginSucceeded(userToken: String, refreshToken: String) {
            // Marked unfinished before the tokens are handled, ahead of the subscription fetch
            // that signing in starts.
            NitroApplication.getInstance().settingsManager.fetchSubscriptionsFinished.set(false)
            LoginSnackbars.onLoginSucceeded(this, userToken, refreshToken)
            callback!!.onLoginSucceeded(userToken, refreshToken)
            dialog?.dismiss()
        }

    }

    /**
     * A null callback is tolerated on failure, but success dereferences it with !!. The prerequisite callback
     * takes an error flag: a failed login ends the prerequisite chain, a successful one passes it on.
     */
    class ActionLoginCallback(private val callback: Library.ActionCallback?) : LoginCallback {

        override fun onLoginFailed(errorMessage: String?) {
            CodecHelper.logDebugFormatted("Failed to login: %s", errorMessage)
            LoginSnackbars.showAuthFailureSnackbar(this, errorMessage)
            callback?.onActionFinished(true)
        }

        override fun onLoginSucceeded(userToken: String, refreshToken: String) {
            LoginSnackbars.onLoginSucceeded(this, userToken, refreshToken)
            callback!!.onActionFinished(false)
        }

    }

    class AnalyticsSettingsCallback : OperationCallback {

        /**
         * These variants only hand off to CallbackNotifier; only onSucceeded with data acts on the
         * answer.
         */
        override fun onCanceled() = CallbackNotifier.notifyStarted(this)
        override fun onFailed() = CallbackNotifier.notifyProgress(this)
        override fun onSucceeded() = CallbackNotifier.notifyPaused(this)
        override fun onCanceled(`object`: HashMap<String, Any?>) = CallbackNotifier.notifyStartedWithData(this, `object`)
        override fun onFailed(`object`: HashMap<String, Any?>) = CallbackNotifier.notifyProgressWithData(this, `object`)
        override fun onSucceeded(`object`: HashMap<String, Any?>) {
            val result = `object`["result"]
            // Anything other than a JsonObject under "result" changes nothing.
            if (result is JsonObject) {
                // Each setting is applied only when its key is present. A present value is parsed
                // with false as the default.
                if (result.has("sendAnalyticsReports")) {
                    NitroApplication.getInstance().settingsManager.setSendAnalyticsReportValue(Utils.parseBooleanValue(result.get("sendAnalyticsReports"), false))
                }
                if (result.has("sendCrashReports")) {
                    NitroApplication.getInstance().settingsManager.sendCrashReports.set(Utils.parseBooleanValue(result.get("sendCrashReports"), false))
                }
            }
        }

    }

    /**
     * Maps popup clicks onto the two-method activation callback. With a null callback, the clicks
     * do nothing here.
     */
    class ActivationPopupClickAdapter(private val callback: ActivationPopupClickCallback?) : PopupClickCallback {

        override fun onNegativeButtonClick(dialog: NitroDialog) {
            callback?.onNegativeButtonClicked()
        }

        override fun onPositiveButtonClick(dialog: NitroDialog) {
            callback?.onPositiveButtonClicked()
        }

    }

    /**
     * Same mapping as ActivationPopupClickAdapter.
     */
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
            // The shown flag is set only after a non-null callback has handled the click. With a
            // null callback it stays unset.
            if (callback != null) {
                callback.onPositiveButtonClicked()
                NitroApplication.getInstance().settingsManager.unknownSourcesPopupWasShown.set(true)
            }
        }

    }

    class ArticleUnknownSourcesPopupClickCallback(private val callback: SingleButtonPopupClickCallback?, private val article: HashMap<String, Any>) : PopupClickCallback {

        override fun onNegativeButtonClick(dialog: NitroDialog) {
            // articleState must be present and parse as an Int, or parseInt throws.
            val articleState = Integer.parseInt(article["articleState"].toString())
            // A running operation is cancelled, otherwise the state is updated and the popup closed
            if (ArticleState.isState(articleState, ArticleState.IN_PROGRESS)) {
                // The popup stays open while the running operation is cancelled. Only the else
                // branch dismisses it.
                Library.stateManager.cancelOperation(article, articleState)
            } else {
                Library.stateManager.updateArticleState(article, articleState)
                dialog.dismiss()
            }
        }

        override fun onPositiveButtonClick(dialog: NitroDialog) {
            if (callback != null) {
                callback.onPopupButtonClicked()
                // As in UnknownSourcesPopupClickCallback, the shown flag is set only when a
                // callback handled the click.
                NitroApplication.getInstance().settingsManager.unknownSourcesPopupWasShown.set(true)
            }
        }

    }

    /**
     * Same mapping as ActivationPopupClickAdapter.
     */
    class ActivationPopupClickForwarder(private val callback: ActivationPopupClickCallback?) : PopupClickCallback {

        override fun onNegativeButtonClick(dialog: NitroDialog) {
            callback?.onNegativeButtonClicked()
        }

        override fun onPositiveButtonClick(dialog: NitroDialog) {
            callback?.onPositiveButtonClicked()
        }

    }

    /**
     * A map holding the single entry omitCache="true", passed as custom parameters for the
     * structure service.
     */
    class OmitCacheParams : HashMap<String, String>() {

        private val OMIT_CACHE_KEY = "omitCache"

        init {
            this[OMIT_CACHE_KEY] = "true"
        }

    }

    /**
     * Writes out the LoginCallback defaults. It is used wherever no caller callback is given: auto
     * login, web login, lcmLogin and PIN verification.
     */
    class LoginLogCallback : LoginCallback {

        override fun onLoginFailed(errorMessage: kotlin.String?) {
            LoginSnackbars.showAuthFailureSnackbar(this, errorMessage)
        }

        override fun onLoginSucceeded(userToken: kotlin.String, refreshToken: kotlin.String) {
            LoginSnackbars.onLoginSucceeded(this, userToken, refreshToken)
        }

    }
}
