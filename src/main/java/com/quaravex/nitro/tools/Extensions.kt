/*
 * Extension and top-level helpers for an Android app, grouped by concern: view setup (text,
 * visibility, gradient backgrounds, system bars), traversal of Gson trees and nested maps,
 * localization, and wrapping APIManager callbacks. Many helpers read app-wide state from the
 * NitroApplication singleton, so they need the application instance to exist before they are
 * called. Localized text goes from an Int resource to its string, and that string is then looked
 * up by name in LocalizationManager. The translation flow starts in
 * fetchTranslationFromTokenSuspended, which picks a language and hands it to
 * getTranslationSuspended, which downloads through performCallSuspended and stores the result.
 */
package com.quaravex.nitro.tools

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorInt
import androidx.annotation.DimenRes
import androidx.annotation.Dimension
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.postprocessors.BlurPostProcessor
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.quaravex.nitro.NitroApplication
import com.quaravex.nitro.api.APIManager
import com.quaravex.nitro.api.HttpStatus
import com.quaravex.nitro.api.Result
import com.quaravex.nitro.managers.LocalizationManager
import com.quaravex.nitro.templates.DynamicImageView
import com.quaravex.nitro.templates.DynamicView
import retrofit2.Call
import java.util.regex.Matcher
import java.util.regex.Pattern
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import android.content.res.Resources
import androidx.annotation.StringRes
import androidx.core.os.LocaleListCompat
import app.codec.CodecHelper
import com.quaravex.nitro.managers.SettingsManager

/**
 * Starts [targetClass] as the only activity of a new task
 */
fun Context.startActivityWithoutBackStack(targetClass: Class<*>?) {
    val intent = Intent(this, targetClass)
    // NEW_TASK together with CLEAR_TASK removes every existing activity of the task, so pressing
    // back from the target leaves the task instead of returning to the caller.
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
    startActivity(intent)
}

/**
 * Shared map that is emptied every time it is read
 */
val emptyHashMap: HashMap<*, *> = HashMap<Any?, Any?>()
    get() = field.apply { clear() }

/**
 * Get the [TextView] content. Acceptable types are [SpannableStringBuilder], [SpannedText], [String], [HashMap],
 * [Int], [Any], and `empty`
 *
 * Any string or dictionary (dictionary includes `keys` and `values`) will be localized and potential HTML text
 * in them will be converted from HTML to rich text.
 */
fun TextView.setTextContent(content: Any?): TextView {
    // The type decides both the conversion and whether HTML is parsed: Strings, HashMaps and Ints
    // are localized and then run through Utils.fromHtml, while any other non-null object is only
    // localized.
    text = when (content) {
        is SpannableStringBuilder -> SpannedString.valueOf(content)
        is SpannedText -> {
            // SpannedText keeps its own spans; removing underlines and setting LinkMovementMethod
            // make any links in it clickable.
            Utils.removeUrlUnderlines(this)
            movementMethod = LinkMovementMethod.getInstance()
            content.text
        }
        is String, is HashMap<*, *>, is Int -> Utils.fromHtml(content!!.localize())
        null -> null
        else -> content.localize()
    }
    return this
}

fun JsonArray?.toArrayList(): ArrayList<*>? = this?.let { Utils.toArrayList(it) }

fun JsonArray?.toList(): List<*>? = this?.let { Utils.toList(it) }

fun JsonObject?.toMap(): HashMap<*, *>? = this?.let { Utils.toMap(it) }

fun HashMap<String, Any>.toBundle(): Bundle {
    val bundle = Bundle()
    // Every value is stored with putString through toString, so an Int 5 becomes the String "5"
    // and reading it back as an int from the Bundle will not find it.
    forEach { entry -> bundle.putString(entry.key, entry.value.toString()) }
    return bundle
}

fun Activity.hideKeyboard() = Utils.hideKeyboard(this)

fun Fragment.hideKeyboard() = Utils.hideKeyboard(activity)

/**
 * Resolves the resource to its raw string in the application's resources, then uses that string as
 * the lookup name in LocalizationManager through Any.localize.
 */
