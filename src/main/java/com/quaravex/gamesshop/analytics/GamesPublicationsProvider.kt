/*
 * Builds analytics events for the games shop. It covers download progress, purchase failure and
 * success, the homepage More button, a teaser popup answer and custom-installer results. Each
 * public method passes a number to createEvent, and inside that block it starts from
 * buildMessageWithDefaults. Some methods then add article or purchase map details through the
 * local cast wrappers. The only state kept is the Context, which is used to read the purchase
 * tracking strings, and gamesPublicationProvider reaches this class by casting the shared
 * publicationsProvider.
 */
package com.quaravex.gamesshop.analytics

import android.content.Context
import android.os.Bundle
import android.text.TextUtils

import com.quaravex.nitro.analytics.AnalyticPublicationsProvider.DownloadOperation
import com.quaravex.nitro.analytics.NitroPublicationsProvider
import com.quaravex.nitro.analytics.appendArticleDetails
import com.quaravex.nitro.analytics.appendPurchaseDetails
import com.quaravex.nitro.analytics.publicationsProvider
import com.quaravex.nitro.tools.Utils

import de.o2.android.app.games.R

import app.codec.CodecHelper
import events.EventBuilder
import events.wrapEvent as createEvent
import events.EventWrapper
import app.codec.CodecHelper.logErrorWithException

/**
 * The application's publications provider (MainApplication.createPublicationsProvider).
 */
val gamesPublicationProvider: GamesPublicationsProvider
    get() = publicationsProvider as GamesPublicationsProvider

/**
 * Extends NitroPublicationsProvider, overriding its download and More-button events. It adds the
 * purchase, teaser popup and installer events on top.
 */
class GamesPublicationsProvider(private val context: Context) : NitroPublicationsProvider() {

    /**
     * An event (type 2) of a section with its action and option; parameters adds further
     * properties to the event's bundle.
     */
    private fun buildMessageWithDefaults(sectionName: String?, action: String?, option: String? = null,
                                         parameters: Bundle.() -> Unit = {}): EventBuilder =
        CodecHelper.buildMessage(2, null, sectionName, action, option) { it.parameters() }

    /**
     * The cast is unchecked and only changes the static type so the extension can be called. A
     * null map passes through as null.
     */
    private fun appendArticleDetails(event: EventBuilder, article: HashMap<String, *>?): EventBuilder =
        event.appendArticleDetails(article as HashMap<String, Any?>?)

    /**
     * Same unchecked cast as appendArticleDetails, here for purchase maps.
     */
    private fun appendPurchaseDetails(event: EventBuilder, purchase: HashMap<String, *>?): EventBuilder =
        event.appendPurchaseDetails(purchase as HashMap<String, Any?>?)

    override fun getDownloadOperationEvent(downloadOperation: DownloadOperation, artical: HashMap<String, Any?>): EventWrapper {
        return createEvent(1) {
            // Gives each listed operation subtype its own action text. Any other subtype,
            // DownloadFailed included, falls to the else branch and becomes "Download Failed".
            val message = when (downloadOperation) {
                is DownloadOperation.DownloadStarted -> {
                    "Download Started"
                }
                is DownloadOperation.DownloadResumed -> {
                    "Download Resumed"
                }
                is DownloadOperation.DownloadPaused -> {
                    "Download Paused"
                }
                is DownloadOperation.DownloadSucceeded -> {
                    "Download Succeeded"
                }
                is DownloadOperation.DownloadCancelled -> {
                    "Download Cancelled"
                }
                else -> {
                    "Download Failed"
                }
            }

            // Only a DownloadFailed puts its error into the option, and every other operation
            // leaves option null. Article details are added after the base message is built.
            appendArticleDetails(buildMessageWithDefaults(
                    sectionName = "Mobile Game",
                    action = message,
                    option = if (downloadOperation is DownloadOperation.DownloadFailed) downloadOperation.error else null
            ), artical)
        }
    }

    /**
     * A purchase failure either carries a status code string for the message or is Unknown.
     */
    sealed class GamePurchaseFailureCause {
        data class FailureWithCode(val statusCode: String) : GamePurchaseFailureCause()
        object Unknown : GamePurchaseFailureCause()
    }

