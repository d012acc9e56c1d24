/*
 * Extension functions on Renderable that mostly pass state reads and writes through to its
 * renderDelegate. Other helpers turn tracking configurations into analytics messages, post
 * navigation and analytics events on the default EventBus, relay lifecycle and focus calls to
 * direct child views, and start renders or refreshes. Tracking starts in applyTrackingConfig,
 * which stores the parsed config on the delegate. It then goes through dispatchTracking to either
 * publishEvent or publishPageEventWithPayload, and the page-view path adds values read from the
 * delegate's JSON by buildPayloadMapping. The delegate holds the shared state: the tracking
 * config, JSON, focus, lazy-render and structure fields set here are read back by the other
 * helpers, and the child and tag helpers act only when the receiver is a ViewGroup or View.
 */
package app.render.helpers

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.codec.CodecHelper
import com.google.gson.JsonObject
import com.quaravex.nitro.analytics.AnalyticsEvent
import com.quaravex.nitro.analytics.appendArticleDetails
import com.quaravex.nitro.analytics.publish
import com.quaravex.nitro.api.APIManager
import com.quaravex.nitro.event.RenderLazyViewsEvent
import com.quaravex.nitro.interfaces.Renderable
import com.quaravex.nitro.model.NavigationConfiguration
import com.quaravex.nitro.rendering.DynamicRenderer
import com.quaravex.nitro.templates.RenderableCell
import com.quaravex.nitro.templates.interfaces.Focusable
import com.quaravex.nitro.tools.UsedByReflection
import com.quaravex.nitro.tools.Utils
import events.putProperty
import java.util.regex.Pattern
import org.greenrobot.eventbus.EventBus

/**
 * Stores the parsed map as the delegate's tracking config before deciding whether to track.
 * "automaticTracking" defaults to true and "hasParams" to false, so a config with
 * "eventType":"event" plus category and title publishes at once. Adding "hasParams":true instead
 * posts an AnalyticsEvent carrying the map for a subscriber to handle. "automaticTracking":false
 * only stores the config, and a null value leaves the stored config untouched.
 */
fun Renderable.applyTrackingConfig(value: String?) {
    if (value == null) return
    @Suppress("UNCHECKED_CAST")
    val hashMap = Utils.toHashMap(Utils.gson.fromJson(value, JsonObject::class.java), true) as HashMap<String, Any>
    renderDelegate.setTrackingConfig(hashMap)
    if (Utils.parseBooleanValue(hashMap["automaticTracking"], true)) {
        if (Utils.parseBooleanValue(hashMap["hasParams"], false)) {
            EventBus.getDefault().post(AnalyticsEvent(hashMap))
        } else {
            // The config is read back from the delegate rather than reusing hashMap, so what gets
            // dispatched is whatever setTrackingConfig kept.
            @Suppress("UNCHECKED_CAST")
            dispatchTracking(renderDelegate.getTrackingConfig() as HashMap<String, Any>?)
        }
    }
}

// Sends either a plain event or a page view, depending on "eventType".
fun Renderable.dispatchTracking(map: HashMap<String, Any>?) {
    // Only the exact string "event" selects publishEvent; a missing "eventType" defaults to
    // "view", and that or any other value takes the page-view path.
    val type = Utils.getValueOrDefault(map, "eventType", "view").toString()
    when {
        type == "event" -> publishEvent(map)
        else -> publishPageEventWithPayload(map)
    }
}

/**
 * A page view is published only when both "pageTitle" and "pageCategory" are present. The values
 * gathered by buildPayloadMapping are copied onto the message as extra properties, each turned
 * into text with toString, so a nested JSON element travels as its JSON text.
 */