fun Int.localize(): String = NitroApplication.getInstance().applicationContext.resources.getString(this).localize()

/**
 * An Int receiver is treated as a string resource id; anything else is converted with toString and
 * used as the translation name.
 */
fun Any.localize(): String = when (this) {
    is Int -> this.localize()
    else -> LocalizationManager.getInstance().getTranslatedStringByName(this.toString())
}

fun TextView.showIfNotBlank() {
    // then returns GONE only when the text is null or blank; otherwise it returns null and the
    // elvis falls back to VISIBLE.
    visibility = then(text.isNullOrBlank(), View.GONE) ?: View.VISIBLE
}

fun <T> MutableList<T>.slideItem(fromIndex: Int, toIndex: Int) {
    // The element is removed before it is inserted, so toIndex is its position in the final list:
    // [a,b,c,d] moved from 0 to 2 gives [b,c,a,d].
    val fromElement = get(fromIndex)
    removeAt(fromIndex)
    add(toIndex, fromElement)
}

fun ViewGroup.inflate(@LayoutRes layout: Int, attach: Boolean = false): View =
        LayoutInflater.from(context).inflate(layout, this, attach)

fun dpToPx(dp: Int) = Utils.dpToPx(dp)

fun dimenValue(@DimenRes dimenResourceId: Int): Float =
        NitroApplication.getInstance().applicationContext.resources.getDimension(dimenResourceId)

/**
 * Prints the whole ARGB int in hex without zero padding, so 0xFF00FF00 gives "#ff00ff00" and
 * 0x000000FF gives "#ff".
 */
fun hexString(color: Int) = "#" + Integer.toHexString(color)

fun <T> Map<*, *>.getValueByKey(searchKey: String): T? {
    // A map of the form {"key": searchKey, "value": v} matches directly and returns v; the cast to
    // T is unchecked.
    if (containsKey("key") && containsKey("value") && get("key") == searchKey)
        return get("value") as T
    else return this.asSequence().map {
        val mapKey = it.key
        var mapValue = it.value

        // An entry whose own key equals searchKey keeps its value. Otherwise nested maps and lists
        // of maps are searched recursively, and any other value is discarded. Example: {"a":
        // [{"key":"x","value":5}]} searched for "x" goes into the list and returns 5.
        if (mapKey != searchKey) {
            when (mapValue) {
                is Map<*, *> -> mapValue = mapValue.getValueByKey<T>(searchKey)
                is List<*> -> mapValue = mapValue.filterIsInstance<Map<*, *>>().getValueByKey<T>(searchKey)
                else -> mapValue = null
            }
        }

        mapValue
    }.firstOrNull {
        // The sequence is lazy, so the search stops at the first non-null hit in iteration order;
        // an entry whose matching value is null is skipped.
        it != null
    } as? T
}

/**
 * map is eager, so every map in the list is searched before the first non-null result is taken.
 */
fun <T> List<Map<*, *>>.getValueByKey(key: String) =
        this.map { it.getValueByKey<T>(key) }.firstOrNull { it != null }

/**
 * Leaves the view untouched when the key is absent or its value is null.
 */
fun Map<*, *>.setDynamicViewContent(key: String, view: DynamicView) {
    get(key)?.let { view.setContent(it) }
}

fun DynamicImageView.setupBlurredImage(imageUrl: String) {
    val blurPostprocessor = BlurPostProcessor(25, context)
    val imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl))
            .setPostprocessor(blurPostprocessor)
    val imageRequest = imageRequestBuilder.build()

    val newDraweeControllerBuilder = Fresco.newDraweeControllerBuilder()
    newDraweeControllerBuilder.setImageRequest(imageRequest)
    // Passing the current controller lets Fresco reuse it while the blurred request replaces the
    // previous image.
    newDraweeControllerBuilder.setOldController(controller)
    controller = newDraweeControllerBuilder.build()
}

/**
 * The key segments are joined with dots, so ("data", "items") becomes the path "data.items"; the
 * cast to T is unchecked.
 */
inline fun <reified T> JsonObject.getObjectForKeyPath(vararg keyPath: String): T =
        Utils.getObjectForKeyPath(this, keyPath.joinToString(separator = ".")) as T

