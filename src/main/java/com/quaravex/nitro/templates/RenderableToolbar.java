package com.quaravex.nitro.templates;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.event.RenderLazyViewsEvent;
import com.quaravex.nitro.interfaces.Refreshable;
import com.quaravex.nitro.interfaces.Renderable;
import com.quaravex.nitro.rendering.DynamicRenderer;
import com.quaravex.nitro.tools.Utils;
import com.quaravex.nitro.templates.interfaces.Focusable;

import app.render.helpers.EmptyViewHelper;
import app.render.helpers.RenderableHelpers;
import app.render.helpers.ViewAttributeApplier;
import app.render.helpers.FocusHelper;

import de.o2.android.app.games.R;

import java.util.HashMap;

/**
 *
 * RenderableToolbar extends the default Toolbar View and implements the
 * Renderable interface to allow using Toolbars inside Renderables.
 *
 */

public class RenderableToolbar extends Toolbar implements Renderable, Refreshable {

	/**
	 * Forwards to RenderableHelpers.isNotRenderableCell, so the toolbar may set navigation only
	 * when that helper says it is not a renderable cell.
	 */
	@Override
	public final boolean canViewSetNavigation() {
		return RenderableHelpers.isNotRenderableCell(this);
	}

	/**
	 * Stays null until onFinishInflate or initDynamicRenderer runs. A toolbar built from code with
	 * the one-argument constructor must call initDynamicRenderer before setJson, because setJson
	 * dereferences the delegate.
	 */
	protected DynamicRenderer mRenderDelegate = null;

	/**
	 * Simple constructor to use when creating a view from code.
	 * 
	 * @param context The Context the view is running in, through which it can
	 *            access the current theme, resources, etc.
	 */
	public RenderableToolbar(Context context) {
		super(context);
		_init();
	}

