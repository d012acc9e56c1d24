/*
 * Binds the renderable_subscription_card layout, rooted in a RenderableSubscriptionCard, to typed
 * references for its seven required children. These are a subscribe DynamicButton, a background
 * DynamicImageView, a CardView, description and price DynamicTextViews, a plain shadow View and a
 * Guideline. inflate builds the tree and passes its root to bind, which resolves the children in
 * declaration order. bind either returns a binding holding all of them or throws naming the first
 * ID it could not find, so every field is non-null once a binding exists.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicButton;
import com.quaravex.nitro.templates.DynamicImageView;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableSubscriptionCard;

public final class RenderableSubscriptionCardBinding implements ViewBinding {
  @NonNull
  private final RenderableSubscriptionCard rootView;

  @NonNull
  public final DynamicButton subscribeButtonView;

  @NonNull
  public final DynamicImageView subscriptionBackgroundImageView;

  @NonNull
  public final CardView subscriptionCardView;

  @NonNull
  public final DynamicTextView subscriptionDescriptionTextView;

  @NonNull
  public final DynamicTextView subscriptionPriceTextView;

  /**
   * Typed as a plain View, so only base View methods are available without a cast.
   */
  @NonNull
  public final View subscriptionShadowView;

  @NonNull
  public final Guideline subscriptionViewShadowGuideline;

  private RenderableSubscriptionCardBinding(@NonNull RenderableSubscriptionCard rootView,
      @NonNull DynamicButton subscribeButtonView,
      @NonNull DynamicImageView subscriptionBackgroundImageView,
      @NonNull CardView subscriptionCardView, @NonNull DynamicTextView subscriptionDescriptionTextView,
      @NonNull DynamicTextView subscriptionPriceTextView, @NonNull View subscriptionShadowView,
      @NonNull Guideline subscriptionViewShadowGuideline) {
    this.rootView = rootView;
    this.subscribeButtonView = subscribeButtonView;
    this.subscriptionBackgroundImageView = subscriptionBackgroundImageView;
    this.subscriptionCardView = subscriptionCardView;
    this.subscriptionDescriptionTextView = subscriptionDescriptionTextView;
    this.subscriptionPriceTextView = subscriptionPriceTextView;
    this.subscriptionShadowView = subscriptionShadowView;
    this.subscriptionViewShadowGuideline = subscriptionViewShadowGuideline;
  }

  @Override
  @NonNull
  public RenderableSubscriptionCard getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableSubscriptionCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableSubscriptionCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given for layout params while attachToRoot stays false. addView below attaches
    // the view only when asked, and then needs a non-null parent.
    View root = inflater.inflate(R.layout.renderable_subscription_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableSubscriptionCardBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block exits through break on the first missing child, skipping the constructor.
    // At that point id holds the ID most recently looked up.
    missingId: {
      id = R.id.subscribe_button_view;
      DynamicButton subscribeButtonView = rootView.findViewById(id);
      if (subscribeButtonView == null) {
        break missingId;
      }

      id = R.id.subscription_background_image_view;
      DynamicImageView subscriptionBackgroundImageView = rootView.findViewById(id);
      if (subscriptionBackgroundImageView == null) {
        break missingId;
      }

      id = R.id.subscription_card_view;
      CardView subscriptionCardView = rootView.findViewById(id);
      if (subscriptionCardView == null) {
        break missingId;
      }

      id = R.id.subscription_description_text_view;
      DynamicTextView subscriptionDescriptionTextView = rootView.findViewById(id);
      if (subscriptionDescriptionTextView == null) {
        break missingId;
      }

      id = R.id.subscription_price_text_view;
      DynamicTextView subscriptionPriceTextView = rootView.findViewById(id);
      if (subscriptionPriceTextView == null) {
        break missingId;
      }

      id = R.id.subscription_shadow_view;
      View subscriptionShadowView = rootView.findViewById(id);
      if (subscriptionShadowView == null) {
        break missingId;
      }

      id = R.id.subscription_view_shadow_guideline;
      Guideline subscriptionViewShadowGuideline = rootView.findViewById(id);
      if (subscriptionViewShadowGuideline == null) {
        break missingId;
      }

      // Reached only when all seven lookups returned non-null. The cast of rootView throws
      // ClassCastException if the root is not a RenderableSubscriptionCard.
      return new RenderableSubscriptionCardBinding((RenderableSubscriptionCard) rootView,
          subscribeButtonView, subscriptionBackgroundImageView, subscriptionCardView,
          subscriptionDescriptionTextView, subscriptionPriceTextView, subscriptionShadowView,
          subscriptionViewShadowGuideline);
    }
    // For example, if the first five lookups succeed but subscription_shadow_view is absent, id is
    // R.id.subscription_shadow_view here and the message ends with its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
