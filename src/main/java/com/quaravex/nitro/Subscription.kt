/*
 * Reads subscription data held as nested string-keyed maps and answers questions about it: which
 * type ids are active, whether a subscription or type is contingent or AYCE, how many credits
 * remain for given content types, a localized duration label, and whether a subscription counts as
 * cancelled. Most queries take the active subscriptions from the settings manager and pass each
 * entry's subscriptionType map to the type checks. Credit totals go through the per-subscription
 * getContingentsAmount overloads, which filter contingents by content type and hand them to
 * calculateContingentsAmount. The results are then summed across subscriptions.
 */
package com.quaravex.nitro

import com.quaravex.nitro.managers.LocalizationManager
import com.quaravex.nitro.managers.SettingsManager
import com.quaravex.nitro.tools.Utils
import com.quaravex.nitro.tools.getString

object Subscription {

    const val SUBSCRIPTION_TYPE = "subscriptionType"
    const val SUBSCRIPTION_TYPE_ID = "subscriptionTypeId"
    const val SUBSCRIPTION_TYPE_PRICE = "subscriptionTypePrice"
    const val SUBSCRIPTION_NUMBER_OF_LICENSES = "numberOfLicenses"

    // JSON Params
    const val ATTRIBUTES = "attributes"
    const val BUSINESS_MODELS = "businessModels"
    const val CANCELED = "canceled"
    const val CONTENT_TYPES = "contentTypes"
    const val CONTENT_TYPES_CAPS = "CONTENT_TYPES"
    const val CONTINGENTS = "contingents"
    const val MARKETSHARE = "marketshare"
    const val NAME = "name"
    const val PRODUCT_CODE = "productCode"
    const val STATE = "state"
    const val MAX_TRIAL_DURATION = "maxTrialDuration"

    const val STATE_ACTIVE = "ACTIVE"
    const val STATE_UNDEFINED = "UNDEFINED"
    const val STATE_CANCELED = "CANCELED"
    const val STATE_PAUSED = "PAUSED"
    const val STATE_INACTIVE = "INACTIVE"

    // Subscription
    const val AMOUNT = "amount"
    const val KEY = "key"
    const val ACTIVE = "active"
    const val CURRENCY = "currency"
    const val ID = "id"
    const val SUBSCRIBABLE = "subscribable"
    const val TYPE_ID = "typeId"
    const val TYPE_CATEGORY = "typeCategory"
    const val DESCRIPTION = "description"
    const val VALUE = "value"

    const val MANAGE_SUBSCRIPTION_REQUEST_CODE = 4

    // Google
    const val GOOGLE_SUBSCRIPTION_CURRENCY = "price_currency_code"

    @JvmStatic
    fun getActiveSubscriptionTypesIds(): Collection<String>? {
        // Returns an empty collection, never null, even when no active subscriptions are stored.
        val activeSubscriptions = SettingsManager.getInstance().activeSubscriptions.value() as HashMap<String, HashMap<String, Any>>?
        return getSubscriptionsTypeIds(activeSubscriptions?.values)
    }

    @JvmStatic
    fun getSubscriptionsTypeIds(subscriptions: Collection<HashMap<String, Any>>?): Collection<String> {
        return if (subscriptions != null) {
            subscriptions.map {
                // Each entry is read under typeId when that key is present, and under
                // subscriptionTypeId otherwise; a null or non-String value under the chosen key
                // makes the cast throw.
                if (it.containsKey(TYPE_ID)) Utils.getObjectForKeyPath(it, TYPE_ID) as String
                else Utils.getObjectForKeyPath(it, SUBSCRIPTION_TYPE_ID) as String
            }
        } else {
            emptyList()
        }
    }

    @JvmStatic
    fun isAYCESubscriptionType(subscriptionType: HashMap<String, Any>): Boolean {
        // A type is AYCE when its category is STANDARD, ignoring case, or when it is contingent
        // and its credits for the app's content types total exactly -1, for example a single
        // matching contingent with amount -1.
        return "STANDARD"
                .equals(subscriptionType[TYPE_CATEGORY].toString(), true)
                || (isContingentSubscriptionType(subscriptionType) && getContingentsAmount(subscriptionType) == -1)
    }

