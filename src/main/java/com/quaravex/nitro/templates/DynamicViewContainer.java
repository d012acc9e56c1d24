package com.quaravex.nitro.templates;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A template layout whose tagged child views receive the values of a data map. The default bodies
 * are in ContainerTagUtils.
 */
public interface DynamicViewContainer {

    DynamicViewInfo getDynamicViewInfo();

    default ArrayList getTags() {
        return ContainerTagUtils.getTags(this);
    }

    default ArrayList getTags(ViewGroup viewGroup) {
        return ContainerTagUtils.collectTags(this, viewGroup);
    }

    default String getTemplateName() {
        return ContainerTagUtils.getTemplateName(this);
    }

    default ArrayList getViewsByTag(ViewGroup viewGroup, String viewTag) {
        return ContainerTagUtils.findViewsByTag(this, viewGroup, viewTag);
    }

    default void setData(HashMap<String, Object> data) {
        ContainerTagUtils.setContentFromMap(this, data);
    }
}
