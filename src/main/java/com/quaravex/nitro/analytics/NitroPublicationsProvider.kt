/*
 * Builds the analytics events the app sends for screen visits, settings, search, purchases,
 * vouchers, login, push notifications and downloads. Each override calls wrapEvent with a block
 * that builds a message through buildMessageWithDefaults, which forwards a numeric type, a group,
 * a label and an optional detail to CodecHelper.buildMessage. Enum-like arguments are turned into
 * fixed text through when expressions. Subscription or article data is added afterwards by append
 * helpers on the returned builder. The class keeps no mutable state, so its methods can be called
 * in any order and from any caller without setup.
 */
package com.quaravex.nitro.analytics

import events.putProperty
import events.EventWrapper
import android.os.Bundle
import app.codec.CodecHelper
import events.EventBuilder
import events.wrapEvent

/**
 * Every event method has the same shape: the wrapEvent argument and the message type are fixed per
 * method, the group and label come from the companion constants, and only the detail or extra
 * properties depend on the arguments. Only the menu screen, purchase success and cancellation
 * success events pass 17 to wrapEvent; all others pass 1. The class is open and its overrides are
 * not final, so a subclass can replace any single event.
 */
open class NitroPublicationsProvider : AnalyticPublicationsProvider {

    //region screen events
    override fun getMenuScreenVisitEvent(screenTitle: String): EventWrapper =
        wrapEvent(17) {
            // The screen title is the detail with no mapping, so whatever text the caller passes,
            // including an empty title, is what gets sent.
            buildMessageWithDefaults(
                1,
                MESSAGE_GROUP_APP_SERVICE,
                label = MENU_SCREEN,
                screenTitle
            )
        }

    override fun getSubActivationScreenVisitEvent(subTypeId: String?, subTypeName: String?): EventWrapper =
        wrapEvent(1) {
            // The subscription type id is used twice: once as the message detail and again in
            // appendSubscriptionDetails, which gets only id and name here. A null id leaves the
            // detail null but is still handed to the append helper.
            buildMessageWithDefaults(
                1,
                MESSAGE_GROUP_PURCHASE,
                label = SUB_ACTIVATION_SCREEN,
                subTypeId
            ).appendSubscriptionDetails(
                subTypeId,
                subTypeName
            )
        }

    override fun getSubUpgradeScreenVisitEvent(subTypeId: String?, subTypeName: String?): EventWrapper =
        wrapEvent(1) {
            // This has the same shape as the activation screen event and differs only in its
            // label, so both screens report under the Purchase group.
            buildMessageWithDefaults(
                1,
                MESSAGE_GROUP_PURCHASE,
                label = SUB_UPGRADE_EVENT,
                subTypeId
            ).appendSubscriptionDetails(
                subTypeId,
                subTypeName
            )
        }

    override fun getTutorialScreenNumberEvent(screenNumber: Int): EventWrapper =
        wrapEvent(1) {
            // The number is sent as its decimal text, so screen 3 becomes the detail "3"; there is
            // no range check, so 0 or a negative number is sent as given.
            buildMessageWithDefaults(
                1,
                MESSAGE_GROUP_APP_SERVICE,
                label = TUTORIAL_SCREEN,
                screenNumber.toString()
            )
        }

    override fun getDataSharingEvent(state: AnalyticPublicationsProvider.OptInState): EventWrapper =
        wrapEvent(1) {
            // This when has no else branch, so it must name every OptInState; a new state will not
            // compile until it gets a detail text here. The same holds for every other when in
            // this class that lacks an else.
            buildMessageWithDefaults(
                2,
                MESSAGE_GROUP_APP_SERVICE,
                label = CLICK_DATA_SHARING_EVENT,
                when (state) {
                    AnalyticPublicationsProvider.OptInState.OptedIn -> BUTTON_STATE_OPT_IN
                    AnalyticPublicationsProvider.OptInState.OptedOut -> BUTTON_STATE_OPT_OUT
                }
            )
        }

    override fun getSettingsScreenEvent(screen: AnalyticPublicationsProvider.SettingsScreen): EventWrapper =
        wrapEvent(1) {
            // Each overlay becomes the detail under the single Settings label, so one label covers
            // all four overlays and only the detail tells them apart.
            buildMessageWithDefaults(
                1,
                MESSAGE_GROUP_APP_SERVICE,
                label = SETTINGS_EVENT,
                when (screen) {
                    AnalyticPublicationsProvider.SettingsScreen.LanguageOverlay -> LANGUAGE_OVERLAY_EVENT
                    AnalyticPublicationsProvider.SettingsScreen.PasscodeOverlay -> PASSCODE_OVERLAY_EVENT
                    AnalyticPublicationsProvider.SettingsScreen.CreateNewPasscodeOverlay -> CREATE_NEW_PASSCODE_OVERLAY_EVENT
                    AnalyticPublicationsProvider.SettingsScreen.ChangePasscodeOverlay -> CHANGE_PASSCODE_EVENT
                }
            )
        }
    //endregion

