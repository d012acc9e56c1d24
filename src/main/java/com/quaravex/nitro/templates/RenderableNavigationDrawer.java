/*
 * Adds dynamic rendering, back handling, analytics and toolbar wiring to a DrawerLayout. Rendering
 * goes to a DynamicRenderer created after inflation, and most Renderable, focus, refresh and
 * reload methods hand this view to shared helper classes. After inflation it finds its
 * DynamicNavigationView, listens for drawers opening and closing, and registers a back-press
 * callback with the host AppCompatActivity so that back closes the open start drawer. Each render
 * looks up a toolbar and attaches an ActionBarDrawerToggle that drives the navigation button.
 * While attached to a window the start drawer can be opened or closed through DrawerEvent
 * messages, and each completed open publishes an analytics event naming the checked menu item, if
 * there is one. An optional width percentage, read from XML attributes or set in code, resizes the
 * navigation view relative to the drawer on the next layout pass.
 */
package com.quaravex.nitro.templates;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.gson.JsonObject;
import com.quaravex.nitro.analytics.AnalyticsExtensionsKt;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.event.RenderLazyViewsEvent;
import com.quaravex.nitro.interfaces.Refreshable;
import com.quaravex.nitro.interfaces.ReloadOnPropertyChangeHandler;
import com.quaravex.nitro.interfaces.Renderable;
import com.quaravex.nitro.rendering.DynamicRenderer;
import com.quaravex.nitro.templates.interfaces.Focusable;
import com.quaravex.nitro.tools.Property;
import com.quaravex.nitro.tools.Utils;

import de.o2.android.app.games.R;
import org.greenrobot.eventbus.Subscribe;
import app.render.helpers.FocusHelper;
import app.render.helpers.EmptyViewHelper;
import app.render.helpers.ReloadHelper;
import app.render.helpers.RenderableHelpers;
import app.render.helpers.ViewAttributeApplier;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Only drawer-specific state lives in fields here; everything else the three interfaces require is
 * handled by the helper classes these methods pass this view to.
 */
public class RenderableNavigationDrawer extends DrawerLayout implements Renderable, Refreshable, ReloadOnPropertyChangeHandler {
    /**
     * The key this drawer reloads under, as set by setViewReloadKey.
     */
    private String mViewReloadKey;
    private static final String TAG = "RenderableNavigationDrawer";
    /**
     * Looked up by id in onFinishInflate and null before that; the width listener, the two menu
     * setters and drawer-open tracking all read it.
     */
    private DynamicNavigationView navigationView;
    /**
     * Looked up again on every render call; null when the rendered hierarchy has no view with the
     * toolbar id, in which case the toggle is built without a toolbar.
     */
    private Toolbar toolbar;
    private boolean alwaysReload;

    /**
     * Holds the same map reference passed to setReloadChangeProperties and returns it unchanged;
     * null until that setter runs.
     */
    private HashMap<Property, Integer> mReloadChangeProperties;
    /**
     * Stays null until initDynamicRenderer, which onFinishInflate calls first, so render on a view
     * that was never inflated has no delegate to call.
     */
    protected DynamicRenderer mRenderDelegate = null;
    /**
     * Fraction of the drawer's width given to the navigation view, for example 0.8; 0 leaves the
     * navigation view's own width untouched.
     */
    private float navigationViewWidthPercents = 0;

    /**
     * Evaluated as a field initializer during construction, before inflation adds any drawer
     * child, so the callback starts disabled. After that drawerListener below turns it on or off,
     * and a drawer leaving the screen turns it off (onDetachedFromWindow).
     */
    private OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(isDrawerOpen(GravityCompat.START)) {
        @Override
        public void handleOnBackPressed() {
            // While the callback is enabled, the dispatcher routes the back press here instead of
            // to the activity's default handling, so the first back press closes the start drawer
            // rather than leaving the screen.
            closeDrawer(GravityCompat.START);
        }
    };

