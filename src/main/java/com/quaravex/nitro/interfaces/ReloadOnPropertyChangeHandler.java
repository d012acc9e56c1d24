package com.quaravex.nitro.interfaces;

import com.quaravex.nitro.tools.Property;

import java.util.HashMap;
import java.util.Map;

import app.render.helpers.ReloadHelper;

/**
 * A template that reloads its structure when properties change. reloadOnChange names the
 * properties and the state each must have; when all of them hold, sendReloadEvent asks the
 * ReloadDelegate to refresh. The default bodies are in app.render.helpers.ReloadHelper.
 */
public interface ReloadOnPropertyChangeHandler {

    /**
     * The key under which the reload registration of this view is kept.
     */
    void setViewReloadKey(String viewReloadKey);

    default void setReloadOnChange(String reloadOnChange) {
        ReloadHelper.setReloadOnChange(this, reloadOnChange);
    }

    Map<Property, Integer> getReloadChangeProperties();

    void setReloadChangeProperties(HashMap<Property, Integer> reloadChangeProperties);

    default void handleReloadWithAndCondition(Property property) {
        ReloadHelper.handleReloadWithAndCondition(this, property);
    }

    default boolean shouldReload() {
        return ReloadHelper.shouldReload(this);
    }

    default void sendReloadEvent() {
        ReloadHelper.sendReloadEvent(this);
    }

    boolean isAlwaysReload();

    void setAlwaysReload(String alwaysReload);
}
