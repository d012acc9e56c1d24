/*
 * Activity for the purchase history screen. It inflates a renderable frame layout, starts the
 * dynamic renderer and requests the purchase-history structure with the cache skipped. Its title
 * comes from the localization manager.
 */
package com.quaravex.nitro.templates;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.tools.Utils;

import de.o2.android.app.games.R;

import java.util.ArrayList;
import java.util.HashMap;

public class RenderablePurchaseHistoryActivity extends RenderableActivity {

    /**
     * Lists the single structure id this screen renders. The same resource id builds the request
     * URI in onCreate.
     */
    public ArrayList<String> getStructureIds() {
        return new ArrayList<String>() {{
            add(Utils.getAppString(R.string.structure_purchase_history_id));
        }};
    }

    @Override
    public String getScreenTitle() {
        LocalizationManager lm = LocalizationManager.getInstance();
        return lm.getTranslatedStringById(R.string.purchase_history_activity_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showBackButton();

        // The frame layout must be the content view before initDynamicRenderer runs, and both must
        // happen before refreshWithURL renders into it.
        RenderableFrameLayout baseLayout = (RenderableFrameLayout) LayoutInflater.from(this).inflate(Utils.getLayoutResourceId("renderable_frame_layout"), null, false);
        setContentView(baseLayout);
        initDynamicRenderer();

        String uri = Utils.buildStructureRefUri(getString(R.string.structure_purchase_history_id));
        // The structure service params carry omitCache as the string true, alongside the true
        // passed as refreshWithURL's second argument.
        HashMap<String, String> params = APIManager.getCustomParamsForService("structure", new HashMap<String, String>() {{
            put("omitCache", "true");
        }});
        // nothing to do once rendering is done
        refreshWithURL(uri, true, renderedObject -> { }, params);
    }

    /**
     * Left empty; loading goes through refreshWithURL in onCreate.
     */
    @Override
    public void renderURL(String url, HashMap params) {
    }
}
