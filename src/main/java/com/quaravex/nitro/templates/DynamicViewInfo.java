/*
 * Caches, per template name, the layout resource id and the tags reported by the template's root
 * when that root is a DynamicViewContainer. getViewInfo inflates a template only on the first
 * request for its name and returns the stored entry after that.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.quaravex.nitro.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class DynamicViewInfo {

    /**
     * Static and keyed by template name, with no removal, so the context and attach root of the
     * first request decide what is stored for a name.
     */
    private static HashMap<String, DynamicViewInfo> mLookup = new HashMap<>();

    public int resourceId;
    public String templateName;
    /**
     * Stays empty when the inflated root is not a DynamicViewContainer.
     */
    public ArrayList<String> tagInfo = new ArrayList<>();

    private DynamicViewInfo(Context context, DynamicViewContainer view) {
        this.templateName = view.getTemplateName();
        this.resourceId = Utils.getLayoutResourceId(this.templateName);

        ViewGroup viewGroup = (ViewGroup)LayoutInflater.from(context).inflate(this.resourceId, null);
        if (viewGroup instanceof DynamicViewContainer) {
            this.tagInfo = ((DynamicViewContainer)viewGroup).getTags();
        }
    }

    private DynamicViewInfo(Context context, String templateName, ViewGroup attachRoot) {
        this.templateName = templateName;
        this.resourceId = Utils.getLayoutResourceId(this.templateName);

        // Inflating with attachRoot but attachToRoot false resolves the root's layout params
        // without adding it to that parent.
        ViewGroup viewGroup = (ViewGroup)LayoutInflater.from(context).inflate(this.resourceId, attachRoot, false);
        if (viewGroup instanceof DynamicViewContainer) {
            this.tagInfo = ((DynamicViewContainer)viewGroup).getTags();
        }
    }

    /**
     * Looks up by the container's template name, so both overloads share one cache entry per name.
     */
    public static DynamicViewInfo getViewInfo(Context context, DynamicViewContainer view, ViewGroup attachRoot) {
        DynamicViewInfo viewInfo = DynamicViewInfo.getViewInfo(context, view.getTemplateName(), attachRoot);
        return viewInfo;
    }

    public static DynamicViewInfo getViewInfo(Context context, String viewName, ViewGroup attachRoot) {
        DynamicViewInfo viewInfo = mLookup.get(viewName);
        if (viewInfo != null) {
            return viewInfo;
        }

        viewInfo = new DynamicViewInfo(context, viewName, attachRoot);
        mLookup.put(viewName, viewInfo);

        return viewInfo;
    }
}
