package com.quaravex.gamesshop.managers

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import app.codec.CodecHelper

import com.google.gson.JsonArray
import com.quaravex.nitro.NitroApplication
import com.quaravex.nitro.interfaces.Observing
import com.quaravex.nitro.managers.SettingsManager
import com.quaravex.nitro.model.NavigationConfiguration
import com.quaravex.nitro.tools.Property
import com.quaravex.nitro.tools.Utils

import de.o2.android.app.games.R

import okhttp3.Request

/**
 * A settings manager enabling usage of [Property]s
 * <p>
 * This class prepares games specific [Property]s and allows providing defaults.
 *
 * @see NitroApplication.settingsManager
 * @see Property
 */
class GamesSettingsManager : SettingsManager() {
    /**
     * “walletItemsCount” ([Int] / Nullable) – The number of items (usually games)
     * that are currently maintained in the user's wallet.
     */
    @JvmField
    val walletItemsCount = Property<Int?>("walletItemsCount", null, true)

    /**
     * “promoPopup” ([Boolean] / Nullable) – Specifies whether promo popup is currently displayed.
     */
    @JvmField
    val showPromoPopup = Property<Boolean?>("promoPopup", null, true)

    /**
     * “autoPlayVideoSetting” ([String]) – Specifies the user's current auto-play settings.
     */
    @JvmField
    val autoPlayVideoSetting = Property<String>("autoPlayVideoSetting", VIDEO_AUTOPLAY_ENABLED, true)

    /**
     * “autoPlayVideo” ([Boolean]) – Specifies whether video should be automatically played.
     */
    @JvmField
    val autoPlayVideo = Property<Boolean>("autoPlayVideo", shouldAutoPlayVideo(), false)

    /**
     * “optInPopupLastShowTime” ([Long]) – A timestamp of the last time the opt in popup
     * has been successfully displayed.
     */
    @JvmField
    val optInPopupLastShowTime = Property<Long>("optInPopupLastShowTime", 0, true)

    /**
     * “isFirstAppLaunch” ([Boolean]) – A flag signalling if this is the first app launch ever.
     */
    @JvmField
    val isFirstAppLaunch = Property<Boolean>("isFirstAppLaunch", true, true)

    /**
     * “appSessionCurrentTime” ([Long]) – The value of the time until the current session counter is running
     */
    @JvmField
    val appSessionCurrentTime = Property<Long?>("appSessionCurrentTime", null, true)

    /**
     * Loaded once when the manager is constructed. The cast throws at that point if the asset does
     * not load as JsonArray. Each getter call wraps this same loaded object.
     */
    private var gameDetailsNavigationConfiguration: JsonArray =
            Utils.loadAsset("GameDetailsNavigationConfiguration.json", true) as JsonArray


