/*
 * Wraps the renderable_video_banner layout, whose root is the RenderableVideoBanner itself. bind
 * does no child lookups, and both getRoot and videoBanner return that same object.
 */
package com.quaravex.nitro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.RenderableVideoBanner;

public final class RenderableVideoBannerBinding {
  @NonNull
  private final RenderableVideoBanner rootView;

  @NonNull
  public final RenderableVideoBanner videoBanner;

  private RenderableVideoBannerBinding(@NonNull RenderableVideoBanner rootView,
      @NonNull RenderableVideoBanner videoBanner) {
    this.rootView = rootView;
    this.videoBanner = videoBanner;
  }

  @NonNull
  public RenderableVideoBanner getRoot() {
    return rootView;
  }

  @NonNull
  public static RenderableVideoBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenderableVideoBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach here, so the returned view is the banner itself, which is what
    // the cast in bind needs.
    View root = inflater.inflate(R.layout.renderable_video_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenderableVideoBannerBinding bind(@NonNull View rootView) {
    // There is no findViewById call that would fail on a null root, so this explicit check gives
    // the null case a NullPointerException named rootView before the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other class fails here with ClassCastException.
    RenderableVideoBanner videoBanner = (RenderableVideoBanner) rootView;
    return new RenderableVideoBannerBinding((RenderableVideoBanner) rootView, videoBanner);
  }
}
