/*
 * Inflates the empty_purchasable_subscription layout, a ConstraintLayout with a DynamicTextView
 * description and an image, and holds typed references to both. inflate passes the root to bind,
 * which finds description first and then image. bind throws with the resource name of the first
 * one absent, and otherwise returns a binding built by the private constructor.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicTextView;

public final class EmptyPurchasableSubscriptionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final DynamicTextView description;

  @NonNull
  public final ImageView image;

  /**
   * Private; instances come only from bind, after both views were located.
   */
  private EmptyPurchasableSubscriptionBinding(@NonNull ConstraintLayout rootView,
      @NonNull DynamicTextView description, @NonNull ImageView image) {
    this.rootView = rootView;
    this.description = description;
    this.image = image;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmptyPurchasableSubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmptyPurchasableSubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent only so the inflater can give the root suitable layout params; attaching is
    // done separately, so bind receives the layout root.
    View root = inflater.inflate(R.layout.empty_purchasable_subscription, parent, false);
    // A true attachToParent with a null parent fails at addView, so callers attaching must supply
    // a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmptyPurchasableSubscriptionBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // id tracks the current lookup; if description is missing, id is R.id.description when control
    // leaves the block.
    missingId: {
      id = R.id.description;
      DynamicTextView description = rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = rootView.findViewById(id);
      if (image == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root; any other root type throws ClassCastException.
      return new EmptyPurchasableSubscriptionBinding((ConstraintLayout) rootView, description,
          image);
    }
    // Reached only by a break, with id set to the first view not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