    /**
     * Keeps autoPlayVideo in step with autoPlayVideoSetting. In wifi-only mode it also follows
     * wifi availability through a network callback.
     */
    inner class AutoplaySettingsObserver : Observing<String?>{

        private var wifiNetworkAvailabilityCallback: ConnectivityManager.NetworkCallback? = null

        /**
         * Wifi appearing turns autoplay on, and wifi being lost or unavailable turns it off.
         */
        private fun getWifiNetworkAvailabilityCallback(): ConnectivityManager.NetworkCallback = object : ConnectivityManager.NetworkCallback(){


            override fun onUnavailable() {
                setAutoplayEnabled(false)
            }

            override fun onAvailable(network: Network) {
                setAutoplayEnabled(true)
            }

            override fun onLost(network: Network) {
                setAutoplayEnabled(false)
            }
        }

        /**
         * Applies the stored setting at once, so autoPlayVideo is correct before the first change
         * arrives.
         */
        init{
            onUpdate(autoPlayVideoSetting.value)
        }

        override fun onUpdate(value: String?) {
            // Recomputed from the current connection state first. In wifi-only mode the callback
            // then keeps it current.
            autoPlayVideo.value = shouldAutoPlayVideo()
            if (VIDEO_AUTOPLAY_WIFI_ONLY == value){
                registerWifiNetworkObserver()
            } else {
                unregisterWifiNetworkObserver()
            }
        }

        private fun registerWifiNetworkObserver(){
            val connectivityManager = NitroApplication.getInstance().getSystemService(
                    Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return

            val request = NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .build()

            // One callback instance is reused so that unregistering passes the same object that
            // was registered.
            if(wifiNetworkAvailabilityCallback == null) {
                wifiNetworkAvailabilityCallback = getWifiNetworkAvailabilityCallback()
            }

            connectivityManager.registerNetworkCallback(request, wifiNetworkAvailabilityCallback!!)
        }

        private fun unregisterWifiNetworkObserver(){

            // Nothing was ever registered, so there is nothing to remove.
            if(wifiNetworkAvailabilityCallback == null) {
                return
            }

            val connectivityManager = NitroApplication.getInstance().getSystemService(
                    Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return

            // Unregistering a callback that is not registered throws, so that case is ignored.
            try {
                connectivityManager.unregisterNetworkCallback(wifiNetworkAvailabilityCallback!!)
            } catch (ignored: Exception) {
            }
        }

        /**
         * Network callbacks run on a system thread rather than the main thread, so the write is
         * posted to the main thread.
         */
        private fun setAutoplayEnabled(enable: Boolean) {
            Handler(Looper.getMainLooper()).post {
                autoPlayVideo.value = enable
            }
        }
    }

    /**
     * Adds the session flags to every request. A null wallet count is sent as walletEmpty=true.
     */
    override fun buildHeaders(builder: Request.Builder, ro: Request?) {
        super.buildHeaders(builder, ro)

        builder.header("loggedIn", (signedIn.value as Boolean?).toString())
        builder.header("subscribed", (subscribed.value as Boolean?).toString())
        builder.header("walletEmpty", isWalletEmpty().toString())
        builder.header("X-Mm-UserAgent", userAgent.toString())
        // The browsing device header is left out when the device id is null or empty.
        if (!TextUtils.isEmpty(deviceId.value)) {
            builder.header("x-device-id-browsing", deviceId.value.toString())
        }

    }

    override val appName: String
        get() = applicationContext.getString(R.string.app_name)

    override val databaseName: String
        get() = applicationContext.getString(R.string.app_database_name)

    override fun initWithApplication(application: NitroApplication) {
        super.initWithApplication(application)
        // Creating the observer applies the stored setting straight away through its init block.
        autoPlayVideoSetting.addObserver(this, null, AutoplaySettingsObserver())
    }

    fun getGameDetailsNavigationConfiguration(): NavigationConfiguration =
            NavigationConfiguration(gameDetailsNavigationConfiguration)

    fun getGamesGatewayKey(): String? = getGatewayKey("gatewayGames")

    /**
     * Returns null when the config or any step of the path is missing. If the lookup throws, the
     * failure is logged and null is returned.
     */
    fun getLudiumAPIKey(): String? {
        return try {
            apiConfig?.get("services")?.asJsonObject?.get("ludium")?.asJsonObject?.get("apiKey")?.asString
        } catch (e: Exception) {
            CodecHelper.logError("Failed to get Ludium API Key")
            null
        }
    }

    companion object {
        /**
         * Created lazily on first read. The synchronized getter ensures concurrent first reads
         * build only one instance.
         */
        @JvmStatic
        @get:Synchronized
        var instance: GamesSettingsManager? = null
            get(){
                if (field == null)
                    instance = GamesSettingsManager()
                return field
            }
            private set



        const val USE_VOUCHER_SUBSCRIPTION_FLOW: String = "useVoucherSubscriptionFlow"

        private const val VIDEO_AUTOPLAY_ENABLED = "enabled"

        private const val VIDEO_AUTOPLAY_DISABLED = "disabled"

        private const val VIDEO_AUTOPLAY_WIFI_ONLY = "wifiOnly"
    }


    /**
     * Also runs while autoPlayVideo is initialised, so autoPlayVideoSetting must be declared above
     * it. "enabled" gives true, and "disabled" or any unknown value gives false.
     */
    private fun shouldAutoPlayVideo(): Boolean {
        val setting = autoPlayVideoSetting.value

        // With the wifi-only setting, play only while a connected wifi network exists
        return VIDEO_AUTOPLAY_ENABLED == setting || (VIDEO_AUTOPLAY_WIFI_ONLY == setting && run {
            val connectivityManager = NitroApplication.getInstance().getSystemService(
                    Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            connectivityManager.allNetworks.map {
                connectivityManager.getNetworkInfo(it)
            }.any { networkInfo ->
                networkInfo?.type == ConnectivityManager.TYPE_WIFI && networkInfo.isConnected
            }
        })
    }

    /**
     * A count that was never set (null) is treated the same as 0.
     */
    fun isWalletEmpty(): Boolean {
        return walletItemsCount.value == null || walletItemsCount.value == 0
    }

    /**
     * Adds one item, starting from 1 when unset: null becomes 1, and 3 becomes 4.
     */
    fun updateWallet() {
        walletItemsCount.value = if (walletItemsCount.value != null) walletItemsCount.value!! + 1 else 1
    }


}
