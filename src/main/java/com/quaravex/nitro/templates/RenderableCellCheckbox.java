/*
 * A settings cell that shows a checkbox or toggle bound to one stored setting and keeps the two in
 * step in both directions. setData seeds the box from the stored value, swaps its observer to the
 * matching settings Property and then reattaches the change listener. User changes go to
 * trackCheck for analytics and then to Library.handleCheckedChange. Property changes come back
 * through setCheckedSilently, and the observer is dropped on the next setData call and on detach.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.CompoundButton;

import app.codec.CodecHelper;
import kotlin.Unit;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.analytics.AnalyticsExtensionsKt;
import com.quaravex.nitro.interfaces.Renderable;
import com.quaravex.nitro.managers.SettingsManager;
import com.quaravex.nitro.tools.Property;
import com.quaravex.nitro.tools.Utils;

import de.o2.android.app.games.R;

import java.util.HashMap;

public class RenderableCellCheckbox extends RenderableCellConstraintLayout {

    /**
     * Keys read from the cell's data map; ON_PARAM and OFF_PARAM are read from the tracking config
     * instead.
     */
    private static final String ACTION_BUTTON = "actionButton";
    private static final String BUTTON_CLICK_URL = "buttonClickUrl";
    private static final String TOGGLE_TITLE = "toggleTitle";
    private static final String SETTING_KEY = "settingKey";

    private static final String ON_PARAM = "onParam";
    private static final String OFF_PARAM = "offParam";

    CompoundButton mCheckBox = null;
    HashMap<String, Object> mData = null;
    CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton checkBox, boolean checked) {
            RenderableCellCheckbox.trackCheck(RenderableCellCheckbox.this, checked);
            // With a clickUrl and a bound Property, the box is flipped back without re-entering
            // this listener, so its visible state changes only when the Property reports the new
            // value.
            if (mData.containsKey("clickUrl") && mUpdateProperty != null) {
                mCheckBox.setOnCheckedChangeListener(null);
                mCheckBox.setChecked(!checked);
                mCheckBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
            }
            Library.handleCheckedChange(NitroApplication.getCurrentRenderableActivity(), mCheckBox, mData, checked);
            String message = mData.get(SETTING_KEY) + " check changed to " + checked;
            if (CodecHelper.logLevel <= Log.INFO) {
                Log.i(CodecHelper.tag, message);
            }
        }
    };
    Property<Boolean> mUpdateProperty = null;

    /**
     * Detaching the listener around setChecked keeps programmatic updates from being tracked or
     * handled as user input.
     */
    public static void setCheckedSilently(RenderableCellCheckbox cell, Boolean checked) {
        cell.mCheckBox.setOnCheckedChangeListener(null);
        cell.mCheckBox.setChecked(checked);
        cell.mCheckBox.setOnCheckedChangeListener(cell.mOnCheckedChangeListener);
    }

    /**
     * Ignores the bundle and only satisfies the Kotlin function parameter of
     * CodecHelper.buildMessage.
     */
    public static Unit ignoreBundle(Bundle it) {
        return Unit.INSTANCE;
    }

    public RenderableCellCheckbox(Context context) {
        super(context);
        _init();
    }

    public RenderableCellCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        _init();
    }

    public RenderableCellCheckbox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _init();
    }

    private void _init() {
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void setData(HashMap<String, Object> data) {
        super.setData(data);
        mData = data;
        CompoundButton checkBox = findViewById(mData.containsKey(TOGGLE_TITLE) ? R.id.toggle : R.id.checkbox);
        mCheckBox = checkBox;
        mCheckBox.setVisibility(VISIBLE);
        String settingKey = String.valueOf(mData.get(SETTING_KEY));
        Object value = SettingsManager.fetchValue(settingKey);
        // The listener is off while the stored value is applied, so the initial state is not
        // reported as a user change.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(Utils.toBoolean(value));
        // An observer from an earlier setData call is removed first, so only the current setting
        // drives this cell.
        if (mUpdateProperty != null) {
            mUpdateProperty.removeObserver(this);
            mUpdateProperty = null;
        }

        try {
            // The key is trimmed here but not for fetchValue above. A failed lookup is only logged
            // and leaves mUpdateProperty null.
            Property<Boolean> updateProperty = Utils.getSettingsField(NitroApplication.instance.getSettingsManager(), settingKey.trim());
            mUpdateProperty = updateProperty;
            if (updateProperty != null) {
                updateProperty.observeChanges(this, checked -> setCheckedSilently(this, checked));
            }
        } catch (Exception e) {
            CodecHelper.logErrorWithException(e, "cant locate the property with name %s for the check box", settingKey);
        }

        checkBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
        setupActionButton(data);
    }

    /**
     * Only acts when the map has an actionButton entry. The button is found by tag, and its click
     * sends a copy of the map, made at click time, with clickUrl replaced by buttonClickUrl.
     */
    private void setupActionButton(HashMap<String, Object> mData) {
        if (!mData.containsKey(ACTION_BUTTON)) {
            return;
        }

        DynamicTextView actionButton = (DynamicTextView) findViewWithTag(ACTION_BUTTON);
        actionButton.setVisibility(VISIBLE);

        final String buttonClickUrl = (String) mData.get(BUTTON_CLICK_URL);
        if (buttonClickUrl != null) {
            actionButton.setOnClickListener(v -> Library.handleClickUrl(getContext(), null, "clickUrl", new HashMap<String, Object>() {
                {
                    putAll(mData);
                    put("clickUrl", buttonClickUrl);
                }
            }));
        }
    }

    /**
     * A "%s" in pageTitle or eventValue is filled with onParam or offParam, depending on the
     * checked state. For pageTitle "Sound %s", checked, with onParam "on", the result is "Sound
     * on"; a missing param prints as "null". Nothing is published without a config or a title, and
     * a missing eventValue is sent as an empty label.
     */
    public static void trackCheck(Renderable cell, boolean isChecked) {
        if (cell.getTrackingConfig() == null)
            return;
        HashMap<String, String> config = cell.getTrackingConfig();
        String category = config.get("pageCategory");
        String title = config.get("pageTitle");
        String eventLabel = config.get("eventValue");

        if (title != null && title.contains("%s")) {
            String label = null;
            if (isChecked) {
                label = config.get(ON_PARAM);
            } else {
                label = config.get(OFF_PARAM);
            }


            title = String.format(title, label);
        }

        if (eventLabel != null && eventLabel.contains("%s")) {
            String label = null;
            if (isChecked) {
                label = config.get(ON_PARAM);
            } else {
                label = config.get(OFF_PARAM);
            }

            eventLabel = String.format(eventLabel, label);
        }
        String _eventLabel = eventLabel == null ? "" : eventLabel;
        if (title != null) {
            AnalyticsExtensionsKt.publish(CodecHelper.buildMessage(2, null, category, title, _eventLabel, RenderableCellCheckbox::ignoreBundle), 1);
        }
    }

    /**
     * Stops Property updates from reaching a detached view; the reference is kept and is removed
     * again by the next setData call.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mUpdateProperty != null)
            mUpdateProperty.removeObserver(this);
    }
}
