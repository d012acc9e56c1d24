/*
 * A card with an image, a description, a price and a subscribe button, filled from a data map by
 * setData. onFinishInflate must run first, because it looks up the child views that every setter
 * uses. The button's click target comes from the map's buttonClickUrl: a subscription dialog when
 * the key is absent, an action handler for "action" URIs and a click-URL dispatch for
 * "structureref" URIs. Static methods let outside code call the private click handlers.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.rendering.DynamicRenderer;
import com.quaravex.nitro.tools.Utils;

import de.o2.android.app.games.R;

import java.util.HashMap;

public class RenderableSubscriptionCard extends RenderableConstraintLayout {
    
    private DynamicImageView mSubscriptionImageView;
    private DynamicTextView mSubscriptionDescriptionTextView;
    private DynamicTextView mSubscriptionPriceTextView;
    private DynamicButton mSubscribeButton;
    
    public RenderableSubscriptionCard(Context context) {
        super(context);
    }

    public RenderableSubscriptionCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RenderableSubscriptionCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void _init(){
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        mSubscriptionImageView = (DynamicImageView) findViewById(R.id.subscription_background_image_view);
        mSubscriptionDescriptionTextView = (DynamicTextView) findViewById(R.id.subscription_description_text_view);
        mSubscriptionPriceTextView = (DynamicTextView) findViewById(R.id.subscription_price_text_view);
        mSubscribeButton = (DynamicButton) findViewById(R.id.subscribe_button_view);
        // This localized title can later be replaced by map content or by the flavor delegate in
        // setData.
        mSubscribeButton.setText(LocalizationManager.getInstance().getTranslatedStringById(R.string.subscribe_now));
    }

    @Override
    public DynamicViewInfo getDynamicViewInfo() {
        return super.getDynamicViewInfo();
    }

    @Override
    public DynamicRenderer getRenderDelegate() {
        return super.getRenderDelegate();
    }

    @Override
    public void initDynamicRenderer() {
        super.initDynamicRenderer();
    }
    
    @Override
    public void setData(HashMap<String, Object> data) {
        // The map fills the views, the click action is set, and only then does the flavor delegate
        // adjust the button title.
        ContainerTagUtils.setContentFromMap(this, data);
        setButtonClickAction(data);

        NitroApplication.instance.getFlavorDelegate().setSubscriptionCardButtonTitle(mSubscribeButton);
    }
    
    public void setButtonVisibility(String visible) {
        // Boolean.valueOf is case-insensitive, so "true" or "TRUE" shows the button; anything
        // else, including null, makes it INVISIBLE and keeps its layout space.
        mSubscribeButton.setVisibility(Boolean.valueOf(visible) ? View.VISIBLE : View.INVISIBLE);
    }
    
    public void setButtonTitle(String title) {
        mSubscribeButton.setContent(title);
    }
    
    public void setImage(String uri) {
        mSubscriptionImageView.setImageURI(uri);
    }
    
    public void setTitle(String title) {
        mSubscriptionDescriptionTextView.setText(Utils.toDisplayText(title));
    }
    
    public void setPrice(String price) {
        mSubscriptionPriceTextView.setText(price);
    }

    private void setButtonClickAction(HashMap<String, Object> data) {
        // When the URL's scheme is neither "action" nor "structureref", no listener is set here,
        // so any earlier listener stays.
        if(!data.containsKey("buttonClickUrl")){
            this.mSubscribeButton.setOnClickListener(this::subscribeDialogClick);
            return;
        }

        final Uri actionUri = Uri.parse(String.valueOf(data.get("buttonClickUrl")));
        final String actionScheme = actionUri.getScheme();
        if ("action".equals(actionScheme)) {
            // For an "action" URI the click goes through a RenderableClickHandler that holds the
            // URI and the data map.
            this.mSubscribeButton.setOnClickListener(new RenderableClickHandler(this, actionUri, data, 1));
        } else if ("structureref".equals(actionScheme)) {
            this.mSubscribeButton.setOnClickListener((View v) ->
                    Library.handleClickUrl(getContext(), mSubscribeButton, "buttonClickUrl", data));
        }
    }

    private void actionUriClick(Uri actionUri, HashMap<String, Object> data, View v) {
        Library.dispatchClickWithDefaultKey(getContext(), actionUri.getHost(), mSubscribeButton, data);
    }

    private void subscribeDialogClick(final View v) {
        Library.dispatchClickWithDefaultKey(getContext(), "dialogSubscription", v, null);
    }

    /**
     * Static bridges that forward to the private click handlers for a given card.
     */
    public static void onSubscribeDialogClick(RenderableSubscriptionCard instance, View view) {
        instance.subscribeDialogClick(view);
    }
    public static void onActionUriClick(RenderableSubscriptionCard instance, Uri actionUrl, HashMap clickUrlParams, View view) {
        instance.actionUriClick(actionUrl, clickUrlParams, view);
    }
}
