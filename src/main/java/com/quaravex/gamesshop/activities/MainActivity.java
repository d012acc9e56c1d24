package com.quaravex.gamesshop.activities;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.quaravex.gamesshop.managers.GamesUserManager;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.managers.SettingsManager;
import com.quaravex.nitro.model.UserAction;
import com.quaravex.nitro.templates.RenderableActivity;
import com.quaravex.nitro.templates.RenderableFrameLayout;
import com.quaravex.nitro.tools.Property;
import com.quaravex.nitro.tools.Utils;

import java.util.EnumSet;
import java.util.HashMap;

/**
 * Home screen, opened by SplashActivity once the bootstrap is done. It renders the server's root
 * structure, whose templates are the navigation (drawer, bottom bar, tabs, toolbar) and the home
 * content.
 */
public class MainActivity extends RenderableActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RenderableFrameLayout mainLayout = (RenderableFrameLayout) LayoutInflater.from(this).inflate(Utils.getLayoutResourceId("renderable_frame_layout"), null, false);
        setContentView(mainLayout);
        // Needs to be called after setContentView.
        initDynamicRenderer();
        SettingsManager settingsManager = NitroApplication.getInstance().getSettingsManager();
        // The root is the one chosen from the client config's "structureRoot" during the splash
        // bootstrap, or the default root.
        refreshWithURL(getRootStructureUri(), true, new RenderCallbackDispatcher(this, 0));
        // Signing in or out changes the home content, so the home is rendered again.
        settingsManager.signedIn.addObserver(this, EnumSet.of(Property.ObserverFlag.CHANGED), new ObservingDispatcher(this, 0));
    }

    @Override
    public void onDestroy() {
        SettingsManager settingsManager = NitroApplication.getInstance().getSettingsManager();
        settingsManager.signedIn.removeObserver(this);
        settingsManager.userAction.removeObserver(this);
        super.onDestroy();
    }

    @Override
    public void renderURL(String url, HashMap data) {
        // no op, onCreate already renders the root structure
    }

    private static String getRootStructureUri() {
        return String.format("%1$s://%2$s", "structureref", NitroApplication.getInstance().getSettingsManager().getStructureRoot());
    }

    /**
     * Called when the root structure is rendered. From then on the user action counter is
     * followed, so the opt-in popup appears over the rendered home.
     */
    public static void onRenderResult(MainActivity activity, Object result) {
        Property<UserAction> userAction = NitroApplication.getInstance().getSettingsManager().userAction;
        userAction.addObserver(activity, EnumSet.of(Property.ObserverFlag.UPDATED), new UserActionObserver(0));
        // Observers are not called on registration, so the count stored by the splash screen
        // (raised above the maximum on the first launch) is checked here.
        onUserAction(userAction.getValue());
    }

    /**
     * Called when the signed-in state changes: the home is rendered again for the new state.
     */
    public static void onBooleanUpdate(MainActivity activity, Boolean signedIn) {
        if (activity.isFinishing()) {
            return;
        }
        // clearStructure: the new root structure replaces the one shown, once it has arrived.
        activity.refreshWithURL(getRootStructureUri(), true, true, new RenderCallbackDispatcher(activity, 0));
    }

    /**
     * Called when the user action count changes. Once the count is above the client config's
     * "maxUserActionsCount" (default 2), the counter restarts and the push notification opt-in
     * popup is shown.
     */
    public static void onUserAction(UserAction userAction) {
        int maxUserActionsCount = Integer.parseInt(Utils.getClientConfigValue(GamesUserManager.CONFIG_MAX_USER_ACTION_COUNT, "2"));
        if (userAction == null || userAction.getUserActionCount() <= maxUserActionsCount) {
            return;
        }
        NitroApplication.getInstance().getSettingsManager().userAction.setValue(new UserAction(0, false));
        if (NitroApplication.getCurrentActivity() != null) {
            NitroApplication.getInstance().getApplicationManager().showOptInNotificationPopup(NitroApplication.getCurrentActivity(), true);
        }
    }
}
