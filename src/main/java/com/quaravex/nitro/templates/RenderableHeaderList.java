/*
 * A header-and-list container view that a template system configures through string setters and
 * then renders into an inner recycler view. Before rendering, when hide-if-empty is set, it
 * inspects the first nested data block and hides and clears itself if that block's "entries" or
 * "wallet" array is empty. After rendering, onFinishRender pins the list below a header barrier
 * and gives it either the string margin or the integer margin. The "more" button and an optional
 * tagged arrow share one click handler. That handler publishes an analytics event and dispatches a
 * click built from the configured URL, navigation, category id and the map stored by setData.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintSet;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.analytics.AnalyticsExtensionsKt;
import com.quaravex.nitro.interfaces.Renderable;
import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.templates.interfaces.NotClickable;
import com.quaravex.nitro.tools.UsedByReflection;
import com.quaravex.nitro.tools.Utils;

import app.codec.CodecHelper;
import app.render.helpers.RenderableHelpers;

import de.o2.android.app.games.R;

import java.util.HashMap;

public class RenderableHeaderList extends RenderableConstraintLayout implements NotClickable {
	private final String CLICK_KEY = "clickKey";
	private String buttonClickUrl = "";
	private String buttonClickNavigation = "";
	private String categoryId = "";
	public static final String NAVIGATION_KEY = "navigation";
	private String listMargin;
	/**
	 * Integer margin in pixels, truncated from the default-spacing dimension. setListMargins can
	 * replace it, and onFinishRender passes it to the list only when no string margin was set.
	 */
	private int listMargins = (int) getResources().getDimension(R.dimen.material_defaultSpacing);
	private String titleArgumentKey;

	private boolean shouldHideIfEmpty;
	private boolean automated = false;

	private RenderableRecyclerView rrcvContent;
	private HashMap<String, Object> mData = null;

	public RenderableHeaderList(Context context) {
		super(context);
		listMargin = null;
	}

	public RenderableHeaderList(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		listMargin = null;
	}

	public RenderableHeaderList(Context context, AttributeSet attrs) {
		super(context, attrs);
		listMargin = null;
	}

	/**
	 * Looks up titleArgumentKey in the hosting RenderableActivity's data map. In any other context
	 * it returns null, so the translation gets a null argument.
	 */
	private Object getTitleArgument() {
		if (getContext() instanceof RenderableActivity) {
			return ((RenderableActivity) getContext()).mData.get(titleArgumentKey);
		} else {
			return null;
		}
	}

	/**
	 * The route depends on buttonClickUrl. For "clickNavigation", mData is copied first and
	 * clickKey and navigation are put afterwards, so they win over same-named keys. For
	 * "clickTabs" only mData is sent. Otherwise mData is added last and overwrites the click URL,
	 * navigation or category id if it holds the same keys.
	 */
	private void HandleMoreClick(View view) {
		AnalyticsExtensionsKt.publish(NitroApplication.instance.getPublicationsProvider().getMoreButtonClickEvent());

		if ("clickNavigation".equals(buttonClickUrl)) {
			Library.dispatchClickWithDefaultKey(getContext(), buttonClickUrl, null,
					new HashMap<String, Object>() {{
						if (mData != null) putAll(mData);
						put(CLICK_KEY, buttonClickUrl);
						put(NAVIGATION_KEY, buttonClickNavigation);
					}});
		} else if ("clickTabs".equals(buttonClickUrl)) {
			Library.dispatchClickWithDefaultKey(getContext(), buttonClickUrl, null,
					new HashMap<String, Object>() {{
						if (mData != null) putAll(mData);
					}});
		} else {
			Library.handleClickUrl(getContext(), view, CLICK_KEY, new HashMap<String, Object>() {{
				put(CLICK_KEY, buttonClickUrl);
				put(NAVIGATION_KEY, buttonClickNavigation);
				// The category id travels as "query" when automated is true and as "id" otherwise.
				// For example, automated with categoryId "42" sends query=42.
				put(automated ? "query" : "id", categoryId);
				if (mData != null) putAll(mData);
			}});
		}
	}

	/**
	 * Child views are removed as well as hidden, so any later findViewById for the header or list
	 * returns null.
	 */
	private void hideItself() {
		setVisibility(GONE);
		removeAllViews();
	}

	private boolean shouldRender() {
		if (shouldHideIfEmpty) {
			// The path is "substructure.0.substructure.0.data", the data of the first child's
			// first child. If "entries" exists it is checked and "wallet" is ignored.
			JsonObject jsonObject = Utils.getJsonElementByPath(getRenderDelegate().getJson(), String.format("%s.%s.%s.%s.%s", "substructure", 0, "substructure", 0, "data")).getAsJsonObject();
			JsonArray elements = null;

			if (jsonObject.has("entries")) {
				elements = jsonObject.get("entries").getAsJsonArray();
			} else if (jsonObject.has("wallet")) {
				elements = jsonObject.get("wallet").getAsJsonArray();
			}

			// An empty array yields false and hides the view. If neither key is present, elements
			// stays null and the view still renders.
			return elements == null || elements.size() != 0;
		}

		return true;
	}

	@Override
	public void onCapturedFocus() {
		setInFocus(true);
		// rrcvContent is only assigned in onFinishRender, so focus captured before the first
		// render finishes is not forwarded to the list.
		if (rrcvContent != null && rrcvContent.isFocusHandlingEnabled()) {
			onNewFocusCaptured(rrcvContent);
		}
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		DynamicButton buttonMore = (DynamicButton) findViewById(R.id.tvGroupButtonMore);
		// The visibility is captured before setContent and restored after, so setting the text
		// leaves an earlier shown or hidden state unchanged.
		int visibility = buttonMore.getVisibility();
		buttonMore.setContent(getResources().getString(R.string.moreText));
		buttonMore.setVisibility(visibility);
		buttonMore.setOnClickListener(view -> HandleMoreClick(view));
	}

	@Override
	public void onFinishRender() {
		int listMargin = listMargins;
		int margin_start = (int) getResources().getDimension(R.dimen.header_list_margin_start);
		int margin_top = (int) getResources().getDimension(R.dimen.header_list_margin_top);
		int margin_end = (int) getResources().getDimension(R.dimen.header_list_margin_end);
		int margin_bottom = (int) getResources().getDimension(R.dimen.header_list_margin_bottom);

		// pin the list to the parent's end, start and bottom and below the header barrier
		ConstraintSet layout = new ConstraintSet();
		layout.clone(this);
		// The numeric sides are ConstraintSet END (7), START (6), BOTTOM (4) and TOP (3), with 0
		// as PARENT_ID. The top edge attaches to the barrier's bottom.
		layout.connect(R.id.rrcvContent, 7, 0, 7, margin_end);
		layout.connect(R.id.rrcvContent, 6, 0, 6, margin_start);
		layout.connect(R.id.rrcvContent, 4, 0, 4, margin_bottom);
		layout.connect(R.id.rrcvContent, 3, R.id.headerListBarrier, 4, margin_top);
		layout.applyTo(this);

		rrcvContent = findViewById(R.id.rrcvContent);
		rrcvContent.setIncludeEdge(false);
		rrcvContent.setPaginationEnabled(false);
		// A null listMargin field means no string margin was set, so the list gets the integer
		// margins (default spacing unless set) from the local variable, which shadows the field.
		if (this.listMargin == null)
			rrcvContent.initListMargins(listMargin);
		else
			rrcvContent.setListMargin(this.listMargin);
	}

	@Override
	public void render(String path, Renderable.RenderCallback callback) {
		// Both render overloads run this same emptiness check before delegating to the render
		// helpers.
		if (shouldRender()) {
			RenderableHelpers.renderWithFinish(this, path, callback);
		} else {
			hideItself();
		}
	}

	@UsedByReflection
	public void setAutomated(String automated) {
		// Unparseable text falls back to false, which sends the category id as "id".
		this.automated = Utils.parseBooleanString(automated, false);
	}

	@UsedByReflection
	public void setButtonClickNavigation(String buttonClickNavigation) {
		this.buttonClickNavigation = buttonClickNavigation;
	}

	@UsedByReflection
	public void setButtonClickUrl(String buttonClickUrl) {
		this.buttonClickUrl = buttonClickUrl;
	}

	@UsedByReflection
	public void setButtonText(String text) {
		((Button) findViewById(R.id.tvGroupButtonMore)).setText(Utils.getDisplayText(text));
	}

	@UsedByReflection
	public void setButtonTextColor(String v) {
		try {
			((Button) findViewById(R.id.tvGroupButtonMore)).setTextColor(Color.parseColor(v));
		} catch (IllegalArgumentException e) {
			CodecHelper.logError("Error while setButtonTextColor in the " + getClass().getSimpleName() + ", error: " + e.getMessage());
		}
	}

	public void setButtonVisibility(String visibility) {
		// Any value that does not parse as true hides the button, because the fallback is false.
		boolean isVisible = Utils.parseBooleanString(visibility, false);

		findViewById(R.id.tvGroupButtonMore).setVisibility(Utils.toVisibility(isVisible));
	}

	@UsedByReflection
	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public void setContentDesc(String desc) {
		setContentDescription(desc);
	}

	@Override
	public void setData(HashMap<String, Object> mData) {
		// The map is kept by reference. setTitle later writes the translated title into this same
		// map, and the click handler sends its contents.
		this.mData = mData;
		ContainerTagUtils.setContentFromMap(this, mData);
	}

	@UsedByReflection
	public void setHasMoreArrow(String v) {
		// Only the exact string "true" acts. The button is hidden before the arrow is used, so if
		// no view is tagged "moreArrow" the button stays hidden, and the resulting
		// NullPointerException is caught and logged.
		if (v != null && v.equals("true")) {
			try {
				View moreArrow = findViewWithTag("moreArrow");
				findViewById(R.id.tvGroupButtonMore).setVisibility(GONE);
				moreArrow.setVisibility(VISIBLE);
				moreArrow.setOnClickListener(this::HandleMoreClick);
			} catch (NullPointerException e) {
				e.printStackTrace();
				CodecHelper.logError("MoreArrow icon needed!");
			}
		}
	}

	@UsedByReflection
	public void setHeaderTextColor(String v) {
		try {
			((TextView) findViewById(R.id.tvGroupName)).setTextColor(Color.parseColor(v));
		} catch (IllegalArgumentException e) {
			CodecHelper.logError("Error while setHeaderTextColor in the " + getClass().getSimpleName() + ", error: " + e.getMessage());
		}
	}

	@Override
	public void setJson(Object mData) {
		getRenderDelegate().setJson(mData);
	}

	public void setListMargin(String listMargin) {
		this.listMargin = listMargin;
	}

	@UsedByReflection
	public void setListMargins(String listMargins) {
		// A non-integer string keeps the previous margin and only logs a warning.
		if (Utils.isIntegerString(listMargins))
			this.listMargins = Integer.parseInt(listMargins);
		else
			CodecHelper.logWarning("Error while setListMargins in the " + getClass().getSimpleName() + ", error: listMargins value must be an integer");
	}

	public void setShouldHideIfEmpty(boolean shouldHideIfEmpty) {
		this.shouldHideIfEmpty = shouldHideIfEmpty;
	}

	public void setTitle(String title) {
		// With a title argument key, the given title is treated as a string name and translated
		// with the activity's argument. The result is also stored under "title" in mData when a
		// map is set.
		if (titleArgumentKey != null) {
			title = LocalizationManager.getInstance().getTranslatedStringByName(title, getTitleArgument());
			if (mData != null) mData.put("title", title);
		}
		((DynamicTextView) findViewById(R.id.tvGroupName)).setContent(title);
	}

	@UsedByReflection
	public void setTitleArgumentKey(String titleArgumentKey) {
		this.titleArgumentKey = titleArgumentKey;
		// Re-sends the header's current text through setTitle, so a key set after the title still
		// translates it.
		setTitle(String.valueOf(((DynamicTextView) findViewById(R.id.tvGroupName)).getText()));
	}

	@UsedByReflection
	public void setShouldHideIfEmpty(String shouldHideIfEmpty){
		// Unparseable text falls back to false, so the view renders even with empty data.
		setShouldHideIfEmpty(Utils.parseBooleanString(shouldHideIfEmpty, false));
	}

	@Override
	public void render(String path, boolean isOverrideContent, Renderable.RenderCallback callback) {
		if (shouldRender()) {
			RenderableHelpers.renderWithFlagAndFinish(this, path, isOverrideContent, callback);
		} else {
			hideItself();
		}
	}
}