    /**
     * Works out the option text for a purchase success event from the game map. It returns null
     * when the map has no recognised business model or when the lookup throws.
     */
    private fun getMobileGameBusinessModel(article: HashMap<String, Any>?): String? {
        try {
            // The first source is the top-level "purchasingWithBussinessModel" value as text. It
            // is null when the map or the key is missing.
            var businessModel: String? = article?.get("purchasingWithBussinessModel")?.toString()

            if (TextUtils.isEmpty(businessModel)) {
                // As a fallback, it takes the first non-empty list from "validLicenses", then from
                // "aggregatedLicenseInfo". The as? cast treats a value that is not an ArrayList as
                // absent.
                var subTree: ArrayList<*>? = Utils.getValueByPath("validLicenses", article) as? ArrayList<*>
                if (subTree == null || subTree.isEmpty()) {
                    subTree = Utils.getValueByPath("aggregatedLicenseInfo", article) as? ArrayList<*>
                }
                if (subTree == null || subTree.isEmpty()) {
                    return null
                }
                // Only the first license entry is read. An entry that is not a Map throws here,
                // and the catch below then returns null.
                val businessModelSource = subTree[0] as Map<*, *>
                businessModel = Utils.findStringRecursive("businessModel", businessModelSource)
            }

            if (!TextUtils.isEmpty(businessModel)){
                // For example, "DOWNLOAD_TO_OWN" gives "Click Install PPD DOWNLOAD_TO_OWN", and
                // "SUBSCRIPTION_CONTINGENT" gives "Click Install Contingent" with no model
                // appended. Any unlisted value falls through to null.
                when (businessModel) {
                    "SUBSCRIPTION_CONTINGENT" -> return "Click Install Contingent"
                    "DOWNLOAD_TO_OWN_VF" -> return String.format("Click Install PPD %s", businessModel)
                    "DOWNLOAD_TO_OWN" -> return String.format("Click Install PPD %s", businessModel)
                    "DOWNLOAD_TO_OWN_FREE" -> return String.format("Click Install Free %s", businessModel)
                    "INAPP_PURCHASE" -> return String.format("Click Install Free %s", businessModel)
                    "SUBSCRIPTION_FLATRATE_WRAPPED_DOWNLOAD" -> return String.format("Click Install AYCE %s", businessModel)
                    "DOWNLOAD_TO_OWN_FREEMIUM" -> return String.format("Click Install Free %s", businessModel)
                    else -> {
                    }
                }
            }
            return null
        } catch (e: Exception) {
            // Any failure is logged with the game's "id", and the event is then built without an
            // option.
            logErrorWithException(e, "track (ClickInstallGame) failed for game %s", article?.get("id"))
            return null
        }
    }

    fun getGamePurchaseFailureEvent(game: HashMap<String, Any>?, cause: GamePurchaseFailureCause): EventWrapper {
        return createEvent(1) {
            // For a FailureWithCode, the tracking_purchase_article_failed resource is formatted
            // with the status code. Unknown uses the literal text "Unknown".
            val failureReasonMessage = when (cause) {
                is GamePurchaseFailureCause.FailureWithCode -> context.getString(R.string.tracking_purchase_article_failed).format(cause.statusCode)
                GamePurchaseFailureCause.Unknown -> "Unknown"
            }
            appendArticleDetails(
                    buildMessageWithDefaults(
                            sectionName = "Purchase",
                            action = failureReasonMessage
                    )
                    , game)
        }
    }

    fun getGamePurchaseSuccessEvent(game: HashMap<String, Any>?, purchase: HashMap<String, Any>?): EventWrapper {
        // Uses event number 25, unlike the failure event's 1. The option may be null when no
        // business model is found. Purchase details are appended first, then article details.
        return createEvent(25) {
            val successMessage = context.getString(R.string.tracking_purchase_article_success)
            appendArticleDetails(
                appendPurchaseDetails(
                    buildMessageWithDefaults(
                        sectionName = "Purchase",
                        action = successMessage,
                        option = getMobileGameBusinessModel(game)
                    ), purchase), game)
        }
    }

    override fun getMoreButtonClickEvent(): EventWrapper {
        // Carries no article details, only the Homepage section and a fixed action.
        return createEvent(17) {
            buildMessageWithDefaults(
                    sectionName = "Homepage",
                    action = "More Button Clicked"
            )
        }
    }

    enum class TeaserPopupResponse {
        Positive, Negative
    }

    fun getSubTeaserPopupResponseEvent(subTypeId: String?, response: TeaserPopupResponse): EventWrapper {
        return createEvent(1) {
            val message = when (response) {
                TeaserPopupResponse.Positive -> "Teaser Popup Dialog Clicked Yes"
                TeaserPopupResponse.Negative -> "Teaser Popup Dialog Clicked No"
            }

            buildMessageWithDefaults(
                    sectionName = "Event Popup",
                    action = message,
                    parameters = fun Bundle.() {
                        // The "Subscription Type Id" property is added only when subTypeId is
                        // non-null.
                        subTypeId?.let { id -> putString("Subscription Type Id", id) }
                    }
            )
        }
    }

    enum class InstallationResult {
        Success, Failure
    }

    /**
     * Result of an install through a custom installer; the installer's name goes under the
     * "Installer" property.
     */
    fun getCustomInstallerEvent(result: InstallationResult, game: HashMap<String, Any>?, installer: String?, priority: Int): EventWrapper {
        // The caller's priority goes straight to createEvent, so this event's number is not fixed
        // here.
        return createEvent(priority) {
            appendArticleDetails(
                    buildMessageWithDefaults(
                            sectionName = ANALYTICS_CATEGORY_MOBILE_GAME,
                            action = when (result) {
                                InstallationResult.Success -> ANALYTICS_EVENT_ACTION_INSTALLATION_SUCCEEDED
                                InstallationResult.Failure -> ANALYTICS_EVENT_ACTION_INSTALLATION_FAILED
                            },
                            parameters = fun Bundle.() {
                                // The installer property is left out when installer is null.
                                installer?.let { putString(ANALYTICS_PROPERTY_KEY_INSTALLER, it) }
                            }
                    ), game)
        }
    }
}
