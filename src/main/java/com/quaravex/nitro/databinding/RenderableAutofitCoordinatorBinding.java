/*
 * Wraps the renderable_autofit_coordinator layout, whose root is a
 * RenderableAutofitCoordinatorLayout with no bound children, so the binding holds only that root.
 * inflate passes the root to bind, which checks for null and casts before constructing.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.RenderableAutofitCoordinatorLayout;

public final class RenderableAutofitCoordinatorBinding implements ViewBinding {
  /**
   * The only state; callers reach the layout solely through getRoot.
   */
  @NonNull
  private final RenderableAutofitCoordinatorLayout rootView;

  private RenderableAutofitCoordinatorBinding(
      @NonNull RenderableAutofitCoordinatorLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RenderableAutofitCoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableAutofitCoordinatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableAutofitCoordinatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only, and the addView below handles attaching.
    View root = inflater.inflate(R.layout.renderable_autofit_coordinator, parent, false);
    // Requires a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableAutofitCoordinatorBinding bind(@NonNull View rootView) {
    // Explicit check, because the cast alone would let null pass and no lookup follows that would
    // fail.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a RenderableAutofitCoordinatorLayout throws ClassCastException here.
    return new RenderableAutofitCoordinatorBinding((RenderableAutofitCoordinatorLayout) rootView);
  }
}