/**
 * Depth-first search for the first structure (this one or a nested `substructure`) whose name contains [searchSegment]
 */
fun JsonObject.findSubstructureByNameSegment(searchSegment: String?): JsonObject? {
    if (searchSegment == null) return null
    // Compares with contains, so the segment "pay" matches a structure named "payments".
    if (get("name")?.asString?.contains(searchSegment) == true) return this
    // Recurses into each child in order, and the lazy sequence stops at the first match found at
    // any depth.
    return get("substructure")?.asJsonArray?.asSequence()
            ?.mapNotNull { it.asJsonObject.findSubstructureByNameSegment(searchSegment) }
            ?.firstOrNull()
}

/**
 * Parses the JSON array text with Gson, using an anonymous TypeToken subclass to supply the List
 * type.
 */
fun <ListType> String.asJsonArrayToList(): List<ListType> =
        Gson().fromJson<List<ListType>>(this, object : TypeToken<List<ListType>>() {}.type)

fun JsonObject.replaceIncompatibleKeyWithEntries(keyToReplace: String, path: String) {
    // Only a JsonObject at the path is changed; a primitive, an array or a missing element leaves
    // the tree as it is.
    getObjectForKeyPath<JsonElement?>(path).let {
        if (it is JsonObject)
            // Moves the value under keyToReplace to "entries". If the key was absent, "entries" is
            // set to JsonNull, so the object always ends up with an "entries" member.
            it.remove(keyToReplace)?.let { jsonElement ->
                it.add("entries", jsonElement)
            } ?: it.add("entries", JsonNull.INSTANCE)
    }
}

fun JsonObject.replaceSubscriptionTypesWithEntries(path: String) = replaceIncompatibleKeyWithEntries("subscriptionTypes", path)

fun View.setGradientBackground(map: Map<*, *>?) {
    map?.let {
        // Only String values count as dimensions; each is read as an integer dp and converted to
        // px, and any other type gives 0.
        fun toDimen(anyDimen: Any?) = if (anyDimen is String) Utils.dpToPx(anyDimen.toInt()).toFloat() else 0f

        setGradientBackground(cornerRadius = toDimen(it["cornerRadius"]),
                topStartCornerRadius = toDimen(it["topStartRadius"]),
                topEndCornerRadius = toDimen(it["topEndRadius"]),
                bottomEndCornerRadius = toDimen(it["bottomEndRadius"]),
                bottomStartCornerRadius = toDimen(it["bottomStartRadius"]),
                gradientStartColor = it["startColor"]?.toString(),
                gradientCenterColor = it["centerColor"]?.toString(),
                gradientEndColor = it["endColor"]?.toString(),
                strokeColor = runCatching { Color.parseColor(it["strokeColor"]?.toString()) }.getOrDefault(Color.TRANSPARENT),
                strokeWidth = toDimen(it["strokeWidth"]).toInt())
    }
}

