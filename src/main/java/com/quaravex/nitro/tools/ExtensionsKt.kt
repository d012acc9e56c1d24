package com.quaravex.nitro.tools

import android.app.Activity
import android.content.res.Resources
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.core.os.LocaleListCompat
import app.codec.CodecHelper
import com.google.gson.JsonObject
import com.quaravex.nitro.NitroApplication
import com.quaravex.nitro.api.APIManager
import com.quaravex.nitro.api.HttpStatus
import com.quaravex.nitro.api.Result
import com.quaravex.nitro.managers.LocalizationManager
import com.quaravex.nitro.managers.SettingsManager
import com.quaravex.nitro.templates.DynamicView
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

//region Nitro-View

const val NONE = 0x00000000


/**
 * The resource text itself is used as the translation key. An unknown id throws
 * Resources.NotFoundException.
 */
fun Int.getLocalizedResourceString(): String {
    val rawResourceString = NitroApplication.getInstance().applicationContext.resources.getString(this)
    return rawResourceString.localize()
}

/**
 * Int values are read as string resource ids. Anything else is looked up by its toString() as a
 * translation name.
 */
fun Any.localize(): String {
    return if (this is Int)
        this.getLocalizedResourceString()
    else
        LocalizationManager.getInstance().getTranslatedStringByName(this.toString())
}

fun Activity.showSystemUI() {
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
		androidx.core.widget.k_2.e(window.attributes)
	}

	// Content stays laid out full-screen and stable while the bars are shown again.
	window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)
}

/**
 * Immersive sticky mode hides the status and navigation bars. A swipe shows them only briefly.
 */
fun Activity.hideSystemUI() {
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
		DisplayCutoutHelper.setDisplayCutoutMode(window.attributes)
	}

	window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			or View.SYSTEM_UI_FLAG_FULLSCREEN
			or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)

}

//endregion

//region View

fun Map<*, *>.setDynamicViewContent(key: String?, view: DynamicView) {
    // A missing key or null value leaves the view's content unchanged.
    val content = this[key]
    if (content != null) {
        view.setContent(content)
    }
}

/**
 * Depth-first search that returns the first non-null hit. A node shaped {"key": searchKey,
 * "value": v} gives v. Otherwise each entry is checked as a direct key match before its nested
 * maps or lists. The sequence is lazy, so the search stops at the first hit.
 */
fun Map<*, *>.getValueByKey(searchKey: String): Any? {
    // entries of the form {"key": ..., "value": ...}
    if (this.containsKey("key") && this.containsKey("value") && this["key"] == searchKey) {
        return this["value"]
    }
    return this.entries
        .asSequence()
        .map { (key, value) ->
            if (key == searchKey)
                // A null value under a matching key is dropped by filterNotNull, so the search
                // goes on to later entries.
                value
            else {
                when (value) {
                    is Map<*, *> -> value.getValueByKey(searchKey)
                    is List<*> -> { (value as List<Map<*, *>>)
                        .map { it.getValueByKey(searchKey) }
                        .firstOrNull { it != null }
                    }
                    else -> null
                }
            }
        }
        .filterNotNull()
        .firstOrNull()
}

fun ViewGroup.inflate(
    layout: Int,
    attach: Boolean = false
): View {
    // With attach = true, LayoutInflater returns this parent rather than the inflated child.
    return LayoutInflater.from(context).inflate(layout, this, attach)
}

//endregion

//region coroutine

suspend fun performCallSuspended(
    instance: APIManager,
    namespace: String, functionName: String, parameters: Array<Any>
): Result<*> = suspendCoroutine{ c ->

	instance.performCall(namespace, functionName, object : APIManager.ApiManagerCallback {
		// Success depends only on the response code. Success carries data and failure carries
		// error.
		override fun onResult(t: zd.b_2<*>, uriParameters: HashMap<String, String>?, data: Any?, error: Any?, responseCode: Int) {
			val isSuccess = HttpStatus.isSuccess(responseCode)

			if (isSuccess) {
				c.resume(Result.Success(data, responseCode))
			} else {
				c.resume(Result.Failure(error, responseCode))
			}
		}

	}, *parameters)
}

//endregion

//region Map

