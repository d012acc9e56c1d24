/*
 * Binds the layout that pairs a FocusAwareRecyclerView and a progress bar with an empty state made
 * of a button, an image and a text inside a container. inflate adds the layout's views straight
 * into the required parent and then binds against that parent, so getRoot returns the parent
 * rather than a newly created view. bind checks the six views in a fixed order and reports the
 * first one that is missing.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.recyclerview.FocusAwareRecyclerView;

import java.util.Objects;

public final class BaseRenderableRecyclerViewLayoutBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final Button bEmpty;

  @NonNull
  public final ConstraintLayout empty;

  @NonNull
  public final ImageView ivEmpty;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final FocusAwareRecyclerView recycleView;

  @NonNull
  public final DynamicTextView tvEmpty;

  private BaseRenderableRecyclerViewLayoutBinding(@NonNull View rootView, @NonNull Button bEmpty,
      @NonNull ConstraintLayout empty, @NonNull ImageView ivEmpty,
      @NonNull ProgressBar progressBar, @NonNull FocusAwareRecyclerView recycleView,
      @NonNull DynamicTextView tvEmpty) {
    this.rootView = rootView;
    this.bEmpty = bEmpty;
    this.empty = empty;
    this.ivEmpty = ivEmpty;
    this.progressBar = progressBar;
    this.recycleView = recycleView;
    this.tvEmpty = tvEmpty;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseRenderableRecyclerViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The parent is required because the inflated views are attached to it and then looked up from
    // it.
    Objects.requireNonNull(parent, "parent");
    // The two-argument inflate attaches the result to parent.
    inflater.inflate(R.layout.base_renderable_recycler_view_layout, parent);
    return bind(parent);
  }

  @NonNull
  public static BaseRenderableRecyclerViewLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.bEmpty;
      Button bEmpty = rootView.findViewById(id);
      if (bEmpty == null) {
        break missingId;
      }

      // The empty-state container uses the platform id android.R.id.empty rather than an app id.
      id = android.R.id.empty;
      ConstraintLayout empty = rootView.findViewById(id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.ivEmpty;
      ImageView ivEmpty = rootView.findViewById(id);
      if (ivEmpty == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recycleView;
      FocusAwareRecyclerView recycleView = rootView.findViewById(id);
      if (recycleView == null) {
        break missingId;
      }

      id = R.id.tvEmpty;
      DynamicTextView tvEmpty = rootView.findViewById(id);
      if (tvEmpty == null) {
        break missingId;
      }

      return new BaseRenderableRecyclerViewLayoutBinding(rootView, bEmpty, empty, ivEmpty,
          progressBar, recycleView, tvEmpty);
    }
    // Names the first missing view by its resource name in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