fun View.setGradientBackground(shape: Int = GradientDrawable.RECTANGLE,
                               cornerRadius: Float? = null,
                               @Dimension topStartCornerRadius: Float = 0f,
                               @Dimension topEndCornerRadius: Float = 0f,
                               @Dimension bottomStartCornerRadius: Float = 0f,
                               @Dimension bottomEndCornerRadius: Float = 0f,
                               gradientStartColor: String? = null,
                               gradientCenterColor: String? = null,
                               gradientEndColor: String? = null,
                               gradientOrientation: GradientDrawable.Orientation = GradientDrawable.Orientation.LEFT_RIGHT,
                               @ColorInt strokeColor: Int? = null,
                               @Dimension strokeWidth: Int? = null) {
    fun colors(): IntArray? {
        val colors = mutableListOf<Int>()
        gradientStartColor?.let { colors.add(Color.parseColor(it)) }
        gradientCenterColor?.let { colors.add(Color.parseColor(it)) }
        gradientEndColor?.let { colors.add(Color.parseColor(it)) }
        // One color is duplicated so that it draws as a solid fill through a two-stop gradient;
        // with no colors the drawable gets null.
        if (colors.size == 1) {
            colors.add(colors[0])
        }
        return if (colors.isNotEmpty()) colors.toIntArray() else null
    }

    // GradientDrawable expects eight values, an x/y pair for each corner clockwise from top-left.
    // In RTL, start and end are swapped, so topStart goes to the top-right corner.
    fun cornerRadii() = if (resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_LTR)
        floatArrayOf(topStartCornerRadius, topStartCornerRadius,
                topEndCornerRadius, topEndCornerRadius,
                bottomEndCornerRadius, bottomEndCornerRadius,
                bottomStartCornerRadius, bottomStartCornerRadius)
    else
        floatArrayOf(topEndCornerRadius, topEndCornerRadius,
                topStartCornerRadius, topStartCornerRadius,
                bottomStartCornerRadius, bottomStartCornerRadius,
                bottomEndCornerRadius, bottomEndCornerRadius)

    val gradientDrawable = GradientDrawable()
    gradientDrawable.shape = shape
    gradientDrawable.colors = colors()
    // Missing stroke values become width 0 and color 0, so no visible stroke is drawn.
    gradientDrawable.setStroke(strokeWidth ?: 0, strokeColor ?: 0)
    gradientDrawable.orientation = gradientOrientation
    // A positive uniform radius takes precedence; a null or zero value falls back to the
    // per-corner radii.
    if (cornerRadius != null && cornerRadius > 0) {
        gradientDrawable.cornerRadius = cornerRadius
    } else {
        gradientDrawable.cornerRadii = cornerRadii()
    }
    background = gradientDrawable
}

/**
 * Extension function that show status bar and navigation bar
 */
fun Activity.showSystemUI(withHoleIncluded: Boolean = true) {
    // On Android P and later, the default cutout mode draws under the cutout only in the cases the
    // system allows.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && withHoleIncluded) window.attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT
    // The LAYOUT flags keep content laid out behind the system bars while leaving the bars
    // visible.
    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
}

/**
 * Extension function that hide status bar and navigation bar
 */
fun Activity.hideSystemUI(withHoleIncluded: Boolean = true) {
    // SHORT_EDGES lets the content extend into the cutout area along the short edges of the
    // screen.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && withHoleIncluded) window.attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_FULLSCREEN or
            // IMMERSIVE_STICKY keeps the bars hidden, and a swipe only reveals them for a moment.
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
}

fun RecyclerView.clearItemDecoration() {
    val decorCount: Int = itemDecorationCount
    // Removing from the last index down keeps the indices of the remaining decorations valid
    // throughout the loop.
    for (i in decorCount - 1 downTo 0) removeItemDecorationAt(i)
}

fun View?.setVisibleOrGone(isVisible: Boolean) {
    this?.visibility = if (isVisible) View.VISIBLE else View.GONE
}

fun View?.setVisibleOrInvisible(isVisible: Boolean) {
    this?.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
}

fun <T> isOneOf(item: T, vararg cases: T): Boolean {
    // The match is found through firstOrNull, so a null item returns false even when null is among
    // the cases.
    return cases.firstOrNull { it == item } != null
}

fun isOTPWrong(httpCode: Int): Boolean = httpCode == 403

fun isEmailAlreadyExist(httpCode: Int): Boolean = httpCode == 409

/**
 * Asynchronous `performCall` for the given Retrofit interface
 */
suspend fun performCallSuspended(instance: APIManager, interfaceBaseName: String, methodName: String, methodArgs: Array<out Any?>) =
        suspendCoroutine<Result<Any?>> { continuation ->
            instance.performCall(interfaceBaseName, methodName, object : APIManager.ApiManagerCallback {
                override fun onResult(call: Call<*>?, headers: HashMap<String, String>?, output: Any?, gsonError: Any?, responseCode: Int) {
                    // Success or failure is decided only by HttpStatus.isSuccess on the code. The
                    // body goes into Success, the parsed error into Failure, and both keep the
                    // code.
                    continuation.resume(when (HttpStatus.isSuccess(responseCode)) {
                        true -> Result.Success(output, responseCode)
                        false -> Result.Failure(gsonError, responseCode)
                    })
                }
            }, *methodArgs)
        }

