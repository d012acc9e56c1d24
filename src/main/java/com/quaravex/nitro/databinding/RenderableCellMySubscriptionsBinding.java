/*
 * Binds the subscriptions cell layout to its single child container. inflate builds
 * R.layout.renderable_cell_my_subscriptions and passes it to bind. bind finds subscriptions_layout
 * once and returns a binding only if it exists.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.RenderableCellMySubscriptions;

public final class RenderableCellMySubscriptionsBinding {
  private final RenderableCellMySubscriptions rootView;

  /**
   * The only child reference, and never null in a constructed binding.
   */
  public final LinearLayout subscriptionsLayout;

  private RenderableCellMySubscriptionsBinding(RenderableCellMySubscriptions rootView,
      LinearLayout subscriptionsLayout) {
    this.rootView = rootView;
    this.subscriptionsLayout = subscriptionsLayout;
  }

  public RenderableCellMySubscriptions getRoot() {
    return rootView;
  }

  public static RenderableCellMySubscriptionsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static RenderableCellMySubscriptionsBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.renderable_cell_my_subscriptions, parent, false);
    // A non-null parent is required when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RenderableCellMySubscriptionsBinding bind(View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // With a single lookup, any failure names subscriptions_layout.
    missingId: {
      id = R.id.subscriptions_layout;
      LinearLayout subscriptionsLayout = rootView.findViewById(id);
      if (subscriptionsLayout == null) {
        break missingId;
      }

      return new RenderableCellMySubscriptionsBinding((RenderableCellMySubscriptions) rootView,
          subscriptionsLayout);
    }
    // Builds the message from the resource name, so the error shows the entry name rather than a
    // raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