    override fun getListItemsNumberEvent(providerKey: String?, itemsNumber: Int?): EventWrapper =
        wrapEvent(1) {
            // Nulls are replaced before formatting: key "news" with 12 items gives "news: 12", key
            // "news" with a null count gives "news: 0", and two nulls give ": 0".
            buildMessageWithDefaults(
                1,
                MESSAGE_GROUP_APP_SERVICE,
                label = LIST_ITEM_NUMBER_EVENT,
                "${providerKey ?: ""}: ${itemsNumber ?: 0}"
            )
        }

    //region search
    override fun getSearchResultsEvent(searchTerm: String?, resultsCount: Int?): EventWrapper =
        wrapEvent(1) {
            // No detail is sent; the term and the count travel as bundle properties instead, and
            // each is added only when it is non-null. Term "news" with count 12 yields Search Term
            // = "news" and Search Results = "12", while two nulls add neither property.
            buildMessageWithDefaults(
                1,
                MESSAGE_GROUP_SEARCH,
                label = SEARCH_RESULT_EVENT,
                platformOptns = {
                    searchTerm?.let { putProperty(CNL_SEARCH_TERM, it) }
                    resultsCount?.let {
                        // The count is stored as text, so both search properties hold string
                        // values.
                        putProperty(CNL_SEARCH_RESULTS, it.toString())
                    }
                }
            )
        }

    override fun getBackFromSearchClickedEvent(): EventWrapper =
        wrapEvent(1) {
            // It carries neither a detail nor extra properties, so the group and label alone
            // identify the back click.
            buildMessageWithDefaults(
                2,
                MESSAGE_GROUP_SEARCH,
                label = BACK_CLICK_EVENT
            )
        }
    //endregion

    //region purchase events
    override fun getSubPurchaseSuccessEvent(
        subTypeId: String?,
        subTypeName: String?,
        pricePoint: String?,
        subId: String?
    ): EventWrapper =
        wrapEvent(17) {
            // This is the only call that passes all four subscription values to
            // appendSubscriptionDetails; every other purchase event passes just id and name.
            buildMessageWithDefaults(
                2,
                MESSAGE_GROUP_PURCHASE,
                label = PURCHASE_SUB_SUCCESS,
                subTypeId
            ).appendSubscriptionDetails(
                subTypeId,
                subTypeName,
                pricePoint,
                subId
            )
        }

    override fun getSubPurchaseFailureEvent(
        cause: AnalyticPublicationsProvider.SubFailureCause,
        subTypeId: String?,
        subTypeName: String?
    ): EventWrapper =
        wrapEvent(1) {
            // SubFailureCause has a single case here, so every purchase failure is sent with
            // detail "Unknown". The subscription id reaches the event only through
            // appendSubscriptionDetails, not as the detail.
            buildMessageWithDefaults(
                2,
                MESSAGE_GROUP_PURCHASE,
                label = PURCHASE_SUB_FAILED,
                when (cause) {
                    AnalyticPublicationsProvider.SubFailureCause.Unknown -> CNL_UNKNOWN
                }
            ).appendSubscriptionDetails(
                subTypeId,
                subTypeName
            )
        }

    override fun getSubCancellationSuccessEvent(subTypeId: String?, subTypeName: String?): EventWrapper =
        wrapEvent(17) {
            // It mirrors the purchase success event, including the 17 passed to wrapEvent, but
            // sends no price point or subscription id.
            buildMessageWithDefaults(
                2,
                MESSAGE_GROUP_PURCHASE,
                label = SUB_CANCELLATION_SUCCESS_EVENT,
                subTypeId
            ).appendSubscriptionDetails(
                subTypeId,
                subTypeName
            )
        }

    override fun getSubCancellationFailureEvent(error: String?, subTypeId: String?, subTypeName: String?): EventWrapper =
        wrapEvent(1) {
            // The error text is the detail as given, and a null error gives a null detail. The
            // subscription data is attached either way.
            buildMessageWithDefaults(
                2,
                MESSAGE_GROUP_PURCHASE,
                label = SUB_CANCELLATION_FAILURE_EVENT,
                error
            ).appendSubscriptionDetails(
                subTypeId,
                subTypeName
            )
        }