fun Renderable.publishPageEventWithPayload(map: HashMap<String, Any>?) {
    if (map == null) return
    // These keys must hold Strings or nothing; any other type fails the cast.
    val pageTitle = map["pageTitle"] as String?
    val pageCategory = map["pageCategory"] as String?
    val eventValue = map["eventValue"] as String?
    if (pageTitle != null && pageCategory != null) {
        @Suppress("UNCHECKED_CAST")
        val mapping = buildPayloadMapping(map) as HashMap<String, Any>?
        val bundle: Bundle? = mapping?.let {
            Bundle().also { bundle ->
                for ((key, value) in it) {
                    bundle.putString(key, value.toString())
                }
            }
        }
        // The lambda receives the message being built and copies each non-null bundle string onto
        // it through putProperty.
        val message = CodecHelper.buildMessage(1, null, pageCategory, pageTitle, eventValue) { target ->
            if (bundle != null) {
                for (key in bundle.keySet()) {
                    val value = bundle.getString(key)
                    if (value != null) {
                        target.putProperty(key, value)
                    }
                }
            }
        }
        message.publish(1)
    }
}

/**
 * Builds the same kind of message as the page-event path but with no extra properties, and does
 * nothing when title or category is null.
 */
fun publishPageView(title: String?, category: String?, value: String?) {
    if (category != null && title != null) {
        val message = CodecHelper.buildMessage(1, null, category, title, value) { }
        message.publish(1)
    }
}

// Reads the values named in payload.mapping from the JSON object at payload.pathToData.
@Suppress("UNCHECKED_CAST")
fun Renderable.buildPayloadMapping(map: HashMap<String, Any>): Map<String, Any>? {
    // The expected shape is a "payload" map holding "pathToData" and a non-empty "mapping"; if
    // either is missing or empty, or the delegate has no JSON, the result is null.
    val payload = map["payload"] as Map<*, *>? ?: return null
    val mapping = payload["mapping"] as Map<*, *>?
    if (Utils.isMapEmpty(mapping)) return null
    val pathToData = payload["pathToData"] as String?
    if (TextUtils.isEmpty(pathToData)) return null

    val rootElement = renderDelegate.getJson() ?: return null
    val resolved = Utils.getJsonElementByPath(rootElement, pathToData)
    // The path must resolve to a JSON object; an array, a primitive or nothing ends the lookup
    // with null.
    if (resolved !is JsonObject) return null

    val dataObj = resolved.asJsonObject
    val result = HashMap<String?, Any?>()
    // Mapping keys are paths inside the resolved object and mapping values are output names. With
    // {"id":"articleId"}, the element found at "id" is stored under "articleId". Paths that find
    // nothing are skipped, so the result can be empty but not null. Primitives become strings and
    // other elements are kept as JsonElements.
    for (entry in mapping!!.entries) {
        val element = Utils.getJsonElementByPath(dataObj, entry.key as String?)
        if (element != null) {
            result[entry.value as String?] = if (element.isJsonPrimitive) element.asString else element
        }
    }
    return result as Map<String, Any>
}

/**
 * Navigation applies only while the host is alive and the view allows it. Backslashes are stripped
 * before parsing, so escaped text such as {\"json\":[...]} still parses. The "json" member must be
 * an array, and an empty array posts nothing.
 */
fun Renderable.applyNavigation(value: String?) {
    CodecHelper.logDebugFormatted("Renderable %s", "has navigation: $value")
    if (!isActivityFinished() && value != null && canViewSetNavigation()) {
        val config = Utils.gson.fromJson(value.replace("\\", ""), JsonObject::class.java)
        if (config != null && config.has("json")) {
            val items = config.get("json").asJsonArray
            if (items.size() > 0) {
                EventBus.getDefault().post(NavigationConfiguration(items))
            }
        }
    }
}

/**
 * Rebuilds the fragment URI from the root structure name and structure id, then refreshes with a
 * no-op callback. The booleans give immediate=true, reload=false, injectSource=true and
 * jsonPath=true in the overload without a JsonObject, and params is passed as a single vararg
 * element, not spread.
 */
