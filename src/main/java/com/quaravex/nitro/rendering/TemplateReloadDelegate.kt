/*
 * Reloads a registered view the same way as its parent class, but always refreshes the root
 * structure itself through a structureref URI and carries the hosting activity's search value as a
 * "query" parameter. The structure identifier check still decides whether a reload happens, yet
 * its result is not part of the URI.
 */
package com.quaravex.nitro.rendering

import android.view.View
import com.quaravex.nitro.api.APIManager
import com.quaravex.nitro.interfaces.Renderable
import com.quaravex.nitro.model.NitroEvent
import com.quaravex.nitro.templates.RenderableActivity
import java.util.HashMap
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.Subscribe

class TemplateReloadDelegate : ReloadDelegate() {
    /**
     * Wraps the keyword in a one-entry map, built with an initializer block on an anonymous
     * HashMap subclass, and hands it to APIManager for the "structure" service; the returned map
     * may be null.
     */
    private fun setQueryParam(searchKeyword: String): HashMap<String, String>? {
        return APIManager.getCustomParamsForService("structure", object : HashMap<String, String>() {
            init {
                put("query", searchKeyword)
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onReloadEvent(nitroEvent: NitroEvent) {
        if (nitroEvent.eventType != "reload_fragment" ||
                nitroEvent.extraData == null ||
                !(nitroEvent.extraData is DynamicRenderer)) {
            return
        }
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
        val structureUri = String.format("%1\$s://%2\$s", "structureref", rootStructureName)
        @Suppress("UNCHECKED_CAST")
        var rootQueryParams = if (context.rootQueryParams == null) reloadCandidate.queryParameters as HashMap<String, String>? else context.rootQueryParams
        // With neither parameters nor a search value, the refresh is requested without a parameter
        // map.
        if (rootQueryParams == null && context.queryValue == null) {
            renderDelegate.refreshWithURL(structureUri, true, false, true, true, object : Renderable.RenderCallback {
                override fun onResult(o: Any?) {
                    renderCallback?.onResult(o)
                }
            })
        } else {
            // Missing parameters are built from the search value alone; existing ones get the
            // search value written over any earlier "query" entry, so for params {page=2} and
            // value "tea" the map sent is {page=2, query=tea}.
            if (rootQueryParams == null) {
                rootQueryParams = setQueryParam(context.queryValue)
            } else if (context.queryValue != null) {
                rootQueryParams["query"] = context.queryValue
            }
            renderDelegate.refreshWithURL(structureUri, true, false, true, true, object : Renderable.RenderCallback {
                override fun onResult(o: Any?) {
                    renderCallback?.onResult(o)
                }
            }, rootQueryParams)
        }
    }

}