private val emptyMap = HashMap<Any,Any>()

//endregion

//region JsonObject

fun JsonObject.findSubstructureByNameSegment(tag: String?): JsonObject? {
	// A null tag never matches. A node matches when its "name" ends with tag, e.g. tag "Header"
	// matches "mainHeader". The node is checked before its "substructure" children, depth-first.
	tag ?: return null
	this
        .get("name")
        ?.asString
		?.takeIf { it.endsWith(tag)}
		?.let { return this }
	return this
        .get("substructure")
        ?.asJsonArray
        ?.asSequence()
        ?.map { it.asJsonObject.findSubstructureByNameSegment(tag) }
        ?.filterNotNull()
        ?.firstOrNull()
}

//endregion

//region Localization

suspend fun LocalizationManager.getTranslationSuspended(language: String?) {
	val gatewayKey = NitroApplication.getInstance().settingsManager.getGatewayKey("i18n")
	// A null language or gateway key is sent as an empty string.
	val parameters = arrayOf<Any>(localizationProjectKey, "android", language.orEmpty(), gatewayKey.orEmpty())
	when (val result = performCallSuspended(APIManager.getInstance(), "i18n", "fetchTranslation", parameters)) {
		is Result.Success<*> -> {
			SettingsManager.storeValue("translation", result.data)
            storedTranslation = result.data.toString()
            setTranslationFileObject()
			CodecHelper.logDebugFormatted("Download Translation succeeded %s", result.toString())
		}
		is Result.Failure -> {
			// On failure the stored translation is left unchanged.
			CodecHelper.logDebugFormatted("Download Translation failed %s", result.error?.toString() ?: result.toString())
		}
	}
}

/**
 * Language priority: the device's primary language if the client allows it, then the client's
 * default_language_code, then the settings locale. Example: allowed ["de","en"], device "fr",
 * default "en" gives appLocale "en".
 */
suspend fun LocalizationManager.fetchTranslationFromTokenSuspended() {
	when (val result = performCallSuspended(APIManager.getInstance(), "gatewayGames", "getTokenDetails", arrayOf())) {
		is Result.Success<*> -> {
			val tokenDetails = Utils.toHashMap(result.data as JsonObject, true)
            val clientConfig = tokenDetails["client_config"] as? HashMap<*, *>
            val allowedLocales = clientConfig?.get("language_codes") as? ArrayList<Any>

            if (allowedLocales != null && allowedLocales.isNotEmpty()) {
                val device = Resources.getSystem().configuration

                val currentLocale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    LocaleListCompat.wrap(device.locales)
                } else {
                    LocaleListCompat.create(device.locale)
                }.get(0)?.language

                when {
                    allowedLocales.contains(currentLocale) -> {
                        NitroApplication.getInstance().settingsManager.appLocale.setValue(currentLocale)
                        getTranslation(currentLocale)
                    }
                    // clientConfig cannot be null here, because allowedLocales was read from it.
                    clientConfig!!.containsKey("default_language_code") -> {
                        val clientDefault =
                            clientConfig["default_language_code"] as? String
                        NitroApplication.getInstance().settingsManager.appLocale.setValue(clientDefault)
						getTranslationSuspended(clientDefault)
                    }
                    else -> {
						getTranslationSuspended(NitroApplication.getInstance().settingsManager.locale.language)
                    }
                }
            } else {
                if (clientConfig != null && clientConfig.containsKey("default_language_code")) {
                    val clientDefault = clientConfig["default_language_code"] as? String
                    NitroApplication.getInstance().settingsManager.appLocale.setValue(clientDefault)
					getTranslationSuspended(clientDefault)
                } else {
					getTranslationSuspended(NitroApplication.getInstance().settingsManager.locale.language)
                }
            }
        }
		is Result.Failure -> {
            CodecHelper.logError("Failed to get language_codes")
			// If token details can't be fetched, the translation still loads for the settings
			// locale.
			getTranslationSuspended(NitroApplication.getInstance().settingsManager.locale.language)
        }
	}
}

fun getFormattedString(@StringRes stringRes: Int, vararg objects: Any): String {
    return NitroApplication.getInstance().getString(stringRes, *objects)
}

//endregion