    /**
     * The Cancelled response and the login CancelledByUser cause both send the text "Cancelled", so they
     * differ only by group and label.
     */
    override fun getSubUpgradeConfirmationResponseEvent(
        response: AnalyticPublicationsProvider.ConfirmationResponse,
        subTypeId: String?,
        subTypeName: String?
    ): EventWrapper =
        wrapEvent(1) {
            buildMessageWithDefaults(
                2,
                MESSAGE_GROUP_PURCHASE,
                label = SUB_UPGRADE_CONFIRMATION,
                when (response) {
                    AnalyticPublicationsProvider.ConfirmationResponse.Confirmed -> BUTTON_STATE_CONFIRMED
                    AnalyticPublicationsProvider.ConfirmationResponse.Cancelled -> BUTTON_STATE_CANCEL
                }
            ).appendSubscriptionDetails(
                subTypeId,
                subTypeName
            )
        }
    //endregion

    //region voucher events
    override fun getVoucherRedemptionFailureEvent(cause: String?): EventWrapper =
        wrapEvent(1) {
            // The code in cause is matched by exact string equality against the voucher error
            // codes. Any other casing, an unlisted code or null falls to else and is sent as
            // "Redeem Error". For example, "VOUCHER_NOT_FOUND_FOR_CODE" becomes "Not Found".
            buildMessageWithDefaults(
                2,
                MESSAGE_GROUP_VOUCHER,
                label = VOUCHER_REDEMPTION_FAILURE_EVENT,
                when (cause) {
                    VOUCHER_ERROR_ALREADY_USED -> VOUCHER_ALREADY_USED
                    VOUCHER_ERROR_EXPIRED -> VOUCHER_EXPIRED
                    VOUCHER_ERROR_NOT_FOUND -> VOUCHER_NOT_FOUND
                    VOUCHER_ERROR_DUPLICATE_SUB -> VOUCHER_DUPLICATE_SUB
                    else -> VOUCHER_ERROR_GENERIC
                }
            )
        }
    //endregion


    //region startup events
    override fun getLoginScreenVisitEvent(): EventWrapper =
        wrapEvent(1) {
            // The visit is sent with no detail; login outcomes go out through the separate
            // success, failure and logout events in the same Login group.
            buildMessageWithDefaults(
                2,
                MESSAGE_GROUP_LOGIN,
                label = LOGIN_EVENT
            )
        }

    override fun getLoginSuccessEvent(loginType: AnalyticPublicationsProvider.LoginType): EventWrapper =
        wrapEvent(1) {
            // The login type is the only variable part, giving the detail "Manual Login" or "Auto
            // Login" under one success label.
            buildMessageWithDefaults(
                2,
                MESSAGE_GROUP_LOGIN,
                label = LOGIN_SUCCESS_EVENT,
                when (loginType) {
                    AnalyticPublicationsProvider.LoginType.ManualLogin -> MANUAL_LOGIN
                    AnalyticPublicationsProvider.LoginType.AutoLogin -> AUTO_LOGIN
                }
            )
        }

    override fun getLoginFailureEvent(
        loginType: AnalyticPublicationsProvider.LoginType,
        cause: AnalyticPublicationsProvider.LoginFailureCause
    ): EventWrapper =
        wrapEvent(1) {
            // Here both parts vary: the login type picks the label and the cause picks the detail.
            // An auto login that fails at GetUrl sends label "Auto Login Failed" with detail "Get
            // Url", while a manual one sends "Login Failed" with the same detail.
            buildMessageWithDefaults(
                2,
                MESSAGE_GROUP_LOGIN,
                label = when (loginType) {
                    AnalyticPublicationsProvider.LoginType.ManualLogin -> MANUAL_LOGIN_FAILED
                    AnalyticPublicationsProvider.LoginType.AutoLogin -> AUTO_LOGIN_FAILED
                },
                when (cause) {
                    AnalyticPublicationsProvider.LoginFailureCause.LcmRefreshToken -> ERROR_REFRESH_TOKEN
                    AnalyticPublicationsProvider.LoginFailureCause.GetUrl -> GET_URL
                    AnalyticPublicationsProvider.LoginFailureCause.CancelledByUser -> CANCELLED
                    AnalyticPublicationsProvider.LoginFailureCause.PinVerificationFailed -> ERROR_PIN_VERIFICATION
                }
            )
        }

