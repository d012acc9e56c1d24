/*
 * Binds the renderable_subscription_promo_bar layout, a RenderableSubscriptionPromoBar root
 * holding one ViewStub that callers can inflate later. bind requires the stub to be present and
 * exposes the root both through getRoot and through subscriptionPromoBarRoot.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.RenderableSubscriptionPromoBar;

public final class RenderableSubscriptionPromoBarBinding implements ViewBinding {
  @NonNull
  private final RenderableSubscriptionPromoBar rootView;

  /**
   * Once inflated, a ViewStub replaces itself in the hierarchy, so this reference then no longer
   * points at a view in the tree.
   */
  @NonNull
  public final ViewStub simpleViewStub;

  @NonNull
  public final RenderableSubscriptionPromoBar subscriptionPromoBarRoot;

  private RenderableSubscriptionPromoBarBinding(@NonNull RenderableSubscriptionPromoBar rootView,
      @NonNull ViewStub simpleViewStub,
      @NonNull RenderableSubscriptionPromoBar subscriptionPromoBarRoot) {
    this.rootView = rootView;
    this.simpleViewStub = simpleViewStub;
    this.subscriptionPromoBarRoot = subscriptionPromoBarRoot;
  }

  @Override
  @NonNull
  public RenderableSubscriptionPromoBar getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableSubscriptionPromoBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableSubscriptionPromoBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A true attachToParent requires a non-null parent, since attaching is done by addView after
    // inflation.
    View root = inflater.inflate(R.layout.renderable_subscription_promo_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableSubscriptionPromoBarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.simpleViewStub;
      ViewStub simpleViewStub = rootView.findViewById(id);
      if (simpleViewStub == null) {
        break missingId;
      }

      // Taken from the root itself rather than by ID lookup, so it is the same object as rootView.
      RenderableSubscriptionPromoBar subscriptionPromoBarRoot = (RenderableSubscriptionPromoBar) rootView;

      return new RenderableSubscriptionPromoBarBinding((RenderableSubscriptionPromoBar) rootView,
          simpleViewStub, subscriptionPromoBarRoot);
    }
    // Only the ViewStub lookup can break out of the block, so the message always names
    // R.id.simpleViewStub.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
