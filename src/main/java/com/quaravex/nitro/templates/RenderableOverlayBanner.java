/*
 * Shows a banner that stays hidden after inflation, with a title, an action button that appears
 * once a click URL is set, and its own visibility decided by a JSON list of boolean conditions.
 * setVisibilityProperty parses that list and resolves each named setting into a Property, then
 * handleVisibility shows the banner only when every condition holds.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import app.codec.CodecHelper;
import app.render.helpers.RenderableHelpers;
import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.tools.Property;
import com.quaravex.nitro.tools.Utils;

import de.o2.android.app.games.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RenderableOverlayBanner extends RenderableConstraintLayout {

    /**
     * Keys of each condition map. The property entry is filled in here from propertyName, while
     * value and default come from the JSON.
     */
    public static final String KEY_PROPERTY = "property";
    public static final String KEY_PROPERTY_VALUE = "value";
    public static final String KEY_PROPERTY_DEFAULT = "default";
    public static final String KEY_PROPERTY_NAME = "propertyName";
    private List<Object> mVisibilityProperties;
    private DynamicButton mActionButton;
    private DynamicTextView mTitleTextView;

    public RenderableOverlayBanner(Context context) {
        super(context);
    }

    public RenderableOverlayBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RenderableOverlayBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mActionButton = findViewById(R.id.banner_button);
        mTitleTextView = findViewById(R.id.text_view_title);
        // Banner and button both start hidden. The button appears only when setClickUrl runs, and
        // the banner only when handleVisibility finds every condition true.
        mActionButton.setVisibility(View.GONE);
        mActionButton.setOnClickListener(view -> onActionButtonClick(view));

        this.setVisibility(View.GONE);
    }

    public void setButtonTitle(String buttonTitle) {
        mActionButton.setText(Utils.localizeText(buttonTitle));
    }

    @Override
    public void setClickUrl(String clickUrl) {
        RenderableHelpers.setClickUrl2(this, clickUrl);
        mActionButton.setVisibility(View.VISIBLE);
    }

    public void setTitle(String title) {
        mTitleTextView.setText(Utils.localizeText(title));
    }


    /**
     * Does nothing for an empty or null URL. Query parameters parsed from the URL are added after
     * the clickUrl entry, so a parameter also named clickUrl replaces it.
     */
    private void onActionButtonClick(View view) {
        if (!TextUtils.isEmpty(getClickUrl())) {
            final HashMap<String, Object> evaluatedParamsMap = new HashMap<>();
            evaluatedParamsMap.put("clickUrl", getClickUrl());
            evaluatedParamsMap.putAll(Utils.parseQueryParams((String) evaluatedParamsMap.get("clickUrl")));
            Library.handleClickUrl(getContext(), mActionButton, "clickUrl", evaluatedParamsMap);
        }
    }

    public void setVisibilityProperty(String value) {
        if (value == null)
            return;
        try {
            // The list is stored before settings are resolved. If a lookup throws, earlier entries
            // keep their Property, the rest get none, and handleVisibility is skipped.
            final ArrayList visibilityPropertyArray = Utils.toArrayList(Utils.parseJsonArray(value));
            mVisibilityProperties = visibilityPropertyArray;
            for (HashMap property : (ArrayList<HashMap>) visibilityPropertyArray) {
                if (property.containsKey(KEY_PROPERTY_NAME)) {
                    property.put(KEY_PROPERTY, Utils.getSettingsField(NitroApplication.instance.getSettingsManager(),
                            (String) property.get(KEY_PROPERTY_NAME)));
                }
            }
            handleVisibility();
        } catch (NoSuchFieldException | ClassCastException | IllegalAccessException exc) {
            CodecHelper.logWarningFormatted("Failed to get the reflected fields %s", exc.toString());
        }
    }

    public List<Object> getVisibilityProperty() {
        return mVisibilityProperties;
    }
    
    /**
     * Each entry must hold booleans under value and default, and both are unboxed for every entry.
     * An entry is true when its Property's value equals value, or, with no Property or a null
     * value, when default is true. Example: one entry whose setting is true with value true, plus
     * one without propertyName and with default false, gives false. An empty or null list leaves
     * visibility as it is.
     */
    public void handleVisibility(){
        if (mVisibilityProperties == null || mVisibilityProperties.isEmpty()) {
            return;
        }

        boolean visible = true;
        for (Object propertyObj : mVisibilityProperties) {
            HashMap property = (HashMap) propertyObj;
            final Property localProperty = (Property) property.get(KEY_PROPERTY);
            final boolean localPropertyValue = (boolean) property.get(KEY_PROPERTY_VALUE);
            final boolean defaultPropertyValue = (boolean) property.get(KEY_PROPERTY_DEFAULT);
            visible = visible && (localProperty != null && localProperty.getValue() != null
                    ? ((Boolean) localProperty.getValue()).equals(localPropertyValue)
                    : defaultPropertyValue);
        }
        setVisibility(Utils.toVisibility(visible));
    }
}
