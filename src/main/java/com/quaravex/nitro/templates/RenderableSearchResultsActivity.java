/*
 * Shows search results for a query taken from a search intent, a restored state or a fallback "*"
 * query. handleIntent and launchDetails turn the intent into a keyword, and
 * refreshSearchResultsView builds the "structure" request and shows a loading indicator.
 * handleRefreshResults then renders the returned JSON into mContainer, saves the query and, in
 * stand-alone mode, retries with "*" when the result is empty. mIsStandAloneSearchActivity, read
 * in onCreate, chooses between a progress dialog and an inline indicator and changes how new
 * intents are handled. The activity registers for event-bus events in onCreate and unregisters in
 * onStop.
 */
package com.quaravex.nitro.templates;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import app.codec.CodecHelper;
import app.render.helpers.RenderableHelpers;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.analytics.AnalyticsExtensionsKt;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.api.HttpStatus;
import com.quaravex.nitro.managers.ApiResultDispatcher;
import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.model.NitroEvent;
import com.quaravex.nitro.rendering.DynamicRenderer;
import com.quaravex.nitro.tools.DialogUtils;
import com.quaravex.nitro.tools.Property;
import com.quaravex.nitro.tools.Utils;

import de.o2.android.app.games.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import retrofit2.Call;

public class RenderableSearchResultsActivity extends RenderableActivity {

    public static final String SEARCH_QUERY_KEY = "SearchQuery";
    /**
     * Used when the keyword is empty and as the fallback query after an empty stand-alone result;
     * queries equal to it are never sent to saveSearchQuery.
     */
    public static final String ALL_VALUES_SEARCH_QUERY = "*";

    private RenderableFrameLayout mContainer;
    private CustomSearchView mSearchView;
    private Dialog mProgressDialog;

    /**
     * Read from a boolean resource in onCreate before any intent is handled; every request and
     * result path branches on it.
     */
    private boolean mIsStandAloneSearchActivity = false;

    private String mSearchKeyword;

    /**
     * Fallback requests left for empty stand-alone results. With an empty result for "foo", a "*"
     * request is sent and this drops to 1; if that is also empty, another goes out and it drops to
     * 0; a third empty result sends nothing and resets it to 2.
     */
    private int mMaxNumberOfRetries = 2;

    /**
     * Passed as the render callback in handleRefreshResults, so the render result is discarded.
     */
    public static void ignoreRefreshResult(final Object d) {
        ignoreResult(d);
    }

    private static void ignoreResult(final Object d) {
    }

