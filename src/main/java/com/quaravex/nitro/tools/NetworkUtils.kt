package com.quaravex.nitro.tools

import app.codec.CodecHelper
import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.telephony.TelephonyManager
import com.quaravex.nitro.NitroApplication
import com.quaravex.nitro.R
import java.util.Locale

/**
 * Class that gives utils to work with local network.
 */
object NetworkUtils {
	
	/**
	 * Returns the ISO-3166 two-letter country code from a CDMA device.
	 * @return The ISO-3166 two-letter country code for CDMA devices.
	 */
	@SuppressLint("PrivateApi")
	private fun getCDMACountryIso(): String? {
		// Any failure, such as a missing class, a value shorter than three characters or
		// non-digits, is logged, and null is returned.
		try {
			val systemProperties = Class.forName("android.os.SystemProperties")
			val getMethod = systemProperties.getMethod("get", String::class.java)
			val operatorId = getMethod.invoke(systemProperties, "ro.cdma.home.operator.numeric") as String
			// The first three digits are the mobile country code, e.g. "310004" gives 310, which
			// maps to "US".
			val mobileCountryCode = Integer.parseInt(operatorId.substring(0, 3))
			val cdmaNetworksMap = getCDMANetworksMap()
			cdmaNetworksMap?.let {
				if (cdmaNetworksMap.containsKey(mobileCountryCode)) {
					return cdmaNetworksMap[mobileCountryCode]
				}
			}
		} catch (exception: Exception) {
			CodecHelper.logWarningWithException(
				"Error occurred when trying to obtain country code for CDMA device",
				exception
			)
		}
		return null
	}
	
	/**
	 * Built fresh on each call. Several codes can map to one country, e.g. 310, 311, 312 and 316
	 * all give "US".
	 */
	private fun getCDMANetworksMap(): java.util.HashMap<Int, String> {
		val cdmaNetworksMap = object : HashMap<Int, String>() {
			init {
				put(330, "PR") // Puerto Rico
				put(310, "US") // United States
				put(311, "US") // United States
				put(312, "US") // United States
				put(316, "US") // United States
				put(283, "AM") // Armenia
				put(460, "CN") // China
				put(455, "MO") // Macao
				put(414, "MM") // Myanmar (Burma)
				put(619, "SL") // Salone
				put(450, "KR") // South Korea
				put(634, "SD") // Sudan
				put(434, "UZ") // Uzbekistan
				put(232, "AT") // Austria
				put(204, "NL") // Netherlands
				put(262, "DE") // Germany
				put(247, "LV") // Latvia
				put(255, "UA") // Ukraine
			}
		}
		return cdmaNetworksMap
	}
	