/**
 * Loads the structure and passes it to [resultCallback], or null when the response is not a JSON object
 */
fun APIManager.performStructureCall(structureUrl: String, autoRefresh: Boolean,
                                    params: HashMap<String, String> = HashMap(),
                                    resultCallback: (JsonObject?) -> Unit) {
    // Adds the service-specific custom parameters for "structure" to the caller's params before
    // the call.
    val parameters = APIManager.getCustomParamsForService("structure", params)
    performCall("structure", "structure", object : APIManager.ApiManagerCallback {
        override fun onResult(call: Call<*>?, headers: HashMap<String, String>?, output: Any?, gsonError: Any?, responseCode: Int) {
            // The response code is ignored; any output that is not a JsonObject, including an
            // error response, reaches the callback as null.
            resultCallback(output as? JsonObject)
        }
    }, structureUrl, autoRefresh, parameters)
}

/**
 * Checks if a given String phone (including '+' at the beginning) is valid
 * It also checks that although it's valid, it's partially entered correctly and it's not just the area code perse
 */
fun String.isValidPhone(phoneNumberLength: Int) =
        TextUtils.isDigitsOnly(this.removePrefix("+")) && length >= phoneNumberLength

/**
 * An `and then` function that takes a boolean condition and a lambda. It checks if the condition is true, then executes the lambda
 */
fun then(condition: Boolean, block: (() -> Unit)?): Unit? = if (condition) block?.invoke() else null

/**
 * An `and then` function that takes a boolean condition and a value. It returns the value if the condition is true,
 * otherwise null
 */
fun <T> then(flag: Boolean, block: T): T? = if (flag) block else null

/**
 * Add a listener to an editText so when user clicks on done (Enter) in keyboard, [doOnKeyPressed] is executed
 */
fun EditText.onDonePressed(doOnKeyPressed: () -> Unit) =
        this.setOnEditorActionListener { _, actionId, _ -> (actionId == EditorInfo.IME_ACTION_DONE).also { if (it) doOnKeyPressed() } }

/** Puts the value only if the key is not in the map yet; returns null otherwise */
fun <K, V> MutableMap<K, V>.putOnlyIfAbsent(key: K, value: V): V? = when {
    // A key that is already mapped to null counts as present, so the new value is not stored.
    !containsKey(key) -> value.also { put(key, it) }
    else -> null
}

fun getString(stringRes: Int, vararg objects: Any?): String {

    // Formats through the application context only, with no LocalizationManager lookup.
    return NitroApplication.getInstance().getString(stringRes, *objects)

}

/**
 * Converts a [String] to zero or one Otp value
 */
fun String.getOtpFromMessage(): String {
    val otpPattern = "(|^)\\d{4,6}"
    // The empty alternative lets a match start anywhere, so the result is the first run of 4 to 6
    // digits, taken greedily: "code 1234567" gives "123456", and text without such a run gives "".
    val matcher: Matcher = Pattern.compile(otpPattern).matcher(this)
    return when (matcher.find()) {
        true -> matcher.group(0).toString()
        false -> ""
    }
}

/**
 * Numbers are treated as dp values, anything else as the name of a dimen resource
 */
fun String.convertToPxValue(context: Context, defaultValue: Int = 0): Int {
    return when {
        // A non-integer string is looked up as a dimen resource name. An integer string is treated
        // as dp, so "12" becomes dpToPx(12).
        this.toIntOrNull() == null -> context.resources.getDimension(Utils.getDimenResourceByName(this)).toInt()
        else -> this.toIntOrNull()?.let { Utils.dpToPx(it) } ?: defaultValue
    }
}

/**
 * The resource is localized through Int.localize before the toast is shown.
 */
fun Context.showToast(messageRes: Int, duration: Int = Toast.LENGTH_LONG) = showToast(messageRes.localize(), duration)

fun Context.showToast(message: String, duration: Int = Toast.LENGTH_LONG) =
        Toast.makeText(this, message, duration).show()

