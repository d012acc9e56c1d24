/*
 * Activity that shows a developer's details from a server-defined structure. onCreate inflates a
 * renderable frame layout, starts the renderer, sets root query params and the title from mData.
 * Only when mData is present does it request the structure with the article id, genre and first
 * page. The structure id comes from the flavor delegate when the launching intent carries a data
 * URI, and from a string resource otherwise. A new intent restarts the activity.
 */
package com.quaravex.gamesshop.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.quaravex.gamesshop.managers.GamesSettingsManager;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.interfaces.Renderable.RenderCallback;
import com.quaravex.nitro.templates.RenderableActivity;
import com.quaravex.nitro.templates.RenderableFrameLayout;
import com.quaravex.nitro.tools.Utils;

import de.o2.android.app.games.R;

import java.util.ArrayList;
import java.util.HashMap;

public class RenderableDeveloperDetailsActivity extends RenderableActivity {
    /**
     * Overridden with an empty body, so calls to renderURL on this activity do nothing.
     */
    @Override
    public void renderURL(String url, HashMap params) {
        // do nothing
    }

    @Override
    public String getScreenTitle() {
        if (mData != null) {
            // Passes the keys name and developerName to the array overload. Without data, the base
            // title is used.
            return getScreenTitle(new String[]{"name", "developerName"});
        } else {
            return super.getScreenTitle();
        }
    }

    public ArrayList<String> getStructureIds() {
        // Double-brace initialisation builds an anonymous ArrayList subclass holding the single
        // developer-details structure id.
        return new ArrayList<String>() {{
            add(Utils.getAppString(R.string.structure_developer_details_id));
        }};
    }

    @Override
    public String getTrackingPageTitleKeyInData() {
        return "developerName";
    }

    @Override
    public String getTrackingEventValueKeyInData() {
        return "developerName";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showBackButton();
        RenderableFrameLayout rootLayout = (RenderableFrameLayout) LayoutInflater.from(this).inflate(Utils.getLayoutResourceId("renderable_frame_layout"), null, false);
        setContentView(rootLayout);
        initDynamicRenderer();
        // This runs before the null check, so query params and the title are set even when the
        // activity has no data.
        HashMap articleRefParams = getStructureQueryParams(mData);
        setRootQueryParams(articleRefParams);
        setTitle(getScreenTitle());
        // Without data there is no article id to request, so the fetch is skipped and only the
        // layout and title remain.
        if (mData == null) {
            return;
        }
        String structureId;
        if (getIntent().getData() != null) {
            structureId = NitroApplication.instance.getFlavorDelegate().getDeveloperStructure();
        } else {
            structureId = getString(R.string.structure_developer_details_id);
        }
        String ref = Utils.buildStructureRefUri(structureId);
        HashMap requestParams = APIManager.getCustomParamsForService("structure", new HashMap<String, String>() {
            {
                // Strips double quotes from the id's string form. For example, an id whose text is
                // "42" with quotes becomes 42, and a missing id becomes the text null.
                put("articleId", String.valueOf(mData.get("id")).replaceAll("\"", ""));
                put("genre", String.valueOf(mData.get("genre")));
                put("offset", "0");
                // The limit follows the games settings' default column count, and offset 0 asks
                // for the first page.
                put("limit", String.valueOf(Utils.getPaginationSize(GamesSettingsManager.getInstance().getDefaultColumnCount())));
                // Extra structure query params are merged last, so any key they share with the
                // values above replaces them.
                if (getStructureQueryParams() != null) {
                    putAll(getStructureQueryParams());
                }
            }
        });
        refreshWithURL(ref, true, new RenderCallback() {
            @Override
            public void onResult(Object result) {
                ignoreResult(result);
            }
        }, requestParams);
    }

    private static void ignoreResult(Object obj) {
        //ignoring
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        finish();
        startActivity(intent);
    }
}
