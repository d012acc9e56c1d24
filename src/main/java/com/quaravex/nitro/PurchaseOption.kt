/*
 * Holds the map keys for purchase options and works out a purchase option's business model. It
 * finds the option's identifier among the configured subscriptions and takes the first business
 * model listed for it. If there is none, it falls back to a contingent or flatrate default, using
 * Subscription to decide which.
 */
package com.quaravex.nitro

import com.quaravex.nitro.tools.Utils

object PurchaseOption {

    const val TYPE = "type"
    const val PRICE = "price"
    const val DESCRIPTION = "description"
    const val BUSINESS_MODEL = "businessModel"

    const val PURCHASE_TYPE_SUBSCRIPTION = "SUBSCRIPTION"

    const val PURCHASE_IDENTIFIER = "purchaseIdentifier"

    fun getBusinessModel(purchaseOption: HashMap<String, Any>): String {
        var businessModel: String? = null
        val subscriptionId = Utils.getValueByKey<String>(purchaseOption, PURCHASE_IDENTIFIER)
        val subscriptionsDictionary: HashMap<String, HashMap<String, Any>> = NitroApplication.getInstance().settingsManager.subscriptions.value() as HashMap<String, HashMap<String, Any>>
        for (entry in subscriptionsDictionary) {
            if (entry.key == subscriptionId) {
                // The cast is unchecked, so if the subscription has no businessModels list at that
                // key path, this line throws instead of using the default.
                val businessModels = Utils.getObjectForKeyPath(entry.value, "subscriptionType.businessModels") as ArrayList<String>
                if (businessModels.size > 0) {
                    businessModel = businessModels[0]
                }
            }
        }

        // set default businessModel
        if (businessModel.isNullOrBlank()) {
            // The fallback looks the id up among the active subscriptions, not the configured ones
            // read above, so an id that is not active gets the flatrate default.
            businessModel = if (Subscription.isContingentSubscription(subscriptionId)) {
                "SUBSCRIPTION_CONTINGENT"
            } else {
                "SUBSCRIPTION_FLATRATE_WRAPPED_DOWNLOAD"
            }
        }
        return businessModel!!
    }
}
