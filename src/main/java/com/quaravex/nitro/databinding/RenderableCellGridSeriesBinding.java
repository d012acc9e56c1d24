/*
 * Wraps the renderable_cell_grid_series layout, whose root is a RenderableCellGridVideo, without
 * exposing any child views. inflate creates the tree, and bind only checks and casts the root.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.RenderableCellGridVideo;

public final class RenderableCellGridSeriesBinding implements ViewBinding {
  @NonNull
  private final RenderableCellGridVideo rootView;

  private RenderableCellGridSeriesBinding(@NonNull RenderableCellGridVideo rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RenderableCellGridVideo getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableCellGridSeriesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableCellGridSeriesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.renderable_cell_grid_series, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableCellGridSeriesBinding bind(@NonNull View rootView) {
    // The check is explicit despite the @NonNull annotation. Casting null would succeed in Java,
    // so without it a null argument would silently yield a holder with a null root; instead it
    // fails here with the message "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // There are no child lookups, so the only failure left is a root of a type other than
    // RenderableCellGridVideo, which throws ClassCastException.
    return new RenderableCellGridSeriesBinding((RenderableCellGridVideo) rootView);
  }
}
