/*
 * Builds one tab and one RenderableFragment for each item of its JSON "substructure", and shows
 * the fragments in a view pager through the inner pager adapter. onFinishInflate must run before
 * setJson, because setJson and the setters use the tab layout and pager found there; setJson then
 * clears all per-tab state, picks a fragment manager and creates the tabs and fragments. Tab
 * clicks, the action-bar logo event and NavigationEvents from the bus all lead to selecting a tab
 * and, after a delay, refreshing its fragment. Focus goes to the selected fragment through
 * onCapturedFocus, which runs again after layout once every fragment reports that it has rendered.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaravex.nitro.interfaces.Renderable;
import com.quaravex.nitro.model.NavigationEvent;
import com.quaravex.nitro.tools.Utils;

import de.o2.android.app.games.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.codec.CodecHelper;
import app.render.helpers.RenderableHelpers;

public class RenderableTabsNavigationView extends RenderableLinearLayout {
    private static final String TAG = RenderableTabsNavigationView.class.getSimpleName();
    /**
     * Dotted path into this view's JSON; its string value names the enclosing fragment whose child
     * manager should host the pages.
     */
    private static final String FRAGMENT_STRUCTURE_NAME_PATH = "data.customProperties.fragmentStructureName";
    /**
     * Created anew on every setJson; it adds pages into mFragments, the same list object this view
     * holds.
     */
    private CustomFragmentPagerAdapter mCustomFragmentPagerAdapter = null;
    protected List<RenderableFragment> mFragments = new ArrayList<>();
    /**
     * The activity's support manager, or the child manager of the matched enclosing fragment.
     */
    protected FragmentManager fragmentManager;

    /**
     * Maps tab position to the id from the tab's customProperties.id; tabs without an id have no
     * entry, so stored values are never null.
     */
    private SparseArray<String> ids = new SparseArray<>();

    /**
     * Stays null until setHomeTabIndex gets an integer string; while null the logo click does
     * nothing.
     */
    private Integer mHomeTabIndex = null;
    private DynamicTabLayout mTabLayoutView = null;
    private CustomViewPager mViewPager = null;
    private View mTabsUnderline = null;
    private JsonArray mTabItemsConfigurations = null;
    /**
     * Cache of fragments by tab position, filled by selectTabWithIndex, so each position gets at
     * most one fragment per setJson.
     */
    private SparseArray<RenderableFragment> mTabs = new SparseArray<>();
    /**
     * Tab position to that tab's customProperties object, which may be null; read by
     * trackTabClick.
     */
    private HashMap<Integer, Object> tabCustomProperties = new HashMap<>();


    public RenderableTabsNavigationView(Context context) {
        super(context);
    }

    public RenderableTabsNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RenderableTabsNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public View getEmptyView() {
        // Searches this view's descendants, so it is null if the inflated layout has no view with
        // that id.
        return findViewById(android.R.id.empty);
    }

    @Override
    public View getRefreshView() {
        return this;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActionBarLogoClickEvent(ActionBarLogoClickEvent event) {
        if (mHomeTabIndex != null) {
            setSelectedIndex(mHomeTabIndex);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the unregister in onDetachedFromWindow, so bus events only reach this view
        // while it is attached.
        Utils.registerSubscriber(this);
    }

    @Override
    public void onCapturedFocus() {

        // Focus is recorded even when no tab is selected and the method returns early.
        setInFocus(true);

        // Gives -1 when the layout has no selected tab, for instance before any tabs exist.
        int selectedPosition = mTabLayoutView.getSelectedTabPosition();
        if (selectedPosition < 0) {
            return;
        }

        RenderableFragment fragment = mTabs.get(selectedPosition);
        // A fragment that does not handle focus is reported as null, so focus is not passed into
        // it.
        if (fragment != null && fragment.isFocusHandlingEnabled()) {
            onNewFocusCaptured(fragment);
        } else {
            onNewFocusCaptured(null);
        }

    }


    private CustomFragmentPagerAdapter createCustomFragmentPagerAdapter(JsonObject json) {
        // The cast requires the view's context to be a FragmentActivity; any other context throws
        // ClassCastException.
        fragmentManager = ((FragmentActivity) getContext()).getSupportFragmentManager();
        JsonElement element = Utils.getJsonElementByPath(json, FRAGMENT_STRUCTURE_NAME_PATH);

        if (element != null) {
            RenderableFragment fragment = null;
            // Walks from the most recently added fragment backwards and takes the first
            // RenderableFragment whose structure name matches; e.g. with fragments [A "home", B
            // "x"] and the value "home", index 1 (B) fails and index 0 (A) wins.
            for (int i = fragmentManager.getFragments().size() - 1; i >= 0; i--) {

                if (fragmentManager.getFragments().get(i) instanceof RenderableFragment) {
                    RenderableFragment candidate = (RenderableFragment) fragmentManager.getFragments().get(i);
                    if (element.getAsString().equals(candidate.getStructureName())) {
                        fragment = candidate;
                        break;
                    }
                }
            }


            if (fragment != null) {
                // Pages become children of the matched fragment, so they live and die with it.
                fragmentManager = fragment.getChildFragmentManager();

                return new CustomFragmentPagerAdapter(fragmentManager, mFragments);
            }
        }

        // Reached when the path is absent or no fragment matches; pages then sit directly in the
        // activity's manager.
        return new CustomFragmentPagerAdapter(fragmentManager, mFragments);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Utils.unregisterSubscriber(this);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // initDynamicRenderer runs before the view lookups below, which all later setters and
        // setJson rely on.
        initDynamicRenderer();
        mTabLayoutView = findViewById(R.id.tab_layout_container);
        mViewPager = findViewById(R.id.pager);
        mTabsUnderline = findViewById(R.id.tabs_underline);

        mTabLayoutView.addOnTabSelectedListener(onTabSelectedListener);

        // Swiping between pages is off until setSwipable turns it on.
        mViewPager.setSwipeable(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNavigationEvent(NavigationEvent event) {
        String id = event.getId();
        // find the tab index registered for the event's id, -1 if none
        int tabIndex = -1;
        for (int i = 0; i < ids.size(); i++) {
            if (ids.valueAt(i).equals(id)) {
                tabIndex = ids.keyAt(i);
                break;
            }
        }
        // With -1, getTabAt returns null so nothing is selected, and the delayed refresh finds no
        // fragment and does nothing.
        setSelectedIndex(tabIndex);
        renderTab(tabIndex);
    }

    @Override
    public void render(String rootStructureName, Renderable.RenderCallback callback) {

        setRootStructureName(rootStructureName);

        // Structure name and id come from the JSON given earlier through setJson; either is null
        // when the key is absent.
        final String structureName = getRenderDelegate().getJson().has("name")
                ? getRenderDelegate().getJson().get("name").getAsString() : null;

        final String structureId = getRenderDelegate().getJson().has("id")
                ? getRenderDelegate().getJson().get("id").getAsString() : null;

        setStructureName(structureName);
        setStructureId(structureId);

        getRenderDelegate().setValuesFromJson(getRenderDelegate().getJson());

        // Only reaches tab views that exist at this moment.
        Utils.applyFontRecursive(mTabLayoutView, getResources().getString(R.string.CUSTOM_TAB_FONT));
    }

    // ----------------------------------------------------------
    // ----------------- Property Setters -----------------------
    // ----------------------------------------------------------

    /**
     * Tabs Setters
     */
    public void setHomeTabIndex(String homeTabIndex) {
        // Empty or non-integer input keeps the previous home index.
        if (!TextUtils.isEmpty(homeTabIndex) && Utils.isIntegerString(homeTabIndex)) {
            this.mHomeTabIndex = Integer.parseInt(homeTabIndex);
        }
    }

    public void setIndicatorColor(String colorId) {
        try {
            // parseColor takes "#RRGGBB", "#AARRGGBB" or a named color; anything else is logged
            // and the current color stays.
            mTabLayoutView.setSelectedTabIndicatorColor(Color.parseColor(colorId));
        } catch (IllegalArgumentException e) {
            CodecHelper.logWarningWithException("Invalid Tab background color value", e);
        }
    }

    public void setIndicatorDrawable(String indicatorDrawableName) {
        final int resourceId = Utils.getDrawableResourceId(indicatorDrawableName);
        mTabLayoutView.setSelectedTabIndicator(resourceId);
    }

    public void setIndicatorHeight(String indicatorHeightStr) {
        if (TextUtils.isEmpty(indicatorHeightStr)) {
            return;
        }

        // Value is in dp; non-numeric text is not caught here, so the NumberFormatException
        // reaches the caller.
        final int heightDp = Integer.parseInt(indicatorHeightStr);
        final int heightPx = Utils.dpToPx(heightDp);
        mTabLayoutView.setSelectedTabIndicatorHeight(heightPx);
    }

    @Override
    public void setJson(Object json) {
        mRenderDelegate.setJson(json);
        // The cast requires a JsonObject.
        JsonObject jsonObject = (JsonObject) json;
        // All per-tab state is cleared before rebuilding, so positions from a previous structure
        // cannot mix with the new ones.
        mFragments.clear();
        mTabs.clear();
        ids.clear();
        tabCustomProperties.clear();
        // The adapter must exist before setTabsFragments, which adds every page to it.
        mCustomFragmentPagerAdapter = createCustomFragmentPagerAdapter(jsonObject);
        setTabsFragments(jsonObject);

    }

    public void setOffscreenPageLimit(String limitStr) {
        try {
            // Number of pages kept alive on each side of the current one; a non-integer is logged
            // and ignored.
            mViewPager.setOffscreenPageLimit(Integer.parseInt(limitStr));
        } catch (NumberFormatException e) {
            CodecHelper.logWarningWithException("offscreenPageLimit is not a valid int", e);
        }
    }

    public void setSwipable(String swipeableStr) {
        // Missing or unparseable text means not swipeable.
        boolean swipeable = Utils.parseBooleanString(swipeableStr, false);
        mViewPager.setSwipeable(swipeable);
    }

    public void setTabBackgroundColor(String colorId) {
        try {
            mTabLayoutView.setBackgroundColor(Color.parseColor(colorId));
        } catch (IllegalArgumentException e) {
            CodecHelper.logWarningWithException("Invalid Tab background color value", e);
        }
    }

    public void setTabBackgroundDrawable(String backgroundDrawableName) {
        final int resourceId = Utils.getDrawableResourceId(backgroundDrawableName);
        mTabLayoutView.setBackground(getResources().getDrawable(resourceId));
    }

    public void setTabGravity(String gravityName) {
        if (!TextUtils.isEmpty(gravityName)) {
            // gravityName must be the name of a static field of TabLayout, e.g. "GRAVITY_CENTER";
            // if the lookup yields null the gravity is unchanged.
            final Integer gravityFieldValue = (Integer) Utils.getStaticFieldValue(TabLayout.class, gravityName);
            if (gravityFieldValue != null) {
                mTabLayoutView.setTabGravity(gravityFieldValue);
            }
        }
    }

    public void setTabIndicatorFullWidth(String fullWidth) {
        if (TextUtils.isEmpty(fullWidth)) {
            return;
        }
        mTabLayoutView.setTabIndicatorFullWidth(Utils.parseBooleanString(fullWidth, true));
    }

    public void setTabMode(String modeName) {
        if (!TextUtils.isEmpty(modeName)) {
            // Same lookup as for gravity, e.g. "MODE_SCROLLABLE"; a null result leaves the mode
            // unchanged.
            final Integer tabModeFieldValue = (Integer) Utils.getStaticFieldValue(TabLayout.class, modeName);
            if (tabModeFieldValue != null) {
                mTabLayoutView.setTabMode(tabModeFieldValue);
            }
        }
    }

    public void setTabPaddingLeft(String paddingLeftStr) {
        if (!TextUtils.isEmpty(paddingLeftStr)) {
            // Value is in dp and becomes start padding, left in left-to-right layouts.
            final int paddingLeftDp = Integer.parseInt(paddingLeftStr);
            Utils.setStartPaddingDp(paddingLeftDp, mTabLayoutView);
        }
    }

    public void setTabPaddingRight(String paddingRightStr) {
        if (!TextUtils.isEmpty(paddingRightStr)) {
            final int paddingRightDp = Integer.parseInt(paddingRightStr);
            Utils.setEndPaddingDp(paddingRightDp, mTabLayoutView);
        }
    }

    public void setTabRippleColor(String rippleColor) {
        try {
            // One color for all ripple states; an invalid string is logged and ignored.
            mTabLayoutView.setTabRippleColor(ColorStateList.valueOf(Color.parseColor(rippleColor)));
        } catch (IllegalArgumentException e) {
            CodecHelper.logWarningWithException("Invalid Tab tabRippleColor color value", e);
        }
    }

    public void setTabsUnderlineVisibility(String visible) {
        // Anything not parsed as true hides the underline.
        boolean visibility = Utils.parseBooleanString(visible, false);
        mTabsUnderline.setVisibility(Utils.toVisibility(visibility));
    }

    private void renderTab(final int index) {
        // The no-argument Handler posts to the current thread's looper; mTabs is read when the 200
        // ms delay ends, so a setJson in between changes which fragment, if any, is refreshed.
        new Handler().postDelayed(() -> {
            refreshTabAt(index);
        }, 200);
    }

    public class CustomFragmentPagerAdapter extends FragmentPagerAdapter {

        /**
         * Kept parallel to mFragments by position; addFragment appends to both so they stay
         * aligned.
         */
        private List<String> mTabNames;
        private List<RenderableFragment> mFragments;

        public CustomFragmentPagerAdapter(FragmentManager fragmentManager, List<RenderableFragment> fragments) {
            // Only the visible page's fragment is resumed; the other pages stop at started.
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            mFragments = fragments;
            mTabNames = new ArrayList<String>();
        }

        public void addFragment(RenderableFragment fragment, String tabName) {
            mFragments.add(fragment);
            mTabNames.add(tabName);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Reports every page as gone when the data set changes, so the pager rebuilds all
            // pages.
            return POSITION_NONE;
        }

        @Override
        public long getItemId(int position) {
            // A page is known by its fragment: a structure rendered anew gets its own pages, not those
            // of the fragments the manager still holds for the structure it replaced.
            return System.identityHashCode(mFragments.get(position));
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // The tab layout takes tab labels from here when it is set up with the pager; a tab
            // without a title gets null.
            return Utils.toCharSequence(mTabNames.get(position));
        }
    }

    /**
     * One instance per setJson counts render completions against the number of substructure items.
     */
    public class FragmentRenderCallback implements RenderableFragment.FragmentRenderedCallback {
        private int numOfFragments;
        private int numOfRenderedFragments;

        public FragmentRenderCallback(int numOfFragments) {
            this.numOfFragments = numOfFragments;
        }

        @Override
        public void onRenderingFinished(RenderableFragment fragment) {
            // Detaching first means a fragment that renders again later is not counted twice.
            fragment.setFragmentRenderedCallback(null);
            numOfRenderedFragments++;

            // For 3 tabs, the third completion makes 3 == 3; focus is recaptured once after the
            // next layout, and the listener removes itself. If the view is not in focus at that
            // moment, nothing happens.
            if (numOfFragments == numOfRenderedFragments) {
                if (isInFocus()) {
                    getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            RenderableTabsNavigationView.this.onCapturedFocus();
                            getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });

                }
            }

        }
    }

    private void refreshTabAt(int index) {
        // Missing positions, including -1, are a no-op.
        RenderableFragment fragment = mTabs.get(index);
        if (fragment != null) {
            fragment.refreshCurrentTab();
        }

    }

    private RenderableFragment selectTabWithIndex(int index) {

        RenderableFragment fragment = mTabs.get(index);
        // Requires "substructure" to be a JSON array in this view's JSON.
        JsonArray substructure = mRenderDelegate.getJson().get("substructure").getAsJsonArray();

        // Returns the cached fragment, creates one for an in-range index, or returns null for an
        // index past the array with nothing cached.
        if (fragment == null && substructure.size() > index) {

            JsonObject jsonObject = mRenderDelegate.getJson().get("substructure")
                    .getAsJsonArray().get(index).getAsJsonObject();

            String structureName = null;
            String structureId = null;

            if (jsonObject.has("name")) {
                structureName = jsonObject.get("name").getAsString();
            }

            if (jsonObject.has("id")) {
                structureId = jsonObject.get("id").getAsString();
            }

            final JsonObject customProperties =
                    (JsonObject) Utils.getJsonElementByPath(jsonObject, String.format("%s.%s", "data", "customProperties"));

            // Stored even when null, so every created tab has an entry for trackTabClick.
            tabCustomProperties.put(index, customProperties);
            JsonObject renderRequestQueryParam = null;
            JsonObject propertyQueryParams = null;
            // parse render request query params custom property
            if (customProperties != null && customProperties.has("renderRequestQueryParam")) {
                // The property holds JSON object text inside a string, e.g. "{\"page\":\"1\"}";
                // text that is not a JSON object throws here.
                renderRequestQueryParam = JsonParser.parseString(customProperties.get("renderRequestQueryParam").getAsString()).getAsJsonObject();
            }


            // parse property render request query params
            if (customProperties != null && customProperties.has("propertyQueryParams")) {
                propertyQueryParams = JsonParser.parseString(customProperties.get("propertyQueryParams").getAsString()).getAsJsonObject();
            }

            // Query param objects are passed as maps, or null when the property is absent.
            fragment = RenderableFragment.newInstance(getRootStructureName(),
                    structureName,
                    structureId,
                    jsonObject,
                    renderRequestQueryParam == null ? null : Utils.toHashMap(renderRequestQueryParam, true),
                    propertyQueryParams == null ? null : Utils.toHashMap(propertyQueryParams, true));
            mTabs.put(index, fragment);
        }
        return fragment;
    }


    TabLayout.OnTabSelectedListener onTabSelectedListener =
            new TabLayout.OnTabSelectedListener() {

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    String id = ids.get(tab.getPosition());


                    // Tracking runs for every selection, with or without an id.
                    trackTabClick(tab.getPosition());

                    if (id != null) {
                        renderTab(tab.getPosition());
                        NavigationEvent navigationEvent = new NavigationEvent(id);
                        // This view is taken off the bus around the post so its own
                        // onNavigationEvent does not react to the event it sends.
                        Utils.unregisterSubscriber( RenderableTabsNavigationView.this );
                        EventBus.getDefault().post(navigationEvent);
                        Utils.registerSubscriber( RenderableTabsNavigationView.this );

                    } else {
                        Log.w(TAG, "onTabSelected: Id is null");
                    }

                    // Focus follows the newly selected tab's fragment.
                    if (RenderableTabsNavigationView.this.isInFocus()) {
                        RenderableTabsNavigationView.this.onCapturedFocus();
                    }

                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }
            };

    private void setSelectedIndex(int index) {
        TabLayout.Tab tab = mTabLayoutView.getTabAt(index);

        if (mTabLayoutView != null) {
            // The listener is removed while selecting so a programmatic selection neither tracks,
            // refreshes nor posts an event.
            mTabLayoutView.removeOnTabSelectedListener(onTabSelectedListener);
            // An out-of-range index gives a null tab, so nothing is selected, but focus is still
            // recaptured.
            if (tab != null) {
                tab.select();
            }
            mTabLayoutView.addOnTabSelectedListener(onTabSelectedListener);
            if (isInFocus()) {
                onCapturedFocus();
            }
        }
    }

    /**
     * Creates a tab and its fragment for every substructure item.
     * If the custom property selectedTabTextColor is set, every tab gets a custom view
     * with its image and a title in that color.
     *
     * @param jsonObject the json object of this view
     */
    private void setTabsFragments(JsonObject jsonObject) {
        // Requires "substructure" to be an array; its size fixes how many render completions the
        // callback waits for.
        mTabItemsConfigurations = jsonObject.get("substructure").getAsJsonArray();
        FragmentRenderCallback callback = new FragmentRenderCallback(mTabItemsConfigurations.size());

        JsonArray children = mTabItemsConfigurations;
        for (int i = 0; i < children.size(); i++) {

            JsonObject object = children.get(i).getAsJsonObject();
            String name = null;
            String id = null;
            JsonElement customPropertiesElement = Utils.getJsonElementByPath(object, "data." + "customProperties");

            JsonElement titleElement = null;
            JsonElement idElement = null;
            if (customPropertiesElement != null) {
                titleElement = customPropertiesElement.getAsJsonObject().get("title");
                idElement = customPropertiesElement.getAsJsonObject().get("id");
            }

            if (titleElement != null) {
                name = titleElement.getAsString();
            }

            if (idElement != null) {
                id = idElement.getAsString();
            }

            // Title comes from the item's customProperties.title and may be null.
            TabLayout.Tab tab = mTabLayoutView.newTab();
            tab.setText(name);
            mTabLayoutView.addTab(tab);

            // Never null here: mTabs was just cleared and i is within the array, so a new fragment
            // is created and cached.
            RenderableFragment fragment = selectTabWithIndex(i);
            fragment.setFragmentRenderedCallback(callback);
            mCustomFragmentPagerAdapter.addFragment(fragment, name);
            if (id != null) {
                ids.put(i, id);
            }
        }

        mViewPager.setAdapter(mCustomFragmentPagerAdapter);
        // setupWithViewPager removes the tabs added above and recreates them from the adapter's
        // page titles, which is why custom views are set only after this call.
        mTabLayoutView.setupWithViewPager(mViewPager);
        // When the view's selectedTabTextColor is set, every tab item must have
        // customProperties.image, or getAsString is called on null.
        if (Utils.getJsonElementByPath(jsonObject, "data." + "customProperties.selectedTabTextColor") != null) {

            String textColor = Utils.getJsonElementByPath(jsonObject, "data." + "customProperties.selectedTabTextColor").getAsString();
            for (int i = 0; i < mTabItemsConfigurations.size(); i++) {
                String image = Utils.getJsonElementByPath(mTabItemsConfigurations.get(i).getAsJsonObject(), "data." + "customProperties.image").getAsString();
                // Inflated without a parent; the tab becomes its parent through setCustomView.
                View customLayout = LayoutInflater.from(getContext()).inflate(R.layout.renderable_custom_tab_item, null);
                DynamicImageView imageView = customLayout.findViewById(R.id.tab_image);
                imageView.setContent(image);
                DynamicTextView textView = customLayout.findViewById(R.id.tab_title);
                textView.setContent(mCustomFragmentPagerAdapter.mTabNames.get(i));
                // The same color string from this view's properties is used for every tab title.
                textView.setTextColor(Utils.getColorStateList(textColor));
                TabLayout.Tab tab = mTabLayoutView.getTabAt(i);
                tab.setCustomView(customLayout);
            }
        }
        
    }

    public void trackTabClick(int position) {
        // Null when the position has no created tab or the tab had no customProperties.
        JsonObject customProperties = (JsonObject) tabCustomProperties.get(position);
        if (customProperties == null) {
            return;
        }

        JsonElement trackingConfigElement = customProperties.get("trackingConfig");
        if(trackingConfigElement == null){
            return;
        }

        // trackingConfig holds JSON text inside a string, which is turned into a map before
        // dispatch.
        RenderableHelpers.dispatchTracking(this, Utils.parseJsonToMap(trackingConfigElement.getAsString()));
    }

    public void setSelectedIndex(String index) {
        try {
            // Non-numeric text is logged and the selection stays as it was.
            int tabIndex = Integer.parseInt(index);
            setSelectedIndex(tabIndex);
        } catch (NumberFormatException nfe) {
            Log.w(TAG, "setSelectedIndex: failed to parse number");
        }
    }

}