fun Renderable.refreshStructure() {
    val params = APIManager.getDefaultParamsForService("structure")
    refreshWithURL(
        Utils.buildFragmentUri(getRootStructureName(), getStructureId()),
        true,
        false,
        true,
        true,
        Renderable.RenderCallback { },
        params
    )
}

/**
 * Does nothing without a "trackingConfig" key; its value must be a HashMap, and publishEvent then
 * applies its own required-key check.
 */
fun trackFromConfig(config: HashMap<*, *>) {
    if (!config.containsKey("trackingConfig")) return
    val params = config["trackingConfig"] as HashMap<*, *>?
    publishEvent(params)
}

/**
 * A String is parsed as JSON into a map first; any other non-null value must already be a HashMap.
 */
fun trackEventFromObject(value: Any?) {
    if (value == null) return
    if (value is String) {
        publishEvent(Utils.parseJsonToMap(value.toString()))
    } else {
        val params = value as HashMap<*, *>
        publishEvent(params)
    }
}

/**
 * The entry under key may be a HashMap or any value whose toString is JSON text.
 */
fun trackEventForKey(context: HashMap<*, *>?, key: String?) {
    if (context == null || !context.containsKey(key)) return
    val params = if (context[key] is HashMap<*, *>) {
        context[key] as HashMap<*, *>
    } else {
        Utils.parseJsonToMap(context[key].toString())
    }
    publishEvent(params)
}

/**
 * Requires "eventCategory" and "eventTitle", while "eventValue" and "eventIntent" are optional and
 * turned into text. "eventIntent" is parsed as hexadecimal, so "a" gives 10 and "1f" gives 31, and
 * without it the priority passed to publish is 1.
 */
fun publishEvent(context: HashMap<*, *>?) {
    if (context == null || !context.containsKey("eventCategory") || !context.containsKey("eventTitle")) return
    val value = if (context.containsKey("eventValue")) context["eventValue"].toString() else null
    val intent = if (context.containsKey("eventIntent")) context["eventIntent"].toString() else null
    val message = CodecHelper.buildMessage(2, null,
        context["eventCategory"].toString(),
        context["eventTitle"].toString(),
        value) { }
    val priority = intent?.let { Integer.parseInt(it, 16) } ?: 1
    message.publish(priority)
}

/**
 * Each overload renders through the delegate before calling onFinishRender; they differ only in
 * which delegate render variant they use.
 */
fun Renderable.renderAndFinishInitialization(url: String?, callback: Renderable.RenderCallback?) {
    renderDelegate.render(url, callback)
    onFinishRender()
}

fun Renderable.renderAndFinishInitialization(url: String?, injectSource: Boolean, json: JsonObject?, callback: Renderable.RenderCallback?) {
    renderDelegate.render(url, injectSource, json, callback)
    onFinishRender()
}

fun Renderable.renderAndFinishInitialization(url: String?, injectSource: Boolean, callback: Renderable.RenderCallback?) {
    renderDelegate.render(url, injectSource, callback)
    onFinishRender()
}

fun Renderable.onDestroyChildren() {
    // Like the other child walkers: a Renderable that is no ViewGroup (an activity) has no children
    // here. Only direct children are visited.
    if (this !is ViewGroup) return
    val group = this as ViewGroup
    for (i in 0 until group.childCount) {
        val child = group.getChildAt(i)
        if (child is Renderable) {
            child.onDestroyActivity()
        }
    }
}

/**
 * Like onDestroyChildren, each of these walkers forwards one lifecycle call to direct Renderable
 * children. Deeper Renderables are reached only if a child forwards the call again itself.
 */
fun Renderable.resumeChildren() {
    if (this !is ViewGroup) return
    for (i in 0 until childCount) {
        val child = getChildAt(i)
        if (child is Renderable) {
            child.onResumeActivity()
        }
    }
}

fun Renderable.startChildren() {
    if (this !is ViewGroup) return
    for (i in 0 until childCount) {
        val child = getChildAt(i)
        if (child is Renderable) {
            child.onStartActivity()
        }
    }
}

