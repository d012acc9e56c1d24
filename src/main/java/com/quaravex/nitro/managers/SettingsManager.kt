/*
 * Holds the app's persisted settings as Property fields, loads the API and app JSON configurations
 * from assets (decrypting them when the application is a MainApplication), and derives feature
 * flags, pagination, analytics, image and gateway lookups from those configs and from the
 * server-sent client configurations. initWithApplication has to run first: it fills the
 * companion's static environment, locale, version, country code and user agent, then calls init,
 * which reads the client id and secret and subscribes to access token and subscription changes.
 * Each subscriptions update is repacked into active subscriptions, the subscribed flag and
 * contingent credit values. The companion also offers fetchValue and storeValue, which keep each
 * value in the "SETTINGS" shared preferences as JSON text, beside its class name under "_" + key
 * and an encryption marker under "s_" + key.
 */
package com.quaravex.nitro.managers

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log
import app.codec.CodecHelper
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.quaravex.gamesshop.MainApplication
import com.quaravex.nitro.NitroApplication
import com.quaravex.nitro.analytics.AnalyticPublicationsProvider
import com.quaravex.nitro.analytics.AnalyticsConfigurationsProcessor
import com.quaravex.nitro.analytics.getPublicationsProvider
import com.quaravex.nitro.analytics.publish
import com.quaravex.nitro.api.APIManager
import com.quaravex.nitro.model.UserAction
import com.quaravex.nitro.tools.MccCountryMap
import com.quaravex.nitro.tools.Property
import com.quaravex.nitro.tools.UsedByReflection
import com.quaravex.nitro.tools.Utils
import com.quaravex.nitro.tools.security.CipherWrapper
import com.quaravex.nitro.tools.security.KeyStoreWrapper
import de.o2.android.app.games.R
import events.OptInEvent
import okhttp3.Request
import com.quaravex.nitro.Subscription
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.Key
import java.security.KeyPair
import java.security.NoSuchAlgorithmException
import java.util.Collections
import java.util.Locale
import javax.crypto.AEADBadTagException
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey

/**
 * Singleton class that offers default functions and variables
 */
open class SettingsManager {
    /**
     * Kotlin runs init blocks and property initializers in declaration order, so this assignment
     * happens before any Property below is built; a later instance never replaces the first one.
     */
    init {
        // The first settings manager built (the application's subclass, when it has one) is the
        // instance that getInstance hands out.
        if (sInstance == null) sInstance = this
    }

    /**
     * Every change is routed through accessTokenObserver, which derives signedIn; buildHeaders
     * hands the current value to APIManager.setAuthHeader.
     */
    @JvmField val accessToken = Property<String>("accessToken")
    @JvmField val refreshToken = Property<String>("refreshToken")
    @JvmField val operatorAccessToken = Property<String>("operatorAccessToken")
    /**
     * Overwritten from APIConfig's "clientId" by initClientIdAndSecret on every
     * initWithApplication, together with clientSecret.
     */
    @JvmField val clientId = Property<String>("clientId", null, true)
    @JvmField val clientSecret = Property<String>("clientSecret", null, true)
    @JvmField val deviceId = Property<String>("deviceId", null, true)
    @JvmField val userUuid = Property<String>("uuid", null, true)
    @JvmField val firstOpen = Property<Boolean>("firstOpen", true, true)
    /**
     * Written in this class only by accessTokenObserver: true when the access token starts with
     * "U", false otherwise.
     */
    @JvmField val signedIn = Property<Boolean>("signedIn", null, true)
    /**
     * Set by repackSubscriptions from either all subscriptions or only the active ones, depending
     * on the flavor delegate.
     */
    @JvmField val subscribed = Property<Boolean>("subscribed", null, true)
    @JvmField val favoritesChanged = Property<Int>("favoritesChanged", 0, true)
    @JvmField val fetchSubscriptionsFinished = Property<Boolean>("fetchSubscriptionsFinished", null, false)
    @JvmField val purchaseIdentifier = Property<String>("purchaseIdentifier", null, true)
    /**
     * Each change runs repackSubscriptions, which rebuilds activeSubscriptions, subscribed and
     * both contingent credit properties from this map.
     */
    @JvmField val subscriptions: Property<HashMap<String, HashMap<String, Any?>>> = Property("subscriptions", null, true)
    @JvmField val cancelledSubscriptions: Property<HashMap<String, HashMap<String, Any?>>> = Property("cancelledSubscriptions", null, true)
    /**
     * Read by getValueFromClientConfig and everything built on it; its "analytics" and
     * "serviceTrackerConfig" entries are turned into JSON for analyticsConfig and
     * serviceTrackerConfig.
     */
    @JvmField val clientConfigurations: Property<HashMap<String, HashMap<String, Any?>>> = Property("clientConfigurations", null, true)
    /**
     * Searched by data.title or data.customProperties.<name> in the two getImageBy methods, which
     * both require this value to be non-null.
     */
    @JvmField val images: Property<List<HashMap<String, Any?>>> = Property("images", null, true)
    /**
     * Filled by setPopupsConfigurationsProperty, keyed by each popup's data.title.
     */
    @JvmField val popupsConfigurations: Property<HashMap<String, HashMap<String, Any?>>> = Property("popupsConfigurations", null, true)
    @JvmField val subscriptionTypes: Property<HashMap<String, HashMap<String, Any?>>> = Property("subscriptionTypes", null, true)
    @JvmField val portalTrackingId: Property<Int> = Property("portalTrackingId", null, true)
    @JvmField val gdprOptIn: Property<Boolean?> = Property("gdprOptIn", null, true)
    @JvmField val pushNotificationOption: Property<Boolean?> = Property("pushNotificationOption", null, true)
    /**
     * The default is read from a boolean resource while the object is being built, so the
     * NitroApplication instance must exist before any SettingsManager is constructed; the same
     * holds for sendAnalyticsReports.
     */
    @JvmField val sendCrashReports: Property<Boolean> = Property("sendCrashReports", NitroApplication.getInstance().resources.getBoolean(R.bool.default_sendCrashReports), true)
    @JvmField val sendAnalyticsReports: Property<Boolean> = Property("sendAnalyticsReports", NitroApplication.getInstance().resources.getBoolean(R.bool.default_sendAnalyticsReports), true)
    @JvmField val sharedPrefsMigrated: Property<Boolean> = Property("sharedPrefsMigrated", false, true)
    @JvmField val gdprPopupWasShown = Property<Boolean>("gdprPopupWasShown", null, true)
    @JvmField val cookieConsentPopupWasShown = Property<Boolean>("cookieConsentPopupWasShown", false, true)
    @JvmField val unknownSourcesPopupWasShown = Property<Boolean>("unknownSourcesPopupWasShown", null, true)
    /**
     * The subset of subscriptions whose "active" flag is true, replaced by a new map on each
     * subscriptions change.
     */
    @JvmField val activeSubscriptions: Property<HashMap<String, HashMap<String, Any?>>> = Property("activeSubscriptions", null, true)
    /**
     * campaignName and campaignSource are written together by setCampaignValues and combined by
     * campaignID.
     */
    @JvmField val campaignName: Property<String?> = Property("campaignName", null, false)
    @JvmField val campaignSource: Property<String?> = Property("campaignSource", null, false)
    @JvmField val streamingTrackingRecords: Property<List<HashMap<String, Any?>>?> = Property("streamingTrackingRecords", null, true)
    @JvmField val lcmLoginResult: Property<HashMap<String, Any?>?> = Property("lcmLoginResult", null, true)
    @JvmField val pushOptInBannerInteracted = Property<Boolean>("pushOptInBannerInteracted", false, true)
    /**
     * incrementPushOptInCounter restarts this at 1 when it is null or at Int.MAX_VALUE.
     */
    @JvmField val pushOptInCounter = Property<Int>("pushOptInCounter", 0, true)
    /**
     * setLocale only fills this when it is null, so a language already stored here is kept across
     * initWithApplication calls.
     */
    @JvmField val appLocale = Property<String?>("appLocale", null, true)
    @JvmField val configStructure: Property<JsonObject?> = Property("configStructure", null, true)
    @JvmField val gatewayKey = Property<String?>("gatewayKey", null, true)
    /**
     * Maps each contingent content type of the app to whether active contingent subscriptions
     * still hold credits for it; read by hasContingentCreditsForContentType.
     */
    @JvmField val hasActiveContingentWithCredits = Property<Map<String, Boolean>?>("hasActiveContingentWithCredits", null, false)
    @JvmField val pendingChanges = Property<Map<String, Boolean>?>("pendingChanges", null, true)
    /**
     * Total credits of the active contingent subscriptions over the app's contingent content
     * types, computed by repackSubscriptions.
     */
    @JvmField val activeCreditAmount = Property<Int?>("activeCreditAmount", null, false)
    @JvmField val installedFromPlayStore = Property<Boolean>("installedFromPlayStore", true, true)
    /**
     * Starts at count 0; incrementUserAction replaces it with a new UserAction carrying the count
     * plus one.
     */
    @JvmField val userAction = Property<UserAction>("userAction", UserAction(0, false), true)
    @JvmField val isOptInNotificationPopupAppeared = Property<Boolean>("isOptInNotificationPopupAppeared", false, true)
    @JvmField val msisdn = Property<String?>("msisdn", null, true)

