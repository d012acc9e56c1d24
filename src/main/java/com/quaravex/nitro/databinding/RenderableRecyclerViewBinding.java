/*
 * Wraps the renderable_recycler_view layout, whose RenderableRecyclerView root is also exposed as
 * rrcvContent, so the two fields hold the same object. bind does no child lookup. It fails only on
 * a null view or on one that is not a RenderableRecyclerView.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.RenderableRecyclerView;

public final class RenderableRecyclerViewBinding implements ViewBinding {
  @NonNull
  private final RenderableRecyclerView rootView;

  @NonNull
  public final RenderableRecyclerView rrcvContent;

  private RenderableRecyclerViewBinding(@NonNull RenderableRecyclerView rootView,
      @NonNull RenderableRecyclerView rrcvContent) {
    this.rootView = rootView;
    this.rrcvContent = rrcvContent;
  }

  @Override
  @NonNull
  public RenderableRecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableRecyclerViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so no container layout params apply and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableRecyclerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false keeps root as the inflated list rather than the parent; attachToParent true
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.renderable_recycler_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableRecyclerViewBinding bind(@NonNull View rootView) {
    // Without this check a null root would pass the cast and be stored in both fields; here it
    // fails with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root itself serves as the content view, so no lookup is made; a root of another class
    // fails with ClassCastException.
    RenderableRecyclerView rrcvContent = (RenderableRecyclerView) rootView;
    return new RenderableRecyclerViewBinding((RenderableRecyclerView) rootView, rrcvContent);
  }
}
