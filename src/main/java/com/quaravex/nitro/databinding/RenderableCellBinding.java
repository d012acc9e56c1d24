/*
 * Binds the renderable_cell layout, whose root is a RenderableCellConstraintLayout, to its single
 * required child, the text view registered under the framework's android.R.id.empty. Both inflate
 * overloads go through bind, which either returns the holder or throws naming the missing ID.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableCellConstraintLayout;

public final class RenderableCellBinding implements ViewBinding {
  @NonNull
  private final RenderableCellConstraintLayout rootView;

  @NonNull
  public final DynamicTextView empty;

  private RenderableCellBinding(@NonNull RenderableCellConstraintLayout rootView,
      @NonNull DynamicTextView empty) {
    this.rootView = rootView;
    this.empty = empty;
  }

  @Override
  @NonNull
  public RenderableCellConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout root, which bind casts;
    // attaching is done separately below and needs a non-null parent.
    View root = inflater.inflate(R.layout.renderable_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableCellBinding bind(@NonNull View rootView) {
    // The lookup uses the platform android.R.id.empty, not an app ID, so the layout must declare
    // this child with @android:id/empty.
    DynamicTextView empty = rootView.findViewById(android.R.id.empty);
    if (empty == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(android.R.id.empty)));
    }

    // Throws ClassCastException if the root is not a RenderableCellConstraintLayout.
    return new RenderableCellBinding((RenderableCellConstraintLayout) rootView, empty);
  }
}