fun Int.getLocalizedResourceString(): String {
    // Follows the same path as Int.localize: the raw resource string is used as the translation
    // lookup name.
    val rawResourceString = NitroApplication.getInstance().applicationContext.resources.getString(this)
    return rawResourceString.localize()
}

//region Localization

suspend fun LocalizationManager.getTranslationSuspended(language: String?) {
	val gatewayKey = NitroApplication.getInstance().settingsManager.getGatewayKey("i18n")
	// Argument order is the one fetchTranslation expects on the i18n interface; a null language or
	// gateway key is sent as an empty string.
	val parameters = arrayOf<Any>(localizationProjectKey, "android", language.orEmpty(), gatewayKey.orEmpty())
	when (val result = performCallSuspended(APIManager.getInstance(), "i18n", "fetchTranslation", parameters)) {
		is Result.Success<*> -> {
			// The raw response is stored under "translation" before setStoredTranslation, and
			// setTranslationFileObject is called after it.
			SettingsManager.storeValue("translation", result.data)
            setStoredTranslation(result.data.toString())
            setTranslationFileObject()
			CodecHelper.logDebugFormatted("Download Translation succeeded %s", result.toString())
		}
		is Result.Failure -> {
			// A failed download only logs, and whatever translation was stored before stays in
			// place.
			CodecHelper.logDebugFormatted("Download Translation failed %s", result.error?.toString() ?: result.toString())
		}
	}
}

/**
 * Language priority: the app language if the client allows it (see below), else the device's primary
 * language if the client allows it, then the client's
 * default_language_code, then the settings locale. Example: allowed ["de","en"], device "fr",
 * default "en" gives appLocale "en".
 */
suspend fun LocalizationManager.fetchTranslationFromTokenSuspended() {
	when (val result = performCallSuspended(APIManager.getInstance(), "gatewayGames", "getTokenDetails", arrayOf())) {
		is Result.Success<*> -> {
			// Utils.toHashMap converts the token details so that client_config and language_codes
			// can be read as plain maps and lists.
			val tokenDetails = Utils.toHashMap(result.data as JsonObject, true)
            val clientConfig = tokenDetails["client_config"] as? HashMap<*, *>
            val allowedLocales = clientConfig?.get("language_codes") as? ArrayList<Any?>

            if (allowedLocales != null && allowedLocales.isNotEmpty()) {
                // System resources give the device configuration rather than the app's own
                // resources.
                val device = Resources.getSystem().configuration

                // The app language (the device's from the first start, or the one chosen in the
                // language list) stays while the client allows it; otherwise the device's.
                val chosenLocale = NitroApplication.getInstance().settingsManager.appLocale.value
                val deviceLocale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    LocaleListCompat.wrap(device.locales)
                } else {
                    LocaleListCompat.create(device.locale)
                }.get(0)?.language
                // A stored app language outside the allowed list is dropped in favour of the
                // device's primary language.
                val currentLocale = chosenLocale?.takeIf { allowedLocales.contains(it) } ?: deviceLocale

                when {
                    // Only this branch passes the language to getTranslation; the fallbacks below
                    // use getTranslationSuspended.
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
						getTranslationSuspended(NitroApplication.getInstance().settingsManager.locale?.language)
                    }
                }
            } else {
                // Without an allowed list, the client default is used when present, otherwise the
                // settings locale's language.
                if (clientConfig != null && clientConfig.containsKey("default_language_code")) {
                    val clientDefault = clientConfig["default_language_code"] as? String
                    NitroApplication.getInstance().settingsManager.appLocale.setValue(clientDefault)
					getTranslationSuspended(clientDefault)
                } else {
					getTranslationSuspended(NitroApplication.getInstance().settingsManager.locale?.language)
                }
            }
        }
		is Result.Failure -> {
            // A failed token request still downloads a translation, using the settings locale.
            CodecHelper.logError("Failed to get language_codes")
			getTranslationSuspended(NitroApplication.getInstance().settingsManager.locale?.language)
        }
	}
}

fun getFormattedString(@StringRes stringRes: Int, vararg objects: Any): String {
    // Same as getString, but the format arguments must be non-null and the id is annotated as a
    // string resource.
    return NitroApplication.getInstance().getString(stringRes, *objects)
}
