/*
 * Declares the factory contract for analytics events. Each method turns an app action or screen
 * visit, plus its parameters, into an EventWrapper that callers pass to the publish helpers. The
 * nested enums and the sealed class fix the allowed causes, outcomes and responses. The one
 * default method builds an article-state event straight from an article map.
 */
package com.quaravex.nitro.analytics

import app.codec.CodecHelper
import events.AnalyticsEvent2

import events.EventWrapper

interface AnalyticPublicationsProvider {

	/**
	 * Because both arguments are enums, a failure event can report only the listed login types and
	 * the four listed causes.
	 */
	fun getLoginFailureEvent(type: LoginType, cause: LoginFailureCause): EventWrapper

	fun getLoginSuccessEvent(type: LoginType): EventWrapper

	/**
	 * This is the only EventWrapper getter whose result may be null; publish() on a null wrapper
	 * does nothing.
	 */
	fun getMoreButtonClickEvent(): EventWrapper?

	fun getMenuScreenVisitEvent(id: String): EventWrapper

	fun getLoginScreenVisitEvent(): EventWrapper

	/**
	 * The details map is passed through untyped, so the implementation decides which keys it
	 * reads.
	 */
	fun getDownloadOperationEvent(operation: DownloadOperation, details: HashMap<String, Any?>): EventWrapper

	fun getBackFromSearchClickedEvent(): EventWrapper

	fun getVoucherRedemptionFailureEvent(operationName: String?): EventWrapper

	fun getSubActivationScreenVisitEvent(subId: String?, name: String?): EventWrapper

	fun getSubPurchaseSuccessEvent(subId: String?, name: String?, price: String?, latestTransactionId: String?): EventWrapper

	fun getSubCancellationSuccessEvent(subId: String?, name: String?): EventWrapper

	fun getSubPurchaseFailureEvent(cause: SubFailureCause, subId: String?, name: String?): EventWrapper

	fun getLogoutEvent(cause: LogoutCause): EventWrapper

	fun getSubCancellationFailureEvent(errorDetails: String?, subId: String?, name: String?): EventWrapper

	fun getSearchResultsEvent(keyword: String?, resultsNumber: Int?): EventWrapper

	fun getListItemsNumberEvent(listName: String?, length: Int?): EventWrapper

	fun getSubUpgradeScreenVisitEvent(subId: String?, name: String?): EventWrapper

	fun getSettingsScreenEvent(type: SettingsScreen): EventWrapper

	fun getDataSharingEvent(state: OptInState): EventWrapper

	fun getSubUpgradeConfirmationResponseEvent(response: ConfirmationResponse, subId: String?, name: String?): EventWrapper

	fun getTutorialScreenNumberEvent(number: Int): EventWrapper

	fun getPushNotificationTappedEvent(campaignId: String?): EventWrapper

	/**
	 * Published by ArticleState when an article's operation starts, finishes or fails: an
	 * "Article State" event with the state number and the article's details.
	 */
	fun getArticleStateEvent(article: HashMap<String, Any?>, state: Int): AnalyticsEvent2? =
		CodecHelper.buildMessage(2, null, "Article", "Article State", state.toString()).appendArticleDetails(article)

	enum class LoginType() {
		ManualLogin,
		AutoLogin,
	}

	enum class LoginFailureCause() {
		LcmRefreshToken,
		GetUrl,
		CancelledByUser,
		PinVerificationFailed,
	}

	/**
	 * It is sealed rather than an enum so DownloadFailed can carry its error text, while the other
	 * outcomes stay single objects.
	 */
	sealed class DownloadOperation {
		object DownloadStarted : DownloadOperation()
		object DownloadResumed : DownloadOperation()
		object DownloadPaused : DownloadOperation()
		object DownloadCancelled : DownloadOperation()
		object DownloadSucceeded : DownloadOperation()
		data class DownloadFailed(val error: String) : DownloadOperation()
	}

	enum class LogoutCause() {
		SessionExpired,
		CannotRefreshToken,
		ByUser,
	}

	/**
	 * It has a single value, so every purchase-failure event reports Unknown as its cause.
	 */
	enum class SubFailureCause() {
		Unknown,
	}

	enum class SettingsScreen() {
		LanguageOverlay,
		CreateNewPasscodeOverlay,
		PasscodeOverlay,
		ChangePasscodeOverlay,
	}

	enum class OptInState() {
		OptedIn,
		OptedOut,
	}

	/**
	 * It records whether the user confirmed or cancelled the subscription-upgrade prompt passed to
	 * getSubUpgradeConfirmationResponseEvent.
	 */
	enum class ConfirmationResponse() {
		Confirmed,
		Cancelled,
	}
}
