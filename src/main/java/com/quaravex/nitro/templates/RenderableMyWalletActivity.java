/*
 * Screen that shows the wallet structure. On creation it puts a renderable frame layout in place
 * as its content, sets up the renderer, and loads the wallet structure once.
 */
package com.quaravex.nitro.templates;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.quaravex.gamesshop.activities.RenderCallbackRouter;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.tools.Utils;

import de.o2.android.app.games.R;

import java.util.ArrayList;
import java.util.HashMap;

public class RenderableMyWalletActivity extends RenderableActivity {

    // Callback target that ignores its argument
    public static void discard(Object o) {
    }

    @Override
    public String getScreenTitle() {
        return LocalizationManager.getInstance().getTranslatedStringById(R.string.my_wallet_activity_title);
    }

    public ArrayList<String> getStructureIds() {
        return new ArrayList<String>() {{
            add(Utils.getAppString(R.string.structure_my_wallet_id));
        }};
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showBackButton();
        // The cast requires the root of the inflated layout to be a RenderableFrameLayout.
        // setContentView(View) sizes it to match the window, whatever its XML layout params say.
        RenderableFrameLayout mainLayout = (RenderableFrameLayout) LayoutInflater.from(this).inflate(Utils.getLayoutResourceId("renderable_frame_layout"), null, false);
        setContentView(mainLayout);
        // render
        initDynamicRenderer();
        // This runs only after the content view is set and initDynamicRenderer has run. The extra
        // service parameters add omitCache set to "true" to the structure request.
        refreshWithURL(Utils.buildStructureRefUri(getString(R.string.structure_my_wallet_id)), true, new RenderCallbackRouter(2), APIManager.getCustomParamsForService("structure", new HashMap<String, String>() {{
            put("omitCache", "true");
        }}));
    }

    @Override
    public void renderURL(String structureRefUri, HashMap args) {
        // no op, onCreate already calls refreshWithURL
    }

}