    /**
     * Keeps the back callback's enabled flag in step with the drawer: enabled on open, disabled on
     * close. Slide and state changes need no handling. It is registered in onFinishInflate.
     */
    private DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerStateChanged(int newState) {
        }

        @Override
        public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
        }

        @Override
        public void onDrawerOpened(@NonNull View drawerView) {
            onBackPressedCallback.setEnabled(true);
            // Runs once per completed open, so each opening can publish at most one analytics
            // event.
            trackEventDrawerOpened();
        }

        @Override
        public void onDrawerClosed(@NonNull View drawerView) {
            onBackPressedCallback.setEnabled(false);
        }
    };

    /**
     * This constructor skips initAttrs, so the width percentage stays 0 until
     * setNavigationViewWidthPercents is called in code.
     */
    public RenderableNavigationDrawer(Context context) {
        super(context);
        _init();
    }

    public RenderableNavigationDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
        _init();
    }

    public RenderableNavigationDrawer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
        _init();
    }

    private void _init() {
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        // Only navigationViewWidthPercents is read. Its default of 0 means no width override.
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RenderableNavigationDrawer, 0, 0);
        try {
            // Calling the setter here, during construction, schedules the one-shot layout listener
            // before any layout has happened, so the resize lands on the first layout pass.
            setNavigationViewWidthPercents(array.getFloat(R.styleable.RenderableNavigationDrawer_navigationViewWidthPercents, 0.0F));
        } finally {
            // Recycling in finally returns the TypedArray to the framework even when reading the
            // attribute throws.
            array.recycle();
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        initDynamicRenderer();
        // The cast requires the child with this id to be a DynamicNavigationView; when no such
        // child exists, findViewById yields null and navigationView stays null.
        navigationView = (DynamicNavigationView) findViewById(R.id.dynamic_navigation_view);

        // Added right after inflation so the back callback follows the drawer from its very first
        // open.
        addDrawerListener(drawerListener);

        // Registering with the activity as lifecycle owner lets the dispatcher drop the callback
        // when that activity is destroyed; a context that is not an AppCompatActivity, such as a
        // wrapper, gets no back handling at all.
        if (getContext() instanceof AppCompatActivity) {
            ((AppCompatActivity) getContext()).getOnBackPressedDispatcher().addCallback(
                    (AppCompatActivity) getContext(), onBackPressedCallback);
        }
    }

    @Override
    public DynamicRenderer getRenderDelegate() {
        return mRenderDelegate;
    }

    /**
     * Each call replaces the delegate with a new DynamicRenderer bound to this view and its
     * context.
     */
    public void initDynamicRenderer() {
        mRenderDelegate = new DynamicRenderer(this, getContext());
    }

    @Override
    public void render(String path, RenderCallback callback) {
        // Goes through getRenderDelegate rather than the field, so a subclass that overrides the
        // getter supplies the renderer used here.
        getRenderDelegate().render(path, callback);
        // Looked up after delegating, so a toolbar that the render has already added to this
        // hierarchy is found.
        toolbar = findViewById(R.id.toolbar);
        setupNavigationButton();
    }

    /**
     * Messages that drive the drawer from outside this view; both values act on the start drawer
     * only.
     */
    public enum DrawerEvent {
        CLOSE, OPEN
    }

    @Override
    public void setAlwaysReload(String alwaysReload) {
        // Boolean.valueOf gives true only for "true" in any letter case; "yes", "1", an empty
        // string or null all give false.
        this.alwaysReload = Boolean.valueOf(alwaysReload);
    }

    @Override
    public boolean isAlwaysReload() {
        return alwaysReload;
    }

    /**
     * Delivered on the main thread whatever thread posts the event, so the drawer calls run on the
     * UI thread. Events arrive only between onAttachedToWindow and onDetachedFromWindow, where the
     * subscriber is registered and unregistered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDrawerEvent(DrawerEvent event) {
        switch (event) {
            case OPEN:
                openDrawer(GravityCompat.START);
                break;
            case CLOSE:
                closeDrawer(GravityCompat.START);
                break;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Utils.registerSubscriber(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Utils.unregisterSubscriber(this);
        // A detached drawer must not keep consuming back presses. Reattaching does not enable the
        // callback again; only the next drawer open does.
        onBackPressedCallback.setEnabled(false);
    }

    /**
     * Only an Activity context gets a toggle; with any other context the navigation button is left
     * as it is.
     */
    private void setupNavigationButton() {
        Context context = getContext();
        if (context instanceof Activity) {
            ActionBarDrawerToggle toggle;
            if (toolbar != null) {
                // The two zero arguments are the open and close accessibility description string
                // resource ids.
                toggle = new ActionBarDrawerToggle((Activity) context, this, toolbar, 0, 0);
            } else {
                toggle = new ActionBarDrawerToggle((Activity) context, this, 0, 0);
            }

            // The toggle must listen to the drawer to animate its indicator; each render call adds
            // another toggle here, and earlier ones remain registered.
            addDrawerListener(toggle);

            // The indicator follows the start drawer's state at this moment; later state changes
            // are not reflected here.
            toggle.syncState();
        }
    }

    /**
     * The members from here on are final and pass this view to shared helper classes, so their
     * behavior is defined in those helpers and subclasses cannot override it.
     */
    @Override
    public final void setBackgroundColor(String color) {
        ViewAttributeApplier.setBackgroundColor2(this, color);
    }

    @Override
    public final boolean canViewSetNavigation() {
        return RenderableHelpers.canViewSetNavigation(this);
    }

    @Override
    public final APIManager getAPIManager() {
        return RenderableHelpers.getAPIManager(this);
    }

    @Override
    public final Activity getActivity(View callerView) {
        return RenderableHelpers.findActivity(this, callerView);
    }

    @Override
    public final View getViewByViewTagPath(String tagPath) {
        return RenderableHelpers.findViewByTagPath(this, tagPath);
    }

    @Override
    public final boolean isActivityFinished() {
        return RenderableHelpers.isHostFinished(this);
    }

    @Override
    public final void setTrackingConfig(String trackingConfig) {
        RenderableHelpers.applyTrackingConfig(this, trackingConfig);
    }

    @Override
    public final HashMap getTrackingConfig() {
        return RenderableHelpers.getTrackingConfig2(this);
    }

    @Override
    public final void setHeight(String heightInDp) {
        ViewAttributeApplier.setHeight(this, heightInDp);
    }

    @Override
    public final void setWidth(String widthInDp) {
        ViewAttributeApplier.setWidth(this, widthInDp);
    }

    @Override
    public final void setMarginLeft(String marginStartInDp) {
        ViewAttributeApplier.setMarginStart2(this, marginStartInDp);
    }

    @Override
    public final void setMarginRight(String marginEndInDp) {
        ViewAttributeApplier.setMarginEnd2(this, marginEndInDp);
    }

    @Override
    public final void setMarginTop(String marginTopInDp) {
        ViewAttributeApplier.setMarginTop(this, marginTopInDp);
    }

    @Override
    public final void setMarginBottom(String marginBottomInDp) {
        ViewAttributeApplier.setMarginBottom(this, marginBottomInDp);
    }

    @Override
    public final void setElevation(String rawShadowRadius) {
        ViewAttributeApplier.setElevation(this, rawShadowRadius);
    }

    @Override
    public final void setGradientBackground(String bgJson) {
        ViewAttributeApplier.setGradientBackground(this, bgJson);
    }

    @Override
    public final void setPadding(String paddingInDp) {
        ViewAttributeApplier.setPadding(this, paddingInDp);
    }

    @Override
    public final void setPaddingTop(String paddingTopInDp) {
        ViewAttributeApplier.setPaddingTop(this, paddingTopInDp);
    }

    @Override
    public final void setPaddingTop(int paddingTopInDimResId) {
        ViewAttributeApplier.setPaddingTopDp(this, paddingTopInDimResId);
    }

    @Override
    public final void setPaddingBottom(String paddingBottomInDp) {
        ViewAttributeApplier.setPaddingBottom(this, paddingBottomInDp);
    }

    @Override
    public final void setPaddingBottom(int paddingBottomInDimResId) {
        ViewAttributeApplier.setPaddingBottomDp(this, paddingBottomInDimResId);
    }

    @Override
    public final void setPaddingLeft(String paddingStartInDp) {
        ViewAttributeApplier.setPaddingLeft(this, paddingStartInDp);
    }

    @Override
    public final void setPaddingRight(String paddingEndInDp) {
        ViewAttributeApplier.setPaddingRight(this, paddingEndInDp);
    }

    @Override
    public final void setPaddingLeft(int paddingStart) {
        ViewAttributeApplier.setPaddingLeftDp(this, paddingStart);
    }

    @Override
    public final void setPaddingRight(int paddingEnd) {
        ViewAttributeApplier.setPaddingRightDp(this, paddingEnd);
    }

    @Override
    public final void setPadding(int padding) {
        ViewAttributeApplier.setPaddingAll(this, padding);
    }

    @Override
    public final void setAnimateLayoutChanges(String shouldAnimate) {
        ViewAttributeApplier.setLayoutAnimate(this, shouldAnimate);
    }

    @Override
    public final void setBackgroundResourceName(String resourceName) {
        ViewAttributeApplier.setBackgroundDrawable(this, resourceName);
    }

    @Override
    public final void setDimenHeight(String resourceName) {
        ViewAttributeApplier.setHeightDimen(this, resourceName);
    }

    @Override
    public final void setDimenWidth(String resourceName) {
        ViewAttributeApplier.setWidthDimen(this, resourceName);
    }

    @Override
    public final void setDimenPaddingStart(String resourceName) {
        ViewAttributeApplier.setPaddingStartDimen(this, resourceName);
    }

    @Override
    public final void setDimenPaddingEnd(String resourceName) {
        ViewAttributeApplier.setPaddingEndDimen(this, resourceName);
    }

    @Override
    public final void setCoordinatorBehavior(String layoutBehaviorValue) {
        ViewAttributeApplier.setBehavior(this, layoutBehaviorValue);
    }

    @Override
    public final void setCollapseMode(String collapseMode) {
        ViewAttributeApplier.setCollapseMode(this, collapseMode);
    }

    @Override
    public final void setScrollFlags(String scrollFlags) {
        ViewAttributeApplier.setAppBarScrollFlags(this, scrollFlags);
    }

    @Override
    public final void setNavigation(String dynamicViewJson) {
        RenderableHelpers.applyNavigation(this, dynamicViewJson);
    }

    @Override
    public final void setViewTag(String viewTag) {
        RenderableHelpers.setViewTag(this, viewTag);
    }

    @Override
    public final void setStructureName(String name) {
        RenderableHelpers.setStructureName2(this, name);
    }

    @Override
    public final void setStructureId(String id) {
        RenderableHelpers.setStructureId2(this, id);
    }

    @Override
    public final void setStructureCustomScheme(String scheme) {
        RenderableHelpers.setStructureCustomScheme2(this, scheme);
    }

    @Override
    public final void setStructureQueryParams(Object params) {
        RenderableHelpers.setStructureQueryParams2(this, params);
    }

    @Override
    public final void setStructureQueryParams(String params) {
        RenderableHelpers.setStructureQueryParamsFromString(this, params);
    }

    @Override
    public final String getStructureCustomScheme() {
        return RenderableHelpers.getStructureCustomScheme2(this);
    }

    @Override
    public final String getStructureName() {
        return RenderableHelpers.getStructureName2(this);
    }

    @Override
    public final String getStructureId() {
        return RenderableHelpers.getStructureId2(this);
    }

    @Override
    public final HashMap getStructureQueryParams() {
        return RenderableHelpers.getStructureQueryParams2(this);
    }

    @Override
    public final void setRootStructureName(String name) {
        RenderableHelpers.setRootStructureName2(this, name);
    }

    @Override
    public final String getRootStructureName() {
        return RenderableHelpers.getRootStructureName2(this);
    }

    @Override
    public final void setClickUrl(String clickUrl) {
        RenderableHelpers.setClickUrl2(this, clickUrl);
    }

    @Override
    public final String getClickUrl() {
        return RenderableHelpers.getClickUrl2(this);
    }

    @Override
    public final void setClickUrlParams(String clickUrlParamsJson) {
        RenderableHelpers.setClickUrlParams2(this, clickUrlParamsJson);
    }

    @Override
    public final String getClickUrlParams() {
        return RenderableHelpers.getClickUrlParams2(this);
    }

    @Override
    public final void setLocalProvider(String localProvider) {
        RenderableHelpers.setLocalProvider(this, localProvider);
    }

    @Override
    public final String getLocalProvider() {
        return RenderableHelpers.getLocalProvider(this);
    }

    @Override
    public final void setQueryParameters(HashMap params) {
        RenderableHelpers.setQueryParameters2(this, params);
    }

    @Override
    public final HashMap getQueryParameters() {
        return RenderableHelpers.getQueryParameters2(this);
    }

    @Override
    public final void refreshWithURL(String newUrl, Boolean defaultEnableCache, Renderable.RenderCallback callback, Object... objs) {
        RenderableHelpers.refreshWithUrl(this, newUrl, defaultEnableCache, callback, objs);
    }

    @Override
    public final void refreshWithURL(String newUrl, Boolean defaultEnableCache, boolean useCache, boolean applyOnViews, boolean isFileDownload, Renderable.RenderCallback callback, Object... objs) {
        RenderableHelpers.refreshWithUrlFlags(this, newUrl, defaultEnableCache, useCache, applyOnViews, isFileDownload, callback, objs);
    }

    @Override
    public final void refreshWithURL(String newUrl, Boolean defaultEnableCache, boolean useCache, boolean applyOnViews, boolean isFileDownload, JsonObject json, Renderable.RenderCallback callback, Object... objs) {
        RenderableHelpers.refreshWithUrlAndJson(this, newUrl, defaultEnableCache, useCache, applyOnViews, isFileDownload, json, callback, objs);
    }

    @Override
    public final void refreshWithURL(String newUrl, Boolean defaultEnableCache, boolean isFileDownload, Renderable.RenderCallback callback, Object... objs) {
        RenderableHelpers.refreshWithUrlAndFlag(this, newUrl, defaultEnableCache, isFileDownload, callback, objs);
    }

    @Override
    public final void render(String URL, boolean isFileDownload, Renderable.RenderCallback callback) {
        RenderableHelpers.renderWithFlagAndFinish(this, URL, isFileDownload, callback);
    }

    @Override
    public final void render(String URL, boolean isFileDownload, JsonObject json, Renderable.RenderCallback callback) {
        RenderableHelpers.renderWithJsonAndFinish(this, URL, isFileDownload, json, callback);
    }

    @Override
    public final DynamicRenderer.RenderState getRenderState() {
        return RenderableHelpers.getRenderState2(this);
    }

    @Override
    public final String getViewTag() {
        return RenderableHelpers.getViewTag(this);
    }

    @Override
    public final void rerender(Object clone) {
        RenderableHelpers.doNothingWithObject(this, clone);
    }

    @Override
    public final void setJson(Object json) {
        RenderableHelpers.setJson2(this, json);
    }

    @Override
    public final JsonObject getJson() {
        return RenderableHelpers.getJson2(this);
    }

    @Override
    public final void setQueryValue(String queryValue) {
        RenderableHelpers.setQueryValue2(this, queryValue);
    }

    @Override
    public final String getQueryValue() {
        return RenderableHelpers.getQueryValue2(this);
    }

    @Override
    public final void lazyRender() {
        RenderableHelpers.refreshStructure(this);
    }

    @Override
    public final void onRenderLazyViewsEvent(RenderLazyViewsEvent event) {
        RenderableHelpers.onRenderLazyViewsEvent(this, event);
    }

    @Override
    public final void setLazyRenderingEnabled(boolean enabled) {
        RenderableHelpers.setLazyRenderingEnabled2(this, enabled);
    }

    @Override
    public final void setLazyRenderingEnabled(String enabled) {
        RenderableHelpers.setLazyRenderingEnabledFromString(this, enabled);
    }

    @Override
    public final boolean isLazyRenderingEnabled() {
        return RenderableHelpers.isLazyRenderingEnabled2(this);
    }

    @Override
    public final void setLazyRenderOnEvent(boolean param) {
        RenderableHelpers.setLazyRenderOnEvent2(this, param);
    }

    @Override
    public final void setLazyRenderOnEvent(String param) {
        RenderableHelpers.setLazyRenderOnEventFromString(this, param);
    }

    @Override
    public final boolean isLazyRenderOnEvent() {
        return RenderableHelpers.isLazyRenderOnEvent2(this);
    }

    @Override
    public final void onFinishRender() {
        RenderableHelpers.doNothing(this);
    }

    @Override
    public final void setVisibilityPercentageThreshold(String threshold) {
        RenderableHelpers.setVisibilityPercentageThreshold2(this, threshold);
    }

    @Override
    public final int getVisibilityPercentageThreshold() {
        return RenderableHelpers.getVisibilityPercentageThreshold2(this);
    }

    @Override
    public final void onPauseActivity() {
        RenderableHelpers.pauseChildren(this);
    }

    @Override
    public final void onStopActivity() {
        RenderableHelpers.stopChildren(this);
    }

    @Override
    public final void onDestroyActivity() {
        RenderableHelpers.onDestroyChildren(this);
    }

    @Override
    public final void onStartActivity() {
        RenderableHelpers.startChildren(this);
    }

    @Override
    public final void onResumeActivity() {
        RenderableHelpers.resumeChildren(this);
    }

    @Override
    public final void setHasBack(String hasBack) {
        RenderableHelpers.setHasBack2(this, hasBack);
    }

    @Override
    public final String getHasBack() {
        return RenderableHelpers.getHasBack2(this);
    }

    /**
     * The value is stored at once, but the width is applied later, on the next global layout, when
     * the drawer has a measured width. Passing 0 stores it without scheduling anything, so a width
     * already applied stays in place.
     */
    public void setNavigationViewWidthPercents(float navigationViewWidthPercents) {
        this.navigationViewWidthPercents = navigationViewWidthPercents;
        if (navigationViewWidthPercents != 0) {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Worked number: 0.8 of a 1080 px drawer gives 864 px; the int cast truncates,
                    // so 0.75 of 1001 px gives 750 px rather than 751.
                    navigationView.getLayoutParams().width = (int) (navigationViewWidthPercents * getWidth());
                    // Removing itself makes the resize one-shot: later changes to the drawer's
                    // width do not resize the navigation view again.
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    public float getNavigationViewWidthPercents() {
        return navigationViewWidthPercents;
    }

    /**
     * Requires onFinishInflate to have found the navigation view; the header data string is passed
     * on without being parsed here.
     */
    public void setNavigationMenuHeader(String data) {
        navigationView.setHeaderData(data);
    }

    /**
     * Same precondition as the header setter; the menu data string goes to the navigation view as
     * given.
     */
    public void setNavigationMenu(String data) {
        navigationView.setMenuData(data);
    }

    @Override
    public final void setFocusHandlingEnabled(String value) {
        RenderableHelpers.setFocusHandlingEnabledFromString(this, value);
    }

    @Override
    public final void setFocusHandlingEnabled(boolean value) {
        RenderableHelpers.setFocusHandlingEnabled2(this, value);
    }

    @Override
    public final boolean isFocusHandlingEnabled() {
        return RenderableHelpers.isFocusHandlingActive(this);
    }

    @Override
    public final void setCurrentViewInFocus(com.quaravex.nitro.templates.interfaces.Focusable currentViewInFocus) {
        RenderableHelpers.setCurrentViewInFocus2(this, currentViewInFocus);
    }

    @Override
    public final com.quaravex.nitro.templates.interfaces.Focusable getCurrentViewInFocus() {
        return RenderableHelpers.getCurrentViewInFocus2(this);
    }

    @Override
    public final void setInFocus(boolean status) {
        RenderableHelpers.setInFocus2(this, status);
    }

    @Override
    public final boolean isInFocus() {
        return RenderableHelpers.isInFocus2(this);
    }

    @Override
    public final void onNewFocusCaptured(com.quaravex.nitro.templates.interfaces.Focusable focusable) {
        FocusHelper.handleNewFocusCaptured(this, focusable);
    }

    @Override
    public final void deliverFocusToChildren(Renderable parentRenderable) {
        RenderableHelpers.captureFirstFocusableChild(this, parentRenderable);
    }

    @Override
    public final void onCapturedFocus() {
        RenderableHelpers.gainFocus(this);
    }

    @Override
    public final void onLostFocus() {
        RenderableHelpers.loseFocus(this);
    }

    @Override
    public final void setViewReloadKey(String viewReloadKey) {
        this.mViewReloadKey = viewReloadKey;
    }

    @Override
    public final void setReloadProperty(String reloadProperty) {
        RenderableHelpers.setReloadProperty2(this, reloadProperty);
    }

    @Override
    public final String getReloadProperty() {
        return RenderableHelpers.getReloadProperty2(this);
    }

    @Override
    public final void setReloadOnChange(String reloadOnChange) {
        ReloadHelper.setOnChange(this, reloadOnChange);
    }

    @Override
    public Map<Property, Integer> getReloadChangeProperties() {
        return mReloadChangeProperties;
    }

    @Override
    public void setReloadChangeProperties(HashMap<Property, Integer> variableHashMap) {
        mReloadChangeProperties = variableHashMap;
    }

    @Override
    public final void handleReloadWithAndCondition(Property property) {
        ReloadHelper.handleReload(this, property);
    }

    @Override
    public final boolean shouldReload() {
        return ReloadHelper.shouldReload(this);
    }

    @Override
    public final void sendReloadEvent() {
        ReloadHelper.sendEvent(this);
    }

    @Override
    public final String[] getViewTagPath(String viewTagPath) {
        return RenderableHelpers.splitPath(this, viewTagPath);
    }

    @Override
    public final String getEmptyViewText() {
        return EmptyViewHelper.getText(this);
    }

    @Override
    public final void showEmptyView(boolean visible) {
        EmptyViewHelper.setVisible(this, visible);
    }

    /**
     * Searches this drawer's hierarchy for the platform empty id and returns null when no child
     * carries it.
     */
    @Override
    public View getEmptyView() {
        return this.findViewById(android.R.id.empty);
    }

    /**
     * The drawer itself serves as the refresh view handed to refresh logic.
     */
    @Override
    public View getRefreshView() {
        return this;
    }

    @Override
    public void showRefreshView(boolean visible) {

    }

    /**
     * Only this one-argument overload is redirected. It inserts at index 0, so a child added this
     * way sits beneath the existing children in drawing order. Inflation and the other addView
     * overloads keep their normal positions.
     */
    @Override
    public void addView(View child) {
        super.addView(child, 0);
    }

    /**
     * Called from onDrawerOpened. Publishes nothing when the navigation view is missing or no
     * top-level menu item is checked.
     */
    public void trackEventDrawerOpened() {
        if (navigationView == null) return;
        String itemTitle = null;

        Menu menu = navigationView.getMenu();
        // Only top-level items are scanned, in menu order, and the first checked one wins; items
        // inside submenus are not visited. Example: with Home unchecked and Games checked, the
        // title Games is published.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isChecked()) {
                // String.valueOf turns a null title into the text null instead of skipping the
                // item.
                itemTitle = String.valueOf(item.getTitle());
                break;
            }
        }

        if (itemTitle == null) {
            return;
        }

        // The event is built by the shared publications provider, keyed by the checked item's
        // title.
        AnalyticsExtensionsKt.publish(AnalyticsExtensionsKt.getPublicationsProvider()
                .getMenuScreenVisitEvent(itemTitle));
    }
}
