/*
 * Activity for a recommendation details screen. It takes the article id and structure query params
 * from mData, then requests the recommendation structure with a page size derived from the default
 * column count.
 */
package com.quaravex.nitro.templates;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.tools.Utils;

import de.o2.android.app.games.R;

import java.util.ArrayList;
import java.util.HashMap;

public class RenderableRecommendationDetailsActivity extends RenderableActivity {

    /**
     * Tracking reads the page title from the id key of mData.
     */
    @Override
    public String getTrackingPageTitleKeyInData() {
        return "id";
    }

    public ArrayList<String> getStructureIds() {
        return new ArrayList<String>() {{
            add(Utils.getAppString(R.string.structure_recommendation_id));
        }};
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showBackButton();

        RenderableFrameLayout baseLayout = (RenderableFrameLayout) LayoutInflater.from(this).inflate(Utils.getLayoutResourceId("renderable_frame_layout"), null, false);
        setContentView(baseLayout);
        initDynamicRenderer();
        // Root query params are set from mData before the request params are built below.
        setRootQueryParams(getStructureQueryParams(mData));

        String uri = Utils.buildStructureRefUri(getString(R.string.structure_recommendation_id));
        HashMap<String, String> params = APIManager.getCustomParamsForService("structure", new HashMap<String, String>() {{
            // String.valueOf turns a missing id into the text null rather than throwing.
            put("articleId", String.valueOf(mData.get("id")));
            put("limit", String.valueOf(Utils.getPaginationSize(NitroApplication.instance.getSettingsManager().getDefaultColumnCount())));
            // putAll runs last, so a structure query param named articleId or limit replaces the
            // value set above.
            if (getStructureQueryParams() != null) {
                putAll(getStructureQueryParams());
            }
        }});
        // nothing to do once rendering is done
        refreshWithURL(uri, true, renderedObject -> { }, params);
    }

    @Override
    public void renderURL(String url, HashMap params) {
    }
}