fun Renderable.pauseChildren() {
    if (this !is ViewGroup) return
    for (i in 0 until childCount) {
        val child = getChildAt(i)
        if (child is Renderable) {
            child.onPauseActivity()
        }
    }
}

fun Renderable.stopChildren() {
    if (this !is ViewGroup) return
    for (i in 0 until childCount) {
        val child = getChildAt(i)
        if (child is Renderable) {
            child.onStopActivity()
        }
    }
}

/**
 * Splits on literal dots: "a.b.c" gives ["a","b","c"], "a..b" gives ["a","","b"], and trailing
 * empty parts are dropped, so "a.b." gives ["a","b"].
 */
fun Renderable.splitPath(path: String?): Array<String>? {
    if (path == null) return null
    return Pattern.compile("\\.").split(path)
}

/**
 * The event's contents are ignored; any RenderLazyViewsEvent triggers lazyRender.
 */
fun Renderable.onRenderLazyViewsEvent(event: RenderLazyViewsEvent?) {
    lazyRender()
}

/**
 * Needs both keys, and all three values must be Strings or absent for the casts.
 */
fun publishPageViewFromMap(map: HashMap<String, Any>?) {
    if (map == null || !map.containsKey("pageTitle") || !map.containsKey("pageCategory")) return
    publishPageView(map["pageTitle"] as String?, map["pageCategory"] as String?, map["eventValue"] as String?)
}

/**
 * Publishes only when "trackingEventCategory" is present. The action becomes the title, and
 * appendArticleDetails adds fields from the same map before publishing.
 */
fun publishArticleEvent(map: HashMap<String, Any?>, action: String?) {
    if (map.containsKey("trackingEventCategory")) {
        val category = map["trackingEventCategory"].toString()
        val message = CodecHelper.buildMessage(2, null, category, action, null) { }
        message.appendArticleDetails(map).publish(1)
    }
}

/**
 * Inspects parent, not the receiver, and reports only the first direct child in child order that
 * is a Renderable with focus handling enabled; that child must also be Focusable for the cast.
 */
fun Renderable.captureFirstFocusableChild(parent: Renderable) {
    if (parent !is ViewGroup) return
    for (i in 0 until parent.childCount) {
        val child = parent.getChildAt(i)
        if (child is Renderable && child.isFocusHandlingEnabled()) {
            onNewFocusCaptured(child as Focusable)
            break
        }
    }
}

/**
 * Marks the receiver focused before passing focus on to its children; loseFocus below clears the
 * flag and the captured focus.
 */
fun Renderable.gainFocus() {
    setInFocus(true)
    deliverFocusToChildren(this)
}

fun Renderable.loseFocus() {
    setInFocus(false)
    onNewFocusCaptured(null)
}

/**
 * The refresh overloads forward to the delegate unchanged and spread the vararg params.
 */
fun Renderable.refreshWithURL(url: String?, immediate: Boolean?, callback: Renderable.RenderCallback?, vararg params: Any?) {
    renderDelegate.refreshWithURL(url, immediate, callback, *params)
}

fun Renderable.refreshWithURL(url: String?, immediate: Boolean?, reload: Boolean, callback: Renderable.RenderCallback?, vararg params: Any?) {
    renderDelegate.refreshWithURL(url, immediate, reload, callback, *params)
}

fun Renderable.refreshWithURL(url: String?, immediate: Boolean?, reload: Boolean, injectSource: Boolean, jsonPath: Boolean, json: JsonObject?, callback: Renderable.RenderCallback?, vararg params: Any?) {
    renderDelegate.refreshWithURL(url, immediate, reload, injectSource, jsonPath, json, callback, *params)
}

fun Renderable.refreshWithURL(url: String?, immediate: Boolean?, reload: Boolean, injectSource: Boolean, jsonPath: Boolean, callback: Renderable.RenderCallback?, vararg params: Any?) {
    // The null is typed as JsonObject? so the call resolves to the delegate overload that takes
    // json.
    renderDelegate.refreshWithURL(url, immediate, reload, injectSource, jsonPath, null as JsonObject?, callback, *params)
}

