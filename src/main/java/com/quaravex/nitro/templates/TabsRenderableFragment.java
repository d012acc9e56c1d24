package com.quaravex.nitro.templates;

import android.os.Bundle;

import com.google.gson.JsonElement;
import com.quaravex.nitro.tools.Utils;

import java.util.HashMap;

/**
 * Builds the arguments Bundle for a RenderableFragment and registers itself with Utils when
 * created.
 */
public class TabsRenderableFragment extends RenderableFragment {

    /**
     * Utility function to generate a new instance of TabsRenderableFragment.
     * The structure id is taken from the "id" of the json, if present.
     *
     * @param rootName      The name that must be used to cache the root structure of these fragment
     * @param structureName The name of the structure
     * @param json          JSON of the structure to be displayed
     * @param queryParams   Query parameters of the render request
     * @return New instance of TabsRenderableFragment
     */
    public static TabsRenderableFragment newInstance(String rootName, String structureName, JsonElement json, HashMap<String, String> queryParams) {
        // When json is not null it must be a JSON object, or getAsJsonObject throws. A missing
        // "id" gives "", never null, so structure_id is always stored. propertyQueryParams is
        // passed as null.
        return TabsRenderableFragment.newInstance(rootName,
                structureName,
                (json != null && json.getAsJsonObject().has("id") && json.getAsJsonObject().get("id") != null) ? json.getAsJsonObject().get("id").getAsString() : "",
                json, queryParams, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only after the parent fragment has finished its own onCreate.
        Utils.registerSubscriber(this);
    }

    /**
     * Utility function to generate a new instance of TabsRenderableFragment.
     *
     * @param rootName            name that must be used to cache the root structure of these fragment
     * @param structureName       the name of the structure
     * @param structureId         the id of the structure
     * @param json                json of the structure to be displayed
     * @param queryParams         query parameters of the render request
     * @param propertyQueryParams property query parameters
     * @return New instance of TabsRenderableFragment
     */
    public static TabsRenderableFragment newInstance(String rootName,
                                                 String structureName,
                                                 String structureId,
                                                 JsonElement json,
                                                 HashMap<String, String> queryParams,
                                                 HashMap<String, String> propertyQueryParams) {
        TabsRenderableFragment fragment = new TabsRenderableFragment();

        Bundle bundle = new Bundle();
        bundle.putString("root_name", rootName);

        // Each of the following keys is stored only when its value is not null, so code reading
        // the bundle must treat a missing key as null.
        if (json != null) {
            // The bundle receives only the string that saveJsonToFile returns, not the JSON
            // itself.
            bundle.putString("json", RenderableFragment.saveJsonToFile(json));
        }

        if (structureName != null) {
            bundle.putString("structure_name", structureName);
        }

        if (structureId != null) {
            bundle.putString("structure_id", structureId);
        }

        if (queryParams != null)
            bundle.putSerializable("renderRequestQueryParam", queryParams);

        if (propertyQueryParams != null) {
            bundle.putSerializable("propertyQueryParams", propertyQueryParams);
        }

        fragment.setArguments(bundle);
        return fragment;
    }

}
