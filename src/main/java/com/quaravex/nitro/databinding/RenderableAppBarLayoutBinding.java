/*
 * Wraps the renderable_app_bar_layout layout, whose root is itself a RenderableAppBarLayout, so
 * nothing is looked up by id. inflate passes the root to bind, which checks for null and casts.
 * The root and the appBar field then refer to the same view.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.RenderableAppBarLayout;

public final class RenderableAppBarLayoutBinding implements ViewBinding {
  @NonNull
  private final RenderableAppBarLayout rootView;

  /**
   * Same object as the private root; getRoot and appBar return one view.
   */
  @NonNull
  public final RenderableAppBarLayout appBar;

  private RenderableAppBarLayoutBinding(@NonNull RenderableAppBarLayout rootView,
      @NonNull RenderableAppBarLayout appBar) {
    this.rootView = rootView;
    this.appBar = appBar;
  }

  @Override
  @NonNull
  public RenderableAppBarLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableAppBarLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableAppBarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only; attaching is done separately.
    View root = inflater.inflate(R.layout.renderable_app_bar_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableAppBarLayoutBinding bind(@NonNull View rootView) {
    // Explicit check, since casting null would succeed and bind calls no method that would
    // otherwise fail.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a RenderableAppBarLayout throws ClassCastException here.
    RenderableAppBarLayout appBar = (RenderableAppBarLayout) rootView;

    return new RenderableAppBarLayoutBinding((RenderableAppBarLayout) rootView, appBar);
  }
}
