/*
 * Wraps the renderable_toolbar layout, whose root view is itself the RenderableToolbar. The
 * binding therefore resolves no children and exposes that one view twice, through getRoot and the
 * toolbar field. Inflation reaches bind the same way as in the other layouts.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.RenderableToolbar;

public final class RenderableToolbarBinding {
  @NonNull
  private final RenderableToolbar rootView;

  @NonNull
  public final RenderableToolbar toolbar;

  private RenderableToolbarBinding(@NonNull RenderableToolbar rootView,
      @NonNull RenderableToolbar toolbar) {
    this.rootView = rootView;
    this.toolbar = toolbar;
  }

  @NonNull
  public RenderableToolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.renderable_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableToolbarBinding bind(@NonNull View rootView) {
    // With no child lookup that could fail, this explicit check is the only guard against a null
    // root before the casts.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // toolbar and rootView end up as the same object, and a root of any other class throws
    // ClassCastException here.
    RenderableToolbar toolbar = (RenderableToolbar) rootView;
    return new RenderableToolbarBinding((RenderableToolbar) rootView, toolbar);
  }
}