    /**
     * Cache for APIConfig; once non-null it is never reloaded for the life of this instance.
     */
    private var mAPIConfig: JsonObject? = null
    /**
     * Cache for localAppConfig, filled on first successful load.
     */
    private var mAppConfig: JsonObject? = null
    /**
     * Only reached through defaultLocale, which language falls back to when locale is null.
     */
    private var mDefaultLocale: Locale = Locale("en")

    /**
     * Read from the application on every access and passed with the key to
     * readEncryptedConfigFile.
     */
    private val configEncryptionIv: String?
        get() = NitroApplication.getInstance().configEncryptionIv

    private val configEncryptionKey: String?
        get() = NitroApplication.getInstance().configEncryptionKey

    /**
     * isConfigurationsEncrypted and isOnLegacyConfigScheme are exact opposites: both depend only
     * on whether the application is a MainApplication.
     */
    private val isConfigurationsEncrypted: Boolean
        get() = NitroApplication.getInstance() is MainApplication
    private val isOnLegacyConfigScheme: Boolean
        get() = NitroApplication.getInstance() !is MainApplication
    /**
     * A null result, such as from a failed decryption, is not cached, so the next access tries to
     * load again.
     */
    val APIConfig: JsonObject?
        get() {
            if (mAPIConfig != null) return mAPIConfig
            if (isConfigurationsEncrypted) {
                mAPIConfig = readEncryptedConfigFile("APIConfig.txt", configEncryptionKey, configEncryptionIv)
                return mAPIConfig
            }
            if (!isOnLegacyConfigScheme) {
                mAPIConfig = Utils.loadAsset("APIConfig.json", true) as JsonObject?
                return mAPIConfig
            } else mAPIConfig = legacyAPIConfig
            return mAPIConfig
        }
    /** The same config as APIConfig, under the name subclasses use. */
    val apiConfig: JsonObject?
        get() = APIConfig
    /**
     * A MainApplication decrypts AppConfig.txt; any other application parses the plain
     * AppConfig.json asset. As with APIConfig, a null result is not cached.
     */
    val localAppConfig: JsonObject?
        get() {
            if (mAppConfig != null) return mAppConfig
            if (isConfigurationsEncrypted) {
                mAppConfig = readEncryptedConfigFile("AppConfig.txt", configEncryptionKey, configEncryptionIv)
                return mAppConfig
            }
            mAppConfig = Utils.loadAsset("AppConfig.json", true) as JsonObject?
            return mAppConfig
        }
    /**
     * Reads localAppConfig.API.<environment>, so initWithApplication must set the environment
     * first; with environment "liv" the "liv" object inside "API" is returned. A missing app
     * config, "API" section or environment entry makes this getter throw.
     */
    private val legacyAPIConfig: JsonObject
        get() {
            val appConfig = localAppConfig
            val api = appConfig!!.get("API")
            val apiObject = api.asJsonObject
            return apiObject.get(environment).asJsonObject
        }

    /**
     * Loads the asset as text, decrypts it with the application's key and IV, then parses the
     * result as a JSON object.
     */
    private fun readEncryptedConfigFile(fileName: String, key: String?, iv: String?): JsonObject? {
        val encryptedContent = Utils.loadAsset(fileName, false) as String?
        val decryptedContent: String? = try {
            Utils.decrypt(encryptedContent, key, iv)
        } catch (e: Exception) {
            // Only the listed cryptography exceptions are logged and turned into a null result;
            // any other exception propagates to the caller of the config getter.
            when (e) {
                is NoSuchAlgorithmException, is InvalidKeyException, is NoSuchPaddingException,
                is BadPaddingException, is IllegalBlockSizeException, is InvalidAlgorithmParameterException -> {
                    CodecHelper.logError("Couldn't the encrypted file$fileName")
                    e.printStackTrace()
                    null
                }
                else -> throw e
            }
        }
        // Decrypted text whose top level is not a JSON object throws ClassCastException here
        // rather than producing null.
        return if (decryptedContent != null) JsonParser.parseString(decryptedContent) as JsonObject else null
    }

    /**
     * initClientIdAndSecret reads APIConfig, whose legacy path depends on the environment, which
     * is why initWithApplication calls this last. Both observers are registered on the
     * application's settings manager with this object as owner.
     */
    private fun init() {
        initClientIdAndSecret()
        NitroApplication.getInstance().settingsManager.accessToken.observeChanges(this) { value: String? -> accessTokenObserver(value) }
        NitroApplication.getInstance().settingsManager.subscriptions.addObserver(this, null) { allSubscriptions: HashMap<String, HashMap<String, Any?>> -> repackSubscriptions(allSubscriptions) }
    }

