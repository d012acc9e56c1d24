/*
 * Builds a bottom tab bar from the "substructure" array of its JSON, with one menu item per entry
 * whose item id is the entry's index. It creates a RenderableFragment for each tab when that tab
 * is first chosen, caches it, and swaps it into the tab container. A selection goes from the menu
 * listener to onMenuItemSelected, then selectTabWithIndex, then handleTabPrerequisites. On the
 * first pass that check disables the item and runs an asynchronous prerequisite test, and a
 * passing result selects the item again so the second pass commits the fragment. Connectivity, an
 * optional offline tab and restricted-access indexes decide which items are enabled. Event-bus
 * events, received while attached, refresh tabs, switch tabs or update the activity's overlay
 * banner.
 */
package com.quaravex.nitro.templates;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.interfaces.Renderable;
import com.quaravex.nitro.model.NitroEvent;
import com.quaravex.nitro.tools.AccessLevel;
import com.quaravex.nitro.tools.Property;
import com.quaravex.nitro.tools.Utils;
import com.quaravex.nitro.tutorial.EnableTutorialEvent;

import de.o2.android.app.games.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RenderableBottomNavigationView extends RenderableConstraintLayout {
    private static final String BANNER_OVERLAY_TAG = "overlayBanner";

    private BottomNavigationView mBottomNavigationView = null;
    private FrameLayout mContainer = null;
    /**
     * Tab fragments cached by menu item id, which equals the index into "substructure", so each
     * tab is created at most once and then reused.
     */
    private HashMap<Integer, RenderableFragment> mTabs = new HashMap<Integer, RenderableFragment>();
    private RenderableOverlayBanner  mBannerView;

    /**
     * One-shot flag: false sends a selection through the asynchronous prerequisite check, and true
     * lets the next selection commit. selectTabWithIndex resets it after each pass, so every new
     * selection is checked again.
     */
    private boolean isPrerequisitesSatisfied = false;

    public RenderableBottomNavigationView(Context context) {
        super(context);
        _init();
    }

    public RenderableBottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _init();
    }

    public RenderableBottomNavigationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        _init();
    }

    private void _init() {
    }

    @Override
    public void finalize() throws Throwable
    {
        super.finalize();

        // Makes the same unregister call as onDetachedFromWindow, for a view that is collected
        // without being detached.
        Utils.unregisterSubscriber(this);
    }

    @Override
    @Nullable
    public View getEmptyView() {
        return this.findViewById(android.R.id.empty);
    }

    @Override
    @NonNull
    public View getRefreshView() {
        return this;
    }

    /**
     * @return the currently selected index
     */
    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    /**
     * Stays null until setMenu runs; setSelectedIndex(int) reads its size, so it must not be
     * called earlier.
     */
    JsonArray mMenuItemConfigurations = null;
    FragmentRenderCallback tabRenderedCallback = null;

    /**
     * Reads each entry's data.customProperties "title" (translated) and "image" (a drawable
     * resource name). Items are appended to whatever the menu already holds, so calling this twice
     * adds duplicate items.
     */
    public void setMenu(JsonObject menuItems) {
        Menu menu = this.mBottomNavigationView.getMenu();
        mMenuItemConfigurations = menuItems.get("substructure").getAsJsonArray();


        tabRenderedCallback = new FragmentRenderCallback(mMenuItemConfigurations.size());

        for(int itemIndex = 0; itemIndex < mMenuItemConfigurations.size(); itemIndex++) {

            JsonObject itemConfiguration = mMenuItemConfigurations.get(itemIndex).getAsJsonObject();
            JsonObject menuItemData = itemConfiguration.get("data").getAsJsonObject();

            JsonObject propertiesCustomProperties = menuItemData.get("customProperties").getAsJsonObject();

            // The item id is the loop index, which lets onMenuItemSelected pass item.getItemId()
            // straight to selectTabWithIndex as a "substructure" index.
            MenuItem item = menu.add(Menu.NONE, itemIndex, Menu.NONE, Utils.translate(propertiesCustomProperties.get("title").getAsString()));
            item.setIcon(Utils.getDrawableResourceId(propertiesCustomProperties.get("image").getAsString()));
        }
    }

    @Override
    public void setJson(final Object jsonObject) {
        // The menu is built from the passed object, while tab creation and prerequisites later
        // read "substructure" from the render delegate's JSON, so both need the same structure.
        setMenu((JsonObject)jsonObject);
        mRenderDelegate.setJson(jsonObject);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        initDynamicRenderer();
        this.mBottomNavigationView = (BottomNavigationView)this.findViewById(R.id.tab_bar);
        // Every tap, and every programmatic setSelectedItemId, goes through onMenuItemSelected. A
        // false return leaves the item unselected.
        this.mBottomNavigationView.setOnNavigationItemSelectedListener(item -> onMenuItemSelected(item));
        this.mContainer = (FrameLayout)this.findViewById(R.id.tab_container);
        // No tab has been created yet during inflation, so mTabs gives null here and the fragment
        // overload of handleBannerOverlay does nothing.
        handleBannerOverlay(mTabs.get(mSelectedIndex));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Utils.registerSubscriber(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        Utils.unregisterSubscriber(this);
        super.onDetachedFromWindow();
    }

    /**
     * Counts finished tab renders. When the view is in focus it delays onCapturedFocus until the
     * next layout pass, so focus goes to a laid-out tab.
     */
    public class FragmentRenderCallback implements RenderableFragment.FragmentRenderedCallback {
        private int numOfRenderedFragments;
        private int numOfFragments;

        public FragmentRenderCallback(int numOfFragments) {
            this.numOfFragments = numOfFragments;
        }

        @Override
        public void onRenderingFinished(RenderableFragment fragment) {
            // The callback is removed from the fragment so each fragment is counted only once.
            fragment.setFragmentRenderedCallback(null);
            numOfRenderedFragments++;
            if(RenderableBottomNavigationView.this.isInFocus()) {
                RenderableBottomNavigationView.this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        RenderableBottomNavigationView.this.onCapturedFocus();
                        // The listener removes itself after its first run, so each finished render
                        // triggers at most one focus capture.
                        RenderableBottomNavigationView.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });

            }
        }
    }

    @Override
    public void onCapturedFocus() {
        setInFocus(true);
        // Focus is passed on only when the selected tab exists and its render delegate is set.
        // Otherwise the view is marked in focus and nothing more happens.
        if(mSelectedIndex < 0) {
            return;
        }

        RenderableFragment activeTab = mTabs.get(mSelectedIndex);
        if(activeTab == null || activeTab.getRenderDelegate() == null) {
            return;
        }

        // A tab that turns off focus handling makes this view report null as the newly focused
        // element.
        if(activeTab.isFocusHandlingEnabled() == false) {
            onNewFocusCaptured(null);
        } else {
            onNewFocusCaptured(activeTab);
        }
    }

    @Override
    public void render(String rootStructureName, @Nullable Renderable.RenderCallback callback) {
        // The structure name comes from the delegate JSON's optional "name" key and is null when
        // that key is absent.
        setRootStructureName(rootStructureName);
        setStructureName(
                getRenderDelegate().getJson().has("name") ? getRenderDelegate().getJson().get("name").getAsString() : null
        );

        getRenderDelegate().setValuesFromJson(getRenderDelegate().getJson());
    }

    /******** NITRO ELEMENT CALLBACK **********/

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNitroEventReceived(NitroEvent event) {
        switch (event.getEventType()) {
            case "article_delete": {
                // mOfflineTabIndex is stored as a string, so it is parsed here. refreshTab(int)
                // reloads only a created tab that has a delegate and is marked always-reload.
                refreshTab(Integer.parseInt(mOfflineTabIndex));

                break;
            }
            case "connectivity_change": {
                checkRestrictedAccess(); // check for locked access...
                break;
            }
            case "header_tab_navigation":
                if(Utils.isNetworkConnected()) {
                    // Extra data of true jumps to the last item and anything else to the first.
                    // For example, with four items true selects index 3. Nothing happens while
                    // offline.
                    boolean isLastPosition = event.getExtraData() == null ? false : (boolean) event.getExtraData();
                    int position = isLastPosition ? mBottomNavigationView.getMenu().size() - 1 : 0;
                    setSelectedIndex(position);
                }
                break;
            case "download_cancel":
            case "download_finish":
                refreshTab(Integer.parseInt(mOfflineTabIndex));
                break;
        }
    }

    @Override
    public void onResumeActivity() {
        checkRestrictedAccess(); // check for locked access...
    }

    private List<Integer> mRestrictedTabsIndexes;


    private void checkRestrictedAccess() {
        // When mOfflineTabIndex is null, no offline tab is selected. Tabs are enabled or disabled
        // by connectivity first, so the restricted
        // tabs below are disabled on top of that state.
        updateTabsClickState(Utils.isNetworkConnected());
        // Offline, the stored offline tab is selected and the restricted list is skipped, since
        // the loop above has already disabled every other tab.
        if(!Utils.isNetworkConnected()) {
            if(mOfflineTabIndex != null) {
                this.setSelectedIndex(mOfflineTabIndex);
            }
            return;
        }

        if(NitroApplication.instance.getSettingsManager().isRestrictedAccessEnabled() && mRestrictedTabsIndexes != null) {
            updateTabsClickState(false, mRestrictedTabsIndexes);
        }
    }

    /**
     * Sets the tabs that are disabled while restricted access is enabled.
     *
     * @param allowedIndexesJson
     */
    public void setRestrictedTabsIndexes(@NonNull String allowedIndexesJson) {
        // Each parsed element goes through String.valueOf and Integer.valueOf. Any element whose
        // text is not a plain integer makes Integer.valueOf throw NumberFormatException.
        ArrayList arrayIndexes = Utils.toArrayList(Utils.parseJsonArray(allowedIndexesJson));
        mRestrictedTabsIndexes = new ArrayList<Integer>();
        for(Object index : arrayIndexes) {
            mRestrictedTabsIndexes.add(Integer.valueOf(String.valueOf(index)));
        }

        checkRestrictedAccess();
    }

    /**
     * calls setSelectedIndex below
     * @param index
     */
    public RenderableFragment setSelectedIndex(@NonNull String index) {
        return setSelectedIndex(Integer.parseInt(index));
    }

    public RenderableFragment setSelectedIndex(int index) {

        // Out-of-range indexes are ignored. For example, with 3 items, 3 and -1 both return null
        // without changing the selection.
        if(index < 0 || index >= mMenuItemConfigurations.size()) {
            return null;
        }

        // The index is mapped to its item id and selected through the menu, so the listener, the
        // prerequisite check and the fragment swap all run, not only the highlight.
        this.mBottomNavigationView.setSelectedItemId(mBottomNavigationView.getMenu().getItem(index).getItemId());

        if(this.isInFocus()) {
            onCapturedFocus();
        }

        return null;
    }

    private int mSelectedIndex = 0;
    private String mOfflineTabIndex;

    /**
     * Disconnected, the offline tab is selected and every other item is disabled.
     * updateTabsClickState excludes the offline index, so that tab stays usable.
     */
    public void setOfflineSelectedIndex(@NonNull String offlineTabIndex) {
        mOfflineTabIndex = offlineTabIndex;
        if(!Utils.isNetworkConnected()) {
            setSelectedIndex(mOfflineTabIndex);
            this.mBottomNavigationView.setSelectedItemId(mBottomNavigationView.getMenu().getItem(Integer.parseInt(offlineTabIndex)).getItemId());
            updateTabsClickState(false);
        }
    }

    /**
     * Looks up the activity's overlay banner view and caches it.
     *
     * @return
     */
    private RenderableOverlayBanner getBannerView() {
        // Only a found banner is cached, so later calls search again until a match appears.
        if(mBannerView != null) {
            return mBannerView;
        }

        Activity activity = getActivity(this);
        // Outside a RenderableActivity nothing is searched and the still-unset cache value is
        // returned.
        if(!(activity instanceof RenderableActivity)) {
            return mBannerView; //...return the value anyway.
        }


        // The banner is found by tag under the activity's refresh view and is accepted only if it
        // is a RenderableOverlayBanner.
        View refreshView = ((RenderableActivity)activity).getRefreshView();
        View possibleBannerView = refreshView.findViewWithTag(BANNER_OVERLAY_TAG);
        if(possibleBannerView instanceof RenderableOverlayBanner) {
            mBannerView = (RenderableOverlayBanner) possibleBannerView;
        }

        return mBannerView;
    }

    private boolean handleTabPrerequisites(int position){
        JsonObject dataObject = mRenderDelegate.getJson().get("substructure").getAsJsonArray().get(position).getAsJsonObject().get("data").getAsJsonObject();
        JsonObject customProperties = dataObject.get("customProperties").getAsJsonObject();
        HashMap propertiesMap = Utils.toHashMap(customProperties, true);

        if(!isPrerequisitesSatisfied) {
            mBottomNavigationView.getMenu().getItem(position).setEnabled(false);
            // The item stays disabled until the check answers, which blocks further taps on it.
            // The tab's "prerequisites" custom property is parsed into an AccessLevel for the
            // check.
            Library.checkPrerequisites(AccessLevel.parse((String)propertiesMap.get("prerequisites")) , mBottomNavigationView, propertiesMap, isValid -> {
                onTabPrerequisitesChecked(position, isValid);
            });
            return false;
        }
        return true;
    }

    private void onTabPrerequisitesChecked(int position, Boolean isValid) {
        // The item is enabled again only when there is no offline tab, the device is online, or
        // this is the offline tab. For example, offline with offline tab "2", position 0 stays
        // disabled and position 2 is enabled.
        if(mOfflineTabIndex == null || Utils.isNetworkConnected() || position == Integer.parseInt(mOfflineTabIndex)){
            this.mBottomNavigationView.getMenu().getItem(position).setEnabled(true);
        }

        // A passing check sets the flag and selects the item again, so the listener runs a second
        // time and the fragment is committed. A failing check leaves the previous tab shown.
        if(isValid) {
            isPrerequisitesSatisfied = true;
            mBottomNavigationView.setSelectedItemId(mBottomNavigationView.getMenu().getItem(position).getItemId());
        }
    }

    private boolean onMenuItemSelected(@NonNull MenuItem item) {
        // This runs on both passes of a prerequisite-checked selection, so the tutorial event and
        // the action count fire twice per committed tab change.
        EventBus.getDefault().post(new EnableTutorialEvent(false));
        NitroApplication.instance.getSettingsManager().incrementUserAction(true);
        return selectTabWithIndex(item.getItemId());
    }

    /**
     * Creates the tab's fragment if needed and shows it in the tab container.
     *
     * @param index
     */
    private Boolean selectTabWithIndex(int index) {
        RenderableFragment currentFragment = null;

        // A new fragment is built from the entry's "name" and from the optional customProperties
        // "renderRequestQueryParam". That value is a JSON string parsed into an object and then
        // turned into a request map.
        if(mTabs.get(index) == null) {
            JsonObject fragmentJson = mRenderDelegate.getJson().get("substructure").getAsJsonArray().get(index).getAsJsonObject();

            String fragmentStructureName = fragmentJson.has("name") ? fragmentJson.get("name").getAsString() : null;
            JsonObject customProperties = (JsonObject) Utils.getJsonElementByPath(fragmentJson, "data." + "customProperties");

            JsonObject renderRequestParams = null;
            if (customProperties != null && customProperties.has("renderRequestQueryParam")) {
                renderRequestParams = JsonParser.parseString(customProperties.get("renderRequestQueryParam").getAsString()).getAsJsonObject();
            }

            HashMap renderRequestMap = renderRequestParams == null ? null : Utils.toHashMap(renderRequestParams, true);

            currentFragment = RenderableFragment.newInstance(
                    getRootStructureName(),
                    fragmentStructureName,
                    null,
                    renderRequestMap);

            // Only newly created fragments get the render callback. Cached ones are reused without
            // it.
            if(tabRenderedCallback != null) {
                currentFragment.setFragmentRenderedCallback(tabRenderedCallback);
            }

            mTabs.put(index, currentFragment);
        } else {
            currentFragment = mTabs.get(index);
        }

        // don't proceed further if we can't find the container
        if(isActivityFinished() || findViewById(R.id.tab_container) == null) {
            isPrerequisitesSatisfied = false;
            return true;
        }

        if (!handleTabPrerequisites(index)){
            return false;
        }

        // fragment transaction here
        FragmentManager fragmentManager = ((FragmentActivity)getContext()).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The replace affects only the tab container. The selected index is updated only after the
        // commit call, so a failed prerequisite keeps the old index.
        fragmentTransaction.replace(R.id.tab_container, currentFragment);
        fragmentTransaction.commit();

        mSelectedIndex = index;

        refreshTab(currentFragment);
        handleBannerOverlay(currentFragment);

        if(isInFocus())
            onCapturedFocus();

        isPrerequisitesSatisfied = false;
        return true;
    }

    private void updateBannerOverlay() {
        handleBannerOverlay(mTabs.get(mSelectedIndex));
    }

    /**
     * Property changes are posted to the view's message queue, so the banner update runs on the UI
     * thread after the current work finishes.
     */
    private void postVisibilityChanged(Boolean newPropertyValue) {
        post(() -> updateBannerOverlay());
    }

    private void refreshTab(RenderableFragment fragment){
        if(fragment != null && fragment.getRenderDelegate() != null && fragment.isAlwaysReload()) {
            fragment.refreshWithURL();
        }
    }

    private void refreshTab(int index){
        if(mTabs.get(index) != null && mTabs.get(index).getRenderDelegate() != null && mTabs.get(index).isAlwaysReload()) {
            mTabs.get(index).refreshWithURL();
        }
    }

    /**
     * Each listed index must be below the menu size, because getItem throws for positions out of
     * range.
     */
    private void updateTabsClickState(boolean state, List<Integer> tabs) {
        ListIterator iterator = tabs.listIterator();
        while (iterator.hasNext()) {
            int tab = (int) iterator.next();
            mBottomNavigationView.getMenu().getItem(tab).setEnabled(state);
        }
    }

    private void updateTabsClickState(boolean state) {
        for(int i = 0;i < mBottomNavigationView.getMenu().size();i++) {
            // The offline tab, when one is set, is never changed here, so offline mode cannot
            // disable it.
            if (mOfflineTabIndex == null || i!=Integer.parseInt(mOfflineTabIndex)){
                mBottomNavigationView.getMenu().getItem(i).setEnabled(state);
            }
        }
    }

    private void handleBannerOverlay(@Nullable RenderableFragment fragment) {
        if(fragment != null && fragment.getContainer() != null && fragment.getContainer() instanceof RenderableFrameLayout) {
            this.handleBannerOverlay((RenderableFrameLayout)fragment.getContainer());
        }
    }

    /**
     * Called directly for the active tab and also as an event-bus subscriber. It acts only when
     * the layout's structure name matches the selected tab's container, so events from other tabs
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBannerOverlay(@Nullable RenderableFrameLayout renderableFrameLayout) {
        this.subscribeForVisibilityProperty();
        if(((RenderableFrameLayout) mTabs.get(mSelectedIndex).getContainer()).getStructureName().equals(renderableFrameLayout.getStructureName())) {
            // A container without the overlay flag hides the banner. Otherwise the banner's own
            // handleVisibility decides.
            if (!renderableFrameLayout.isShowOverlay()) {
                if(getBannerView() != null) {
                    getBannerView().setVisibility(GONE);
                }
                return;
            }

            this.showBannerOverlay();
        }
    }

    private void showBannerOverlay() {
        if(getBannerView() == null) {
            return;
        }

        getBannerView().handleVisibility();
    }

    private void subscribeForVisibilityProperty() {

        if(getBannerView()== null || getBannerView().getVisibilityProperty() == null) {
            return;
        }
        for(HashMap propertiesMap : (List<HashMap>) (List) getBannerView().getVisibilityProperty()) {
            Property property = (Property) propertiesMap.get("property");
            // Property observers are keyed by observer, so this check keeps repeated banner
            // handling from registering this view twice on the same property.
            if(property == null || property.observers.containsKey(this)) {
                continue;
            }
            property.observeChanges(this, newPropertyValue -> postVisibilityChanged((Boolean) newPropertyValue));
        }

    }
}
