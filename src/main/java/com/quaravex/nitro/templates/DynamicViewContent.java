/*
 * Converts a Gson element into a plain value for a DynamicView's content. It also looks up
 * translated strings by numeric id through the LocalizationManager singleton.
 */
package com.quaravex.nitro.templates;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.tools.Utils;

public final class DynamicViewContent {

    public static void setContentFromJson(DynamicView view, final JsonElement content) {
        Object translationSource;
        // Null stays null, a primitive becomes its string form and an array becomes a list of
        // maps. Any other element is read as an object and turned into a map.
        if (content == null) {
            translationSource = null;
        } else if (content instanceof JsonPrimitive) {
            translationSource = content.getAsString();
        } else {
            if (content instanceof JsonArray) {
                translationSource = Utils.toHashMapList(content.getAsJsonArray());
            } else {
                translationSource = Utils.toHashMap(content.getAsJsonObject(), true);
            }

        }
        view.setContent(translationSource);
    }

    public static String translateById(DynamicView view, final int id) {
        return LocalizationManager.getInstance().getTranslatedStringById(id);
    }
}