/**
 * A View counts only while VISIBLE, so INVISIBLE or GONE gives false even with handling enabled;
 * other Renderables use the delegate flag alone.
 */
fun Renderable.isFocusHandlingActive(): Boolean =
    if (this is View) {
        renderDelegate.isFocusHandlingEnabled() && visibility == View.VISIBLE
    } else {
        renderDelegate.isFocusHandlingEnabled()
    }

/**
 * A missing host counts as finished. This covers a View with no Activity in its context chain, a
 * Fragment with no activity, and a receiver that is none of View, Fragment or Activity.
 */
fun Renderable.isHostFinished(): Boolean {
    if (this is View) {
        val activity = getActivity(this)
        return activity == null || activity.isFinishing
    }
    if (this is Fragment) {
        return activity == null || activity!!.isFinishing
    }
    if (this is Activity) {
        return isFinishing
    }
    return true
}

fun Renderable.isInFocus(): Boolean = renderDelegate.isInFocus()

fun Renderable.isLazyRenderingEnabled(): Boolean = renderDelegate.isLazyRenderingEnabled()

fun Renderable.isLazyRenderOnEvent(): Boolean = renderDelegate.isLazyRenderOnEvent()

fun Renderable.isNotRenderableCell(): Boolean = this !is RenderableCell

fun Renderable.getApiManager(): APIManager? = renderDelegate.getAPIManager()

/**
 * Unwraps ContextWrapper layers until an Activity appears; a chain that ends without one, as with
 * the application context, gives null.
 */
fun Renderable.getActivity(view: View): Activity? {
    var context: Context? = view.context
    while (context is ContextWrapper) {
        if (context is Activity) {
            return context
        }
        context = context.baseContext
    }
    return null
}

/**
 * These two are empty; calling them has no effect in this file.
 */
fun Renderable.onFinishRender() {}

fun Renderable.setAttachedData(data: Any?) {}

fun Renderable.getClickUrl(): String? = renderDelegate.getClickUrl()

fun Renderable.setClickUrl(url: String?) {
    renderDelegate.setClickUrl(url)
}

fun Renderable.getClickUrlParams(): String? = renderDelegate.getClickUrlParams()

fun Renderable.setClickUrlParams(params: String?) {
    renderDelegate.setClickUrlParams(params)
}

fun Renderable.getCurrentViewInFocus(): Focusable? = renderDelegate.getCurrentViewInFocus()

fun Renderable.setCurrentViewInFocus(focusable: Focusable?) {
    renderDelegate.setCurrentViewInFocus(focusable)
}

/**
 * This String form feeds the Boolean overload, passing false as the default to parseBooleanString;
 * the other reflection setters below do the same.
 */
@UsedByReflection
fun Renderable.setFocusHandlingEnabled(value: String?) {
    setFocusHandlingEnabled(Utils.parseBooleanString(value, false))
}

fun Renderable.setFocusHandlingEnabled(enabled: Boolean) {
    renderDelegate.setFocusHandlingEnabled(enabled)
}

fun Renderable.getHasBack(): String? = renderDelegate.getHasBack()

fun Renderable.setHasBack(value: String?) {
    renderDelegate.setHasBack(value)
}

fun Renderable.setInFocus(inFocus: Boolean) {
    renderDelegate.setInFocus(inFocus)
}

fun Renderable.getJson(): JsonObject? = renderDelegate.getJson()

fun Renderable.setJson(json: Any?) {
    renderDelegate.setJson(json)
}

@UsedByReflection
fun Renderable.setLazyRenderOnEvent(value: String?) {
    setLazyRenderOnEvent(Utils.parseBooleanString(value, false))
}

fun Renderable.setLazyRenderOnEvent(enabled: Boolean) {
    renderDelegate.setLazyRenderOnEvent(enabled)
}

