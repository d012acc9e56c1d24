/*
 * Binds the renderable_cell_container layout, exposing its RenderableCellConstraintLayout root
 * twice, as getRoot() and as rootElement. It also exposes the required child registered under
 * android.R.id.empty. inflate produces the tree and passes the root to bind, which checks for that
 * child before building the holder.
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

public final class RenderableCellContainerBinding implements ViewBinding {
  @NonNull
  private final RenderableCellConstraintLayout rootView;

  @NonNull
  public final DynamicTextView empty;

  /**
   * This is the same object that getRoot() returns, since bind assigns both from the one rootView.
   */
  @NonNull
  public final RenderableCellConstraintLayout rootElement;

  private RenderableCellContainerBinding(@NonNull RenderableCellConstraintLayout rootView,
      @NonNull DynamicTextView empty, @NonNull RenderableCellConstraintLayout rootElement) {
    this.rootView = rootView;
    this.empty = empty;
    this.rootElement = rootElement;
  }

  @Override
  @NonNull
  public RenderableCellConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableCellContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableCellContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.renderable_cell_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableCellContainerBinding bind(@NonNull View rootView) {
    // The child is found by the platform ID android.R.id.empty, so the layout must declare it with
    // @android:id/empty.
    DynamicTextView empty = rootView.findViewById(android.R.id.empty);
    if (empty == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(android.R.id.empty)));
    }

    // There is no lookup here, because the element is the root itself. A wrong root type throws
    // ClassCastException at this cast, before the constructor runs.
    RenderableCellConstraintLayout rootElement = (RenderableCellConstraintLayout) rootView;

    return new RenderableCellContainerBinding((RenderableCellConstraintLayout) rootView, empty,
        rootElement);
  }
}
