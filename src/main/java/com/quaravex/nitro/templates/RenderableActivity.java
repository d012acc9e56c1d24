package com.quaravex.nitro.templates;

import androidx.appcompat.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.interfaces.Refreshable;
import com.quaravex.nitro.interfaces.Renderable;
import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.managers.ObservingDispatcher;
import com.quaravex.nitro.model.NavigationConfiguration;
import com.quaravex.nitro.rendering.DynamicRenderer;
import com.quaravex.nitro.tools.DialogUtils;
import com.quaravex.nitro.tools.Property;
import com.quaravex.nitro.tools.UsedByReflection;
import com.quaravex.nitro.tools.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.lang.ref.WeakReference;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.o2.android.app.games.R;

/**
 * The activity of a server screen. DynamicRenderer.getIntentToRenderURL starts it (or the class
 * ApplicationManager maps the URL's host to) with the extras "url" and "data"; this class renders
 * the URL into renderable_frame_layout. Subclasses that build their own layout override renderURL
 * and render in onCreate (initDynamicRenderer, then refreshWithURL).
 */
public class RenderableActivity extends AppCompatActivity implements Renderable, Refreshable {

    /**
     * The "data" extra of the intent: the data of the clicked item (id, title, query ...). Null
     * when the intent carries none.
     */
    protected HashMap<String, Object> mData;

    /**
     * The "url" extra of the intent.
     */
    protected String mUrl;

    protected DynamicRenderer mRenderDelegate;

    /**
     * Query parameters of the root structure; a reload of the screen (ReloadDelegate) refreshes
     * with them.
     */
    private HashMap<String, String> mRootQueryParams;

    /**
     * The scroll state of the screen's list (RecyclerView.SCROLL_STATE_*); tutorials wait for 0.
     */
    private int mCurrentScrollViewStatus = 0;

