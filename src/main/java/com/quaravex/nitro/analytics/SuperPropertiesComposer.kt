/*
 * Builds an analytics Bundle of "super properties" on each invoke, drawing values from the
 * application's settingsManager, the SettingsManager singleton, the device's ANDROID_ID and fixed
 * strings. Optional values are put only when their getter returns non-null. Required ones can
 * throw instead, which aborts the whole Bundle. application.onConfigure() and onRelease() run
 * between the puts in a fixed order. getAffiliateId is open so a subclass can change that one
 * value.
 */
package com.quaravex.nitro.analytics

import android.os.Bundle
import android.provider.Settings

import com.quaravex.nitro.NitroApplication
import com.quaravex.nitro.managers.SettingsManager
import com.quaravex.nitro.tools.Utils

import events.putProperty

import java.util.Locale

open class SuperPropertiesComposer(val application: NitroApplication) {

    /**
     * Throws a NullPointerException if SettingsManager.environment is null. Throws
     * IllegalArgumentException if the portal tracking id is neither 1 nor 2. In either case no
     * Bundle is returned.
     */
    operator fun invoke(): Bundle {
        return Bundle().apply {
            putProperty("Environment", getEnvironment())
            getAffiliateId()?.let { putProperty("Affiliate Id", it) }
            getSettingsAnalyticsValue("partner")?.let {
                putProperty("Partner", it)
            }
            getSettingsAnalyticsValue("service")?.let {
                putProperty("Service", it)
            }
            getSettingsAnalyticsValue("serviceCategory")?.let {
                putProperty("Service Category", it)
            }
            getSettingsAnalyticsValue("contentCategory")?.let {
                putProperty("Content Category", it)
            }
            putProperty("Channel", "APP Android")
            putProperty("Device ID", getDeviceID())
            application.onConfigure()
            putProperty("Package Name", "de.example.android.app.games")
            putProperty("Marketing Flavor", getMarketingFlavor())
            application.onRelease()
            putProperty("App Version", "3.0.1")
            putProperty("Authorization Status", getAuthorizationStatus())
            putProperty("Subscription Types", getSubscriptionTypes())
            getCampaignSource()?.let { putProperty("utm_source", it) }
            getCampaignName()?.let { putProperty("utm_campaign", it) }
        }
    }

    open fun getAffiliateId(): String? {
        return getSettingsAnalyticsValue("affiliateID")
    }

    /**
     * Returns null whenever campaignID is null, even if a campaign name is stored, so invoke then
     * leaves out "utm_campaign".
     */
    private fun getCampaignName(): String? {
        return if (application.settingsManager.campaignID == null) {
            null
        } else {
            application.settingsManager.campaignName.value
        }
    }

    /**
     * Uses the same campaignID gate as getCampaignName, so "utm_source" and "utm_campaign" are
     * only reported while a campaign id is set.
     */
    private fun getCampaignSource(): String? {
        return if (application.settingsManager.campaignID == null) {
            null
        } else {
            application.settingsManager.campaignSource.value
        }
    }

    private fun getDeviceID(): String {
        return Settings.System.getString(application.contentResolver, Settings.Secure.ANDROID_ID)
    }

    private fun getEnvironment(): String {
        return SettingsManager.environment!!.uppercase(Locale.US)
    }

    private fun getMarketingFlavor(): String {
        // 1 = on portal (default), 2 = off portal
        val id = application.settingsManager.portalTrackingId.value ?: 1
        return when (id) {
            1 -> "ONPORTAL"
            2 -> "OFFPORTAL"
            else -> throw IllegalArgumentException(
                String.format(
                    Locale.US,
                    "Invalid Value: %s for the Marketing Flavor",
                    id
                )
            )
        }
    }

    private fun getAuthorizationStatus(): String {
        // Only an exact true counts as logged in, so both null and false give "Not Logged In".
        return if (application.settingsManager.signedIn.value == true) "Logged In" else "Not Logged In"
    }

    private fun getSettingsAnalyticsValue(key: String): String? {
        return application.settingsManager.getAnalyticsValue(key)
    }

    /**
     * Each active subscription adds its "typeId", or its "subscriptionTypeId" when the "typeId"
     * key is absent. The cast throws if the value found is not a String.
     */
    private fun getSubscriptionTypes(): String {
        val subscriptionList = mutableListOf<String>()
        SettingsManager
            .getInstance()
            .activeSubscriptions
            .value
            ?.values?.forEach { subscription ->
                subscriptionList.add(
                    if (subscription.containsKey("typeId")) {
                        Utils.getValueByPath("typeId", subscription) as String
                    } else {
                        Utils.getValueByPath("subscriptionTypeId", subscription) as String
                    }
                )
            }
        // The result is the list's toString. For example, subscriptions "A" and "B" give "[A, B]",
        // and no subscriptions or a null map give "[]".
        return subscriptionList.toList().toString()
    }
}