	/**
	 * This method will give you the device country code, thanks to a mapping for cdma devices.
	 *
	 * @param context The context to use.
	 * @return The device's country code.
	 */
	@JvmStatic
	fun getDeviceCountryCode(context: Context): String {
		// Tries, in order: SIM country, network country, locale country, then the
		// defaultCountryCode resource. A value is accepted only when it is exactly two characters
		// long.
		var countryIso: String
		val telephonyManager: TelephonyManager =
			context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
		val telephonySimCountryCode: String? = telephonyManager.simCountryIso
		if (telephonySimCountryCode != null && telephonySimCountryCode.length == 2) {
			countryIso = telephonySimCountryCode.toUpperCase(Locale.ROOT)
		} else {
			// CDMA phones resolve the country through the code map instead of networkCountryIso.
			val networkCountryCode = if (telephonyManager.phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
				getCDMACountryIso()
			} else {
				telephonyManager.networkCountryIso
			}
			if (networkCountryCode != null && networkCountryCode.length == 2) {
				countryIso = networkCountryCode.toUpperCase(Locale.ROOT)
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					countryIso = context.resources.configuration.locales[0].country
					if (countryIso.length == 2) {
						countryIso = countryIso.toUpperCase(Locale.ROOT)
					} else {
						countryIso = NitroApplication.getInstance()
							.getString(R.string.defaultCountryCode)
					}
				} else {
					val locale = context.resources.configuration.locale
					countryIso = locale.country
					if (countryIso.length == 2) {
						countryIso = countryIso.toUpperCase(Locale.ROOT)
					} else {
						countryIso = NitroApplication.getInstance()
							.getString(R.string.defaultCountryCode)
					}
				}
			}
		}
		return countryIso
	}
	
	/**
	 * This method will give the of network type that is used for the device.
	 *
	 * @return String which represent the type of network used for the device.
	 */
	@JvmStatic
	fun getMobileNetworkType(): String {
		var networkType = "Unknown network type"
		val networkInfo = getNetworkInfo()
		// With no active network the subtype is null, no branch matches, and "Unknown network
		// type" is returned.
		val networkSubtype = networkInfo?.subtype
		
		if (networkSubtype == TelephonyManager.NETWORK_TYPE_1xRTT
			|| networkSubtype == TelephonyManager.NETWORK_TYPE_CDMA
			|| networkSubtype == TelephonyManager.NETWORK_TYPE_EDGE
			|| networkSubtype == TelephonyManager.NETWORK_TYPE_GPRS
			|| networkSubtype == TelephonyManager.NETWORK_TYPE_IDEN ||
			networkSubtype == TelephonyManager.NETWORK_TYPE_GSM
		) { // ~= 2G
			networkType = "2G"
			
		} else if (networkSubtype == TelephonyManager.NETWORK_TYPE_EVDO_B
			|| networkSubtype == TelephonyManager.NETWORK_TYPE_EHRPD
			|| networkSubtype == TelephonyManager.NETWORK_TYPE_EVDO_0
			|| networkSubtype == TelephonyManager.NETWORK_TYPE_EVDO_A
			|| networkSubtype == TelephonyManager.NETWORK_TYPE_HSDPA
			|| networkSubtype == TelephonyManager.NETWORK_TYPE_HSPAP
			|| networkSubtype == TelephonyManager.NETWORK_TYPE_HSPA
			|| networkSubtype == TelephonyManager.NETWORK_TYPE_HSUPA
			|| networkSubtype == TelephonyManager.NETWORK_TYPE_EVDO_B
			|| networkSubtype == TelephonyManager.NETWORK_TYPE_UMTS
			|| networkSubtype == TelephonyManager.NETWORK_TYPE_UMTS
			|| networkSubtype == TelephonyManager.NETWORK_TYPE_TD_SCDMA
		) {
			networkType = "3G"
		} else if (networkSubtype == TelephonyManager.NETWORK_TYPE_LTE
			|| networkSubtype == TelephonyManager.NETWORK_TYPE_IWLAN
			|| networkSubtype == 19 // LTE carrier aggregation, a hidden network type
		) { // ~ 4G
			networkType = "4G";
			
		} else if (networkSubtype == TelephonyManager.NETWORK_TYPE_NR) {
			networkType = "5G"
		}
		return networkType
	}
	
	@JvmStatic
	fun getNetworkInfo(): NetworkInfo? {
		val connectivityManager = Utils.getApplicationContext()
			.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
		// Null when there is no active network.
		return connectivityManager.activeNetworkInfo
	}
	
	/**
	 * This method will tell you if your devices is actually on WiFi Network.
	 *
	 * @return <code>true</code> if the device is on WiFi, <code>false</code> otherwise.
	 */
	@JvmStatic
	fun isOnWifiNetwork(): Boolean {
		var isWifi = false
		val connectivityManager = Utils.getApplicationContext()
			.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
		val networkList = connectivityManager.allNetworks
		// True if any connected Wi-Fi network exists, not only the active one; an empty list gives
		// false.
		for (network in networkList) {
			isWifi = isWifi or isWifiConnected(connectivityManager.getNetworkInfo(network))
		}
		
		return isWifi
	}
	
	private fun isWifiConnected(networkInfo: NetworkInfo?): Boolean {
		return networkInfo != null && networkInfo.type == ConnectivityManager.TYPE_WIFI && networkInfo.isConnected
	}
	
}