    override fun getLogoutEvent(cause: AnalyticPublicationsProvider.LogoutCause): EventWrapper =
        wrapEvent(1) {
            // The cause becomes the detail under the one Logout label; for example, ByUser sends
            // "By User".
            buildMessageWithDefaults(
                2,
                MESSAGE_GROUP_LOGIN,
                label = LOGOUT_EVENT,
                when (cause) {
                    AnalyticPublicationsProvider.LogoutCause.SessionExpired -> SESSION_EXPIRED_LABEL
                    AnalyticPublicationsProvider.LogoutCause.CannotRefreshToken -> CANNOT_REFRESH_TOKEN_LABEL
                    AnalyticPublicationsProvider.LogoutCause.ByUser -> BY_USER_LABEL
                }
            )
        }

    override fun getPushNotificationTappedEvent(notificationTitle: String?): EventWrapper =
        wrapEvent(1) {
            // The notification title is the detail as given, so a null title gives a null detail.
            buildMessageWithDefaults(
                2,
                MESSAGE_GROUP_PUSH_NOTIFICATION,
                label = PUSH_NOTIFICATION_TAPPED_EVENT,
                notificationTitle
            )
        }
    //endregion

    //region common events
    override fun getDownloadOperationEvent(
        downloadOperation: AnalyticPublicationsProvider.DownloadOperation,
        artical: HashMap<String, Any?>
    ): EventWrapper =
        wrapEvent(1) {
            // The label is passed by position here, so the when result fills the label slot and
            // the cast result fills the detail slot. The is checks run in order. DownloadFailed
            // and any subtype not listed fall to else and get "Download Failed". Only a
            // DownloadFailed value supplies its error as the detail through the safe cast; every
            // other case sends null. The article map is then attached by appendArticleDetails.
            buildMessageWithDefaults(
                2,
                MESSAGE_GROUP_DOWNLOAD,
                when (downloadOperation) {
                    is AnalyticPublicationsProvider.DownloadOperation.DownloadStarted -> DOWNLOAD_STARTED
                    is AnalyticPublicationsProvider.DownloadOperation.DownloadResumed -> DOWNLOAD_RESUMED
                    is AnalyticPublicationsProvider.DownloadOperation.DownloadPaused -> DOWNLOAD_PAUSED
                    is AnalyticPublicationsProvider.DownloadOperation.DownloadSucceeded -> DOWNLOAD_SUCCEEDED
                    is AnalyticPublicationsProvider.DownloadOperation.DownloadCancelled -> DOWNLOAD_CANCELLED
                    else -> DOWNLOAD_FAILED
                },
                (downloadOperation as? AnalyticPublicationsProvider.DownloadOperation.DownloadFailed)?.error
            ).appendArticleDetails(artical)
        }

    /**
     * It returns null, so this provider makes no event for a more button click, and callers must
     * accept a missing event from this method.
     */
    override fun getMoreButtonClickEvent(): EventWrapper? = null
    //endregion

    /**
     * The event of a message group (category) with its label (action) and detail (value);
     * platformOptns adds further properties to the event's bundle.
     */
    private fun buildMessageWithDefaults(type: Int, group: String, label: String? = null, detail: String? = null,
                                         platformOptns: Bundle.() -> Unit = {}): EventBuilder =
        CodecHelper.buildMessage(type, null, group, label, detail) { it.platformOptns() }

