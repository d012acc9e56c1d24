/*
 * Cell with one action button whose click either follows a URL from the data or dispatches a
 * default action, gated by canExecuteAction. setData fills the cell, reads an initial flag and
 * attaches a ButtonClickListener. While attached to a window, "can_execute_action" events from
 * EventBus update the flag. When the flag is false, a click posts "could_not_execute_action"
 * instead of acting.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.managers.ButtonClickListener;
import com.quaravex.nitro.model.NitroEvent;
import com.quaravex.nitro.tools.Utils;

import de.o2.android.app.games.R;

import java.util.HashMap;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RenderableCellActionButtonRight extends RenderableConstraintLayout {
    /**
     * Key put into the article data with true before the default dispatch.
     */
    public static final String CHECK_FOOTERS = "checkFooters";
    private DynamicButton mDynamicButton;

    /**
     * Starts true; setData and can_execute_action events can change it.
     */
    private boolean canExecuteAction = true;

    public RenderableCellActionButtonRight(Context context) {
        super(context);
    }

    public RenderableCellActionButtonRight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RenderableCellActionButtonRight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Static route into the private click handler.
     */
    public static void dispatchButtonClick(RenderableCellActionButtonRight instance, HashMap data, View view) {
        instance.onButtonClick(data, view);
    }

    private void onButtonClick(HashMap data, View view) {
        // Used only in the default branch below; a missing "articleData" entry would make the put
        // there throw.
        HashMap<String, Object> onlyCellData = (HashMap<String, Object>) data.get("articleData");
        if (canExecuteAction) {
            if (data.containsKey("buttonClickUrl")) {
                Library.handleClickUrl(getContext(), this, "buttonClickUrl", data);
            } else {
                // Writes into the map held inside data, so the key stays set for later clicks on
                // the same data.
                onlyCellData.put(CHECK_FOOTERS, true);
                Library.dispatchClickWithDefaultKey(getContext(), "renderableCellActionButtonRight", this, data);
            }
        } else {
            EventBus.getDefault().post(new NitroEvent("could_not_execute_action"));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCanExecuteEvent(NitroEvent event)
    {
        // The extra data is cast to Boolean, so a null value would throw on unboxing.
        if ("can_execute_action".equals(event.getEventType()))
            canExecuteAction = (Boolean) event.getExtraData();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered while attached. Without this the can_execute_action event would never reach
        // this view.
        Utils.registerSubscriber(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistered before detaching, so events stop once the view leaves the window.
        Utils.unregisterSubscriber(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // setData and setEnabled both use this button, so they need the inflated layout containing
        // R.id.button_action.
        mDynamicButton = findViewById(R.id.button_action);
    }

    @Override
    public void setData(HashMap<String, Object> data) {
        // Null data returns early, leaving any earlier click listener in place.
        if (data == null) return;
        ContainerTagUtils.setContentFromMap(this, data);
        if (data.containsKey("canExecuteAction")) {
            canExecuteAction = Utils.toBoolean(data.get("canExecuteAction"));
        }
        mDynamicButton.setOnClickListener(new ButtonClickListener(this, 1,data));
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Enabling or disabling the cell also enables or disables its button.
        mDynamicButton.setEnabled(enabled);
    }
}