    @JvmStatic
    fun isContingentSubscriptionType(subscriptionType: HashMap<String, Any>): Boolean {
        // A missing category becomes the text null through toString, so it fails the comparison
        // instead of throwing.
        return "CONTINGENT"
                .equals(subscriptionType[TYPE_CATEGORY].toString(), true)
    }

    @JvmStatic
    fun isContingentSubscription(subscriptionTypeId: String?): Boolean {
        // The id is the key into the active subscriptions map, and that entry's subscriptionType
        // decides the result; a null id, no stored subscriptions or no matching entry all give
        // false.
        val type = if (subscriptionTypeId != null) {
            (NitroApplication.getInstance().settingsManager.activeSubscriptions.value() as HashMap<String, HashMap<String, Any>>?)?.get(subscriptionTypeId)
        } else {
            null
        }
        return type?.let { isContingentSubscription(it) } ?: false
    }

    @JvmStatic
    fun isContingentSubscription(subscription: HashMap<String, Any>?): Boolean {
        // The safe cast means a subscription without a map under subscriptionType is treated as
        // not contingent.
        val subscriptionType = subscription?.get(SUBSCRIPTION_TYPE) as? HashMap<String, Any>
        return subscriptionType?.let { isContingentSubscriptionType(subscriptionType) } ?: false
    }

    @JvmStatic
    fun isAYCESubscription(subscription: HashMap<String, Any>): Boolean {
        val subscriptionType = subscription[SUBSCRIPTION_TYPE] as? HashMap<String, Any>
        return subscriptionType?.let { isAYCESubscriptionType(subscriptionType) } ?: false
    }

    /**
     * This form counts credits only for the contingent content types that the app flavor provides.
     */
    @JvmStatic
    fun getContingentsAmount(subscription: HashMap<String, Any>): Int {
        // use the app's contingent content types as default contentTypes
        return getContingentsAmount(subscription, NitroApplication.getInstance().flavorDelegate.appContingentContentTypes)
    }

    /**
     * Get credits for contentTypes
     * @param subscription Subscription.
     * @param contentTypes List of contentTypes
     * @return contingents amount.
     */
    @JvmStatic
    fun getContingentsAmount(subscription: HashMap<String, Any>, contentTypes: List<String>): Int {
        // Keeps only contingents whose contentTypes list shares at least one entry with
        // contentTypes, ignoring case, and drops contingents that have no such list; for example,
        // a request for [a] matches a contingent typed [A, b].
        val contingents: List<Map<String, Any>>? = (subscription[CONTINGENTS] as List<Map<String, Any>>?)
                ?.filterNotNull()
                ?.filter {
                    val types = it[CONTENT_TYPES] as List<String>?
                    (types?.any { type -> contentTypes.any { contentType -> contentType.equals(type, true) } } ?: false)
                }
        return calculateContingentsAmount(contingents)
    }

    fun getContingentsAmount(subscriptions: Map<String, HashMap<String, Any>>, contentType: String): Int {
        // Adds up the amounts of each subscription; the ifEmpty fallback makes an empty map give 0
        // instead of letting reduce throw on an empty list.
        return subscriptions.values
                .map { getContingentsAmount(it, contentType) }
                .ifEmpty { listOf(0) }
                .reduce { acc, i -> acc + i }
    }

    fun getContingentsAmount(subscriptions: Map<String, HashMap<String, Any>>, contentTypes: List<String>): Int {
        return subscriptions.values
                .map { getContingentsAmount(it, contentTypes) }
                .ifEmpty { listOf(0) }
                .reduce { acc, i -> acc + i }
    }