    private AlertDialog mProgressDialog;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            mUrl = intent.getStringExtra("url");
            if (intent.getSerializableExtra("data") instanceof HashMap) {
                mData = (HashMap<String, Object>) intent.getSerializableExtra("data");
            }
        }
        // The options menu depends on the sign-in state.
        NitroApplication.instance.getSettingsManager().signedIn.addObserver(this,
                EnumSet.of(Property.ObserverFlag.CHANGED), new ObservingDispatcher(this, 1));
        if (mUrl != null) {
            renderURL(mUrl, mData);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        onStartActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen in front is the current activity that dialogs, snackbars and logins use.
        NitroApplication.currentActivityRef = new java.lang.ref.WeakReference<>(this);
        NitroApplication.instance.getUserManager().showRateTheAppPopupIfNeeded();
        // Events (navigation, subscriber's own @Subscribe methods) reach the screen while it is
        // in front.
        Utils.registerSubscriber(this);
        onResumeActivity();
    }

    @Override
    protected void onPause() {
        onPauseActivity();
        unRegisterFromEventBus();
        super.onPause();
    }

    @Override
    protected void onStop() {
        onStopActivity();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        NitroApplication.instance.getSettingsManager().signedIn.removeObserver(this);
        unRegisterFromEventBus();
        hideProgressIndicator();
        onDestroyActivity();
        super.onDestroy();
    }

    /**
     * Renders the URL into the standard frame layout with the structure query parameters of the
     * data. ApplicationManager also calls it to render a URL into the current screen.
     */
    public void renderURL(String url, HashMap data) {
        setContentView(LayoutInflater.from(this).inflate(Utils.getLayoutResourceId("renderable_frame_layout"), null, false));
        showBackButton();
        initDynamicRenderer();
        mUrl = url;
        HashMap<String, String> params = getStructureQueryParams(data);
        setRootQueryParams(params);
        setTitle(getScreenTitle());
        RenderCallback updateTitle = result -> setTitle(getScreenTitle());
        if (params == null) {
            refreshWithURL(url, true, updateTitle);
        } else {
            refreshWithURL(url, true, updateTitle, params);
        }
    }

    /**
     * Renders the screen's URL again (after sign-in, a subscription ...), with the root query
     * parameters.
     */
    public void refreshWithURL(Boolean clearContainer) {
        if (mUrl == null || mRenderDelegate == null) {
            return;
        }
        RenderCallback updateTitle = result -> setTitle(getScreenTitle());
        if (mRootQueryParams == null) {
            refreshWithURL(mUrl, clearContainer, updateTitle);
        } else {
            refreshWithURL(mUrl, clearContainer, updateTitle, mRootQueryParams);
        }
    }

    /**
     * Call after setContentView: the renderer renders into the content view.
     */
    public void initDynamicRenderer() {
        mRenderDelegate = new DynamicRenderer(this, this);
    }

    @Override
    public DynamicRenderer getRenderDelegate() {
        return mRenderDelegate;
    }

    //--------------------------------------------------------------------------------------------
    //  Refreshable
    //--------------------------------------------------------------------------------------------

    @Override
    public View getRefreshView() {
        return findViewById(android.R.id.content);
    }

    @Override
    public View getEmptyView() {
        return findViewById(android.R.id.empty);
    }

    /**
     * The content view is the refresh view; there is no separate view to show or hide.
     */
    @Override
    public void showRefreshView(boolean show) {
    }

    //--------------------------------------------------------------------------------------------
    //  Data
    //--------------------------------------------------------------------------------------------

    /**
     * The "structureQueryParams" of the data: a map, or a JSON object as text. Null when the data
     * carries none.
     */
    @SuppressWarnings("unchecked")
    public HashMap<String, String> getStructureQueryParams(HashMap data) {
        if (data == null || data.get("structureQueryParams") == null) {
            return null;
        }
        Object params = data.get("structureQueryParams");
        if (params instanceof Map) {
            return new HashMap<>((Map<String, String>) params);
        }
        return (HashMap<String, String>) Utils.parseJsonToMap(String.valueOf(params));
    }

    public HashMap<String, String> getRootQueryParams() {
        return mRootQueryParams;
    }

    public void setRootQueryParams(HashMap<String, String> rootQueryParams) {
        mRootQueryParams = rootQueryParams;
    }

    /**
     * The data key whose value is the page title of the screen's tracking; subclasses name theirs.
     */
    public String getTrackingPageTitleKeyInData() {
        return "title";
    }

    /**
     * The data key whose value is the event value of the screen's tracking; none by default.
     */
    public String getTrackingEventValueKeyInData() {
        return null;
    }

    /**
     * The title of the data, or the activity's label without data.
     */
    public String getScreenTitle() {
        String title = mData == null ? null : getScreenTitle(new String[]{"title"});
        return title != null ? title : (getTitle() == null ? null : getTitle().toString());
    }

    /**
     * The first of the given data keys that has a value.
     */
    public String getScreenTitle(String[] keys) {
        if (mData == null) {
            return null;
        }
        for (String key : keys) {
            Object value = mData.get(key);
            if (value != null && !TextUtils.isEmpty(String.valueOf(value))) {
                return String.valueOf(value);
            }
        }
        return null;
    }

    //--------------------------------------------------------------------------------------------
    //  Toolbar and navigation
    //--------------------------------------------------------------------------------------------

    /**
     * Shows the up arrow in the action bar, coloured by the flavor.
     */
    public void showBackButton() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        Drawable backIcon = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
        NitroApplication.instance.getFlavorDelegate().stylizeActionBarBackButton(this, backIcon);
        actionBar.setHomeAsUpIndicator(backIcon);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the root structure (the home screen) on top of a cleared back stack.
     */
    public void handleHomeButton() {
        String home = Utils.buildStructureRefUri(NitroApplication.instance.getSettingsManager().getStructureRoot());
        Intent intent = DynamicRenderer.getIntentToRenderURL(this, home, new HashMap<>());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * The navigation of the screen (posted by RenderableHelpers.applyNavigation for a structure's
     * "navigation", or handed over by a flavor): each item's data.customProperties go through the
     * setters of the activity's toolbar when it is a template view, and an item with "hasBack"
     * shows the back button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NavigationConfiguration configuration) {
        if (configuration == null || configuration.getNavigationItems() == null) {
            return;
        }
        View toolbar = findViewById(R.id.toolbar);
        for (JsonElement item : configuration.getNavigationItems()) {
            JsonElement properties = item.isJsonObject()
                    ? Utils.getJsonElementByPath(item.getAsJsonObject(), "data.customProperties") : null;
            if (!(properties instanceof JsonObject)) {
                continue;
            }
            if (toolbar instanceof Renderable) {
                Utils.applyJsonToObject(toolbar, (JsonObject) properties);
            }
            JsonElement hasBack = ((JsonObject) properties).get("hasBack");
            if (hasBack != null && hasBack.isJsonPrimitive() && Utils.parseBooleanString(hasBack.getAsString(), false)) {
                showBackButton();
            }
        }
    }

    /**
     * The logo in the toolbar leads to the home tab (RenderableTabsNavigationView listens).
     */
    public static void onLogoIconClicked(View view) {
        EventBus.getDefault().post(new ActionBarLogoClickEvent());
    }

    /**
     * Signing in or out changes the options menu.
     */
    public static void refreshOptionsMenuOnLogin(RenderableActivity activity, Boolean signedIn) {
        if (!activity.isFinishing()) {
            activity.invalidateOptionsMenu();
        }
    }

    /**
     * A click on the dimmed screen behind an open search closes the search.
     */
    public static void collapseSearchOnDimClick(MenuItem searchItem, SearchView searchView, View dimView) {
        searchView.setQuery("", false);
        searchItem.collapseActionView();
        if (dimView != null) {
            dimView.setVisibility(View.GONE);
        }
    }

    /**
     * With one subscription, the toolbar takes the subscription's "color".
     */
    @UsedByReflection
    public void setToolbarBackground(MenuItem item, List<?> subscriptions) {
        if (subscriptions == null || subscriptions.size() != 1 || !(subscriptions.get(0) instanceof Map)) {
            return;
        }
        Object color = ((Map<?, ?>) subscriptions.get(0)).get("color");
        View toolbar = findViewById(R.id.toolbar);
        if (toolbar != null && color != null) {
            toolbar.setBackgroundColor(Color.parseColor(String.valueOf(color)));
        }
    }

    //--------------------------------------------------------------------------------------------
    //  Progress, errors, tutorial
    //--------------------------------------------------------------------------------------------

    public void showProgressIndicator() {
        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            mProgressDialog = DialogUtils.showLoadingDialog(this,
                    LocalizationManager.getInstance().getTranslatedStringById(R.string.app_loading_text));
        }
    }

    public void hideProgressIndicator() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
    }

    public void showErrorDialog(int titleResId, int messageResId) {
        if (!isFinishing()) {
            DialogUtils.showAlert(titleResId, this, messageResId);
        }
    }

    public void showErrorDialog(int messageResId) {
        showErrorDialog(R.string.generic_error_title, messageResId);
    }

    /**
     * Activities that subscribe to EventBus unregister here when they go away.
     */
    public void unRegisterFromEventBus() {
        Utils.unregisterSubscriber(this);
    }

    /**
     * Whether the rendered structure allows the tutorial overlay
     * (data.customProperties.hasTutorialOverlay).
     */
    public boolean hasTutorialOverlay() {
        if (mRenderDelegate == null) {
            return false;
        }
        JsonElement element = Utils.getJsonElementByPath(mRenderDelegate.getJson(),
                String.format("%s.%s.%s", "data", "customProperties", "hasTutorialOverlay"));
        return element != null && element.isJsonPrimitive() && Utils.parseBooleanString(element.getAsString(), false);
    }

    public int getCurrentScrollViewStatus() {
        return mCurrentScrollViewStatus;
    }

    public void setCurrentScrollViewStatus(int status) {
        mCurrentScrollViewStatus = status;
    }
}