    /**
     * Derives the subscription state used elsewhere. When the flavor delegate includes inactive
     * subscriptions, subscribed counts every entry and the method returns before the contingent
     * credit properties are touched, so those keep their previous values.
     */
    private fun repackSubscriptions(allSubscriptions: HashMap<String, HashMap<String, Any?>>) {
        val activeSubscriptionMap = HashMap<String, HashMap<String, Any?>>()
        for ((key, value) in allSubscriptions) {
            // Entries without an "active" key count as inactive through the false default.
            if (Utils.getBoolean(value, "active", false)) {
                activeSubscriptionMap[key] = value
            }
        }
        NitroApplication.getInstance().settingsManager.activeSubscriptions.value = activeSubscriptionMap

        if (NitroApplication.getInstance().flavorDelegate.includeInactiveSubscriptions()) {
            NitroApplication.getInstance().settingsManager.subscribed.value = allSubscriptions.size > 0
            return
        }
        NitroApplication.getInstance().settingsManager.subscribed.value = activeSubscriptionMap.size > 0
        // Becomes an empty map when the app has no contingent content types or the chain yields
        // null. Example: content type "games" and two active contingent subscriptions whose games
        // contingents amount to 0 and 3 sum to 3, giving {games=true}; with no contingent
        // subscriptions the list becomes listOf(0), giving {games=false}.
        NitroApplication.getInstance().settingsManager.hasActiveContingentWithCredits.value =
            NitroApplication.getInstance().applicationManager.getAppContingentContentTypes()
                .takeIf { !it.isEmpty() }
                ?.let { appContingentContentTypes ->
                    NitroApplication.getInstance().settingsManager.activeSubscriptions.value
                        ?.filter { Subscription.isContingentSubscription(it.value as HashMap<String, Any>) }
                        ?.let { contingentSubscriptions ->
                            /**
                             * For every contingent content type of the app, sum the available credits
                             * over all active subscriptions and keep whether any credit is left
                             */
                            appContingentContentTypes.associateWith { contentType ->
                                contingentSubscriptions.values
                                    .map { subscription ->
                                        Subscription.calculateContingentsAmount(
                                            (subscription["contingents"] as List<*>?)
                                                ?.filterNotNull()
                                                ?.filter { contingent ->
                                                    ((contingent as Map<*, *>)["contentTypes"] as List<*>?)
                                                        ?.any { it as String == contentType } ?: false
                                                } as List<Map<String, Any>>?
                                        )
                                    }
                                    .ifEmpty { listOf(0) }
                                    .reduce { acc, i -> acc + i } > 0
                            }
                        }
                } ?: emptyMap()

        // Same inputs as above, but summed across all content types per subscription via
        // getContingentsAmount; subscriptions with 5 and 2 credits give 7, no contingent
        // subscriptions give 0 through listOf(0), and no app content types give 0 through the
        // elvis operator.
        NitroApplication.getInstance().settingsManager.activeCreditAmount.value =
            NitroApplication.getInstance().applicationManager.getAppContingentContentTypes()
                .takeIf { !it.isEmpty() }
                ?.let { appContingentContentTypes ->
                    NitroApplication.getInstance().settingsManager.activeSubscriptions.value
                        ?.filter { Subscription.isContingentSubscription(it.value as HashMap<String, Any>) }
                        ?.values
                        ?.map { Subscription.getContingentsAmount(it as HashMap<String, Any>, appContingentContentTypes) }
                        ?.ifEmpty { listOf(0) }
                        ?.reduce { acc, credits -> acc + credits }
                } ?: 0
    }

    /**
     * Throws when the app config has no "tutorial" object; a missing "enabled" key means false,
     * and a non-boolean value throws ClassCastException.
     */
    fun isTutorialEnabled(): Boolean {
        return tutorialConfig!!.containsKey("enabled") && tutorialConfig!!["enabled"] as Boolean
    }

    val tutorialConfigFile: String?
        get() = tutorialConfig!!["configFile"] as String?

    val pushNotificationConfig: HashMap<String, Any?>?
        get() {
            // pushNotificationConfig, tutorialConfig and paginationConfig convert their app config
            // object into a new hash map on every access, and throw when that object is absent.
            return Utils.toHashMap(localAppConfig!!.get("pushNotification").asJsonObject, true) as HashMap<String, Any?>?
        }

    val tutorialConfig: HashMap<String, Any?>?
        get() {
            return Utils.toHashMap(localAppConfig!!.get("tutorial").asJsonObject, true) as HashMap<String, Any?>?
        }

    val paginationConfig: HashMap<String, Any?>?
        get() {
            return Utils.toHashMap(localAppConfig!!.get("pagination").asJsonObject, true) as HashMap<String, Any?>?
        }

    /**
     * False when the "appUpdate" block or its "playStoreOnly" entry is missing.
     */
    fun onlyPlayStoreUpdates(): Boolean {
        val appUpdate = localAppConfig!!.getAsJsonObject("appUpdate")
        return if (appUpdate != null && appUpdate.get("playStoreOnly") != null) appUpdate.asJsonObject.get("playStoreOnly").asBoolean else false
    }

    /**
     * Unlike onlyPlayStoreUpdates, a missing "inAppPurchase" block or "verifyEnabled" entry yields
     * true.
     */
    fun verifyInAppPurchase(): Boolean {
        val inAppPurchase = localAppConfig!!.getAsJsonObject("inAppPurchase")
        return if (inAppPurchase != null && inAppPurchase.get("verifyEnabled") != null) inAppPurchase.asJsonObject.get("verifyEnabled").asBoolean else true
    }

