/*
 * Activity for a category or genre screen: it inflates a renderable frame layout and loads a
 * structure chosen from the launch data in mData. onCreate sets the root query params, then, if
 * mData exists, builds request params and passes them with the URL from getStructureUrl to
 * refreshWithURL. The title is looked up under the "title" and "name" keys. A new intent finishes
 * this instance and starts a fresh one.
 */
package com.quaravex.nitro.templates;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.quaravex.gamesshop.activities.ActivityRenderCallback;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.tools.Utils;

import de.o2.android.app.games.R;

import java.util.ArrayList;
import java.util.HashMap;

public class RenderableCategoryDetailsActivity extends RenderableActivity {

    private static final String CATEGORY_TITLE_KEY = "title";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showBackButton();

        // Inflated with a null parent, so layout attributes on the XML root element are not
        // applied.
        RenderableFrameLayout view = (RenderableFrameLayout) LayoutInflater.from(this).inflate(Utils.getLayoutId("renderable_frame_layout"), null, false);
        setContentView(view);
        // Runs after setContentView, so the inflated view is already the content when the renderer
        // is set up.
        initDynamicRenderer();

        HashMap structureQueryParams = getStructureQueryParams(mData);

        setRootQueryParams(structureQueryParams);

        // Root query params are set even when mData is null; this return only skips the fetch.
        if (mData == null) return;

        // A missing "id" becomes the text "null" through String.valueOf. putAll runs after id,
        // offset and limit, so matching keys from getStructureQueryParams(mData) replace them.
        HashMap<String, String> params = APIManager.getCustomParamsForService("structure", new HashMap<String, String>() {{
            put("id", String.valueOf(mData.get("id")));
            put("offset", "0");
            put("limit", String.valueOf(Utils.getPaginationSize(NitroApplication.instance.getSettingsManager().getDefaultColumnCount())));
            if (getStructureQueryParams() != null)
                putAll(getStructureQueryParams(mData));
        }});
        fetchStructure(params, getStructureUrl());
    }

    private void fetchStructure(HashMap<String, String> params, String baseUrl) {
        refreshWithURL(
                baseUrl,
                true,
                new ActivityRenderCallback(RenderableCategoryDetailsActivity.this,1),
                    params
        );
    }

    public String getStructureUrl() {
        // An explicit "structureref" wins. Otherwise an integer id such as "42" picks the
        // category-details structure and one such as "action" the genre structure. mData is read
        // without a null check.
        boolean isZoneList = Utils.isIntegerString(mData.get("id"));
        String structureUrl =  mData.containsKey("structureref")? Utils.buildStructureRefUri(String.valueOf(mData.get("structureref"))):
                isZoneList ? Utils.buildStructureRefUri(getString(R.string.structure_category_details_id)) :
                        Utils.buildStructureRefUri(getString(R.string.structure_genre_id));
        return structureUrl;
    }

    public ArrayList<String> getStructureIds() {
        return new ArrayList<String>() {{
            add(Utils.getAppString(R.string.structure_category_details_id));
            add(Utils.getAppString(R.string.structure_genre_id));
        }};
    }

    /**
     * The passed value is ignored; the title is recomputed from mData.
     */
    private void refreshTitle(Object value) {
        setTitle(getScreenTitle());
    }

    @Override
    public String getScreenTitle() {
        return mData == null ? super.getScreenTitle() :getScreenTitle(new String[]{  CATEGORY_TITLE_KEY, "name"});
    }

    public static void updateTitle(RenderableCategoryDetailsActivity instance, Object result) {
        instance.refreshTitle(result);
    }

    public String getTrackingPageTitleKeyInData() {
        return CATEGORY_TITLE_KEY;
    }

    public String getTrackingEventValueKeyInData() {
        return CATEGORY_TITLE_KEY;
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The running instance is closed and the intent relaunched, instead of reusing this
        // activity.
        super.onNewIntent(intent);
        finish();
        startActivity(intent);
    }

    public void renderURL(String url, HashMap parameters) {
    }
}