    /**
     * The constants fall into groups (categories), labels (actions), detail texts and incoming
     * voucher error codes. All of them are private, so only this class's methods send them.
     */
    companion object {
        //region Event groups
        private const val MESSAGE_GROUP_APP_SERVICE = "Service"
        private const val MESSAGE_GROUP_LOGIN = "Login"
        private const val MESSAGE_GROUP_SEARCH = "Search"
        private const val MESSAGE_GROUP_PURCHASE = "Purchase"
        /**
         * Download events are reported under the group "Article".
         */
        private const val MESSAGE_GROUP_DOWNLOAD = "Article"
        private const val MESSAGE_GROUP_VOUCHER = "Voucher"
        private const val MESSAGE_GROUP_PUSH_NOTIFICATION = "Push Notification"
        //endregion

        //region Event labels
        private const val LOGIN_EVENT = "Login"
        private const val SETTINGS_EVENT = "Settings"
        private const val CLICK_DATA_SHARING_EVENT = "Click Data Sharing"
        private const val LIST_ITEM_NUMBER_EVENT = "List Items Number"
        private const val SEARCH_RESULT_EVENT = "Search Results"
        private const val BACK_CLICK_EVENT = "Back Button Clicked"
        private const val PURCHASE_SUB_SUCCESS = "Purchase Subscription Success"
        private const val PURCHASE_SUB_FAILED = "Purchase Subscription Failed"
        private const val SUB_CANCELLATION_SUCCESS_EVENT = "Sub Cancellation Success"
        private const val SUB_CANCELLATION_FAILURE_EVENT = "Sub Cancellation Failure"
        private const val SUB_UPGRADE_CONFIRMATION = "Sub Upgrade Confirmation"
        private const val VOUCHER_REDEMPTION_FAILURE_EVENT = "Voucher Redeem Failed"
        private const val LOGIN_SUCCESS_EVENT = "Login Success"
        /**
         * A failed manual login uses the plain "Login Failed" label, while a failed auto login has
         * a label of its own.
         */
        private const val MANUAL_LOGIN_FAILED = "Login Failed"
        private const val AUTO_LOGIN_FAILED = "Auto Login Failed"
        private const val PUSH_NOTIFICATION_TAPPED_EVENT = "Push Notification Tapped"
        private const val DOWNLOAD_STARTED = "Download Started"
        private const val DOWNLOAD_RESUMED = "Download Resumed"
        private const val DOWNLOAD_PAUSED = "Download Paused"
        private const val DOWNLOAD_SUCCEEDED = "Download Succeeded"
        private const val DOWNLOAD_CANCELLED = "Download Cancelled"
        private const val DOWNLOAD_FAILED = "Download Failed"
        private const val MENU_SCREEN = "Menu Screen Visit"
        private const val SUB_ACTIVATION_SCREEN = "Sub Activation Screen"
        private const val SUB_UPGRADE_EVENT = "Sub Upgrade Screen"
        private const val TUTORIAL_SCREEN = "Tutorial"
        private const val LANGUAGE_OVERLAY_EVENT = "Language Overlay"
        private const val PASSCODE_OVERLAY_EVENT = "Passcode Overlay"
        private const val CREATE_NEW_PASSCODE_OVERLAY_EVENT = "Create New Passcode Overlay"
        private const val CHANGE_PASSCODE_EVENT = "Change Passcode Overlay"
        private const val VOUCHER_ALREADY_USED = "Already Used"
        private const val VOUCHER_NOT_FOUND = "Not Found"
        private const val VOUCHER_EXPIRED = "Expired"
        private const val VOUCHER_DUPLICATE_SUB = "Subs Already Owned"
        /**
         * This is used as the detail, not the label, for every voucher failure code that matches
         * none of the four known codes.
         */
        private const val VOUCHER_ERROR_GENERIC = "Redeem Error"
        private const val LOGOUT_EVENT = "Logout"
        private const val SESSION_EXPIRED_LABEL = "Session Expired"
        private const val CANNOT_REFRESH_TOKEN_LABEL = "Cannot Refresh Token"
        private const val BY_USER_LABEL = "By User"
        //endregion

        //region Event details
        private const val ERROR_REFRESH_TOKEN = "LCM Refresh Token"
        private const val GET_URL = "Get Url"
        private const val CANCELLED = "Cancelled"
        private const val MANUAL_LOGIN = "Manual Login"
        private const val AUTO_LOGIN = "Auto Login"
        private const val BUTTON_STATE_OPT_IN = "Opt-in"
        private const val BUTTON_STATE_OPT_OUT = "Opt-out"
        private const val CNL_SEARCH_TERM = "Search Term"
        private const val CNL_UNKNOWN = "Unknown"
        /**
         * This and SEARCH_RESULT_EVENT share the text "Search Results" but have different roles:
         * one is the message label, the other the bundle property key for the result count.
         */
        private const val CNL_SEARCH_RESULTS = "Search Results"
        private const val ERROR_PIN_VERIFICATION = "Pin Verification Failed"
        private const val BUTTON_STATE_CONFIRMED = "Confirmed"
        private const val BUTTON_STATE_CANCEL = "Cancelled"
        //endregion

        //region Voucher error codes
        private const val VOUCHER_ERROR_ALREADY_USED = "VOUCHER_ALREADY_USED"
        /**
         * These must equal, character for character, the codes that callers pass as cause to
         * getVoucherRedemptionFailureEvent. Any code not listed here is sent with the generic
         * redeem error text.
         */
        private const val VOUCHER_ERROR_EXPIRED = "VOUCHER_EXPIRED"
        private const val VOUCHER_ERROR_NOT_FOUND = "VOUCHER_NOT_FOUND_FOR_CODE"
        private const val VOUCHER_ERROR_DUPLICATE_SUB = "DUPLICATE_SUBSCRIPTION"
        //endregion
    }
}
