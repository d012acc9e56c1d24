package com.quaravex.gamesshop.templates;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.quaravex.gamesshop.activities.RenderCallbackRouter;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.templates.RenderableActivity;
import com.quaravex.nitro.templates.RenderableFrameLayout;
import com.quaravex.nitro.tools.Utils;

import java.util.HashMap;

/**
 * Maps screens with category properties.
 */
public class RenderableCategoryActivity extends RenderableActivity {

    private static final String CATEGORY_TITLE_KEY = "title";

    /**
     * Loads the structure at stringUrl, using data as request parameters, and routes the result
     * through a RenderCallbackRouter.
     */
    private void fetchStructure(HashMap<String,String> data, String stringUrl)
    {
        refreshWithURL(stringUrl, true, new RenderCallbackRouter(1), data);
    }

    private static void handleStructure(Object itemUpdateObj)
    {

    }

    public static void onStructureFetched(Object itemUpdateObj)
    {
        handleStructure(itemUpdateObj);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // We have to call the super.onCreate(savedInstanceState)
        // before using any method of context.
        super.onCreate(savedInstanceState);

        showBackButton();

        LayoutInflater mInflater = LayoutInflater.from(this);
        // The layout is resolved by name at runtime, so a resource called renderable_frame_layout
        // must exist in this package.
        int frameId = getResources().getIdentifier("renderable_frame_layout", "layout",
                getPackageName());

        // Initialize a new RenderableFrameLayout with no parent.
        RenderableFrameLayout viewContainer = (RenderableFrameLayout) mInflater.inflate(frameId, null,
                false);

        // Make it the Activity content view.
        setContentView(viewContainer);
        // Needs to be called after setContentView.
        initDynamicRenderer();

        // Without screen data there is no category id, so nothing is fetched and the frame stays
        // empty.
        if(mData == null) return;

        // Initialize the endpoint whose response will be used to render the view.
        HashMap<String, String> jsonMap = APIManager.getCustomParamsForService("structure", new HashMap<String, String>() {{
            // Double quotes are stripped from the id, so a value printing as "42" with quotes is
            // sent as 42. A missing id is sent as the text "null".
            put("id", String.valueOf(mData.get("id")).replaceAll("\"", ""));
            // The first page always starts at offset 0. Its size follows the pagination size for
            // the default column count.
            put("offset", "0");
            put("limit", String.valueOf(Utils.getPaginationSize(NitroApplication.instance.getSettingsManager().getDefaultColumnCount())));
        }});

        // Load the template the user will see.
        fetchStructure(jsonMap, Utils.buildStructureRefUri(Utils.getStringResourceOrDefault("structure_category", null)));
    }

    @Override
    public void onNewIntent(final Intent intent) {
        // The current screen is finished and a fresh one is started with the new intent, so the
        // new category is rendered from scratch.
        super.onNewIntent(intent);
        finish();
        startActivity(intent);
    }

    @Override
    public String getTrackingPageTitleKeyInData() {
        return CATEGORY_TITLE_KEY;
    }

    @Override
    public String getScreenTitle() {
        if (mData == null)
            return super.getScreenTitle();

        // The title is built from the id and name entries of mData.
        return getScreenTitle(new String[] { "id", "name" });
    }

    @Override
    public void renderURL(String fromURL, final HashMap data) {
    }
}