    /**
     * For contingents, get the credit amount for a contentType
     * @param subscription contingent subscription
     * @param contentType the contentType
     * @return credit amount
     */
    fun getContingentsAmount(subscription: HashMap<String, Any>, contentType: String): Int {
        // Unlike the list overload, this match is exact and case-sensitive.
        val contingents: List<Map<String, Any>>? = (subscription[CONTINGENTS] as List<Map<String, Any>>?)
                ?.filterNotNull()
                ?.filter {
                    val types = it[CONTENT_TYPES] as List<String>?
                    (types?.any { type -> type == contentType } ?: false)
                }
        return calculateContingentsAmount(contingents)
    }

    /**
     * Returns 0 when there are no contingents or none of them match.
     */
    fun calculateContingentsAmount(contingents: List<Map<String, Any>>?): Int {
        if (contingents.isNullOrEmpty()) return 0
        val amounts = contingents.mapNotNull {
            // Reading through toString lets both numbers and numeric strings parse, while null or
            // non-integer values such as 2.0 are skipped; amounts [3, "2", null] give 5, and if
            // nothing parses the result is 0.
            val amount = it[AMOUNT].toString().toIntOrNull()
            amount
        }.ifEmpty { listOf(0) }
        return amounts.reduce { acc, i -> acc + i }
    }

    /**
     * For contingents, get a map telling for every content type whether credit is available
     * @param contentTypes the content types to check
     * @return a map from content type to whether credit is available for this type
     */
    @JvmStatic
    fun getActiveContingentWithCredits(contentTypes: List<String>): Map<String, Boolean> {
        if (contentTypes.isEmpty()) return emptyMap()
        // If no active subscriptions are stored, the result is an empty map rather than a map of
        // false values.
        val subscriptions = NitroApplication.getInstance().settingsManager.activeSubscriptions.value() as HashMap<String, HashMap<String, Any>>? ?: return emptyMap()
        val contingentSubscriptions = subscriptions.filter { isContingentSubscription(it.value) }
        // A content type maps to true only when the contingent subscriptions together hold a
        // positive credit sum for it; a total of -1 maps to false.
        val contentTypesWithCredits = contentTypes.associateWith {
            (getContingentsAmount(contingentSubscriptions, it) > 0)
        }
        return contentTypesWithCredits
    }

    @JvmStatic
    fun getActiveCreditsAmount(contentTypes: List<String>): Int {
        if (contentTypes.isEmpty()) return 0
        // A missing active subscriptions value gives 0 through the emptyMap fallback below.
        val subscriptions = NitroApplication.getInstance().settingsManager.activeSubscriptions.value() as HashMap<String, HashMap<String, Any>>?
        val contingentSubscriptions = subscriptions?.filter { isContingentSubscription(it.value) }
        return getContingentsAmount(contingentSubscriptions ?: emptyMap(), contentTypes)
    }

    @JvmStatic
    fun getTranslatedSubscriptionDuration(subscriptionType: HashMap<String, Any>): String? {
        // Top-level durationValue and durationUnit keys take priority; the matching entries in the
        // attributes list are used only when those keys are absent.
        var value = subscriptionType["durationValue"]?.toString()
                ?: Utils.getAttributeValueByName(subscriptionType[ATTRIBUTES] as MutableList<Any>?, "durationValue")
        var unit = subscriptionType["durationUnit"]?.toString()
                ?: Utils.getAttributeValueByName(subscriptionType[ATTRIBUTES] as MutableList<Any>?, "durationUnit")
        // Both parts must be non-blank. The unit is lowercased before it goes into the format
        // string, and the formatted text is then passed through getTranslatedStringByName.
        return if (!value.isNullOrBlank() && !unit.isNullOrBlank()) {
            LocalizationManager.getInstance().getTranslatedStringByName(
                    getString(
                            R.string.subscriptions_activity_duration_unit,
                            value,
                            unit.toLowerCase()
                    )
            )
        } else {
            null
        }
    }

    @JvmStatic
    fun isCancelled(subscription: HashMap<String, Any>): Boolean {
        // All three conditions must hold: canceled is true, active is not true, and state equals
        // CANCELED exactly, case included. The canceled flag alone is not enough.
        return Utils.isTrue(subscription[CANCELED]) && !Utils.isTrue(subscription[ACTIVE]) && subscription[STATE] == STATE_CANCELED
    }
}