@UsedByReflection
fun Renderable.setLazyRenderingEnabled(value: String?) {
    setLazyRenderingEnabled(Utils.parseBooleanString(value, false))
}

fun Renderable.setLazyRenderingEnabled(enabled: Boolean) {
    renderDelegate.setLazyRenderingEnabled(enabled)
}

fun Renderable.getLocalProvider(): String? = renderDelegate.getLocalProvider()

fun Renderable.setLocalProvider(provider: String?) {
    renderDelegate.setLocalProvider(provider)
}

fun Renderable.getQueryParameters(): HashMap<*, *>? = renderDelegate.getQueryParameters()

fun Renderable.setQueryParameters(params: HashMap<String, Any>?) {
    renderDelegate.setQueryParameters(params)
}

fun Renderable.getQueryValue(): String? = renderDelegate.getQueryValue()

fun Renderable.setQueryValue(value: String?) {
    renderDelegate.setQueryValue(value)
}

fun Renderable.getReloadProperty(): String? = renderDelegate.getReloadProperty()

fun Renderable.setReloadProperty(property: String?) {
    renderDelegate.setReloadProperty(property)
}

fun Renderable.getRenderState(): DynamicRenderer.RenderState? = renderDelegate.getRenderState()

fun Renderable.getRootStructureName(): String? = renderDelegate.getRootStructureName()

fun Renderable.setRootStructureName(name: String?) {
    renderDelegate.setRootStructureName(name)
}

fun Renderable.getStructureCustomScheme(): String? = renderDelegate.getStructureCustomScheme()

fun Renderable.setStructureCustomScheme(scheme: String?) {
    renderDelegate.setStructureCustomScheme(scheme)
}

fun Renderable.getStructureId(): String? = renderDelegate.getStructureId()

fun Renderable.setStructureId(id: String?) {
    renderDelegate.setStructureId(id)
}

fun Renderable.getStructureName(): String? = renderDelegate.getStructureName()

fun Renderable.setStructureName(name: String?) {
    renderDelegate.setStructureName(name)
}

fun Renderable.getStructureQueryParams(): HashMap<*, *>? = renderDelegate.getStructureQueryParams()

fun Renderable.setStructureQueryParams(params: Any?) {
    renderDelegate.setStructureQueryParams(params)
}

fun Renderable.setStructureQueryParams(params: String?) {
    renderDelegate.setStructureQueryParams(params)
}

fun Renderable.getTrackingConfig(): HashMap<*, *>? = renderDelegate.getTrackingConfig()

/**
 * Only Views store the tag; for other Renderables the call does nothing.
 */
fun Renderable.setViewTag(tag: String?) {
    if (this is View) {
        CodecHelper.logDebug("ViewTag : $tag")
        setTag(tag)
    }
}

/**
 * Returns only String tags; a tag of any other type reads as null.
 */
fun Renderable.getViewTag(): String? {
    if (this is View) {
        if (tag is String) {
            return tag as String
        }
    }
    return null
}

// Looks up the child view tagged with the last segment of the dotted tag path.
fun Renderable.findViewByTagPath(tag: String?): View? {
    // Only the last element of the path array is searched, so earlier segments do not narrow the
    // search. findViewWithTag checks the receiver itself and then its descendants, and an empty or
    // null path gives null.
    if (this is View) {
        val viewTagPath = getViewTagPath(tag)
        if (viewTagPath != null && viewTagPath.size != 0) {
            return findViewWithTag<View>(viewTagPath[viewTagPath.size - 1])
        }
    }
    return null
}

/**
 * The threshold is set as a String and read back as an Int, so the conversion happens inside the
 * delegate.
 */
fun Renderable.getVisibilityPercentageThreshold(): Int = renderDelegate.getVisibilityPercentageThreshold()

fun Renderable.setVisibilityPercentageThreshold(threshold: String?) {
    renderDelegate.setVisibilityPercentageThreshold(threshold)
}
