/*
 * Wraps a layout whose root is a RenderableFrameLayout with no bound children; the binding only
 * exposes that root through getRoot.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.RenderableFrameLayout;

public final class RenderableCategoryDetailsLayoutBinding implements ViewBinding {
  @NonNull
  private final RenderableFrameLayout rootView;

  private RenderableCategoryDetailsLayoutBinding(@NonNull RenderableFrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RenderableFrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, leaving the root detached and without container layout params.
   */
  @NonNull
  public static RenderableCategoryDetailsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableCategoryDetailsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is used for layout params only; the returned view is always the layout root.
    View root = inflater.inflate(R.layout.renderable_category_details_layout, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableCategoryDetailsLayoutBinding bind(@NonNull View rootView) {
    // Since there are no child lookups, this check is what rejects a null root, with a
    // NullPointerException whose message is rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the view is not a RenderableFrameLayout.
    return new RenderableCategoryDetailsLayoutBinding((RenderableFrameLayout) rootView);
  }
}