    @Override
    public String getScreenTitle() {
        if (getIntent() == null) {
            return super.getScreenTitle();
        }

        if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
            // Besides returning the title, this assignment stores the query as the current
            // keyword.
            return mSearchKeyword = getIntent().getStringExtra(SearchManager.QUERY);
        } else {
            return super.getScreenTitle();
        }
    }

    private void handleIntent(final Intent intent) {
        showBackButton();

        // In stand-alone mode a non-search intent changes nothing. Otherwise the search runs with
        // the existing keyword, or with "*" if there is none.
        if (!Intent.ACTION_SEARCH.equals(intent.getAction()) && mIsStandAloneSearchActivity) {
            return;
        }

        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            mSearchKeyword = intent.getStringExtra(SearchManager.QUERY);
            if(mSearchKeyword == null) {
                // A search intent without a QUERY extra falls back to its "id" extra.
                mSearchKeyword = intent.getStringExtra("id");
            }

            final String suggestionAuthority = NitroApplication.instance.getApplicationContext().getString(R.string.search_content_provider_authorities);
            final SearchRecentSuggestions suggestions =
                    new SearchRecentSuggestions(this, suggestionAuthority, 3);
            // The query is recorded in the recent-suggestions provider named by the authority
            // resource.
            suggestions.saveRecentQuery(mSearchKeyword, null);
        }

        // The header is filled before the empty-keyword fallback below, so "*" is never written
        // into it.
        if (findViewById(R.id.search_query) != null && !TextUtils.isEmpty(mSearchKeyword)) {
            ((DynamicTextView) findViewById(R.id.search_query)).setContent(mSearchKeyword);
        }

        if (TextUtils.isEmpty(mSearchKeyword)) {
            mSearchKeyword = ALL_VALUES_SEARCH_QUERY;
        }

        refreshSearchResultsView(mSearchKeyword);
        // The root params get the same q and structure params, but not the offset, limit or
        // clickUrlParams of the request itself.
        setRootQueryParams(new HashMap<String, String>() {
            {
                put("q", mSearchKeyword);
                putAll(getStructureQueryParams(mData));
            }
        });

    }

    private void refreshSearchResultsView(final String searchKeyword) {
        // Entries are put in order, so clickUrlParams, added last, override any q, offset, limit
        // or structure parameter with the same key. The page size comes from the default column
        // count.
        final HashMap<String, String> map = APIManager.getCustomParamsForService("structure", new HashMap<String, String>() {
            {
                put("q", searchKeyword);
                put("offset", "0");
                putAll(getStructureQueryParams(mData));

                put("limit", String.valueOf(Utils.getPaginationSize(NitroApplication.instance.getSettingsManager().getDefaultColumnCount())));

                if(mData != null && mData.containsKey("clickUrlParams")) {
                    final HashMap<String, Object> keyValues =
                            Utils.toHashMap(JsonParser.parseString(String.valueOf(mData.get("clickUrlParams"))).getAsJsonObject(), true);
                    final Set<String> keys = keyValues.keySet();
                    for(final String key : keys) {
                        put(key, (String) keyValues.get(key));
                    }
                }
            }
        });

        if (mIsStandAloneSearchActivity) {
            mProgressDialog.show();
        } else {
            DynamicRenderer.showLoadingIndicator(mContainer);
        }

        // The callback lambda captures this keyword and map, so the result handler knows which
        // query and parameters produced the response.
        APIManager.getInstance().performCall(
                "structure",
                "structure",
                (apiCall,
                 extras,
                 data,
                 error,
                 responseCode) -> handleRefreshResults(searchKeyword, map, apiCall, extras, data, error, responseCode),
                Utils.buildRootKey(getString(R.string.structure_search_id)),
                Boolean.TRUE,
                map);
    }

    private void handleRefreshResults(final String searchKeyword,
                                      final HashMap params,
                                      final Call<?> apiCall,
                                      final HashMap extras,
                                      final Object data,
                                      final Object error,
                                      final int responseCode) {

        // The indicator is removed before the outcome is checked, so it disappears on both success
        // and failure.
        if (mIsStandAloneSearchActivity) {
            mProgressDialog.dismiss();
        } else {
            DynamicRenderer.removeLoadingIndicator(mContainer);
        }

        if ( HttpStatus.isSuccess(responseCode) && data != null) {
            RenderableHelpers.publishPageView("Content List Loaded", "Search", "");
            if (!searchKeyword.equals(ALL_VALUES_SEARCH_QUERY)) {
                saveSearchQuery(searchKeyword);
            }


            getRenderDelegate().setJson(data);

            final HashMap<String, Object> dataMap = Utils.toHashMap((JsonObject) data, true);

            // Entries are read from the first child of the first child. When that path is missing
            // they are null, which leaves the header visibility and retry counter unchanged.
            final ArrayList entries = (ArrayList) Utils.getValueByPath(
                    "substructure.0.substructure.0.data.entries", dataMap);
            NitroApplication.instance.getFlavorDelegate()
                    .trackSearchResults(mSearchKeyword, dataMap, entries);

            if (findViewById(R.id.search_query) != null) {
                findViewById(R.id.search_query).setVisibility(Utils.toVisibility(entries != null && entries.size() > 0));
            }
            if (entries != null){
                // The empty result is still rendered below while the fallback request is in
                // flight.
                if (entries.size() == 0 && mIsStandAloneSearchActivity && mMaxNumberOfRetries > 0) {
                    refreshSearchResultsView(ALL_VALUES_SEARCH_QUERY);
                    mMaxNumberOfRetries--;
                } else {
                    mMaxNumberOfRetries = 2;
                }
            }
            // The parameters that produced this response are stored with the rendered content.
            setQueryParameters(params);
            mContainer.setJson(data);
            mContainer.render(Utils.buildRootKey(getString(R.string.structure_search_id)),
                    mIsStandAloneSearchActivity,
                    RenderableSearchResultsActivity::ignoreRefreshResult);
            mSearchView.clearFocus();
            hideProgressIndicator();
        } else {
            // Reached for any non-success status or null data.
            RenderableHelpers.publishPageView("Content List Failed to Load with reason", "Search", "");
            showErrorDialog(R.string.generic_error_title, R.string.generic_error_message);
            hideProgressIndicator();
        }
    }

    private void saveSearchQuery(final String query) {
        if (Utils.getBoolResource("support_search_history", false)) {
            final Property signedIn = NitroApplication.instance.getSettingsManager().signedIn;
            // A null signed-in value counts as signed out, so queries are saved only when the
            // search-history resource is on and the user is signed in.
            if ((Boolean) (signedIn.getValue() != null ? signedIn.getValue() : Boolean.FALSE)) {
                final HashMap map = new HashMap<>();
                map.put("searchQuery", query);
                APIManager.getInstance().performCall(
                                "gatewayUserData",
                                "saveSearchQuery",
                                new ApiResultDispatcher(query, 2),
                        (Object) map);
            }
        }
    }

    /**
     * Public entry point for the save-query result; it only writes to the debug log.
     */
    public static void onSaveSearchQueryResult(final String query, final Call<?> apiCall, final HashMap extras, final Object data, final Object error, final int responseCode) {
        logSaveSearchQueryResult(query, apiCall, extras, data, error, responseCode);
    }

    private static void logSaveSearchQueryResult(final String query, final Call<?> apiCall, final HashMap extras, final Object data, final Object error, final int responseCode) {
        if (HttpStatus.isSuccess(responseCode)) {
            CodecHelper.logDebugFormatted("Search query '%s' saved successfully", query);
        } else {
            // The failure message prefers the error, then the response data, then an empty string.
            CodecHelper.logDebugFormatted("Failed to save query '%s' with error %s", query,
                    error != null ? error.toString() : data != null ? data.toString() : "");
        }
    }

    private boolean launchDetails(final Intent intent) {
        // Returns true only for ACTION_VIEW. The JSON in EXTRA_DATA_KEY either carries a
        // SearchQuery, which reruns the search and fills the search view without submitting, or is
        // dispatched as a clickUrl. In the clickUrl case the activity finishes unless it is
        // stand-alone.
        final boolean isSearchDetails = Intent.ACTION_VIEW.equals(intent.getAction());
        if (isSearchDetails) {
            final String jsonExtras = intent.getStringExtra(SearchManager.EXTRA_DATA_KEY);
            final HashMap<String, Object> jsonMap = Utils.toHashMap(Utils.gson.fromJson(jsonExtras, JsonObject.class), true);

            if (jsonMap.containsKey(SEARCH_QUERY_KEY)) {
                refreshSearchResultsView((String) jsonMap.get(SEARCH_QUERY_KEY));
                mSearchView.setQuery((String) jsonMap.get(SEARCH_QUERY_KEY), false);
            } else {
                Library.handleClickUrl(this, null, "clickUrl", jsonMap);
                if (!mIsStandAloneSearchActivity) {
                    finish();
                }
            }
        }
        return isSearchDetails;
    }

    @Override
    public void renderURL(String url, HashMap data) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout and toolbar are set up before super.onCreate runs.
        setContentView(R.layout.renderable_search_result_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        super.onCreate(savedInstanceState);


        Utils.registerSubscriber(this);

        // This must be read before launchDetails or handleIntent, because both branch on it.
        mIsStandAloneSearchActivity = getResources().getBoolean(R.bool.standalone_search_activity);

        RenderableConstraintLayout parentLayout = findViewById(R.id.parent_layout);
        mContainer = findViewById(R.id.container);
        mSearchView = findViewById(R.id.search_view);
        ImageButton backButton = findViewById(R.id.button_back);
        backButton.setOnClickListener(v -> onBackPressed());

        // A touch anywhere on the parent drops focus and posts keyboard_dismiss with false, which
        // onKeyboaredDismissed handles. Returning false lets the touch carry on to child views.
        parentLayout.setOnTouchListener((View v, MotionEvent event) -> {
            if (getCurrentFocus() != null) {
                mSearchView.clearFocus();
                EventBus.getDefault().post(new NitroEvent("keyboard_dismiss", false));
            }
            return false;
        });

        mSearchView.setVisibility(Utils.toVisibility(mIsStandAloneSearchActivity));

        backButton.setVisibility(Utils.toVisibility(mIsStandAloneSearchActivity));

        // The dialog must exist before handleIntent, because stand-alone requests show it.
        mProgressDialog = DialogUtils.createLoadingDialog(this, LocalizationManager.getInstance().getTranslatedStringById(R.string.loading));

        initDynamicRenderer();

        // An ACTION_VIEW intent is handled entirely by launchDetails, and handleIntent
        // does not run for it.
        if (launchDetails(getIntent())) {
            return;
        }

        handleIntent(getIntent());
    }

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Outside stand-alone mode, the activity restarts itself with the new intent instead of
        // handling it in place.
        if (!mIsStandAloneSearchActivity) {
            finish();
            startActivity(intent);
            return;
        }
        if (launchDetails(intent)) {
            return;
        }

        handleIntent(intent);
    }

    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String searchKeyword = savedInstanceState.getString(SEARCH_QUERY_KEY);
        // A null or empty saved keyword leaves the screen as it is; otherwise the search is rerun.
        if (!TextUtils.isEmpty(mSearchKeyword = searchKeyword)) {
            refreshSearchResultsView(searchKeyword);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SEARCH_QUERY_KEY, mSearchKeyword);
    }

    /**
     * Overload that takes a View and performs the same back handling.
     */
    public void onBackPressed(final View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Published after the default back handling.
        AnalyticsExtensionsKt.publish(AnalyticsExtensionsKt.getPublicationsProvider().getBackFromSearchClickedEvent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKeyboaredDismissed(NitroEvent nitroEvent) {
        if (nitroEvent.getEventType().equals("keyboard_dismiss")) {
            InputMethodManager
                    imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
            // The extra data must be a Boolean. False shows the results and, in stand-alone mode
            // with nothing rendered yet, loads "*"; true hides them while keeping their layout
            // space.
            if (!(Boolean) nitroEvent.getExtraData()) {
                mContainer.setVisibility(View.VISIBLE);

                if (mIsStandAloneSearchActivity && mContainer.getChildCount() == 0) {
                    refreshSearchResultsView(ALL_VALUES_SEARCH_QUERY);
                }

            } else {
                mContainer.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The search requests merge these into their parameter maps, so no parameters is an empty map.
     */
    @Override
    public HashMap<String, String> getStructureQueryParams(final HashMap data) {
        final HashMap<String, String> params = super.getStructureQueryParams(data);
        // Never returns null, because callers call putAll on the result.
        return params != null ? params : new HashMap<String, String>();
    }

    public ArrayList<String> getStructureIds() {
        // Returns a one-element list holding the search structure id.
        return new ArrayList<String>() {{
            add(Utils.getAppString(R.string.structure_search_id));
        }};
    }

    @Override
    public void onStop() {
        super.onStop();
        // This undoes the registration made in onCreate.
        Utils.unregisterSubscriber(this);
    }
}
