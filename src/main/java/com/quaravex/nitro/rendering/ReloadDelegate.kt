/*
 * Listens for reload_fragment events and refreshes a registered view's renderer when the event's
 * renderer matches it by structure id or name. A caller first passes a Renderable that is also a
 * View to one of the register overloads, which stores it with an optional callback and subscribes
 * this object. onReloadEvent then runs on the main thread, takes the root structure name and query
 * parameters from the hosting activity, falling back to the view's own values, and passes each
 * refresh result to the stored callback. unregister unsubscribes and clears both fields.
 */
package com.quaravex.nitro.rendering

import android.view.View
import com.quaravex.nitro.interfaces.Renderable
import com.quaravex.nitro.model.NitroEvent
import com.quaravex.nitro.templates.RenderableActivity
import com.quaravex.nitro.tools.Utils
import app.codec.CodecHelper.logDebug
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

open class ReloadDelegate {
    var reloadCandidate: Renderable? = null
    var renderCallback: Renderable.RenderCallback? = null

    /**
     * Returns the shared structure id when both renderers carry the same non-blank id, otherwise
     * the shared non-blank name, otherwise null; for ids "a" and "b" with names both "list", the
     * id branch fails and "list" is returned.
     */
    fun getStructureIdentifier(renderDelegate: DynamicRenderer, render: DynamicRenderer): String? {
        var renderTypeId: String? = null
        // Try to use ID
        if (!renderDelegate.structureId.isNullOrBlank()
                && renderDelegate.structureId == render.structureId) {
            renderTypeId = renderDelegate.structureId
            // Use name if id is not available or does not match
        } else if (!renderDelegate.structureName.isNullOrBlank()
                && renderDelegate.structureName == render.structureName) {
            renderTypeId = renderDelegate.structureName
        }
        return renderTypeId
    }

    /**
     * On reload event received via EventBus.
     * @param nitroEvent NitroEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onReloadEvent(nitroEvent: NitroEvent) {
        if (nitroEvent.eventType != "reload_fragment" ||
                nitroEvent.extraData == null ||
                !(nitroEvent.extraData is DynamicRenderer)) {
            return
        }
        // Copied to a local so Kotlin can smart-cast the mutable property; an event that arrives
        // after unregister stops here.
        val reloadCandidate = this.reloadCandidate ?: return
        val context = (reloadCandidate as View).context as RenderableActivity?
        if (context == null || context.isFinishing || context.isDestroyed) {
            return
        }
        val render = nitroEvent.extraData as DynamicRenderer? ?: return
        val renderDelegate: DynamicRenderer = reloadCandidate.renderDelegate ?: return
        val renderTypeId = getStructureIdentifier(renderDelegate, render)
        if (renderTypeId.isNullOrBlank()) {
            return
        }
        // Together with the next step this guarantees a non-blank root name: the activity's value
        // wins, the view's value is the fallback, and when both are blank no refresh happens.
        if (context.rootStructureName.isNullOrBlank()) {
            if (reloadCandidate.rootStructureName.isNullOrBlank()) {
                return
            }
        }
        val rootStructureName = if (context.rootStructureName.isNullOrBlank()) {
            reloadCandidate.rootStructureName
        } else {
            context.rootStructureName
        }
        val structureUri = Utils.buildFragmentUri(rootStructureName, renderTypeId)
        val rootQueryParams = if (context.rootQueryParams == null) reloadCandidate.queryParameters else context.rootQueryParams
        if (rootQueryParams == null) {
            // The callback reads renderCallback when the result arrives, not when the refresh
            // starts, so a result delivered after unregister is dropped.
            renderDelegate.refreshWithURL(structureUri, true, true, object : Renderable.RenderCallback {
                override fun onResult(o: Any?) {
                    renderCallback?.onResult(o)
                }
            })
        } else {
            renderDelegate.refreshWithURL(structureUri, true, true, object : Renderable.RenderCallback {
                override fun onResult(o: Any?) {
                    renderCallback?.onResult(o)
                }
            }, rootQueryParams)
        }
    }

    fun register(reloadCandidate: Renderable, renderCallback: Renderable.RenderCallback? = null) {
        // Only Views are kept, since onReloadEvent casts the candidate to View to reach its
        // activity.
        if (reloadCandidate !is View) {
            return
        }
        this.reloadCandidate = reloadCandidate
        this.renderCallback = renderCallback
        Utils.registerSubscriber(this)
        logDebug("ReloadDelegate registered for $reloadCandidate")
    }

    fun unregister() {
        Utils.unregisterSubscriber(this)
        logDebug("ReloadDelegate un-registered for $reloadCandidate")
        // Clearing the candidate makes any event still delivered return early in onReloadEvent.
        reloadCandidate = null
        renderCallback = null
    }

    fun register(reloadCandidate: Renderable, renderCallback: Renderable.RenderCallback? = null, reloadCandidateId: String?) {
        if (reloadCandidate !is View) {
            return
        }
        this.reloadCandidate = reloadCandidate
        this.renderCallback = renderCallback
        val eventBus: EventBus = EventBus.getDefault()
        // Only register once; a previous subscriber cached under the same id is replaced
        val containsKey = synchronized(eventBus) {
            eventBus.isRegistered(this)
        }
        // If this object is already subscribed, only the candidate and callback are swapped;
        // otherwise a delegate cached under the same id is unsubscribed first, so at most one
        // delegate per id listens through this path.
        if (!containsKey) {
            val cache = Utils.cache
            if (reloadCandidateId != null && null != cache[reloadCandidateId]) {
                Utils.unregisterSubscriber(cache[reloadCandidateId])
            }
            EventBus.getDefault().register(this)
            if (reloadCandidateId != null) {
                cache[reloadCandidateId] = this
            }
        }
        logDebug("ReloadDelegate registered for $reloadCandidate")
    }

    /**
     * Registers without a render callback under the given reload key.
     */
    fun register(reloadCandidate: Renderable, reloadKey: String?) = register(reloadCandidate, null, reloadKey)
}
