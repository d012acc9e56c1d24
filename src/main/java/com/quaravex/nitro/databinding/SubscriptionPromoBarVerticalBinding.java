/*
 * Gives typed access to the views of the subscription_promo_bar_vertical layout. It has the same
 * fields and flow as the horizontal variant, so only the inflated layout resource differs. inflate
 * creates the tree, optionally attaches it, and hands it to bind, which requires button,
 * description and title by ID. parentLayout is the root itself, cast rather than looked up, so it
 * is the object getRoot returns.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.DialogWebView;
import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicButton;
import com.quaravex.nitro.templates.DynamicTextView;

public final class SubscriptionPromoBarVerticalBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final DynamicButton button;

  @NonNull
  public final DialogWebView description;

  @NonNull
  public final ConstraintLayout parentLayout;

  @NonNull
  public final DynamicTextView title;

  private SubscriptionPromoBarVerticalBinding(@NonNull ConstraintLayout rootView,
      @NonNull DynamicButton button, @NonNull DialogWebView description,
      @NonNull ConstraintLayout parentLayout, @NonNull DynamicTextView title) {
    this.rootView = rootView;
    this.button = button;
    this.description = description;
    this.parentLayout = parentLayout;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SubscriptionPromoBarVerticalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SubscriptionPromoBarVerticalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only informs the layout params created for the root; attaching is done by the
    // explicit addView below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.subscription_promo_bar_vertical, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubscriptionPromoBarVerticalBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this block with id still set to that lookup's ID, so the error
    // after the block can name it; a success returns from inside.
    missingId: {
      id = R.id.button;
      DynamicButton button = rootView.findViewById(id);
      if (button == null) {
        break missingId;
      }

      id = R.id.description;
      DialogWebView description = rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      // The root is cast without a null check or break; a root of any other class throws
      // ClassCastException, not the missing-ID error.
      ConstraintLayout parentLayout = (ConstraintLayout) rootView;

      id = R.id.title;
      DynamicTextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      return new SubscriptionPromoBarVerticalBinding((ConstraintLayout) rootView, button,
          description, parentLayout, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
