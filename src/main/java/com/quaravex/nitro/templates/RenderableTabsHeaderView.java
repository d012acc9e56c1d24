/*
 * Builds a header with two optional image buttons and a tab strip bound to a view pager, all
 * driven by a JSON structure whose "substructure" array describes one tab each. setJson must
 * follow onFinishInflate: it stores the JSON in the render delegate, configures the buttons,
 * creates tabs and lazily built RenderableFragment pages, and sets icons and titles. In
 * right-to-left layouts tabs are added in reverse, and getTabPosition mirrors between tab
 * positions and substructure indexes, with mTabs and ids keyed by substructure index. While
 * attached, the view listens on the EventBus for navigation and app events that select, refresh or
 * enable tabs based on connectivity and restricted-access settings.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.codec.CodecHelper;
import app.render.helpers.RenderableHelpers;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.interfaces.Renderable;
import com.quaravex.nitro.model.NavigationEvent;
import com.quaravex.nitro.model.NitroEvent;
import com.quaravex.nitro.tools.Utils;

import de.o2.android.app.games.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RenderableTabsHeaderView extends RenderableConstraintLayout {

    private DynamicImageButton mDynamicButtonLeft;
    private DynamicImageButton mDynamicButtonRight;
    /**
     * Navigation id per substructure index, filled only for entries whose customProperties carry
     * an "id".
     */
    private SparseArray<String> ids = new SparseArray<>();
    private DynamicTabLayout mTabLayoutView = null;
    private CustomViewPager mViewPager = null;
    /**
     * Fragment cache keyed by substructure index, so each entry's fragment is created once.
     */
    private SparseArray<RenderableFragment> mTabs = new SparseArray<>();
    /**
     * The same list instance is handed to the pager adapter, whose addFragment appends to it.
     */
    private List<RenderableFragment> mFragments = new ArrayList<>();
    private CustomFragmentPagerAdapter mCustomFragmentPagerAdapter = null;
    /**
     * Kept as a string and parsed where used; it names the tab to fall back to when offline or
     * restricted.
     */
    private String mOfflineTabIndex;
    private List<Integer> mRestrictedTabsIndexes;
    TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(final TabLayout.Tab tab) {
            // The tab position is mirrored to a substructure index before the id and fragment
            // lookups.
            String id = ids.get(getTabPosition(tab.getPosition()));
            if (id != null) {
                NavigationEvent event = new NavigationEvent(id);
                // Unsubscribing around the post keeps this view's own onNavigationEvent from
                // receiving the event it is sending; it re-subscribes immediately after.
                Utils.unregisterSubscriber(RenderableTabsHeaderView.this);
                EventBus.getDefault().post(event);
                Utils.registerSubscriber(RenderableTabsHeaderView.this);
            } else {
                CodecHelper.logDebug("onTabSelected: Id is null");
            }
            RenderableFragment renderableFragment = mTabs.get(getTabPosition(tab.getPosition()));
            if (renderableFragment != null && renderableFragment.getRenderDelegate() != null) {
                // Tracking reads the "trackingConfig" key from the selected fragment's
                // data.customProperties.
                final JsonObject data = (JsonObject) Utils.getJsonElementByPath(renderableFragment.getJson(), String.format("%s.%s",
                        "data",
                        "customProperties"));
                RenderableHelpers.trackEventForKey(Utils.toHashMap(data, true), "trackingConfig");
            }
            refreshTab(tab);
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            refreshTab(tab);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }
    };
    private com.google.gson.JsonArray mTabItemsConfigurations = null;

    public RenderableTabsHeaderView(Context context) {
        super(context);
    }

    public RenderableTabsHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RenderableTabsHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Maps between tab position and substructure index; the mapping is its own inverse. With four
     * entries in RTL, 0 becomes 3 and 3 becomes 0; in LTR the value is returned unchanged. Needs
     * mTabItemsConfigurations, so it is valid only after setTabsFragments.
     */
    private int getTabPosition(int position) {
        if(getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            return mTabItemsConfigurations.size() - position - 1;
        }
        return position;
    }

    /**
     * Entry i must describe tab i: the image comes from entries and the title from the adapter's
     * name list at the same index, which is why RTL passes a reversed array.
     */
    private void addTabsIcons(String selectedTabTextColor, com.google.gson.JsonArray entries) {
        for (int i = 0; i < entries.size(); i++) {
            final JsonObject entryAt = entries.get(i).getAsJsonObject();
            final String image =
                    Utils.getJsonElementByPath(entryAt, "data.customProperties.image").getAsString();
            // Inflate custom view
            View view = LayoutInflater.from(getContext()).inflate(R.layout.renderable_custom_tab_item, null);
            ((DynamicImageView) view.findViewById(R.id.tab_image)).setContent(image);
            //Set tab name
            DynamicTextView dynamicTextView = view.findViewById(R.id.tab_title);
            dynamicTextView.setContent(mCustomFragmentPagerAdapter.mTabNames.get(i));
            //Set the text color state list
            ColorStateList ctn = Utils.getColorStateList(selectedTabTextColor);
            dynamicTextView.setTextColor(ctn);
            // Set the custom view to the tab.
            mTabLayoutView.getTabAt(i).setCustomView(view);

        }
    }

    /**
     * Copies the value stored under buttonClickUrlName into a new map under the single key
     * "buttonClickUrl", the key handleClickUrl is given; a null map or missing key yields an empty
     * map.
     */
    private HashMap<String, Object> getButtonClickUrl(final HashMap<String, Object> buttonData, final String buttonClickUrlName) {
        return new HashMap<String, Object>() {{
            if (buttonData != null && buttonData.containsKey(buttonClickUrlName)) {
                put("buttonClickUrl", buttonData.get(buttonClickUrlName));
            }
        }};
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        initDynamicRenderer();
        mDynamicButtonLeft = (DynamicImageButton) findViewById(R.id.button_action_left);
        mDynamicButtonRight = (DynamicImageButton) findViewById(R.id.button_action_right);
        mTabLayoutView = (DynamicTabLayout) findViewById(R.id.tab_layout_container);
        mViewPager = (CustomViewPager) findViewById(R.id.pager);
        // The view must be inflated with a FragmentActivity context, or this cast fails.
        mCustomFragmentPagerAdapter = new CustomFragmentPagerAdapter(((FragmentActivity) getContext()).getSupportFragmentManager(), mFragments);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscription lasts only while attached, pairing with the unregister in
        // onDetachedFromWindow.
        Utils.registerSubscriber(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Utils.unregisterSubscriber(this);
    }

    @Override
    public View getRefreshView() {
        return this;
    }

    @Override
    public View getEmptyView() {
        return findViewById(android.R.id.empty);
    }

    @Override
    public void setJson(Object object) {
        // The delegate is given the JSON first because selectTabWithIndex reads "substructure"
        // back from it while the tabs are built.
        mRenderDelegate.setJson(object);
        JsonObject json = (JsonObject) object;
        setHeaderIcons(json);
        setTabsFragments(json);
        // Registered only after the tabs exist, so selections made while the tabs are being
        // created do not reach the listener.
        mTabLayoutView.addOnTabSelectedListener(onTabSelectedListener);

        // check if the customProperties have the property swipable
        HashMap<String, Object> dataMap = Utils.toHashMap(json, true);
        Object isSwipable = Utils.getValueByPath(String.format("%s.%s.swipable",
                "data",
                "customProperties"), dataMap);
        // Swiping defaults to on; only the exact text "true" or "false" changes it, so a value
        // such as "yes" is logged and swiping stays on.
        mViewPager.setSwipeable(true);
        if(isSwipable != null) {
            if(isSwipable.toString().equals("true") || isSwipable.toString().equals("false")) {
                mViewPager.setSwipeable(Boolean.parseBoolean(isSwipable.toString()));
            } else {
                String eMessage = "Argument \"swipable\" must be \"true\" or \"false\". Received " + isSwipable.toString() + ". Setting to true by default";
                CodecHelper.logErrorFormatted("RenderableTabsNavigation", eMessage);
            }
        }

    }

    private void onLeftButtonClick(final HashMap<String, Object> data, View view) {
        RenderableHelpers.trackEventForKey(data, "leftButtonClickTrackingConfig");
        Library.handleClickUrl(getContext(), this, "buttonClickUrl", getButtonClickUrl(data, "leftButtonClickUrl"));
    }

    /**
     * Returns the cached fragment for a substructure index, or creates and caches one when the
     * index lies within the array; an uncached out-of-range index returns null.
     * "renderRequestQueryParam" holds JSON text that is parsed into an object and passed as a map.
     */
    private RenderableFragment selectTabWithIndex(int index) {
        RenderableFragment fragment = mTabs.get(index);
        final com.google.gson.JsonArray items = mRenderDelegate.getJson().get("substructure").getAsJsonArray();

        if (fragment == null && items.size() > index) {
            final JsonObject json = mRenderDelegate.getJson().get("substructure").getAsJsonArray().get(index).getAsJsonObject();
            final String tabName = json.has("name") ? json.get("name").getAsString() : null;
            final JsonObject customProperties = (JsonObject) Utils.getJsonElementByPath(json, String.format("%s.%s",
                            "data",
                            "customProperties"));
            final JsonObject query = customProperties != null && customProperties.has("renderRequestQueryParam")
                    ? JsonParser.parseString(customProperties.get("renderRequestQueryParam").getAsString()).getAsJsonObject() : null;
            fragment = RenderableFragment.newInstance(getRootStructureName(), tabName, json, query != null ? Utils.toHashMap(query, true) : null);
            mTabs.put(index, fragment);
        }
        return fragment;
    }

    /**
     * The TabLayout's first child is the strip holding one view per tab; the given substructure
     * indexes are mirrored to strip positions before each view is enabled or disabled.
     */
    private void changeTabsClickState(boolean enable, List<Integer> tabsIds) {
        ViewGroup tabStrip = (LinearLayout) mTabLayoutView.getChildAt(0);
        for(Integer tabId : tabsIds) {
            tabStrip.getChildAt(getTabPosition(tabId)).setEnabled(enable);
        }
    }

    /**
     * Applies the same enabled state to every tab view in the strip.
     */
    private void updateTabsClickState(boolean enable) {
        ViewGroup tabStrip = (LinearLayout) mTabLayoutView.getChildAt(0);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(getTabPosition(i)).setEnabled(enable);
        }
    }

    /**
     * When offline at the time of the call, the stored tab is selected and every tab is disabled
     * so the user stays on it.
     */
    public void setOfflineSelectedIndex(String offlineTabIndex) {
        mOfflineTabIndex = offlineTabIndex;
        if(!Utils.isNetworkConnected()) {
            setSelectedTabIndex(mOfflineTabIndex);
            updateTabsClickState(false);
        }
    }

    /**
     * Each element of the JSON array text is turned into an Integer through its string form, and
     * the access rules are applied immediately.
     */
    public void setRestrictedTabsIndexes(String restrictedTabsIndexes) {
        com.google.gson.JsonArray indexes = Utils.parseJsonArray(restrictedTabsIndexes);
        List<Object> objectIndexes = Utils.toArrayList(indexes);
        mRestrictedTabsIndexes = new ArrayList<>();
        for(Object tabIndex: objectIndexes) {
            mRestrictedTabsIndexes.add(Integer.valueOf(String.valueOf(tabIndex)));
        }
        checkRestrictedAccess();
    }


    /**
     * Offline: all tabs disabled and the offline tab selected. Online: all tabs enabled, then, if
     * restricted access is on and a list was set, the listed tabs are disabled and a selection
     * sitting on one of them moves to the offline tab.
     */
    private void checkRestrictedAccess() {
        updateTabsClickState(Utils.isNetworkConnected());
        if(!Utils.isNetworkConnected()) {
            setSelectedTabIndex(mOfflineTabIndex);
        } else if(NitroApplication.instance.getSettingsManager().isRestrictedAccessEnabled() && mRestrictedTabsIndexes != null) {
            changeTabsClickState(false, mRestrictedTabsIndexes);
            if(mRestrictedTabsIndexes.contains(getTabPosition(mTabLayoutView.getSelectedTabPosition()))) {
                // The offline index is a substructure index, so it is mirrored to a tab position
                // before selection.
                setSelectedIndex(getTabPosition(Integer.valueOf(mOfflineTabIndex)));
            }
        }
    }

    /**
     * Only fragments that already exist, have a render delegate and are marked always-reload are
     * reloaded; the tab position is mirrored to look up the cache.
     */
    private void refreshTab(int position) {
        if(mTabs.get(getTabPosition(position)) != null && mTabs.get(getTabPosition(position)).getRenderDelegate() != null && mTabs.get(getTabPosition(position)).isAlwaysReload()) {
            mTabs.get(getTabPosition(position)).refreshWithURL();
        }
    }


    /**
     * Images and click handlers are set only for keys present in data.customProperties; both
     * handlers capture this same params map.
     */
    private void setHeaderIcons(JsonObject json) {
        final HashMap<String, Object> params = Utils.toHashMap((JsonObject) Utils.getJsonElementByPath(json, "data.customProperties"), true);
        if (params.containsKey("leftImage")) {
            mDynamicButtonLeft.setContent(params.get("leftImage"));
        }
        if (params.containsKey("rightImage")) {
            mDynamicButtonRight.setContent(params.get("rightImage"));
        }
        if (params.containsKey("leftButtonClickUrl")) {
            mDynamicButtonLeft.setOnClickListener(view -> onLeftButtonClick(params, view));
        }
        if (params.containsKey("rightButtonClickUrl")) {
            mDynamicButtonRight.setOnClickListener(view -> {
                RenderableHelpers.trackEventForKey(params, "rightButtonClickTrackingConfig");
                Library.handleClickUrl(getContext(), RenderableTabsHeaderView.this, "buttonClickUrl", getButtonClickUrl(params, "rightButtonClickUrl"));
            });
        }
    }

    private void refreshTab(TabLayout.Tab tab) {
        refreshTab(tab.getPosition());
    }

    /**
     * index is a substructure index; the tab's title and optional id come from that entry's
     * data.customProperties, and the tab, page and id are registered in matching order.
     */
    private void addTabsToViewPager(final int index) {
        final com.google.gson.JsonArray items = mTabItemsConfigurations;
        final com.google.gson.JsonElement data = Utils.getJsonElementByPath(items.get(index).getAsJsonObject(), "data.customProperties");
        final com.google.gson.JsonElement label = data != null ? data.getAsJsonObject().get("title") : null;
        final com.google.gson.JsonElement idElement = data != null ? data.getAsJsonObject().get("id") : null;
        final String tabLabel = label != null ? label.getAsString() : null;
        final String id = idElement != null ? idElement.getAsString() : null;
        final TabLayout tabLayout = mTabLayoutView;
        final TabLayout.Tab tab = tabLayout.newTab();
        tab.setText(tabLabel);
        tabLayout.addTab(tab);
        mCustomFragmentPagerAdapter.addFragment(selectTabWithIndex(index), tabLabel);
        if (id != null) {
            ids.put(index, id);
        }
    }

    /**
     * The listener is detached while selecting so a programmatic selection does not post a
     * navigation event, track or refresh; a position with no tab, such as -1, selects nothing.
     */
    private void setSelectedIndex(int tabPosition) {
        final TabLayout.Tab tab = mTabLayoutView.getTabAt(tabPosition);
        if (mTabLayoutView != null) {
            mTabLayoutView.removeOnTabSelectedListener(onTabSelectedListener);
            if (tab != null) {
                tab.select();
            }
            mTabLayoutView.addOnTabSelectedListener(onTabSelectedListener);
        }
    }

    /**
     * A value that is not an integer is logged and the current limit is left as it was.
     */
    public void setOffscreenPageLimit(String offscreenPageLimit) {
        try {
            mViewPager.setOffscreenPageLimit(Integer.parseInt(offscreenPageLimit));
        } catch (NumberFormatException e) {
            CodecHelper.logDebugFormatted("setOffscreenPageLimit %s", e);
        }

    }

    @Override
    public void render(String rootStructureName, Renderable.RenderCallback renderCallback) {
        setRootStructureName(rootStructureName);
        // Reapplies the values from the JSON already held by the delegate under the new root
        // structure name.
        getRenderDelegate().setValuesFromJson(getRenderDelegate().getJson());
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNavigationEvent(NavigationEvent event) {
        // Linear search of the registered ids; the match's substructure index is mirrored to a tab
        // position, and with no match -1 is passed, which selects nothing.
        final String id = event.getId();
        // find the tab index registered for this id, -1 if none
        int tabPosition = -1;
        for (int i = 0; i < ids.size(); i++) {
            if (ids.valueAt(i).equals(id)) {
                tabPosition = getTabPosition(ids.keyAt(i));
                break;
            }
        }
        setSelectedIndex(tabPosition);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNitroEventReceived(NitroEvent event) {
        String eventType = event.getEventType();
        switch (eventType) {
            case "article_delete":
            case "download_cancel":
            case "download_finish":
                refreshTab(Integer.valueOf(mOfflineTabIndex));
                break;
            case "connectivity_change":
            case "restricted_access":
                checkRestrictedAccess();
                break;
            case "header_tab_navigation":
                if(Utils.isNetworkConnected()) {
                    // true moves to getCount(), one past the last page, which ViewPager clamps to
                    // the last page; false moves to the first.
                    final int position = ((boolean) event.getExtraData())
                            ? mCustomFragmentPagerAdapter.getCount()
                            : 0;
                    mViewPager.setCurrentItem(position);
                }
                break;
        }
    }

    /**
     * Selection requests are ignored while offline, leaving the offline tab in place.
     */
    public void setSelectedIndex(String tabIndex) {
        if(Utils.isNetworkConnected()) {
            setSelectedTabIndex(tabIndex);
        }
    }

    private void setSelectedTabIndex(String offlineTabIndex) {
        try {
            setSelectedIndex(Integer.parseInt(offlineTabIndex));
        } catch (NumberFormatException e) {
            CodecHelper.logWarning("setSelectedIndex: failed to parse number");
        }
    }

    /**
     * Keeps fragments and names in parallel lists; addFragment appends to both, so an index into
     * one matches the other.
     */
    public class CustomFragmentPagerAdapter extends FragmentPagerAdapter {
        private List<RenderableFragment> mFragments;
        private List<String> mTabNames;

        public CustomFragmentPagerAdapter(FragmentManager fm, List<RenderableFragment> fragments) {
            super(fm);
            mFragments = fragments;
            mTabNames = new ArrayList<>();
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
        public CharSequence getPageTitle(int position) {
            return Utils.formatTitle(mTabNames.get(position));
        }
    }

    private void setTabsFragments(JsonObject json) {
        // load and configure the tab titles and icons
        com.google.gson.JsonArray tabEntries = json.get("substructure").getAsJsonArray();
        mTabItemsConfigurations = tabEntries;
        for (int i = 0; i < mTabItemsConfigurations.size(); i++) {
            addTabsToViewPager(getTabPosition(i));
        }
        mViewPager.setAdapter(mCustomFragmentPagerAdapter);
        mTabLayoutView.setupWithViewPager(mViewPager);
        final String selectedTabTextColor =
                Utils.getJsonElementByPath(json, "data.customProperties.selectedTabTextColor").getAsString();
        if(getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            // Change the layout to LTR. This way we can work with the tab icons the same way without the need for adjustments.
            mTabLayoutView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            // In RTL the pages hold the entries in reverse, so jumping to the end shows the first
            // entry; with three entries pages hold 2, 1, 0 and item 3 clamps to page 2, entry 0.
            mViewPager.setCurrentItem(mCustomFragmentPagerAdapter.getCount());

            // Change the tab items configurations so we can get them in the proper order once we load the tab icons.
            final com.google.gson.JsonArray reversedEntries = mTabItemsConfigurations;
            final com.google.gson.JsonArray reversedCopy = new com.google.gson.JsonArray();
            // Walks from the last element down to index 0, building a reversed array so
            // addTabsIcons reads entries in the same order the tabs were added.
            for (int i = reversedEntries.size(); --i >= 0;) {
                reversedCopy.add(reversedEntries.get(i));
            }
            mTabItemsConfigurations = reversedCopy;
        }
        addTabsIcons(selectedTabTextColor, mTabItemsConfigurations);
    }
}
