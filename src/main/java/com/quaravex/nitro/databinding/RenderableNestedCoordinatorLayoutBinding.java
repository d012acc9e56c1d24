/*
 * Wraps the renderable_nested_coordinator_layout layout, exposing only its
 * RenderableNestedCoordinatorLayout root, since no child views are bound. Both inflate methods
 * create that root and pass it to bind. bind needs nothing more than a non-null view of the right
 * class.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.RenderableNestedCoordinatorLayout;

public final class RenderableNestedCoordinatorLayoutBinding implements ViewBinding {
  @NonNull
  private final RenderableNestedCoordinatorLayout rootView;

  private RenderableNestedCoordinatorLayoutBinding(
      @NonNull RenderableNestedCoordinatorLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RenderableNestedCoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableNestedCoordinatorLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableNestedCoordinatorLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false so the root, not the parent, reaches bind; attachToParent true
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.renderable_nested_coordinator_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableNestedCoordinatorLayoutBinding bind(@NonNull View rootView) {
    // A null view is rejected here with the message rootView; a non-null view of another class
    // instead fails the cast below with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new RenderableNestedCoordinatorLayoutBinding(
        (RenderableNestedCoordinatorLayout) rootView);
  }
}