    /**
     * Initialize the settings with the application and set the environment, locale, versions,
     * country code and user agent
     * @param dmcApplication
     */
    open fun initWithApplication(dmcApplication: NitroApplication) {
        dmcApplication.getBuildType()
        // setEnvironment maps "live" to "liv", the key legacyAPIConfig looks up.
        setEnvironment("live")
        // Only takes effect when appLocale is still null.
        setLocale(dmcApplication.getLocaleFor(dmcApplication.applicationContext))
        // The version code is the application's secretValue; buildHeaders sends it as
        // x-versioncode.
        setAppVersionCode(dmcApplication.secretValue)
        dmcApplication.getAppVersionName()
        setAppVersionName("3.0.1")
        // The country code is resolved in order: a two-letter SIM country, then on CDMA phones the
        // home operator's MCC mapped through MccCountryMap, otherwise the network country; if that
        // result is not two letters, the device locale's country; finally the defaultCountryCode
        // string resource.
        val telephonyManager = dmcApplication.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        var countryCode: String?
        val simCountryIso = telephonyManager.simCountryIso
        countryCode = if (simCountryIso != null && simCountryIso.length == 2) {
            simCountryIso.uppercase(Locale.getDefault())
        } else {
            val phoneType = telephonyManager.phoneType
            if (phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
                try {
                    // android.os.SystemProperties is reached by reflection; the Class object
                    // passed to invoke is ignored because get is static. A property shorter than
                    // three characters, non-numeric digits or any reflection failure is logged and
                    // yields null.
                    val systemProperties = Class.forName("android.os.SystemProperties")
                    val getPropertyMethod = systemProperties.getMethod("get", String::class.java)
                    val networkCode = getPropertyMethod.invoke(systemProperties, "ro.cdma.home.operator.numeric") as String
                    // For a value like "123456" the first three characters "123" become the
                    // integer key 123 for MccCountryMap; a missing key yields null.
                    val mcc = networkCode.substring(0, 3)
                    val key = mcc.toInt()
                    val mccCountryMap = MccCountryMap()
                    if (mccCountryMap.containsKey(key)) mccCountryMap[key] as String? else null
                } catch (e: Exception) {
                    CodecHelper.logWarningWithException("Error occurred when trying to obtain country code for CDMA device", e)
                    null
                }
            } else {
                telephonyManager.networkCountryIso
            }
        }
        if (countryCode != null && countryCode.length == 2) {
            countryCode = countryCode.uppercase(Locale.getDefault())
        } else {
            var defaultCountry: String
            // Android N and later expose a locale list whose first entry is the primary locale;
            // older versions have only the single locale field.
            val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                dmcApplication.resources.configuration.locales[0]
            } else {
                dmcApplication.resources.configuration.locale
            }
            defaultCountry = locale.country
            countryCode = if (defaultCountry.length == 2) {
                defaultCountry.uppercase(Locale.getDefault())
            } else {
                // The resource value is used as is, without the two-letter check or uppercasing
                // applied to the other sources.
                defaultCountry = applicationContext.getString(R.string.defaultCountryCode)
                defaultCountry
            }
        }
        setCountryCode(countryCode)
        // Runs after the version code is set, since the user agent includes secretValue.
        setUserAgent(dmcApplication)
        init()
    }

    /**
     * Overwrites both stored values on each call and throws when APIConfig is null or lacks either
     * key.
     */
    fun initClientIdAndSecret() {
        clientId.value = APIConfig!!.get("clientId").asString
        clientSecret.value = APIConfig!!.get("clientSecret").asString
    }

    /**
     * Requires locale to be non-null; a missing version code is sent as an empty x-versioncode
     * header. The access token, possibly null, goes to APIManager.setAuthHeader together with the
     * original request.
     */
    open fun buildHeaders(builder: Request.Builder, request: Request?) {
        builder.header("Accept", "application/json")
        val language = locale!!.language
        builder.header("x-locale", language)
        builder.header("x-versioncode", appVersionCode ?: "")
        APIManager.setAuthHeader(builder, accessToken.value, request)
    }

    /**
     * Logs only whether a token exists, never its text. A token "Uabc" sets signedIn true; null or
     * a token with any other first character sets it false.
     */
    fun accessTokenObserver(value: String?) {
        CodecHelper.logDebugFormatted("accessToken got new value: %s", if (value == null) "null" else "***")
        signedIn.value = value != null && value.startsWith("U")
    }

    /**
     * True only when Utils reports auto login support and Utils.parseBooleanOrDefault, with
     * default true, accepts the client config's autoLoginEnabled value, which is null when the key
     * is absent.
     */
    fun autoLoginEnabled(): Boolean {
        if (Utils.isAutoLoginSupported()) {
            val autoLoginEnabled = getValueFromClientConfig("autoLoginEnabled")
            if (Utils.parseBooleanOrDefault(autoLoginEnabled, true)) {
                return true
            }
        }
        return false
    }

    /**
     * Stays at 3 unless pagination is enabled and sets columnCount. The value goes through
     * toString before toInt, so both 4 and "4" give 4, while text such as "4.0" throws
     * NumberFormatException.
     */
    val defaultColumnCount: Int
        get() {
            var columnCount = 3
            if (paginationConfig != null) {
                if (isPaginationEnabled && paginationConfig!!.containsKey("columnCount")) {
                    columnCount = paginationConfig!!["columnCount"].toString().toInt()
                }
            }
            return columnCount
        }
    /**
     * 0 when pagination is disabled or pageSize is missing; paginationConfig is rebuilt on each of
     * the accesses here.
     */
    val paginationPageSize: Int
        get() {
            var pageSize = 0
            if (paginationConfig != null) {
                if (isPaginationEnabled && paginationConfig!!.containsKey("pageSize")) {
                    pageSize = paginationConfig!!["pageSize"].toString().toInt()
                }
            }
            return pageSize
        }
    /**
     * Same rules as paginationPageSize, reading gridPageSize.
     */
    val paginationGridPageSize: Int
        get() {
            var gridPageSize = 0
            if (paginationConfig != null) {
                if (isPaginationEnabled && paginationConfig!!.containsKey("gridPageSize")) {
                    gridPageSize = paginationConfig!!["gridPageSize"].toString().toInt()
                }
            }
            return gridPageSize
        }
    /**
     * Needs both a non-null pagination config and an "enabled" entry; a non-boolean value throws
     * ClassCastException.
     */
    val isPaginationEnabled: Boolean
        get() {
            return paginationConfig != null && paginationConfig!!.containsKey("enabled") && paginationConfig!!["enabled"] as Boolean
        }
    /**
     * Null when the app config has no "background" entry; throws when the app config itself is
     * null.
     */
    val backgroundResource: String?
        get() {
            return if (localAppConfig!!.has("background")) localAppConfig!!.get("background").asString else null
        }

    /**
     * appName and databaseName return these defaults unless a subclass overrides them.
     */
    open val appName: String
        get() = "Default application"

    open val databaseName: String
        get() = "default_database"

    /**
     * With source "mail" and name "spring" the result is "mail-[spring]"; only the name gives
     * "-[spring]", only the source gives "mail", and neither gives null.
     */
    val campaignID: String?
        get() {
            val source = campaignSource.value
            val name = campaignName.value
            if (name == null && source == null) {
                return null
            }
            if (name != null && source == null) {
                return String.format("-[%s]", name)
            }
            if (name == null && source != null) {
                return String.format("%s", source)
            }
            return String.format("%s-[%s]", source, name)
        }

    val defaultLocale: Locale
        get() = mDefaultLocale

    /**
     * Delegated to the flavor delegate with the stored appLocale string, and may be null.
     */
    val locale: Locale?
        get() = NitroApplication.getInstance().flavorDelegate.getLocale(appLocale.value)

    val language: String
        get() = if (locale != null) locale!!.language else defaultLocale.language

    /**
     * Gives 10 when APIConfig's enableLogging is false and 0 when it is true; throws when the key
     * is missing.
     */
    val logLevel: Int
        get() = if (!APIConfig!!.get("enableLogging").asBoolean) 10 else 0

    /**
     * mStructureRoot lives in the companion, so the root is shared by every instance; until set it
     * falls back to the structure_default_root resource.
     */
    val structureRoot: String
        get() = mStructureRoot ?: applicationContext.getString(R.string.structure_default_root)

    fun setStructureRoot(structureRoot: String?) {
        mStructureRoot = structureRoot
    }

    /**
     * Keys are an operator character followed by a version, such as "=3.0.1" or ">2.9". Sorting is
     * by string, so "=" keys (character 0x3D) all come before ">" keys (0x3E), and an exact "="
     * match always wins and stops the loop. Otherwise the last ">" key in string order that the
     * app version exceeds wins: for keys ">2.0" and ">3.0" and version 3.0.1, ">3.0" is used.
     * String order puts ">10.0" before ">9.0". An empty key throws in substring.
     */
    fun updateStructureRoot(structureProperty: HashMap<String, Any?>) {
        val keys = ArrayList(structureProperty.keys)
        Collections.sort(keys)
        var structureUrl = applicationContext.getString(R.string.structure_default_root)
        val appVersion = Utils.normalizeVersion(getAppVersionName())
        for (key in keys) {
            val keyString = key.toString()
            val operator = keyString.substring(0, 1)
            val comparison = appVersion.compareTo(Utils.normalizeVersion(keyString.substring(1)))
            if (operator == "=" && comparison == 0) {
                structureUrl = getStructureUrl(structureProperty, keyString)
                break
            }
            if (operator == ">" && comparison > 0) {
                structureUrl = getStructureUrl(structureProperty, keyString)
            }
        }
        // When no key matches, the default root resource is stored, replacing any earlier root.
        setStructureRoot(structureUrl)
    }

    /**
     * The entry must be a map; a missing "url" becomes the text "null" through toString.
     */
    private fun getStructureUrl(structureProperty: HashMap<String, Any?>, key: String): String {
        return (structureProperty[key] as HashMap<*, *>)["url"].toString()
    }

    /**
     * Null and Int.MAX_VALUE both restart the counter at 1, so it never overflows.
     */
    fun incrementPushOptInCounter() {
        val counter = pushOptInCounter.value
        if (counter != null && counter != Int.MAX_VALUE) {
            pushOptInCounter.value = counter + 1
        } else {
            pushOptInCounter.value = 1
        }
    }

    /**
     * Counts only for signed-in users without a subscription when the client config's
     * showNotificationPopup is true. A current count of 2 becomes UserAction(3, actionFlag);
     * userAction must already hold a value.
     */
    fun incrementUserAction(actionFlag: Boolean) {
        val isSignedIn = Utils.toBoolean(NitroApplication.getInstance().settingsManager.signedIn.value)
        val isSubscribed = Utils.toBoolean(NitroApplication.getInstance().settingsManager.subscribed.value)
        val showNotificationPopup = Utils.toBoolean(Utils.getClientConfigValue("showNotificationPopup", "false"))
        if (!(isSignedIn && !isSubscribed && showNotificationPopup)) {
            return
        }
        val userActionCount = NitroApplication.getInstance().settingsManager.userAction.value!!.userActionCount
        userAction.value = UserAction(userActionCount + 1, actionFlag)
    }

    /**
     * Reads the raw sendAnalyticsReports preference through fetchValue, not the Property field; no
     * stored value counts as opted in.
     */
    val isAnalyticsOptedIn: Boolean
        get() {
            val value = fetchValue(SEND_ANALYTICS_REPORTS) ?: return true
            return value as Boolean
        }

    val personalizationGatewayKey: String?
        get() = getGatewayKey("gatewayPersonalization")
    val defaultHttpScheme: String
        get() = applicationContext.resources.getString(R.string.default_http_scheme)

    /**
     * A stored gatewayKey is returned for every scope; otherwise APIConfig's services.<scope>.key
     * is used, an empty key is logged and gives null, and a missing scope or key entry throws.
     */
    fun getGatewayKey(gatewayScope: String?): String? {
        return if (NitroApplication.getInstance().settingsManager.gatewayKey.value != null) {
            NitroApplication.getInstance().settingsManager.gatewayKey.value
        } else {
            val config = APIConfig
            val gatewayKeyString = config!!.get("services").asJsonObject.get(gatewayScope).asJsonObject.get("key").asString
            if (TextUtils.isEmpty(gatewayKeyString)) {
                CodecHelper.logError("No gatewayKey found")
                null
            } else {
                gatewayKeyString
            }
        }
    }

    /**
     * The client config map is serialized with Gson and parsed back, giving a new JsonObject on
     * every call; null when the "analytics" entry is absent.
     */
    val analyticsConfig: JsonObject?
        get() {
            if (clientConfigurations.value != null && clientConfigurations.value!![CONFIG_ANALYTICS] != null) {
                val map = clientConfigurations.value!![CONFIG_ANALYTICS]
                return JsonParser.parseString(Utils.gson.toJson(map)).asJsonObject
            }
            return null
        }

    /**
     * Same conversion as analyticsConfig, for the "serviceTrackerConfig" entry.
     */
    val serviceTrackerConfig: JsonObject?
        get() {
            if (clientConfigurations.value != null && clientConfigurations.value!![SERVICE_TRACKER_CONFIG] != null) {
                val map = clientConfigurations.value!![SERVICE_TRACKER_CONFIG]
                return JsonParser.parseString(Utils.gson.toJson(map)).asJsonObject
            }
            return null
        }

    /**
     * Each call builds a new processor from the current analyticsConfig, which may be null; every
     * analytics lookup below goes through it.
     */
    fun getAnalyticsConfigurationsProcessor(): AnalyticsConfigurationsProcessor {
        val configProcessor = AnalyticsConfigurationsProcessor()
        configProcessor.config = analyticsConfig
        return configProcessor
    }

    /**
     * Null when the processor has no config for the client name or that config has no "token".
     */
    fun getAnalyticsClientToken(name: String): String? {
        val configProcessor = getAnalyticsConfigurationsProcessor()
        val config = configProcessor.getConfig(name)
        return config?.get("token")?.asString
    }

    /**
     * Reads a top-level key of the analytics config rather than a per-client entry.
     */
    fun getAnalyticsValue(key: String): String? {
        val configProcessor = getAnalyticsConfigurationsProcessor()
        return configProcessor.config?.get(key)?.asString
    }

    fun getJsonValueFromAnalyticsClient(name: String, key: String): JsonObject? {
        val configProcessor = getAnalyticsConfigurationsProcessor()
        val config = configProcessor.getConfig(name)
        return config?.get(key)?.asJsonObject
    }

    fun getStringValueFromAnalyticsClient(name: String, key: String): String? {
        val configProcessor = getAnalyticsConfigurationsProcessor()
        val config = configProcessor.getConfig(name)
        return config?.get(key)?.asString
    }

    /**
     * False when no config exists for the client or it has no "enabled" entry.
     */
    fun isAnalyticsClientEnabled(name: String): Boolean {
        val configProcessor = getAnalyticsConfigurationsProcessor()
        val config = configProcessor.getConfig(name)
        return config?.get("enabled")?.asBoolean ?: false
    }

    /**
     * isAnalyticsEnabled and isDataCollectionEnabled read top-level flags of the analytics config
     * and are false when the config or flag is missing.
     */
    val isAnalyticsEnabled: Boolean
        get() = getAnalyticsConfigurationsProcessor().config?.get("enabled")?.asBoolean ?: false

    val isDataCollectionEnabled: Boolean
        get() = getAnalyticsConfigurationsProcessor().config?.get("isDataCollectionEnabled")?.asBoolean ?: false

    /**
     * An empty or null alias gives null. Otherwise the first image whose data.title equals the
     * alias is taken, and its data.imageUrl is read; images must be non-null.
     */
    fun getImageByAlias(alias: String?): String? {
        if (TextUtils.isEmpty(alias)) {
            return null
        }
        val image = images.value!!.firstOrNull {
            alias == Utils.getValueAtPath(String.format("%s.%s", "data", "title"), it)
        }
        return Utils.getValueAtPath(String.format("%s.%s", "data", "imageUrl"), image) as String?
    }

    /**
     * Matches the first image whose data.customProperties.<propertyName> equals propertyValue; an
     * empty name or value gives null.
     */
    fun getImageByCustomProperty(propertyName: String?, propertyValue: String?): String? {
        if (!TextUtils.isEmpty(propertyName) && !TextUtils.isEmpty(propertyValue)) {
            val image = images.value!!.firstOrNull {
                propertyValue == Utils.getValueAtPath(String.format("%s.%s.%s", "data", "customProperties", propertyName), it)
            }
            return Utils.getValueAtPath(String.format("%s.%s", "data", "imageUrl"), image) as String?
        }
        return null
    }

    /**
     * The default is used only when the configurations are null or lack the key; a present key is
     * always read through Utils.getStringValue.
     */
    @JvmOverloads
    fun getValueFromClientConfig(key: String, defaultValue: String? = null): String? {
        val configurations = clientConfigurations.value
        return if (configurations != null && configurations.containsKey(key)) Utils.getStringValue(key, configurations) else defaultValue
    }

    /**
     * False when the credit map has not been computed or has no entry for the content type.
     */
    fun hasContingentCreditsForContentType(contentType: String): Boolean {
        val credits = hasActiveContingentWithCredits.value ?: return false
        return credits[contentType] == true
    }

    /**
     * Java's parseBoolean is true only for "true" in any letter case, so a missing key with a null
     * default gives false.
     */
    fun isFeatureEnabled(key: String, defaultValue: String?): Boolean {
        return java.lang.Boolean.parseBoolean(getValueFromClientConfig(key, defaultValue))
    }

    /**
     * Unlike the String overload, the value is parsed by Utils.parseBooleanOrDefault with a
     * boolean fallback.
     */
    fun isFeatureEnabled(key: String, defaultValue: Boolean): Boolean {
        return Utils.parseBooleanOrDefault(getValueFromClientConfig(key), defaultValue)
    }

    /**
     * Reads the default from a boolean resource id, then uses the Boolean overload.
     */
    fun isFeatureEnabled(key: String, defaultValueResource: Int) = isFeatureEnabled(key, applicationContext.resources.getBoolean(defaultValueResource))

    /**
     * A missing isDefaultInstallerEnabled key yields "true", and true is also the parse fallback.
     */
    fun isDefaultInstaller(): Boolean {
        return Utils.parseBooleanOrDefault(getValueFromClientConfig(IS_DEFAULT_INSTALLER, "true"), true)
    }

    /**
     * Checked in order: a stored preference under the push config's settingsKey, then the config's
     * "enabled" flag, then true.
     */
    val isPushNotificationEnabled: Boolean
        get() {
            val pushNotConfKey = if (pushNotificationConfig != null && pushNotificationConfig!!.containsKey("settingsKey")
            ) pushNotificationConfig!!["settingsKey"] as String? else null
            if (pushNotConfKey != null) {
                val storedOption = fetchValue(pushNotConfKey) as Boolean?
                if (storedOption != null) {
                    return storedOption
                }
            }
            if (pushNotificationConfig != null && pushNotificationConfig!!.containsKey("enabled")) {
                return pushNotificationConfig!!["enabled"] as Boolean
            }
            return true
        }

    val isRateTheAppPopupEnabled: Boolean
        get() = isFeatureEnabled(SHOW_RATE_THE_APP_POPUP, false)

    val isRestrictedAccessEnabled: Boolean
        get() = false

    /**
     * A missing wifiAutoVerify key is read as "false".
     */
    val isWifiAutoVerify: Boolean
        get() = Utils.toBoolean(getValueFromClientConfig(WIFI_AUTO_VERIFY, "false"))

    fun shouldLoginOnAutoLoginFailure(): Boolean {
        return Utils.parseBooleanOrDefault(getValueFromClientConfig(SHOULD_LOGIN_ON_AUTO_LOGIN_FAILURE, "true"), true)
    }

    /**
     * Missing utm entries store null, clearing earlier campaign values; non-String values throw
     * ClassCastException.
     */
    fun setCampaignSettingValues(map: HashMap<*, *>) {
        setCampaignValues(map[PARAM_UTM_CAMPAIGN] as String?, map[PARAM_UTM_SOURCE] as String?)
    }

    /**
     * Same as the map overload, reading the utm entries from a Bundle.
     */
    fun setCampaignSettingValues(bundle: Bundle) {
        setCampaignValues(bundle.get(PARAM_UTM_CAMPAIGN) as String?, bundle.get(PARAM_UTM_SOURCE) as String?)
    }

    /**
     * Force set country code.
     *
     * @param country Two letter country code or empty string
     */
    fun setCountryCode(country: String?) {
        // Writes the companion field, so the code is shared by all instances.
        mCountryCode = country
    }

    /**
     * Does nothing once an option is stored; otherwise the client config's pushNotificationOption
     * is parsed with true as both default and fallback.
     */
    fun setDefaultPushNotificationOption() {
        if (NitroApplication.getInstance().settingsManager.pushNotificationOption.value != null) {
            return
        }
        val isEnabled = Utils.parseBooleanOrDefault(NitroApplication.getInstance().settingsManager.getValueFromClientConfig("pushNotificationOption", "true"), true)
        NitroApplication.getInstance().settingsManager.pushNotificationOption.value = isEnabled
    }

    /**
     * Stores the value, then publishes an OptInEvent with it.
     */
    fun setGdprOptInValue(optIn: Boolean) {
        gdprOptIn.value = optIn
        publish(OptInEvent(optIn), 1)
    }

    /**
     * Returns without changing popupsConfigurations when the popups structure path finds nothing.
     * Each JSON object entry maps its data.title to its data.customProperties as a hash map; other
     * entries are skipped, and a repeated title replaces the earlier one.
     */
    fun setPopupsConfigurationsProperty(json: JsonObject) {
        val popups = HashMap<String, HashMap<String, Any?>>()
        val popupElements = Utils.findJsonElement(json, NitroApplication.getInstance().applicationManager.getPopupsStructurePath()) as JsonArray?
            ?: return
        for (element in popupElements) {
            if (element is JsonObject) {
                popups[Utils.findJsonElement(element.asJsonObject, String.format("%s.%s", "data", "title")).asString] =
                    Utils.toHashMap(Utils.findJsonElement(element.asJsonObject, String.format("%s.%s", "data", "customProperties")).asJsonObject, true) as HashMap<String, Any?>
            }
        }
        popupsConfigurations.value = popups
    }

    /**
     * Stores the analytics opt-in and publishes an OptInEvent, the same way setGdprOptInValue
     * does.
     */
    fun setSendAnalyticsReportValue(optIn: Boolean) {
        sendAnalyticsReports.value = optIn
        publish(OptInEvent(optIn), 1)
    }

    /**
     * The order differs by branch: on opt-in the value is stored before the opted-in event is
     * published; on opt-out the event is published while sendAnalyticsReports still holds its old
     * value. A null argument throws.
     */
    fun storeAnalyticsKey(optIn: Boolean?) {
        if (optIn!!) {
            NitroApplication.getInstance().settingsManager.setSendAnalyticsReportValue(optIn)
            publish(getPublicationsProvider().getDataSharingEvent(AnalyticPublicationsProvider.OptInState.OptedIn))
        } else {
            publish(getPublicationsProvider().getDataSharingEvent(AnalyticPublicationsProvider.OptInState.OptedOut))
            NitroApplication.getInstance().settingsManager.setSendAnalyticsReportValue(optIn)
        }
    }

    /**
     * Accepts null and stores it as is.
     */
    fun storeCrashReportsKey(optIn: Boolean?) {
        NitroApplication.getInstance().settingsManager.sendCrashReports.value = optIn
    }

    /**
     * Records the pending change before setting the property; a null argument throws.
     */
    @UsedByReflection
    fun storePendingPushNotificationOption(isEnabled: Boolean?) {
        Utils.setPendingChange("pushNotificationOption", isEnabled!!)
        NitroApplication.getInstance().settingsManager.pushNotificationOption.value = isEnabled
    }

    /**
     * Stores the analytics choice locally, then hands it to the user manager.
     */
    @UsedByReflection
    fun storeSendAnalyticsKey(optIn: Boolean?) {
        storeAnalyticsKey(optIn)
        NitroApplication.getInstance().userManager.sendAnalyticsReportsSetting(optIn)
    }

    /**
     * Stores the crash report choice locally, then hands it to the user manager.
     */
    @UsedByReflection
    fun storeSendCrashReportsKey(optIn: Boolean?) {
        storeCrashReportsKey(optIn)
        NitroApplication.getInstance().userManager.sendCrashReportsSetting(optIn)
    }

    /**
     * When both tokens are null the stored tokens stay unchanged and the flavor delegate is asked
     * for a client token; otherwise both are overwritten, so a single null clears that token.
     */
    fun updateAuthorizationTokens(newAccessToken: String?, newRefreshToken: String?) {
        if (newAccessToken == null && newRefreshToken == null) {
            NitroApplication.getInstance().flavorDelegate.getClientToken()
            return
        }
        accessToken.value = newAccessToken
        refreshToken.value = newRefreshToken
    }

    private fun setAppVersionName(version: String?) {
        mAppVersionName = version
    }

    private fun setAppVersionCode(value: String?) {
        mAppVersionCode = value
    }

    /**
     * "live" and "liveTest" map to "liv", "stage" to "stg", "develop" to "dev", and any other
     * value falls back to "stg".
     */
    private fun setEnvironment(buildType: String) {
        mEnvironment = when (buildType) {
            "live", "liveTest" -> "liv"
            "stage" -> "stg"
            "develop" -> "dev"
            else -> "stg"
        }
    }

    private fun setLocale(locale: Locale) {
        if (appLocale.value == null)
            appLocale.value = locale.language
    }

    private fun setCampaignValues(campaign: String?, source: String?) {
        campaignName.value = campaign
        campaignSource.value = source
    }

    /**
     * Produces "com.example.games/3.0.1/<secretValue>/Android/<release>/<sdk>", for example ending
     * in "/Android/13/33" on Android 13. The line is logged only when CodecHelper.logLevel is 4 or
     * lower.
     */
    private fun setUserAgent(dmcApplication: NitroApplication) {
        val userAgent = StringBuilder("com.example.games/3.0.1/")
        dmcApplication.getAppPackageName()
        dmcApplication.getAppVersionName()
        userAgent.append(dmcApplication.secretValue)
            .append("/Android/")
            .append(Build.VERSION.RELEASE).append("/")
            .append(Build.VERSION.SDK_INT)
        val message = "X-Mm-UserAgent: $userAgent"
        if (CodecHelper.logLevel <= 4) {
            Log.i(CodecHelper.tag, message)
        }
        mUserAgent = userAgent.toString()
    }

    /**
     * The fields below are static, so every SettingsManager instance shares them.
     */
    companion object {
        const val ACCESS_TOKEN = "accessToken"
        const val CONFIG_ANALYTICS = "analytics"
        const val DEFAULT_FORMATTING = "UTF-8"
        const val DEFAULT_IMAGE_FILE_FORMAT = "jpeg"
        const val DEFAULT_SUBSCRIPTION_FLOW = "api"
        const val ENCODED_REDIRECT_SCHEME = "http%3A%2F%2Fapp.example/nitro"
        const val FIRST_APP_LAUNCH_TRACKED = "firstAppLaunchTracked"
        const val GENERIC_TOKEN = "genericToken"
        const val IS_DEFAULT_INSTALLER = "isDefaultInstallerEnabled"
        const val KEY_DEVICE_REGISTRATION_UUID = "device_registration_uuid"
        const val KEY_UUID = "uuid"
        const val MSISDN = "msisdn"
        const val PARAM_UTM_CAMPAIGN = "utm_campaign"
        const val PARAM_UTM_SOURCE = "utm_source"
        const val PIN = "pin"
        const val PNG_IMAGE_FILE_FORMAT = "png"
        const val REDIRECT_SCHEME = "https://app.example/nitro"
        const val REFRESH_TOKEN = "refreshToken"
        const val REMOVE_TOOLBAR_TITLE_PADDING = "removeToolbarTitlePadding"
        const val SEND_ANALYTICS_REPORTS = "sendAnalyticsReports"
        const val SEND_CRASH_REPORTS = "sendCrashReports"
        const val SERVICE_TRACKER_CONFIG = "serviceTrackerConfig"
        const val SHOULD_LOGIN_ON_AUTO_LOGIN_FAILURE = "shouldLoginOnAutoLoginFailure"
        private const val SHOW_RATE_THE_APP_POPUP = "showRateTheAppPopup"
        const val USE_SIMPLIFIED_SEARCH_DESIGN = "useSimplifiedSearchDesign"
        const val WIFI_AUTO_VERIFY = "wifiAutoVerify"

        /**
         * These are filled by initWithApplication and setStructureRoot; each is null until then.
         */
        private var mUserAgent: String? = null
        private var mEnvironment: String? = null
        private var mAppVersionName: String? = null
        private var mAppVersionCode: String? = null
        private var mCountryCode: String? = null
        private var mStructureRoot: String? = null
        private var sInstance: SettingsManager? = null

        /**
         * Created on first access by sharedPreferences.
         */
        private var mPreferences: SharedPreferences? = null
        /**
         * Serializes and parses every value kept by storeValue and fetchValue.
         */
        private var mGson: Gson = Gson()

        private var mDownloadCache: Cache? = null

        @JvmStatic
        val applicationContext: Context
            get() = NitroApplication.getInstance()

        /**
         * Builds a plain SettingsManager only when no instance exists; that constructor's init
         * block stores the same object in sInstance first.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): SettingsManager {
            if (sInstance == null) {
                sInstance = SettingsManager()
            }
            return sInstance!!
        }

        @JvmStatic
        val userAgent: String?
            get() = mUserAgent

        // Backend
        @JvmStatic
        val environment: String?
            get() = mEnvironment

        @JvmStatic
        fun getAppVersionName(): String? {
            return mAppVersionName
        }

        @JvmStatic
        val appVersionCode: String?
            get() = mAppVersionCode

        @JvmStatic
        val countryCode: String?
            get() = mCountryCode

        /**
         * Get SharedPreferences to save user data
         */
        @JvmStatic
        val sharedPreferences: SharedPreferences
            get() {
                // The "SETTINGS" preferences are opened once in private mode and then reused.
                val preferences = mPreferences
                if (preferences != null) return preferences
                mPreferences = applicationContext.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE)
                return mPreferences!!
            }

        /**
         * Stores the choice only when the push config names a settingsKey, but publishes the
         * tapped event in every case.
         */
        @UsedByReflection
        @JvmStatic
        fun storeReceivePushNotificationsKey(optIn: Boolean?) {
            val pushNotConfKey = if (getInstance().pushNotificationConfig != null && getInstance().pushNotificationConfig!!.containsKey("settingsKey")
            ) getInstance().pushNotificationConfig!!["settingsKey"] as String? else null
            if (pushNotConfKey != null) storeValue(pushNotConfKey, optIn)
            publish(getPublicationsProvider().getPushNotificationTappedEvent(null))
        }

        /** Observer target of SettingsObserver kind 0 (accessToken changes). */
        @JvmStatic
        fun onAccessTokenChanged(manager: SettingsManager, value: String?) = manager.accessTokenObserver(value)

        /**
         * Returns false only on the first call that finds no stored flag, storing true at that
         * moment; later calls return true.
         */
        @JvmStatic
        fun isFirstAppLaunchTracked(): Boolean {
            val isFirstAppLaunchTracked = fetchValue(FIRST_APP_LAUNCH_TRACKED)
            if (!Utils.toBoolean(isFirstAppLaunchTracked)) {
                storeValue(FIRST_APP_LAUNCH_TRACKED, true)
                return false
            }
            return true
        }

        /**
         * Reads a stored value; the class name stored under "_" + key decides how it is deserialized
         */
        @JvmStatic
        @JvmOverloads
        fun fetchValue(key: String, secure: Boolean = false): Any? {
            // A key with no stored text gives null without looking at the type entry.
            val value = sharedPreferences.getString(key, null) ?: return null
            var newValue: String? = value
            // Decrypts only when the value was stored with the "s_" marker and the caller passes
            // secure.
            if (sharedPreferences.getBoolean("s_$key", false) && secure) {
                val keyStoreWrapper: KeyStoreWrapper = SecureKeyHolder.keyStoreWrapper
                // On API 23 and later AES-GCM decryption is used; older versions unwrap the stored
                // AES key with the private key of the keystore pair "MASTER_KEY" and decrypt with
                // it.
                newValue = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        CipherWrapper(CipherWrapper.TRANSFORMATION_SYMMETRIC).decryptAESGCM(value, true)
                    } catch (e: AEADBadTagException) {
                        // The stored value can't be decrypted any more, so the app restarts fresh
                        NitroApplication.getInstance().restartApp(true)
                        null
                    }
                } else {
                    val keyPair: KeyPair? = keyStoreWrapper.getAndroidKeyStoreAsymmetricKeyPair("MASTER_KEY")
                    val encodedKey = SecureKeyHolder.getEncryptionKey()
                    val unwrappedKey: Key? = CipherWrapper(CipherWrapper.TRANSFORMATION_ASYMMETRIC).unWrapKey(encodedKey, "AES", Cipher.SECRET_KEY, keyPair?.private)
                    CipherWrapper(CipherWrapper.TRANSFORMATION_SYMMETRIC).decrypt(value, unwrappedKey as SecretKey, true)
                }
            }
            // The class name stored under "_" + key decides the target type; an unknown class name
            // prints a stack trace and the method returns null.
            val valueType: Class<*>? = try {
                Class.forName(sharedPreferences.getString("_$key", "")!!, true, Thread.currentThread().contextClassLoader)
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
                null
            }
            if (valueType == null) {
                return null
            }
            // Exactly ArrayList and HashMap are rebuilt through Utils so nested JSON becomes lists
            // and maps; any other class goes through Gson. Stored text "true" with type
            // "java.lang.Boolean" comes back as Boolean true.
            return when {
                valueType == ArrayList::class.java -> Utils.toArrayList(JsonParser.parseString(newValue).asJsonArray)
                valueType == HashMap::class.java -> Utils.toHashMap(JsonParser.parseString(newValue).asJsonObject, true)
                else -> mGson.fromJson(newValue, valueType)
            }
        }

        /**
         * The value is written as Gson JSON plus its class name so fetchValue can rebuild it;
         * storeValue("count", 5) writes "5" under "count" and "java.lang.Integer" under "_count".
         * A null value removes all three entries.
         */
        @JvmStatic
        @JvmOverloads
        fun storeValue(key: String, value: Any?, secure: Boolean = false) {
            val preferences = sharedPreferences
            val editor = preferences.edit()
            if (value != null) {
                var newValue = mGson.toJson(value)
                if (secure) {
                    val keyStoreWrapper: KeyStoreWrapper = SecureKeyHolder.keyStoreWrapper
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        newValue = CipherWrapper(CipherWrapper.TRANSFORMATION_SYMMETRIC).encryptAESGCM(newValue, true)
                    } else {
                        val keyPair: KeyPair? = keyStoreWrapper.getAndroidKeyStoreAsymmetricKeyPair("MASTER_KEY")
                        val encodedKey = SecureKeyHolder.getEncryptionKey()
                        val unwrappedKey: Key? = CipherWrapper(CipherWrapper.TRANSFORMATION_ASYMMETRIC).unWrapKey(encodedKey, "AES", Cipher.SECRET_KEY, keyPair?.private)
                        newValue = CipherWrapper(CipherWrapper.TRANSFORMATION_SYMMETRIC).encrypt(newValue, unwrappedKey as SecretKey, true)
                    }
                }
                editor.putString(key, newValue)
                // The exact runtime class is recorded, so only values that are exactly ArrayList
                // or HashMap take the Utils path in fetchValue.
                editor.putString("_$key", value.javaClass.name)
                // Marks the value as encrypted
                if (secure) editor.putBoolean("s_$key", true)
            } else {
                editor.remove(key)
                editor.remove("_$key")
                editor.remove("s_$key")
            }
            // commit writes synchronously before returning.
            editor.commit()
        }

        /**
         * A missing value becomes 1 and a stored 4 becomes 5; the stored value must deserialize as
         * Int.
         */
        @JvmStatic
        @JvmOverloads
        fun incrementValue(key: String, secure: Boolean = false) {
            val value: Int? = fetchValue(key, secure) as Int?
            var newValue = 1
            if (null != value) {
                newValue = value.plus(1)
            }
            storeValue(key, newValue, secure)
        }
    }
}