	/**
	 * Constructor that is called when inflating a view from XML. This is called
	 * when a view is being constructed from an XML file, supplying attributes
	 * that were specified in the XML file. This version uses a default style of
	 * 0, so the only attribute values applied are those in the Context's Theme
	 * and the given AttributeSet.
	 * 
	 * <p>
	 * The method onFinishInflate() will be called after all children have been
	 * added.
	 * 
	 * @param context The Context the view is running in, through which it can
	 *            access the current theme, resources, etc.
	 * @param attrs The attributes of the XML tag that is inflating the view.
	 */
	public RenderableToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		_init();
	}

	/**
	 * Perform inflation from XML and apply a class-specific base style. This
	 * constructor of View allows subclasses to use their own base style when
	 * they are inflating. For example, a Button class's constructor would call
	 * this version of the super class constructor and supply
	 * <code>R.attr.buttonStyle</code> for <var>defStyleAttr</var>; this allows
	 * the theme's button style to modify all of the base view attributes (in
	 * particular its background) as well as the Button class's attributes.
	 * 
	 * @param context The Context the view is running in, through which it can
	 *            access the current theme, resources, etc.
	 * @param attrs The attributes of the XML tag that is inflating the view.
	 * @param defStyleAttr An attribute in the current theme that contains a
	 *            reference to a style resource that supplies default values for
	 *            the view. Can be 0 to not look for defaults.
	 */
	public RenderableToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		_init();
	}

	private void _init() {

	}

	/**
	 * The delegate is created here, after super has finished, so inflated toolbars get it once
	 * their children are in place.
	 */
	@Override
	public void onFinishInflate() {
		super.onFinishInflate();

		initDynamicRenderer();
	}

	/**
	 * Each call replaces the current delegate with a new DynamicRenderer, and any state held by
	 * the previous one is dropped.
	 */
	public void initDynamicRenderer() {
		mRenderDelegate = new DynamicRenderer(this, getContext());
	}

	@Override
	public DynamicRenderer getRenderDelegate() {
		return mRenderDelegate;
	}

	/**
	 * The delegate receives the JSON first. The toolbar changes below run only when the context is
	 * an AppCompatActivity.
	 */
	@Override
	public void setJson(Object json) {
		// perform default Renderable logic
		getRenderDelegate().setJson(json);
		// Any other context, for example a wrapped one, skips the action bar setup, the title
		// padding, the back button and the height.
		if (getContext() instanceof AppCompatActivity) {
			((AppCompatActivity) getContext()).setSupportActionBar(this);
			((LayoutParams) titleView().getLayoutParams()).height = LayoutParams.MATCH_PARENT;
			((LayoutParams) titleView().getLayoutParams()).width = LayoutParams.MATCH_PARENT;
			titleView().setGravity(Gravity.CENTER_VERTICAL);
			// Here json must be a JsonObject, or this cast throws ClassCastException after the
			// delegate has already taken it.
			JsonObject contentJson = ((JsonObject)json);
			// If customProperties.textPaddingStart is present, its value goes through
			// Utils.dpToPx. Otherwise the dimension resource is used, and its float pixel value is
			// truncated by the int cast, so 24.6 becomes 24.
			int textPaddingStart = Utils.getJsonElementByPath(contentJson, "data.customProperties.textPaddingStart") != null ? Utils.dpToPx(Utils.getJsonElementByPath(contentJson, "data.customProperties.textPaddingStart").getAsInt()) : (int) NitroApplication.instance.getResources().getDimension(R.dimen.default_toolbar_text_padding_start);
			// Only the start padding is set. Top, end and bottom padding of that child are forced
			// to 0.
			titleView().setPaddingRelative(textPaddingStart,0,0,0);
			// A missing or unparsable hasBack counts as false. When it is true, the context must
			// also be a RenderableActivity, or the cast throws.
			if (Utils.parseBooleanValue(Utils.getJsonElementByPath(contentJson, "data.customProperties.hasBack"),false)) {
				((RenderableActivity)this.getContext()).showBackButton();
			}
			// The height is applied last, after the action bar and child layout changes.
			setToolbarHeight(contentJson);
		}
	}


	/**
	 * The structure's title (customProperties are set through setters that take a String). It is the screen's
	 * title too, which the activity sets on its action bar, this toolbar, once the screen has rendered.
	 */
	public void setTitle(String title) {
		super.setTitle(title);
		if (getContext() instanceof Activity) ((Activity) getContext()).setTitle(title);
	}

	/**
	 * The title view that setSupportActionBar gives the toolbar (the text view showing getTitle()). The toolbar
	 * adds it after the layout's own children, so it is found by what it shows, not by its position.
	 */
	private AppCompatTextView titleView() {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			if (child instanceof AppCompatTextView && TextUtils.equals(((AppCompatTextView) child).getText(), getTitle())) {
				return (AppCompatTextView) child;
			}
		}
		return null;
	}

	/**
	 * From here on, most methods are final and only forward to RenderableHelpers,
	 * ViewAttributeApplier or FocusHelper. Subclasses therefore cannot change this behaviour.
	 */
	@Override
	public final View getViewByViewTagPath(String path) {
		return RenderableHelpers.findViewByTagPath(this, path);
	}

	@Override
	public final String[] getViewTagPath(String viewTagPath) {
		return RenderableHelpers.splitPath(this, viewTagPath);
	}

	@Override
	public final boolean isInFocus() {
		return RenderableHelpers.isInFocus2(this);
	}

	@Override
	public final void setInFocus(boolean inFocus) {
		RenderableHelpers.setInFocus2(this, inFocus);
	}

	@Override
	public final boolean isFocusHandlingEnabled() {
		return RenderableHelpers.isFocusHandlingActive(this);
	}

	@Override
	public final void setFocusHandlingEnabled(String isEnabled) {
		RenderableHelpers.setFocusHandlingEnabledFromString(this, isEnabled);
	}

	@Override
	public final void setFocusHandlingEnabled(boolean isEnabled) {
		RenderableHelpers.setFocusHandlingEnabled2(this, isEnabled);
	}

	@Override
	public final boolean isLazyRenderingEnabled() {
		return RenderableHelpers.isLazyRenderingEnabled2(this);
	}

	@Override
	public final void setLazyRenderingEnabled(String enabled) {
		RenderableHelpers.setLazyRenderingEnabledFromString(this, enabled);
	}

	@Override
	public final void setLazyRenderingEnabled(boolean enabled) {
		RenderableHelpers.setLazyRenderingEnabled2(this, enabled);
	}

	@Override
	public final boolean isLazyRenderOnEvent() {
		return RenderableHelpers.isLazyRenderOnEvent2(this);
	}

	@Override
	public final void setLazyRenderOnEvent(String enabled) {
		RenderableHelpers.setLazyRenderOnEventFromString(this, enabled);
	}

	@Override
	public final void setLazyRenderOnEvent(boolean enabled) {
		RenderableHelpers.setLazyRenderOnEvent2(this, enabled);
	}

	@Override
	public final void render(String URL, RenderCallback callback) {
		RenderableHelpers.renderWithCallback(this, URL, callback);
	}

	@Override
	public final void render(String URL, boolean isLazy, RenderCallback callback) {
		RenderableHelpers.renderWithFlagAndFinish(this, URL, isLazy, callback);
	}

	@Override
	public final void render(String URL, boolean isLazy, JsonObject json, RenderCallback callback) {
		RenderableHelpers.renderWithJsonAndFinish(this, URL, isLazy, json, callback);
	}

	@Override
	public final void refreshWithURL(String URL, Boolean resetPaging, RenderCallback callback, Object... rest) {
		RenderableHelpers.refreshWithUrl(this, URL, resetPaging, callback, rest);
	}

	@Override
	public final void refreshWithURL(String URL, Boolean resetPaging, boolean clearItemsOnRefresh, RenderCallback callback, Object... rest) {
		RenderableHelpers.refreshWithUrlAndFlag(this, URL, resetPaging, clearItemsOnRefresh, callback, rest);
	}

	@Override
	public final void refreshWithURL(String URL, Boolean resetPaging, boolean isLazy, boolean clearItemsOnRefresh, boolean addItemsAtBeginning, RenderCallback callback, Object... rest) {
		RenderableHelpers.refreshWithUrlFlags(this, URL, resetPaging, isLazy, clearItemsOnRefresh, addItemsAtBeginning, callback, rest);
	}

	@Override
	public final void refreshWithURL(String URL, Boolean resetPaging, boolean isLazy, boolean clearItemsOnRefresh, boolean addItemsAtBeginning, JsonObject json, RenderCallback callback, Object... rest) {
		RenderableHelpers.refreshWithUrlAndJson(this, URL, resetPaging, isLazy,clearItemsOnRefresh, addItemsAtBeginning, json, callback, rest);
	}

	@Override
	public final void lazyRender() {
		RenderableHelpers.refreshStructure(this);
	}

	@Override
	public final void onRenderLazyViewsEvent(RenderLazyViewsEvent event) {
		RenderableHelpers.handleRenderLazyViewsEvent(this, event);
	}

	@Override
	public final void rerender(Object param) {
		RenderableHelpers.doNothingWithObject(this, param);
	}

	/**
	 * Searches only this toolbar's own subtree. It returns null when no child has
	 * android.R.id.empty.
	 */
	@Override
	public View getEmptyView() {
		return this.findViewById(android.R.id.empty);
	}

	@Override
	public final String getEmptyViewText() {
		return EmptyViewHelper.resolveEmptyText(this);
	}

	/**
	 * Sets if the empty view is visible
	 * @param empty gets preference
	 */
	@Override
	public final void showEmptyView(boolean empty) {
		EmptyViewHelper.setEmptyVisible(this, empty);
	}

	/**
	 * The toolbar reports itself as its refresh view, while showRefreshView ignores the flag it is
	 * given.
	 */
	@Override
	public View getRefreshView() {
		return this;
	}

	@Override
	public void showRefreshView(boolean show) {
	}

	@Override
	public final void deliverFocusToChildren(Renderable fromRenderable) {
		RenderableHelpers.captureFirstFocusableChild(this, fromRenderable);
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
	public final void onNewFocusCaptured(com.quaravex.nitro.templates.interfaces.Focusable captorView) {
		FocusHelper.handleFocusCaptured(this, captorView);
	}

	@Override
	public final void onFinishRender() {
		RenderableHelpers.doNothing(this);
	}

	@Override
	public final void onDestroyActivity() {
		RenderableHelpers.onDestroyChildren(this);
	}

	@Override
	public final void onPauseActivity() {
		RenderableHelpers.pauseChildren(this);
	}

	@Override
	public final void onResumeActivity() {
		RenderableHelpers.resumeChildren(this);
	}

	@Override
	public final void onStartActivity() {
		RenderableHelpers.startChildren(this);
	}

	@Override
	public final void onStopActivity() {
		RenderableHelpers.stopChildren(this);
	}

	@Override
	public final boolean isActivityFinished() {
		return RenderableHelpers.isHostFinished(this);
	}

	@Override
	public final Activity getActivity(View view) {
		return RenderableHelpers.findActivity(this, view);
	}

	@Override
	public final APIManager getAPIManager() {
		return RenderableHelpers.getAPIManager2(this);
	}

	@Override
	public final String getLocalProvider() {
		return RenderableHelpers.getLocalProvider2(this);
	}

	@Override
	public final void setLocalProvider(String localProvider) {
		RenderableHelpers.setLocalProvider2(this, localProvider);
	}

	@Override
	public final String getHasBack() {
		return RenderableHelpers.getHasBack2(this);
	}

	@Override
	public final void setHasBack(String hasBack) {
		RenderableHelpers.setHasBack2(this, hasBack);
	}

	@Override
	public final String getStructureId() {
		return RenderableHelpers.getStructureId2(this);
	}

	@Override
	public final void setStructureId(String structureId) {
		RenderableHelpers.setStructureId2(this, structureId);
	}

	@Override
	public final String getStructureName() {
		return RenderableHelpers.getStructureName2(this);
	}

	@Override
	public final void setStructureName(String structureName) {
		RenderableHelpers.setStructureName2(this, structureName);
	}

	@Override
	public final String getStructureCustomScheme() {
		return RenderableHelpers.getStructureCustomScheme2(this);
	}

	@Override
	public final void setStructureCustomScheme(String customScheme) {
		RenderableHelpers.setStructureCustomScheme2(this, customScheme);
	}

	@Override
	public final String getRootStructureName() {
		return RenderableHelpers.getRootStructureName2(this);
	}

	@Override
	public final void setRootStructureName(String rootStructureName) {
		RenderableHelpers.setRootStructureName2(this, rootStructureName);
	}

	@Override
	public final HashMap getQueryParameters() {
		return RenderableHelpers.getQueryParameters2(this);
	}

	@Override
	public final void setQueryParameters(HashMap requestQueryParams) {
		RenderableHelpers.setQueryParameters2(this, requestQueryParams);
	}

	@Override
	public final HashMap getStructureQueryParams() {
		return RenderableHelpers.getStructureQueryParams2(this);
	}

	@Override
	public final void setStructureQueryParams(String params) {
		RenderableHelpers.setStructureQueryParamsFromString(this, params);
	}

	@Override
	public final void setStructureQueryParams(Object params) {
		RenderableHelpers.setStructureQueryParams2(this, params);
	}

	@Override
	public final String getQueryValue() {
		return RenderableHelpers.getQueryValue2(this);
	}

	@Override
	public final void setQueryValue(String value) {
		RenderableHelpers.setQueryValue2(this, value);
	}

	@Override
	public final String getReloadProperty() {
		return RenderableHelpers.getReloadProperty2(this);
	}

	@Override
	public final void setReloadProperty(String reloadProperty) {
		RenderableHelpers.setReloadProperty2(this, reloadProperty);
	}

	@Override
	public final int getVisibilityPercentageThreshold() {
		return RenderableHelpers.getVisibilityPercentageThreshold2(this);
	}

	@Override
	public final void setVisibilityPercentageThreshold(String visibilityPercentageThreshold) {
		RenderableHelpers.setVisibilityPercentageThreshold2(this, visibilityPercentageThreshold);
	}

	@Override
	public final JsonObject getJson() {
		return RenderableHelpers.getJson2(this);
	}

	@Override
	public final void setMarginLeft(String margin) {
		ViewAttributeApplier.setMarginStart2(this, margin);
	}

	@Override
	public final void setMarginRight(String margin) {
		ViewAttributeApplier.setMarginEnd2(this, margin);
	}

	@Override
	public final void setMarginTop(String margin) {
		ViewAttributeApplier.setMarginTop(this, margin);
	}

	@Override
	public final void setMarginBottom(String margin) {
		ViewAttributeApplier.setMarginBottom(this, margin);
	}

	@Override
	public final void setWidth(String value) {
		ViewAttributeApplier.setWidth(this, value);
	}

	@Override
	public final void setDimenWidth(String value) {
		ViewAttributeApplier.setWidthDimen(this, value);
	}

	@Override
	public final void setHeight(String value) {
		ViewAttributeApplier.setHeight(this, value);
	}

	@Override
	public final void setDimenHeight(String value) {
		ViewAttributeApplier.setHeightDimen(this, value);
	}

	@Override
	public final void setPaddingLeft(int value) {
		ViewAttributeApplier.setPaddingLeftDp(this, value);
	}

	@Override
	public final void setDimenPaddingStart(String value) {
		ViewAttributeApplier.setPaddingStartDimen(this, value);
	}

	@Override
	public final void setPaddingTop(int value) {
		ViewAttributeApplier.setPaddingTopDp(this, value);
	}

	@Override
	public final void setPaddingRight(int value) {
		ViewAttributeApplier.setPaddingRightDp(this, value);
	}

	@Override
	public final void setDimenPaddingEnd(String value) {
		ViewAttributeApplier.setPaddingEndDimen(this, value);
	}

	@Override
	public final void setPaddingBottom(int value) {
		ViewAttributeApplier.setPaddingBottomDp(this, value);
	}

	@Override
	public final void setPadding(int value) {
		ViewAttributeApplier.setPaddingAll(this, value);
	}

	@Override
	public final void setPaddingLeft(String valueWithUnits) {
		ViewAttributeApplier.setPaddingLeft(this, valueWithUnits);
	}

	@Override
	public final void setPaddingTop(String valueWithUnits) {
		ViewAttributeApplier.setPaddingTop(this, valueWithUnits);
	}

	@Override
	public final void setPaddingRight(String valueWithUnits) {
		ViewAttributeApplier.setPaddingRight(this, valueWithUnits);
	}

	@Override
	public final void setPaddingBottom(String valueWithUnits) {
		ViewAttributeApplier.setPaddingBottom(this, valueWithUnits);
	}

	@Override
	public final void setPadding(String valueWithUnits) {
		ViewAttributeApplier.setPadding(this, valueWithUnits);
	}

	@Override
	public final void setBackgroundColor(String colorHex) {
		ViewAttributeApplier.setBackgroundColor2(this, colorHex);
	}

	@Override
	public final void setBackgroundResourceName(String resourceName) {
		ViewAttributeApplier.setBackgroundDrawable(this, resourceName);
	}

	@Override
	public final void setCoordinatorBehavior(String behavior) {
		ViewAttributeApplier.setBehavior(this, behavior);
	}

	@Override
	public final void setScrollFlags(String scrollFlags) {
		ViewAttributeApplier.setAppBarScrollFlags(this, scrollFlags);
	}

	@Override
	public final void setCollapseMode(String collapseMode) {
		ViewAttributeApplier.setCollapseMode(this, collapseMode);
	}

	@Override
	public final void setGradientBackground(String start) {
		ViewAttributeApplier.setGradientBackground(this, start);
	}

	@Override
	public final void setAnimateLayoutChanges(String animationType) {
		ViewAttributeApplier.setLayoutAnimate(this, animationType);
	}

	@Override
	public final void setElevation(String value) {
		ViewAttributeApplier.setElevation(this, value);
	}

	@Override
	public final void setViewTag(String viewTag) {
		RenderableHelpers.setViewTag(this, viewTag);
	}

	@Override
	public final String getViewTag() {
		return RenderableHelpers.getViewTag(this);
	}

	@Override
	public final HashMap getTrackingConfig() {
		return RenderableHelpers.getTrackingConfig2(this);
	}

	@Override
	public final void setTrackingConfig(String trackingParams) {
		RenderableHelpers.applyTrackingConfig(this, trackingParams);
	}

	@Override
	public final com.quaravex.nitro.templates.interfaces.Focusable getCurrentViewInFocus() {
		return RenderableHelpers.getCurrentViewInFocus2(this);
	}

	@Override
	public final void setCurrentViewInFocus(com.quaravex.nitro.templates.interfaces.Focusable currentViewInFocus) {
		RenderableHelpers.setCurrentViewInFocus2(this, currentViewInFocus);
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
	public final void setClickUrlParams(String clickUrlParams) {
		RenderableHelpers.setClickUrlParams2(this, clickUrlParams);
	}

	@Override
	public final String getClickUrlParams() {
		return RenderableHelpers.getClickUrlParams2(this);
	}

	@Override
	public final void setNavigation(String urlParamsJson) {
		RenderableHelpers.applyNavigation(this, urlParamsJson);
	}

	@Override
	public final DynamicRenderer.RenderState getRenderState() {
		return RenderableHelpers.getRenderState2(this);
	}


	/**
	 * Determine if toolbar height has been set in json
	 * @param json
	 */
	private void setToolbarHeight(JsonObject json) {
		// Nothing changes when the property is absent. A value that is not a primitive makes
		// getAsString throw, and an empty string is skipped.
		JsonElement toolbarHeightAttribute = Utils.getJsonElementByPath(json, "data.customProperties.height");
		if (toolbarHeightAttribute == null) return;
		String toolbarHeight = toolbarHeightAttribute.getAsString();
		if (!TextUtils.isEmpty(toolbarHeight)) {
			// The raw string goes to ViewAttributeApplier.setHeight, which interprets any units.
			this.setHeight(toolbarHeight);
		}
	}

}
