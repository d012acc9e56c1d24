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
import events.EventWrapper
import events.wrapEvent
import app.codec.CodecHelper.logErrorWithException

/**
 * The application's publications provider (MainApplication.createPublicationsProvider).
 */
val gamesPublicationProvider: GamesPublicationsProvider
    get() = publicationsProvider as GamesPublicationsProvider

class GamesPublicationsProvider(private val context: Context) : NitroPublicationsProvider() {

    override fun getDownloadOperationEvent(downloadOperation: DownloadOperation, artical: HashMap<String, Any?>): EventWrapper {
        return wrapEvent(1) {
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

            // The error text is attached only for DownloadFailed, so an operation that falls into
            // the else branch without being DownloadFailed is logged as "Download Failed" with no
            // option.
            CodecHelper.buildMessage(2, null,
                    "Mobile Game",
                    message,
                    if (downloadOperation is DownloadOperation.DownloadFailed) downloadOperation.error else null
            ).appendArticleDetails(artical)
        }
    }

    sealed class GamePurchaseFailureCause {
        data class FailureWithCode(val statusCode: String) : GamePurchaseFailureCause()
        object Unknown : GamePurchaseFailureCause()
    }

    /**
     * Returns null when no model is found, when the model is not in the list below, or when
     * reading fails. A malformed article therefore only drops the option from the success event.
     */
    private fun getMobileGameBusinessModel(article: HashMap<String, Any?>?): String? {
        try {
            var businessModel: String? = article?.get("purchasingWithBussinessModel")?.toString()

            // An explicit purchasingWithBussinessModel wins. The licence lists are read only when
            // it is null or empty.
            if (TextUtils.isEmpty(businessModel)) {
                var subTree: ArrayList<*>? = Utils.getValueByPath("validLicenses", article) as? ArrayList<*>
                // aggregatedLicenseInfo is a fallback used only when validLicenses is missing, not
                // a list, or empty.
                if (subTree == null || subTree.isEmpty()) {
                    subTree = Utils.getValueByPath("aggregatedLicenseInfo", article) as? ArrayList<*>
                }
                if (subTree == null || subTree.isEmpty()) {
                    return null
                }
                // Only the first licence is consulted. A first entry that is not a Map throws here
                // and is caught below.
                val businessModelSource = subTree[0] as Map<*, *>
                businessModel = Utils.findStringRecursive("businessModel", businessModelSource)
            }

            if (!TextUtils.isEmpty(businessModel)){
                // Every label except the contingent one carries the raw model. For example,
                // "DOWNLOAD_TO_OWN" gives "Click Install PPD DOWNLOAD_TO_OWN".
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
            logErrorWithException(e, "track (ClickInstallGame) failed for game %s", article?.get("id"))
            return null
        }
    }

    fun getGamePurchaseFailureEvent(game: HashMap<String, Any?>?, cause: GamePurchaseFailureCause): EventWrapper {
        return wrapEvent(1) {
            val failureReasonMessage = when (cause) {
                is GamePurchaseFailureCause.FailureWithCode -> context.getString(R.string.tracking_purchase_article_failed).format(cause.statusCode)
                GamePurchaseFailureCause.Unknown -> "Unknown"
            }
            CodecHelper.buildMessage(2, null,
                            "Purchase",
                            failureReasonMessage,
                            null
                    )
                    .appendArticleDetails(game)
        }
    }

    fun getGamePurchaseSuccessEvent(game: HashMap<String, Any?>?, purchase: HashMap<String, Any?>?): EventWrapper {
        return wrapEvent(25) {
            val successMessage = context.getString(R.string.tracking_purchase_article_success)
            // Purchase details are appended first, then the game's article details.
            CodecHelper.buildMessage(2, null,
                        "Purchase",
                        successMessage,
                        getMobileGameBusinessModel(game)
                    ).appendPurchaseDetails(purchase).appendArticleDetails(game)
        }
    }

    override fun getMoreButtonClickEvent(): EventWrapper {
        return wrapEvent(17) {
            CodecHelper.buildMessage(2, null,
                    "Homepage",
                    "More Button Clicked",
                    null
            )
        }
    }

    enum class TeaserPopupResponse {
        Positive, Negative
    }

    fun getSubTeaserPopupResponseEvent(subTypeId: String?, response: TeaserPopupResponse): EventWrapper {
        return wrapEvent(1) {
            val message = when (response) {
                TeaserPopupResponse.Positive -> "Teaser Popup Dialog Clicked Yes"
                TeaserPopupResponse.Negative -> "Teaser Popup Dialog Clicked No"
            }

            CodecHelper.buildMessage(2, null,
                    "Event Popup",
                    message,
                    null
            ) { bundle ->
                        // The key is omitted entirely when subTypeId is null.
                        subTypeId?.let { id -> bundle.putString("Subscription Type Id", id) }
                    }
        }
    }

    enum class InstallationResult {
        Success, Failure
    }

    /**
     * Result of an install through a custom installer; the installer's name goes under the
     * "Installer" property.
     */
    fun getCustomInstallerEvent(result: InstallationResult, game: HashMap<String, Any?>?, installer: String?, priority: Int): EventWrapper {
        return wrapEvent(priority) {
            CodecHelper.buildMessage(2, null,
                            ANALYTICS_CATEGORY_MOBILE_GAME,
                            when (result) {
                                InstallationResult.Success -> ANALYTICS_EVENT_ACTION_INSTALLATION_SUCCEEDED
                                InstallationResult.Failure -> ANALYTICS_EVENT_ACTION_INSTALLATION_FAILED
                            },
                            null
                    ) { bundle ->
                        installer?.let { bundle.putString(ANALYTICS_PROPERTY_KEY_INSTALLER, it) }
                    }.appendArticleDetails(game)
        }
    }
}
